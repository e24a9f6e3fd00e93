// Stand-in for the RxLife library (not served by a registry): an Observable observed on the main
// thread and disposed when its lifecycle owner reaches ON_DESTROY.
package com.rxjava.rxlife;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;

public final class ObservableLife<T> {
    private final Observable<T> upstream;
    private final LifecycleOwner owner;

    ObservableLife(Observable<T> upstream, LifecycleOwner owner) {
        this.upstream = upstream;
        this.owner = owner;
    }

    /** Call on the main thread. */
    public void subscribe(Consumer<? super T> onNext, Consumer<? super Throwable> onError) {
        // Returns nothing, unlike RxLife, whose subscribe returns the Disposable.
        bound().subscribe(onNext, onError);
    }

    /** Call on the main thread. */
    public void subscribe(Observer<? super T> observer) {
        bound().subscribe(observer);
    }

    private Observable<T> bound() {
        return upstream.observeOn(AndroidSchedulers.mainThread()).doOnSubscribe(this::disposeOnDestroy);
    }

    private void disposeOnDestroy(Disposable disposable) {
        owner.getLifecycle().addObserver((LifecycleEventObserver) (source, event) -> {
            if (event == Lifecycle.Event.ON_DESTROY) disposable.dispose();
        });
    }
}
