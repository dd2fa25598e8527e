/*
 * Text sticker whose size is that of its laid-out text. resizeText builds a StaticLayout as wide
 * as the longest line, and the size getters and drawing build it on first use.
 */
package com.bratemex.dianzi.card.view.stickers;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.StaticLayout;

/**
 * 文字贴纸
 */
public class TextSticker extends BaseTextSticker {

    private Layout.Alignment alignment = Layout.Alignment.ALIGN_NORMAL;
    private StaticLayout layout;

    public TextSticker(Context context) {
        super(context);
        // The default text size is 20sp.
        mTextPaint.setTextSize(20 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    public void setTextAlign(Layout.Alignment alignment) {
        // The alignment is only stored; the layout picks it up on the next resizeText.
        this.alignment = alignment;
    }

    @Override
    public void resizeText() {
        // Null text is laid out as empty, which gives a layout 1 pixel wide.
        String text = getText() == null ? "" : getText();
        float width = 1;
        // The width is that of the widest newline-separated line, rounded up. For example, lines
        // measuring 30.4 and 45.2 px give 46, so no line needs further wrapping.
        for (String line : text.split("\n")) {
            width = Math.max(width, mTextPaint.measureText(line));
        }
        layout = StaticLayout.Builder.obtain(text, 0, text.length(), mTextPaint, (int) Math.ceil(width))
                .setAlignment(alignment)
                .setIncludePad(false)
                .build();
    }

    @Override
    public int getWidth() {
        // The layout is built lazily, because the size can be asked for before any resize.
        if (layout == null) resizeText();
        return Math.max(layout.getWidth(), 1);
    }

    @Override
    public int getHeight() {
        if (layout == null) resizeText();
        return Math.max(layout.getHeight(), 1);
    }

    @Override
    protected void drawContent(Canvas canvas) {
        if (layout == null) resizeText();
        layout.draw(canvas);
    }
}
