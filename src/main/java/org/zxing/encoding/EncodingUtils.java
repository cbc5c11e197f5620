/*
 * Renders a string as a QR code bitmap with ZXing and can stamp a logo bitmap at its centre.
 */
package org.zxing.encoding;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.HashMap;
import java.util.Map;

/**
 * 二维码生成
 */
public class EncodingUtils {

    /**
     * Black-on-white QR code of content; logo, when not null, is drawn in the middle at a fifth of
     * the width. Returns null if the content cannot be encoded.
     */
    public static Bitmap createQRCode(String content, int widthPix, int heightPix, Bitmap logoBm) {
        try {
            Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
            // UTF-8 lets non-ASCII content, such as Chinese text, be encoded as its UTF-8 bytes.
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            // Level H is ZXing's highest error correction, which keeps the code readable while the
            // logo covers its middle.
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, widthPix, heightPix, hints);
            int[] pixels = new int[widthPix * heightPix];
            for (int y = 0; y < heightPix; y++) {
                for (int x = 0; x < widthPix; x++) {
                    // Fills pixels row by row: pixel (x, y) lands at y*width+x, opaque black for a
                    // set module and opaque white otherwise.
                    pixels[y * widthPix + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(widthPix, heightPix, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, widthPix, 0, 0, widthPix, heightPix);
            if (logoBm != null) {
                // The logo square takes a fifth of the width for both sides and is centred; for a
                // 500x500 code it spans 200 to 300 on each axis, with the logo scaled to fit.
                float size = widthPix / 5f;
                float left = (widthPix - size) / 2, top = (heightPix - size) / 2;
                new Canvas(bitmap).drawBitmap(logoBm, null, new RectF(left, top, left + size, top + size), null);
            }
            return bitmap;
        } catch (WriterException e) {
            e.printStackTrace();
            return null;
        }
    }
}
