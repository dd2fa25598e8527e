/*
 * Shows a privacy consent dialog that cannot be cancelled, each time showPrivacy is called, until
 * the user agrees. showPrivacy reads the "first" flag from the LuckyPrivacy preferences and shows
 * the dialog while that flag is true. onCreate binds the views, builds the message with two
 * clickable, coloured spans that open PrivacyActivity, and wires the buttons. Agreeing writes the
 * flag as false and calls onPositiveClick; refusing only calls onNegtiveClick; both then dismiss
 * the dialog.
 */
package com.bratemex.dianzi.card.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.bratemex.dianzi.card.activity.PrivacyActivity;
import com.bratemex.dianzi.card.R;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;

public class PrivacyDialog extends Dialog {
    private TextView negtiveBn;
    /**
     * Must be non-null: both button handlers call it without a check.
     */
    public OnClickBottomListener onClickBottomListener;
    private QMUIAlphaImageButton positiveBn;
    private TextView messageTv;


    public PrivacyDialog(Context context, OnClickBottomListener onClickBottomListener) {
        super(context, R.style.MyDialog);
        this.onClickBottomListener = onClickBottomListener;
    }

    private void onAgreeClick(View view) {
        // Only agreeing clears "first"; refusing leaves it true, so the dialog shows again on the
        // next check.
        getContext().getSharedPreferences("LuckyPrivacy", Context.MODE_PRIVATE).edit().putBoolean("first", false).apply();
        this.onClickBottomListener.onPositiveClick();
        dismiss();
    }

    private void onRefuseClick(View view) {
        this.onClickBottomListener.onNegtiveClick();
        dismiss();
    }

    private void initEvent() {
        this.positiveBn.setOnClickListener(view -> onAgreeClick(view));
        this.negtiveBn.setOnClickListener(view -> onRefuseClick(view));
    }

    private void initView() {
        this.negtiveBn = findViewById(R.id.negtive);
        this.positiveBn = findViewById(R.id.positive);
        this.messageTv = findViewById(R.id.message);
    }

    private void refreshView() {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        spannableStringBuilder.append("(1)《隐私政策》中我们如何收集和使用您的个人信息。\n(2)《隐私政策》中我们如何共享、转让、公开披露您的个人信息。\n用户协议和隐私政策说明：\n阅读完整的《用户协议》和《隐私政策》了解详情信息内容。");
        ClickableSpan userAgreementSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                PrivacyActivity.start(PrivacyDialog.this.getContext(), 1);
            }
        };
        ClickableSpan privacyPolicySpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                PrivacyActivity.start(PrivacyDialog.this.getContext(), 0);
            }
        };
        // 可点击的“用户协议”和“隐私政策”
        spannableStringBuilder.setSpan(userAgreementSpan, 78, 82, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The offsets are fixed character positions in the appended text; any edit to that text
        // must update all four setSpan calls.
        spannableStringBuilder.setSpan(privacyPolicySpan, 85, 89, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        this.messageTv.setText(spannableStringBuilder);
        // The colour spans reuse the same ranges so the clickable words are highlighted.
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#6295FF"));
        ForegroundColorSpan foregroundColorSpan2 = new ForegroundColorSpan(Color.parseColor("#6295FF"));
        spannableStringBuilder.setSpan(foregroundColorSpan, 78, 82, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(foregroundColorSpan2, 85, 89, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod is what routes taps to the ClickableSpans; without it the spans would
        // only render.
        this.messageTv.setMovementMethod(LinkMovementMethod.getInstance());
        // Set again so the TextView shows the builder with the colour spans added after the first
        // setText.
        this.messageTv.setText(spannableStringBuilder);
    }

    public static boolean showPrivacy(Context context, OnClickBottomListener listener) {
        // A missing flag defaults to true, so the dialog shows until agreement has been stored.
        boolean isFirst = context.getSharedPreferences("LuckyPrivacy", Context.MODE_PRIVATE).getBoolean("first", true);
        if (isFirst) {
            new PrivacyDialog(context, listener).show();
        }
        // Returns true when the dialog was shown, letting the caller wait for a button instead of
        // continuing.
        return isFirst;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.layout_dialog_bottom);
        // Neither outside taps nor Back close the dialog, so only the two buttons dismiss it.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        initView();
        refreshView();
        initEvent();
    }

    @Override
    public void show() {
        // super.show triggers onCreate on the first show, so the views are bound before
        // refreshView runs here.
        super.show();
        refreshView();
    }

    public interface OnClickBottomListener {
        void onNegtiveClick();

        void onPositiveClick();
    }
}
