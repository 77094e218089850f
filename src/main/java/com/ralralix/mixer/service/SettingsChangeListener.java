/*
 * Reacts to any shared-preference change, whatever the key, by logging it and calling
 * onSettingsChanged on the service's AutoDj.
 */
package com.ralralix.mixer.service;

import android.content.SharedPreferences;

import com.velveria.crashreport.Logger;

class SettingsChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
	final MixerService service;

	SettingsChangeListener(MixerService service) {
		this.service = service;
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		Logger.logDebug("MixerService.onSharedPreferenceChanged");
		service.getAutoDj().onSettingsChanged();
	}
}
