/*
 * Walks the user through province, city and district from three parallel built-in arrays in one
 * list, swapping the adapter's items at each step. It returns the joined names as the "area" extra
 * with RESULT_OK. level records the current step, and province and city hold the earlier picks
 * used to index the nested arrays.
 */
package com.example.sglm.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.sglm.R;

import org.rallazo.AreaAdapter;
import org.selrivo.BaseActivity;

/**
 * 选择地区：依次选择省、市、区，返回 "area"
 */
public class AreaChooseActivity extends BaseActivity implements View.OnClickListener {

    private static final String[] PROVINCES = {"广东省", "浙江省", "四川省"};
    /**
     * Index i of CITIES and DISTRICTS belongs to PROVINCES[i], and DISTRICTS[i][j] belongs to
     * CITIES[i][j]; a new province needs matching rows at the same positions in all three arrays.
     */
    private static final String[][] CITIES = {
            {"广州市", "深圳市"},
            {"杭州市", "宁波市"},
            {"成都市", "绵阳市"}};
    private static final String[][][] DISTRICTS = {
            {{"天河区", "越秀区"}, {"南山区", "福田区"}},
            {{"西湖区", "上城区"}, {"海曙区", "江北区"}},
            {{"锦江区", "武侯区"}, {"涪城区", "游仙区"}}};

    private ListView listView;
    private AreaAdapter adapter;
    // 0 选省，1 选市，2 选区
    private int level = 0;
    private int province, city;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_footprint);
        initView();
        initData();
    }

    private void initView() {
        ((TextView) findViewById(R.id.tv_header_title)).setText("选择地区");
        findViewById(R.id.iv_header_back).setOnClickListener(this);
        listView = (ListView) findViewById(R.id.plv_refresh_list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (level == 0) {
                    province = position;
                    level = 1;
                    adapter.setAreas(CITIES[province]);
                } else if (level == 1) {
                    city = position;
                    level = 2;
                    adapter.setAreas(DISTRICTS[province][city]);
                } else {
                    Intent intent = new Intent();
                    // The parts are joined without separators; e.g. picks 0, 1, 0 give
                    // "广东省深圳市南山区".
                    intent.putExtra("area", PROVINCES[province] + CITIES[province][city]
                            + DISTRICTS[province][city][position]);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
    }

    private void initData() {
        adapter = new AreaAdapter(context, PROVINCES);
        listView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_header_back:
                // Back closes the whole chooser at any step rather than going up one level, and no
                // result is set.
                finish();
                break;
        }
    }
}
