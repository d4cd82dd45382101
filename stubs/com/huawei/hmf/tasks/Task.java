// Stand-in for the scan kit's task API: work run on a worker thread, whose result or exception goes
// to the listeners added before or after it ends.
package com.huawei.hmf.tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Listeners run on the worker thread or on the thread that adds them, under the task's lock,
 * unlike the scan kit's Task, which calls them on the main thread.
 */
public class Task<T> {
    private final List<OnSuccessListener<T>> successListeners = new ArrayList<>();
    private final List<OnFailureListener> failureListeners = new ArrayList<>();
    private boolean done;
    private T result;
    private Exception error;

    public Task(Callable<T> work) {
        new Thread(() -> {
            try {
                complete(work.call(), null);
            } catch (Exception e) {
                complete(null, e);
            }
        }).start();
    }

    private synchronized void complete(T value, Exception failure) {
        done = true;
        result = value;
        error = failure;
        successListeners.forEach(this::addOnSuccessListener);
        failureListeners.forEach(this::addOnFailureListener);
    }

    public synchronized Task<T> addOnSuccessListener(OnSuccessListener<T> listener) {
        if (!done) {
            successListeners.add(listener);
        } else if (error == null) {
            listener.onSuccess(result);
        }
        return this;
    }

    public synchronized Task<T> addOnFailureListener(OnFailureListener listener) {
        if (!done) {
            failureListeners.add(listener);
        } else if (error != null) {
            listener.onFailure(error);
        }
        return this;
    }
}
