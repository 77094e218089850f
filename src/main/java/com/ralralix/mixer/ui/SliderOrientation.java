/*
 * Axis a DJSlider's thumb moves along; VERTICAL puts min at the bottom.
 */
package com.ralralix.mixer.ui;

public enum SliderOrientation {
	HORIZONTAL, VERTICAL
}
