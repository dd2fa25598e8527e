/*
 * The dialog is shown in the host activity, so call showAd only while the fragment is attached.
 */
package com.bratemex.dianzi.card.ad;

import com.bratemex.dianzi.card.base.BaseFragment;

/**
 * 带广告的 Fragment 基类，广告替身关闭后回调 onAdClosed
 */
public abstract class AdFragment extends BaseFragment {

    protected void showAd() {
        AdStandIn.show(requireActivity(), this::onAdClosed);
    }

    protected void onAdClosed() {
    }
}
