// Stand-in for Google Play services' Task (not served): a task that is already complete when it
// is made, so a listener added to it is called at once, on the caller's thread.
package com.google.android.gms.tasks;

public class Task<TResult> {

    private final boolean successful;

    public Task(boolean successful) {
        this.successful = successful;
    }

    /**
     * Whether the task completed successfully.
     */
    public boolean isSuccessful() {
        return successful;
    }

    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        listener.onComplete(this);
        return this;
    }
}
