/*
 * Shows a paged list of product-quality notices inside a pull-to-refresh layout. Pulling down
 * rebuilds the list from page one, pulling up fetches the next page, and tapping a row opens
 * NewsDetailsActivity in product_quality mode with that row's id. The page field carries the
 * paging state between requests, with -1 meaning no further page is loaded. The refresh and
 * load-more indicators are closed through delayed handler messages, which onDestroy clears.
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
import android.widget.AdapterView;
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

import org.tormerix.NewsItem;
import org.json.JSONException;
import org.json.JSONObject;
import org.ixsario.PullAbleListView;
import org.ixsario.PullToRefreshLayout;
import org.selrivo.BaseActivity;

/**
 * 产品质量公示列表
 */
public class ProductQualityActivity extends BaseActivity {
    private Adapter adapter;
    /**
     * Next page number to request, starting at 1. It is set to -1 once the last page has arrived
     * or a response fails to parse; after that, pull-up only shows the end message.
     */
    private int page = 1;
    private List<NewsItem> list;

    private PullAbleListView listView;
    private PullToRefreshLayout refreshLayout;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_footprint);
        initView();
        initParams();
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Drops pending delayed messages so none reaches refreshLayout after the screen is
            // destroyed.
            handler.removeCallbacksAndMessages(null);
        }
    }

    private void initView() {
        ((TextView) findViewById(R.id.tv_header_title)).setText("产品质量公示栏");
        findViewById(R.id.iv_header_back).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                finish();
            }
        });

        refreshLayout = (PullToRefreshLayout) findViewById(R.id.ptl_refresh_list);
        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // A refresh discards the loaded rows and starts again at page 1. The refresh
                // indicator is closed after one second whether or not that request has answered.
                initParams();
                handler.sendEmptyMessageDelayed(0, 1000);
            }

            @Override public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // Fetches only while page is positive. Once paging is over, message 2 ends the
                // load-more with result 1 and shows the end toast.
                if (page > 0) {
                    getData();
                } else {
                    handler.sendEmptyMessageDelayed(2, 1000);
                }
            }
        });

        listView = (PullAbleListView) findViewById(R.id.plv_refresh_list);
        listView.setCanPullDown(true);
        listView.setCanPullUp(true);
        listView.setDivider(null);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, NewsDetailsActivity.class);
                // Passes the row's id as idx; NewsDetailsActivity then queries publicity_info with
                // it.
                intent.putExtra("idx", list.get(position).getId());
                intent.putExtra("type", "product_quality");
                startActivity(intent);
            }
        });
    }

    /**
     * 初始化参数
     */
    private void initParams() {
        // Resetting page before getData makes the first request ask for page 1. A new list and
        // adapter replace the old ones, so rows from an earlier paging pass are not kept.
        page = 1;
        list = new ArrayList<>();
        adapter = new Adapter();
        listView.setAdapter(adapter);
        getData();
    }

    /**
     * 获取数据
     */
    private void getData() {
        OkHttpUtils.get()
                .url("https://api.example/News/publicity_list")
                .addParams("p", page + "")
                .build()
                .execute(new StringCallback() {
                    @Override public void onError(Request request, Exception e) {
                        // On a network failure the load-more indicator is closed at once with
                        // result 1. Page is left unchanged, so the next pull-up retries the same
                        // page.
                        refreshLayout.loadmoreFinish(1);
                        toastNetworkError();
                    }

                    @Override public void onResponse(String response) {
                        Log.e("产品质量公示列表", response);

                        try {
                            JSONObject jsonObject = new JSONObject(response);

                            // Any status other than 200 adds no rows, changes no page and posts no
                            // message.
                            if (jsonObject.getInt("status") == 200) {
                                JSONObject jsonObject1 = new JSONObject(jsonObject.getString("data"));

                                List<NewsItem> items = new Gson().fromJson(jsonObject1.getString("list"), new TypeToken<List<NewsItem>>() {
                                }.getType());
                                if (items != null) {
                                    list.addAll(items);
                                    adapter.notifyDataSetChanged();
                                }

                                // Paging continues while the server's current page differs from
                                // its positive total. For example, totalpage 3 with pagenow 1 sets
                                // page to 2, while pagenow 3, or a totalpage of 0, ends paging
                                // with -1.
                                if (jsonObject1.getInt("totalpage") != jsonObject1.getInt("pagenow") && jsonObject1.getInt("totalpage") > 0) {
                                    page++;
                                    if (page > 1) {
                                        handler.sendEmptyMessageDelayed(1, 1000);
                                    }
                                } else {
                                    handler.sendEmptyMessageDelayed(1, 1000);
                                    page = -1;
                                }
                            }
                        } catch (JSONException e) {
                            // A malformed response also ends paging, so later pull-ups show the
                            // end message instead of retrying.
                            page = -1;
                        }
                    }
                });
    }

    /**
     * Reads the outer list field on each call, so it always shows whatever list currently holds.
     */
    private class Adapter extends BaseAdapter {

        @Override public int getCount() {
            return list.size();
        }

        @Override public NewsItem getItem(int position) {
            return list.get(position);
        }

        @Override public long getItemId(int position) {
            return position;
        }

        @Override public View getView(int position, View view, ViewGroup parent) {
            Holder holder;
            // Row views are recycled: a new row is inflated and its title view cached in a Holder
            // tag only when no view is passed back.
            if (view == null) {
                holder = new Holder();
                view = LayoutInflater.from(context).inflate(R.layout.item_transaction_record, null);
                holder.title = (TextView) view.findViewById(R.id.tv_transaction_record);
                view.setTag(holder);
            } else {
                holder = (Holder) view.getTag();
            }

            holder.title.setText(getItem(position).getTitle());

            return view;
        }

        private class Holder {
            private TextView title;
        }
    }

    /**
     * Created while the activity is constructed, so its messages run on the main thread. Each what
     * value maps to exactly one indicator call in the switch below.
     */
    private Handler handler = new Handler() {
        @Override public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: { // 刷新完毕
                    refreshLayout.refreshFinish(0);
                    break;
                }
                case 1: {// 加载完毕
                    refreshLayout.loadmoreFinish(0);
                    break;
                }
                case 2: {// 全部加载完成
                    refreshLayout.loadmoreFinish(1);
                    toast("只有这么多了");
                    break;
                }
            }
        }
    };
}
