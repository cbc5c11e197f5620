/*
 * Submits a price offer for one stock order and reports the server's answer. order_id comes from
 * the launching Intent, the offer is the text in etPrice, and the request carries the logged-in
 * user's token. A progress dialog is shown before the call and dismissed on both error and
 * response. Only status 200 sets RESULT_OK and finishes, which lets a caller that used
 * startActivityForResult see the success.
 */
package com.example.sglm.common;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.example.sglm.R;
import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import org.json.JSONException;
import org.json.JSONObject;
import org.selrivo.BaseActivity;

/**
 * 立即购买期权股
 */
public class BuyEquityActivity extends BaseActivity implements View.OnClickListener {

    private EditText etPrice;

    /**
     * The empty default is overwritten in onCreate by the order_id extra, which is sent as
     * stock_id.
     */
    private String   order_id = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_equity);
        order_id = getIntent().getStringExtra("order_id");
        initView();
    }

    private void initView() {
        ((TextView) findViewById(R.id.tv_header_title)).setText("立即购买");
        findViewById(R.id.iv_header_back).setOnClickListener(this);
        findViewById(R.id.btn_buy_equity).setOnClickListener(this);

        etPrice = (EditText) findViewById(R.id.et_buy_equity_price);
    }

    /**
     * 立即购买期权股
     */
    private void buyEquity() {
        // Shown before the request; both callbacks dismiss it.
        dialog.show();

        OkHttpUtils.get()
                .url("https://api.example/Stock/buy_stock")
                .addParams("token", global.user.getToken())
                .addParams("stock_id", order_id)
                .addParams("offer", etPrice.getText().toString())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Request request, Exception e) {
                        toastNetworkError();
                        dialog.dismiss();
                    }

                    @Override
                    public void onResponse(String response) {
                        Log.e("立即购买期权股", response);

                        try {
                            // Status 100 and any unlisted code show the same bid-failed toast. 103
                            // and 104 each have their own message. Status 200 shows success, sets
                            // RESULT_OK and closes the screen.
                            switch (new JSONObject(response).getInt("status")) {
                                case 100:
                                    toast("出价失败");
                                    break;
                                case 103:
                                    toast("不能购买自己的股权");
                                    break;
                                case 104:
                                    toast("该股权已经被别人买走");
                                    break;
                                case 200:
                                    toast("成功出价");
                                    setResult(RESULT_OK);
                                    finish();
                                    break;
                                default:
                                    toast("出价失败");
                                    break;
                            }
                        } catch (JSONException e) {
                            // A body without an integer status field ends up here, with a
                            // purchase-failed toast.
                            toast("购买失败");
                        }

                        // Runs after every response path, including the JSON failure. On status
                        // 200 it runs after finish() has been called.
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
            case R.id.btn_buy_equity:
                buyEquity();
                break;
        }
    }
}
