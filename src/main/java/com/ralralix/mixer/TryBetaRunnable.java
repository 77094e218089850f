package com.ralralix.mixer;

import android.content.Context;

import com.google.a.a.a.au;
import com.google.a.a.a.p;
import com.shared.util.BrowserUtil;
import com.velveria.crashreport.VersionInfo;

/**
 * Runs when the user picks "try beta" and opens that build's URL in a browser.
 */
class TryBetaRunnable implements Runnable {
	private final VersionInfo update;
	final AboutActivity activity;

	TryBetaRunnable(AboutActivity activity, VersionInfo update) {
		this.activity = activity;
		this.update = update;
	}

	@Override
	public void run() {
		p.a((Context) activity).a(au.a("action", "button_click", "try_beta", null).a());
		BrowserUtil.openUrl(activity, update.url);
	}
}
