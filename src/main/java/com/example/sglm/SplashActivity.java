/*
 * Launch screen that picks the next screen. On first start (flag missing or true) it waits three
 * seconds and opens WelcomeActivity. Otherwise it loads the saved credentials and starts either an
 * account login or a third-party login, chosen by the stored login type, and logs in to EMClient.
 * After the EMClient login succeeds or fails, it waits three seconds and opens MainActivity. A
 * successful server login fills global.user and global.isLogin and then registers the device id; a
 * rejected one clears the stored credentials.
 */
package com.example.sglm;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import org.tormerix.User;
import org.json.JSONException;
import org.json.JSONObject;
import org.util.Utils;
import org.selrivo.BaseActivity;

/**
 * 启动界面
 */
public class SplashActivity extends BaseActivity {
	/**
	 * Filled by initParams from stored data; login() and thirdLogin() read them, so initParams
	 * must run first.
	 */
	private String userIdx = "", user_id = "", password = "", type = "",
			access_token = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		if (Utils.readBooleanDataDefaultTrue(context, "first_start")) {
			handler.sendEmptyMessageDelayed(1, 3000);
		}else {
			initParams();
			// Any stored type other than "local" goes to thirdLogin and is sent as its "type"
			// parameter.
			if (type.equals("local")) {
				login();
			} else {
				thirdLogin();
			}
			//环信自动登录
			EMClient.getInstance().login("13800000000", "PASSWORD_PLACEHOLDER", new EMCallBack() {
				
				@Override
				public void onSuccess() {
					// Conversations and groups are loaded before the delayed switch to the main
					// screen.
					EMClient.getInstance().chatManager().loadAllConversations();
					EMClient.getInstance().groupManager().loadAllGroups(); 
					
					// Navigation waits only on the EMClient callback, not on the server login,
					// which may still be in flight.
					handler.sendEmptyMessageDelayed(0, 3000);
				}
				
				@Override
				public void onProgress(int progress, String status) {
				}
				
				@Override
				public void onError(int code, String message) {
					// A failed EMClient login still leads to the main screen after the same delay.
					handler.sendEmptyMessageDelayed(0, 3000);
				}
			});
			
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// what 0 opens MainActivity, 1 opens WelcomeActivity; finish() keeps the splash out of
			// the back stack.
			switch (msg.what) {
			case 0:
				startActivity(new Intent(context, MainActivity.class));
				finish();
				break;
			case 1:
				startActivity(new Intent(context, WelcomeActivity.class));
				finish();
				break;
			}
		};
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (handler!=null) {
			// Removes a pending delayed navigation message if the splash is destroyed before it
			// fires.
			handler.removeCallbacksAndMessages(null);
		}
	}

	private void initParams() {
		type = Utils.readData(this, "login_type");
		userIdx = Utils.readData(this, "userIdx");
		password = Utils.readData(this, "password");
		access_token = Utils.readData(this, "access_token");
		user_id = Utils.readData(this, "user_id");
	}

	/**
	 * 账号登录
	 */
	private void login() {
		// No request is made unless both the stored phone and the stored password are non-empty.
		if (userIdx.equals("") || password.equals("")) {
			return;
		}
		dialog.dismiss();
		OkHttpUtils.post().url("https://api.example/User/login")
				.addParams("mobile", userIdx).addParams("password", password)
				.addParams("type", "local").build()
				.execute(new StringCallback() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject object = new JSONObject(response);
							if (object.getInt("status") == 200) {
								// An empty "data" string means no user payload, so nothing is
								// stored.
								if (object.getString("data").equals("")
										|| object.getString("data") == null) {
									return;
								} else {
									global.user = new Gson()
											.fromJson(
													object.getString("data"),
													new TypeToken<User>() {
													}.getType());
									global.isLogin = true;
									// Runs after global.user is set, because setDeviceId reads the
									// token from it.
									setDeviceId();
								}
							} else {
								// Any non-200 status clears the saved phone and password, so the
								// next launch skips automatic account login.
								Utils.saveData(context, "userIdx", "");
								Utils.saveData(context, "password", "");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						dialog.dismiss();
					}

					@Override
					public void onError(Request request, Exception e) {
						dialog.dismiss();
					}
				});
	}

	/**
	 * 第三方登录
	 */
	private void thirdLogin() {
		// No request is made unless both the stored token and the stored user id are non-empty.
		if (access_token.equals("") || user_id.equals("")) {
			return;
		}
		dialog.dismiss();
		OkHttpUtils.get().url("https://api.example/User/login")
				.addParams("access_token", access_token)
				.addParams("openid", user_id).addParams("type", type).build()
				.execute(new StringCallback() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject object = new JSONObject(response);
							if (object.getInt("status") == 200) {
								if (object.getString("data").equals("")
										|| object.getString("data") == null) {
									return;
								} else {
									global.user = new Gson()
											.fromJson(
													object.getString("data"),
													new TypeToken<User>() {
													}.getType());
									global.isLogin = true;
									setDeviceId();
								}
							} else {
								// Any non-200 status clears the saved token and user id, so the
								// next launch skips automatic third-party login.
								Utils.saveData(context, "access_token", "");
								Utils.saveData(context, "user_id", "");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						dialog.dismiss();
					}

					@Override
					public void onError(Request request, Exception e) {
						dialog.dismiss();
					}
				});
	}

	/**
	 * Sends the user token and device id to the server; execute is given no callback, so the reply
	 * is not handled here.
	 */
	private void setDeviceId() {
		OkHttpUtils.get().url("https://api.example/User/set_registration_id")
				.addParams("token", global.user.getToken())
				.addParams("registration_id", Utils.getDeviceId(context))
				.build().execute(null);
		Log.e("设备号", Utils.getDeviceId(context));
	}
}
