/*
 * Static helpers that build stickers and put them on a StickerView. The text overloads chain into
 * the five-argument addTextSticker, filling in a black ColorModel, Typeface.DEFAULT and alpha 255.
 * That method configures a TextSticker in a fixed order and calls resizeText before adding it. The
 * drawable overloads wrap a resource or a given Drawable in a DrawableSticker. Every add method
 * catches exceptions and prints them, so callers see a failure only as a null return or a sticker
 * that never appears. trapToRect separately turns corner coordinates into a bounding RectF.
 */
package com.bratemex.dianzi.card.view.stickers;

import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.TextUtils;

import androidx.annotation.IntRange;
import androidx.core.content.ContextCompat;

import com.bratemex.dianzi.card.entity.ColorModel;

/**
 * 插入贴图的工具类
 */
public class StickerUtils
{
    /**
     * 添加文字水印到指定的图片上
     * @param stickerView   需要添加文字的StickerView
     * @param text  贴图要显示的文字内容
     * @return 当前添加的文字Sticker对象
     */
    public static TextSticker addTextSticker(StickerView stickerView, String text)
    {
     // Same default colour as the BaseTextSticker field.
     return   addTextSticker(stickerView, text, new ColorModel(Color.BLACK, 50, 0));
    }

    /**
     * 添加文字水印到贴纸上
     * @param stickerView   自定义View
     * @param text  显示的文字内容
     * @param colorModel    文字颜色
     * @return 当前添加的文字Sticker对象
     */
    public static TextSticker addTextSticker(StickerView stickerView, String text, ColorModel colorModel)
    {
       return  addTextSticker(stickerView, text, colorModel,Typeface.DEFAULT);
    }


    /**
     * 将四边形的顶点坐标（x、y交替存放）转换为包围它的矩形，坐标保留一位小数
     */
    public static RectF trapToRect(float[] trap){
        // Starting from inverted infinities lets the first point set all four edges.
        RectF r = new RectF(Float.POSITIVE_INFINITY,
                Float.POSITIVE_INFINITY,
                Float.NEGATIVE_INFINITY,
                Float.NEGATIVE_INFINITY);
        float x;
        float y;
        // Reads values in (x, y) pairs at indices i-1 and i. A trailing unpaired value is ignored.
        // With fewer than two values no pair is read and the rectangle stays at its infinities.
        for (int i = 1; i < trap.length; i += 2) {
            // Rounds to one decimal place, for example 12.345 gives Math.round(123.45) = 123, then
            // 12.3.
            x = Math.round(trap[(i - 1)] * 10.0F) / 10.0F;
            y = Math.round(trap[i] * 10.0F) / 10.0F;
            r.left = Math.min(x, r.left);
            r.top = Math.min(y, r.top);
            r.right = Math.max(x, r.right);
            r.bottom = Math.max(y, r.bottom);
        }
        // With at least one point the edges are already ordered. For an empty array, sort swaps
        // the infinities, giving left and top of negative infinity and right and bottom of
        // positive infinity.
        r.sort();
        return r;
    }

    /**
     * 添加文字水印到贴纸上 基于系统自带字体
     * @param stickerView   定义视图
     * @param text  显示的文字内容
     * @param colorModel    文字颜色
     * @param typeface  默认的字体类型
     * @return 当前添加的文字Sticker对象
     */
    public static TextSticker addTextSticker(StickerView stickerView, String text, ColorModel colorModel, Typeface typeface)
    {

       return  addTextSticker(stickerView, text, colorModel,typeface,255);
    }

    /**
     * 添加文字水印到贴纸上 基于系统自带字体
     * @param stickerView   定义视图
     * @param text  显示的文字内容
     * @param colorModel    文字颜色
     * @param typeface  默认的字体类型
     * @param alpha 透明度
     * @return 当前添加的文字Sticker对象
     */
    public static TextSticker addTextSticker(StickerView stickerView, String text, ColorModel colorModel, Typeface typeface, int alpha){
        try
        {
            // An empty or null text returns null before any sticker is created.
            if (TextUtils.isEmpty(text) || stickerView == null || stickerView.getContext() == null)
            {
                return null;
            }
            TextSticker sticker = new TextSticker(stickerView.getContext());
            sticker.setText(text);
            // The colour is applied before the alpha because setting the colour resets the paint's
            // alpha. Reversing these two lines would lose the requested alpha.
            sticker.setColorModel(colorModel);
            sticker.setTextAlign(Layout.Alignment.ALIGN_CENTER);
            sticker.setTypeface(typeface);

            sticker.setAlpha(alpha);
            // Called after the text and typeface are set, so any size computation sees the final
            // values.
            sticker.resizeText();

            // The sticker is only added once fully configured.
            stickerView.addSticker(sticker);

            return sticker;
        }
        catch (Exception e)
        {
            // The exception is swallowed and control falls through to return null.
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 添加文字水印到贴纸上 使用默认字体
     * @param stickerView   自定义StickerView
     * @param text  文字内容
     * @param colorModel    文字颜色
     * @param alpha 透明度
     * @return 当前添加的文字Sticker对象
     */
    public static TextSticker addTextSticker(StickerView stickerView, String text, ColorModel colorModel, int alpha)
    {

        return  addTextSticker(stickerView, text, colorModel,Typeface.DEFAULT,alpha);
    }

    /**
     * 添加图片贴到指定的贴纸上
     * @param stickerView   自定义StickerView
     * @param resourceId    图片的ID
     */
    public static void addSticker(StickerView stickerView, int resourceId)
    {
        try
        {
            // Rejects 0 and negative ids, so no resource lookup happens for them.
            if (resourceId > 0 && stickerView != null && stickerView.getContext() != null)
            {
                Drawable drawable = ContextCompat.getDrawable(stickerView.getContext(), resourceId);
                // A resource that yields no drawable is skipped silently.
                if (drawable == null)
                {
                    return;
                }

                DrawableSticker drawableSticker = new DrawableSticker(drawable);
                stickerView.addSticker(drawableSticker);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 添加图片贴到指定的贴纸上
     * @param stickerView   自定义StickerView
     * @param drawable    图片的drawable对象
     */
    public static void addSticker(StickerView stickerView, Drawable drawable)
    {
        try
        {
            if (drawable != null && stickerView != null
                    && stickerView.getContext() != null)
            {
                DrawableSticker drawableSticker = new DrawableSticker(drawable);
                stickerView.addSticker(drawableSticker);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 添加带透明度的图片贴到指定的贴纸上
     * @param stickerView   自定义StickerView对象
     * @param resourceId    图片ID
     * @param alpha 透明度
     */
    public static void addSticker(StickerView stickerView, int resourceId, @IntRange(from = 0, to = 0xFF) int alpha)
    {
        try
        {
            if (resourceId > 0 && stickerView != null && stickerView.getContext() != null)
            {
                Drawable drawable = ContextCompat.getDrawable(stickerView.getContext(), resourceId);
                if (drawable == null)
                {
                    return;
                }

                // The alpha is applied to the drawable itself before it is wrapped.
                drawable.setAlpha(alpha);
                DrawableSticker drawableSticker = new DrawableSticker(drawable);
                stickerView.addSticker(drawableSticker);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
