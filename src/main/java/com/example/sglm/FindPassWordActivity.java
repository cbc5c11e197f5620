/*
 * First step of password recovery: the user enters a mobile number, asks the server to send a
 * code, then submits the number and code for verification. Requesting a code disables the code
 * TextView and starts a countdown. The countdown is driven by a Handler that reposts itself every
 * second, using the shared time field, until it reaches zero. Verification shows the inherited
 * dialog, and a status of 200 opens FindAndSetPasswordActivity with the number in the "mobile"
 * extra and closes this screen. onDestroy clears the Handler queue to end the countdown.
 */
package com.example.sglm;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import org.json.JSONException;
import org.json.JSONObject;
import org.util.Utils;
import org.selrivo.BaseActivity;

/**
 * 找回密码的第一个界面：输入手机号码和验证码
 */
public class FindPassWordActivity extends BaseActivity implements View.OnClickListener {

    private EditText etMobile;//手机号码
    private EditText etCode;//验证码

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Pending delayed messages would otherwise keep firing handleMessage and updating
            // tvGetCode after the Activity is gone.
            handler.removeCallbacksAndMessages(null);//第5步：在销毁该Activity的时候关闭倒计时任务
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_passwrd);
        initView();
    }

    private void initView() {
        ((TextView)findViewById(R.id.tv_header_title)).setText("找回密码");
        findViewById(R.id.bt_green).setOnClickListener(this);
        findViewById(R.id.iv_header_back).setOnClickListener(this);
        ((Button)findViewById(R.id.bt_green)).setText("下一步");

        etMobile = (EditText)findViewById(R.id.et_find_password_account);
        etCode = (EditText)findViewById(R.id.et_find_password_auth_code);
        // The countdown Handler writes to this view, so it must be assigned here before any tap
        // can post the first message.
        tvGetCode = (TextView)findViewById(R.id.tv_find_password_auth_code);
        tvGetCode.setOnClickListener(this);
    }

    /**
     * 请求发送验证码接口
     */
    private void getAuthCode() {
        // No dialog is shown for this request, and its result does not affect the countdown, which
        // keeps running even after a network error.
        OkHttpUtils.get().url("https://shop.example/User/retrieve_msg_send")
                .addParams("mobile",etMobile.getText().toString()).build().execute(new StringCallback() {
            @Override
            public void onError(Request request, Exception e) {
                toastNetworkError();
            }

            @Override
            public void onResponse(String response) {
                Log.e("获取找回密码验证码",response);
                try {
                    JSONObject jb = new JSONObject(response);
                    toast(jb.getString("message"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 请求验证验证码接口
     */
    private void verifyAuthCode() {
        dialog.show();
        OkHttpUtils.get().url("https://shop.example/User/retrieve_code")
                .addParams("mobile",etMobile.getText().toString()).addParams("code",etCode.getText().toString())
                .build().execute(new StringCallback() {
            @Override
            public void onError(Request request, Exception e) {
                dialog.dismiss();
                toastNetworkError();
            }

            @Override
            public void onResponse(String response) {
                dialog.dismiss();
                try {
                    JSONObject jb = new JSONObject(response);
                    toast(jb.getString("message"));
                    //唯一的一个验证成功的状态码
                    if (jb.getInt("status") == 200) {
                        Intent intent = new Intent(context,FindAndSetPasswordActivity.class);
                        intent.putExtra("mobile",etMobile.getText().toString());
                        startActivity(intent);
                        // finish removes this step from the back stack, so leaving the next screen
                        // does not return to the code form.
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private TextView tvGetCode;//获取验证码
    /**
     * Seconds left before a code can be requested again; handleMessage resets it to 30 when the
     * count ends.
     */
    private int time = 30;  //第一步：定义30秒
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {  //第三步：复写handleMessage方法
            // Trace: the first message shows 30 and leaves 29, and each later one, a second apart,
            // shows the current value and decrements, so the label reads 30 down to 1. The message
            // after 1 finds 0, restores the plain label, re-enables clicks and resets time for the
            // next request.
            if (time > 0) {//判断代码大于0
                tvGetCode.setText("获取验证码(" + time + ")");//设置文本内容
                time--;//递减1的操作
                handler.sendEmptyMessageDelayed(0, 1000);//1秒后重新调用
            } else {
                tvGetCode.setText("获取验证码");
                tvGetCode.setClickable(true);
                time = 30;
            }
        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_header_back://返回键
                finish();
                break;
            case R.id.bt_green://下一步
                // The next button checks only that both fields are filled; the mobile format check
                // with Utils.isMobile runs only on the code request.
                if (TextUtils.isEmpty(etMobile.getText().toString())) {
                    toast("请输入手机号码");
                } else if (TextUtils.isEmpty(etCode.getText().toString())) {
                    toast("请输入验证码");
                } else {
                    verifyAuthCode();//请求验证验证码
                }
                break;
            case R.id.tv_find_password_auth_code://获取验证码
                if (TextUtils.isEmpty(etMobile.getText().toString())) {
                    toast("请输入手机号码");
                } else if (!Utils.isMobile(etMobile.getText().toString())) {
                    toast("请输入正确的手机号");
                } else {
                    // Disabling clicks first stops a second tap from posting another message 0,
                    // which would start a parallel chain decrementing the same time field.
                    tvGetCode.setClickable(false);
                    handler.sendEmptyMessage(0);   //第二步：发送消息
                    getAuthCode();//请求获取验证码
                }
                break;
        }
    }
}
