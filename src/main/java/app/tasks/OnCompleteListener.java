/*
 * Listener that CompletionQueue calls directly, on the draining thread, once per registration.
 */
package app.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task <TResult> task);
}
