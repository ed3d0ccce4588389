/*
 * Executor job that hands a finished task to an ExecutorCompleteListener's callback, checking that
 * callback again when the job runs.
 */
package app.tasks;

public final class CompletionRunnable<TResult> implements Runnable {
    public final ExecutorCompleteListener<TResult> owner;
    public final Task<TResult>           task;

    public CompletionRunnable(ExecutorCompleteListener<TResult> executorListener, Task<TResult> completedTask) {
        owner = executorListener;
        task = completedTask;
    }

    @Override
    public final void run() {
        // Because owner.lock is held during the call, clearing owner.listener waits until a
        // callback already in progress returns.
        synchronized (owner.lock) {
            if (owner.listener != null) {
                owner.listener.onComplete(task);
            }
        }
    }
}
