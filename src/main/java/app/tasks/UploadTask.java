/*
 * Holds one new, incomplete Task, created per instance and never replaced.
 */
package app.tasks;

public class UploadTask<TResult> {
    public final Task<TResult> task;

    public UploadTask(){
        task = new Task<TResult>();
    }
}
