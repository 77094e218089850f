/*
 * Applies the outcome of a directory listing to the file browser. On success it swaps in a new
 * adapter, updates the title and restores the saved scroll row. On failure it may retry at the
 * root. In every case it reports to the callback, clears the loading flag and hides the progress
 * bar.
 */
package com.ralralix.mixer;

import android.view.View;

import com.velveria.crashreport.Logger;
import com.velveria.crashreport.ResultCallback;

import java.io.File;

class LoadDirResultRunnable implements Runnable {
	private final File dir;
	private final File[] files;
	private final ResultCallback callback;
	final LoadDirRunnable task;

	LoadDirResultRunnable(LoadDirRunnable task, File[] files, File dir, ResultCallback callback) {
		this.task = task;
		this.files = files;
		this.dir = dir;
		this.callback = callback;
	}

	@Override
	public void run() {
		// A null array means the listing failed; currentDirectory is changed only on success.
		if (files != null) {
			task.browser.currentDirectory = dir;
			task.browser.adapter = new FileListAdapter(task.browser, task.browser.getContext(), 0, files);
			task.browser.fileList.setAdapter(task.browser.adapter);
			task.browser.updateTitle();
			// The key is the absolute path stored by FileItemClickListener before it left this
			// folder.
			Integer index = (Integer) task.browser.scrollPositions.get(task.browser.currentDirectory.getAbsolutePath());
			if (index != null) {
				task.browser.fileList.setSelection(index);
			}
		} else {
			Logger.logWarning("Failed to open dir: " + dir);
			// The fallback to "/" happens only when nothing has been shown yet. The root check
			// stops the retry from repeating when "/" itself cannot be read.
			if (task.browser.currentDirectory == null && !dir.getAbsolutePath().equals("/")) {
				Logger.logWarning("Retrying with root dir");
				task.browser.loadDirectory(new File("/"), callback);
			}
		}
		if (callback != null) {
			callback.onResult(files != null);
		}
		// loading is cleared here, after the adapter is in place, so taps stay ignored until the
		// new list shows.
		task.browser.loading = false;
		task.browser.progressBar.setVisibility(View.GONE);
	}
}
