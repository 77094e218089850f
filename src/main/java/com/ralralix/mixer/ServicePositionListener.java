/*
 * Moves the on-screen fader to match volume changes that did not come from the user.
 */
package com.ralralix.mixer;

import com.ralralix.mixer.service.VolumeListener;

class ServicePositionListener implements VolumeListener {
	final MainActivity activity;

	ServicePositionListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onVolumeChanged(float vol, boolean fromUser) {
		// User changes are skipped because the slider already sits where the user left it.
		if (!fromUser) {
			this.activity.setFaderPosition(vol);
		}
	}
}
