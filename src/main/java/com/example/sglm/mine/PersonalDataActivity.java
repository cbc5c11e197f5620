/*
 * Shows and edits the signed-in user's profile. initParams fills the fields from global.user. Each
 * editable row starts another activity under its own request code, and onActivityResult routes the
 * reply back by that code. Changing the header image runs in steps: the camera (code 1) or the
 * gallery (code 2) yields a picture file, and the crop screen (code 0) returns the cropped path
 * into headPath. updateHeader then uploads it and shows it only when the server answers status
 * 200.
 */
package com.example.sglm.mine;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.example.sglm.R;
import com.example.sglm.common.CropImageViewActivity;
import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.crop.ImageUtil;
import org.json.JSONException;
import org.json.JSONObject;
import org.util.ImageViewUtil;
import org.util.InternalStorageContentProvider;
import org.selrivo.BaseActivity;
import org.selrivo.Global;
import org.zalrefen.HeadChooseDialog;
import org.zalrefen.RoundedImageView;

public class PersonalDataActivity extends BaseActivity implements
		View.OnClickListener {

	private RoundedImageView rivHeader;
	private TextView tvUserIdx;
	private TextView tvNick;
	private TextView tvSex;
	private TextView tvQQ;
	private TextView tvEmail;
	private TextView tvAliPay;

	/**
	 * Path of the last cropped image from request code 0; the upload's onResponse reads it again
	 * when the reply arrives, so it decodes whatever path is stored at that moment.
	 */
	private String headPath = "";

	/**
	 * Camera output file, created once in onCreate; request code 1 hands its path to the crop
	 * screen.
	 */
	private File mSrcFile = null;
	/**
	 * Crop target, recreated under Global.cachePath for each pick; the gallery flow first copies
	 * the picked image into it, so there it is both crop source and destination.
	 */
	private File mDestFile = null;

	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_data);
		initView();
		bindListener();
		initParams();
		// The source File must exist before takePicture can build its output Uri from it.
		createNewSrcFile();
	}

	private void initView() {
		rivHeader = (RoundedImageView) findViewById(R.id.riv_personal_data_header);
		tvUserIdx = (TextView) findViewById(R.id.tv_personal_data_account);
		tvNick = (TextView) findViewById(R.id.tv_personal_data_nickname);
		tvSex = (TextView) findViewById(R.id.tv_personal_data_gander);
		tvQQ = (TextView) findViewById(R.id.tv_personal_data_qq);
		tvEmail = (TextView) findViewById(R.id.tv_personal_data_email);
		tvAliPay = (TextView) findViewById(R.id.tv_personal_data_ali_pay);
	}

	private void bindListener() {
		findViewById(R.id.iv_header_back).setOnClickListener(this);
		rivHeader.setOnClickListener(this);
		findViewById(R.id.fl_personal_data_nickname).setOnClickListener(this);
		findViewById(R.id.fl_personal_data_sex).setOnClickListener(this);
		findViewById(R.id.fl_personal_data_modify_password).setOnClickListener(
				this);
		findViewById(R.id.fl_personal_data_qq).setOnClickListener(this);
		findViewById(R.id.fl_personal_data_email).setOnClickListener(this);
		findViewById(R.id.fl_personal_data_ali_pay).setOnClickListener(this);
	}

	private void initParams() {
		((TextView) findViewById(R.id.tv_header_title)).setText("个人资料");
		ImageViewUtil.getInstance().displayHeaderImage(global.user.getImg(),
				rivHeader);
		tvUserIdx.setText(global.user.getMobile());

		tvNick.setText(global.user.getName());
		tvSex.setText(global.user.getSex());
		tvQQ.setText(global.user.getQq());
		tvEmail.setText(global.user.getEmail());

		// A value of "1" marks the account as bound: the label says so and the row stops taking
		// taps, so BindAliPayActivity cannot be opened from it.
		if (global.user.getReal_info().equals("1")) {
			tvAliPay.setText("已绑定");
			findViewById(R.id.fl_personal_data_ali_pay).setClickable(false);
		}
	}

	/**
	 * Posts the cropped image as a multipart upload named after the user's mobile number plus
	 * ".jpg", together with the token and type "img". The server's message is toasted whatever the
	 * status, but only status 200 replaces the shown header and sends the UserInfoUpdate broadcast
	 * for any registered receiver. Malformed JSON is only printed.
	 */
	private void updateHeader() {
		File file = new File(headPath);
		OkHttpUtils
				.post()
				.url("https://api.example/Person/edit_info")
				.addParams("token", global.user.getToken())
				.addParams("type", "img")
				.addFile("img", global.user.getMobile() + ".jpg", file).build()
				.execute(new StringCallback() {
					@Override
					public void onError(Request request, Exception e) {
						toastNetworkError();
					}

					@Override
					public void onResponse(String response) {
						Log.e("头像更改", response);
						try {
							JSONObject object = new JSONObject(response);
							toast(object.getString("message"));
							if (object.getInt("status") == 200) {
								Bitmap bitmap = BitmapFactory.decodeFile(
										headPath, null);
								rivHeader.setImageBitmap(bitmap);
								sendBroadcast(new Intent(
										"com.example.sglm.UserInfoUpdate"));
							}
						} catch (JSONException j) {
							j.printStackTrace();
						}
					}
				});
	}

	private void createNewSrcFile() {
		if (mSrcFile == null) {
			// External storage is used when mounted, otherwise the app's private files directory;
			// takePicture makes the same check to choose a file Uri or the content provider Uri,
			// so the two checks must stay in step.
			String state = Environment.getExternalStorageState();
			if (Environment.MEDIA_MOUNTED.equals(state)) {
				mSrcFile = new File(Environment.getExternalStorageDirectory(),
						"sglm_temp.jpg");
			} else {
				mSrcFile = new File(getFilesDir(), "sglm_temp.jpg");
			}
		}
	}

	private void createNewDestFile() {
		mDestFile = new File(Global.cachePath, "head_portrait.jpg");
	}

	private void takePicture() {
		intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		try {
			Uri uri;
			String state = Environment.getExternalStorageState();
			if (Environment.MEDIA_MOUNTED.equals(state)) {
				uri = Uri.fromFile(mSrcFile);
			} else {
				uri = InternalStorageContentProvider.CONTENT_URI;
			}
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			intent.putExtra("return-data", true);
			// Request code 1; on RESULT_OK, onActivityResult sends mSrcFile to the crop screen. If
			// no camera app exists, the exception is printed and nothing else happens.
			startActivityForResult(intent, 1);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	private void openLocalImages() {
		intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		// Request code 2; the result carries a content Uri that onActivityResult copies into
		// mDestFile.
		startActivityForResult(intent, 2);
	}

	/**
	 * Starts the crop screen under request code 0 with source and destination paths plus the scale
	 * and 320 by 288 aspect extras; its result returns the cropped path as "image-path".
	 */
	private void tailoringPicture(String src, String des) {
		intent = new Intent(context, CropImageViewActivity.class);
		intent.putExtra("image-path", src);
		intent.putExtra("dest-path", des);
		intent.putExtra("scale", true);
		intent.putExtra("aspectX", 320);
		intent.putExtra("aspectY", 288);
		startActivityForResult(intent, 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.riv_personal_data_header:
			HeadChooseDialog.Builder builder = new HeadChooseDialog.Builder(
					context);
			builder.setTopButtonClickListener(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					takePicture();
					dialog.dismiss();
				}
			});
			builder.setBottomButtonClickListener(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					openLocalImages();
					dialog.dismiss();
				}
			});
			builder.create().show();
			break;

		case R.id.fl_personal_data_nickname:
			intent = new Intent(context, EditInfoActivity.class);
			// edit_type 0 to 3 select nickname, sex, QQ and email in EditInfoActivity; request
			// codes 3 to 6 route the returned "value" to the matching label.
			intent.putExtra("edit_type", 0);
			startActivityForResult(intent, 3);
			break;
		case R.id.fl_personal_data_sex:
			intent = new Intent(context, EditInfoActivity.class);
			intent.putExtra("edit_type", 1);
			startActivityForResult(intent, 4);
			break;
		case R.id.fl_personal_data_modify_password:
			intent = new Intent(context, ModifyPasswordActivity.class);
			startActivity(intent);
			break;
		case R.id.fl_personal_data_qq:
			intent = new Intent(context, EditInfoActivity.class);
			intent.putExtra("edit_type", 2);
			startActivityForResult(intent, 5);
			break;
		case R.id.fl_personal_data_email:
			intent = new Intent(context, EditInfoActivity.class);
			intent.putExtra("edit_type", 3);
			startActivityForResult(intent, 6);
			break;
		case R.id.fl_personal_data_ali_pay:
			intent = new Intent(context, BindAliPayActivity.class);
			startActivityForResult(intent, 7);
			break;
		case R.id.iv_header_back:
			finish();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed result is ignored, so backing out of the camera or the crop leaves
		// the header unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 0:
				headPath = data.getStringExtra("image-path");
				// A missing or empty path means nothing was cropped, so no upload is sent.
				if (headPath != null && !headPath.equals(""))
					updateHeader();
				break;
			case 1:
				createNewDestFile();
				// Camera flow: the photo in mSrcFile is cropped into a fresh mDestFile.
				tailoringPicture(mSrcFile.getPath(), mDestFile.getPath());
				break;
			case 2:
				try {
					createNewDestFile();
					// Gallery flow: the picked image is copied into mDestFile so the crop screen
					// gets a plain file path; any failure while opening or copying is printed, and
					// the crop is skipped.
					InputStream input = getContentResolver().openInputStream(
							data.getData());
					FileOutputStream output = new FileOutputStream(mDestFile);
					ImageUtil.copyStream(input, output);
					output.close();
					if (input != null)
						input.close();

					tailoringPicture(mDestFile.getPath(), mDestFile.getPath());
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 3:
				String name = data.getStringExtra("value");
				tvNick.setText(name);
				break;
			case 4:
				String sex = data.getStringExtra("value");
				tvSex.setText(sex);
				break;
			case 5:
				String qq = data.getStringExtra("value");
				tvQQ.setText(qq);
				break;
			case 6:
				String email = data.getStringExtra("value");
				tvEmail.setText(email);
				break;
			case 7:
				// Only the label changes in this method; the user record on global is left as it
				// was.
				tvAliPay.setText("已绑定");
				break;
			}
		}
	}
}
