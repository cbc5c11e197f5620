/*
 * Lists the goods of one category in a pull-to-refresh grid. The launching intent supplies
 * "variety_id", which drives the request, and "variety_name", which becomes the title. initData
 * replaces the list and adapter and then calls loadingData, which appends the server's goods to
 * that list. A pull-down refresh repeats initData and ends its animation one second later through
 * the handler. A pull-up posts a message that ends loading and shows a "nothing more" toast.
 * Tapping a cell opens GoodsDetailsActivity with that item's id and thumbnail.
 */
package com.example.sglm.mall;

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

import org.rallazo.GoodsAdapter;
import org.tormerix.GoodsItem;
import org.json.JSONException;
import org.json.JSONObject;
import org.ixsario.PullAbleGridView;
import org.ixsario.PullToRefreshLayout;
import org.selrivo.BaseActivity;

/**
 * 商品界面
 */
public class GoodsActivity extends BaseActivity implements View.OnClickListener {
    private PullToRefreshLayout refreshLayout;      // 下拉刷新布局
    private PullAbleGridView gridView;              // 商品展示GridView
    private List<GoodsItem> goodsItems;             // 商品项集合
    private GoodsAdapter adapter;                   // 数据适配器
    /**
     * Reset to 1 whenever initData rebuilds the list.
     */
    private int page = 1;                           // 当前页
    /**
     * Both are null if the launcher omitted the extras.
     */
    private String variety_id, variety_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods);
        // The extras must be read before initView, which puts variety_name in the title, and
        // before initData, whose request sends variety_id.
        variety_id = getIntent().getStringExtra("variety_id");
        variety_name = getIntent().getStringExtra("variety_name");
        initView();
        initData();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        // 设置标题
        ((TextView) findViewById(R.id.tv_header_title)).setText(variety_name);
        findViewById(R.id.iv_header_back).setOnClickListener(this);
        findViewById(R.id.tv_goods_more).setOnClickListener(this);

        refreshLayout = (PullToRefreshLayout) findViewById(R.id.ptl_refresh_gird_view);
        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                initData();
                // The animation ends a fixed 1000 ms later, whether or not the new response has
                // arrived by then.
                handler.sendEmptyMessageDelayed(0, 1000);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // Load-more sends no request and only posts message 2, which closes the footer
                // with result 1 and shows the toast.
                handler.sendEmptyMessageDelayed(2, 1000);
            }
        });
        gridView = (PullAbleGridView) findViewById(R.id.plg_refresh_gird_view);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, GoodsDetailsActivity.class);
                // position indexes goodsItems directly because the adapter was built on this same
                // list instance.
                intent.putExtra("productIdx", goodsItems.get(position).getGoods_id());
                intent.putExtra("iconUrl", goodsItems.get(position).getImg_thumb());
                startActivity(intent);
            }
        });
    }

    /**
     * 初始化数据
     */
    private void initData() {
        page = 1;
        // A fresh list and adapter on each call mean a refresh shows only the new response instead
        // of adding duplicates to the old items.
        goodsItems = new ArrayList<>();
        adapter = new GoodsAdapter(context, goodsItems, screenWidth);
        gridView.setAdapter(adapter);
        loadingData();
    }

    private void loadingData() {
        // The dialog is dismissed in both callbacks, so it closes whether the request succeeds or
        // fails.
        dialog.show();
        OkHttpUtils.get().url("https://api.example/Variety/variety_goods")
                .addParams("variety_id", variety_id)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Request request, Exception e) {
                dialog.dismiss();
            }

            @Override
            public void onResponse(String response) {
                Log.e("商品数据", response);
                dialog.dismiss();
                try {
                    JSONObject object = new JSONObject(response);
                    // The "data" text is converted by Gson into GoodsItem objects, and a missing
                    // "data" key ends in the JSONException catch with the grid unchanged.
                    List<GoodsItem> list = new Gson().fromJson(object.getString("data"), new TypeToken<List<GoodsItem>>() {
                    }.getType());
                    goodsItems.addAll(list);
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Message codes: 0 ends a refresh with result 0, 1 ends load-more with result 0, and 2 ends
     * load-more with result 1 and shows a toast.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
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

    @Override
    public void onClick(View v) {
        // Only the back arrow is handled, and other registered views, such as tv_goods_more, do
        // nothing.
        switch (v.getId()) {
            case R.id.iv_header_back:
                finish();
                break;
        }
    }
}
