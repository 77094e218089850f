/*
 * Runs the real MixerService under Robolectric: each test calls create itself, sometimes after
 * writing settings or files the service reads while it is created, and tearDown destroys it.
 * Tracks are WAV files of a chosen length written by Host.wav into a music folder under the app's
 * files directory. Media keys go through the service's receiver and come back as a start intent,
 * which the controller then delivers to the service. The tests cover media keys, phone calls, the
 * foreground notification, which player engine is chosen and when it falls back, and the native
 * player's loading, markers and end of playback.
 */
package com.ralralix.mixer.service;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import com.ralralix.mixer.AppSettings;
import com.ralralix.mixer.service.player.MediaPlayerBackend;
import com.ralralix.mixer.service.player.OpenSLPlayer;
import com.ralralix.mixer.service.player.Player;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MixerServiceTest {
	private final Context app = RuntimeEnvironment.getApplication();
	private ServiceController<MixerService> controller;
	private MixerService service;
	private File music;

	@Before
	public void setUp() {
		// Host.wav writes the generated tracks into this folder.
		music = new File(app.getFilesDir(), "music");
	}

	/**
	 * Left to each test so settings and files can be put in place before the service reads them at
	 * creation.
	 */
	private void create() {
		controller = Robolectric.buildService(MixerService.class).create();
		service = controller.get();
	}

	@After
	public void tearDown() {
		if (controller != null) controller.destroy();
	}

	private void addTracks(int ms, String... names) throws IOException {
		for (String name : names) {
			service.getPlaylist().addLast(new PlaylistItem(wav(music, name, ms), false));
		}
	}

	static File wav(File dir, String name, int ms) throws IOException {
		return com.ralralix.mixer.Host.wav(dir, name, ms);
	}

	private void pressMediaKey(int keyCode) {
		Intent button = new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT,
				new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		// Cleared so getNextStartedService returns the intent the receiver sends and not an
		// earlier one.
		shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
		// the system hands media keys to the receiver that the service registered with AudioManager
		new MixerService.MediaButtonReceiver().onReceive(app, button);
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(MixerService.class.getName(), started.getComponent().getClassName());
		// Delivers that intent to the service's onStartCommand with start id 1, as the system
		// would.
		controller.withIntent(started).startCommand(0, 1);
	}

	@Test
	public void mediaButtonsControlAutoDj() throws Exception {
		create();
		addTracks(60000, "a.wav", "b.wav", "c.wav");
		AutoDj dj = service.getAutoDj();
		pressMediaKey(KeyEvent.KEYCODE_MEDIA_PLAY);
		// Play does not switch Auto DJ on while it is inactive.
		assertFalse(dj.isActive());
		assertTrue(dj.activate());
		assertTrue(dj.isPlaying());
		pressMediaKey(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
		assertFalse(dj.isPlaying());
		pressMediaKey(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
		assertFalse("a repeat within 500 ms is ignored", dj.isPlaying());
		pressMediaKey(KeyEvent.KEYCODE_HEADSETHOOK);
		assertTrue(dj.isPlaying());
		// The deck that is playing before the skip; the next track must load on the other deck.
		Player before = service.getPlayer(1).isPlaying() ? service.getPlayer(1) : service.getPlayer(0);
		pressMediaKey(KeyEvent.KEYCODE_MEDIA_NEXT);
		assertEquals("b", (before == service.getPlayer(1) ? service.getPlayer(0) : service.getPlayer(1)).getCurrentItem().displayName);
		pressMediaKey(KeyEvent.KEYCODE_MEDIA_PAUSE);
		assertFalse(dj.isPlaying());
	}

	@Test
	public void phoneCallPausesEveryDeckUnlessTurnedOff() throws Exception {
		create();
		addTracks(60000, "a.wav", "b.wav");
		Player left = service.getPlayer(0);
		Player right = service.getPlayer(1);
		left.load(service.getPlaylist().getItem(0));
		right.load(service.getPlaylist().getItem(1));
		left.start();
		right.start();
		TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// Ringing pauses both decks.
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
		assertFalse(left.isPlaying());
		assertFalse(right.isPlaying());

		left.start();
		// Going back to idle does not stop a deck that is playing.
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertTrue(left.isPlaying());
		// The setting is read when the call state changes, so it applies without recreating the
		// service.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pause_on_phone_call", false).commit();
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		assertTrue(left.isPlaying());
	}

	@Test
	public void ongoingNotificationWhilePlayingOrAutoDj() throws Exception {
		create();
		addTracks(60000, "a.wav", "b.wav");
		Player left = service.getPlayer(0);
		left.load(service.getPlaylist().getItem(0));
		left.start();
		// Starting playback makes the service a foreground service with an ongoing notification,
		// and it also starts itself.
		Notification pinned = shadowOf(service).getLastForegroundNotification();
		assertNotNull(pinned);
		assertTrue((pinned.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		assertEquals(MixerService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
		left.pause();
		// Pausing the only playing deck leaves the foreground state and stops the service.
		assertTrue(shadowOf(service).isForegroundStopped());
		assertTrue(shadowOf(service).isStoppedBySelf());

		assertTrue(service.getAutoDj().activate());
		// An active Auto DJ keeps the service in the foreground.
		assertFalse(shadowOf(service).isForegroundStopped());
		service.getAutoDj().deactivate();
		service.getPlayer(0).pause();
		service.getPlayer(1).pause();
		assertTrue(shadowOf(service).isForegroundStopped());
	}

	@Test
	public void nativeEngineByDefaultAndMediaPlayerWhenRemembered() throws Exception {
		create();
		assertTrue(service.getPlayer(0) instanceof OpenSLPlayer);
		assertTrue(service.getPlayer(1) instanceof OpenSLPlayer);
		assertFalse(AppSettings.getInstance().isUseLegacyPlayer());
		controller.destroy();

		// Stored before the second create, which then builds MediaPlayer-based decks.
		AppSettings.getInstance().setUseLegacyPlayer(true);
		create();
		assertTrue(service.getPlayer(0) instanceof MediaPlayerBackend);
		assertNull(service.getPlayer(1).getRateSpecs());

		Player deck = service.getPlayer(0);
		File track = wav(music, "m.wav", 10);
		// The shadow player needs media info for this path to load: a 60000 ms duration and no
		// preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(track.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(60000, 0));
		deck.load(new PlaylistItem(track, false));
		AtomicInteger marks = new AtomicInteger();
		deck.setPositionMarker(1000, marks::incrementAndGet);
		com.ralralix.mixer.Host.idleFor(2000);
		deck.seekTo(500);
		com.ralralix.mixer.Host.idleFor(2000);
		// Neither idling nor seeking to 500 while paused fires the marker at 1000.
		assertEquals("no marker while paused", 0, marks.get());
		deck.start();
		com.ralralix.mixer.Host.idleFor(1000);
		// Playing on from 500 for 1000 ms passes 1000, so the marker fires once.
		assertEquals(1, marks.get());
	}

	@Test
	public void failingNativePlayerFallsBackAndIsRemembered() {
		// A folder at the path dummy_sound.mp3 is enough to make native player setup fail here.
		new File(app.getFilesDir(), "dummy_sound.mp3").mkdirs();
		create();
		assertTrue(service.getPlayer(0) instanceof MediaPlayerBackend);
		// The fallback is stored in use_legacy_player, so later starts go straight to MediaPlayer.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("use_legacy_player", false));
	}

	@Test
	public void nativePlayerLoadsPlaysAndSignals() throws Exception {
		create();
		Player deck = service.getPlayer(0);
		try {
			deck.load(new PlaylistItem(new File(music, "missing.wav"), false));
			fail();
		} catch (IOException expected) {
			// A failed load leaves the deck unloaded.
			assertFalse(deck.isLoaded());
		}
		music.mkdirs();
		File mp3 = new File(music, "song.mp3");
		try (FileOutputStream out = new FileOutputStream(mp3)) {
			out.write(new byte[16000]);
		}
		deck.load(new PlaylistItem(mp3, false));
		assertEquals(1000, deck.getDurationMs());
		assertEquals(2000, deck.getRateSpecs().maxRate);

		deck.load(new PlaylistItem(wav(music, "a.wav", 3000), false));
		assertEquals(3000, deck.getDurationMs());
		AtomicInteger marker = new AtomicInteger();
		AtomicInteger finished = new AtomicInteger();
		deck.addListener(new PlayerListenerAdapter() {
			@Override
			public void onFinished() {
				finished.incrementAndGet();
			}
		});
		deck.setPositionMarker(200, marker::incrementAndGet);
		// Rate is in permille, so 2000 is double speed.
		deck.setRate(2000);
		deck.start();
		com.ralralix.mixer.Host.waitUntil(() -> marker.get() == 1);
		assertTrue(deck.isPlaying());
		com.ralralix.mixer.Host.waitUntil(() -> finished.get() == 1);
		assertFalse(deck.isPlaying());
		// At the end the deck stops and its position equals the 3000 ms duration.
		assertEquals(3000, deck.getCurrentPositionMs());
		deck.seekTo(100);
		// Seeking still works after playback has finished.
		assertEquals(100, deck.getCurrentPositionMs());
	}

	/** Listens to nothing unless overridden. */
	static class PlayerListenerAdapter implements com.ralralix.mixer.service.player.PlayerListener {
		public void onItemLoaded() {}
		public void onStarted() {}
		public void onPaused() {}
		public void onPositionChanged(int positionMillis) {}
		public void onFinished() {}
	}
}
