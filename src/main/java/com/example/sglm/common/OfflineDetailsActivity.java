/*
 * Shows one downline member's details. The caller passes the member's id and account as extras,
 * and a single token-authenticated request fills the avatar, name, level icon, total rebate amount
 * and a list of rebate records. The list and its adapter are created before the request, so the
 * response can append into the same list the adapter already holds.
 */
package com.example.sglm.common;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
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
import org.util.ImageViewUtil;
import org.selrivo.BaseActivity;
import org.zalrefen.RoundedImageView;

public class OfflineDetailsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Both values come from the caller's extras. The id is sent as the request's id parameter,
     * while the account is only displayed as given and is never taken from the response.
     */
    private String          offline_id      = "";
    private String          offline_account = "";
    private RoundedImageView rivHead;
    private ImageView         ivLevel;
    private TextView        tvName;
    private TextView        tvAccount;
    private TextView        tvTotalRebates;
    private ListView        listView;
    /**
     * Backing list shared with adapter. Rows are appended to it in place and the list is never
     * replaced, so the adapter's reference stays valid.
     */
    private List<OfflineDetails.Rebates> rebates;
    private RebatesAdapter adapter;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline_details);

        offline_id = getIntent().getStringExtra("offline_id");
        offline_account = getIntent().getStringExtra("offline_account");
        initView();
        // initParams must follow initView because it attaches the adapter to listView, which
        // initView looks up.
        initParams();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        ((TextView) findViewById(R.id.tv_header_title)).setText("下线详情");
        findViewById(R.id.iv_header_back).setOnClickListener(this);

        rivHead = (RoundedImageView) findViewById(R.id.riv_offline_details_header);
        ivLevel = (ImageView) findViewById(R.id.iv_offline_details_grade_symbol);
        tvName = (TextView) findViewById(R.id.tv_offline_details_user_name);
        tvAccount = (TextView) findViewById(R.id.tv_offline_details_user_id);
        tvTotalRebates = (TextView) findViewById(R.id.tv_offline_details_total);
        listView = (ListView) findViewById(R.id.lv_offline_details);
    }

    /**
     * 初始化列表视图参数
     */
    private void initParams() {
        rebates = new ArrayList<>();
        adapter = new RebatesAdapter(this, rebates, 0);
        listView.setAdapter(adapter);
        // Called last, after rebates and adapter exist, because the response callback appends to
        // rebates and notifies adapter.
        getRebates();
    }

    /**
     * 获取分销记录
     */
    private void getRebates() {
        // Sends the logged-in user's token from the inherited global object together with the
        // member id to my_menber_info.
        OkHttpUtils.get()
                .url("https://api.example/Promote/my_menber_info")
                .addParams("token", global.user.getToken())
                .addParams("id", offline_id)
                .build()
                .execute(new StringCallback() {
                    @Override public void onError(Request request, Exception e) {
                        toastNetworkError();
                    }

                    @Override public void onResponse(String response) {
                        Log.e("下线详情", response);

                        try {
                            JSONObject jsonObject = new JSONObject(response);

                            OfflineDetails details = new Gson().fromJson(jsonObject.getString("data"), new TypeToken<OfflineDetails>() {
                            }.getType());
                            // A null data object leaves the header views and the list untouched.
                            if (details != null) {
                                ImageViewUtil.getInstance().displayHeaderImage(details.getImg(), rivHead);
                                tvName.setText(details.getName());
                                tvAccount.setText(offline_account);
                                // The total is shown with a 元 suffix, so a total of 12.5 reads
                                // "12.5元".
                                tvTotalRebates.setText(details.getTotal() + "元");

                                setLevelIcon(details.getLevel());

                                // Records are appended rather than replaced, and
                                // notifyDataSetChanged makes the list redraw with them.
                                rebates.addAll(details.getData());
                                adapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 设置等级图标
     */
    private void setLevelIcon(String level) {
        // Levels "1" to "3" pick the matching grade icon. Any other string leaves ivLevel with
        // whatever image the layout gave it.
        if (level.equals("1")) {
            ivLevel.setImageResource(R.drawable.grade_icon01);
        } else if (level.equals("2")) {
            ivLevel.setImageResource(R.drawable.grade_icon02);
        } else if (level.equals("3")) {
            ivLevel.setImageResource(R.drawable.grade_icon03);
        }
    }

    @Override public void onClick(View v) {
        // Only the back arrow uses this listener, and tapping it finishes the activity.
        switch (v.getId()) {
            case R.id.iv_header_back: {
                finish();
                break;
            }
        }
    }
}
