/*
 * Shows every goods category in a grid and opens GoodsActivity for the tapped one. The int extra
 * "type" only chooses the header text, 0 for all categories and 1 for special goods, and the same
 * request is made either way. initView sets the title and finds the grid. initGridView then
 * attaches an adapter over an empty list, registers the tap handler and starts the load, whose
 * callback appends the categories and refreshes the grid.
 */
package com.example.sglm.mall;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.example.sglm.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import org.rallazo.ClassifyAdapter;
import org.tormerix.GoodsClassifyItem;
import org.json.JSONException;
import org.json.JSONObject;
import org.selrivo.BaseActivity;

/**
 * 全部分类界面
 */
public class GoodsClassifyActivity extends BaseActivity implements View.OnClickListener {
    private GridView gridView;
    private ClassifyAdapter adapter;
    private List<GoodsClassifyItem> itemList;
    /**
     * Only the title depends on this, and any value other than 0 or 1 leaves the title text unset.
     */
    private int type = 0;   // 0全部分类 1特供商品

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_classify);
        // A missing extra defaults to 0, the all-categories title.
        type = getIntent().getIntExtra("type", 0);
        initView();
        // Must follow initView, since initGridView uses the gridView found there.
        initGridView();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        if (type == 0) {
            ((TextView) findViewById(R.id.tv_header_title)).setText("全部分类");
        } else if (type == 1) {
            ((TextView) findViewById(R.id.tv_header_title)).setText("特供商品");
        }
        findViewById(R.id.iv_header_back).setOnClickListener(this);
        gridView = (GridView) findViewById(R.id.gv_goods_classify);
    }

    /**
     * 初始化GridView控件
     */
    private void initGridView() {
        itemList = new ArrayList<>();
        // The callback adds the loaded categories into this same list, and that is why
        // notifyDataSetChanged is enough to display them.
        adapter = new ClassifyAdapter(context, itemList, screenWidth, screenHeight);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, GoodsActivity.class);
                // GoodsActivity reads these two extras to build its request and its title.
                intent.putExtra("variety_id", itemList.get(position).getVariety_id());
                intent.putExtra("variety_name", itemList.get(position).getName());
                startActivity(intent);
            }
        });

        // Starting the load after setAdapter ensures the grid already has its adapter when the
        // callback refreshes it.
        loadClassifyData();
    }

    /**
     * 获取所有商品分类
     */
    private void loadClassifyData() {
        dialog.show();
        // One unparameterized request fetches every category at once, with no paging.
        OkHttpUtils.get().url("https://api.example/Variety/all_variety")
                .build().execute(new StringCallback() {
            @Override
            public void onError(Request request, Exception e) {
                dialog.dismiss();
            }

            @Override
            public void onResponse(String response) {
                // The dialog is closed before parsing, so it also closes when the JSON is
                // malformed.
                dialog.dismiss();
                try {
                    JSONObject object = new JSONObject(response);
                    List<GoodsClassifyItem> list = new Gson().fromJson(object.getString("data"), new TypeToken<List<GoodsClassifyItem>>() {
                    }.getType());
                    // A missing "data" key throws before this line, leaving the grid empty.
                    itemList.addAll(list);
                    adapter.notifyDataSetChanged();
                } catch (JSONException j) {
                    j.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Back is the only view given this listener.
            case R.id.iv_header_back:
                finish();
                break;
        }
    }
}
