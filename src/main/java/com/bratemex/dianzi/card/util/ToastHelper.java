/*
 * Shows a centred short toast built from the custom_toast layout with an icon and a message.
 * showSuccess and showError each make a new helper on the application context, call initToast and
 * then set the icon and text before showing it. initToast must run first because the setters use
 * the toast and views it creates.
 */
package com.bratemex.dianzi.card.util;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bratemex.dianzi.card.App;
import com.bratemex.dianzi.card.R;

/**
 * 自定义 Toast
 */
public class ToastHelper {
    /**
     * Held so initToast can create the toast and inflate its layout.
     */
    private Context context;
    private Toast toast = null;
    private TextView messageView;
    private ImageView iconView;

    public ToastHelper(Context context) {
        this.context = context;
    }

    public static void showSuccess(String message) {
        ToastHelper toast = new ToastHelper(App.getInstance());
        toast.initToast();
        toast.setIcon(R.mipmap.ic_toast_success);
        toast.setMessage(message);
        toast.show();
    }

    public static void showError(String message) {
        ToastHelper toast = new ToastHelper(App.getInstance());
        toast.initToast();
        toast.setIcon(R.mipmap.ic_toast_error);
        toast.setMessage(message);
        toast.show();
    }

    public void initToast() {
        // Builds the toast only once per helper, so calling this again keeps the existing views.
        if (toast == null) {
            toast = new Toast(context);
            // Inflated without a parent because the toast owns the view.
            View layout = LayoutInflater.from(context).inflate(R.layout.custom_toast, null, false);
            messageView = layout.findViewById(R.id.toast_msg);
            iconView = layout.findViewById(R.id.toast_icon);
            toast.setView(layout);
            setGravity(Gravity.CENTER);
            setDuration(Toast.LENGTH_SHORT);
        }
    }

    public void setGravity(int gravity) {
        toast.setGravity(gravity, 0, 0);
    }

    public void setIcon(int resId) {
        iconView.setImageResource(resId);
    }

    public void setDuration(int duration) {
        toast.setDuration(duration);
    }

    public void setMessage(String text) {
        messageView.setText(text);
    }

    public void show() {
        toast.show();
    }
}
