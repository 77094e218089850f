/*
 * Tests the fade curves, VolumeController and AutoDj on two FakePlayers of 60 s each. setUp puts
 * the fader in the middle, builds PlaylistManager and AutoDj on the same players and controller,
 * and records every AutoDj listener result in told. Time is moved forward with Host.idleFor, and
 * position markers are fired by running the listener a FakePlayer captured.
 */
package com.ralralix.mixer.service;

import android.content.Context;
import android.preference.PreferenceManager;

import com.ralralix.mixer.Host;
import com.velveria.crashreport.ResultCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The crossfader's curve and listeners, and Auto DJ's rules. */
@RunWith(RobolectricTestRunner.class)
public class MixRulesTest {
	private final Context app = RuntimeEnvironment.getApplication();
	private FakePlayer left;
	private FakePlayer right;
	private VolumeController volume;
	private PlaylistManager playlist;
	private AutoDj dj;
	private final List<Object> told = new ArrayList<Object>();

	@Before
	public void setUp() {
		// Both tracks are 60000 ms long, so with the default 20000 ms start offset the marker
		// lands at 40000.
		left = new FakePlayer(0, 60000);
		right = new FakePlayer(1, 60000);
		volume = new VolumeController(left, right);
		// The false flag marks a change not made by the user.
		volume.setVolume(0.5f, false);
		playlist = new PlaylistManager(app, volume, left, right);
		dj = new AutoDj(left, right, playlist, volume);
		dj.addListener(new ResultCallback() {
			public void onResult(Object result) {
				told.add(result);
			}
		});
	}

	private void tracks(String... names) {
		for (String name : names) {
			// The files are never opened by these tests, so they need not exist.
			playlist.addLast(new PlaylistItem(new File("/music/" + name + ".mp3"), false));
		}
	}

	@Test
	public void fadeCurveIsSilentToFullAndBoostedInTheMiddle() {
		FadeCurve sine = new SineFadeCurve();
		assertEquals(0f, sine.gain(0f), 0.0001f);
		assertEquals(1f, sine.gain(1f), 0.0001f);
		// The midpoint gives about 0.955, well above the 0.5 a straight line would give.
		assertEquals(0.955f, sine.gain(0.5f), 0.01f);
		FadeCurve table = new CurveTable(sine);
		assertEquals(sine.gain(0.3f), table.gain(0.3f), 0.0001f);
		// 0.304 reads the same gain as 0.3, so inputs that close fall on one table entry.
		assertEquals(sine.gain(0.3f), table.gain(0.304f), 0.0001f);
	}

	@Test
	public void volumeFollowsCurveMirroredAndNotifiesOnlyOnChange() {
		List<String> heard = new ArrayList<String>();
		volume.addVolumeListener((v, fromUser) -> heard.add(v + "/" + fromUser));
		// The fader value is the right side's share: at 0.25 the left player gets gain(0.75) and
		// the right gets gain(0.25), while getSideVolume returns the unshaped 0.75 and 0.25.
		volume.setVolume(0.25f, true);
		FadeCurve sine = new CurveTable(new SineFadeCurve());
		assertEquals(sine.gain(0.75f), left.volume, 0.0001f);
		assertEquals(sine.gain(0.25f), right.volume, 0.0001f);
		assertEquals(0.75f, volume.getSideVolume(Side.LEFT), 0.0001f);
		assertEquals(0.25f, volume.getSideVolume(Side.RIGHT), 0.0001f);
		volume.setVolume(0.25f, false);
		// Setting the same value again does not notify, so the listener heard only the first call.
		assertEquals("[0.25/true]", heard.toString());
		new VolumeController(left, right).setVolume(0f, false);
		// A fresh controller set to 0 silences the right player straight away, with no fade.
		assertEquals("fully left at once", 0f, right.volume, 0.0001f);
	}

	@Test
	public void activatingWithEmptyPlaylistFailsAndBalancesListeners() {
		assertFalse(dj.activate());
		assertFalse(dj.isActive());
		// The failed activation still reports true and then false, so every true a listener hears
		// is followed by a false.
		assertEquals("[true, false]", told.toString());
		assertFalse(dj.advance());
	}

