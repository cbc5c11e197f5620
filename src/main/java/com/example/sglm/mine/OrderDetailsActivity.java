/*
 * Shows one order's details, lets the user act on the order according to its server state, and
 * hands off to payment, refund, return and tracking screens. Creation reads the order id from the
 * launching intent, wires the views, then fetches the order. The response fills the goods list and
 * builds a header (number, status, consignee, masked mobile) and a footer (total, order time,
 * refund status). The header step stores `order_id` and `state`, which every later request and
 * each button branch in `onClick` rely on. Requests share the base class's progress dialog and the
 * user token from `global`.
 */
package com.example.sglm.mine;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.sglm.R;
import com.example.sglm.car.ApplyRefundActivity;
import com.example.sglm.car.CheckStandActivity;
import com.example.sglm.common.WebViewActivity;
import com.example.sglm.mall.GoodsDetailsActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import org.tormerix.OrderDetails;
import org.json.JSONException;
import org.json.JSONObject;
import org.util.ImageViewUtil;
import org.util.Utils;
import org.selrivo.BaseActivity;

/**
 * 订单详情
 *
 */
public class OrderDetailsActivity extends BaseActivity implements View.OnClickListener {

    private ListView listView;
    /**
     * Action bar holding the three buttons; made visible only for states 1, 4, 5, 6 and 7.
     */
    private FrameLayout flApply;
    /**
     * tvBtn1 cancels or deletes, tvBtn2 is the state-dependent main action, tvBtn0 opens
     * logistics; tvReturnStatus belongs to the footer and is assigned only when the footer is
     * built.
     */
    private TextView tvBtn1, tvBtn2, tvBtn0, tvReturnStatus;
    private GoodsAdapter adapter;
    /**
     * Backing list for `GoodsAdapter`, filled from the first order in the response.
     */
    private List<OrderDetails.Goods> goods;//商品
    /**
     * Kept so the logistics button can read the express name and number.
     */
    private OrderDetails detail;
    private Intent intent;
    /**
     * `orderIdx` is the id from the intent used only to fetch; `order_id` is the server's order
     * number sent by every later request; `total_price` stays "0" until the order loads and is
     * forwarded to checkout.
     */
    private String orderIdx = "", order_id = "", total_price = "0";
    /**
     * Stays 0 until the order loads, so before then no branch of the main-action button matches.
     */
    private int state = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_details);

        orderIdx = getIntent().getStringExtra("orderIdx");

        // Views must be found first because `initParams` attaches the adapter to `listView`.
        initView();
        initParams();
    }

    private void initView() {
        ((TextView) findViewById(R.id.tv_header_title)).setText("订单详情");
        findViewById(R.id.iv_header_back).setOnClickListener(this);

        listView = (ListView) findViewById(R.id.lv_order_details);
        listView.setFooterDividersEnabled(false);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // the list has a header view, so goods start at position 1; header and footer are skipped
                if (position < 1 || position > goods.size()) {
                    return;
                }
                Intent intent = new Intent(context, GoodsDetailsActivity.class);
                // Shifts past the header: list position 1 maps to goods index 0.
                intent.putExtra("productIdx", goods.get(position - 1).getId());
                intent.putExtra("iconUrl", goods.get(position - 1).getImg());
                startActivity(intent);
            }
        });

        flApply = (FrameLayout) findViewById(R.id.fl_apply_refund);

        tvBtn1 = (TextView) findViewById(R.id.tv_order_details_btn1);
        tvBtn1.setOnClickListener(this);
        tvBtn2 = (TextView) findViewById(R.id.tv_order_details_btn2);
        tvBtn2.setOnClickListener(this);
        tvBtn0 = (TextView) findViewById(R.id.tv_order_details_btn0);
        tvBtn0.setOnClickListener(this);
    }

    private void initParams() {
        // Created before the adapter, since `getCount` reads this list.
        goods = new ArrayList<>();
        adapter = new GoodsAdapter();
        listView.setAdapter(adapter);

        // Fetched last so the adapter and views exist when the response is handled.
        getOrderDetails();
    }

    /**
     * Called once per successful fetch; each call inflates and adds another header and footer, and
     * sets button text and visibility from the order state.
     */
    private void setListViewHeadAndFoot(OrderDetails order) {
        final View head = LayoutInflater.from(context).inflate(R.layout.order_details_header, null);
        order_id = order.getOrder_id();
        ((TextView) head.findViewById(R.id.tv_orders_details_id)).setText("订单号:" + order_id);
        TextView tvState = (TextView) head.findViewById(R.id.tv_orders_details_state);
        // The state arrives as a string; values outside 1–8 leave the status text and buttons
        // untouched.
        state = Integer.valueOf(order.getState());
        switch (state) {
            // Awaiting payment: shows cancel and turns the main button into pay.
            case 1://待付款
                tvState.setText("等待支付");
                tvBtn1.setVisibility(View.VISIBLE);
                tvBtn2.setText("去支付");
                flApply.setVisibility(View.VISIBLE);
                break;
            // States 2, 3 and 8 only set the status text and show no action bar.
            case 2:
                tvState.setText("等待确认");
                break;
            case 3:
                tvState.setText("等待发货");
                break;
            // Awaiting receipt: logistics plus confirm receipt.
            case 4:
                tvState.setText("等待收货");
                tvBtn0.setVisibility(View.VISIBLE);
                tvBtn2.setText("确认收货");
                flApply.setVisibility(View.VISIBLE);
                break;
            // Completed: logistics plus refund/return request.
            case 5:
                tvState.setText("已完成");
                tvBtn0.setVisibility(View.VISIBLE);
                tvBtn2.setText("退款退货");
                flApply.setVisibility(View.VISIBLE);

                // Also queries the refund state, which relabels btn1 as delete and fills the
                // footer status.
                returnStatus();
                break;
            // Returning: the main button opens the screen for entering the return tracking number.
            case 6:
                tvState.setText("退货中");
                tvBtn2.setText("填写单号");
                flApply.setVisibility(View.VISIBLE);

                returnStatus();
                break;
            // Refunding: only logistics remains, the main button is hidden.
            case 7:
                tvState.setText("退款中");
                tvBtn0.setVisibility(View.VISIBLE);
                tvBtn2.setVisibility(View.GONE);
                flApply.setVisibility(View.VISIBLE);
                break;
            case 8:
                tvState.setText("已退款");
                break;
        }
        ((TextView) head.findViewById(R.id.tv_orders_details_consignee)).setText(order.getShipping_name());
        ((TextView) head.findViewById(R.id.tv_orders_details_address)).setText(order.getShipping_address());

        String str = order.getShipping_mobile();
        // Keeps the first three and the characters from index 7 on, e.g. "12345678901" becomes
        // "123****8901"; numbers of 8 characters or fewer are shown blank.
        if(str != null && str.length() > 8){
            String mobile = str.substring(0, 3) + "****" + str.substring(7, str.length());
            ((TextView) head.findViewById(R.id.tv_orders_details_mobile)).setText(mobile);
        } else {
            ((TextView) head.findViewById(R.id.tv_orders_details_mobile)).setText("");
        }

        // Header is added after the goods, so goods still occupy list positions 1 to n.
        listView.addHeaderView(head);

        final View foot = LayoutInflater.from(context).inflate(R.layout.order_details_foot, null);

        // Stored as the server string for checkout; the display goes through `Double.valueOf`, so
        // "12.50" shows as "¥12.5".
        total_price = order.getTotal_prices();

        ((TextView) foot.findViewById(R.id.tv_orders_details_total_money)).setText("¥" + Double.valueOf(total_price));
        ((TextView) foot.findViewById(R.id.tv_orders_details_date)).setText("下单时间：" + Utils.getDate1(order.getTime()));

        tvReturnStatus = (TextView) foot.findViewById(R.id.tv_order_details_foot_return_status);

        listView.addFooterView(foot);
    }

    /**
     * GET by token and `orderIdx`; the response's "data" field holds a JSON array of orders, of
     * which only the first is used.
     */
    private void getOrderDetails() {
        dialog.show();
        OkHttpUtils.get()
                .url("https://sglm.example/Order/order_info")
                .addParams("token", global.user.getToken())
                .addParams("id", orderIdx)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Request request, Exception e) {
                        dialog.dismiss();
                        toastNetworkError();
                    }

                    @Override
                    public void onResponse(String response) {
                        Log.e("订单详情", response);

                        try {
                            JSONObject object = new JSONObject(response);

                            // "data" is read as text and then parsed by Gson into a list of
                            // orders.
                            List<OrderDetails> details = new Gson().fromJson(object.getString("data"),
                                    new TypeToken<List<OrderDetails>>() {
                                    }.getType());
                            // An empty result leaves the page with no header, footer or actions.
                            if (details == null || details.isEmpty()) {
                                dialog.dismiss();
                                return;
                            }

                            detail = details.get(0);

                            // Appends to the list, so the adapter is refreshed before the header
                            // is added.
                            goods.addAll(detail.getGoods());
                            adapter.notifyDataSetChanged();

                            setListViewHeadAndFoot(detail);

                        } catch (JSONException j) {
                            j.printStackTrace();
                        }
                        // Reached after a successful parse and after a JSONException, so the
                        // dialog closes in both cases.
                        dialog.dismiss();
                    }
                });
    }

    /**
     * Used both to cancel an unpaid order and to delete one; the server message is shown whatever
     * the outcome, and the page closes only on status 200.
     */
    private void cancelOrder() {
        dialog.show();

        OkHttpUtils.get()
                .url("https://sglm.example/Order/cancel_pay")
                .addParams("token", global.user.getToken())
                .addParams("order_id", order_id)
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
                            if (object.getInt("status") == 200) {
                                finish();
                            }
                        } catch (JSONException j) {
                            j.printStackTrace();
                        }
                        dialog.dismiss();
                    }
                });
    }

    /**
     * On status 200 opens checkout with the stored total; otherwise the dialog simply closes.
     */
    private void goToPay() {
        dialog.show();
        OkHttpUtils.get()
                .url("https://sglm.example/Order/pay")
                .addParams("token", global.user.getToken())
                .addParams("order_id", order_id)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Request request, Exception e) {
                        dialog.dismiss();
                        toastNetworkError();
                    }

                    @Override
                    public void onResponse(String response) {
                        Log.e("未支付订单支付", response);
                        try {
                            JSONObject object = new JSONObject(response);
                            if (object.getInt("status") == 200) {
                                intent = new Intent(context, CheckStandActivity.class);
                                intent.putExtra("total_money", total_price);
                                // The response's "data" is itself a JSON string, and its inner
                                // "data" value is what checkout receives.
                                intent.putExtra("order_info", new JSONObject(object.getString("data")).getString("data"));
                                // If checkout is already in the back stack, the activities above
                                // it are cleared rather than a second copy being stacked.
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);

                                // Removes this page so going back from checkout does not return to
                                // it.
                                finish();
                            }
                        } catch (JSONException j) {
                            j.printStackTrace();
                        }
                        dialog.dismiss();
                    }
                });
    }

    /**
     * Runs without the progress dialog and ignores network errors; any response, even unparseable,
     * relabels btn1 as delete and makes it visible.
     */
    private void returnStatus() {
        OkHttpUtils.get()
                .url("https://sglm.example/Order/show_refund_state")
                .addParams("token", global.user.getToken())
                .addParams("order_id", order_id)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Request request, Exception e) {

                    }

                    @Override
                    public void onResponse(String response) {
                        Log.e("退货状态", response);
                        tvBtn1.setText("删除订单");
                        tvBtn1.setVisibility(View.VISIBLE);

                        try {
                            JSONObject object = new JSONObject(response);
                            tvReturnStatus.setVisibility(View.VISIBLE);
                            // Maps the refund status code to footer text; 203 and 205 hide the
                            // delete button, and unknown codes hide the status line again.
                            switch (object.getInt("status")) {
                                case 200:
                                    tvReturnStatus.setText("等待商家确认申请");
                                    break;

                                case 201:
                                    tvReturnStatus.setText("等待买家退货");
                                    break;

                                case 202:
                                    tvReturnStatus.setText("没有通过审核");
                                    break;

                                case 203:
                                    tvReturnStatus.setText("等待商家退款");
                                    tvBtn1.setVisibility(View.GONE);
                                    break;

                                case 204:
                                    tvReturnStatus.setText("退款已完成");
                                    break;

                                case 205:
                                    tvReturnStatus.setText("等待商家确认退货快递");
                                    tvBtn1.setVisibility(View.GONE);
                                    break;

                                default:
                                    tvReturnStatus.setVisibility(View.GONE);
                                    break;
                            }
                        } catch (JSONException j) {
                            j.printStackTrace();
                        }
                    }
                });
    }

    /**
     * On status 200 hides the confirm button; a failed status or unparseable reply both show the
     * failure toast.
     */
    private void confirmGoods() {
        dialog.show();
        OkHttpUtils.get()
                .url("https://sglm.example/Order/receipted")
                .addParams("token", global.user.getToken())
                .addParams("order_id", order_id)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Request request, Exception e) {
                        dialog.dismiss();
                        toast("连接服务器失败");
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject object = new JSONObject(response);
                            if (object.getInt("status") == 200) {
                                toast("确认收货成功");
                                tvBtn2.setVisibility(View.GONE);
                            } else {
                                toast("确认收货失败");
                            }
                        } catch (JSONException e) {
                            toast("确认收货失败");
                        }
                        dialog.dismiss();
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //返回
            case R.id.iv_header_back:
                finish();
                break;
            case R.id.tv_order_details_btn1:
                //取消订单（已完成和退货中的订单上为删除订单）
                Utils.alertDialog(context, null, state == 1 ? "确定要取消此订单？" : "确定要删除此订单？", "否", "是",
                        null, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                cancelOrder();
                            }
                        });
                break;
            case R.id.tv_order_details_btn2:
                // States without a branch here (2, 3, 7, 8) make this button do nothing.
                if (state == 1) {
                    //去支付
                    goToPay();
                } else if (state == 4) {
                    //去确认收获
                    confirmGoods();
                } else if (state == 5) {
                    //申请退货
                    intent = new Intent(context, ApplyRefundActivity.class);
                    intent.putExtra("order_id", order_id);
                    startActivity(intent);
                } else if (state == 6) {
                    //填写单号
                    intent = new Intent(context, ReturnDetailsActivity.class);
                    intent.putExtra("order_id", order_id);
                    startActivity(intent);
                }
                break;

            case R.id.tv_order_details_btn0:
                //物流查看
                intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("title", "物流查看");

                // States 4 and 5 get a tracking page queried with the stored express name and
                // number; state 7 gets the page without a query; other states start the web view
                // with no url extra.
                if (state == 4 || state == 5) {
                    intent.putExtra("url", "http://m.kuaidi100.com/index_all.html?type=" + detail.getExpress_name() + "&postid=" + detail.getExpress_number());
                } else if (state == 7) {
                    intent.putExtra("url", "http://m.kuaidi100.com/index_all.html");
                }

                startActivity(intent);
                break;
        }
    }

    /**
     * Positions here index `goods` directly; the header offset exists only in the list's
     * item-click positions.
     */
    private class GoodsAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return goods.size();
        }

        @Override
        public OrderDetails.Goods getItem(int position) {
            return goods.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            // Recycled rows reuse the holder stored in the view tag, avoiding repeated
            // `findViewById`.
            if (null == convertView) {
                convertView = View.inflate(context, R.layout.order_details_item, null);
                holder = new Holder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            // Image paths from the server are relative and are prefixed with the host.
            ImageViewUtil.getInstance().displayImage("http://sglm.example" + getItem(position).getImg(), holder.icon);
            holder.title.setText(getItem(position).getName());
            // `Double.valueOf` normalizes the price string, e.g. "8.00" shows as "8.0".
            holder.price.setText("" + Double.valueOf(getItem(position).getPrice()));
            // Quantity is shown with an "x" prefix, e.g. "x2".
            holder.count.setText("x" + getItem(position).getNumber());

            return convertView;
        }

        /**
         * Caches the four row views looked up once per inflated row.
         */
        private class Holder {
            ImageView icon;
            TextView title, price, count;

            public Holder(View contentView) {
                icon = (ImageView) contentView.findViewById(R.id.iv_order_details_item_icon);
                title = (TextView) contentView.findViewById(R.id.tv_order_details_item_name);
                price = (TextView) contentView.findViewById(R.id.tv_order_details_item_price);
                count = (TextView) contentView.findViewById(R.id.tv_order_details_item_count);
            }
        }
    }
}
