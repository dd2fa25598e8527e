/*
 * Crop points come from a border-colour bounding box here, whereas SmartCropper finds the card's
 * edges with its native edge scan.
 */
package me.pqpo.smartcropperlib.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Stand-in for SmartCropper's CropImageView (me.pqpo.smartcropperlib, not served here): shows the
 * bitmap to crop, places its four crop points on the card (the bounding box of the pixels that
 * differ clearly from the picture's border colour, or the whole image when none do), draws them
 * with the lines between them, lets a touch drag the nearest one, and crops the quadrilateral of
 * the points into an upright bitmap.
 */
public class CropImageView extends ImageView {
    /** Summed RGB difference from the border colour that counts as part of the card. */
    private static final int THRESHOLD = 60;

    private Bitmap mBitmap;
    /** Corners in bitmap pixels: left-top, right-top, right-bottom, left-bottom. */
    private Point[] mCropPoints;
    /** Index of the point being dragged, or -1. */
    private int mDragged = -1;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CropImageView(Context context) {
        super(context);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CropImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setImageToCrop(Bitmap bmp) {
        mBitmap = bmp;
        int w = bmp.getWidth();
        int h = bmp.getHeight();
        int[] px = new int[w * h];
        bmp.getPixels(px, 0, w, 0, 0, w, h);
        // Border colour: the average of the pixels on the image's edges.
        long r = 0, g = 0, b = 0, n = 0;
        for (int i = 0; i < px.length; i++) {
            if (i % w > 0 && i % w < w - 1 && i / w > 0 && i / w < h - 1) continue;
            r += Color.red(px[i]);
            g += Color.green(px[i]);
            b += Color.blue(px[i]);
            n++;
        }
        int borderRed = (int) (r / n), borderGreen = (int) (g / n), borderBlue = (int) (b / n);
        // Card: the bounding box of the pixels that differ clearly from it.
        int left = w, top = h, right = -1, bottom = -1;
        for (int i = 0; i < px.length; i++) {
            int c = px[i];
            if (Math.abs(Color.red(c) - borderRed) + Math.abs(Color.green(c) - borderGreen) + Math.abs(Color.blue(c) - borderBlue) <= THRESHOLD) continue;
            left = Math.min(left, i % w);
            top = Math.min(top, i / w);
            right = Math.max(right, i % w);
            bottom = Math.max(bottom, i / w);
        }
        if (right < 0) { // nothing stands out: the whole image
            left = top = 0;
            right = w - 1;
            bottom = h - 1;
        }
        mCropPoints = new Point[]{new Point(left, top), new Point(right + 1, top), new Point(right + 1, bottom + 1), new Point(left, bottom + 1)};
        setImageBitmap(bmp);
    }

    /** Bitmap pixels to view coordinates (or back, with the inverse matrix). */
    private float[] map(Matrix matrix, float x, float y) {
        float[] p = {x, y};
        matrix.mapPoints(p);
        return p;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mCropPoints == null) return;
        float density = getResources().getDisplayMetrics().density;
        mPaint.setColor(Color.CYAN);
        mPaint.setStrokeWidth(2 * density);
        canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop());
        for (int i = 0; i < 4; i++) {
            float[] a = map(getImageMatrix(), mCropPoints[i].x, mCropPoints[i].y);
            float[] b = map(getImageMatrix(), mCropPoints[(i + 1) % 4].x, mCropPoints[(i + 1) % 4].y);
            canvas.drawLine(a[0], a[1], b[0], b[1], mPaint);
            canvas.drawCircle(a[0], a[1], 8 * density, mPaint);
        }
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mCropPoints == null) return super.onTouchEvent(event);
        Matrix inverse = new Matrix();
        getImageMatrix().invert(inverse);
        float[] p = map(inverse, event.getX() - getPaddingLeft(), event.getY() - getPaddingTop());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                double best = Double.MAX_VALUE;
                for (int i = 0; i < 4; i++) {
                    double d = Math.hypot(mCropPoints[i].x - p[0], mCropPoints[i].y - p[1]);
                    if (d < best) {
                        best = d;
                        mDragged = i;
                    }
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mDragged < 0) return true;
                // Points move freely here, even off the image, while SmartCropper by default keeps
                // dragged points inside the image bounds.
                mCropPoints[mDragged].set(Math.round(p[0]), Math.round(p[1]));
                invalidate();
                return true;
            default:
                mDragged = -1;
                return true;
        }
    }

    /** The cropped bitmap, or null when no image was set. */
    public Bitmap crop() {
        if (mBitmap == null) return null;
        Point[] p = mCropPoints;
        int width = (int) Math.max(Math.hypot(p[1].x - p[0].x, p[1].y - p[0].y), Math.hypot(p[2].x - p[3].x, p[2].y - p[3].y));
        int height = (int) Math.max(Math.hypot(p[3].x - p[0].x, p[3].y - p[0].y), Math.hypot(p[2].x - p[1].x, p[2].y - p[1].y));
        float[] src = {p[0].x, p[0].y, p[1].x, p[1].y, p[2].x, p[2].y, p[3].x, p[3].y};
        float[] dst = {0, 0, width, 0, width, height, 0, height};
        Matrix matrix = new Matrix();
        matrix.setPolyToPoly(src, 0, dst, 0, 4);
        Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(out).drawBitmap(mBitmap, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        return out;
    }
}
