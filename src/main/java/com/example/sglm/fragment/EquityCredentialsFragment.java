/*
 * Shows the user's equity voucher details: name, ID card number, option amount and Alipay account.
 * They are fetched once when the view is created, and a button opens StockOptionsRebateActivity.
 * getData depends on initView having looked up the four text views, because the response callback
 * writes into them.
 */
package com.example.sglm.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.sglm.R;
import com.example.sglm.common.StockOptionsRebateActivity;
import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import org.json.JSONException;
import org.json.JSONObject;
import org.selrivo.BaseFragment;

public class EquityCredentialsFragment extends BaseFragment {

    private TextView tvName;
    private TextView tvIDCard;
    private TextView tvAmount;
    private TextView tvAliPay;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_equity_credentials, container, false);
        initView(view);
        // Must follow initView, since the callback fills the views found there.
        getData();
        return view;
    }

    private void initView(View view) {
        tvName = ((TextView) view.findViewById(R.id.tv_equity_credentials_name));
        tvIDCard = ((TextView) view.findViewById(R.id.tv_equity_credentials_id_card_number));
        tvAmount = ((TextView) view.findViewById(R.id.tv_equity_credentials_amount));
        tvAliPay = ((TextView) view.findViewById(R.id.tv_equity_credentials_pay_mode));
        view.findViewById(R.id.btn_equity_credentials).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, StockOptionsRebateActivity.class);
                startActivity(intent);
            }
        });
    }

    private void getData() {
        OkHttpUtils.get().url("https://shop.example/Stock/voucher")
                .addParams("token", global.user.getToken())
                .build().execute(new StringCallback() {
            // Network failures are ignored, so the four fields keep whatever text the layout gives
            // them.
            @Override
            public void onError(Request request, Exception e) {

            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    // The fields are filled only on status 200; any other status leaves them
                    // unchanged.
                    if (object.getInt("status") == 200) {
                        // data arrives as a string holding a JSON object, which is parsed a second
                        // time.
                        JSONObject obj = new JSONObject(object.getString("data"));
                        tvName.setText(obj.getString("realname"));
                        tvIDCard.setText(obj.getString("id_card"));
                        tvAmount.setText(obj.getString("option_stock"));
                        // The payment account is shown with a label prefix in front of the value.
                        tvAliPay.setText("（支付宝）"+obj.getString("alipay"));
                    }
                } catch (JSONException j) {
                    j.printStackTrace();
                }
            }
        });
    }
}
