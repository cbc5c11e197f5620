/*
 * Second step of password recovery: it receives the already verified mobile number through the
 * "mobile" Intent extra, shows it, and lets the user enter a new password that can be toggled
 * visible. onCreate reads the extra before initView fills the views. onClick sends the Done button
 * through an emptiness check into resetPassword. resetPassword posts the number and password and
 * shows the inherited dialog until one of its callbacks dismisses it. Only a response whose status
 * is 200 closes the screen.
 */
package com.example.sglm;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import org.json.JSONException;
import org.json.JSONObject;
import org.selrivo.BaseActivity;

/**
 * 忘记密码的第二个界面：设置新密码的界面
 */
public class FindAndSetPasswordActivity extends BaseActivity implements View.OnClickListener {

    private EditText etPassword;//设置新密码
    private CheckBox cbShow;//显示、隐藏密码的勾选框
    private String mobile = "";//用户的手机号码(已经在上个界面验证完毕)

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_set_password);
        // Read before initView, which puts this number on screen; getStringExtra gives null when
        // the extra is absent, replacing the empty default.
        mobile = getIntent().getStringExtra("mobile");
        initView();
    }

    private void initView() {
        ((TextView)findViewById(R.id.tv_header_title)).setText("找回密码");
        ((TextView)findViewById(R.id.tv_find_set_password_account)).setText(mobile);

        findViewById(R.id.iv_header_back).setOnClickListener(this);
        findViewById(R.id.bt_green).setOnClickListener(this);
        ((Button)findViewById(R.id.bt_green)).setText("完成");

        etPassword = (EditText)findViewById(R.id.et_find_set_password);
        cbShow = (CheckBox)findViewById(R.id.cb_find_set_password);
        // Checked switches the field to the visible-password variation; unchecked restores the
        // text class plus the password variation so characters are masked again.
        cbShow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    etPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
            }
        });
    }

    /**
     * 重置密码
     */
    private void resetPassword() {
        dialog.show();
        OkHttpUtils.post().url("https://shop.example/User/retrieve_pwd")
                .addParams("mobile",mobile).addParams("password",etPassword.getText().toString())
                .build().execute(new StringCallback() {
            @Override
            public void onError(Request request, Exception e) {
                dialog.dismiss();
                toastNetworkError();
            }
            @Override
            public void onResponse(String response) {
                dialog.dismiss();
                // The server message is toasted for every parsed response. Any status other than
                // 200 leaves this screen open for another try, and a body that is not the expected
                // JSON is only logged.
                try {
                    JSONObject jb = new JSONObject(response);
                    toast(jb.getString("message"));
                    if (jb.getInt("status") == 200) {
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_header_back://返回键
                finish();
                break;
            case R.id.bt_green://完成
                // Only emptiness is checked here; the new password is sent exactly as typed.
                if (TextUtils.isEmpty(etPassword.getText().toString())) {
                    toast("请输入新密码");
                } else {
                    resetPassword();
                }
                break;
        }
    }
}
