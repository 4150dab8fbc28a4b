/*
 * Shows a WebErrorDialogTask for a task handed over through static fields. setTask must be called
 * before this activity starts, because onCreate runs execute at once with those stored values.
 * Dialog button clicks go to the stored listener, and task callbacks go to the stored callback.
 * The static values stay in place across instances until setTask is called again.
 */
package com.norvevia.app.activity.test;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.norvevia.app.task.WebErrorDialogTask;
import com.norvevia.task.Task;
import com.norvevia.task.TaskCallback;

public class WebErrorDialogTaskActivity extends AppCompatActivity {
	/**
	 * Static so setTask can run before any instance exists; each new instance reads the latest
	 * values.
	 */
	private static Task task = null;
	private static TaskCallback callback = null;
	private static WebErrorDialogTask.Listener listener = null;
	private static boolean hasRetry = false;
	private static int[] mIgnoreArray = null;
	
	
	public static void setTask(Task task, TaskCallback cb, WebErrorDialogTask.Listener l, boolean retry, 
			int[] ignoreArray) {
		WebErrorDialogTaskActivity.task = task;
		WebErrorDialogTaskActivity.callback = cb;
		WebErrorDialogTaskActivity.listener = l;
		WebErrorDialogTaskActivity.hasRetry = retry;
		WebErrorDialogTaskActivity.mIgnoreArray = ignoreArray;
	}
	
	public static Task getTask() {
		return WebErrorDialogTaskActivity.task;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		execute(this);
	}
	
	public void execute(Activity activity) {
		// The cast requires an AppCompatActivity; onCreate passes this activity, which meets that
		// requirement.
		WebErrorDialogTask webErrorDialogTask = new WebErrorDialogTask((AppCompatActivity) activity, task, 
				new WebErrorDialogTask.Listener() {
			@Override
			public void onCancelClick() {
				// Forwards to the static listener, so setTask must have supplied one before a
				// dialog button is pressed.
				listener.onCancelClick();
			}
			@Override
			public void onOKClick() {
				listener.onOKClick();
			}
		}, hasRetry, mIgnoreArray);
		
		webErrorDialogTask.execute(new TaskCallback() {
			@Override
			public void onPreExecute(Task task) {
				callback.onPreExecute(task);
			}

			@Override
			public void onPostExecute(Task task, boolean success) {
				callback.onPostExecute(task, success);

			}
		});
	}
}
