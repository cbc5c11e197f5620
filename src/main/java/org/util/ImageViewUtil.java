/*
 * Loads remote images into ImageViews through two libraries. Universal Image Loader handles
 * general images and header images, and Glide handles a context-based variant. General images are
 * cached in memory and on disk, with separate empty, loading and failure placeholders. Header
 * images are not cached and use one default placeholder for every state. getInstance returns a new
 * object on each call, so built options are never shared between callers.
 */
package org.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.example.sglm.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ImageViewUtil {
    private DisplayImageOptions imageOptions = null;
    private DisplayImageOptions headerOptions = null;
    public ImageLoader imageLoader = ImageLoader.getInstance();

    public static ImageViewUtil getInstance() {
        return new ImageViewUtil();
    }

    public void displayImage(String imageUrl, ImageView imageView) {

        // Null or empty URLs and null views return early without calling the loader, so the view
        // keeps whatever it was showing.
        if (imageUrl == null || imageUrl.equals("") || imageView == null) {
            return;
        }

        // Options are built once per instance; header images keep their own.
        if (imageOptions == null) {
            imageOptions = new DisplayImageOptions.Builder()
                    .showImageForEmptyUri(R.drawable.default_nothis)
                    .showImageOnLoading(R.drawable.default_loading)
                    .showImageOnFail(R.drawable.default_failed)
                    .cacheInMemory(true)
                    .cacheOnDisc(true)
                    .considerExifParams(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
        }
        imageLoader.displayImage(imageUrl, imageView, imageOptions);
    }

    public void displayHeaderImage(String imageUrl, ImageView imageView) {
        // Unlike displayImage, an empty URL is passed through here, and the loader's empty-URI
        // placeholder applies to it.
        if (imageUrl == null || imageView == null) {
            return;
        }
        if (headerOptions == null) {
            headerOptions = new DisplayImageOptions.Builder()
                    .showImageForEmptyUri(R.drawable.default_man)
                    .showImageOnLoading(R.drawable.default_man)
                    .showImageOnFail(R.drawable.default_man)
                    .cacheInMemory(false)
                    .cacheOnDisc(false)
                    .considerExifParams(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
        }
        imageLoader.displayImage(imageUrl, imageView, headerOptions);
    }

    /**
     * Has no null or empty guards. The view shows the default placeholder while loading, then a
     * center-cropped result.
     */
    public void displayImage(Context context, String imageUrl, ImageView imageView) {
        Glide.with(context)
                .load(imageUrl)
                .placeholder(R.drawable.default_nothis)
                .centerCrop()
                .into(imageView);
    }
}
