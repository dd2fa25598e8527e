package com.rxjava.rxlife;

import androidx.lifecycle.LifecycleOwner;

/**
 * Stand-in for RxLife (com.rxjava.rxlife, RxJava3 flavour, not served here): converters that tie
 * an Observable's subscription to a LifecycleOwner (disposed at ON_DESTROY).
 */
public final class RxLife {

    private RxLife() {
    }

    /** The subscription ends at the owner's ON_DESTROY; the downstream runs on the main thread. */
    public static <T> RxConverter<T> toMain(LifecycleOwner owner) {
        return upstream -> new ObservableLife<>(upstream, owner);
    }
}
