/*
 * Keeps completion listeners in first-in, first-out order and runs each one once when a Task
 * drains the queue. Adding a listener only enqueues it. Task starts a drain when it completes or
 * through drainListenersIfComplete. The draining flag lets only one thread run listeners at a
 * time; a second drain call returns at once and leaves the work to the running loop.
 */
package app.tasks;

import java.util.ArrayDeque;
import java.util.Queue;

import javax.annotation.concurrent.GuardedBy;

public final class CompletionQueue<TResult> {

    @GuardedBy("lock")
    public Queue<OnCompleteListener<TResult>> listeners;
    @GuardedBy("lock")
    public        boolean                     draining;
    public final  Object                      lock = new Object();

    public final void addListener(OnCompleteListener<TResult> listener) {
        synchronized (lock) {
            // The deque is created lazily, so drainListeners returns at once on a queue that never
            // had a listener.
            if (listeners == null) {
                listeners = new ArrayDeque<>();
            }
            listeners.add(listener);
        }
    }

    public final void drainListeners(Task<TResult> task) {
        synchronized (lock) {
            if (listeners == null || draining) {
                return;
            }
            draining = true;
        }
        while (true) {
            OnCompleteListener<TResult> listener;
            synchronized (lock) {
                if ((listener = listeners.poll()) == null) {
                    draining = false;
                    return;
                }
            }
            // The listener is called outside the lock, so it may add more listeners, and this same
            // loop then polls them.
            listener.onComplete(task);
        }
    }
}
