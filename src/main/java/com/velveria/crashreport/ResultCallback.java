package com.velveria.crashreport;

/** Receives code execution after it's been deferred with an {@link AsyncTask} or a {@link Runnable} */
public interface ResultCallback {
	/**
	 * The result may be null; VersionCheckTask passes null when the check fails.
	 */
	void onResult(Object result);
}
