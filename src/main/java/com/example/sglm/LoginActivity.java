/*
 * Signs a user in either with a mobile number and password or through a third-party platform, then
 * stores what later automatic re-login needs. Password login posts straight to the login endpoint.
 * Third-party login first asks ShareSDK to authorize and fetch the user. The outcome arrives on
 * the PlatformActionListener callbacks and is relayed through a Handler to the thread that created
 * the activity, which then sends the platform token and user id to the same endpoint. On success,
 * either path fills global.user, broadcasts LoginSuccess, registers the device id, saves
 * credentials under keys MainActivity.onStart reads back, and closes the screen.
 */
package com.example.sglm;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.example.sglm.mine.BindAccountActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;

import org.tormerix.User;
import org.json.JSONException;
import org.json.JSONObject;
import org.util.Utils;
import org.selrivo.BaseActivity;

/**
 * 登录界面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener, PlatformActionListener {

    private EditText etNumber;
    private EditText etPassword;
    /**
     * Server login type for the current third-party attempt: "wx", "wb" or "qq_android". onClick
     * sets it before authorization starts, and thirdLogin reads it afterwards and saves it. It
     * stays empty until a platform button is pressed.
     */
    private String type = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_login);
        // ShareSDK has to be initialised here, before thirdPartyLogin calls ShareSDK.getPlatform.
        ShareSDK.initSDK(this);
        initView();
        bindClick();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops queued authorization results so handleMessage cannot start thirdLogin or show a
        // toast once the activity is gone.
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
    }

    /**
     * 初始化控件
     */
    private void initView() {
        // The header shows a text back button instead of the icon; its clicks are handled through
        // fl_header_back in onClick.
        findViewById(R.id.tv_header_back).setVisibility(View.VISIBLE);
        findViewById(R.id.iv_header_back).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.tv_header_title)).setText("用户登录");
        ((Button) findViewById(R.id.bt_green)).setText("登录");
        etNumber = (EditText) findViewById(R.id.et_login_account);
        etPassword = (EditText) findViewById(R.id.et_login_password);
    }

    /**
     * 绑定点击事件
     */
    private void bindClick() {
        findViewById(R.id.fl_header_back).setOnClickListener(this);
        findViewById(R.id.bt_green).setOnClickListener(this);
        findViewById(R.id.tv_login_register).setOnClickListener(this);
        findViewById(R.id.tv_login_find_password).setOnClickListener(this);
        findViewById(R.id.ll_login_wechat).setOnClickListener(this);
        findViewById(R.id.ll_login_sina).setOnClickListener(this);
        findViewById(R.id.ll_login_qq).setOnClickListener(this);
    }

    /**
     * Posts the typed mobile and password with type "local". On status 200 the data field is
     * parsed into User and stored in global.user before setDeviceId runs, because setDeviceId
     * reads the token from it. The raw inputs are saved as userIdx and password with login_type
     * "local", so MainActivity.onStart can call reLogin. Any other status, or a response that is
     * not valid JSON, shows the same failure toast.
     */
    private void login() {
        dialog.show();
        OkHttpUtils.post().url("https://api.example/User/login")
                .addParams("mobile", etNumber.getText().toString())
                .addParams("password", etPassword.getText().toString())
                .addParams("type", "local").build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Request request, Exception error) {
                        dialog.dismiss();
                        toastNetworkError();
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.getInt("status") == 200) {
                                toast("登陆成功");
                                global.user = new Gson().fromJson(jsonObject.getString("data"), new TypeToken<User>() {}.getType());
                                sendBroadcast(new Intent("com.example.sglm.LoginSuccess"));
                                global.isLogin = true;
                                setDeviceId();
                                Utils.saveData(context, "userIdx", etNumber.getText().toString());
                                Utils.saveData(context, "password", etPassword.getText().toString());
                                Utils.saveData(context, "login_type", "local");
                                finish();
                            } else
                                toast("登陆失败，请检查账号或者密码是否正确");
                        } catch (JSONException e) {
                            toast("登陆失败，请检查账号或者密码是否正确");
                        }
                        // Reached after success, a failure status and a JSON error alike, so the
                        // dialog shown at the start is closed once any response arrives.
                        dialog.dismiss();
                    }
                });
    }

    /**
     * Starts authorization with the named platform. Any existing valid authorization is removed
     * first, so showUser goes through the platform again and yields a fresh token. If the platform
     * is named Wechat and its client check fails, only a toast is shown and no listener is
     * attached.
     */
    private void thirdPartyLogin(String platformName) {
        if (platformName == null || platformName.equals("")) {
            return;
        }
        Platform platform = ShareSDK.getPlatform(context, platformName);
        if (platform.isAuthValid()) {
            platform.removeAccount();
        }
        if (platform.getName().equalsIgnoreCase("Wechat") && platform.isClientValid() == false) {
            toast("微信版本过低或者未安装微信，请安装微信才能使用");
        }
        else
        {
            platform.setPlatformActionListener(this);
            platform.SSOSetting(false);
            // Results come back later through onComplete, onError or onCancel on this activity.
            platform.showUser(null);
        }
    }

    /**
     * Sends the platform's token and user id together with the type chosen in onClick. Status 200
     * logs in as login() does, but saves the type, token and user id for reThirdPartyLogin. Status
     * 102 is shown as an unbound account, and the dialog can open BindAccountActivity with the
     * same three values. Any other status, or invalid JSON, shows a failure toast.
     */
    private void thirdLogin(final String access_token, final String userId) {
        dialog.show();
        OkHttpUtils.get()
                .url("https://api.example/User/login")
                .addParams("type", type)
                .addParams("access_token", access_token)
                .addParams("openid", userId)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Request request, Exception error) {
                dialog.dismiss();
                toastNetworkError();
            }
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    switch (jsonObject.getInt("status")) {
                        case 200:
                            toast("登陆成功");
                            global.user = new Gson().fromJson(jsonObject.getString("data"), new TypeToken<User>() {}.getType());
                            sendBroadcast(new Intent("com.example.sglm.LoginSuccess"));
                            global.isLogin = true;
                            setDeviceId();
                            Utils.saveData(context, "login_type", type);
                            Utils.saveData(context, "access_token", access_token);
                            Utils.saveData(context, "user_id", userId);
                            finish();
                            break;
                        case 102:
                                Utils.alertDialog(context, null, "未绑定账户！", "算了", "去绑定", null, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent(context, BindAccountActivity.class);
                                        intent.putExtra("type", type);
                                        intent.putExtra("access_token", access_token);
                                        intent.putExtra("openid", userId);
                                        startActivity(intent);
                                        finish();
                                    }
                                });
                            break;
                        default:
                            toast("登陆失败");
                            break;
                    }
                } catch (JSONException e) {
                    toast("登陆失败");
                }
                dialog.dismiss();
            }
        });
    }

    /**
     * Reports this device's registration id along with the user's token. No callback is passed, so
     * the result is ignored. global.user must already be set, which is why both login paths call
     * this only after assigning it.
     */
    private void setDeviceId()
    {
        OkHttpUtils.get().url("https://api.example/User/set_registration_id")
                .addParams("token", global.user.getToken())
                .addParams("registration_id", Utils.getDeviceId(context)).build().execute(null);
    }

    // 按钮的点击事件
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.fl_header_back:
                finish();
                break;
            case R.id.bt_green:
                // Both fields must be non-empty; otherwise no request is sent.
                if (etNumber.getText().toString().equals("") || etPassword.getText().toString().equals("")) {
                    toast("请输入账号和密码");
                    break;
                }
                login();
                break;
            case R.id.tv_login_register:
                intent = new Intent(context, RegisterActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_login_find_password:
                intent = new Intent(context, FindPassWordActivity.class);
                startActivity(intent);
                break;
            // Each platform button sets type before starting, because thirdLogin sends it once
            // authorization completes.
            case R.id.ll_login_wechat:
                type = "wx";
                thirdPartyLogin(Wechat.NAME);
                break;
            case R.id.ll_login_sina:
                type = "wb";
                thirdPartyLogin(SinaWeibo.NAME);
                break;
            case R.id.ll_login_qq:
                type = "qq_android";
                thirdPartyLogin(QQ.NAME);
                break;
        }
    }

    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
        // Puts the platform in obj so handleMessage can read the token and user id it stored. The
        // error and cancel callbacks send no object.
        Message message = handler.obtainMessage();
        message.what = 0;
        message.obj = platform;
        handler.sendMessage(message);
    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
        handler.sendEmptyMessage(1);
    }

    @Override
    public void onCancel(Platform platform, int i) {
        handler.sendEmptyMessage(2);
    }

    /**
     * The what values 0, 1 and 2 correspond to onComplete, onError and onCancel. Only case 0 uses
     * msg.obj; for 1 and 2 the cast yields null and is never used.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Platform platform = (Platform) msg.obj;
            switch (msg.what) {
                //成功
                case 0:
                    // getDb holds the token and user id from the authorization that just
                    // completed.
                    thirdLogin(platform.getDb().getToken(), platform.getDb().getUserId());
                    break;
                //失败
                case 1:
                    toast("授权失败");
                    break;
                //取消
                case 2:
                    toast("授权取消");
                    break;
            }
        }
    };
}
