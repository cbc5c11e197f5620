/*
 * Collects a name and a mobile number and, once both are non-empty, sends them with the user's
 * token to the promoter application endpoint as a GET request. The server message is toasted, and
 * the screen closes on status 200. The progress dialog is shown before the request and dismissed
 * in both callbacks.
 */
package com.example.sglm.common;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.example.sglm.R;
import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import org.json.JSONException;
import org.json.JSONObject;
import org.selrivo.BaseActivity;
import org.selrivo.HttpConstant;

/**
 * 申请成为推广商
 */
public class PromoterApplyActivity extends BaseActivity implements View.OnClickListener {

    private EditText etName;
    private EditText etMobile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promoter_apply);
        initView();
    }

    private void initView() {
        ((TextView) findViewById(R.id.tv_header_title)).setText("申请推广商");
        findViewById(R.id.iv_header_back).setOnClickListener(this);
        // The layout's generic green button is relabelled here as the submit button; onClick
        // recognises it by the id bt_green.
        Button btApply = (Button) findViewById(R.id.bt_green);
        btApply.setText("提交申请");
        btApply.setOnClickListener(this);

        etName = (EditText) findViewById(R.id.et_promoter_apply_name);
        etMobile = (EditText) findViewById(R.id.et_promoter_apply_mobile);
    }

    /**
     * Parameters are read from the fields at call time; onClick has already checked that they are
     * non-empty, but not their format.
     */
    private void apply() {
        dialog.show();
        OkHttpUtils.get()
                .url(HttpConstant.APPLY_PROMOTER)
                .addParams("token", global.user.getToken())
                .addParams("name", etName.getText().toString())
                .addParams("mobile", etMobile.getText().toString())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Request request, Exception e) {
                        toastNetworkError();
                        dialog.dismiss();
                    }

                    @Override
                    public void onResponse(String response) {
                        Log.e("申请推广商", response);
                        try {
                            JSONObject object = new JSONObject(response);
                            // The message is toasted whatever the status, so the server text
                            // reports both acceptance and rejection; only status 200 closes the
                            // screen.
                            toast(object.getString("message"));
                            if (object.getInt("status") == 200) {
                                finish();
                            }
                        } catch (JSONException e) {
                            // A body that is not JSON, or that lacks message or status, ends here;
                            // the screen stays open and the dialog is still dismissed below.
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
            case R.id.bt_green:
                // Name is checked before mobile, so only the first missing field is reported.
                if (TextUtils.isEmpty(etName.getText().toString())) {
                    toast("请输入姓名");
                } else if (TextUtils.isEmpty(etMobile.getText().toString())) {
                    toast("请输入手机号码");
                } else {
                    apply();
                }
                break;
        }
    }
}
