package com.velveria.crashreport;

import java.lang.Thread.UncaughtExceptionHandler;

/**
 * {@link UncaughtExceptionHandler} for uploading log before crash
 * and passing the crash to original handler.
 */
public class CrashHandler implements UncaughtExceptionHandler {

	private final UncaughtExceptionHandler defaultHandler;
	private static boolean uploadOnCrash = true;

	public CrashHandler(UncaughtExceptionHandler defaultHandler) {
		this.defaultHandler = defaultHandler;
	}

	public static void setUploadOnCrash(boolean uploadOnCrash) {
		CrashHandler.uploadOnCrash = uploadOnCrash;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable throwable) {
		// Logged first, even when uploads are off, so the crash is in the uploaded log.
		Logger.logException("App crashed!", throwable);
		if(uploadOnCrash) {
			//===== Attempt to upload log before passing crash to default handler =====
			final Object lock = new Object();
			final Thread uploadThread = new Thread(new UploadRunnable(this, lock), "log uploader");
			// Holding the lock before start means the uploader's notify cannot run until wait
			// releases it, so no wakeup is missed.
			synchronized(lock) {
				uploadThread.start();
				try {
					// Gives up after 10 s even if the upload is still running.
					lock.wait(10000);
				} catch(InterruptedException e) {
					//we'll miss log uploading
				}
			}
		}
		//===== Pass crash to default handler =====
		Logger.logDebug("Passing crash to default handler");
		// With no previous handler the crash ends here.
		if(defaultHandler != null) {
			defaultHandler.uncaughtException(thread, throwable);
		}
	}
}
