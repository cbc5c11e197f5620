/*
 * Loads the image named by the "image-path" extra, scaled down so neither side exceeds 1280 px,
 * and shows it. On confirm it cuts the largest centred region with the aspectX:aspectY ratio,
 * writes it as JPEG to "dest-path" and returns that path with RESULT_OK. onCreate reads the extras
 * before initData decodes, and cropImage works on the bitmap that initData stored.
 */
package com.example.sglm.common;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.sglm.R;

import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.selrivo.BaseActivity;

/**
 * 图片裁剪：按 aspectX:aspectY 从图片中间裁剪，保存为 dest-path 的 JPEG
 */
public class CropImageViewActivity extends BaseActivity implements View.OnClickListener {

    private String imagePath, destPath;
    private int aspectX, aspectY;
    private Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_image_view);
        Intent intent = getIntent();
        imagePath = intent.getStringExtra("image-path");
        destPath = intent.getStringExtra("dest-path");
        // Missing aspect extras default to 1, which gives a square crop.
        aspectX = intent.getIntExtra("aspectX", 1);
        aspectY = intent.getIntExtra("aspectY", 1);
        initView();
        initData();
    }

    private void initView() {
        ((TextView) findViewById(R.id.tv_header_title)).setText("裁剪图片");
        findViewById(R.id.iv_header_back).setOnClickListener(this);
        findViewById(R.id.bt_crop_image_confirm).setOnClickListener(this);
    }

    private void initData() {
        // 大图先按比例缩小再读入
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds the decoder only fills outWidth and outHeight without allocating
        // pixels, so the returned bitmap is ignored here.
        options.inJustDecodeBounds = true;
        decodeImage(options);
        int sample = 1;
        // Doubles the sample size until both scaled sides are at most 1280; e.g. 4000x3000 gives
        // 2000 at 2 and 1000x750 at 4, so sample is 4.
        while (options.outWidth / sample > 1280 || options.outHeight / sample > 1280) {
            sample *= 2;
        }
        // A fresh Options object drops inJustDecodeBounds, so the second decode returns real
        // pixels.
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        bitmap = decodeImage(options);
        if (bitmap == null) {
            toast("图片读取失败");
            finish();
            return;
        }
        ((ImageView) findViewById(R.id.iv_crop_image)).setImageBitmap(bitmap);
    }

    private Bitmap decodeImage(BitmapFactory.Options options) {
        try {
            FileInputStream input = new FileInputStream(imagePath);
            Bitmap result = BitmapFactory.decodeStream(input, null, options);
            input.close();
            return result;
        } catch (Exception e) {
            return null;
        }
    }

    private void cropImage() {
        int width = bitmap.getWidth();
        // Fits the crop to the full width first, then to the full height if it would be too tall.
        // E.g. a 1000x800 bitmap at 4:3 gives 1000x750 at offset (0,25); at 1:1 the height 1000
        // exceeds 800, so the crop is 800x800 at (100,0). Math.max keeps a side at 1 when integer
        // division truncates to 0.
        int height = Math.max(1, width * aspectY / aspectX);
        if (height > bitmap.getHeight()) {
            height = bitmap.getHeight();
            width = Math.max(1, height * aspectX / aspectY);
        }
        Bitmap cropped = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - width) / 2,
                (bitmap.getHeight() - height) / 2, width, height);
        try {
            FileOutputStream output = new FileOutputStream(destPath);
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, output);
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
            toast("图片保存失败");
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("image-path", destPath);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_header_back:
                finish();
                break;
            case R.id.bt_crop_image_confirm:
                cropImage();
                break;
        }
    }
}
