package com.rxjava.rxlife;

import io.reactivex.rxjava3.core.ObservableConverter;

/**
 * Stand-in for RxLife's RxConverter (the Observable part).
 */
public interface RxConverter<T> extends ObservableConverter<T, ObservableLife<T>> {
}
