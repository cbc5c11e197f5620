/*
 * Searches goods by keyword with page-numbered requests and shows the results in a grid that
 * supports pull-to-refresh and load-more. search resets the keyword, page and list before
 * loadGoods fetches page 1; later pages come from onLoadMore through searchMore, which reuses the
 * stored keyword and page. The page field also works as a flag: a positive value is the next page
 * to request, and -1 means there are no more pages. A Handler ends the refresh and load-more
 * animations, and its messages are cleared in onDestroy.
 */
package com.example.sglm.common;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.example.sglm.R;
import com.example.sglm.mall.GoodsDetailsActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import org.rallazo.GoodsAdapter;
import org.tormerix.GoodsItem;
import org.json.JSONException;
import org.json.JSONObject;
import org.ixsario.PullToRefreshLayout;
import org.selrivo.BaseActivity;
import org.selrivo.HttpConstant;

/**
 * 商品搜索
 */
public class SearchActivity extends BaseActivity implements View.OnClickListener {

    private EditText etKeyword;
    private PullToRefreshLayout refreshLayout;
    private GridView gridView;
    private List<GoodsItem> goodsItems;
    private GoodsAdapter adapter;
    private String keyword = "";
    /**
     * Next page to request, or -1 once the last page is reached or a response reports an error or
     * fails to parse, which makes onLoadMore only report "no more".
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing pending messages stops the delayed refresh-finish or no-more messages from
        // touching the layout after the activity is gone.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    private void initView() {
        ((TextView) findViewById(R.id.tv_header_title)).setText("搜索");
        findViewById(R.id.iv_header_back).setOnClickListener(this);
        findViewById(R.id.bt_search).setOnClickListener(this);
        etKeyword = (EditText) findViewById(R.id.et_search_keyword);

        refreshLayout = (PullToRefreshLayout) findViewById(R.id.ptl_search);
        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                search();
                // The refresh indicator is finished after a fixed 1 s delay, whenever the search
                // response actually arrives.
                handler.sendEmptyMessageDelayed(0, 1000);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                if (page > 0) {
                    searchMore();
                } else {
                    // With page at -1 nothing is requested; after 1 s, message 2 ends load-more in
                    // its "no more" state and toasts it.
                    handler.sendEmptyMessageDelayed(2, 1000);
                }
            }
        });
        gridView = (GridView) findViewById(R.id.pgv_search);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, GoodsDetailsActivity.class);
                // Positions index goodsItems, which search replaces with a new list; the adapter
                // is handed that same list through notifyDataChanged, so positions stay aligned.
                intent.putExtra("productIdx", goodsItems.get(position).getGoods_id());
                intent.putExtra("iconUrl", goodsItems.get(position).getImg_thumb());
                startActivity(intent);
            }
        });
    }

    private void initData() {
        goodsItems = new ArrayList<>();
        adapter = new GoodsAdapter(context, goodsItems, screenWidth);
        gridView.setAdapter(adapter);
    }

    /**
     * 按新的关键字搜索第一页
     */
    private void search() {
        keyword = etKeyword.getText().toString();
        page = 1;
        // Handing the adapter a fresh empty list empties the grid right away; the response then
        // appends into this new list.
        goodsItems = new ArrayList<>();
        adapter.notifyDataChanged(goodsItems);
        // Only the first-page path shows the progress dialog, but loadGoods dismisses it in every
        // callback.
        dialog.show();
        loadGoods(false);
    }

    private void searchMore() {
        loadGoods(true);
    }

    private void loadGoods(final boolean more) {
        OkHttpUtils.get()
                .url(HttpConstant.SEARCH)
                .addParams("keyword", keyword)
                .addParams("p", page + "")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Request request, Exception e) {
                        dialog.dismiss();
                        toastNetworkError();
                        // Only load-more waits for message 1; a refresh is already ended by its
                        // delayed message 0.
                        if (more) handler.sendEmptyMessage(1);
                    }

                    @Override
                    public void onResponse(String response) {
                        Log.e("搜索", response);
                        dialog.dismiss();
                        try {
                            JSONObject object = new JSONObject(response);
                            if (object.getInt("status") == 200) {
                                JSONObject data = new JSONObject(object.getString("data"));
                                List<GoodsItem> list = new Gson().fromJson(data.getString("goods"),
                                        new TypeToken<List<GoodsItem>>() {
                                        }.getType());
                                goodsItems.addAll(list);
                                adapter.notifyDataChanged(goodsItems);
                                // An empty list after appending means no goods matched at all, so
                                // the server message is shown as the explanation.
                                if (goodsItems.size() == 0) {
                                    toast(object.getString("message"));
                                }
                                // Advances while the current page differs from the total and the
                                // total is positive; e.g. totalpage 3 with pagenow 1 sets page to
                                // 2, while totalpage 3 with pagenow 3, or totalpage 0, sets -1.
                                if (data.getInt("totalpage") != data.getInt("pagenow") && data.getInt("totalpage") > 0) {
                                    page++;
                                } else {
                                    page = -1;
                                }
                            } else {
                                page = -1;
                                toast(object.getString("message"));
                            }
                        } catch (JSONException e) {
                            page = -1;
                        }
                        if (more) handler.sendEmptyMessage(1);
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_header_back:
                finish();
                break;
            case R.id.bt_search:
                search();
                break;
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0://刷新完成
                    refreshLayout.refreshFinish(0);
                    break;
                case 1://加载完成
                    refreshLayout.loadmoreFinish(0);
                    break;
                case 2://没有更多了
                    refreshLayout.loadmoreFinish(1);
                    toast("没有更多了");
                    break;
            }
        }
    };
}
