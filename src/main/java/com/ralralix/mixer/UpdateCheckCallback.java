/*
 * Receives the result of an update check and adds a beta entry to the About screen when the beta
 * is newer than the installed build.
 */
package com.ralralix.mixer;

import android.content.pm.PackageInfo;

import com.velveria.crashreport.ResultCallback;
import com.velveria.crashreport.VersionInfo;

class UpdateCheckCallback implements ResultCallback {
	private final PackageInfo packageInfo;
	final AboutActivity activity;

	UpdateCheckCallback(AboutActivity activity, PackageInfo packageInfo) {
		this.activity = activity;
		this.packageInfo = packageInfo;
	}

	@Override
	public void onResult(Object result) {
		showUpdate((VersionInfo) result);
	}

	public void showUpdate(VersionInfo result) {
		// A null result is ignored. With betaVersion 42 and installed versionCode 41 the entry is
		// added; with 41 or lower nothing happens.
		if (result != null && result.betaVersion > packageInfo.versionCode) {
			activity.addBetaItem(result);
			activity.betaInfo = result;
		}
	}
}
