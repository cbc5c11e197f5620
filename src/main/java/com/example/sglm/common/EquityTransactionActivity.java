/*
 * Lets the user sell shares or buy them back at the current platform price. The Intent extra
 * "type" picks the mode (1 sells, any other value buys back, default 1), and initView sets the
 * title and hint from it. onCreate then calls getData, which fetches the price into tvPrice;
 * getData must run after initView, because its callback writes to a view that initView looks up.
 * Pressing the submit button sends the entered quantity and the mode to the server, shows a toast
 * for each known status code, and closes the screen only on success.
 */
package com.example.sglm.common;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.example.sglm.R;
import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import org.json.JSONException;
import org.json.JSONObject;
import org.selrivo.BaseActivity;

/**
 * 股权交易
 */
public class EquityTransactionActivity extends BaseActivity implements View.OnClickListener {
	private EditText etAmount; //数量
	private TextView tvPrice; //股价
	private String rules = "说明：\n1、交易价以当日平台显示的实际股价为准；\n" +
			"2、公司专门成立一个投行部进行负责股权交易及回购，回购价不低于当日平台显示的实际股价；\n" +
			"3、当日16点之后为平台回购和结算时间、届时未交易成功的的期权股将统一被平台回购、也不能出售和收购期权股。";
	/**
	 * The initial 0 is never used, because onCreate overwrites it from the Intent before initView
	 * reads it.
	 */
	private int type = 0; //出售or回购
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_equity_transaction);
		type = getIntent().getIntExtra("type",1); //1：出售 其他：回购
		initView();
		getData();
	}

	private void initView(){
		etAmount = (EditText) findViewById(R.id.et_equity_transaction_amount);
		if (type==1){
			((TextView)findViewById(R.id.tv_header_title)).setText("出售");
			etAmount.setHint("请输入出售数量");
		}else{
			((TextView)findViewById(R.id.tv_header_title)).setText("回购");
			etAmount.setHint("请输入回购数量");
		}
		findViewById(R.id.btn_equity_transaction).setOnClickListener(this);
		findViewById(R.id.iv_header_back).setOnClickListener(this);
		tvPrice = (TextView) findViewById(R.id.tv_equity_transaction_price);
		((TextView)findViewById(R.id.tv_equity_transaction_rules)).setText(rules);
	}

	//获取当前股价
	private void getData(){
		// Network errors are ignored here, so tvPrice keeps its layout text if the fetch fails.
		OkHttpUtils.get()
				.url("https://api.example/Stock/get_shares_price")
				.addParams("token", global.user.getToken())
				.build()
				.execute(new StringCallback() {
					@Override
					public void onError(Request request, Exception e) {

					}

					@Override
					public void onResponse(String response) {
						Log.e("当前股价",response);
						try {
							JSONObject object = new JSONObject(response);
							if (object.getInt("status")==200) {
								// "data" arrives as a JSON string rather than a nested object, so
								// it is parsed a second time before "shares" is read.
								JSONObject obj = new JSONObject(object.getString("data"));
								tvPrice.setText(obj.getString("shares"));
							}
						} catch (JSONException j) {
							j.printStackTrace();
						}
					}
				});
	}

	//出售or回购
	private void buyOrSellEquity(){
		// The progress dialog is dismissed in onError and again after the switch in onResponse, so
		// it closes even when the JSON cannot be parsed.
		dialog.show();
		OkHttpUtils.get()
				.url("https://api.example/Stock/sell_stock")
				.addParams("token", global.user.getToken())
				.addParams("number",etAmount.getText().toString()) //数量
				.addParams("type",type+"") //出售or回购
				.build()
				.execute(new StringCallback() {
					@Override
					public void onError(Request request, Exception e) {
						dialog.dismiss();
						toastNetworkError();
					}

					@Override
					public void onResponse(String response) {
						Log.e("股权交易",response);
						try {
							JSONObject object = new JSONObject(response);
							// Status 200 closes the screen; 101 (more than owned), 104 (past
							// trading time) and any other code show a toast and leave the form
							// open for another try.
							switch (object.getInt("status")) {
								case 200:
									toast("提交成功");
									finish();
									break;
								case 101:
									toast("超出了拥有的数量");
									break;
								case 104:
									toast("已经过了交易时间了");
									break;

								default:
									toast("提交失败");
									break;
							}
						} catch (JSONException j) {
							j.printStackTrace();
						}
						dialog.dismiss();
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 提交
			case R.id.btn_equity_transaction:
				if (TextUtils.isEmpty(etAmount.getText().toString())){
					toast("请填写数量");
				}else {
					buyOrSellEquity();
				}
				break;
			case R.id.iv_header_back:
				finish();
				break;
		default:
			break;
		}
	}
}
