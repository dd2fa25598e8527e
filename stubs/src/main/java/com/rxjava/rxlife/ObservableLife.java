package com.rxjava.rxlife;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;

/**
 * Stand-in for RxLife's ObservableLife (as made by RxLife.toMain): subscribes to the upstream,
 * observes on the main thread, and disposes the subscription when the owner reaches ON_DESTROY
 * (at once when it already has). Subscribe on the main thread.
 */
public class ObservableLife<T> {
    private final Observable<T> upstream;
    private final LifecycleOwner owner;

    ObservableLife(Observable<T> upstream, LifecycleOwner owner) {
        this.upstream = upstream;
        this.owner = owner;
    }

    private Observable<T> source() {
        return upstream.observeOn(AndroidSchedulers.mainThread());
    }

    public Disposable subscribe(Consumer<? super T> onNext) {
        if (destroyed()) return Disposable.disposed();
        return bind(source().subscribe(onNext));
    }

    public Disposable subscribe(Consumer<? super T> onNext, Consumer<? super Throwable> onError) {
        if (destroyed()) return Disposable.disposed();
        return bind(source().subscribe(onNext, onError));
    }

    private boolean destroyed() {
        return owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED;
    }

    private Disposable bind(Disposable disposable) {
        // addObserver runs on the subscribing thread here, while RxLife moves the registration
        // onto the main thread when subscribed elsewhere.
        owner.getLifecycle().addObserver(new LifecycleEventObserver() {
            @Override
            public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    disposable.dispose();
                    source.getLifecycle().removeObserver(this);
                }
            }
        });
        return disposable;
    }
}
