/*
 * Shows the amount due and runs an Alipay payment for an order string received from the previous
 * screen. A tap on the Alipay area calls payV2 on a new thread, because that call blocks until the
 * payment ends. The result map is then posted to a Handler that was created with the activity, so
 * the outcome is handled on the main thread. Status "9000" sets RESULT_OK and closes the screen;
 * any other status shows a failure toast and leaves the screen open.
 */
package com.example.sglm.car;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.example.sglm.R;
import com.example.sglm.mine.OrdersActivity;

import java.util.Map;

import org.alipay.PayResult;
import org.selrivo.BaseActivity;

public class CheckStandActivity extends BaseActivity implements View.OnClickListener {

	private FrameLayout flAliPay;

	private TextView tvOrdersCenter;

	private Intent intent;

	private String orderInfo = "", total_money = "";

	/**
	 * The no-argument Handler binds to the looper of the thread that creates the activity, which
	 * lets handleMessage update the UI.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			PayResult payResult = new PayResult((Map<String, String>) msg.obj);
			String resultStatus = payResult.getResultStatus();
			// 判断resultStatus 为9000则代表支付成功
			Log.e("支付宝返回状态码", resultStatus);
			if (resultStatus.equals("9000")) {
				toast("支付成功");

				setResult(RESULT_OK);
				finish();
			} else {
				toast("支付失败");
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_stand);

		intent = getIntent();
		total_money = intent.getStringExtra("total_money");
		// The order string is passed unchanged to payV2 in aliPay().
		orderInfo = intent.getStringExtra("order_info");

		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (handler != null)
			handler.removeCallbacksAndMessages(null);
	}

	private void initView() {
		((TextView) findViewById(R.id.tv_header_title)).setText("收银台");
		tvOrdersCenter = (TextView) findViewById(R.id.tv_header_complete);
		tvOrdersCenter.setText("订单中心");
		tvOrdersCenter.setTextColor(Color.parseColor("#555555"));
		tvOrdersCenter.setVisibility(View.VISIBLE);
		tvOrdersCenter.setOnClickListener(this);
		findViewById(R.id.iv_header_back).setOnClickListener(this);

		((TextView) findViewById(R.id.tv_check_stand_money)).setText(total_money + "元");
		flAliPay = (FrameLayout) findViewById(R.id.fl_check_stand_alipay);
		flAliPay.setOnClickListener(this);
	}

	private void aliPay() {
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				PayTask alipay = new PayTask(CheckStandActivity.this);
				Map<String, String> result = alipay.payV2(orderInfo, true);
				Message msg = new Message();
				msg.obj = result;
				handler.sendMessage(msg);
			}
		};
		Thread alipayThread = new Thread(payRunnable);
		alipayThread.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_header_complete:
			// Opens the order list and closes the cashier, so back navigation does not return
			// here.
			intent = new Intent(context, OrdersActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.iv_header_back:
			finish();
			break;
		case R.id.fl_check_stand_alipay:
			aliPay();
			break;
		default:
			break;
		}
	}
}
