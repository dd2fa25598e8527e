/*
 * Template for every screen. onCreate stores the activity as mContext and mActivity, optionally
 * makes the status bar translucent, inflates getLayoutId and then calls init, so subclasses can
 * find their views in init. It keeps one loading dialog at a time. Its tip dialogs close by
 * themselves after 1500 ms. A storage permission request ends in the overridable
 * onPermissionSuccess.
 */
package com.bratemex.dianzi.card.base;

import android.Manifest;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.bratemex.dianzi.card.view.ProgressLoadingDialog;
import com.doris.media.picker.utils.permission.PermissionUtils;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

/**
 * 所有页面的基类：加载布局、加载框、提示和存储权限
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected Context mContext;
    protected BaseActivity mActivity;

    private ProgressLoadingDialog loadingDialog;

    protected abstract int getLayoutId();

    protected abstract void init();

    protected boolean isTransparentStatusBar() {
        return false;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        mActivity = this;
        // Checked before setContentView, so the window style is set before the layout is inflated.
        if (isTransparentStatusBar()) {
            QMUIStatusBarHelper.translucent(this);
        }
        setContentView(getLayoutId());
        init();
    }

    public void showLoading(String msg) {
        // Dismisses any earlier dialog first, so repeated calls leave only one on screen before
        // the field is replaced.
        hideLoading();
        loadingDialog = new ProgressLoadingDialog(this, msg, false);
        loadingDialog.show();
    }

    public void hideLoading() {
        // Does nothing if showLoading was never called; the field keeps the dismissed dialog, so a
        // second call only dismisses it again.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    public void showTip(View anchor, String msg) {
        showTipDialog(anchor, QMUITipDialog.Builder.ICON_TYPE_NOTHING, msg);
    }

    public void showTopBarMessage(View anchor, String msg) {
        showTipDialog(anchor, QMUITipDialog.Builder.ICON_TYPE_INFO, msg);
    }

    public void showSuccessTip(View anchor, String msg) {
        showTipDialog(anchor, QMUITipDialog.Builder.ICON_TYPE_SUCCESS, msg);
    }

    public void showWarningTip(View anchor, String msg) {
        showTipDialog(anchor, QMUITipDialog.Builder.ICON_TYPE_FAIL, msg);
    }

    /**
     * Static and package-visible so that BaseFragment can reuse it. The dismiss is posted on the
     * anchor view, so it runs 1500 ms later on that view's message queue.
     */
    static void showTipDialog(View anchor, int iconType, String msg) {
        QMUITipDialog dialog = new QMUITipDialog.Builder(anchor.getContext())
                .setIconType(iconType)
                .setTipWord(msg)
                .create();
        dialog.show();
        anchor.postDelayed(dialog::dismiss, 1500);
    }

    /**
     * 申请存储权限，获得后回调 onPermissionSuccess
     */
    protected void saveWithPermission() {
        // onPermissionSuccess is passed as the callback; subclasses override it to do the actual
        // save.
        PermissionUtils.requestPermissions(this, "用于保存名片到本地。", this::onPermissionSuccess,
                Manifest.permission.MANAGE_EXTERNAL_STORAGE);
    }

    protected void onPermissionSuccess() {
    }
}
