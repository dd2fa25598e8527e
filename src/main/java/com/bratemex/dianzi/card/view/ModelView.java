/*
 * Renders one side of a business card from a CardModel. It inflates the layout id stored on the
 * model into this view, binds the text, icon, background, foreground and sticker children, and
 * pushes the model's texts, colours and alpha values onto them. setModelFront and setModelReverse
 * rebuild the children and call autoScale, which sets the background image and defers showCardSide
 * until the background has been laid out. showCardSide scales the inner children by the ratio of
 * background width to screen width when the two differ, then applies the whole model. The update
 * methods write one setting into the shared mCardModel and repaint only that part. saveForeground
 * flattens the stickers, plus an optional background file, into a saved image on a worker thread.
 */
package com.bratemex.dianzi.card.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.bratemex.dianzi.card.App;
import com.bratemex.dianzi.card.R;
import com.bratemex.dianzi.card.entity.CardModel;
import com.bratemex.dianzi.card.entity.ColorModel;
import com.bratemex.dianzi.card.util.BitmapUtils;
import com.bratemex.dianzi.card.view.stickers.BaseTextSticker;
import com.bratemex.dianzi.card.view.stickers.Sticker;
import com.bratemex.dianzi.card.view.stickers.StickerUtils;
import com.bratemex.dianzi.card.view.stickers.StickerView;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;

import java.io.File;

/**
 *  模板视图
 */
public class ModelView extends ConstraintLayout {

    /**
     * Background image whose laid-out size defines the card area used for scaling and for cropping
     * screenshots. It is used without null checks, so every inflated layout needs this id.
     */
    private ImageView mBg; // 底

    private TextView mCompany; // company
    /**
     * Receives the same company text and visibility as mCompany. Either view may be absent from a
     * layout; it then stays null and is skipped.
     */
    private TextView mCompanyNone; // company
    private ImageView mNameIcon; // icon
    private TextView mName; // name
    /**
     * Paired with mName in showInfo and given the same text and visibility.
     */
    private TextView mNameNone; // name

    private TextView mPosition; // position
    /**
     * Paired with mPosition in showInfo and given the same text and visibility.
     */
    private TextView mPositionNone; // position

    private ImageView mTelIcon; // icon
    private TextView mTel; // tel

    private ImageView mEamilIcon; // icon
    private TextView mEamil; // eamil

    private ImageView mWebIcon; // icon
    private TextView mWeb; // web

    private ImageView mAddrIcon; // icon
    private TextView mAddr; // addr

    /**
     * Shows the side's foreground image. showForegroundFront and showForegroundReverse use it
     * without null checks, so layouts shown through them need this id.
     */
    private ImageView mForeground; // 前景图

    /**
     * Hosts user stickers. It is null when the layout lacks it, so every sticker method checks it
     * first.
     */
    private StickerView mStickerView; //贴纸控件

    /**
     * Model shared by all show and update methods. It is replaced by setCardInfoModel,
     * setModelFront and setModelReverse, and mutated in place by the update methods.
     */
    private CardModel mCardModel;

    public ModelView(@NonNull Context context) {
        super(context);
        mCardModel = new CardModel();
        // Starts from a default model's front layout so the view has children before setModelFront
        // is called.
        init(context, mCardModel.getFrontLayout());
    }

