package io.reactivex.d;

import io.reactivex.functions.Consumer;
import io.reactivex.Observable;

/**
 * Subclasses must implement b, whose callback accepts disposables.
 */
public abstract class a_2<T> extends Observable<T> {

    public abstract void b(Consumer<? super io.reactivex.disposables.Disposable> callback);
}
