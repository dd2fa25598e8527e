/*
 * Base class for stickers. Subclasses supply a size and draw at the origin, while the shared
 * matrix carries scale and position. StickerView sets and edits that matrix to place, draw and
 * hit-test each sticker.
 */
package com.bratemex.dianzi.card.view.stickers;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;

/**
 * 贴纸：自身内容画在 (0, 0, getWidth(), getHeight()) 内，由 matrix 放到 StickerView 上
 */
public abstract class Sticker {

    protected final Matrix matrix = new Matrix();

    public abstract int getWidth();

    public abstract int getHeight();

    public abstract void setAlpha(int alpha);

    /**
     * Draws the content at the origin; draw() places it.
     */
    protected abstract void drawContent(Canvas canvas);

    public void draw(Canvas canvas) {
        canvas.save();
        // Concatenating onto the current canvas transform applies the sticker's placement; restore
        // keeps it from affecting later stickers.
        canvas.concat(matrix);
        drawContent(canvas);
        canvas.restore();
    }

    public Matrix getMatrix() {
        return matrix;
    }

    /**
     * The sticker's outline on the view.
     */
    public RectF getMappedBound() {
        RectF rect = new RectF(0, 0, getWidth(), getHeight());
        // mapRect gives the axis-aligned box of the transformed rectangle, and contains uses that
        // same box as the hit area.
        matrix.mapRect(rect);
        return rect;
    }

    public boolean contains(float x, float y) {
        return getMappedBound().contains(x, y);
    }
}
