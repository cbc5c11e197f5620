/*
 * Shows a paged case list with pull-up loading. getCases fetches the page held in page, appends
 * the results to caseItems, then either advances page or sets it to -1 once the server reports the
 * last page. The handler closes the load-more gesture: message 0 after a later page loads, and
 * message 1 when nothing more can load. onLoadMore calls getCases only while page is positive;
 * otherwise it schedules message 1 after one second. Pull-down refresh does nothing.
 */
package com.example.sglm.common;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.example.sglm.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import org.rallazo.CaseAdapter;
import org.tormerix.CaseItem;
import org.json.JSONException;
import org.json.JSONObject;
import org.ixsario.PullAbleListView;
import org.ixsario.PullToRefreshLayout;
import org.selrivo.BaseActivity;

/**
 * 案例库
 */
public class CaseLibraryActivity extends BaseActivity implements View.OnClickListener {

    private PullToRefreshLayout refreshLayout;
    private PullAbleListView listView;

    private CaseAdapter adapter;
    private List<CaseItem> caseItems;

    /**
     * The next page to request, starting at 1. A value of -1 marks the end of the list or a parse
     * failure and stops further requests.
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
        // Drops pending messages, such as the delayed end-of-list message, so none run after the
        // activity is gone.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    private void initView() {
        ((TextView) findViewById(R.id.tv_header_title)).setText("案例库");
        findViewById(R.id.iv_header_back).setOnClickListener(this);

        refreshLayout = (PullToRefreshLayout) findViewById(R.id.ptl_refresh_list);

        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                if (page > 0) {
                    getCases();
                } else {
                    // With no pages left, no request is made; message 1 closes the gesture after
                    // 1000 ms.
                    handler.sendEmptyMessageDelayed(1, 1000);
                }
            }
        });

        listView = (PullAbleListView) findViewById(R.id.plv_refresh_list);
        // Enables pull-up, which triggers onLoadMore.
        listView.setCanPullUp(true);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, NewsDetailsActivity.class);
                // The detail screen receives the case id as idx and the type "cases".
                intent.putExtra("idx", caseItems.get(position).getId());
                intent.putExtra("type", "cases");
                startActivity(intent);
            }
        });
    }

    /**
     * 初始化
     */
    private void initAdapter() {
        caseItems = new ArrayList<>();
        adapter = new CaseAdapter(context, caseItems);
        listView.setAdapter(adapter);

        // This is the first page load. Its completion sends no handler message, because page is
        // still 1.
        getCases();
    }

    /**
     * 获取案例
     */
    private void getCases() {
        OkHttpUtils.get()
                .url("https://api.example/News/cases_list")
                .addParams("p", page + "")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Request request, Exception e) {
                        // A network failure closes the gesture with result 1. page is unchanged,
                        // so the next pull-up requests the same page again.
                        refreshLayout.loadmoreFinish(1);
                        toastNetworkError();
                    }

                    @Override
                    public void onResponse(String response) {
                        Log.e("案例库", response);

                        try {
                            JSONObject obj = new JSONObject(new JSONObject(response).getString("data"));
                            List<CaseItem> caseList = new Gson().fromJson(obj.getString("cases"),
                                    new TypeToken<List<CaseItem>>() {
                                    }.getType());
                            caseItems.addAll(caseList);
                            adapter.notifyDataSetChanged();
                            // The first page comes from initAdapter, not from a pull-up, so there
                            // is no gesture to close for it.
                            if (page != 1)
                                handler.sendEmptyMessage(0);

                            // Example: totalpage 3 and pagenow 2 make page 3; the next response,
                            // with pagenow 3, sets page to -1.
                            if (obj.getInt("totalpage") == obj.getInt("pagenow")) {
                                page = -1;
                            } else {
                                page++;
                            }
                        } catch (JSONException e) {
                            // A parse failure also ends paging and closes any open gesture with
                            // result 1.
                            page = -1;
                            handler.sendEmptyMessage(1);
                        }
                    }
                });
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that creates it. As a field, it is
     * created with the activity, on the main thread, before onCreate runs.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Result 0 means more items loaded; result 1 means the end was reached or the
                    // load failed.
                    refreshLayout.loadmoreFinish(0);
                    toast("加载成功");
                    break;
                case 1:
                    refreshLayout.loadmoreFinish(1);
                    toast("只有这么多了");
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_header_back:
                finish();
                break;
        }
    }
}
