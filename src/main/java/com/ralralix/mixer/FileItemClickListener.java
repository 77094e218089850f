/*
 * Handles taps in the file browser list: it opens readable folders and reports readable files to
 * the selection listener.
 */
package com.ralralix.mixer;

import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

import java.io.File;

class FileItemClickListener implements AdapterView.OnItemClickListener {
	final FileBrowserView browser;

	FileItemClickListener(FileBrowserView browser) {
		this.browser = browser;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// Taps are ignored while a directory is still loading, which keeps a second load from
		// starting.
		if (browser.loading) {
			return;
		}
		File file = (File) ((Adapter) parent.getAdapter()).getItem(position);
		if (file.canRead()) {
			if (file.isDirectory()) {
				String path = browser.currentDirectory.getAbsolutePath();
				int index = browser.fileList.getFirstVisiblePosition();
				// Remembers the first visible row for the current folder; LoadDirResultRunnable
				// restores it when this path is shown again.
				browser.scrollPositions.put(path, index);
				browser.loadDirectory(file, null);
				return;
			}
			// Unreadable entries fall through both branches and do nothing.
			if (browser.fileSelectedListener != null) {
				browser.fileSelectedListener.onResult(file);
			}
		}
	}
}
