/*
 * Shows the user's total, yearly and maximum spend, loaded once from the server when the view is
 * created. Two tappable views open the ranking and rules screens. initView must run before
 * getMyConsumer, because the reply is written straight into the three text views it looks up.
 */
package com.example.sglm.fragment;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.sglm.R;
import com.example.sglm.mine.RankingActivity;
import com.example.sglm.mine.RulesActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import org.tormerix.MyPromote;
import org.json.JSONException;
import org.json.JSONObject;
import org.selrivo.BaseFragment;

public class MyConsumeFragment extends BaseFragment implements View.OnClickListener {

    private TextView tvMax;
    private TextView tvYear;
    private TextView tvTotal;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_consume, container, false);
        initView(view);
        getMyConsumer();
        return view;
    }

    private void initView(View view) {
        // The whole row is the click target, and its text view is drawn underlined and
        // antialiased.
        view.findViewById(R.id.ll_my_consume_check_rights).setOnClickListener(this);
        ((TextView) view.findViewById(R.id.tv_my_consume_check_rights)).getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        ((TextView) view.findViewById(R.id.tv_my_consume_check_rights)).getPaint().setAntiAlias(true);
        view.findViewById(R.id.bt_my_consume_invite_ranking).setOnClickListener(this);

        tvTotal = ((TextView) view.findViewById(R.id.tv_my_consume_tal_money));
        tvYear = ((TextView) view.findViewById(R.id.tv_my_consume_year_tal_money));
        tvMax = ((TextView) view.findViewById(R.id.tv_my_consume_max_money));
    }

    private void getMyConsumer() {
        // The user's token is sent as a query parameter.
        OkHttpUtils.get().url("https://shop.example/Promote/my_consumer")
                .addParams("token", global.user.getToken())
                .build().execute(new StringCallback() {
            @Override
            public void onError(Request request, Exception e) {

            }

            @Override
            public void onResponse(String response) {
                Log.e("我的业绩", response);
                try {
                    JSONObject object = new JSONObject(response);
                    // Gson maps the data string into MyPromote. There is no status check here, and
                    // a missing data field raises JSONException, which is only logged.
                    MyPromote promote = new Gson().fromJson(object.getString("data"), new TypeToken<MyPromote>() {
                    }.getType());
                    // Each value is shown with the currency unit appended as a suffix.
                    tvTotal.setText(promote.getTotal_spend() + "元");
                    tvYear.setText(promote.getYear_spend() + "元");
                    tvMax.setText(promote.getMax_spend() + "元");
                } catch (JSONException j) {
                    j.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; both views were given this listener in initView.
        switch (v.getId()) {
            case R.id.bt_my_consume_invite_ranking:
                // 邀请排名
                startActivity(new Intent(getActivity(), RankingActivity.class));
                break;
            case R.id.ll_my_consume_check_rights:
                // 查看规则
                startActivity(new Intent(getActivity(), RulesActivity.class));
                break;
        }
    }
}
