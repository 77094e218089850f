/*
 * Moves the file browser up one level on click.
 */
package com.ralralix.mixer;

import android.view.View;

import com.velveria.crashreport.Logger;

import java.io.File;

class ParentDirClickListener implements View.OnClickListener {
	final FileBrowserView browser;

	ParentDirClickListener(FileBrowserView browser) {
		this.browser = browser;
	}

	@Override
	public void onClick(View v) {
		try {
			File parent = browser.currentDirectory.getParentFile();
			// getParentFile returns null at the root, so the click does nothing there.
			if (parent != null) {
				browser.loadDirectory(parent, null);
			}
		} catch (Exception e) {
			// Any exception, such as currentDirectory still being null, is logged and the browser
			// stays where it is.
			Logger.logError("Error switching to upper directory from " + browser.currentDirectory + ": " + e);
		}
	}
}
