/*
 * Builds the sorted listing of one directory, then posts a LoadDirResultRunnable to the browser's
 * handler. View changes therefore run on that handler's thread, not on the thread that ran the
 * listing.
 */
package com.ralralix.mixer;

import com.velveria.crashreport.ResultCallback;

import java.io.File;

class LoadDirRunnable implements Runnable {
	private final ResultCallback callback;
	private final File dir;
	final FileBrowserView browser;

	LoadDirRunnable(FileBrowserView browser, File dir, ResultCallback callback) {
		this.browser = browser;
		this.dir = dir;
		this.callback = callback;
	}

	@Override
	public void run() {
		File[] files = browser.listSorted(dir);
		browser.handler.post(new LoadDirResultRunnable(this, files, dir, callback));
	}
}
