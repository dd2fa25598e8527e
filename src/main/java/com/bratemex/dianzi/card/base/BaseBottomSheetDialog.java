/*
 * Base for dialogs pinned to the bottom edge. onCreate sets the layout from getLayoutId, then
 * makes the window full width, as tall as its content and placed at the bottom. Only after that
 * does it call initView, so subclasses can find their views there.
 */
package com.bratemex.dianzi.card.base;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;

import com.bratemex.dianzi.card.R;

/**
 * 底部弹窗基类：设置布局，贴底全宽显示，然后调用 initView
 */
public abstract class BaseBottomSheetDialog extends Dialog {

    public BaseBottomSheetDialog(@NonNull Context context) {
        super(context, R.style.BaseDialogTheme);
    }

    protected abstract int getLayoutId();

    protected abstract void initView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        Window window = getWindow();
        // With no window, the sizing is skipped and the theme's default placement stays.
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        initView();
    }
}
