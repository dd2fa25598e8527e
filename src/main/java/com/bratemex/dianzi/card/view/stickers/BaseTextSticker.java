/*
 * Holds the text state shared by text stickers: an anti-aliased TextPaint built in the
 * constructor, plus the alpha, colour and text fields. The alpha, colour and typeface setters
 * write straight into the paint as well as the field. setText only stores the string. resizeText
 * does nothing at this level.
 */
package com.bratemex.dianzi.card.view.stickers;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;

import com.bratemex.dianzi.card.entity.ColorModel;

/**
 * The type Base text sticker.
 */
public abstract class BaseTextSticker extends Sticker
{
    /**
     * 全局上下文
     */
    protected Context mContext;

    /**
     * 当前文字的画笔
     */
    protected TextPaint mTextPaint;

    /**
     * 当前文字的透明度，0~255
     */
    private int mAlpha = 255;

    /**
     * 当前文字的颜色值，默认显示黑色
     */
    private ColorModel mColorModel = new ColorModel(Color.BLACK, 50, 0);

    /**
     * 当前显示的文字内容
     */
    private String mText;

    /**
     * 构造函数
     * @param context 需要传入Context
     */
    public BaseTextSticker(Context context)
    {
        mContext = context;
        mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    }

    /**
     * 修改自身的大小，每次修改文字内容、文字大小，都需要调用此方法修改Sticker的外框大小
     */
    public void resizeText()
    {

    }

    /**
     * 获取当前Sticker的透明度，0~255
     * @return  透明度，0~255
     */
    public int getAlpha()
    {
        return mAlpha;
    }

    @Override
    public void setAlpha(int alpha)
    {
        mAlpha = alpha;
        // The field and the paint are kept in step here. A later setColorModel replaces the
        // paint's alpha with the colour's own alpha channel, but mAlpha keeps the old value, so
        // set the colour before the alpha.
        mTextPaint.setAlpha(alpha);
    }

    /**
     * 获取当前Sticker的文字颜色值
     * @return  Sticker的mColorModel属性
     */
    public ColorModel getColorModel()
    {
        return mColorModel;
    }

    /**
     * 设置当前Sticker显示文字的颜色
     * @param colorModel   待设置的颜色值
     */
    public void setColorModel(ColorModel colorModel)
    {
        mColorModel = colorModel;
        // Paint.setColor takes the full ARGB value, so this overrides any alpha set earlier on the
        // paint.
        mTextPaint.setColor(colorModel.getColor());
    }


    /**
     * 获取当前的内容
     * @return  当前Sticker显示的内容
     */
    public String getText()
    {
        return mText;
    }

    /**
     * 设置自身显示的文字内容
     * @param text  待显示的文字内容
     */
    public void setText(String text)
    {
        // Only stores the string. Neither the paint nor the sticker's size changes here.
        mText = text;
    }

    /**
     * 设置当前Sticker的字体类型
     * @param typeface  待设置的字体
     */
    public void setTypeface(Typeface typeface)
    {
        mTextPaint.setTypeface(typeface);
    }

    /**
     * 获取当前使用的字体类型
     * @return  当前Sticker的字体类型
     */
    public Typeface getTypeface()
    {
        return mTextPaint.getTypeface();
    }


}
