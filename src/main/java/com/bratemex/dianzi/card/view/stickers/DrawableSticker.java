/*
 * Sticker that shows a Drawable at the drawable's intrinsic size.
 */
package com.bratemex.dianzi.card.view.stickers;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

/**
 * 图片贴纸
 */
public class DrawableSticker extends Sticker {

    private final Drawable drawable;

    public DrawableSticker(Drawable drawable) {
        this.drawable = drawable;
    }

    @Override
    public int getWidth() {
        // Drawables without an intrinsic size report -1. The floor of 1 keeps the bounds, and
        // StickerView's scale division, positive.
        return Math.max(drawable.getIntrinsicWidth(), 1);
    }

    @Override
    public int getHeight() {
        return Math.max(drawable.getIntrinsicHeight(), 1);
    }

    @Override
    public void setAlpha(int alpha) {
        drawable.setAlpha(alpha);
    }

    @Override
    protected void drawContent(Canvas canvas) {
        // Bounds are set on every draw, so the drawable fills the sticker's own box before the
        // matrix places it.
        drawable.setBounds(0, 0, getWidth(), getHeight());
        drawable.draw(canvas);
    }
}
