/*
 * No-op Task.Callback, so callers override only the events they need, as TaskCallable does.
 */
package com.norvevia.task;

public class TaskCallback implements Task.Callback {
    @Override
    public void onPreExecute(Task task) {}

    @Override
    public void onPostExecute(Task task, boolean success) {}

    @Override
    public void onUpdateExecute(Task task, int progress) {}
}
