/*
 * Registration screen that checks the phone number, password and SMS code on the device, then asks
 * the server to send a code or to create the account. Tapping the code link starts a
 * self-reposting Handler countdown, which keeps the link unclickable until it runs out, and fires
 * the code request. The agreement checkbox switches the register button's clickability and
 * background. It is also checked again before register() is called. onDestroy clears queued
 * countdown messages so no tick runs after the screen is gone.
 */
package com.example.sglm;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.example.sglm.common.AgreementActivity;
import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import org.json.JSONException;
import org.json.JSONObject;
import org.util.Utils;
import org.selrivo.BaseActivity;

/**
 * 用户注册
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {
	private TextView tvRegister;
	private Button btNext;
	private CheckBox cbPassword, cbRegister;
	private EditText etPhone, etPassword, etInputCode;
	private TextView tvGetCode;
	/**
	 * Shared by onClick and countdownHandler: each tick decrements before showing, so the label
	 * reads 29 down to 1, and the tick that finds 1 resets the label and restores 30 for the next
	 * request (about 29 seconds in total).
	 */
	private int countdown = 30;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		initView();
		bindListener();
	}

	/**
	 * findViewById
	 */
	private void initView() {
		((TextView) findViewById(R.id.tv_header_title)).setText("用户注册");
		tvRegister = (TextView) findViewById(R.id.tv_register_agreement);
		tvRegister.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		tvRegister.getPaint().setAntiAlias(true);
		tvRegister.setOnClickListener(this);
		btNext = (Button) findViewById(R.id.bt_green);
		btNext.setText("注册");
		cbPassword = (CheckBox) findViewById(R.id.cb_register_show_password);
		// Password starts hidden, matching the unchecked show-password box.
		cbPassword.setChecked(false);
		cbRegister = (CheckBox) findViewById(R.id.cb_register_check);
		// Agreement starts accepted, so the register button begins clickable without the listener
		// having fired.
		cbRegister.setChecked(true);
		etPhone = (EditText) findViewById(R.id.et_register_account);
		etPassword = (EditText) findViewById(R.id.et_register_password);
		etInputCode = (EditText) findViewById(R.id.et_register_auth_code);
		tvGetCode = (TextView) findViewById(R.id.tv_register_auth_code);
	}

	/**
	 * 绑定监听器
	 */
	private void bindListener() {
		findViewById(R.id.iv_header_back).setOnClickListener(this);
		btNext.setOnClickListener(this);
		tvGetCode.setOnClickListener(this);
		cbRegister.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					// Green background and clickability are restored together so the look matches
					// whether taps are accepted.
					btNext.setBackgroundResource(R.drawable.jade_green_btn);
					btNext.setClickable(true);
				} else {
					btNext.setClickable(false);
					btNext.setBackgroundResource(R.drawable.btn_shape_gray);
				}
			}
		});
		cbPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					// Visible-password variation shows the typed characters.
					etPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				} else {
					// Text class combined with the password variation masks the input again.
					etPassword.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
			}
		});
	}

	/**
	 * 重发计时
	 */
	private Handler countdownHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The tick that finds 1 ends the chain by not reposting, and re-enables the link for
			// another request.
			if (countdown == 1) {
				tvGetCode.setText("重新获取验证码");
				tvGetCode.setClickable(true);
				countdown = 30;
			} else {
				countdown--;
				tvGetCode.setText("获取验证码(" + countdown + ")");
				// Each tick queues the next one a second later; this repost is what keeps the
				// countdown running.
				countdownHandler.sendEmptyMessageDelayed(0, 1000);
			}
		}
	};

	/**
	 * 获取验证码
	 */
	private void getVerificationCode() {
		OkHttpUtils.get()
				.url("https://api.example/user/msg_send")
				.addParams("mobile", etPhone.getText().toString()).build()
				.execute(new StringCallback() {
					@Override
					public void onError(Request request, Exception e) {
					}

					@Override
					public void onResponse(String response) {
						try {
							JSONObject object = new JSONObject(response);
							// The server's "message" text is shown as is, whether the send
							// succeeded or not.
							toast(object.getString("message"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * 注册
	 */
	private void register() {
		OkHttpUtils
				.post()
				.url("https://api.example/User/register")
				.addParams("mobile", etPhone.getText().toString())
				.addParams("password", etPassword.getText().toString())
				.addParams("code", etInputCode.getText().toString()).build()
				.execute(new StringCallback() {
					@Override
					public void onError(Request request, Exception e) {
						toastNetworkError();
					}

					@Override
					public void onResponse(String response) {
						try {
							JSONObject object = new JSONObject(response);
							toast(object.getString("message"));
							// Only status 200 closes the screen; any other status leaves the
							// fields in place for correction after the message toast.
							if (object.getInt("status") == 200) {
								finish();
							}
						} catch (JSONException e) {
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
		case R.id.tv_register_auth_code:
			// 获取验证码
			if (TextUtils.isEmpty(etPhone.getText().toString())) {
				toast("请输入手机号码");
			} else if (!Utils.isMobile(etPhone.getText().toString())) {
				toast("请输入正确的手机号码");
			} else {
				// Disabled before the first tick so repeated taps cannot start a second countdown
				// chain alongside the first.
				tvGetCode.setClickable(false);
				// First tick runs at once, so the label changes to the count immediately instead
				// of after a second.
				countdownHandler.sendEmptyMessage(0);
				getVerificationCode();
			}
			break;
		case R.id.bt_green:
			// 注册
			if (TextUtils.isEmpty(etPhone.getText().toString())) {
				toast("请输入手机号码");
			} else if (!Utils.isMobile(etPhone.getText().toString())) {
				toast("请输入正确的手机号码");
			} else if (TextUtils.isEmpty(etPassword.getText().toString())) {
				toast("请设置用户密码");
			} else if (TextUtils.isEmpty(etInputCode.getText().toString())) {
				toast("请输入验证码");
			} else {
				// Second guard on the agreement: with the box unchecked, valid input still sends
				// nothing and shows no message.
				if (cbRegister.isChecked()) {
					register();
				}
			}
			break;
		case R.id.tv_register_agreement:
			//注册协议
			startActivity(new Intent(context, AgreementActivity.class));
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
	super.onDestroy();
	// Drops any queued tick, so the handler does not update tvGetCode after the activity is
	// destroyed.
	countdownHandler.removeCallbacksAndMessages(null);
	}
}
