/*
 * Offers static bitmap helpers for overlaying one image on another, reading an image file's
 * displayed size, drawing a view into a bitmap, and writing bitmaps to disk. saveBitmapToAppDir
 * and saveBitmapToDir build a PNG file name and then call saveBitmap, which writes the file,
 * passes its absolute path to MediaUtils and logs it. The other methods are independent and keep
 * no state beyond the log tag.
 */
package com.bratemex.dianzi.card.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.Log;
import android.view.View;

import androidx.exifinterface.media.ExifInterface;

import com.doris.media.picker.utils.MediaUtils;
import com.bratemex.dianzi.card.App;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmap 相关处理
 */
public class BitmapUtils {

    private static final String TAG = "k";

    /**
     * 将2个 Bitmap 合成1个
     *
     * @param origin 原图
     * @param other  另外一张图
     * @return 合成图
     */
    public static Bitmap mergeBitmaps(Bitmap origin, Bitmap other) {
        // A null base image gives null; a null overlay gives back the base object itself rather
        // than a new bitmap.
        if (origin == null) {
            return null;
        }
        if (other == null) {
            return origin;
        }
        int width = origin.getWidth();
        int height = origin.getHeight();
        int otherWidth = other.getWidth();
        int otherHeight = other.getHeight();
        Matrix matrix = new Matrix();
        // The overlay is stretched on each axis to the base size, e.g. base 400x200 and overlay
        // 100x100 give scales 4 and 2, so both layers cover the same area.
        matrix.postScale((float) width / otherWidth, (float) height / otherHeight);
        Bitmap bitmap = Bitmap.createBitmap(other, 0, 0, other.getWidth(), other.getHeight(), matrix, true);
        // The result is a new ARGB_8888 bitmap, so transparent overlay pixels let the base show
        // through.
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(origin, 0, 0, null);
        // Drawing order matters: the scaled overlay is painted after the base and therefore sits
        // on top.
        canvas.drawBitmap(bitmap, 0, 0, null);
        canvas.save();
        canvas.restore();
        return result;
    }

    /**
     * 获取图片宽高
     *
     * @param imageFile 文件
     * @return 返回长度为2的数组、第一个元素表示宽度，第二个元素表示高度
     */
    public static int[] getImageSize(String imageFile) {
        int[] size = new int[2];
        size[0] = 200;
        size[1] = 200;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the bounds are decoded, so no pixel memory is allocated; if decoding fails,
        // BitmapFactory reports -1 for both sizes.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imageFile, options);
        size[0] = options.outWidth;
        size[1] = options.outHeight;
        // "Normal" is kept when the EXIF data cannot be read.
        int angle = ExifInterface.ORIENTATION_NORMAL;
        try {
            ExifInterface exifInterface = new ExifInterface(imageFile);
            angle = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // 图片竖放时，调换宽高记录
        if (angle == ExifInterface.ORIENTATION_ROTATE_90 || angle == ExifInterface.ORIENTATION_ROTATE_270) {
            size[0] = options.outHeight;
            size[1] = options.outWidth;
        }
        return size;
    }

    /**
     * Both names share the same stamp source and differ only in extension.
     */
    public static String createJpgFileName() {
        return "IMG_" + FileReader.getFileNameStamp() + ".jpg";
    }

    public static String createPngFileName() {
        return "IMG_" + FileReader.getFileNameStamp() + ".png";
    }

    /**
     * 截图
     */
    public static Bitmap captureView(View view) {
        //在给定宽度和高度的情况下构造位图。
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas cvs = new Canvas(bitmap);
        view.draw(cvs);
        return bitmap;
    }

    private static void logMessage(String... messages) {
        StringBuilder builder = new StringBuilder();
        if (messages != null && messages.length > 0) {
            for (String msg : messages) {
                builder.append(msg);
            }
        }
        Log.d(TAG, builder.toString());
    }

    /**
     * Compresses the bitmap into dir/fileName; any write error is printed and the absolute path is
     * still handed on, logged and returned.
     */
    public static String saveBitmap(Context context, Bitmap bitmap, Bitmap.CompressFormat format, String dir, String fileName, int quality) {
        File file = new File(dir, fileName);
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(format, quality, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        String path = file.getAbsolutePath();
        MediaUtils.r(context, path);
        logMessage("saveBitmap(): ", path);
        return path;
    }

    /**
     * 保存图片，默认保存在应用目录
     */
    public static String saveBitmapToAppDir(Context context, Bitmap bitmap) {
        return saveBitmapToDir(context, bitmap, App.getInstance().getSavePath());
    }

    /**
     * 保存图片到指定目录
     */
    public static String saveBitmapToDir(Context context, Bitmap bitmap, String path) {
        // 保存为 png 格式，质量为 100%
        String fileName = createPngFileName();
        // PNG is lossless, so the quality value of 100 has no effect on the output.
        return saveBitmap(context, bitmap, Bitmap.CompressFormat.PNG, path, fileName, 100);
    }

}
