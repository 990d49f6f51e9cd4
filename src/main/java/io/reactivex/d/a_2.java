package io.reactivex.d;

import io.reactivex.c.g;
import io.reactivex.q_2;

/**
 * Subclasses must implement b, whose callback accepts disposables.
 */
public abstract class a_2<T> extends q_2<T> {

    public abstract void b(g<? super io.reactivex.disposables.b> callback);
}
