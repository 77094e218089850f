package com.velveria.crashreport;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class TaskExecutor {

	public static boolean isMainThread() {
		return Looper.getMainLooper().getThread() == Thread.currentThread();
	}

	// shared cached thread pool for tasks on API 11+, unused before that
	private static final Executor executor = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? Executors.newCachedThreadPool(new ReportThreadFactory()) : null;

	/**
	 * Executes task on the shared executor (API 11+) or
	 * with the default {@link AsyncTask#execute} on older versions.
	 */
	@SuppressLint("NewApi")
	@SuppressWarnings("unchecked")
	public static void executeTask(AsyncTask task, Object... params) {
		// executeOnExecutor exists only from API 11; earlier versions fall back to AsyncTask's own
		// execute.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// Pool threads are created by ReportThreadFactory and carry a CrashHandler.
			task.executeOnExecutor(executor, params);
		}
		else{
			task.execute(params);
		}
	}
}
