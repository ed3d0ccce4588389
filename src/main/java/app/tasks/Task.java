/*
 * One-shot completion holder. The first set or trySet call records a result or an exception under
 * lock, then drains completionQueue so that queued listeners see the finished task. A set method
 * on a task that is already complete fails its state check. A trySet method instead returns false
 * and leaves the stored outcome untouched. Listeners added after completion run only once
 * drainListenersIfComplete is called.
 */
package app.tasks;

import app.common.Preconditions;

import javax.annotation.concurrent.GuardedBy;

public final class Task<TResult> {
    public final          Object                     lock            = new Object();
    public final CompletionQueue<TResult>            completionQueue = new CompletionQueue<>();
    @GuardedBy("lock")
    public        boolean                            complete;
    @GuardedBy("lock")
    public        TResult                            result;
    @GuardedBy("lock")
    public        Exception                          exception;

    public final void setException(Exception exception) {
        Preconditions.checkNotNull(exception, "Exception must not be null");
        synchronized (lock) {
            Preconditions.checkState(!complete, "Task is already complete");
            complete = true;
            this.exception = exception;
        }
        // The drain runs after the lock is released, so listeners can call back into this task
        // without blocking on it.
        completionQueue.drainListeners(this);
    }

    public final void setResult(TResult result) {
        synchronized (lock) {
            Preconditions.checkState(!complete, "Task is already complete");
            complete = true;
            // result may be null; success is identified by exception staying null, which the null
            // check in setException and trySetException guarantees.
            this.result = result;
        }
        completionQueue.drainListeners(this);
    }

    public final Exception getException() {
        synchronized (lock) {
            return exception;
        }
    }

    public final boolean isSuccessful() {
        synchronized (lock) {
            // This returns false before completion as well as on failure, so callers must not read
            // false as failure.
            return complete && exception == null;
        }
    }

    public final boolean trySetException(Exception exception) {
        Preconditions.checkNotNull(exception, "Exception must not be null");
        synchronized (lock) {
            if(complete){
                return false;
            }
            complete = true;
            this.exception = exception;
        }
        completionQueue.drainListeners(this);
        return true;
    }

    public final boolean trySetResult(TResult result) {
        synchronized (lock) {
            if (complete) {
                return false;
            }
            complete = true;
            this.result = result;
        }
        completionQueue.drainListeners(this);
        return true;
    }

    public final void drainListenersIfComplete() {
        synchronized(lock){
         if(!complete){
             return;
         }
        }
        completionQueue.drainListeners(this);
    }
}
