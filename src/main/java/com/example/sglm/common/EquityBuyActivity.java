/*
 * Shows a pull-to-refresh list of option-stock sale orders fetched page by page from the
 * buy_stock_list endpoint with the user's token, and lets the user open BuyEquityActivity for an
 * order. initParams resets page to 1, replaces the equities list and the adapter, and requests the
 * first page; it runs on create and on each pull-down refresh. Each successful response appends to
 * equities and either advances page or sets it to -1 after the last page. Delayed handler messages
 * finish the refresh or load-more spinner, and the handler queue is cleared in onDestroy.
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
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import org.tormerix.EquityItem;
import org.json.JSONException;
import org.json.JSONObject;
import org.ixsario.PullAbleListView;
import org.ixsario.PullToRefreshLayout;
import org.util.Utils;
import org.selrivo.BaseActivity;

/**
 * 列表 - 可以购买的期权股
 *
 */
public class EquityBuyActivity extends BaseActivity{

    private PullToRefreshLayout refreshLayout;
    private PullAbleListView listView;

    /**
     * Next page to request; -1 means paging has ended, so a pull-up only shows the no-more
     * message.
     */
    private int page = 1;
    private EquityAdapter adapter;

    /**
     * Replaced rather than cleared on refresh, so the new adapter starts with an empty list.
     */
    private List<EquityItem> equities;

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
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
    }

    private void initView() {
        ((TextView) findViewById(R.id.tv_header_title)).setText("当日申卖公示栏");
        findViewById(R.id.iv_header_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        refreshLayout = (PullToRefreshLayout) findViewById(R.id.ptl_refresh_list);
        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // Refresh rebuilds the list and adapter and requests page 1; message 0 ends the
                // refresh spinner 1000 ms later, whenever the response arrives.
                initParams();
                handler.sendEmptyMessageDelayed(0, 1000);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // With page at -1 the request is skipped and message 2 ends load-more as failure
                // with the no-more toast.
                if (page > 0)
                    getEquityLists();
                else
                    handler.sendEmptyMessageDelayed(2, 1000);
            }
        });

        listView = (PullAbleListView) findViewById(R.id.plv_refresh_list);
        listView.setCanPullDown(true);
        listView.setCanPullUp(true);
    }

    private void initParams() {
        page = 1;
        equities = new ArrayList<EquityItem>();
        adapter = new EquityAdapter();
        listView.setAdapter(adapter);
        getEquityLists();
    }

    private void getEquityLists() {
        OkHttpUtils.get()
                .url("https://api.example/Stock/buy_stock_list")
                .addParams("token", global.user.getToken())
                .addParams("p", page + "")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Request request, Exception e) {
                        // A network failure ends load-more with code 1; page is unchanged, so the
                        // next pull-up retries the same page.
                        refreshLayout.loadmoreFinish(1);
                        toastNetworkError();
                    }

                    @Override
                    public void onResponse(String response) {
                        Log.e("期权股列表", response);
                        try {
                            JSONObject object = new JSONObject(response);
                            // A status other than 200 only ends load-more with code 1 and keeps
                            // page.
                            if (object.getInt("status") == 200) {
                                // The outer data is parsed into an object whose own data field
                                // holds the item array, next to totalpage and pagenow.
                                JSONObject obj = new JSONObject(object.getString("data"));
                                List<EquityItem> list = new Gson().fromJson(obj.getString("data"), new TypeToken<List<EquityItem>>() { }.getType());
                                // A null list, as from a JSON null, is skipped, but the adapter is
                                // still notified.
                                if (list != null) equities.addAll(list);
                                adapter.notifyDataSetChanged();

                                // 判断是否加载完毕
                                if (obj.getInt("totalpage") == obj.getInt("pagenow") || obj.getInt("totalpage") <= 0) {
                                    // On the last page, or when totalpage is 0 or less, the
                                    // message depends on the page just loaded: 2 (no-more toast)
                                    // if it was past page 1, else 1. With totalpage 1 and pagenow
                                    // 1 on page 1, message 1 is sent and page becomes -1.
                                    handler.sendEmptyMessageDelayed(page > 1 ? 2 : 1, 1000);
                                    page = -1;
                                } else {
                                    // page was at least 1, so after the increment it is at least 2
                                    // and message 1 always follows; loading page 1 of 3 sets page
                                    // to 2.
                                    page++;
                                    if (page > 1)
                                        handler.sendEmptyMessageDelayed(1, 1000);
                                }
                            } else refreshLayout.loadmoreFinish(1);
                        } catch (JSONException e) {
                            // Malformed JSON or a missing key sets page to -1, so later pull-ups
                            // go straight to message 2.
                            page = -1;
                        }
                    }
                });
    }

    /**
     * Message 0 ends a pull-down refresh, 1 ends load-more as success, and 2 ends load-more as
     * failure with a toast saying there is no more.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: refreshLayout.refreshFinish(0); break;
                case 1: refreshLayout.loadmoreFinish(0); break;
                case 2: refreshLayout.loadmoreFinish(1); toast("只有这么多了"); break;
                default:break;
            }
        }
    };

    /**
     * Reads the equities field directly, so it shows whichever list the activity holds at draw
     * time.
     */
    private class EquityAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return equities.size();
        }

        @Override
        public EquityItem getItem(int position) {
            return equities.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            Holder holder;
            // Rows are recycled; a row is inflated and its Holder stored as the tag only when no
            // view is passed in.
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.item_equity, null);
                holder = new Holder(view);
                view.setTag(holder);
            } else
                holder = (Holder) view.getTag();

            holder.amount.setText(getItem(position).getOption_stock() + "股");
            holder.name.setText(getItem(position).getName());
            holder.date.setText(Utils.getDate5(getItem(position).getAdd_time()));
            final String state = getItem(position).getState();
            // The red color is set on every bind, because a recycled row may still be grey from a
            // state 3 item.
            holder.status.setTextColor(0xcccc0000);
            // States 1 and 3 both read as buy now and 2 as rebid, with state 3 greyed; any other
            // value keeps the text the row already had.
            if (state.equals("1"))
                holder.status.setText("立即购买");
            else if (state.equals("2"))
                holder.status.setText("重新竞价");
            else if (state.equals("3")) {
                holder.status.setText("立即购买");
                holder.status.setTextColor(0xff74787c); // 灰
            }

            // 点击购买按钮
            holder.status.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // State 3 marks the user's own sale, so the click only shows a toast; other
                    // states open BuyEquityActivity with the order id.
                    if (state.equals("3"))
                        toast("不能购买自己出售的期权股");
                    else {
                        Intent intent = new Intent(context, BuyEquityActivity.class);
                        intent.putExtra("order_id", getItem(position).getId());
                        startActivity(intent);
                    }
                }
            });
            return view;
        }

        /**
         * Caches a row's four TextViews so that rebinding a recycled row skips findViewById.
         */
        private class Holder {
            TextView amount;
            TextView name;
            TextView date;
            TextView status;

            public Holder(View view) {
                amount = (TextView) view.findViewById(R.id.tv_equity_item_amount);
                name = (TextView) view.findViewById(R.id.tv_equity_item_name);
                date = (TextView) view.findViewById(R.id.tv_equity_item_date);
                status = (TextView) view.findViewById(R.id.tv_equity_item_status);
            }


        }

    }
}