    public ModelView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mCardModel = new CardModel();
        init(context, mCardModel.getFrontLayout());
    }

    public ModelView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mCardModel = new CardModel();
        init(context, mCardModel.getFrontLayout());
    }

    //---------------------------------程序逻辑相关-----------------------------------

    private void init(Context context, int layoutId) {
        // attachToRoot true adds the layout's root as child 0 of this view; showCardSide later
        // reads that child as the parent of the scalable views.
        LayoutInflater.from(context).inflate(layoutId, this, true);
        initView();
    }

    private void initView() {
        // findViewById returns null for ids the current layout does not contain, which is why most
        // show methods null-check these fields.
        mBg = findViewById(R.id.bg);
        mCompany = findViewById(R.id.company);
        mCompanyNone = findViewById(R.id.company_none);
        mNameIcon = findViewById(R.id.name_icon);
        mName = findViewById(R.id.username);
        mNameNone = findViewById(R.id.username_none);
        mPosition = findViewById(R.id.position);
        mPositionNone = findViewById(R.id.position_none);
        mTelIcon = findViewById(R.id.tel_icon);
        mTel = findViewById(R.id.tel);
        mEamilIcon = findViewById(R.id.eamil_icon);
        mEamil = findViewById(R.id.eamil);
        mWebIcon = findViewById(R.id.web_icon);
        mWeb = findViewById(R.id.web);
        mAddrIcon = findViewById(R.id.addr_icon);
        mAddr = findViewById(R.id.addr);
        mForeground = findViewById(R.id.foreground);
        mStickerView = findViewById(R.id.sticker_view);
    }

    /**
     * 合并背景和贴纸再保存为一张图片
     *
     * @param backgroundPath 背景图
     * @param callback       保存完成时的回调
     */
    private void composeAndSave(String backgroundPath, SaveForegroundCallback callback) {
        // The sticker layer is flattened first. It becomes the final image when there is no usable
        // background.
        Bitmap stickerBitmap = mStickerView.createBitmap();
        // Merges only when the path is non-empty and the file exists; otherwise the stickers are
        // saved alone.
        if (!(TextUtils.isEmpty(backgroundPath) || !new File(backgroundPath).exists())) {
            Bitmap backgroundBitmap = BitmapFactory.decodeFile(backgroundPath);
            stickerBitmap = BitmapUtils.mergeBitmaps(backgroundBitmap, stickerBitmap);
        }
        // Runs on the worker thread started by saveForeground, so the decode, merge and file write
        // stay off the main thread.
        String currentPath = BitmapUtils.saveBitmapToDir(getContext(), stickerBitmap, App.getInstance().getSaveDir());
        // The result is handed back on the main thread so the callback can touch views.
        new Handler(Looper.getMainLooper()).post(() -> notifySaved(callback, currentPath));
    }

    private void notifySaved(SaveForegroundCallback callback, String currentPath) {
        // Unlocks the sticker view that saveForeground locked before starting the save.
        mStickerView.setLocked(false);
        callback.onSave(currentPath);
    }

    /**
     * Multiplies a child's fixed size, margins, padding and text size by scale, in place. For
     * example, with scale 0.5 a width of 300px becomes 150, a 20px margin becomes 10 and 32px text
     * becomes 16px. Applying it twice compounds (0.5 then 0.5 gives 0.25); each setModelFront or
     * setModelReverse inflates new views, so they start from the layout's values.
     */
    private void scaleChildren(View view, float scale) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        int originalWidth = layoutParams.width;
        // MATCH_PARENT and WRAP_CONTENT are negative flags, not sizes, so they are left as they
        // are; multiplying them would turn them into other values.
        if (originalWidth != ViewGroup.LayoutParams.MATCH_PARENT && originalWidth != ViewGroup.LayoutParams.WRAP_CONTENT) {
            layoutParams.width = (int) (originalWidth * scale); // 缩放宽度
        }
        int originalHeight = layoutParams.height;
        if (originalHeight != ViewGroup.LayoutParams.MATCH_PARENT && originalHeight != ViewGroup.LayoutParams.WRAP_CONTENT) {
            layoutParams.height = (int) (originalHeight * scale); // 缩放高度
        }
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
            marginLayoutParams.leftMargin = (int) (marginLayoutParams.leftMargin * scale); // 缩放左边距
            marginLayoutParams.rightMargin = (int) (marginLayoutParams.rightMargin * scale); // 缩放右边距
            marginLayoutParams.topMargin = (int) (marginLayoutParams.topMargin * scale); // 缩放上边距
            marginLayoutParams.bottomMargin = (int) (marginLayoutParams.bottomMargin * scale); // 缩放下边距
        }
        view.setLayoutParams(layoutParams); // 提交修改后的布局属性

        view.setPadding(
                (int) (view.getPaddingLeft() * scale),
                (int) (view.getPaddingTop() * scale),
                (int) (view.getPaddingRight() * scale),
                (int) (view.getPaddingBottom() * scale)
        ); // 缩放Padding

        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            float textSize = textView.getTextSize(); // 单位是像素 (px)
            // COMPLEX_UNIT_PX keeps the value in pixels; the default sp unit would apply the
            // density scale a second time.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize * scale); // 缩放文字大小
        }
    }

    /**
     * Reached through autoScale's post so the background has been laid out. getBgWidth returns 0
     * before that, which would give a factor of 0 and shrink every scaled child to nothing.
     */
    private void showCardSide(boolean isFront) {
        int screenWidth = QMUIDisplayHelper.getScreenWidth(getContext());
        int bgWidth = getBgWidth();
        // The factor is bgWidth divided by the screen width. For example, 900 / 1080 gives
        // about 0.833. When the two are equal, nothing is scaled.
        if (bgWidth != screenWidth) {
            float scaleFactor = bgWidth * 1.0f / screenWidth;
            // Child 0 is the root inflated by init, and the cast requires that root to be a
            // ViewGroup.
            ViewGroup parentView = (ViewGroup) getChildAt(0);
            // Index 0 and the last two children of that root keep their size; only the ones in
            // between are scaled. With 10 children, indexes 1 through 7 are scaled.
            for (int i = 1; i < parentView.getChildCount() - 2; i++) {
                scaleChildren(parentView.getChildAt(i), scaleFactor);
            }
        }
        showModel();
        // 显示前景
        if (isFront) {
            showForegroundFront();
        } else {
            showForegroundReverse();
        }
    }

    /**
     * Alpha progress is inverted: 0 gives alpha 1 (opaque) and 255 gives 0. For example, 51 gives
     * 204/255 = 0.8. Only the main text views are faded; the *_none views keep their alpha.
     */
    private void showInfoAlpha() {
        float progress = (255 - mCardModel.getInfoAlphaProgress()) / 255f;
        if (mCompany != null) {
            mCompany.setAlpha(progress);
        }
        if (mName != null) {
            mName.setAlpha(progress);
        }
        if (mPosition != null) {
            mPosition.setAlpha(progress);
        }
        if (mTel != null) {
            mTel.setAlpha(progress);
        }
        if (mEamil != null) {
            mEamil.setAlpha(progress);
        }
        if (mWeb != null) {
            mWeb.setAlpha(progress);
        }
        if (mAddr != null) {
            mAddr.setAlpha(progress);
        }
    }

    /**
     * Same colour for the main text views only; the *_none counterparts keep the colour from the
     * layout.
     */
    private void showInfoColor() {
        int color = mCardModel.getInfoColorModel().getColor();
        if (mCompany != null) {
            mCompany.setTextColor(color);
        }
        if (mName != null) {
            mName.setTextColor(color);
        }
        if (mPosition != null) {
            mPosition.setTextColor(color);
        }
        if (mTel != null) {
            mTel.setTextColor(color);
        }
        if (mEamil != null) {
            mEamil.setTextColor(color);
        }
        if (mWeb != null) {
            mWeb.setTextColor(color);
        }
        if (mAddr != null) {
            mAddr.setTextColor(color);
        }
    }

    /**
     * Empty or null values make a view INVISIBLE rather than GONE, so it keeps its space and the
     * layout does not shift. Each main view and its *_none counterpart get the same text and
     * visibility. Icons are never hidden here.
     */
    private void showInfo() {
        if (mCardModel == null) return;
        if (mCompany != null) {
            if (TextUtils.isEmpty(mCardModel.getCompany())) {
                mCompany.setVisibility(View.INVISIBLE);
            } else {
                mCompany.setVisibility(View.VISIBLE);
                mCompany.setText(mCardModel.getCompany());
            }
        }
        if (mCompanyNone != null) {
            if (TextUtils.isEmpty(mCardModel.getCompany())) {
                mCompanyNone.setVisibility(View.INVISIBLE);
            } else {
                mCompanyNone.setVisibility(View.VISIBLE);
                mCompanyNone.setText(mCardModel.getCompany());
            }
        }
        if (mName != null) {
            if (TextUtils.isEmpty(mCardModel.getName())) {
                mName.setVisibility(View.INVISIBLE);
            } else {
                mName.setVisibility(View.VISIBLE);
                mName.setText(mCardModel.getName());
            }
        }
        if (mNameNone != null) {
            if (TextUtils.isEmpty(mCardModel.getName())) {
                mNameNone.setVisibility(View.INVISIBLE);
            } else {
                mNameNone.setVisibility(View.VISIBLE);
                mNameNone.setText(mCardModel.getName());
            }
        }
        if (mPosition != null) {
            if (TextUtils.isEmpty(mCardModel.getPosition())) {
                mPosition.setVisibility(View.INVISIBLE);
            } else {
                mPosition.setVisibility(View.VISIBLE);
                mPosition.setText(mCardModel.getPosition());
            }
        }
        if (mPositionNone != null) {
            if (TextUtils.isEmpty(mCardModel.getPosition())) {
                mPositionNone.setVisibility(View.INVISIBLE);
            } else {
                mPositionNone.setVisibility(View.VISIBLE);
                mPositionNone.setText(mCardModel.getPosition());
            }
        }
        if (mTel != null) {
            if (TextUtils.isEmpty(mCardModel.getTel())) {
                mTel.setVisibility(View.INVISIBLE);
            } else {
                mTel.setVisibility(View.VISIBLE);
                mTel.setText(mCardModel.getTel());
            }
        }
        if (mEamil != null) {
            if (TextUtils.isEmpty(mCardModel.getEmail())) {
                mEamil.setVisibility(View.INVISIBLE);
            } else {
                mEamil.setVisibility(View.VISIBLE);
                mEamil.setText(mCardModel.getEmail());
            }
        }
        if (mWeb != null) {
            if (TextUtils.isEmpty(mCardModel.getWeb())) {
                mWeb.setVisibility(View.INVISIBLE);
            } else {
                mWeb.setVisibility(View.VISIBLE);
                mWeb.setText(mCardModel.getWeb());
            }
        }
        if (mAddr != null) {
            if (TextUtils.isEmpty(mCardModel.getAddr())) {
                mAddr.setVisibility(View.INVISIBLE);
            } else {
                mAddr.setVisibility(View.VISIBLE);
                mAddr.setText(mCardModel.getAddr());
            }
        }
    }

    /**
     * Uses the same inverted 0–255 scale as showInfoAlpha, applied to the icon views.
     */
    private void showIconAlpha() {
        float progress = (255 - mCardModel.getIconAlphaProgress()) / 255f;
        if (mNameIcon != null) {
            mNameIcon.setAlpha(progress);
        }
        if (mTelIcon != null) {
            mTelIcon.setAlpha(progress);
        }
        if (mEamilIcon != null) {
            mEamilIcon.setAlpha(progress);
        }
        if (mWebIcon != null) {
            mWebIcon.setAlpha(progress);
        }
        if (mAddrIcon != null) {
            mAddrIcon.setAlpha(progress);
        }
    }

    /**
     * ImageView.setColorFilter(int) tints with SRC_ATOP, so each icon keeps its shape and takes
     * the single colour.
     */
    private void showIconColor() {
        int color = mCardModel.getIconColorModel().getColor();
        if (mNameIcon != null) {
            mNameIcon.setColorFilter(color);
        }
        if (mTelIcon != null) {
            mTelIcon.setColorFilter(color);
        }
        if (mEamilIcon != null) {
            mEamilIcon.setColorFilter(color);
        }
        if (mWebIcon != null) {
            mWebIcon.setColorFilter(color);
        }
        if (mAddrIcon != null) {
            mAddrIcon.setColorFilter(color);
        }
    }

    /**
     * 显示模板
     */
    private void showModel() {
        // Applies the full model to newly inflated views, which otherwise show the layout's own
        // text, colours and alpha.
        showInfo();
        showInfoColor();
        showIconColor();
        showInfoAlpha();
        showIconAlpha();
    }

    /**
     * 设置当前卡片数据
     *
     * @param cardModel 当前卡片数据
     */
    public void setCardInfoModel(CardModel cardModel) {
        // Null is ignored. Only texts and visibility are refreshed; the new model's colours and
        // alpha take effect on the next showModel or update call.
        if (cardModel == null) return;
        mCardModel = cardModel;
        showInfo();
    }

    public CardModel getCardInfoModel() {
        return mCardModel;
    }

    /**
     * 设置当前正面视图
     *
     * @param cardModel 卡片数据
     */
    public void setModelFront(CardModel cardModel) {
        if (cardModel == null) return;
        // Old children are dropped before inflating so the view holds a single layout root, which
        // showCardSide reads as child 0.
        removeAllViews();
        // reinitModel overwrites the model's layouts and background drawables according to its
        // index before the front layout is inflated.
        mCardModel = reinitModel(cardModel);
        init(getContext(), mCardModel.getFrontLayout());
        // The fields bound by initView now point into the new layout. autoScale sets the front
        // background and finishes asynchronously.
        autoScale(true);
    }

    /**
     * 显示正面前景
     */
    public void showForegroundFront() {
        // Glide loads the front foreground at its original size. An empty value hides the view but
        // keeps its space.
        if (TextUtils.isEmpty(mCardModel.getForegroundFront())) {
            mForeground.setVisibility(View.INVISIBLE);
        } else {
            mForeground.setVisibility(View.VISIBLE);
            Glide.with(getContext())
                    .load(mCardModel.getForegroundFront())
                    .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                    .into(mForeground);
        }
    }

    /**
     * 设置当前反面视图
     *
     * @param cardModel 卡片数据
     */
    public void setModelReverse(CardModel cardModel) {
        if (cardModel == null) return;
        removeAllViews();
        // Unlike setModelFront, the model is used as given, so its reverse layout and reverse
        // background must already be set, for example by reinitModel.
        mCardModel = cardModel;
        init(getContext(), mCardModel.getReverseLayout());
        autoScale(false);
    }

    /**
     * 显示反面前景
     */
    public void showForegroundReverse() {
        if (TextUtils.isEmpty(mCardModel.getForegroundReverse())) {
            mForeground.setVisibility(View.INVISIBLE);
        } else {
            mForeground.setVisibility(View.VISIBLE);
            Glide.with(getContext())
                    .load(mCardModel.getForegroundReverse())
                    .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                    .into(mForeground);
        }
    }

    /**
     * 重新设置模板:替换布局
     *
     * @return 模板
     */
    public CardModel reinitModel(CardModel cardModel) {
        // Mutates and returns the same object. Indices 2 to 15 pick their numbered layouts and
        // backgrounds; any other value, including 0, 1 or 16, falls to the unnumbered defaults.
        switch (cardModel.getModelIndex()) {
            case 15:
                cardModel.setFrontLayout(R.layout.item_model_15_front);
                cardModel.setReverseLayout(R.layout.item_model_15_reverse);
                cardModel.setFront(R.drawable.bg_15_front);
                cardModel.setReverse(R.drawable.bg_15_reverse);
                break;
            case 14:
                cardModel.setFrontLayout(R.layout.item_model_14_front);
                cardModel.setReverseLayout(R.layout.item_model_14_reverse);
                cardModel.setFront(R.drawable.bg_14_front);
                cardModel.setReverse(R.drawable.bg_14_reverse);
                break;
            case 13:
                cardModel.setFrontLayout(R.layout.item_model_13_front);
                cardModel.setReverseLayout(R.layout.item_model_13_reverse);
                cardModel.setFront(R.drawable.bg_13_front);
                cardModel.setReverse(R.drawable.bg_13_reverse);
                break;
            case 12:
                cardModel.setFrontLayout(R.layout.item_model_12_front);
                cardModel.setReverseLayout(R.layout.item_model_12_reverse);
                cardModel.setFront(R.drawable.bg_12_front);
                cardModel.setReverse(R.drawable.bg_12_reverse);
                break;
            case 11:
                cardModel.setFrontLayout(R.layout.item_model_11_front);
                cardModel.setReverseLayout(R.layout.item_model_11_reverse);
                cardModel.setFront(R.drawable.bg_11_front);
                cardModel.setReverse(R.drawable.bg_11_reverse);
                break;
            case 10:
                cardModel.setFrontLayout(R.layout.item_model_10_front);
                cardModel.setReverseLayout(R.layout.item_model_10_reverse);
                cardModel.setFront(R.drawable.bg_10_front);
                cardModel.setReverse(R.drawable.bg_10_reverse);
                break;
            case 9:
                cardModel.setFrontLayout(R.layout.item_model_9_front);
                cardModel.setReverseLayout(R.layout.item_model_9_reverse);
                cardModel.setFront(R.drawable.bg_9_front);
                cardModel.setReverse(R.drawable.bg_9_reverse);
                break;
            case 8:
                cardModel.setFrontLayout(R.layout.item_model_8_front);
                cardModel.setReverseLayout(R.layout.item_model_8_reverse);
                cardModel.setFront(R.drawable.bg_8_front);
                cardModel.setReverse(R.drawable.bg_8_reverse);
                break;
            case 7:
                cardModel.setFrontLayout(R.layout.item_model_7_front);
                cardModel.setReverseLayout(R.layout.item_model_7_reverse);
                cardModel.setFront(R.drawable.bg_7_front);
                cardModel.setReverse(R.drawable.bg_7_reverse);
                break;
            case 6:
                cardModel.setFrontLayout(R.layout.item_model_6_front);
                cardModel.setReverseLayout(R.layout.item_model_6_reverse);
                cardModel.setFront(R.drawable.bg_6_front);
                cardModel.setReverse(R.drawable.bg_6_reverse);
                break;
            case 5:
                cardModel.setFrontLayout(R.layout.item_model_5_front);
                cardModel.setReverseLayout(R.layout.item_model_5_reverse);
                cardModel.setFront(R.drawable.bg_5_front);
                cardModel.setReverse(R.drawable.bg_5_reverse);
                break;
            case 4:
                cardModel.setFrontLayout(R.layout.item_model_4_front);
                cardModel.setReverseLayout(R.layout.item_model_4_reverse);
                cardModel.setFront(R.drawable.bg_4_front);
                cardModel.setReverse(R.drawable.bg_4_reverse);
                break;
            case 3:
                cardModel.setFrontLayout(R.layout.item_model_3_front);
                cardModel.setReverseLayout(R.layout.item_model_3_reverse);
                cardModel.setFront(R.drawable.bg_3_front);
                cardModel.setReverse(R.drawable.bg_3_reverse);
                break;
            case 2:
                cardModel.setFrontLayout(R.layout.item_model_2_front);
                cardModel.setReverseLayout(R.layout.item_model_2_reverse);
                cardModel.setFront(R.drawable.bg_2_front);
                cardModel.setReverse(R.drawable.bg_2_reverse);
                break;
            default:
                cardModel.setFrontLayout(R.layout.item_model_front);
                cardModel.setReverseLayout(R.layout.item_model_reverse);
                cardModel.setFront(R.drawable.bg_front);
                cardModel.setReverse(R.drawable.bg_reverse);
                break;
        }
        return cardModel;
    }

    /**
     * 刷新当前卡片信息透明度
     *
     * @param progress 透明度进度
     */
    public void updateInfoAlpha(int progress) {
        // Stores the value on the model first so later showModel calls reapply it, then repaints
        // only the text alpha.
        mCardModel.setInfoAlphaProgress(progress);
        showInfoAlpha();
    }

    /**
     * 刷新当前卡片信息图标颜色
     *
     * @param iconColorModel 当前卡片信息图标颜色
     */
    public void updateIconColor(ColorModel iconColorModel) {
        mCardModel.setIconColorModel(iconColorModel);
        showIconColor();
    }

    /**
     * 刷新当前卡片信息图标透明度
     *
     * @param progress 透明度进度
     */
    public void updateIconAlpha(int progress) {
        mCardModel.setIconAlphaProgress(progress);
        showIconAlpha();
    }

    /**
     * 刷新当前卡片信息颜色
     *
     * @param infoColor 当前卡片信息颜色
     */
    public void updateInfoColor(ColorModel infoColor) {
        mCardModel.setInfoColorModel(infoColor);
        showInfoColor();
    }

    /**
     * 获取当前卡片区域的截图
     *
     * @return bitmap
     */
    public Bitmap getCurrentBitmap() {
        // getX and getY give mBg's position within its parent; they are used here as the crop
        // origin in a capture of this whole view.
        float cardX = mBg.getX();
        float cardY = mBg.getY();
        int cardWidth = getBgWidth();
        int cardHeight = getBgHeight();
        Bitmap screenshot = BitmapUtils.captureView(this);
        // Bitmap.createBitmap throws IllegalArgumentException if the rectangle reaches past the
        // screenshot or has zero width or height, so this needs a laid-out background.
        return Bitmap.createBitmap(screenshot, (int) cardX, (int) cardY, cardWidth, cardHeight, null, false);
    }

    /**
     * 保存组合后的背景
     *
     * @param backgroundPath 当前背景图路径
     */
    public void saveForeground(String backgroundPath, SaveForegroundCallback callback) {
        // Without a callback nothing happens. With no sticker view or no stickers, the background
        // path is reported at once on the caller's thread and no file is written.
        if (callback == null) return;
        if (mStickerView == null || mStickerView.isNoneSticker()) {
            callback.onSave(backgroundPath);
        } else {
            // Locks the sticker view for the duration of the save; notifySaved unlocks it on the
            // main thread.
            mStickerView.setLocked(true);
            // Composing and writing the file run on a new thread for each save.
            new Thread(() -> {
                composeAndSave(backgroundPath, callback);
            }).start();
        }
    }

    //---------------------------------贴纸相关-----------------------------------

    /**
     * 刷新当前贴纸
     *
     * @param textColor 文字颜色
     * @param progress  透明度
     */
    public void refreshCurrentSticker(ColorModel textColor, int progress) {
        // Only text stickers take colour and alpha; with another sticker type or no selection
        // nothing changes. postInvalidate requests a redraw and may be called from any thread.
        if (mStickerView != null) {
            Sticker currentSticker = mStickerView.getCurrentSticker();
            if (currentSticker instanceof BaseTextSticker) {
                BaseTextSticker baseTextSticker = (BaseTextSticker) currentSticker;
                baseTextSticker.setColorModel(textColor);
                baseTextSticker.setAlpha(progress);
                mStickerView.postInvalidate();
            }
        }
    }

    /**
     * 刷新当前贴纸
     *
     * @param progress 透明度
     */
    public void refreshCurrentSticker(int progress) {
        // Alpha-only variant; the sticker's text colour is kept.
        if (mStickerView != null) {
            Sticker currentSticker = mStickerView.getCurrentSticker();
            if (currentSticker instanceof BaseTextSticker) {
                ((BaseTextSticker) currentSticker).setAlpha(progress);
                mStickerView.postInvalidate();
            }
        }
    }

    /**
     * 按背景宽度与屏幕宽度之比缩放卡片内控件
     *
     * @param isFront 是否是正面
     */
    public void autoScale(boolean isFront) {
        // The drawable ids come from the model, normally set by reinitModel. The rest is posted on
        // mBg so it runs after pending layout has given mBg its size.
        mBg.setImageResource(isFront ? mCardModel.getFront() : mCardModel.getReverse());
        mBg.post(() -> showCardSide(isFront));
    }

    /**
     * 添加带资源ID的贴纸，封装Sticker相关类生成
     *
     * @param resId 资源id
     */
    public void addResSticker(int resId) {
        // Sticker creation is delegated to StickerUtils; without a sticker view the call is
        // ignored.
        if (mStickerView != null) {
            StickerUtils.addSticker(mStickerView, resId);
        }
    }

    /**
     * 添加带Drawable对象的贴纸，封装Sticker相关类生成
     *
     * @param drawable drawable
     */
    public void addDrawableSticker(Drawable drawable) {
        if (mStickerView != null) {
            StickerUtils.addSticker(mStickerView, drawable);
        }
    }

    /**
     * 添加文字贴纸
     *
     * @param text      文字
     * @param textColor 文字颜色
     * @param progress  透明度
     */
    public void addTextSticker(String text, ColorModel textColor, int progress) {
        if (mStickerView != null) {
            StickerUtils.addTextSticker(mStickerView, text, textColor, progress);
        }
    }

    /**
     * 设置贴纸编辑监听
     *
     * @param onCheckStickerListener 贴纸编辑监听
     */
    public void setOnCheckStickerListener(StickerView.OnCheckStickerListener onCheckStickerListener) {
        if (mStickerView != null) {
            mStickerView.setOnCheckStickerListener(onCheckStickerListener);
        }
    }

    /**
     * 取消当前贴纸的选中状态
     */
    public void setCurretStickerLoseFocus() {
        if (mStickerView != null) {
            // Passing null clears the selection, so refreshCurrentSticker has no target until
            // another sticker is picked.
            mStickerView.setCurrentSticker(null);
        }
    }

    //-----------------------------getter------------------------------------

    public int getBgHeight() {
        // Height in px of the laid-out background; 0 before its first layout.
        return mBg.getHeight();
    }

    public int getBgWidth() {
        return mBg.getWidth();
    }

    /**
     * Receives either the unchanged background path, on the caller's thread, or the path of the
     * newly saved composed image, on the main thread.
     */
    public interface SaveForegroundCallback {
        void onSave(String path);
    }

}
