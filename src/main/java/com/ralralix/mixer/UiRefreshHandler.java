/*
 * Once billing setup completes, posts a refresh to the activity's main looper so the UI work runs
 * on the main thread.
 */
package com.ralralix.mixer;

import android.os.Handler;

import com.ralralix.mixer.billing.SetupCallback;

class UiRefreshHandler implements SetupCallback {
	final MainActivity activity;

	UiRefreshHandler(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onComplete() {
		new Handler(activity.getMainLooper()).post(new UiRefreshRunnable(this));
	}
}
