/*
 * Collects a refund explanation and up to three photo credentials for one order, then posts them
 * as a multipart request. Tapping an image slot stores its index in pictureIdx and opens a chooser
 * that starts either the camera (request code 1) or the gallery (request code 2). onActivityResult
 * copies the returned image into a new timestamped file, shows it in that slot and records its
 * path in paths. The camera always writes to the single file set up in onCreate, so each capture
 * has to be copied out before the next one replaces it. refund() checks the inputs and uploads the
 * three recorded paths.
 */
package com.example.sglm.car;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.example.sglm.R;
import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.crop.ImageUtil;
import org.json.JSONException;
import org.json.JSONObject;
import org.util.ImageViewUtil;
import org.util.InternalStorageContentProvider;
import org.util.Utils;
import org.selrivo.BaseActivity;
import org.zalrefen.HeadChooseDialog;

public class ApplyRefundActivity extends BaseActivity implements View.OnClickListener {

	private ImageView ivPicture1, ivPicture2, ivPicture3;
	private EditText etExplanation;
	private Button btRefund;

	private Intent intent;

	private String order_id = "";

	private File file = null; // 原始文件
	private File desFile = null; // 复制并保存到的文件

	/**
	 * Slot 0 to 2 chosen by the last tap; onActivityResult reads it to decide which view and which
	 * paths entry receive the copied image.
	 */
	private int pictureIdx = 0;
	/**
	 * An empty string marks an unfilled slot; refund() compares against "" and TextUtils.isEmpty,
	 * so entries must stay non-null.
	 */
	private String[] paths = { "", "", "" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apply_refund);

		order_id = getIntent().getStringExtra("order_id");

