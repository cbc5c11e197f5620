/*
 * Fetches the full rebate list once on creation, using the logged-in user's token, and shows it in
 * a ListView through RebatesAdapter. The adapter is built over the activity's own rebates list, so
 * the response handler appends to that same list and notifies the adapter rather than replacing
 * it.
 */
package com.example.sglm.common;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.sglm.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import org.rallazo.RebatesAdapter;
import org.tormerix.OfflineDetails;
import org.json.JSONException;
import org.json.JSONObject;
import org.selrivo.BaseActivity;
import org.selrivo.HttpConstant;

/**
 * 全部返利明细
 */
public class RebatesDetailsActivity extends BaseActivity implements View.OnClickListener {

    private ListView listView;
    private List<OfflineDetails.Rebates> rebates;
    private RebatesAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the footprint layout for its plain list view plv_refresh_list and the standard
        // header.
        setContentView(R.layout.activity_footprint);
        initView();
        initData();
    }

    private void initView() {
        ((TextView) findViewById(R.id.tv_header_title)).setText("返利明细");
        findViewById(R.id.iv_header_back).setOnClickListener(this);
        listView = (ListView) findViewById(R.id.plv_refresh_list);
    }

    private void initData() {
        rebates = new ArrayList<>();
        // The adapter is given the list instance that getRebates later fills; assigning a new list
        // to rebates would detach it from the adapter.
        adapter = new RebatesAdapter(context, rebates, 1);
        listView.setAdapter(adapter);
        getRebates();
    }

    private void getRebates() {
        // The dialog opened here is closed in both callbacks, including after a parse failure.
        dialog.show();
        OkHttpUtils.get()
                .url(HttpConstant.ALL_REBATES)
                .addParams("token", global.user.getToken())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Request request, Exception e) {
                        toastNetworkError();
                        dialog.dismiss();
                    }

                    @Override
                    public void onResponse(String response) {
                        Log.e("返利明细", response);
                        try {
                            JSONObject object = new JSONObject(response);
                            if (object.getInt("status") == 200) {
                                // "data" is read as a string and parsed by Gson into Rebates
                                // objects; a JSON array value still works, since getString returns
                                // the array's JSON text.
                                List<OfflineDetails.Rebates> list = new Gson().fromJson(object.getString("data"),
                                        new TypeToken<List<OfflineDetails.Rebates>>() {
                                        }.getType());
                                // Entries are appended, not replaced; getRebates runs only once
                                // from initData, so the list starts empty.
                                rebates.addAll(list);
                                adapter.notifyDataSetChanged();
                            } else {
                                toast(object.getString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        dialog.dismiss();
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
