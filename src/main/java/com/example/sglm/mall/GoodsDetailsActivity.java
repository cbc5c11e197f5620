/*
 * Shows one product's details. onCreate reads the product id and icon link from the launching
 * intent, wires the views, then requests the product from the mall server and fills the image
 * pager, name, price, stock, seller, favourite and cart badges and an HTML description from the
 * reply. The parsed GoodsDetails object, the unit price and the selected count are held in fields
 * that the quantity buttons, the page listener and onClick all read, so those handlers assume the
 * load has completed. Favourite and add-to-cart send their own requests and update their views on
 * a 200 status. Paying skips the cart and opens order submission with one item built from the
 * current count, and every action in onClick first requires a login.
 */
package com.example.sglm.mall;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.sglm.R;
import com.example.sglm.car.OrdersSubmitActivity;
import com.example.sglm.car.ShoppingCarActivity;
import com.example.sglm.common.ShareDialogActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;

import org.rallazo.ViewPagerAdapter;
import org.tormerix.GoodsDetails;
import org.tormerix.ShoppingCarItem;
import org.json.JSONException;
import org.json.JSONObject;
import org.util.DoubleUtil;
import org.util.ImageViewUtil;
import org.selrivo.BaseActivity;
import org.zalrefen.NavigationItemView;

/**
 * Registers itself as the click listener for the favourite, cart, add, pay and share views; the
 * quantity buttons, back arrow and pager use their own anonymous listeners.
 */
