/*
 * Shows the user's promotion level as three cumulatively highlighted icons, plus three ranking
 * rows, all from one request. level starts as "4" and is replaced when getData's response parses.
 * initData then highlights the icons, and setRankingItem fills each row from entries keyed "0" to
 * "2". Taps on a level icon open the performance details only when that icon matches the current
 * level; otherwise they toast the current level. The apply link opens the promoter application
 * unless the level is already "3".
 */
package com.example.sglm.mine;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.sglm.R;
import com.example.sglm.common.PromoterApplyActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import org.tormerix.RankingItem;
import org.json.JSONException;
import org.json.JSONObject;
import org.selrivo.BaseActivity;

/**
 * 我要推广
 * @include
 * {@link R.layout.activity_my_popularize}
 *
 */
public class MeWantPopularizeActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Until the response arrives, and whenever it fails, taps are judged as level "4": no details
	 * page opens, and the apply link is allowed.
	 */
	private String level = "4";
	
	/*** 会员，消费商，推广商*/
	private ImageView ivMember,ivConsumer,ivPromoter;
	
	/*** 手机号码*/
	private TextView[] tvMobile = new TextView[3];
	
	/*** 下线人数*/
	private TextView[] tvOffline = new TextView[3];
	
	/*** 等级*/
	private TextView[] tvLevel = new TextView[3];
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_popularize);
		
		initView();
		getData();
	}
	
	private void initView() {
		((TextView)findViewById(R.id.tv_header_title)).setText("我的推广");
		findViewById(R.id.iv_header_back).setOnClickListener(this);
		findViewById(R.id.ll_popularize_consumer_right).setOnClickListener(this);
		findViewById(R.id.ll_popularize_more_ranking).setOnClickListener(this);
		
		((TextView)findViewById(R.id.tv_popularize_consumer_right)).getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		((TextView)findViewById(R.id.tv_popularize_consumer_right)).getPaint().setAntiAlias(true);
		
		ivMember = (ImageView) findViewById(R.id.iv_popularize_member);
		ivMember.setOnClickListener(this);
		ivConsumer = (ImageView) findViewById(R.id.iv_popularize_consumers);
		ivConsumer.setOnClickListener(this);
		ivPromoter = (ImageView) findViewById(R.id.iv_popularize_promoter);
		ivPromoter.setOnClickListener(this);
		
		tvMobile[0] = (TextView) findViewById(R.id.tv_popularize_first_number);
		tvMobile[1] = (TextView) findViewById(R.id.tv_popularize_second_number);
		tvMobile[2] = (TextView) findViewById(R.id.tv_popularize_third_number);
		
		tvOffline[0] = (TextView) findViewById(R.id.tv_popularize_first_offline);
		tvOffline[1] = (TextView) findViewById(R.id.tv_popularize_second_offline);
		tvOffline[2] = (TextView) findViewById(R.id.tv_popularize_third_offline);
		
		tvLevel[0] = (TextView) findViewById(R.id.tv_popularize_first_grade);
		tvLevel[1] = (TextView) findViewById(R.id.tv_popularize_second_grade);
		tvLevel[2] = (TextView) findViewById(R.id.tv_popularize_third_grade);
	}
	
	/**
	 * 根据等级显示
	 */
	private void initData() {
		// Highlighting is cumulative: "1" selects one icon, "2" selects two, and "3" selects all
		// three. Any other value, such as "4", selects none. Nothing is ever deselected.
		if (level.equals("1")) {
			ivMember.setSelected(true);
		} else if (level.equals("2")) {
			ivMember.setSelected(true);
			ivConsumer.setSelected(true);
		} else if (level.equals("3")) {
			ivMember.setSelected(true);
			ivConsumer.setSelected(true);
			ivPromoter.setSelected(true);
		}
	}
	
	/**
	 * 跳转业绩详情
	 * @param level 跳转等级
	 */
	private void gotoDetails(String level) { 
		// Compares the tapped icon's level with the stored level. For example, with a stored "2",
		// tapping the member icon ("1") only toasts "您当前是消费商".
		if(level.equals(this.level)){
			startActivity(new Intent(context, PromoteDetailsActivity.class));
		} else {
			if (this.level.equals("1")) {
				toast("您当前是会员");
			} else if (this.level.equals("2")) {
				toast("您当前是消费商");
			} else if (this.level.equals("3")) {
				toast("您当前是推广商");
			} else if (this.level.equals("4")) {
				toast("您当前是一般消费者");
			}
		}
	}
	
	private void getData() {
		// A failed request is silent and leaves the defaults in place.
		OkHttpUtils.get().url("https://shop.example/Promote/my_promote").addParams("token", global.user.getToken()).build().execute(new StringCallback() {
					@Override
					public void onError(Request request, Exception e) {
					}
					@Override
					public void onResponse(String response) {
						Log.e("我的推广", response);
						try {
							JSONObject object = new JSONObject(response);
							JSONObject obj = new JSONObject(object.getString("data"));
							level = obj.getString("level");
							initData();
							// Each ranking entry sits under the string keys "0", "1" and "2" of
							// data. A missing key throws a JSONException and stops the loop,
							// leaving later rows unfilled.
							for (int i = 0; i < 3; i++) {
								RankingItem item = new Gson().fromJson(obj.getString("" + i), new TypeToken<RankingItem>() { }.getType()); 
								setRankingItem(i, item);
							}
						} catch (JSONException j) {
							j.printStackTrace();
						}
					}
				});
	}
	
	private void setRankingItem(int position, RankingItem item) {
		// Keeps the first three characters and appends eight asterisks, so "13900001111" becomes
		// "139********".
		tvMobile[position].setText(item.getMobile().substring(0, 3) + "********");
		tvOffline[position].setText(item.getSum() + "人");
		if (item.getLevel().equals("1")) {
			tvLevel[position].setText("会员");
		} else if (item.getLevel().equals("2")) {
			tvLevel[position].setText("消费商");
		} else if (item.getLevel().equals("3")) {
			tvLevel[position].setText("推广商");
		} else {
			// Any level other than "1" to "3", including "4", is shown as a general consumer.
			tvLevel[position].setText("一般消费者");
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_popularize_member:
			gotoDetails("1");
			break;
		case R.id.iv_popularize_consumers:
			gotoDetails("2");
			break;
		case R.id.iv_popularize_promoter:
			gotoDetails("3");
			break;
		case R.id.ll_popularize_more_ranking:
			startActivity(new Intent(context, RankingActivity.class));
			break;
		case R.id.ll_popularize_consumer_right:
			// Only a stored level of "3" blocks the application page.
			if (level.equals("3")) {
				toast("您已经是推广商了");
			} else {
				startActivity(new Intent(context, PromoterApplyActivity.class));
			}
			break;
		case R.id.iv_header_back:
			finish();
			break;
		}
	}
}
