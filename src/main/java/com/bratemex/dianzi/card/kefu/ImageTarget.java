/*
 * Glide target for chat bitmaps. It puts a finished bitmap on the ImageView through a posted
 * ImageBitmapPoster, and forwards start, ready and failure events to the SDK listener when one is
 * given. As a CustomTarget built without a size, it loads at the original size unless the request
 * sets an override.
 */
package com.bratemex.dianzi.card.kefu;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.moor.imkf.listener.IMoorImageLoaderListener;

class ImageTarget extends CustomTarget<Bitmap> {

    final ImageView imageView;
    final IMoorImageLoaderListener listener;

    ImageTarget(ChatImageLoader loader, ImageView imageView, IMoorImageLoaderListener listener) {
        this.imageView = imageView;
        this.listener = listener;
    }

    @Override
    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
        if (imageView != null) {
            // post queues the bitmap for the view's thread instead of setting it here.
            imageView.post(new ImageBitmapPoster(this, resource));
        }
        if (listener != null) {
            // The listener is called at once, so it may run before the posted bitmap is shown.
            listener.onLoadComplete(resource);
        }
    }

    @Override
    public void onLoadCleared(@Nullable Drawable placeholder) {
    }

    @Override
    public void onLoadFailed(@Nullable Drawable errorDrawable) {
        if (listener != null) {
            listener.onLoadFailed(errorDrawable);
        }
    }

    @Override
    public void onLoadStarted(@Nullable Drawable placeholder) {
        if (listener != null) {
            listener.onLoadStarted(placeholder);
        }
    }
}
