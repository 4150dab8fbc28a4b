/*
 * Wraps a Task as a Callable whose call() starts the task and blocks the calling thread until the
 * task reports completion, then returns that same task so the caller can read its reason and
 * success flag.
 */
package com.norvevia.task;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

public class TaskCallable implements Callable<Task> {
    private final Task task;

    public TaskCallable(Task task) {
        this.task = task;
    }

    @Override
    public Task call() throws Exception {
        final CountDownLatch latch = new CountDownLatch(1);

        task.execute(new TaskCallback() {
            @Override
            public void onPostExecute(Task task, boolean success) {
                // Counts down on any completion, whether success, failure or cancel, since
                // cancel() also goes through postPostExecute.
                latch.countDown();
            }
        });

        latch.await();

        return task;
    }
}
