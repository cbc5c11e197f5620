/*
 * Fetches the current share price using the logged-in user's token and shows it followed by 元/每股.
 * The request starts in onCreate after initView, so tvSharePrice is already assigned when the
 * response writes to it.
 */
package com.example.sglm.common;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.example.sglm.R;
import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import org.json.JSONException;
import org.json.JSONObject;
import org.selrivo.BaseActivity;

/**
 * 当前股价
 */
public class CurrentSharePriceActivity extends BaseActivity {

    private TextView tvSharePrice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_current_share_price);
        initView();
        getData();
    }

    private void initView() {
        ((TextView) findViewById(R.id.tv_header_title)).setText("当前股价");
        findViewById(R.id.iv_header_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tvSharePrice = (TextView) findViewById(R.id.tv_current_share_price);
    }

    /**
     * 获取当前股价
     */
    private void getData() {
        OkHttpUtils.get()
                .url("https://api.example/Stock/get_shares_price")
                .addParams("token", global.user.getToken())
                .build()
                .execute(new StringCallback() {
                    // On a network error nothing is shown, and the view keeps its layout text.
                    @Override
                    public void onError(Request request, Exception e) {

                    }

                    @Override
                    public void onResponse(String response) {
                        Log.e("当前股价", response);
                        try {
                            JSONObject object = new JSONObject(response);
                            // Only status 200 updates the text; any other status leaves the view
                            // as laid out.
                            if (object.getInt("status") == 200) {
                                // data arrives as a JSON string and is parsed again before shares
                                // is read. shares is shown as sent, so 2.5 becomes 2.5元/每股.
                                JSONObject obj = new JSONObject(object.getString("data"));
                                tvSharePrice.setText(obj.getString("shares")+"元/每股");
                            }
                        } catch (JSONException j) {
                            // A malformed body only prints the stack trace; the screen is left
                            // unchanged.
                            j.printStackTrace();
                        }
                    }
                });
    }
}
