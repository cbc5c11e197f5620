/*
 * Shows a paged, pull-to-refresh list of share orders, each with buyer name and time, and lets the
 * user agree to a pending one. initParams resets the page, the list and the adapter, then calls
 * getData. getData fetches one page, appends it and uses totalpage and pagenow to decide whether
 * another page exists. The refresh listener maps pull-down to initParams and pull-up to getData,
 * and a handler closes each gesture one second later. Tapping the status of a row in state 1 calls
 * confirm, whose success reloads the whole list from page 1.
 */
package com.example.sglm.common;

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
public class EquityOrderNoticeActivity extends BaseActivity implements View.OnClickListener {

    private PullToRefreshLayout refreshLayout;
    private PullAbleListView listView;
    /**
     * Current rows; initParams replaces it with an empty list and each successful getData appends
     * one page.
     */
    private List<EquityOrderItem> orderItems;
    /**
     * Rebuilt with orderItems in initParams; its getCount and getItem read orderItems on each
     * call.
     */
    private NoticeAdapter adapter;
    /**
     * Next page to fetch. -1 marks the end of paging after the last page or a parse error, and
     * only initParams sets it back to 1.
     */
    private int page = 1;
    /**
     * 0 closes a pull-down refresh, 1 closes a pull-up that found more pages or that loaded page
     * 1, and 2 closes a pull-up with nothing left.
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
            // Clears the delayed finish messages so they cannot reach refreshLayout after the
            // activity is destroyed.
            handler.removeCallbacksAndMessages(null);
        }
    }

    private void initView() {
        ((TextView)findViewById(R.id.tv_header_title)).setText("当日出售公示栏");
        ((TextView)findViewById(R.id.tv_equity_buy_title1)).setText("收购价");
        ((TextView)findViewById(R.id.tv_equity_buy_title2)).setText("股权金额");
        ((TextView)findViewById(R.id.tv_equity_buy_title3)).setText("买家/时间");
        findViewById(R.id.iv_header_back).setOnClickListener(this);

        refreshLayout = (PullToRefreshLayout) findViewById(R.id.ptl_refresh_list);      //下拉刷新加载控件
        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // Reloads from page 1 and closes the pull-down after a fixed second, whether or
                // not the request has returned.
                initParams();
                handler.sendEmptyMessageDelayed(0, 1000);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                if (page > 0) {              //还有数据
                    getData();
                } else {                    //已全部加载完毕
                    // With page at -1 no request is sent, and only the all-loaded message runs.
                    handler.sendEmptyMessageDelayed(2, 1000);
                }
            }
        });

        listView = (PullAbleListView) findViewById(R.id.plv_refresh_list);
        listView.setCanPullUp(true);
        listView.setCanPullDown(true);
    }

    private void initParams() {
        // Reset before getData because getData reads page as the p parameter; the new list and
        // adapter drop earlier pages so they are not appended twice.
        page = 1;
        orderItems = new ArrayList<>();
        adapter = new NoticeAdapter();
        listView.setAdapter(adapter);
        getData();
    }

    private void getData() {
        OkHttpUtils
                .get()
                .url("https://sglm.example/Stock/buy_shares_list")
                .addParams("token", global.user.getToken())
                .addParams("p", page+"")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Request request, Exception e) {
                        // A failure closes the pull-up, and the next pull-up asks for the same page.
                        refreshLayout.loadmoreFinish(1);
                        toastNetworkError();
                    }

                    @Override
                    public void onResponse(String response) {
                        Log.e("股权交易通知", response);
                        try {
                            JSONObject object = new JSONObject(response);
                            // With a non-200 status only the pull-up closes, and the next pull-up
                            // retries the same page.
                            if (object.getInt("status") == 200) {
                                // The outer data holds a JSON object whose own data key carries
                                // the item array next to totalpage and pagenow.
                                JSONObject obj = new JSONObject(object.getString("data"));
                                // A null list from Gson leaves the rows unchanged, while the
                                // paging check below still runs.
                                List<EquityOrderItem> list = new Gson().fromJson(obj.getString("data"), new TypeToken<List<EquityOrderItem>>(){}.getType());
                                if (list != null) {
                                    orderItems.addAll(list);
                                    adapter.notifyDataSetChanged();
                                }
                                // Example: totalpage 2 and pagenow 1 on page 1 move page to 2 and
                                // close the pull-up with message 1; the next response has pagenow
                                // 2 and takes the else branch.
                                if (obj.getInt("totalpage") != obj.getInt("pagenow") && obj.getInt("totalpage") > 0) {
                                    page++;
                                    if (page > 1) {     //不是第一页
                                        handler.sendEmptyMessageDelayed(1, 1000);
                                    }
                                } else {
                                    // A one-page or empty result (totalpage 0) on page 1 closes
                                    // with message 1 and no toast, and only a later last page
                                    // gives message 2; setting page to -1 afterwards makes
                                    // onLoadMore skip requests.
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

    private void confirm(String id) {
        // The dialog is dismissed in onError, and in onResponse after the parse, including when
        // parsing throws.
        dialog.show();
        OkHttpUtils
                .get()
                .url("https://sglm.example/Stock/confirm_deal")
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
                        Log.e("同意交易", response);
                        try {
                            JSONObject object = new JSONObject(response);
                            if (object.getInt("status") == 200) {
                                toast("确认成功");
                                // After a successful agreement the list reloads from page 1 so the
                                // row's new state shows.
                                initParams();
                            } else {
                                toast("确认失败");
                            }
                        } catch (JSONException j) {
                            j.printStackTrace();
                        }
                        dialog.dismiss();
                    }
                });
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
     * Adapter over orderItems that reuses item_equity views through a Holder kept in each view's
     * tag.
     */
    private class NoticeAdapter extends BaseAdapter {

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

            holder.name.setText(getItem(position).getRealname() + "\n" + Utils.getDate5(getItem(position).getTime()));
            holder.amount.setText(getItem(position).getNumber()+"股");
            holder.price.setText("￥"+getItem(position).getPrice());
            // state alone picks the label: 2 means the buyer is paying, 3 means the platform is
            // confirming, and any other value shows the agree label.
            final String state = getItem(position).getState();
            if (state.equals("2")) {            //买家还未提交货款
                holder.status.setText("买家付款中");
                holder.status.setTextColor(0xFF74787C);
            } else if (state.equals("3")) {
                holder.status.setText("平台确认中");
                holder.status.setTextColor(0xFF74787C);
            } else {
                holder.status.setText("同意交易");
                holder.status.setTextColor(0xCCCC0000);
            }
            // A listener is set on every bind because views are recycled; only a row whose state
            // is 1 calls confirm, so taps on the other labels do nothing.
            holder.status.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (state.equals("1")) {
                        confirm(getItem(position).getId());
                    }
                }
            });
            return convertView;
        }

        /**
         * Caches a row's four TextViews so that recycled views avoid repeated findViewById calls.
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