	@Test
	public void activatingPlaysFirstTrackOnFaderSideWithMarkerBeforeEnd() {
		tracks("a", "b", "c");
		assertTrue(dj.activate());
		assertEquals("[true]", told.toString());
		assertSame(playlist.getItem(0), right.getCurrentItem());
		assertTrue(right.playing);
		assertFalse(left.isLoaded());
		// 60000 minus the default 20000 gives 40000.
		assertEquals(40000, right.markerMs);
		assertTrue(dj.isPlaying());
	}

	@Test
	public void startsOnTheOnlyPlayingOrLoadedSide() throws Exception {
		tracks("a", "b");
		// With only the left side loaded, activation plays that side and leaves the other
		// unloaded.
		left.load(playlist.getItem(1));
		assertTrue(dj.activate());
		assertTrue(left.playing);
		assertFalse(right.isLoaded());
	}

	@Test
	public void crossfadeStepsToTargetThenPausesOtherSide() throws Exception {
		tracks("a", "b", "c");
		assertTrue(dj.activate());
		left.load(playlist.getItem(1));
		left.start();
		Host.idleFor(2500);
		// With the 10000 ms crossfade covering the full 0-to-1 travel, 2500 ms moves the fader
		// 0.25, from 0.5 to 0.75.
		assertEquals(0.75f, volume.getVolume(), 0.011f);
		assertTrue(left.playing);
		Host.idleFor(3000);
		assertEquals(1f, volume.getVolume(), 0.0001f);
		// By 5500 ms the fader has reached 1, and the silent left side has been paused.
		assertFalse(left.playing);
		assertTrue(right.playing);
	}

	@Test
	public void markerAdvancesToNextTrackOnOtherSideAndEndOfPlaylistStops() {
		// A 1000 ms crossfade keeps the idle times short.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("crossfade_duration", "1000").commit();
		tracks("a", "b");
		assertTrue(dj.activate());
		// Lets the opening fade toward the right side finish.
		Host.idleFor(1000);
		// Fires the right side's marker as if playback had reached it.
		right.markerListener.run();
		assertSame(playlist.getItem(1), left.getCurrentItem());
		assertTrue(left.playing);
		assertEquals("rewound, marker cleared", -1, right.markerMs);
		Host.idleFor(1100);
		// After 1100 ms the 1000 ms fade has carried the fader fully to the left at 0, and the
		// right side is paused.
		assertEquals(0f, volume.getVolume(), 0.0001f);
		assertFalse(right.playing);

		// The last track's marker finds no next item, so AutoDj deactivates and the listener gets
		// false.
		left.markerListener.run();
		assertFalse(dj.isActive());
		assertEquals("[true, false]", told.toString());
	}

	@Test
	public void stopCompletesFadeAndResumeChoosesSideAgain() {
		tracks("a", "b");
		assertTrue(dj.activate());
		// Stop finishes any fade at once instead of leaving it halfway.
		dj.stop();
		assertFalse(right.playing);
		assertEquals(1f, volume.getVolume(), 0.0001f);
		assertNull(dj.crossfadeTarget);
		assertFalse(dj.isPlaying());
		dj.resume();
		assertTrue(right.playing);
		assertTrue(dj.isPlaying());
	}

	@Test
	public void settingsChangeRestartsTimingUnlessCrossfading() {
		tracks("a", "b");
		assertTrue(dj.activate());
		// A 10000 ms start offset would move the marker to 50000.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("start_crossfade_before_end", "10000").commit();
		dj.onSettingsChanged();
		// The first change is ignored because the opening fade from 0.5 to 1 is still running.
		assertEquals(40000, right.markerMs);
		Host.idleFor(6000);
		dj.onSettingsChanged();
		// After 6000 ms the 5000 ms fade is over, so the marker is recomputed as 60000 minus
		// 10000.
		assertEquals(50000, right.markerMs);
	}
}
