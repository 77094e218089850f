package com.velveria.crashreport;

/**
 * Runnable that tries to upload a log and, after this,
 * notifies the lock to continue crash processing.
 */
class UploadRunnable implements Runnable {

	final CrashHandler handler;
	private final Object lock;

	UploadRunnable(final CrashHandler handler, final Object lock) {
		this.handler = handler;
		this.lock = lock;
	}

	@Override
	public void run() {
		try {
			// Integer.MIN_VALUE marks a crash upload with no user info, email or description.
			CrashReporter.uploader.upload(null, "", "", Integer.MIN_VALUE);
		} catch(Exception inE) {
			Logger.logException("Exception while uploading log", inE);
		}
		// Notifies after success or a caught exception, so the crashing thread need not wait the
		// full timeout.
		synchronized(lock) {
			lock.notify();
		}
	}
}
