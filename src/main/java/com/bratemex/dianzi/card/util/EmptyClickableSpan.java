/*
 * Defines a ClickableSpan whose click handler does nothing.
 */
package com.bratemex.dianzi.card.util;

import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

class EmptyClickableSpan extends ClickableSpan {

    @Override
    public void onClick(@NonNull View widget) {

    }
}
