/*
 * Edits one profile field, chosen by the "edit_type" extra: 0 for nickname, 1 for sex, 2 for QQ
 * and 3 for email. initView shows either the text-entry panel, prefilled from the global user, or
 * the sex panel. Text types submit through the header confirm button, while sex submits as soon as
 * an option is tapped. editInfo posts to edit_info, and on status 200 it updates the matching
 * field of the global user, returns the new value under "value" with RESULT_OK and closes the
 * screen.
 */
package com.example.sglm.mine;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.sglm.R;
import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import org.json.JSONException;
import org.json.JSONObject;
import org.selrivo.BaseActivity;

/**
 * 修改个人信息
 * 修改昵称、修改性别、绑定QQ、绑定邮箱
 */

public class EditInfoActivity extends BaseActivity implements OnClickListener {

	// 0修改昵称, 1修改性别, 2绑定QQ, 3绑定邮箱
	private int type = 0;

	private LinearLayout llNick;
	private LinearLayout llSex;

	private EditText etNick;
	private ImageView ivSelectMan;
	private ImageView ivSelectWoman;

	private TextView tvTitle;
	private TextView tvConfirm;
	private TextView tvDesc;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_info);

		// A missing extra defaults to 0, the nickname editor.
		type = getIntent().getIntExtra("edit_type", 0);

		initView();
	}

	private void initView() {
		tvTitle = (TextView) findViewById(R.id.tv_header_title);
		tvConfirm = (TextView) findViewById(R.id.tv_header_confirm);
		tvDesc = (TextView) findViewById(R.id.tv_edit_info_desc);

		etNick = (EditText) findViewById(R.id.et_edit_info_nick);
		ivSelectMan = (ImageView) findViewById(R.id.iv_edit_info_man);
		ivSelectWoman = (ImageView) findViewById(R.id.iv_edit_info_woman);

		llNick = (LinearLayout) findViewById(R.id.ll_edit_info_nickname);
		llSex = (LinearLayout) findViewById(R.id.ll_edit_info_sex);

		// 设置要显示的页面
		if (type == 0) {
			tvTitle.setText("修改昵称");
			tvConfirm.setOnClickListener(this);
			tvConfirm.setVisibility(View.VISIBLE);

			llNick.setVisibility(View.VISIBLE);
			llSex.setVisibility(View.GONE);
			etNick.setText(global.user.getName());

		} else if (type == 1) {
			llNick.setVisibility(View.GONE);
			llSex.setVisibility(View.VISIBLE);
			setSexSelectChange(global.user.getSex());

			findViewById(R.id.fl_edit_info_man).setOnClickListener(this);
			findViewById(R.id.fl_edit_info_woman).setOnClickListener(this);

		} else if (type == 2) {
			tvTitle.setText("绑定QQ");
			tvConfirm.setOnClickListener(this);
			tvConfirm.setVisibility(View.VISIBLE);
			// INVISIBLE rather than GONE hides the description but keeps its space in the layout.
			tvDesc.setVisibility(View.INVISIBLE);

			llNick.setVisibility(View.VISIBLE);
			llSex.setVisibility(View.GONE);
			etNick.setText(global.user.getQq());
			etNick.setHint("请输入QQ号码");

		} else if (type == 3) {
			tvTitle.setText("绑定邮箱");
			tvConfirm.setOnClickListener(this);
			tvConfirm.setVisibility(View.VISIBLE);
			tvDesc.setVisibility(View.INVISIBLE);

			llNick.setVisibility(View.VISIBLE);
			llSex.setVisibility(View.GONE);
			etNick.setText(global.user.getEmail());
			etNick.setHint("请输入Email");
		}

		findViewById(R.id.iv_header_back).setOnClickListener(this);

	}

	/**
	 * Both ticks are cleared first; only the exact strings "男" and "女" show one, so any other
	 * stored value leaves neither selected.
	 */
	private void setSexSelectChange(String sex) {
		ivSelectMan.setVisibility(View.GONE);
		ivSelectWoman.setVisibility(View.GONE);

		if (sex.equals("男"))
			ivSelectMan.setVisibility(View.VISIBLE);
		else if (sex.equals("女"))
			ivSelectWoman.setVisibility(View.VISIBLE);
	}

	/**
	 * The key is sent both as the parameter name carrying the value and as "type". For example,
	 * editing the QQ field posts qq=<input>, the token and type=qq.
	 */
	private void editInfo(final String key, final String value) {
		OkHttpUtils.post()//
				.url("https://api.example/Person/edit_info")//
				.addParams(key, value)//
				.addParams("token", global.user.getToken())//
				.addParams("type", key)//
				.build()//
				.execute(new StringCallback() {

					@Override
					public void onError(Request request, Exception e) {
						toastNetworkError();
					}

					@Override
					public void onResponse(String response) {
						Log.e("修改信息", response);
						try {
							JSONObject object = new JSONObject(response);
							// The server's message is shown whether or not the update succeeded;
							// on any non-200 status the screen stays open with nothing changed
							// locally.
							toast(object.getString("message"));
							if (object.getInt("status") == 200) {
								Intent intent = new Intent();
								intent.putExtra("value", value);
								setResult(RESULT_OK, intent);
								// The activity's type, not the key, picks which cached field to
								// update; only a nickname change is broadcast.
								if (type == 0) {
									global.user.setName(value);
									// 广播用户信息已更新
									sendBroadcast(new Intent("com.example.sglm.UserInfoUpdate"));
								} else if (type == 1) {
									global.user.setSex(value);
								} else if (type == 2) {
									global.user.setQq(value);
								} else if (type == 3) {
									global.user.setEmail(value);
								}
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
		// The tick moves before the request is sent, so the tick changes even if the request then
		// fails.
		case R.id.fl_edit_info_man:
			setSexSelectChange("男");
			editInfo("sex", "男");
			break;

		case R.id.fl_edit_info_woman:
			setSexSelectChange("女");
			editInfo("sex", "女");
			break;

		case R.id.iv_header_back:
			finish();
			break;

		case R.id.tv_header_confirm:
			// type 1 never reaches here because the confirm button is only wired up for types 0, 2
			// and 3.
			if (type == 0)
				editInfo("name", etNick.getText().toString());
			else if (type == 2)
				editInfo("qq", etNick.getText().toString());
			else if (type == 3)
				editInfo("email", etNick.getText().toString());
			break;
		}
	}

}
