/*
 * Shows a paged list of the day's share trades loaded from trading_record. It reuses the
 * activity_epuity_buy layout with its three column titles relabeled. initParams resets to page 1
 * with a fresh list and adapter, then fetches. Pull-down refresh calls initParams again, while
 * pull-up calls getData for the next page while page is positive. After the last page, page
 * becomes -1 and further pull-ups only show a "no more" toast. A Handler closes the pull
 * indicators one second later, and its pending messages are cleared in onDestroy.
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

import org.tormerix.EquityTransactionRecordItem;
import org.json.JSONException;
import org.json.JSONObject;
import org.ixsario.PullAbleListView;
import org.ixsario.PullToRefreshLayout;
import org.util.Utils;
import org.selrivo.BaseActivity;

/**
 * 当日成交记录
 */
public class TransactionRecordActivity extends BaseActivity {
    /**
     * Next page to send as "p", starting at 1; -1 means stop paging, set after the last page or
     * after a reply that fails to parse.
     */
    private int page = 1;

    private RecordAdapter adapter;
    private PullAbleListView listView;
    private List<EquityTransactionRecordItem> records;
    private PullToRefreshLayout refreshLayout;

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
        // Removes pending delayed messages so no indicator call reaches refreshLayout after the
        // activity is destroyed.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * The header row is relabeled to seller/quantity, buyer/price and trade time, matching the
     * three text columns that getView fills for each row.
     */
    private void initView() {
        ((TextView) findViewById(R.id.tv_header_title)).setText("当日成交记录");
        ((TextView) findViewById(R.id.tv_equity_buy_title1)).setText("卖家/数量");
        ((TextView) findViewById(R.id.tv_equity_buy_title2)).setText("买家/价格");
        ((TextView) findViewById(R.id.tv_equity_buy_title3)).setText("成交时间");
        findViewById(R.id.iv_header_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        refreshLayout = (PullToRefreshLayout) findViewById(R.id.ptl_refresh_list);
        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                initParams();
                // The refresh indicator closes after a fixed one-second delay, independent of when
                // the first page's reply arrives.
                handler.sendEmptyMessageDelayed(0, 1000);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // When page is not positive the end was already reached, so no request is made and
                // message 2 closes load-more with the toast.
                if (page > 0) getData();
                else handler.sendEmptyMessageDelayed(2, 1000);
            }
        });
        listView = (PullAbleListView) findViewById(R.id.plv_refresh_list);
        listView.setCanPullUp(true);
        listView.setCanPullDown(true);
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // what 0 finishes the pull-down refresh; 1 finishes load-more with result 0; 2
            // finishes load-more with result 1 and shows the "only this much" toast.
            switch (msg.what) {
                case 0:
                    refreshLayout.refreshFinish(0);
                    break;
                case 1:
                    refreshLayout.loadmoreFinish(0);
                    break;
                case 2:
                    refreshLayout.loadmoreFinish(1);
                    toast("只有这么多了");
                    break;
            }
        }
    };

    private void initParams() {
        page = 1;
        // A fresh list and adapter on every reset, so a refresh shows only the newly fetched
        // pages.
        records = new ArrayList<>();
        adapter = new RecordAdapter();
        listView.setAdapter(adapter);

        getData();
    }

    private void getData() {
        OkHttpUtils.get().url("https://api.example/Stock/trading_record")
                .addParams("token", global.user.getToken())
                .addParams("p", page + "")
                .build().execute(new StringCallback() {
            @Override
            public void onError(Request request, Exception e) {
                refreshLayout.loadmoreFinish(1);
                toastNetworkError();
            }

            @Override
            public void onResponse(String response) {
                Log.e("成交记录", response);
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.getInt("status") == 200) {
                        // The reply's "data" field holds a nested object whose own "data" is the
                        // item array, beside "totalpage" and "pagenow".
                        JSONObject obj = new JSONObject(object.getString("data"));
                        List<EquityTransactionRecordItem> list = new Gson().fromJson(obj.getString("data"), new TypeToken<List<EquityTransactionRecordItem>>() {
                        }.getType());
                        if (list != null) {
                            records.addAll(list);
                            adapter.notifyDataSetChanged();
                        }
                        // Trace with totalpage 2: the page-1 reply (pagenow 1) raises page to 2
                        // and sends message 1, and the page-2 reply (pagenow 2) sends message 2
                        // and sets page to -1. With totalpage 1, the first reply sends message 1
                        // and sets page to -1.
                        if (obj.getInt("totalpage") == obj.getInt("pagenow") || obj.getInt("totalpage") <= 0) {
                            handler.sendEmptyMessageDelayed(page > 1 ? 2 : 1, 1000);
                            page = -1;
                        } else {
                            ++page;
                            if (page > 1) {
                                handler.sendEmptyMessageDelayed(1, 1000);
                            }
                        }
                    } else {
                        refreshLayout.loadmoreFinish(1);
                    }
                } catch (JSONException e) {
                    // A reply that fails to parse stops paging; later pull-ups go straight to the
                    // "no more" path.
                    page = -1;
                }
            }
        });
    }

    private class RecordAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return records.size();
        }

        @Override
        public EquityTransactionRecordItem getItem(int i) {
            return records.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            Holder holder;
            if (view == null) {
                // Views are inflated only when no row is offered for reuse; a reused row supplies
                // its Holder from the tag.
                view = LayoutInflater.from(context).inflate(R.layout.item_equity, null);
                holder = new Holder(view);
                view.setTag(holder);
            } else {
                holder = (Holder) view.getTag();
            }

            // Each cell holds two lines: seller above the share count, and buyer above the price
            // with a yuan sign.
            holder.amount.setText(getItem(i).getSeller() + "\n" + getItem(i).getNumber() + "股");
            holder.name.setText(getItem(i).getBuyer() + "\n￥" + getItem(i).getMoney());
            // The trade time is formatted by Utils.getDate5, while the reward list screen uses
            // getDate3.
            holder.time.setText(Utils.getDate5(getItem(i).getTime()));
            String type = getItem(i).getType();
            // The color is set on every bind, so rows show the same color whatever view they
            // reuse; 0xFF74787C is the value the zone screen uses for inactive tabs.
            holder.status.setTextColor(0xFF74787C);
            // Type "1" shows a successful-trade label and "2" a platform buy-back label; any other
            // type leaves the status text as it already was on that view.
            if (type.equals("1")) {
                holder.status.setText("交易成功");
            } else if (type.equals("2")) {
                holder.status.setText("平台回购");
            }
            return view;
        }

        private class Holder {
            TextView amount;
            TextView name;
            TextView time;
            TextView status;

            public Holder(View view) {
                amount = (TextView) view.findViewById(R.id.tv_equity_item_amount);
                name = (TextView) view.findViewById(R.id.tv_equity_item_name);
                time = (TextView) view.findViewById(R.id.tv_equity_item_date);
                status = (TextView) view.findViewById(R.id.tv_equity_item_status);
            }
        }
    }
}
