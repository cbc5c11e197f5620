/*
 * Opens the natural therapy menu. Each of four image buttons starts NaturalClassifyGoodsActivity
 * with its own type number, and the header back button is hidden.
 */
package com.example.sglm.naturalrecuperate;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.example.sglm.R;

import org.selrivo.BaseActivity;

public class NaturalRecuperateActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this call comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_natural_recuperate);
		// Sets the context inherited from BaseActivity, which goToNext later uses to build its
		// intent.
		context = this;
		initView();
	}

	/** 控件初始化 */
	private void initView() {
		((TextView) findViewById(R.id.tv_header_title)).setText("自然疗法");
		findViewById(R.id.iv_header_back).setVisibility(View.GONE);
		findViewById(R.id.iv_natural_food).setOnClickListener(this);
		findViewById(R.id.iv_natural_fragrance).setOnClickListener(this);
		findViewById(R.id.iv_natural_herbs).setOnClickListener(this);
		findViewById(R.id.iv_natural_oxygen).setOnClickListener(this);
	}

	/** 跳转 */
	private void goToNext(int type) {
		Intent intent = new Intent(context, NaturalClassifyGoodsActivity.class);
		// The number has to match the titles index (type - 1) in NaturalClassifyGoodsActivity: 1
		// food, 2 fragrance, 3 herbs, 4 oxygen.
		intent.putExtra("natural_therapy_type", type);
		startActivity(intent);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_natural_food:
			goToNext(1);
			break;
		case R.id.iv_natural_fragrance:
			goToNext(2);
			break;
		case R.id.iv_natural_herbs:
			goToNext(3);
			break;
		case R.id.iv_natural_oxygen:
			goToNext(4);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns false for every key without calling the superclass, so the default key-down
		// handling is not run here.
		return false;
	}
}
