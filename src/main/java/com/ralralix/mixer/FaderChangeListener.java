/*
 * Turns user moves of the crossfader slider into a mixer volume between 0 and 1. Press and release
 * events are ignored.
 */
package com.ralralix.mixer;

import com.ralralix.mixer.ui.DJSlider;
import com.ralralix.mixer.ui.SliderListener;

class FaderChangeListener implements SliderListener {
	final MainActivity activity;

	FaderChangeListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPositionChanged(DJSlider slider, int progress, boolean fromUser) {
		if (fromUser) {
			// The float cast avoids integer division: progress 50 with max 100 gives 0.5, not 0.
			// Programmatic moves are skipped so they are not sent back to the mixer.
			this.activity.mixerController.setVolume((float) progress / slider.getMax(), fromUser);
		}
	}

	@Override
	public void onSliderReleased(DJSlider slider) {
	}

	@Override
	public void onSliderPressed(DJSlider slider) {
	}
}
