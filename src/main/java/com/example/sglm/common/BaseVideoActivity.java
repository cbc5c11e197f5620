/*
 * Loads a grid of videos from the video_list endpoint and opens VideoPlayActivity for a tapped
 * item. initData creates the shared videoItems list and adapter before the first request. A
 * successful response appends the parsed items to that same list and refreshes the adapter.
 * getVideoList is called once, from initData, so only page 1 is requested.
 */
package com.example.sglm.common;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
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

import org.rallazo.BaseVideoAdapter;
import org.tormerix.BaseVideoItem;
import org.json.JSONException;
import org.json.JSONObject;
import org.selrivo.BaseActivity;

/**
 * 基地视频列表
 */
public class BaseVideoActivity extends BaseActivity implements View.OnClickListener {

    private GridView          gridView;
    private BaseVideoAdapter  adapter;
    /**
     * This list is shared by reference with the adapter, so it is changed in place rather than
     * replaced.
     */
    private List<BaseVideoItem> videoItems;

    /**
     * Sent as the page parameter. It starts at 1 and changes only to -1, when a response cannot be
     * parsed.
     */
    private int               page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_video);
        initView();
        initData();
    }

    private void initView() {
        ((TextView) findViewById(R.id.tv_header_title)).setText("可视生态");
        findViewById(R.id.iv_header_back).setOnClickListener(this);

        gridView = (GridView) findViewById(R.id.cgv_base_video);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, VideoPlayActivity.class);
                // The click position indexes videoItems directly, in the adapter's order. The
                // item's path and title go to the player as video_url and video_title.
                intent.putExtra("video_url", videoItems.get(position).getPath());
                intent.putExtra("video_title", videoItems.get(position).getTitle());
                startActivity(intent);
            }
        });
    }

    private void initData() {
        videoItems = new ArrayList<>();
        adapter = new BaseVideoAdapter(context, videoItems);
        gridView.setAdapter(adapter);

        // The request runs after the adapter is attached, so notifyDataSetChanged in the response
        // reaches the grid.
        getVideoList();
    }

    /**
     * 获取视频列表
     */
    private void getVideoList() {
        OkHttpUtils.get()
                .url("https://api.example/Video/video_list")
                .addParams("page", page + "")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Request request, Exception e) {
                        // A network failure only shows a toast; the list stays as it was.
                        toastNetworkError();
                    }

                    @Override
                    public void onResponse(String response) {
                        Log.e("视频目录", response);

                        try {
                            // The data field is itself a JSON string, so it is parsed a second
                            // time before its video array is read.
                            JSONObject obj = new JSONObject(new JSONObject(response).getString("data"));
                            // The TypeToken gives Gson the element type BaseVideoItem, which List
                            // loses to erasure at runtime.
                            List<BaseVideoItem> list = new Gson().fromJson(obj.getString("video"),
                                    new TypeToken<List<BaseVideoItem>>() {
                                    }.getType());
                            videoItems.addAll(list);
                            adapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            page = -1;
                        }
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
}
