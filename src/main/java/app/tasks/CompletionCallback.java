/*
 * Callback that receives a finished Task; ExecutorCompleteListener runs it on its executor.
 */
package app.tasks;

public interface CompletionCallback<TResult> {
    void onComplete(Task<TResult> task);
}
