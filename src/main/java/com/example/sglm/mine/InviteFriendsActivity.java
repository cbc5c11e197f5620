/*
 * Fetches the user's invitation link to show it as a QR code and to share it through ShareSDK
 * platforms. On create, getLoadingPath requests the link with method "1" and renders it as a QR
 * bitmap. Each share button calls getUrl with a method code and a platform name. On status 200,
 * oneKeyShare opens a share for that single platform. Both requests send the user's token, and the
 * returned "data" path is prefixed with the shop host to form the full link.
 */
package com.example.sglm.mine;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.example.sglm.R;
import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import org.json.JSONException;
import org.json.JSONObject;
import org.selrivo.BaseActivity;
import org.zxing.encoding.EncodingUtils;

/**
 * 邀请好友
 * @include
 * {@link R.layout.activity_invite_friends}
 *
 */
public class InviteFriendsActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Filled only when getLoadingPath gets status 200; otherwise it keeps whatever the layout set.
	 */
	private ImageView ivQrCode;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invite_friends);
		
		initView();
		getLoadingPath();
	}
	
	private void initView() {
		((TextView)findViewById(R.id.tv_header_title)).setText("邀请好友");
		ivQrCode = (ImageView) findViewById(R.id.iv_invite_qr_code);
		
		findViewById(R.id.iv_header_back).setOnClickListener(this);
		findViewById(R.id.ll_invite_friends_wechat).setOnClickListener(this);
		findViewById(R.id.ll_invite_friends_circle).setOnClickListener(this);
		findViewById(R.id.ll_invite_friends_sina).setOnClickListener(this);
		findViewById(R.id.ll_invite_friends_qq).setOnClickListener(this);
		findViewById(R.id.ll_invite_friends_Qzone).setOnClickListener(this);
		findViewById(R.id.ll_invite_friends_message).setOnClickListener(this);
	}
	
	/**
	 * 获取分享地址
	 * @param type 方式类型
	 * @param platform 平台
	 */
	private void getUrl(String type, final String platform) {
		// The platform is captured as final so the callback can pass it on. A non-200 status or a
		// parse error produces no share and no message.
		OkHttpUtils.get().url("https://shop.example/Promote/inviting").addParams("token", global.user.getToken()).addParams("method", type).build().execute(new StringCallback() {
					@Override
					public void onError(Request request, Exception e) {
						toastNetworkError();
					}
					@Override
					public void onResponse(String response) {
						Log.e("邀请", response);
						try {
							JSONObject object = new JSONObject(response);
							if (object.getInt("status") == 200) {
								oneKeyShare(platform, "http://shop.example" + object.getString("data"));
							}
						} catch (JSONException j) {
							j.printStackTrace();
						}
					}
				});
	}
	
	/**
	 * 分享
	 * @param platform 分享类型
	 * @param url 分享地址
	 */
	private void oneKeyShare(String platform, String url) {
		OnekeyShare share = new OnekeyShare();
		share.setTitle("诚邀您加入《健康空间》");
		// The same full link is used as text, title URL, URL and site URL.
		share.setText(url);
		share.setTitleUrl(url);
		share.setUrl(url);
		share.setSiteUrl(url);
		
		share.setSite("健康空间");
		share.setSilent(true);
		
		// Limits the share to the one platform chosen in onClick.
		share.setPlatform(platform);
		share.show(context);
	}
	
	/**
	 * 获取邀请地址并生成二维码
	 */
	private void getLoadingPath() {
		OkHttpUtils.get().url("https://shop.example/Promote/inviting").addParams("token", global.user.getToken()).addParams("method", "1").build().execute(new StringCallback() {
					@Override
					public void onError(Request request, Exception e) {
						toastNetworkError();
					}
					@Override
					public void onResponse(String response) {
						try {
							JSONObject object = new JSONObject(response);
							if (object.getInt("status") == 200) {
								String url = "http://shop.example" + object.getString("data");
								// Encodes the link into a 600 by 600 QR bitmap, passing the app
								// icon bitmap as the last argument.
								Bitmap qrBitmap = EncodingUtils.createQRCode(url, 600, 600, BitmapFactory.decodeResource(getResources(), R.mipmap.app_icon));
								ivQrCode.setImageBitmap(qrBitmap);
							}
						} catch (JSONException j) {
							j.printStackTrace();
						}
					}
				});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// WeChat and Moments both request method "3", QQ and QZone method "2", Weibo "4" and SMS
		// "1". Each tap makes a new request before sharing.
		case R.id.ll_invite_friends_wechat:
			getUrl("3", Wechat.NAME);
			break;
		case R.id.ll_invite_friends_circle:
			getUrl("3", WechatMoments.NAME);
			break;
		case R.id.ll_invite_friends_sina:
			getUrl("4", SinaWeibo.NAME);
			break;
		case R.id.ll_invite_friends_qq:
			getUrl("2", QQ.NAME);
			break;
		case R.id.ll_invite_friends_Qzone:
			getUrl("2", QZone.NAME);
			break;
		case R.id.ll_invite_friends_message:
			getUrl("1", ShortMessage.NAME);
			break;
		case R.id.iv_header_back:
			finish();
			break;
		}
	}
}
