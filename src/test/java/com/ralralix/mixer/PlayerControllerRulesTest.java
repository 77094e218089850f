/*
 * Robolectric tests of deck 2's tempo rules through its PlayerController and RateSliderListener,
 * with no track loaded. start binds MixerService and launches MainActivity; tearDown destroys the
 * activity before the service and needs start to have run. The tests check the signed percent
 * display, that slider changes leave the rate at 1000, and the legacy player's not-supported
 * message.
 */
package com.ralralix.mixer;

import android.view.View;
import android.widget.TextView;

import com.ralralix.mixer.service.MixerService;
import com.ralralix.mixer.service.player.MediaPlayerBackend;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The tempo display and the rule for when a deck's tempo may change. */
@RunWith(RobolectricTestRunner.class)
public class PlayerControllerRulesTest {
	private ServiceController<MixerService> service;
	private ActivityController<MainActivity> controller;

	@After
	public void tearDown() {
		controller.pause().stop().destroy();
		service.destroy();
	}

	private MainActivity start() {
		service = Host.bindService();
		controller = Host.launch(MainActivity.class);
		return controller.get();
	}

	@Test
	public void rateDisplayShowsSignedPercentWithOneDecimal() {
		MainActivity activity = start();
		TextView display = (TextView) activity.findViewById(R.id.player2).findViewById(R.id.rate_display);
		// The display shows (rate - 1000) / 10 with a sign and one decimal: 1053 gives +5.3%, 950
		// gives -5.0%.
		activity.player2.updateRateDisplay(1053, true);
		assertEquals("+5.3%", display.getText().toString());
		activity.player2.updateRateDisplay(950, true);
		assertEquals("-5.0%", display.getText().toString());
	}

	@Test
	public void userRateChangesNeedAcceptedWarningAndPitchSupport() {
		MainActivity activity = start();
		PlayerController deck2 = activity.player2;
		View slider = activity.findViewById(R.id.player2).findViewById(R.id.rate_slider);
		assertTrue("the native engine reaches past the slider's range", deck2.pitchSupported);
		// With the warning not yet accepted, a change to 1100 leaves the rate at 1000.
		new RateSliderListener(deck2).onPositionChanged(null, 1100, true);
		assertEquals(1000, deck2.player.getRate());
		deck2.setPitchWarningAccepted(true);
		new RateSliderListener(deck2).onPositionChanged(null, 1100, false);
		assertEquals("nothing loaded: only the display changes", 1000, deck2.player.getRate());
		assertEquals("+10.0%", ((TextView) activity.findViewById(R.id.player2).findViewById(R.id.rate_display)).getText().toString());
		assertTrue(slider.isEnabled());
		// Disabling the deck's controls disables its rate slider too.
		deck2.setControlsEnabled(false);
		assertFalse(slider.isEnabled());
	}

	@Test
	public void playerWithoutRateRangeSaysPitchIsNotSupported() {
		// Set before start, so the service builds MediaPlayerBackend decks, which have no rate
		// range.
		AppSettings.getInstance().setUseLegacyPlayer(true);
		MainActivity activity = start();
		PlayerController deck1 = activity.player2;
		assertTrue(deck1.player instanceof MediaPlayerBackend);
		assertFalse(deck1.pitchSupported);
		// Pressing the rate slider on such a deck shows pitch_control_not_supported.
		new RateSliderListener(deck1).onSliderPressed(
				(com.ralralix.mixer.ui.DJSlider) activity.findViewById(R.id.player2).findViewById(R.id.rate_slider));
		assertEquals(activity.getString(R.string.pitch_control_not_supported),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