public class GoodsDetailsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 增加按钮、常量、减少按钮、商品图片ViewPager、图片位置、商品名称、商品价格、商品库存、商品总价、
     * 商品企业、商品企业图标、描述WebView、收藏、购物车、添加到购物车、确认支付
     */
    private TextView tvBtnAdd, tvCount, tvBtnSub, tvPointer, tvProductName, tvProductPrice, tvInventory,
            tvTotalPrice, tvCompany,tvBtnAddToCar,tvBtnPay;
    private ViewPager viewPager;
    private ImageView ivCompany;
    private WebView webView;
    private NavigationItemView nivCollection, nivCar;

    /**
     * 商品总数量、商品单价、商品ID、token、商品图标链接
     */
    private int count = 1;
    /**
     * Price of one unit, parsed from the server's price string when the details arrive; it stays 0
     * until then.
     */
    private double unit_price = 0;
    /**
     * productIdx and iconUrl are overwritten from intent extras in onCreate; token stays null when
     * no user is logged in.
     */
    private String productIdx = "", token,iconUrl="";
    /**
     * Cart quantity shown on the cart badge: set from the server's cart field on load and raised
     * locally after each successful add.
     */
    private int carCount;

    /**
     * Replaced by the Gson result in loadingGoodData; the empty instance created in initParams
     * carries no data.
     */
    private GoodsDetails details;
    private ViewPagerAdapter adapter;
    /**
     * Share popup, created once in initView and reused for every tap on the share icon.
     */
    private ShareDialogActivity pop;
    /**
     * Reused for whichever screen onClick opens.
     */
    private Intent intent;

    /**
     * 让描述中的图片宽度适应屏幕
     */
    private static final String linkJs = "<script>function change(){var imgs=document.images;for(var i=0;i<imgs.length;i++){var src=imgs[i].src;imgs[i].style.width = \"100%\";}}</script>";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_details);
        // The id is sent as goods_id in every request, while the icon link is only passed on to
        // order submission.
        productIdx = getIntent().getStringExtra("productIdx");
        iconUrl= getIntent().getStringExtra("iconUrl");
        // global comes from BaseActivity; the token is read once here for all later requests.
        if (global.isLogin) token = global.user.getToken();

        // initView must run first because the other steps use the views it looks up; initParams
        // goes last because it starts the network load.
        initView();
        initWebView();
        bindListener();
        initParams();
    }

    private void initView() {
        ((TextView) findViewById(R.id.tv_header_title)).setText("商品详情");//1.头部
        tvBtnAdd = (TextView) findViewById(R.id.tv_goods_details_increase);//2.增加按钮
        tvBtnSub = (TextView) findViewById(R.id.tv_goods_details_subtract);//4.减少按钮
        tvCount = (TextView) findViewById(R.id.tv_goods_details_sum);//3.常量
        viewPager = (ViewPager) findViewById(R.id.vp_goods_details);//4.商品图片ViewPager
        tvPointer = (TextView) findViewById(R.id.tv_goods_details_subscript);//5.图片位置
        tvProductName = (TextView) findViewById(R.id.tv_goods_details_name);//6.商品名称
        tvProductPrice = (TextView) findViewById(R.id.tv_goods_details_price);//7.商品价格
        tvTotalPrice = (TextView) findViewById(R.id.tv_goods_details_total);//8.商品总价
        tvInventory = (TextView) findViewById(R.id.tv_goods_details_amount);//9.商品库存
        tvCompany = (TextView) findViewById(R.id.tv_goods_details_company);//10.商品企业
        ivCompany = (ImageView) findViewById(R.id.iv_goods_details_company);//11.商品企业图标
        webView = (WebView) findViewById(R.id.wb_goods_details);//12.描述WebView
        nivCollection = (NavigationItemView) findViewById(R.id.niv_goods_details_collection);//13.收藏
        nivCar = (NavigationItemView) findViewById(R.id.niv_goods_details_car);//14.购物车
        tvBtnAddToCar = (TextView) findViewById(R.id.tv_goods_details_add);//15.添加到购物车
        tvBtnPay = (TextView) findViewById(R.id.tv_goods_details_pay);//16.确认支付

        pop = new ShareDialogActivity(context);
    }

    private void initWebView() {
        // JavaScript is needed so the change() function appended to the description can run.
        webView.getSettings().setJavaScriptEnabled(true);//支持JavaScript；
        webView.getSettings().setBlockNetworkImage(false);//解决图片不显示
        webView.getSettings().setLoadsImagesAutomatically(true);//自动加载图片
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links tapped in the description open inside this WebView; returning true tells
                // the WebView the load was handled here.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Calls the change() function that linkJs appends to the HTML, which sets every
                // image in the description to 100% width once the page has loaded.
                view.loadUrl("javascript:change()");
            }
        });
    }

    private void bindListener() {
        findViewById(R.id.iv_header_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvBtnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stock arrives as a string and is parsed on each tap; with stock "5" and count 5,
                // the count stays 5 and a toast is shown, and the labels are refreshed either way.
                if (count < Integer.valueOf(details.getGoods_info().getNumber()))
                    count++;
                else toast("商品库存不够了");
                // The total is recomputed from count and unit_price through DoubleUtil and shown
                // with a ¥ prefix.
                tvTotalPrice.setText("¥" + DoubleUtil.getInstance().mul(count, unit_price));
                tvCount.setText("" + count);
            }
        });
        tvBtnSub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Count never drops below 1; at 1 a toast is shown instead.
                if (count > 1) count--;
                else toast("至少选一件嘛");
                tvTotalPrice.setText("¥" + DoubleUtil.getInstance().mul(count, unit_price));
                tvCount.setText("" + count);
            }
        });
        nivCollection.setOnClickListener(this);
        nivCar.setOnClickListener(this);
        tvBtnAddToCar.setOnClickListener(this);
        tvBtnPay.setOnClickListener(this);
        // The header's share icon is made visible and routed to onClick.
        findViewById(R.id.iv_header_share).setVisibility(View.VISIBLE);
        findViewById(R.id.iv_header_share).setOnClickListener(this);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Pager positions are zero-based, so page 0 of three images shows 1/3.
                tvPointer.setText(position + 1 + "/" + details.getImg_group().size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void initParams() {
        details = new GoodsDetails();
        // Starts the asynchronous detail request; the views are filled in its callback.
        loadingGoodData();
    }

    /**
     * 加载商品详情数据
     */
    private void loadingGoodData() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("goods_id", productIdx);
        // The token is added only when it is non-null and non-empty.
        if (token!=null&&!token.equals("")) map.put("token", token);
        // dialog is inherited from BaseActivity; both callbacks dismiss it.
        dialog.show();
        OkHttpUtils
                .get()
                .url("https://mall.example/Goods/goods_info")
                .params(map)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Request request, Exception e) {
                        toastNetworkError();
                        dialog.dismiss();
                    }

                    @Override
                    public void onResponse(String response) {
                        Log.e("商品详情URL", "https://mall.example/Goods/goods_info");
                        Log.e("商品详情数据", response);
                        try {
                            JSONObject object = new JSONObject(response);
                            // Only the data member of the reply is decoded into GoodsDetails; if
                            // the key is missing, getString throws JSONException before the
                            // assignment and details keeps its previous value.
                            details = new Gson().fromJson(object.getString("data"), new TypeToken<GoodsDetails>() {
                            }.getType());
                            // The adapter gets the image list and the GoodsPictureBrowsingActivity
                            // class, which reads a list and a start position from intent extras.
                            adapter = new ViewPagerAdapter(context, details.getImg_group(),
                                    GoodsPictureBrowsingActivity.class);//初始化，图片轮播
                            viewPager.setAdapter(adapter);

                            // With no images the pointer reads 0/0; otherwise it starts at the
                            // first image, e.g. 1/4.
                            if (details.getImg_group().size() > 0)
                                tvPointer.setText("1" + "/" + details.getImg_group().size());
                            else tvPointer.setText("0/0");
                            tvProductName.setText(details.getGoods_info().getName());
                            // The price string is parsed once and reused by the quantity buttons;
                            // the total starts equal to one unit because count starts at 1.
                            unit_price = Double.valueOf(details.getGoods_info().getPrice());
                            tvProductPrice.setText("¥" + unit_price);
                            tvInventory.setText("数量" + details.getGoods_info().getNumber());
                            tvTotalPrice.setText("¥" + unit_price);
                            tvCompany.setText(details.getGoods_info().getBusiness());
                            // The seller image field is a path that is appended to the mall host
                            // to form the image URL.
                            ImageViewUtil.getInstance().displayImage("http://mall.example" + details.getGoods_info().getBusiness_img(), ivCompany);

                            // A collect value of "1" means the product is already a favourite: the
                            // view is shown selected, recoloured and made unclickable, so no
                            // second collect request can be sent.
                            if (details.getCollect().equals("1")) {
                                nivCollection.setSelected(true);
                                nivCollection.setTitleColor(-1424087);
                                nivCollection.setClickable(false);
                            }

                            // The cart field is parsed as an integer, and the badge appears only
                            // when it is nonzero.
                            carCount = Integer.valueOf(details.getCart());
                            if (carCount != 0) {
                                nivCar.setSelected(true);
                                nivCar.setTipsShow(View.VISIBLE);
                                nivCar.setTips(carCount + "");
                            }

                            // The description HTML gets the image-resizing script appended and is
                            // loaded with no base URL.
                            String html = details.getGoods_info().getDesc() + linkJs;
                            webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Reached after success or after a JSON error, so the dialog closes in
                        // both cases.
                        dialog.dismiss();
                    }
                });
    }

    /**
     * 将商品添加到购物车中
     */
    private void addGoodToCar() {
        dialog.show();
        OkHttpUtils.get()
                .url("https://mall.example/Goods/add_cart")
                .addParams("goods_id", productIdx)
                .addParams("number", tvCount.getText().toString())
                .addParams("token", token)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Request request, Exception e) {
                        dialog.dismiss();
                        toastNetworkError();
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject object = new JSONObject(response);
                            // The server message is shown whatever the status, and only status 200
                            // updates the badge.
                            toast(object.getString("message"));
                            if (object.getInt("status") == 200) {
                                nivCar.setSelected(true);
                                nivCar.setTipsShow(View.VISIBLE);
                                // The badge is updated locally instead of reloading: with 2
                                // already in the cart and a count of 3, it shows 5.
                                carCount += Integer.valueOf(tvCount.getText().toString());
                                nivCar.setTips(carCount + "");
                            }
                        } catch (JSONException j) {
                            j.printStackTrace();
                        }
                        dialog.dismiss();
                    }
                });
    }

    /**
     * 当前商品加入收藏
     */
    private void collectGood() {
        dialog.show();
        OkHttpUtils.get()
                .url("https://mall.example/Collect/add_collect")
                .addParams("token", token)
                .addParams("goods_id", productIdx)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Request request, Exception e) {
                        dialog.dismiss();
                        toastNetworkError();
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject object = new JSONObject(response);
                            toast(object.getString("message"));
                            // On 200 the favourite view gets the same selected, coloured,
                            // unclickable state as an already-collected product on load.
                            if (object.getInt("status") == 200) {
                                nivCollection.setSelected(true);
                                nivCollection.setTitleColor(-1424087);
                                nivCollection.setClickable(false);
                            }
                        } catch (JSONException j) {
                            j.printStackTrace();
                        }
                        dialog.dismiss();
                    }
                });
    }

    public void onClick(View v) {
        // All actions below need a login, including share and opening the cart.
        if (!global.isLogin) {
            toast("您还未登录或者注册");
            return;
        }
        switch (v.getId()) {
            case R.id.niv_goods_details_collection:
                collectGood();
                break;
            case R.id.niv_goods_details_car:
                intent = new Intent(context, ShoppingCarActivity.class);
                intent.putExtra("isFromOtherActivity", true);
                startActivity(intent);
                break;
            case R.id.tv_goods_details_add:
                addGoodToCar();
                break;
            case R.id.tv_goods_details_pay:
                // Buying now bypasses the cart: one ShoppingCarItem is built from the current
                // count and product data and passed to OrdersSubmitActivity with orderType 1.
                ShoppingCarItem item = new ShoppingCarItem();
                item.setCart_number(tvCount.getText().toString());
                item.setGoods_id(details.getGoods_info().getGoods_id());
                item.setGoods_name(details.getGoods_info().getName());
                item.setImg_thumb(iconUrl);
                item.setPrice(details.getGoods_info().getPrice());

                intent = new Intent(context, OrdersSubmitActivity.class);
                intent.putExtra("orderType", 1);
                intent.putExtra("shopping_car_item", item);
                startActivity(intent);
                break;
            case R.id.iv_header_share:
                // Shown at the bottom centre of the root layout with no offset.
                pop.showAtLocation(findViewById(R.id.ll_goods_details), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            default:
                break;
        }
    }
}
