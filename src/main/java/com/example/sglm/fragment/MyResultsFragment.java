/*
 * Shows the user's invitation results: a reward total, the total number of invited members, and
 * the counts for SMS, WeChat and QQ invitations. One request loads them when the view is created.
 * The response's data field is parsed into MyPromote, and each value is written to its TextView
 * with a unit suffix. The fragment itself handles clicks on both buttons, which open the
 * invite-friends screen and the ranking screen.
 */
package com.example.sglm.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.sglm.R;
import com.example.sglm.mine.InviteFriendsActivity;
import com.example.sglm.mine.RankingActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import org.tormerix.MyPromote;
import org.json.JSONException;
import org.json.JSONObject;
import org.selrivo.BaseFragment;

public class MyResultsFragment extends BaseFragment implements View.OnClickListener {
    private TextView tvBonuses,tvTotal,tvSMS,tvWechat,tvQQ;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_results,container,false);
        // initView must run first, because the response callback writes into the TextViews that
        // initView looks up.
        initView(view);
        getMyResults();
        return view;
    }

    private void initView(View view){
        // The fragment is the listener for both buttons, and onClick tells them apart by view id.
        view.findViewById(R.id.bt_my_results_immediately_invite).setOnClickListener(this);
        view.findViewById(R.id.bt_my_results_invite_ranking).setOnClickListener(this);
        tvBonuses = view.findViewById(R.id.tv_my_results_reward);
        tvTotal = view.findViewById(R.id.tv_my_results_invite_number);
        tvSMS = view.findViewById(R.id.tv_my_results_message_invite);
        tvWechat = view.findViewById(R.id.tv_my_results_wechat_invite);
        tvQQ = view.findViewById(R.id.tv_my_results_qq_invite);
    }

    private void getMyResults(){
        OkHttpUtils.get()
                .url("https://shop.example/Promote/my_invited")
                .addParams("token",global.user.getToken())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Request request, Exception e) {

                    }

                    @Override
                    public void onResponse(String response) {
                        Log.e("我的消费",response);
                        try {
                            JSONObject result = new JSONObject(response);
                            Gson gson = new Gson();
                            MyPromote myPromote = gson.fromJson(result.getString("data"),new TypeToken<MyPromote>(){}.getType());
                            // Each value is joined to its unit as text; for example, a bonus of
                            // 12.5 shows as "12.5元" and 3 members as "3人".
                            tvBonuses.setText(myPromote.getBonuses()+"元");
                            tvTotal.setText(myPromote.getMember_total()+"人");
                            tvSMS.setText(myPromote.getMember_sms()+"人");
                            tvWechat.setText(myPromote.getMember_wx()+"人");
                            tvQQ.setText(myPromote.getMember_qq()+"人");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

    }

    @Override
    public void onClick(View view) {
        // Any other view id matches no case and does nothing.
        switch (view.getId()){
            case R.id.bt_my_results_immediately_invite:
                startActivity(new Intent(getActivity(), InviteFriendsActivity.class));
                break;
            case R.id.bt_my_results_invite_ranking:
                startActivity(new Intent(getActivity(), RankingActivity.class));
                break;
        }
    }
}
