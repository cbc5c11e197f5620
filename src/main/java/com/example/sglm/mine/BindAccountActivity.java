/*
 * Links a third-party login to an existing account. The launching intent supplies the login type,
 * the platform access token and the openid, and the user enters a mobile number and password. A
 * POST to band_oauth sends all five values. A 200 status replaces the global user with the
 * returned data, broadcasts a login-success action, marks the app logged in and stores the login
 * type, token and openid through Utils.saveData. The register button instead hands off to
 * RegisterActivity and closes this screen.
 */
package com.example.sglm.mine;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import com.example.sglm.R;
import com.example.sglm.RegisterActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import org.tormerix.User;
import org.json.JSONException;
import org.json.JSONObject;
import org.util.Utils;
import org.selrivo.BaseActivity;

/**
 * 其他登录 绑定账号
 *
 */
public class BindAccountActivity extends BaseActivity implements OnClickListener {

    private EditText etUserId;
    private EditText etPassword;

    /**
     * 登录方式
     */
    private String type = "";
    /**
     * 第三方平台access_token
     */
    private String access_token = "";
    /**
     * 第三方平台openid
     */
    private String openid = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_account);

        Intent intent = getIntent();
        // getStringExtra returns null for a missing extra, so these assignments can replace the
        // empty-string defaults with null.
        type = intent.getStringExtra("type");
        access_token = intent.getStringExtra("access_token");
        openid = intent.getStringExtra("openid");
        initView();
    }

    private void initView() {
        ((TextView) findViewById(R.id.tv_header_title)).setText("绑定账号");

        etUserId = (EditText) findViewById(R.id.et_bind_account_id);
        etPassword = (EditText) findViewById(R.id.et_bind_account_pass_word);

        findViewById(R.id.iv_header_back).setOnClickListener(this);
        findViewById(R.id.btn_bind_account_bind).setOnClickListener(this);
        findViewById(R.id.btn_bind_account_register).setOnClickListener(this);

    }

    /**
     * 绑定账号
     */
    private void bindAccount() {
        dialog.show();
        // The mobile number and password are sent exactly as typed, with no empty check before the
        // request.
        OkHttpUtils.post()//
                .url("https://api.example/User/band_oauth")//
                .addParams("type", type)//
                .addParams("mobile", etUserId.getText().toString())//
                .addParams("password", etPassword.getText().toString())//
                .addParams("access_token", access_token)//
                .addParams("openid", openid)//
                .build()//
                .execute(new StringCallback() {

                    @Override
                    public void onError(Request request, Exception e) {
                        dialog.dismiss();
                        toastNetworkError();
                    }

                    @Override
                    public void onResponse(String response) {
                        Log.e("绑定账号", response);
                        dialog.dismiss();
                        try {
                            JSONObject object = new JSONObject(response);
                            // Only status 200 counts as success; any other status shows the same
                            // failure toast and keeps the screen open.
                            switch (object.getInt("status")) {
                                case 200:
                                    toast("绑定成功");
                                    // Replaces the whole global user object with the server's
                                    // "data", which gives later screens the new token.
                                    global.user = new Gson().fromJson(object.getString("data"),//
                                            new TypeToken<User>() {}.getType());
                                    // 广播登录成功
                                    sendBroadcast(new Intent("com.example.sglm.LoginSuccess"));
                                    // The broadcast goes out before isLogin is set, so a receiver
                                    // that checks isLogin at once may still see false.
                                    global.isLogin = true;
                                    // 保存登录的类型
                                    Utils.saveData(context, "login_type", type);
                                    // 保存access_token
                                    Utils.saveData(context, "access_token", access_token);
                                    // 保存openId
                                    Utils.saveData(context, "user_id", openid);
                                    finish();
                                    break;

                                default:
                                    toast("绑定失败");
                                    break;
                            }
                        } catch (JSONException e) {
                            // A response that is not valid JSON or has no status is only logged;
                            // the dialog was already dismissed above.
                            e.printStackTrace();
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

            case R.id.btn_bind_account_bind:
                bindAccount();
                break;

            case R.id.btn_bind_account_register:
                startActivity(new Intent(context, RegisterActivity.class));
                // Closing here means returning from registration does not come back to the binding
                // screen.
                finish();
                break;
        }

    }

}
