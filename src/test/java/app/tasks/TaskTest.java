/*
 * Checks that a Task settles only once, with a result or an exception, and then hands itself to
 * the listeners in its completionQueue. Listeners are called either directly or through an
 * ExecutorCompleteListener, which posts a Runnable to an executor; here the executor is a list
 * that the test runs by hand.
 */
package app.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class TaskTest {

    @Test
    public void completesOnceWithResultAndRunsQueuedListeners() {
        Task<String> task = new UploadTask<String>().task;
        List<String> seen = new ArrayList<>();
        task.completionQueue.addListener(t -> seen.add("first " + t.result));
        task.completionQueue.addListener(t -> seen.add("second " + t.result));
        assertFalse(task.isSuccessful());

        task.setResult("done");
        assertTrue(task.isSuccessful());
        // The listeners ran synchronously inside setResult, in the order they were added.
        assertEquals(List.of("first done", "second done"), seen);

        // Once the task is settled, setResult throws, and trySetException and trySetResult return
        // false; the result stays and no exception is set.
        try {
            task.setResult("again");
            fail("a second result must be refused");
        } catch (IllegalStateException expected) {
            assertEquals("Task is already complete", expected.getMessage());
        }
        assertFalse(task.trySetException(new Exception("late")));
        assertFalse(task.trySetResult("late"));
        assertEquals("done", task.result);
        assertNull(task.getException());

        // A listener added after completion runs only when the task is checked again.
        task.completionQueue.addListener(t -> seen.add("late " + t.result));
        assertEquals(2, seen.size());
        // Running drainListenersIfComplete on a completed task calls the listener that was queued
        // after completion.
        task.drainListenersIfComplete();
        assertEquals("late done", seen.get(2));
    }

    @Test
    public void exceptionReachesCallbackThroughExecutor() {
        Task<Integer> task = new Task<>();
        List<Runnable> executor = new ArrayList<>();
        List<Task<Integer>> called = new ArrayList<>();
        task.completionQueue.addListener(new ExecutorCompleteListener<>(executor::add, called::add));

        Exception failure = new Exception("no network");
        assertTrue(task.trySetException(failure));
        // The callback waits in the executor: nothing is called until the posted Runnable runs.
        assertTrue(called.isEmpty());
        assertEquals(1, executor.size());
        executor.get(0).run();

        assertSame(task, called.get(0));
        assertFalse(task.isSuccessful());
        assertSame(failure, task.getException());
        try {
            task.setException(new Exception("second"));
            fail("a second outcome must be refused");
        } catch (IllegalStateException expected) {
            assertSame(failure, task.getException());
        }
        try {
            // The null check throws a NullPointerException even though the task is already
            // settled.
            task.trySetException(null);
            fail("a null exception must be refused");
        } catch (NullPointerException expected) {
            assertEquals("Exception must not be null", expected.getMessage());
        }
    }

    @Test
    public void clearedCallbackIsNotRun() {
        Task<String> task = new Task<>();
        List<Runnable> executor = new ArrayList<>();
        List<Task<String>> called = new ArrayList<>();
        ExecutorCompleteListener<String> listener = new ExecutorCompleteListener<>(executor::add, called::add);
        task.completionQueue.addListener(listener);
        task.setResult("x");
        // Clearing the listener field after the Runnable is posted makes that Runnable skip the
        // callback.
        listener.listener = null;
        executor.get(0).run();
        assertTrue(called.isEmpty());
    }
}
