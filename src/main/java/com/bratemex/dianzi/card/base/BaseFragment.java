/*
 * Base for all fragments. onAttach stores the context and host activity. onCreateView inflates
 * getLayoutId, and onViewCreated then calls initView and initContent in that order. onFirstVisible
 * fires once per instance, on its first onResume. Subclasses that call registerEventBus are
 * unregistered in onDestroy. The loading and tip dialogs follow the same rules as in BaseActivity.
 */
package com.bratemex.dianzi.card.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bratemex.dianzi.card.view.ProgressLoadingDialog;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

import org.greenrobot.eventbus.EventBus;

/**
 * 所有 Fragment 的基类
 */
public abstract class BaseFragment extends Fragment {

    protected Context mContext;
    protected FragmentActivity mActivity;

    /**
     * Starts true and is cleared on the first onResume; a new fragment instance starts over.
     */
    private boolean firstVisible = true;
    private ProgressLoadingDialog loadingDialog;

    protected abstract int getLayoutId();

    protected void initView() {
    }

    protected void initContent() {
    }

    protected void onFirstVisible() {
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = context;
        mActivity = requireActivity();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
        initContent();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (firstVisible) {
            firstVisible = false;
            onFirstVisible();
        }
    }

    protected void registerEventBus() {
        // The isRegistered check makes repeated calls harmless, since EventBus throws when the
        // same subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters in onDestroy, not in onDestroyView, so events still arrive while the
        // fragment has no view, e.g. on the back stack.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    public void showLoading(String msg) {
        hideLoading();
        // requireContext throws when the fragment is not attached, so call this only while it is
        // attached.
        loadingDialog = new ProgressLoadingDialog(requireContext(), msg, false);
        loadingDialog.show();
    }

    public void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    public void showTipOnView(View anchor, String msg) {
        BaseActivity.showTipDialog(anchor, QMUITipDialog.Builder.ICON_TYPE_NOTHING, msg);
    }
}
