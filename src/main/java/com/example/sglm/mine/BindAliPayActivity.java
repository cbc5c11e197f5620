/*
 * Binds an Alipay account to the logged-in user. The three fields, real name, ID card number and
 * Alipay account, must each be non-empty before a POST to set_stock_info is sent with the user's
 * token. A 200 status marks the user's real-info flag as "1" and returns RESULT_OK to the caller.
 */
package com.example.sglm.mine;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import com.example.sglm.R;
import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import org.json.JSONException;
import org.json.JSONObject;
import org.selrivo.BaseActivity;

public class BindAliPayActivity extends BaseActivity implements OnClickListener{

	private EditText etName;
	private EditText etIdCard;
	private EditText etAliPay;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind_ali_pay);
		
		initView();
	}
	
	private void initView() {
		((TextView) findViewById(R.id.tv_header_title)).setText("绑定支付宝");
		
		findViewById(R.id.iv_header_back).setOnClickListener(this);
		findViewById(R.id.btn_bind_ali_pay).setOnClickListener(this);
		
		etName = (EditText) findViewById(R.id.et_bind_ali_pay_name);
		etIdCard = (EditText) findViewById(R.id.et_bind_ali_pay_id_card);
		etAliPay = (EditText) findViewById(R.id.et_bind_ali_pay_account);
	}

	/**
	 * 绑定支付宝
	 */
	private void bindAccount() {
		dialog.show();
		// The progress dialog shown here is dismissed on the error path and after every response
		// branch, including the parse failure.
		OkHttpUtils.post()//
				.url("https://api.example/Stock/set_stock_info")//
				.addParams("token", global.user.getToken())//
				.addParams("realname", etName.getText().toString())//
				.addParams("id_card", etIdCard.getText().toString())//
				.addParams("alipay", etAliPay.getText().toString())//
				.build()//
				.execute(new StringCallback() {

					@Override
					public void onError(Request request, Exception e) {
						toastNetworkError();
						dialog.dismiss();
					}

					@Override
					public void onResponse(String response) {
						Log.e("绑定支付宝", response);
						try {
							JSONObject object = new JSONObject(response);
							switch (object.getInt("status")) {
							case 200:
								toast("支付宝绑定成功");
								// 修改信息状态
								global.user.setReal_info("1");
								setResult(RESULT_OK);
								finish();
								break;
								
							// Status 101 means the account is already bound; the screen stays open
							// and no result is set.
							case 101:
								toast("您已经绑定过了");
								break;
								
							default:
								toast("支付宝绑定失败");
								break;
							}
						} catch (JSONException e) {
							// A malformed response is reported to the user as a bind failure
							// rather than only logged.
							toast("支付宝绑定失败");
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

		case R.id.btn_bind_ali_pay:
			// Checks run in field order and stop at the first empty one, so only one prompt shows
			// per tap; whitespace-only input counts as filled.
			if (TextUtils.isEmpty(etName.getText().toString())) {
				toast("请填写姓名");
				return;
			}
			if (TextUtils.isEmpty(etIdCard.getText().toString())) {
				toast("请填身份证号码");
				return;
			}
			if (TextUtils.isEmpty(etAliPay.getText().toString())) {
				toast("请填写支付宝账号");
				return;
			}
			bindAccount();
			break;
		}
	}

	
	
}
