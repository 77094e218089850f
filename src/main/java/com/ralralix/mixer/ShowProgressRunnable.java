/*
 * Shows the browser's progress bar only if a load is still running when this executes.
 */
package com.ralralix.mixer;

import android.view.View;

class ShowProgressRunnable implements Runnable {
	final FileBrowserView browser;

	ShowProgressRunnable(FileBrowserView browser) {
		this.browser = browser;
	}

	@Override
	public void run() {
		// The load may already have finished and hidden the bar, so the flag is checked first.
		if (browser.loading) {
			browser.progressBar.setVisibility(View.VISIBLE);
		}
	}
}
