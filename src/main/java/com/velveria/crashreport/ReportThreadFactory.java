package com.velveria.crashreport;

import java.util.concurrent.ThreadFactory;

/** {@link ThreadFactory} that creates threads with named thread name and auto-initialized {@link Thread.UncaughtExceptionHandler} */
public class ReportThreadFactory implements ThreadFactory {

	public ReportThreadFactory setThreadName(String threadName) {
		this.threadName = threadName;
		return this;
	}

	private String threadName = "Report Sending Thread";

	@Override
	public Thread newThread(Runnable r) {
		Thread thrd = new Thread(r, threadName);
		// A new thread has no handler of its own, so this wraps its thread group, which still
		// handles the crash after the upload attempt.
		thrd.setUncaughtExceptionHandler(new CrashHandler(thrd.getUncaughtExceptionHandler()));
		return thrd;
	}

}
