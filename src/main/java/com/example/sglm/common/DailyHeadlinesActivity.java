/*
 * Shows a paged list of daily headlines fetched from the news_list endpoint; pulling up loads the
 * next page, and tapping a row or the header opens NewsDetailsActivity with the item id and type
 * "news". onCreate builds the views, then initAdapter binds the empty news list to the adapter and
 * requests page 1. Each response appends to the shared news list and either advances page or sets
 * it to -1 after the last page; the first page also adds a header row built from hot_news. The
 * handler closes the load-more spinner with a toast, and its queue is cleared in onDestroy.
 */
package com.example.sglm.common;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.sglm.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import org.rallazo.HeadlinesAdapter;
import org.tormerix.NewsItem;
import org.json.JSONException;
import org.json.JSONObject;
import org.ixsario.PullAbleListView;
import org.ixsario.PullToRefreshLayout;
import org.util.ImageViewUtil;
import org.util.Utils;
import org.selrivo.BaseActivity;

/**
 * 每日头条 - 列表
 *
 */
public class DailyHeadlinesActivity extends BaseActivity implements View.OnClickListener {

    private PullToRefreshLayout refreshLayout;
    private PullAbleListView listView;

    private HeadlinesAdapter adapter; // 列表的界面
    private List<NewsItem> news; // 存储列表的实体记录, 显示在界面上的

    private Intent intent;

    /**
     * Next page to request, starting at 1; -1 after the last page or a parse failure, so later
     * pull-ups send no request.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_footprint);
        initView();
        initAdapter();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending delayed messages so none reach the views after the activity is destroyed.
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
    }

    private void initView() {
        ((TextView) findViewById(R.id.tv_header_title)).setText("每日头条");
        findViewById(R.id.iv_header_back).setOnClickListener(this);

        listView = (PullAbleListView) findViewById(R.id.plv_refresh_list);
        listView.setCanPullUp(true); // 加载更多 true
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position counts the header row added with the first page, so position - 1
                // indexes news; tapping the first news row gives position 1 and news.get(0).
                intent = new Intent(context, NewsDetailsActivity.class);
                intent.putExtra("idx", news.get(position - 1).getId());
                intent.putExtra("type", "news");
                startActivity(intent);
            }
        });

        refreshLayout = (PullToRefreshLayout) findViewById(R.id.ptl_refresh_list);
        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) { }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // With page at -1 no request is sent; message 1 arrives 1000 ms later and ends
                // load-more with the no-more toast.
                if (page > 0)
                    getNews();
                else
                    handler.sendEmptyMessageDelayed(1, 1000);
            }
        });
    }

    /** 初始化列表的数据 */
    private void initAdapter() {
        news = new ArrayList<NewsItem>();
        adapter = new HeadlinesAdapter(context, news);
        listView.setAdapter(adapter);
        // The request is sent only after the adapter is set, because the callback appends to news
        // and notifies adapter.
        getNews();
    }

    /** 获取列表数据 */
    private void getNews() {
        OkHttpUtils.get()
                .url("https://api.example/News/news_list")
                .addParams("p", page + "")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Request request, Exception e) {
                        // A network failure ends load-more with code 1 and leaves page unchanged,
                        // so the next pull-up retries the same page.
                        refreshLayout.loadmoreFinish(1);
                        toast("连接服务器失败");
                    }

                    @Override
                    public void onResponse(String response) {
                        Log.e("每日头条", response);
                        try {
                            JSONObject object_one = new JSONObject(response);
                            // The data value is read as a string and parsed again into an object
                            // holding hot_news, news, totalpage and pagenow.
                            JSONObject object_two = new JSONObject(object_one.getString("data"));

                            // 如果是第一页，添加列表的头部
                            if (page == 1) {
                                NewsItem item = new Gson().fromJson(object_two.getString("hot_news"), new TypeToken<NewsItem>() { }.getType());
                                setListViewHead(item);
                            }

                            // 添加列表的数据
                            List<NewsItem> items = new Gson().fromJson(object_two.getString("news"), new TypeToken<List<NewsItem>>() { }.getType());
                            news.addAll(items);
                            // Message 0 is sent only for pages after the first. Then, with
                            // totalpage 3 and pagenow 2, page becomes 3; once pagenow equals
                            // totalpage, page becomes -1.
                            adapter.notifyDataSetChanged();
                            // 消息更新 - 数据已经加载到界面
                            if (page != 1)
                                handler.sendEmptyMessage(0);

                            // 判断是否还有下一页
                            if (object_two.getInt("totalpage") != object_two.getInt("pagenow"))
                                page++;
                            else
                                page = -1;
                        } catch (JSONException e) {
                            // 没有更多数据 - 到最后一页
                            page = -1;
                            // A missing key or malformed JSON ends paging: page becomes -1 and
                            // message 1 ends load-more with the no-more toast.
                            handler.sendEmptyMessage(1);
                        }
                    }
                });
    }

    /** 添加列表的头部 */
    private void setListViewHead(final NewsItem item) {
        View view = LayoutInflater.from(context).inflate(R.layout.headlines_item_first, null);
        ImageView icon = (ImageView) view.findViewById(R.id.iv_case_item_icon);
        // The banner value is appended to the host string to form the image URL.
        ImageViewUtil.getInstance().displayImage("http://api.example" + item.getBanner(), icon);
        ((TextView) view.findViewById(R.id.tv_case_item_title)).setText(item.getTitle());
        ((TextView) view.findViewById(R.id.tv_case_item_time)).setText(Utils.getDate(item.getTime()));
        ((TextView) view.findViewById(R.id.tv_case_item_views)).setText(item.getTimes());

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                intent = new Intent(context, NewsDetailsActivity.class);
                intent.putExtra("idx", item.getId());
                intent.putExtra("type", "news");
                startActivity(intent);
            }
        });
        // The header takes list position 0, which is why the item click handler subtracts one.
        listView.addHeaderView(view);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_header_back: finish(); break;
            default:break;
        }
    }

    /**
     * Message 0 ends load-more as success (code 0) with a loaded toast; message 1 ends it as
     * failure (code 1) with a toast saying there is no more.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: refreshLayout.loadmoreFinish(0); toast("加载成功"); break;
                case 1: refreshLayout.loadmoreFinish(1); toast("只有这么多了"); break;
                default:break;
            }
        }
    };
}
