package me.pqpo.smartcropperlib.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Stand-in for SmartCropper's CropImageView (me.pqpo.smartcropperlib, not served here): shows the
 * bitmap to crop and crops the quadrilateral of its crop points (the whole image: the stand-in
 * has no edge detection) into an upright bitmap.
 */
public class CropImageView extends ImageView {
    private Bitmap mBitmap;
    /** Corners in bitmap pixels: left-top, right-top, right-bottom, left-bottom. */
    private Point[] mCropPoints;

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
        mCropPoints = new Point[]{new Point(0, 0), new Point(w, 0), new Point(w, h), new Point(0, h)};
        setImageBitmap(bmp);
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
