/*
 * Callbacks a DJSlider sends on value changes, presses and releases.
 */
package com.ralralix.mixer.ui;

public interface SliderListener {
	void onPositionChanged(DJSlider slider, int value, boolean changedByUser);
	void onSliderPressed(DJSlider slider);
	void onSliderReleased(DJSlider slider);
}