		initView();
		createPictureFile();
	}

	private void initView() {
		findViewById(R.id.iv_apply_refund_back).setOnClickListener(this);

		btRefund = (Button) findViewById(R.id.bt_apply_refund);
		btRefund.setOnClickListener(this);

		etExplanation = (EditText) findViewById(R.id.et_apply_refund_describe);

		ivPicture1 = (ImageView) findViewById(R.id.iv_apply_refund_picture1);
		ivPicture1.setOnClickListener(this);
		ivPicture2 = (ImageView) findViewById(R.id.iv_apply_refund_picture2);
		ivPicture2.setOnClickListener(this);
		ivPicture3 = (ImageView) findViewById(R.id.iv_apply_refund_picture3);
		ivPicture3.setOnClickListener(this);
	}

	private void createPictureFile() {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			// Every capture goes to this one fixed name, which is why onActivityResult copies it
			// to a new file each time.
			file = new File(Environment.getExternalStorageDirectory(),
					"DCIM/IMG_00.jpg");
		} else {
			file = new File(getFilesDir(), "sglm_temp.jpg");
		}
	}

	private void createNewDestFile() {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			desFile = new File(Environment.getExternalStorageDirectory(),
					pictureFilePath());
		} else {
			desFile = new File(getFilesDir(), pictureFilePath());
		}
		// Creates the DCIM folder under the chosen root so that the FileOutputStream opened on
		// desFile can be created.
		desFile.getParentFile().mkdirs();
	}

	private String pictureFilePath() {
		// The timestamp has one-second resolution, so two copies made within the same second get
		// the same name.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
		Date date = new Date(System.currentTimeMillis());
		return "DCIM/IMG_" + dateFormat.format(date) + ".jpg";
	}

	private void takePicture() {
		intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		try {
			Uri pictureUri;
			String state = Environment.getExternalStorageState();
			if (Environment.MEDIA_MOUNTED.equals(state)) {
				pictureUri = Uri.fromFile(file);
			} else {
				// When external storage is not mounted, the camera is given the provider URI
				// instead of a file URI.
				pictureUri = InternalStorageContentProvider.CONTENT_URI;
			}
			intent.putExtra(MediaStore.EXTRA_OUTPUT, pictureUri);
			intent.putExtra("return-data", true);
			// Request code 1 is matched by case 1 in onActivityResult, which reads the captured
			// image back from the file field.
			startActivityForResult(intent, 1);
		} catch (ActivityNotFoundException e) {
			// If no app can capture images, the failure is only logged and the slot stays empty.
			e.printStackTrace();
		}
	}

	private void openLocalImages() {
		intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		// Request code 2 is matched by case 2 in onActivityResult, which reads the picked image
		// through the content resolver.
		startActivityForResult(intent, 2);
	}

	private void obtainCredentials(int index) {
		// The index must be stored before the dialog appears, because the result arrives later in
		// onActivityResult with no index attached.
		pictureIdx = index;
		HeadChooseDialog.Builder builder = new HeadChooseDialog.Builder(context);
		builder.setTitle("凭证上传");
		builder.setTopButtonClickListener(new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				takePicture();
				dialog.dismiss();
			}
		});
		builder.setBottomButtonClickListener(new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				openLocalImages();
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	private void setPicture(String path) {
		// Filling one slot makes the next image view visible, so the slots are revealed one at a
		// time: filling slot 0 shows ivPicture2, and filling slot 1 shows ivPicture3.
		switch (pictureIdx) {
		case 0:
			ImageViewUtil.getInstance().displayImage(context, path, ivPicture1);
			ivPicture2.setVisibility(View.VISIBLE);
			break;
		case 1:
			ImageViewUtil.getInstance().displayImage(context, path, ivPicture2);
			ivPicture3.setVisibility(View.VISIBLE);
			break;
		case 2:
			ImageViewUtil.getInstance().displayImage(context, path, ivPicture3);
			break;
		default:
			break;
		}
	}

	private void refund() {
		// The explanation is checked first and the first credential second, so only one message is
		// shown per attempt.
		if (TextUtils.isEmpty(etExplanation.getText().toString())) {
			toast("请填写退货说明");
		} else if (paths[0].equals("")) {
			toast("请添加凭证");
		} else {
			// The upload always sends three files, so empty slots reuse the previous path: {a, "",
			// ""} becomes {a, a, a}, and {a, b, ""} becomes {a, b, b}.
			if (TextUtils.isEmpty(paths[1]))
				paths[1] = paths[0];
			if (TextUtils.isEmpty(paths[2]))
				paths[2] = paths[1];

			File file1 = new File(paths[0]), file2 = new File(paths[1]), file3 = new File(paths[2]);
			// The progress dialog is dismissed in both callbacks, including after a JSON parse
			// failure in onResponse.
			dialog.show();
			OkHttpUtils.post().url("https://shop.example/Order/refund")
					.addParams("token", global.user.getToken())
					.addParams("type", "1")
					.addParams("order_id", order_id)
					.addParams("reason", "1")
					.addParams("explanation", etExplanation.getText().toString())
					.addFile("img1", "credentials01.jpg", file1)
					.addFile("img2", "credentials02.jpg", file2)
					.addFile("img3", "credentials03.jpg", file3).build()
					.execute(new StringCallback() {
						@Override
						public void onError(Request request, Exception e) {
							dialog.dismiss();
							toastNetworkError();
						}

						@Override
						public void onResponse(String response) {
							try {
								JSONObject object = new JSONObject(response);
								// The server message is shown whatever the status; only status 200
								// closes the screen.
								toast(object.getString("message"));
								if (object.getInt("status") == 200) {
									finish();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							dialog.dismiss();
						}
					});

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_apply_refund_back:
			finish();
			break;
		case R.id.iv_apply_refund_picture1:
			obtainCredentials(0);
			break;
		case R.id.iv_apply_refund_picture2:
			obtainCredentials(1);
			break;
		case R.id.iv_apply_refund_picture3:
			obtainCredentials(2);
			break;
		case R.id.bt_apply_refund:
			// refund() runs only from the positive button of this confirmation dialog.
			Utils.alertDialog(context, null, "确定提交申请？", "否", "是", null,
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							refund();
						}
					});
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed picks are ignored, so the slot keeps any image it already had.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				try {
					createNewDestFile();
					InputStream inputStream = new FileInputStream(file);
					FileOutputStream fileOutputStream = new FileOutputStream(desFile);
					ImageUtil.copyStream(inputStream, fileOutputStream);
					inputStream.close();
					fileOutputStream.close();

					setPicture(desFile.getPath());
					// The path is recorded only after the copy completes, so an exception during
					// copying leaves both the view and paths unchanged.
					paths[pictureIdx] = desFile.getPath();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 2:
				try {
					createNewDestFile();
					// Gallery results carry a content URI in data, which is opened through the
					// content resolver rather than as a file.
					InputStream inputStream = getContentResolver().openInputStream(data.getData());
					FileOutputStream fileOutputStream = new FileOutputStream(desFile);
					ImageUtil.copyStream(inputStream, fileOutputStream);
					if (inputStream != null)
						inputStream.close();
					fileOutputStream.close();

					setPicture(desFile.getPath());
					paths[pictureIdx] = desFile.getPath();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			default:
				break;
			}
		}
	}
}
