/*
 * Contract for a cancellable task: wait for it, ask it to stop, or fetch its result.
 */
package com.obtedor.xcard.util.imgcrop.copy;

import java.util.concurrent.ExecutionException;

public interface Cancelable<T> {
    void await() throws InterruptedException;

    boolean requestCancel();

    T get() throws InterruptedException, ExecutionException;
}
