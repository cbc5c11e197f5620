/*
 * Checks a six-digit password typed on an on-screen number pad. Each digit key fills the first
 * hidden dot and stores that digit in the matching slot of passwords, while the delete key hides
 * the last visible dot and clears its slot. After every change, jointPassword joins the slots and,
 * once all six are filled, compares the result with the value Utils.readData returns for
 * "password". On a match it sets RESULT_OK and finishes; the cancel button finishes without
 * setting a result.
 */
package com.example.sglm.common;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.sglm.R;

import org.util.Utils;
import org.selrivo.BaseActivity;

/**
 * 自定义键盘密码
 */
public class KeyboardPasswordActivity extends BaseActivity implements View.OnClickListener{

	private ImageView[] imageViews = new ImageView[6]; 
	private TextView[] tvKey = new TextView[10];       
	
	private TextView tvCancel ;       //取消
	private ImageView ivDel ;         //删除
	
	private String password = "";
	/**
	 * Slot i holds a digit exactly when imageViews[i] is visible, so dot visibility doubles as the
	 * fill marker for both adding and deleting.
	 */
	private String[] passwords = {"", "", "",
            "", "", ""};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.keyboard_password);
		// Stretches the window to fill the screen in both directions.
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		initView();
		bindListener();
	}
	
	private void initView(){
		((TextView)findViewById(R.id.tv_header_title)).setText("输入密码");
		findViewById(R.id.iv_header_back).setVisibility(View.GONE);
		
		imageViews[0]= (ImageView) findViewById(R.id.iv_keyboard_password_one);
		imageViews[1]= (ImageView) findViewById(R.id.iv_keyboard_password_tow);
		imageViews[2]= (ImageView) findViewById(R.id.iv_keyboard_password_three);
		imageViews[3]= (ImageView) findViewById(R.id.iv_keyboard_password_four);
		imageViews[4]= (ImageView) findViewById(R.id.iv_keyboard_password_five);
		imageViews[5]= (ImageView) findViewById(R.id.iv_keyboard_password_six);
		
		tvCancel = (TextView) findViewById(R.id.tv_keyboard_password_cancel);
		ivDel = (ImageView) findViewById(R.id.iv_keyboard_password_delete);
		tvKey[0]= (TextView) findViewById(R.id.tv_keyboard_password_0);
		tvKey[1]= (TextView) findViewById(R.id.tv_keyboard_password_1);
		tvKey[2]= (TextView) findViewById(R.id.tv_keyboard_password_2);
		tvKey[3]= (TextView) findViewById(R.id.tv_keyboard_password_3);
		tvKey[4]= (TextView) findViewById(R.id.tv_keyboard_password_4);
		tvKey[5]= (TextView) findViewById(R.id.tv_keyboard_password_5);
		tvKey[6]= (TextView) findViewById(R.id.tv_keyboard_password_6);
		tvKey[7]= (TextView) findViewById(R.id.tv_keyboard_password_7);
		tvKey[8]= (TextView) findViewById(R.id.tv_keyboard_password_8);
		tvKey[9]= (TextView) findViewById(R.id.tv_keyboard_password_9);
	}
	
	private void bindListener(){
		tvCancel.setOnClickListener(this);
		ivDel.setOnClickListener(this);
		for(int i=0;i<10;i++){
			// A final copy of the loop index is needed for the listener to capture, so key i
			// enters the digit "i".
			final int j =i;
			tvKey[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showSpots(j+"");
				}
			});
		}
	}
	
	/**
	 * 显示密码
	 * 
	 * @param digit
	 */
	private void showSpots(String digit) {
		for (int i = 0; i < 6; i++) {
			// The first slot whose dot is not shown takes the digit. When all six are filled,
			// nothing is stored, but jointPassword still runs and repeats the check.
			if (imageViews[i].isShown() == false) {
				imageViews[i].setVisibility(View.VISIBLE);
				passwords[i] = digit;
				break;
			}
		}
		jointPassword();
	}
	
	/**
	 * 删除密码
	 */
	private void hideSpots(){
		// Scans from slot 5 downward so the most recently entered digit is removed; with no
		// visible dots, nothing changes.
		for (int i = 5; i >= 0; i--) {
			if (imageViews[i].isShown() == true) {
				imageViews[i].setVisibility(View.INVISIBLE);
				passwords[i] = "";
				break;
			}
		}
		jointPassword();
	}
	
	/**
	 * 拼接密码
	 */
	private void jointPassword(){
		password = "";
		for (int i = 0; i < 6; i++) {
			password = password + passwords[i];
		}
		// Each slot holds at most one character, so a length of 6 means every slot is filled. For
		// example, after entering 1, 2, 3 the string is "123" and no check happens.
		if(password.length() >= 6){
			// On a mismatch the digits stay in place, so the user must delete them before trying
			// again.
			if(password.equals(Utils.readData(context, "password"))){
				//密码正确
				setResult(RESULT_OK);
				finish();
			}else{
				//密码错误
				toast("你输入的密码是错误的");
			}
		}
	}
	
	@Override
	public void onClick(View view) {
		switch(view.getId()){
			case R.id.tv_keyboard_password_cancel:
				finish();
				break;
			case R.id.iv_keyboard_password_delete:
				hideSpots();
				break;
		}
	}
}
