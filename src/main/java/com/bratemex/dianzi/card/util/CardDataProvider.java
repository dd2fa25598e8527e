/*
 * Serves the card templates and colour palettes that the card editor shows. Card lists are built
 * lazily on first request into static lists and the same instances are returned on every later
 * call, so changes made by callers are seen by everyone. Palettes are built either by sampling the
 * middle row of the R.mipmap.rgb image or by blending colours with blendColor; buildColorShades
 * turns one chosen colour into an 11-step dark-to-light row.
 */
package com.bratemex.dianzi.card.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.bratemex.dianzi.card.App;
import com.bratemex.dianzi.card.R;
import com.bratemex.dianzi.card.entity.CardModel;
import com.bratemex.dianzi.card.entity.ColorModel;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 卡片相关 store provider
 */
public class CardDataProvider {

    /**
     * Filled once by getPresetCards and shared with presetCards.
     */
    private final static List <CardModel> cards = new ArrayList <>();
    private final static List <CardModel> emptyCards = new ArrayList <>();
    /**
     * Holds a blank card followed by every preset card, built on the first getCards call.
     */
    private final static List <CardModel> presetCards = new ArrayList <>();

    public final static LinkedList <ColorModel> colorList = new LinkedList <>();
    private final static List <ColorModel> gradientColors = new ArrayList <>();

    public static List <CardModel> getCards() {
        // Filled only while empty, so repeated calls return the same 15 entries (1 blank plus 14
        // presets) instead of adding more.
        if (presetCards.isEmpty()) {
            presetCards.add(new CardModel( ));
            presetCards.addAll(getPresetCards());
        }
        return presetCards;
    }




    /**
     * Returns 11 fresh entries: black at index 0, nine blends at indices 1 to 9 and white at index
     * 10; e.g. i = 5 blends at 0.5 and gives channel 128 (0 + 255 * 0.5 + 0.5, truncated).
     * Progress is -1 for all of them.
     */
    public static List <ColorModel> getGrayScaleColors() {
        List <ColorModel> colors = new ArrayList <>();
        int noProgress = -1, black = 0xff000000, white = 0xffffffff;

        colors.add(new ColorModel(black, noProgress, 0));
        for (int i = 1; i < 10; i++) {
            int color = blendColor(black, white, (i / 10f));
            colors.add(new ColorModel(color, noProgress, i));
        }
        colors.add(new ColorModel(white, noProgress, 10));
        return colors;
    }

    public static List <CardModel> getPresetCards() {
        // Adds 14 templates once; the last argument of each runs from 2 to 15, and one template
        // uses the constructor without colour models.
        if (cards.isEmpty()) {
            cards.add(new CardModel(R.mipmap.ic_qr_bg_0, R.mipmap.ic_qr_icon_0, R.layout.shape_card_rect_bg_0,
                    R.layout.selector_btn_green_0, new ColorModel(Color.BLACK, -1, 0), new ColorModel(Color.BLACK, -1, 0), 2));
            cards.add(new CardModel(R.mipmap.ic_qr_bg_1, R.mipmap.ic_qr_icon_1, R.layout.shape_card_rect_bg_1,
                    R.layout.selector_btn_green_1, new ColorModel(-6719744, 12, 4), new ColorModel(-6719744, 12, 4), 3));
            cards.add(new CardModel(R.mipmap.ic_qr_bg_2, R.mipmap.ic_qr_icon_2, R.layout.shape_card_rect_bg_2,
                    R.layout.selector_btn_green_2, new ColorModel(-16768922, 50, 2), new ColorModel(-16768922, 50, 2), 4));
            cards.add(new CardModel(R.mipmap.ic_qr_bg_3, R.mipmap.ic_qr_icon_3, R.layout.shape_card_rect_bg_3,
                    R.layout.selector_btn_green_3, new ColorModel(Color.BLACK, -1, 0), new ColorModel(Color.BLACK, -1, 0), 5));
            cards.add(new CardModel(R.mipmap.ic_qr_bg_5, R.mipmap.ic_qr_icon_5, R.layout.shape_card_rect_bg_5,
                    R.layout.selector_btn_green_5, 6));
            cards.add(new CardModel(R.mipmap.ic_qr_bg_6, R.mipmap.ic_qr_icon_6, R.layout.shape_card_rect_bg_6,
                    R.layout.selector_btn_green_6, new ColorModel(Color.WHITE, -1, 10), new ColorModel(Color.WHITE, -1, 10), 7));
            cards.add(new CardModel(R.mipmap.ic_qr_bg_7, R.mipmap.ic_qr_icon_7, R.layout.shape_card_rect_bg_7,
                    R.layout.selector_btn_green_7, new ColorModel(-16755303, 46, 3), new ColorModel(Color.BLACK, -1, 0), 8));
            cards.add(new CardModel(R.mipmap.ic_qr_bg_8, R.mipmap.ic_qr_icon_8, R.layout.shape_card_rect_bg_8,
                    R.layout.selector_btn_green_8, new ColorModel(-33502465, 41, 5), new ColorModel(-8355712, -1, 5), 9));
            cards.add(new CardModel(R.mipmap.ic_qr_bg_9, R.mipmap.ic_qr_icon_9, R.layout.shape_card_rect_bg_9,
                    R.layout.selector_btn_green_9, new ColorModel(-10906, 11, 7), new ColorModel(-10906, 11, 7), 10));
            cards.add(new CardModel(R.mipmap.ic_qr_bg_10, R.mipmap.ic_qr_icon_10, R.layout.shape_card_rect_bg_10,
                    R.layout.selector_btn_green_10, new ColorModel(Color.WHITE, -1, 10), new ColorModel(Color.WHITE, -1, 10), 11));
            cards.add(new CardModel(R.mipmap.ic_qr_bg_11, R.mipmap.ic_qr_icon_11, R.layout.shape_card_rect_bg_11,
                    R.layout.selector_btn_green_11, new ColorModel(-10906, 11, 7), new ColorModel(-10906, 11, 7), 12));
            cards.add(new CardModel(R.mipmap.ic_qr_bg_12, R.mipmap.ic_qr_icon_12, R.layout.shape_card_rect_bg_12,
                    R.layout.selector_btn_green_12, new ColorModel(Color.WHITE, -1, 10), new ColorModel(Color.WHITE, -1, 10), 13));
            cards.add(new CardModel(R.mipmap.ic_qr_bg_13, R.mipmap.ic_qr_icon_13, R.layout.shape_card_rect_bg_13,
                    R.layout.selector_btn_green_13, new ColorModel(Color.BLACK, -1, 0), new ColorModel(Color.WHITE, -1, 10), 14));
            cards.add(new CardModel(R.mipmap.ic_qr_bg_14, R.mipmap.ic_qr_icon_14, R.layout.shape_card_rect_bg_14,
                    R.layout.selector_btn_green_14, new ColorModel(Color.BLACK, -1, 0), new ColorModel(Color.BLACK, -1, 0), 15));
        }
        return cards;

    }


