package com.moor.imkf.listener;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Stand-in for the 7moor SDK's image loader interface (the app implements it with Glide).
 */
public interface IMoorImageLoader {

    void clear(ImageView imageView);

    void loadImage(boolean isCacheOrigin, boolean isDownloadOnly, String url, ImageView imageView, int placeholderResId,
                   int errorResId, float corner, Drawable placeholderDrawable, Drawable errorDrawable,
                   IMoorImageLoaderListener listener);

    void loadVideoImage(String url, ImageView imageView, int placeholderResId, int errorResId, int seconds, float corner,
                        IMoorImageLoaderListener listener);
}
