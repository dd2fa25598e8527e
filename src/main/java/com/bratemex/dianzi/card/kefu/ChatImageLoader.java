/*
 * Implements the Moor chat SDK's image loader with Glide, covering pictures, GIFs and video
 * frames. Every request uses the application context taken from YKFUtils at construction.
 * Download-only requests run on a new thread and report the cached file, or a failure, to the
 * listener. Other requests go straight into the ImageView for GIFs, or through ImageTarget for
 * bitmaps; ImageTarget posts the bitmap to the view and forwards load events to the listener.
 * loadVideoImage shows one frame of a video with the default placeholder and error images.
 */
package com.bratemex.dianzi.card.kefu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bratemex.dianzi.card.R;
import com.moor.imkf.lib.utils.MoorDensityUtil;
import com.moor.imkf.listener.IMoorImageLoader;
import com.moor.imkf.listener.IMoorImageLoaderListener;
import com.moor.imkf.utils.YKFUtils;

import java.io.File;
import java.util.concurrent.Future;

/**
 * 七陌自定义图片加载类
 */
public class ChatImageLoader implements IMoorImageLoader {
    /**
     * If this is null, loadImage returns at once without loading anything.
     */
    private final Context appContext;

    public ChatImageLoader() {
        appContext = YKFUtils.getInstance().getApplication();
    }

    @Override
    public void clear(ImageView imageView) {
        // Cancels any Glide request bound to the view, so a reused chat cell does not receive an
        // earlier image.
        Glide.with(appContext).clear(imageView);
    }

    @SuppressLint("CheckResult")
    @Override
    public void loadImage(boolean isCacheOrigin, boolean isDownloadOnly, String url, ImageView imageView, int placeholderResId, int errorResId,
                          float corner, Drawable placeholderDrawable, Drawable errorDrawable, IMoorImageLoaderListener listener) {
        if (appContext == null) return;
        // A download-only request blocks on submit.get(), so it runs on its own thread. On failure
        // the listener is told that the load failed.
        if (isDownloadOnly) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // downloadOnly gives a Future of the cached file, so the listener gets a File
                    // and no ImageView is touched.
                    Future<File> submit = Glide.with(appContext).downloadOnly()
                            .load(url)
                            .error(R.drawable.ykfsdk_image_download_fail_icon)
                            .submit();
                    try {
                        File file = submit.get();
                        if (listener != null) {
                            // The listener is called on this worker thread, not on the main
                            // thread.
                            listener.onResourceReady(file);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (listener != null) {
                            listener.onLoadFailed(null);
                        }
                    }
                }
            }).start();
            return;
        }
        BaseRequestOptions requestOptions = new RequestOptions().dontAnimate().fitCenter();
        // Drawables passed by the caller take precedence over the default placeholder and error
        // resources.
        if (placeholderDrawable != null)
            requestOptions.placeholder(placeholderDrawable);
        else
            requestOptions.placeholder(R.drawable.ykfsdk_kf_pic_thumb_bg);
        if (errorDrawable != null)
            requestOptions.error(errorDrawable);
        else
            requestOptions.error(R.drawable.ykfsdk_image_download_fail_icon);
        // The corner radius is given in dp and converted to pixels. Zero or a negative value
        // leaves the corners square.
        if (corner > 0) {
            requestOptions.apply(RequestOptions.bitmapTransform(new RoundedCorners(MoorDensityUtil.dp2px(corner))));
        }
        // Cached-origin loads are decoded as GIFs and keep the source data in the disk cache. They
        // skip ImageTarget, so the listener gets no events on this path.
        if (isCacheOrigin) {
            requestOptions.diskCacheStrategy(DiskCacheStrategy.DATA);
            Glide.with(appContext)
                    .asGif()
                    .load(url)
                    .apply(requestOptions)
                    .into(imageView);
        } else {
            requestOptions.dontAnimate();
            if (placeholderResId != 0 && errorResId != 0) {
                requestOptions
                        .override(placeholderResId, errorResId);
            }
            // Bitmaps go through ImageTarget: the view is updated by a post, and the listener
            // hears about start, completion and failure.
            Glide.with(appContext)
                    .asBitmap()
                    .load(url)
                    .apply(requestOptions)
                    .into(new ImageTarget(this, imageView, listener));
        }

    }

    @Override
    public void loadVideoImage(String url, ImageView imageView, int placeholderResId, int errorResId, int seconds, float corner,
                               IMoorImageLoaderListener listener) {
        // Video thumbnails use the default placeholder and error images without rounded corners.
        RequestOptions requestOptions = new RequestOptions()
                .placeholder(R.drawable.ykfsdk_kf_pic_thumb_bg)
                .error(R.drawable.ykfsdk_image_download_fail_icon)
                .fitCenter();
        Glide.with(appContext)
                .load(url)
                .frame(seconds)
                .apply(requestOptions)
                .into(imageView);
    }
}
