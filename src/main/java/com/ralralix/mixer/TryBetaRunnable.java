/*
 * Opens the beta download link from the update info after logging an analytics click event.
 */
package com.ralralix.mixer;


import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.EasyTracker;
import com.velveria.crashreport.Browser;
import com.velveria.crashreport.VersionInfo;

class TryBetaRunnable implements Runnable {
	private final VersionInfo update;
	final AboutActivity activity;

	TryBetaRunnable(AboutActivity activity, VersionInfo update) {
		this.activity = activity;
		this.update = update;
	}

	@Override
	public void run() {
		// The event is sent before the browser opens, so the click is counted even if the activity
		// is left.
		EasyTracker.getInstance(activity).send(MapBuilder.createEvent("action", "button_click", "try_beta", null).build());
		Browser.openUrl(activity, update.betaUrl);
	}
}
