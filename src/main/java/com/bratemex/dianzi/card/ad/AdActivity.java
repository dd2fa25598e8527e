/*
 * Subclasses override adCloseCallBack to continue their flow once the ad is gone.
 */
package com.bratemex.dianzi.card.ad;

import com.bratemex.dianzi.card.base.BaseActivity;

/**
 * 带广告的页面基类。广告服务不在本项目中：showAd 显示一个替身对话框（AdStandIn），
 * 用户关闭后回调 adCloseCallBack；AdConfig.adDisabled 时直接回调。
 */
public abstract class AdActivity extends BaseActivity {

    protected void showAd() {
        AdStandIn.show(this, this::adCloseCallBack);
    }

    /**
     * position and type are ignored, so this overload behaves exactly like showAd().
     */
    protected void showAd(int position, int type) {
        showAd();
    }

    /**
     * 广告关闭后的回调
     */
    protected void adCloseCallBack() {
    }
}
