/*
 * Holds stickers in insertion order and draws them with later ones on top. addSticker places and
 * selects a new sticker, and a touch selects the top-most sticker it hits. Dragging posts
 * translations onto the selected sticker's matrix. While locked, touches pass through and no
 * selection border is drawn. createBitmap renders the same stack without a border, for saving.
 */
package com.bratemex.dianzi.card.view.stickers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * 贴纸层：画出贴纸；点按选中一个（通知 OnCheckStickerListener），拖动移动选中的贴纸
 */
public class StickerView extends View {

    public interface OnCheckStickerListener {
        void onCheckSticker(Sticker sticker);
    }

    /**
     * Drawing order: the last element is on top and wins hit tests.
     */
    private final List<Sticker> stickers = new ArrayList<>();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The selected sticker, which is outlined and moved by drags; null when nothing is selected.
     */
    private Sticker currentSticker;
    private OnCheckStickerListener onCheckStickerListener;
    private boolean locked;
    /**
     * Last touch position, so each move applies only the change since the previous event.
     */
    private float lastX;
    private float lastY;

    public StickerView(Context context) {
        this(context, null);
    }

    public StickerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        borderPaint.setStyle(Paint.Style.STROKE);
        // The border is 2dp wide.
        borderPaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
        borderPaint.setColor(Color.GRAY);
    }

    /**
     * Adds the sticker centred on the view (scaled down to half the view when larger) and selects
     * it.
     */
    public void addSticker(Sticker sticker) {
        int w = getWidth();
        int h = getHeight();
        // Before layout the view size is zero and the matrix is left untouched, so the sticker
        // sits wherever its matrix already places it.
        if (w > 0 && h > 0) {
            // Example: an 800x200 sticker on a 1000x600 view gives min(1, 500/800, 300/200) =
            // 0.625, so it shows at 500x125 and is translated by (250, 237.5) to centre it.
            // Smaller stickers keep scale 1.
            float scale = Math.min(1f, Math.min(w / 2f / sticker.getWidth(), h / 2f / sticker.getHeight()));
            // setScale resets the matrix, so any earlier placement is replaced.
            sticker.getMatrix().setScale(scale, scale);
            sticker.getMatrix().postTranslate((w - sticker.getWidth() * scale) / 2f,
                    (h - sticker.getHeight() * scale) / 2f);
        }
        stickers.add(sticker);
        currentSticker = sticker;
        invalidate();
    }

    public boolean isNoneSticker() {
        return stickers.isEmpty();
    }

    public Sticker getCurrentSticker() {
        return currentSticker;
    }

    /**
     * null clears the selection.
     */
    public void setCurrentSticker(Sticker sticker) {
        currentSticker = sticker;
        invalidate();
    }

    public void setOnCheckStickerListener(OnCheckStickerListener listener) {
        onCheckStickerListener = listener;
    }

    /**
     * While locked, touches neither select nor move stickers.
     */
    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    /**
     * The sticker layer alone, at the view's size, without the selection border.
     */
    public Bitmap createBitmap() {
        // The size floors at 1 because a bitmap cannot be zero-sized, which the view is before
        // layout.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (Sticker sticker : stickers) {
            sticker.draw(canvas);
        }
        return bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Sticker sticker : stickers) {
            sticker.draw(canvas);
        }
        // No border is drawn while the view is locked.
        if (currentSticker != null && !locked) {
            canvas.drawRect(currentSticker.getMappedBound(), borderPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false while locked lets the touch go to the views underneath.
        if (locked) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                Sticker touched = null;
                // The top-most sticker under the finger wins.
                for (int i = stickers.size() - 1; i >= 0; i--) {
                    if (stickers.get(i).contains(event.getX(), event.getY())) {
                        touched = stickers.get(i);
                        break;
                    }
                }
                // A tap on empty space clears the selection. The listener is told only when a
                // sticker was hit.
                currentSticker = touched;
                lastX = event.getX();
                lastY = event.getY();
                invalidate();
                if (touched != null && onCheckStickerListener != null) {
                    onCheckStickerListener.onCheckSticker(touched);
                }
                // Not claiming a DOWN on empty space means the rest of that gesture is not
                // delivered to this view.
                return touched != null;
            case MotionEvent.ACTION_MOVE:
                if (currentSticker != null) {
                    // Example: moving from (100, 100) to (112, 95) shifts the sticker by (12, -5)
                    // view pixels, applied after its scale.
                    currentSticker.getMatrix().postTranslate(event.getX() - lastX, event.getY() - lastY);
                    lastX = event.getX();
                    lastY = event.getY();
                    invalidate();
                }
                return currentSticker != null;
            default:
                return currentSticker != null;
        }
    }
}
