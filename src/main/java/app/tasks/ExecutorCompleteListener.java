/*
 * Queue listener that moves callback delivery onto an executor. onComplete submits a
 * CompletionRunnable, and that job later invokes the stored callback.
 */
package app.tasks;

import java.util.concurrent.Executor;

import javax.annotation.concurrent.GuardedBy;

public final class ExecutorCompleteListener<TResult> implements OnCompleteListener<TResult> {
    public final Object    lock          = new Object();
    public final  Executor executor;
    @GuardedBy("lock")
    public        CompletionCallback<TResult> listener;

    public ExecutorCompleteListener(Executor executor, CompletionCallback<TResult> listener) {
        this.executor = executor;
        this.listener = listener;
    }

    @Override
    public final void onComplete(Task<TResult> task) {
        synchronized (lock) {
            // When the callback is null, nothing is submitted. CompletionRunnable repeats the
            // check because the public field may be cleared before the job runs.
            if (listener == null) {
                return;
            }
        }
        executor.execute(new CompletionRunnable<>(this, task));
    }
}
