/*
 * Shows a paged, pull-to-refresh list of share orders, each with seller name and time, and lets
 * the user pay for a row or bid again on it. initParams resets the page counter, the list and the
 * adapter, then calls getData. getData fetches one page with the user's token, appends the parsed
 * items and uses totalpage and pagenow to decide whether another page exists. The refresh listener
 * maps pull-down to initParams and pull-up to getData, and the handler closes each gesture one
 * second later. Tapping a row's status either calls submitPayment, which opens the checkout screen
 * for a result, or starts BuyEquityActivity; a successful checkout reloads the list through
 * initParams.
 */
package com.example.sglm.common;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.sglm.R;
import com.example.sglm.car.CheckStandActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import org.tormerix.EquityOrderItem;
import org.json.JSONException;
import org.json.JSONObject;
import org.ixsario.PullAbleListView;
import org.ixsario.PullToRefreshLayout;
import org.util.Utils;
import org.selrivo.BaseActivity;

/**
 * 公示栏
 */
public class EquityOrderDetailsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Container whose refreshFinish and loadmoreFinish end the pull-down and pull-up gestures; the
     * handler and getData's failure paths call them.
     */
    private PullToRefreshLayout refreshLayout;
    private PullAbleListView listView;
    /**
     * Rows shown by the adapter; initParams replaces it with an empty list and each successful
     * getData appends one page in server order.
     */
    private List<EquityOrderItem> orderItems;
    /**
     * Recreated in initParams together with orderItems; getCount and getItem read the orderItems
     * field on every call, so they always see the current list.
     */
    private NoticeAdapter adapter;
    /**
     * Next page to request, starting at 1. It is set to -1 when the last page arrives or a parse
     * fails. After that, pull-up only shows the all-loaded message until a refresh resets it to 1.
     */
    private int page = 1;
    /**
     * Message 0 ends a pull-down refresh, 1 ends a pull-up that still has more pages or that loaded
     * page 1, and 2 ends a pull-up with the all-loaded result.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:         //下拉刷新结束
                    refreshLayout.refreshFinish(0);
                    break;
                case 1:
                    refreshLayout.loadmoreFinish(0);     //上拉加载结束（有数据）
                    break;
                case 2:
                    refreshLayout.loadmoreFinish(1);     //数据已全部加载完毕
                    toast("只有这么多了");
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_epuity_buy);
        initView();
        initParams();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Drops the delayed finish messages queued by getData and the refresh listener so none
            // of them runs against the layout after the activity is gone.
            handler.removeCallbacksAndMessages(null);
        }
    }

    private void initView() {
        ((TextView)findViewById(R.id.tv_header_title)).setText("当日收购公示栏");
        ((TextView)findViewById(R.id.tv_equity_buy_title1)).setText("收购价");
        ((TextView)findViewById(R.id.tv_equity_buy_title2)).setText("股权金额");
        ((TextView)findViewById(R.id.tv_equity_buy_title3)).setText("卖家/时间");
        findViewById(R.id.iv_header_back).setOnClickListener(this);

        refreshLayout = (PullToRefreshLayout) findViewById(R.id.ptl_refresh_list);      //下拉刷新加载控件
        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // Pull-down restarts from page 1 with a new empty list, and the finish message is
                // sent on a fixed one-second delay whether or not the reload succeeds.
                initParams();
                handler.sendEmptyMessageDelayed(0, 1000);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                if (page > 0) {              //还有数据
                    getData();
                } else {                    //已全部加载完毕
                    // page is -1 here, so no request is made and only the all-loaded message
                    // closes the pull-up.
                    handler.sendEmptyMessageDelayed(2, 1000);
                }
            }
        });

        listView = (PullAbleListView) findViewById(R.id.plv_refresh_list);
        listView.setCanPullDown(true);
        listView.setCanPullUp(true);
    }

    private void initParams() {
        // page must be 1 before getData runs, because getData sends it as the p parameter; the new
        // list and adapter drop earlier rows so page 1 is not appended twice.
        page = 1;
        orderItems = new ArrayList<>();
        adapter = new NoticeAdapter();
        listView.setAdapter(adapter);
        getData();
    }

    private void getData() {
        OkHttpUtils
                .get()
                .url("https://sglm.example/Stock/takeover_shares_list")
                .addParams("token", global.user.getToken())
                .addParams("p", page+"")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Request request, Exception e) {
                        // A failed request closes the pull-up, and the next pull-up asks for the
                        // same page again.
                        refreshLayout.loadmoreFinish(1);
                        toastNetworkError();
                    }

                    @Override
                    public void onResponse(String response) {
                        Log.e("股权回购通知", response);
                        try {
                            JSONObject object = new JSONObject(response);
                            // Any other status closes the pull-up and leaves page unchanged, so the
                            // next pull-up asks for the same page again.
                            if (object.getInt("status") == 200) {
                                // The payload nests a second data field: the outer data is an
                                // object that carries totalpage, pagenow and the item array under
                                // its own data key.
                                JSONObject obj = new JSONObject(object.getString("data"));
                                // Gson fills EquityOrderItem objects from the inner array; a null
                                // result appends nothing, but the paging check below still runs.
                                List<EquityOrderItem> list = new Gson().fromJson(obj.getString("data"), new TypeToken<List<EquityOrderItem>>(){}.getType());
                                if (list != null) {
                                    orderItems.addAll(list);
                                    adapter.notifyDataSetChanged();
                                }
                                // More pages remain when the server's current page differs from
                                // its total and the total is positive. Example: totalpage 3 and
                                // pagenow 1 with page 1 move page to 2 and send message 1; when
                                // pagenow reaches 3 the else branch runs.
                                if (obj.getInt("totalpage") != obj.getInt("pagenow") && obj.getInt("totalpage") > 0) {
                                    page++;
                                    if (page > 1) {     //不是第一页
                                        handler.sendEmptyMessageDelayed(1, 1000);
                                    }
                                } else {
                                    // On the last page, page 1 sends message 1 without a toast, as
                                    // for a single-page list (totalpage 1, pagenow 1) or an empty
                                    // one (totalpage 0), while a later page sends message 2 with
                                    // its toast; page then becomes -1 so onLoadMore stops
                                    // requesting.
                                    handler.sendEmptyMessageDelayed(page > 1 ? 2 : 1, 1000);
                                    page = -1;
                                }
                            } else {
                                refreshLayout.loadmoreFinish(1);
                            }
                        } catch (JSONException e) {
                            page = -1;
                        }
                    }
                });
    }

    /** 提交货款 */
    private void submitPayment(final String money, String id) {
        // The progress dialog is dismissed on every callback path below before any screen change
        // or toast.
        dialog.show();
        OkHttpUtils
                .get()
                .url("https://sglm.example/Stock/takeover_pay")
                .addParams("token", global.user.getToken())
                .addParams("id", id)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Request request, Exception e) {
                        dialog.dismiss();
                        toastNetworkError();
                    }

                    @Override
                    public void onResponse(String response) {
                        Log.e("股权购买（提交货款）", response);
                        dialog.dismiss();
                        try {
                            JSONObject object = new JSONObject(response);
                            if (object.getInt("status") == 200) {
                                // On success the checkout screen receives the tapped row's price
                                // as total_money and the raw data string as order_info; request
                                // code 0 is the one onActivityResult handles.
                                Intent in = new Intent(context, CheckStandActivity.class);
                                in.putExtra("total_money", money);
                                in.putExtra("order_info", object.getString("data"));
                                startActivityForResult(in, 0);
                            } else {
                                toast("生成订单失败");
                            }
                        } catch (JSONException e) {
                            toast("提交货款失败");
                        }
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After a completed checkout the list reloads from page 1 so the paid row
        // shows its new state.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 0:
                    initParams();
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_header_back:
                finish();
                break;
        }
    }

    /**
     * Binds orderItems to item_equity rows, reusing recycled views through a Holder stored in each
     * view's tag.
     */
    private class NoticeAdapter extends BaseAdapter {

        /**
         * Holds only the holder of the row currently being bound; it is reassigned at the start of
         * each getView.
         */
        private Holder holder;
        @Override
        public int getCount() {
            return orderItems.size();
        }
        @Override
        public EquityOrderItem getItem(int position) {
            return orderItems.get(position);
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_equity, null);
                holder = new Holder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            holder.amount.setText(getItem(position).getNumber()+"股");
            holder.name.setText(getItem(position).getRealname() + "\n" + Utils.getDate4(getItem(position).getTime()));
            holder.price.setText("￥" + getItem(position).getPrice());

            // offer_state and state together pick the label: 1/1 awaits the seller, 2/2 means
            // payment is due, 2/3 is with the platform, and any other pair shows the re-bid label.
            final String offer_state = getItem(position).getOffer_state();
            final String state = getItem(position).getState();
            if (offer_state.equals("1") && state.equals("1")) {
                holder.status.setText("卖家确认中");
                holder.status.setTextColor(0xFF74787C);
            } else if (offer_state.equals("2") && state.equals("2")) {
                holder.status.setText("提交货款");
                holder.status.setTextColor(0xCCCC0000);
            } else if (offer_state.equals("2") && state.equals("3")) {
                holder.status.setText("平台处理中");
                holder.status.setTextColor(0xFF74787C);
            } else {
                holder.status.setText("重新竞价");
                holder.status.setTextColor(0xCCCC0000);
            }
            // A new listener is set on every bind because recycled views keep the previous row's
            // listener; the captured position and states belong to this row.
            holder.status.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the payment-due pair calls submitPayment, the re-bid case is matched by
                    // the label text set above, and the awaiting and processing labels do nothing
                    // when tapped.
                    if (offer_state.equals("2") && state.equals("2")) {         //提交货款
                        submitPayment(getItem(position).getPrice(), getItem(position).getId());
                    } else if (((TextView) v).getText().toString().equals("重新竞价")) {
                        Intent in = new Intent(context, BuyEquityActivity.class);
                        in.putExtra("order_id", getItem(position).getId());
                        startActivity(in);
                    }
                }
            });
            return convertView;
        }

        /**
         * Caches the four TextViews of one inflated row so that getView skips findViewById when a
         * view is reused.
         */
        private class Holder {
            TextView price, amount, name, status;

            public Holder(View convertView) {
                this.price = (TextView) convertView.findViewById(R.id.tv_equity_item_amount);
                this.amount = (TextView) convertView.findViewById(R.id.tv_equity_item_name);
                this.name = (TextView) convertView.findViewById(R.id.tv_equity_item_date);
                this.status = (TextView) convertView.findViewById(R.id.tv_equity_item_status);
            }
        }

    }

}
