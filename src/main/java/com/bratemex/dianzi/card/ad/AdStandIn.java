/*
 * Runs an after-ad action behind a modal dialog, or runs it at once when AdConfig.adDisabled is
 * set.
 */
package com.bratemex.dianzi.card.ad;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

/**
 * Stand-in for the ad service (not part of this project): a dialog that says it stands for an
 * ad; the after-ad hook runs when the user closes it, or at once when ads are disabled.
 */
final class AdStandIn {

    private AdStandIn() {
    }

    static void show(Context context, Runnable onClosed) {
        if (AdConfig.adDisabled) {
            onClosed.run();
            return;
        }
        // Not cancelable, so neither back nor an outside tap can close it without running
        // onClosed; the close button is what runs it.
        new AlertDialog.Builder(context)
                .setTitle("广告")
                .setMessage("此处为广告位（广告服务的替身）")
                .setCancelable(false)
                .setPositiveButton("关闭", (dialog, which) -> onClosed.run())
                .show();
    }
}
