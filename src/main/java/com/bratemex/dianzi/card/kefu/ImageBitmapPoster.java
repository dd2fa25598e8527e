/*
 * Runnable that sets a bitmap loaded by ImageTarget on that target's ImageView; it is posted to
 * the view's queue so the change runs on the view's thread.
 */
package com.bratemex.dianzi.card.kefu;

import android.graphics.Bitmap;

class ImageBitmapPoster implements Runnable {

    final ImageTarget target;
    final Bitmap bitmap;

    ImageBitmapPoster(ImageTarget target, Bitmap bitmap) {
        this.target = target;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        target.imageView.setImageBitmap(bitmap);
    }
}
