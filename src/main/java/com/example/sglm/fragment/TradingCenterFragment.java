/*
 * Shows the trading center figures for the logged-in user and opens the equity screens.
 * onCreateView inflates the layout and binds the five labels. onStart then requests the figures
 * using the user's token. On a status of 200 the response's "data" is parsed and written into
 * those labels with fixed captions. onClick routes each of six tappable areas to an activity, and
 * the sell and recovery areas share one activity that is told apart by an int "type" extra.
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
import com.example.sglm.common.EquityBuyActivity;
import com.example.sglm.common.EquityOrderDetailsActivity;
import com.example.sglm.common.EquityOrderNoticeActivity;
import com.example.sglm.common.EquityTransactionActivity;
import com.example.sglm.common.TransactionRecordActivity;
import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import org.json.JSONException;
import org.json.JSONObject;
import org.selrivo.BaseFragment;

/**
 * 交易中心界面
 */
public class TradingCenterFragment extends BaseFragment implements View.OnClickListener {

    /**
     * These are bound in initView and written only by the network callback, which runs after
     * onCreateView because the request starts in onStart.
     */
    private TextView tvRebate, tvSharePrice, tvTotalSell, tvTotalBuy, tvRemainingSum;
    /**
     * Reassigned on every sell, recovery or record tap, so it only ever holds the most recently
     * launched intent.
     */
    private Intent intent;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_shareholders_status, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Requesting here rather than once in onCreateView re-fetches the figures each time the
        // fragment starts again, for example after returning from a trade screen.
        initParams();
    }

    private void initView(View view) {
        tvRebate = (TextView) view.findViewById(R.id.tv_trading_center_day);
        tvSharePrice = (TextView) view.findViewById(R.id.tv_trading_center_current_share_price);
        tvTotalSell = (TextView) view.findViewById(R.id.tv_trading_center_total_sell);
        tvTotalBuy = (TextView) view.findViewById(R.id.tv_trading_center_total_buy);
        tvRemainingSum = (TextView) view.findViewById(R.id.tv_shareholders_status_stock_amount);

        view.findViewById(R.id.ll_trading_center_buy_equity).setOnClickListener(this);
        view.findViewById(R.id.ll_trading_center_sell_equity).setOnClickListener(this);
        view.findViewById(R.id.ll_trading_center_recovery).setOnClickListener(this);
        view.findViewById(R.id.ll_trading_center_record).setOnClickListener(this);
        view.findViewById(R.id.ll_trading_center_trad_notice).setOnClickListener(this);
        view.findViewById(R.id.ll_trading_center_order_details).setOnClickListener(this);
    }

    private void initParams() {
        getTradingData();
    }

    private void getTradingData() {
        OkHttpUtils.get().url("https://api.example/Stock/center")
                .addParams("token", global.user.getToken())
                .build().execute(new StringCallback() {
            // Failures are ignored, so the labels keep whatever text they already had.
            @Override
            public void onError(Request request, Exception e) {

            }

            @Override
            public void onResponse(String response) {
                Log.e("交易中心", response);
                try {
                    JSONObject object = new JSONObject(response);
                    // Any other status leaves the labels unchanged, and a missing "status" key
                    // throws into the catch below.
                    if (object.getInt("status") == 200) {
                        // getString returns an embedded object's JSON text as well as a plain
                        // string, so this parses "data" whether the server sends an object or a
                        // JSON-encoded string.
                        JSONObject obj = new JSONObject(object.getString("data"));
                        // Each label is a caption plus the raw server value: a stock_money of
                        // "12.5" shows as "返股权金额：12.5".
                        tvRebate.setText("返股权金额：" + obj.getString("stock_money"));
                        tvSharePrice.setText("当日股价：" + obj.getString("today_price"));
                        tvTotalSell.setText("出售股权金额：" + obj.getString("seller_num"));
                        tvTotalBuy.setText("购买股权金额：" + obj.getString("buyer_num"));
                        tvRemainingSum.setText("股金余额：" + obj.getString("option_stock") + "股");
                    }
                } catch (JSONException j) {
                    // A missing key stops the updates part-way, so labels set before that key show
                    // new values while the later ones keep their old text.
                    j.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Ids not listed here fall through and do nothing.
        switch (v.getId()) {
            case R.id.ll_trading_center_buy_equity:
                startActivity(new Intent(context, EquityBuyActivity.class));
                break;
            case R.id.ll_trading_center_sell_equity:
                intent = new Intent(context, EquityTransactionActivity.class);
                // Type 1 opens EquityTransactionActivity in its sell mode, and the recovery case
                // passes 2 to the same activity.
                intent.putExtra("type", 1);
                startActivity(intent);
                break;
            case R.id.ll_trading_center_recovery:
                intent = new Intent(context, EquityTransactionActivity.class);
                intent.putExtra("type", 2);
                startActivity(intent);
                break;
            case R.id.ll_trading_center_record:
                intent = new Intent(context, TransactionRecordActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_trading_center_trad_notice:
                startActivity(new Intent(context, EquityOrderNoticeActivity.class));
                break;
            case R.id.ll_trading_center_order_details:
                startActivity(new Intent(context, EquityOrderDetailsActivity.class));
                break;
        }

    }
}
