/*
 * Mall home screen. It shows a banner pager and a grid of product categories, each filled from its
 * own request started in initData. Tapping a category opens GoodsActivity with that category's id
 * and name, and the more link opens GoodsClassifyActivity. The category list object is created
 * once and shared with the grid adapter, so replies are added into it rather than replacing it.
 */
package com.example.sglm.mall;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.sglm.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import org.rallazo.ClassifyAdapter;
import org.tormerix.BannerItem;
import org.tormerix.GoodsClassifyItem;
import org.json.JSONException;
import org.json.JSONObject;
import org.selrivo.BaseActivity;
import org.zalrefen.CustomPagerView;

public class HealthyMallHomeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Replaced by the parsed banner list in loadingData before the pager view is built from it.
     */
    private List<BannerItem> banners;
    private CustomPagerView pagerView;
    private LinearLayout llContent;
    /**
     * The same list instance the ClassifyAdapter receives in initData; the grid click listener
     * indexes it by position.
     */
    private List<GoodsClassifyItem> classifyItems;
    private GridView gridView;
    private ClassifyAdapter adapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_healthy_mall);
        banners = new ArrayList<BannerItem>();
        initView();
        bindClick();
        initData();
    }

    private void initView() {
        ((TextView) findViewById(R.id.tv_header_title)).setText("健康商城");
        findViewById(R.id.iv_header_back).setVisibility(View.GONE);
        gridView = (GridView) findViewById(R.id.gv_goods_classify);
        gridView.setFocusable(false);
        findViewById(R.id.bt_healthy_mall_01).setOnClickListener(this);
        findViewById(R.id.bt_healthy_mall_02).setOnClickListener(this);
        llContent = (LinearLayout) findViewById(R.id.ll_healthy_mall_content1);
        ViewGroup.LayoutParams params = llContent.getLayoutParams();
        params.width = screenWidth;
        // The row height is one fifth of the inherited screen width, e.g. 1080 px wide gives 216
        // px.
        params.height = params.width / 5;
        llContent.setLayoutParams(params);
    }

    private void bindClick() {
        findViewById(R.id.ll_goods_classify_more).setOnClickListener(this);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, GoodsActivity.class);
                // The position indexes classifyItems, which matches the grid because the adapter
                // shows the same list.
                intent.putExtra("variety_id", classifyItems.get(position).getVariety_id());
                intent.putExtra("variety_name", classifyItems.get(position).getName());
                startActivity(intent);
            }
        });
    }

    /**
     * 加载页面数据
     */
    private void initData() {
        classifyItems = new ArrayList<GoodsClassifyItem>();
        adapter = new ClassifyAdapter(context, classifyItems, screenWidth, screenHeight);
        // The adapter is attached to the empty list first; both requests are then started without
        // waiting for each other, and each callback fills its own part.
        gridView.setAdapter(adapter);
        loadingData();
        loadClassifyData();

    }

    private void initViewPager() {
        // Built only after the banner list arrives, so the pager receives the parsed list; each
        // call adds another view to the frame.
        pagerView = new CustomPagerView(context, banners);
        ((FrameLayout) findViewById(R.id.fl_healthy_mall_viewpager))
                .addView(pagerView);
    }

    private void loadingData() {
        dialog.show();
        // The home_info reply nests the banners inside data, so data is parsed as an object and
        // its banner member is decoded as a list.
        OkHttpUtils.get().url("https://mall.example/Index/home_info").build().execute(new StringCallback() {
            @Override
            public void onError(Request request, Exception e) {
                // A failure only closes the dialog, and no message is shown.
                dialog.dismiss();
            }

            @Override
            public void onResponse(String response) {
                Log.e("HomeActivity商品数据", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject object = new JSONObject(jsonObject.getString("data"));
                    banners = new Gson().fromJson(object.getString("banner"), new TypeToken<List<BannerItem>>() {
                    }.getType());
                    initViewPager();
                    dialog.dismiss();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void loadClassifyData() {
        dialog.show();
        OkHttpUtils.get().url("https://mall.example/Variety/all_variety").build().execute(new StringCallback() {
            @Override
            public void onError(Request request, Exception e) {
                dialog.dismiss();
            }

            @Override
            public void onResponse(String response) {
                // The dialog is dismissed before parsing, so it closes even if parsing fails.
                dialog.dismiss();
                try {
                    JSONObject object = new JSONObject(response);
                    List<GoodsClassifyItem> list = new Gson().fromJson(object.getString("data"), new TypeToken<List<GoodsClassifyItem>>() {
                    }.getType());
                    // Items are appended to the shared list, and notifyDataSetChanged makes the
                    // grid redraw with them.
                    classifyItems.addAll(list);
                    adapter.notifyDataSetChanged();
                } catch (JSONException j) {
                    j.printStackTrace();
                }

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_goods_classify_more:
                startActivity(new Intent(context, GoodsClassifyActivity.class));
                break;
            // Both mall buttons are registered as click targets but take no action here.
            case R.id.bt_healthy_mall_01:
                break;
            case R.id.bt_healthy_mall_02:
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns false without calling the superclass, so this activity does no key-down handling
        // of its own.
        return false;
    }
}
