// Stand-in for the Huawei HMF tasks API of the HMS push SDK, which no registry serves: a task
// that has already finished, with its result or its failure.
package com.huawei.hmf.tasks;

public class Task<TResult> {
    private final Exception exception;

    public Task(Exception exception) {
        this.exception = exception;
    }

    public boolean isSuccessful() {
        return exception == null;
    }

    public Exception getException() {
        return exception;
    }

    /** The task is already complete, so the listener is called at once. */
    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        listener.onComplete(this);
        return this;
    }
}