    /**
     * A one-element list holding a blank card, created on the first call and reused afterwards.
     */
    public static List <CardModel> getEmptyCards() {
        if (emptyCards.isEmpty()) {
            emptyCards.add(new CardModel());
        }
        return emptyCards;
    }

    public static ColorModel getColorAt(int progress) {
        // The image is decoded again on every call.
        Bitmap bitmap = BitmapFactory.decodeResource(App.getInstance().getResources(), R.mipmap.rgb);

        // Maps progress 0 to 100 onto the image width and clamps to a valid column, e.g. width 500
        // with progress 100 gives x = 500, clamped to 499, and progress -5 gives -25, clamped to
        // 0.
        int x = (int) ((bitmap.getWidth() / 100f) * progress);

        if (x >= bitmap.getWidth()) {

            x = bitmap.getWidth() - 1;
        }
        if (x < 0) {
            x = 0;
        }
        int col = bitmap.getPixel(x, bitmap.getHeight() / 2);
        // Index 5 places the sampled colour in the middle slot used by buildColorShades.
        return new ColorModel(col, progress, 5);
    }

    public static List <ColorModel> getGradientColors() {
        if (gradientColors.isEmpty()) {
            Bitmap bitmap = BitmapFactory.decodeResource(App.getInstance().getResources(), R.mipmap.rgb);
            // Black comes first, then 13 samples for i = 0 to 12, so the list has 14 entries.
            gradientColors.add(new ColorModel(Color.BLACK, -1, 0));
            int count = 12;
            for (int i = 0; i <= count; i++) {
                // Samples are evenly spaced; the last one lands on the width itself and is clamped
                // to the last column.
                int x = (int) ((bitmap.getWidth() * 1.0f / count) * i);
                if (x >= bitmap.getWidth()) {
                    x = bitmap.getWidth() - 1;
                }
                int col = bitmap.getPixel(x, bitmap.getHeight() / 2);
                // Progress is recovered from the column, e.g. width 1200 and i = 3 give x = 300
                // and progress 25, matching what getColorAt samples for that progress.
                int progress = x == 0 ? 0 : (int) (x / (bitmap.getWidth() / 100f));
                gradientColors.add(new ColorModel(col, progress, 5));
            }
        }
        return gradientColors;
    }

    /**
     * 求颜色渐变值
     */
    private static int blendColor(int fromColor, int toColor, float value) {

        int redFrom = Color.red(fromColor);
        int blueFrom = Color.blue(fromColor);
        int greenFrom = Color.green(fromColor);

        int redTo = Color.red(toColor);
        int blueTo = Color.blue(toColor);
        int greenTo = Color.green(toColor);

        int red = (int) (redFrom + ((redTo - redFrom) * value + 0.5));
        int green = (int) (greenFrom + ((greenTo - greenFrom) * value + 0.5));
        int blue = (int) (blueFrom + ((blueTo - blueFrom) * value + 0.5));
        return Color.argb(255, red, green, blue);
    }

    /**
     * 获取色调
     */
    public static List <ColorModel> buildColorShades(ColorModel model) {
        List <ColorModel> colors = new ArrayList <>();

        // Builds 11 entries that all carry the model's progress: black at index 0, four steps up
        // to the colour at 1 to 4, the model itself at position 5, four steps towards white at 6
        // to 9 and white at 10.
        colors.add(new ColorModel(0xff000000, model.getProgress(), 0));
        for (int i = 1; i < 5; i++) {
            int color = blendColor(0xff000000, model.getColor(), (i / 5f));
            colors.add(new ColorModel(color, model.getProgress(), i));
        }
        // The given object is inserted unchanged, so its own index is kept.
        colors.add(model);
        for (int i = 1; i < 5; i++) {
            int color = blendColor(model.getColor(), 0xffffffff, (i / 5f));
            colors.add(new ColorModel(color, model.getProgress(), (i + 5)));
        }
        colors.add(new ColorModel(0xffffffff, model.getProgress(), 10));
        return colors;
    }

}
