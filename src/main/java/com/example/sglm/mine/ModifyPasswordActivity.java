/*
 * Lets a logged-in user change the password. onClick checks the three fields in order, and
 * modifyPassword posts them with the user's token only when all are filled and the two new entries
 * match. A loading dialog covers the request and is dismissed on both error and response. A status
 * of 200 stores the new password locally and closes the screen; any other status shows a failure
 * toast.
 */
package com.example.sglm.mine;

import android.os.Bundle;
import android.text.TextUtils;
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
import org.util.Utils;
import org.selrivo.BaseActivity;

public class ModifyPasswordActivity extends BaseActivity implements View.OnClickListener {
    private Button btNext;
    /**
     * Old password, new password and its confirmation, checked in that order by onClick.
     */
    private EditText etOldPassword, etNewPassword, etNewPasswordToo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_password);
        initView();
    }

    private void initView() {
        ((TextView) findViewById(R.id.tv_header_title)).setText("修改密码");
        findViewById(R.id.iv_header_back).setOnClickListener(this);
        btNext = (Button) findViewById(R.id.bt_modify_password_ok);
        btNext.setOnClickListener(this);

        etOldPassword = (EditText) findViewById(R.id.et_modify_old_password);
        etNewPassword = (EditText) findViewById(R.id.et_modify_new_password);
        etNewPasswordToo = (EditText) findViewById(R.id.et_modify_confirm_password);
    }

    private void modifyPassword() {
        // Shown before the request starts; each callback dismisses it first.
        dialog.show();
        OkHttpUtils
                .post()
                .url("https://sglm.example/Person/edit_info")
                .addParams("token", global.user.getToken())
                .addParams("type", "password")
                .addParams("old_password", etOldPassword.getText().toString())
                .addParams("new_password", etNewPassword.getText().toString())
                .addParams("re_new_password", etNewPasswordToo.getText().toString())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Request request, Exception e) {
                        dialog.dismiss();
                        toastNetworkError();
                    }

                    @Override
                    public void onResponse(String response) {
                        dialog.dismiss();
                        try {
                            // Status is read from the top-level JSON. A body that is not JSON or
                            // lacks status lands in the catch below, which prints the trace and
                            // shows no toast.
                            JSONObject jsonObject = new JSONObject(response);
                            int status = jsonObject.getInt("status");
                            if (status == 200) {
                                // Saves the new-password field's text as it stands when the
                                // response arrives, under the key "password", replacing the
                                // earlier saved value.
                                Utils.saveData(context, "password", etNewPassword.getText().toString());
                                toast("密码修改成功");
                                finish();
                            } else {
                                toast("密码修改失败");
                            }
                        } catch (JSONException j) {
                            j.printStackTrace();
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
            case R.id.bt_modify_password_ok:
                // Checks run top to bottom and stop at the first failure, e.g. filled old and new
                // fields with an empty confirmation show only the confirmation prompt.
                if (TextUtils.isEmpty(etOldPassword.getText().toString())) {
                    toast("请输入旧密码");
                } else if (TextUtils.isEmpty(etNewPassword.getText().toString())) {
                    toast("请输入新密码");
                } else if (TextUtils.isEmpty(etNewPasswordToo.getText().toString())) {
                    toast("请输入确认密码");
                } else if (!etNewPassword.getText().toString().equals(etNewPasswordToo.getText().toString())) {
                    toast("确认密码与新密码不一致");
                } else {
                    modifyPassword();
                }
                break;

        }

    }
}
