/*
 * Robolectric tests of MainActivity against a real MixerService bound through Host. Most tests
 * call start, which writes a default playlist of silent WAV tracks, binds the service and launches
 * the activity, keeping both controllers, the activity and the written files in fields that the
 * helpers share. Tests then press, drag and tap through the drag overlay, dialogs and menu
 * entries, and check both the visible UI and the service's decks. tearDown clears the test pro
 * flag and destroys the activity before the service it binds.
 */
package com.ralralix.mixer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralralix.mixer.billing.iab.IabHelper;
import com.ralralix.mixer.service.MixerService;
import com.ralralix.mixer.service.PlaylistItem;
import com.ralralix.mixer.service.player.Player;
import com.ralralix.mixer.ui.DJSlider;
import com.ralralix.mixer.ui.DragOverlayView;
import com.ralralix.mixer.util.MediaText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private ServiceController<MixerService> service;
	private ActivityController<MainActivity> controller;
	private MainActivity activity;
	/**
	 * The files start wrote, in the order their names were passed; null when start got no names.
	 */
	private File[] tracks;

	/**
	 * The playlist file must exist before the service is created, and the service must be bound
	 * before launch so the activity's bindService connects. With no names nothing is written, so a
	 * playlist saved by an earlier activity in the same test is what the next service reads back.
	 */
	private void start(int trackMs, String... names) throws Exception {
		tracks = names.length > 0 ? Host.defaultPlaylist(trackMs, names) : null;
		service = Host.bindService();
		controller = Host.launch(MainActivity.class);
		activity = controller.get();
	}

	/**
	 * setOwnedForTest is called statically on IabHelper, so the flag is reset here instead of
	 * being left set for the next test. The null checks cover a test that failed before start, or
	 * one that never called it.
	 */
	@After
	public void tearDown() {
		IabHelper.setOwnedForTest("pro", false);
		if (controller != null) controller.pause().stop().destroy();
		if (service != null) service.destroy();
	}

	/**
	 * Index 0 is the deck shown in player1 and index 1 the one in player2, as
	 * dragRowOntoDeckLoadsIt pairs them.
	 */
	private Player deck(int index) {
		return service.get().getPlayer(index);
	}

	/**
	 * Both deck layouts use the same child ids, such as play_button and rate_slider, so a child is
	 * looked up inside the deck's own layout.
	 */
	private View deckView(int id, int viewId) {
		return activity.findViewById(id).findViewById(viewId);
	}

	/**
	 * Returns null when no alert dialog has been shown in this test; only the newest dialog's
	 * message is seen, so an earlier dialog can no longer be checked.
	 */
	private String latestMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null ? null : shadowOf(dialog).getMessage().toString();
	}

	/** Long-presses a playlist row, drags it to the point and lets go, all through the drag overlay. */
	private void dragRowTo(int row, int[] to) {
		DragOverlayView overlay = (DragOverlayView) activity.findViewById(R.id.drag_overlay);
		ListView list = (ListView) activity.findViewById(R.id.playlist);
		// row is a child index among the rows now shown, not an adapter position; it names the
		// same item only while the list sits at its top.
		int[] from = Host.centre(activity, list.getChildAt(row));
		Host.touch(overlay, MotionEvent.ACTION_DOWN, from);
		// 1.5 s of main-looper time passes with the finger down, so the long press that starts a
		// drag fires before the move.
		Host.idleFor(1500);
		// One move straight to the target and an up event there make the whole drag; the drop
		// lands at that point.
		Host.touch(overlay, MotionEvent.ACTION_MOVE, to);
		Host.touch(overlay, MotionEvent.ACTION_UP, to);
		Host.idle();
	}

	@Test
	public void startShowsSpinnerThenDecksAndSavedPlaylist() throws Exception {
		Host.defaultPlaylist(1000, "one.wav", "two.wav");
		service = Host.bindService();
		// Only create runs, not Host.launch, so the activity exists before it has started and
		// before the service connection arrives.
		controller = org.robolectric.Robolectric.buildActivity(MainActivity.class).create();
		activity = controller.get();
		// sub_root is still absent here; the decks, fader and playlist appear only after start,
		// resume and an idle looper.
		assertNull(activity.findViewById(R.id.sub_root));
		Host.pressMenu(activity);
		assertNull("the MENU key opens nothing before the service connects", ShadowDialog.getLatestDialog());
		controller.start().resume().visible();
		Host.idle();
		assertNotNull(activity.findViewById(R.id.player1).findViewById(R.id.turntable));
		assertNotNull(activity.findViewById(R.id.player2).findViewById(R.id.turntable));
		assertNotNull(activity.findViewById(R.id.fader));
		ListView list = (ListView) activity.findViewById(R.id.playlist);
		assertEquals(2, list.getAdapter().getCount());
		// Rows show the display name, the file name without .wav: one.wav shows as one.
		assertEquals("one", ((TextView) list.getChildAt(0)).getText().toString());
		assertEquals(View.GONE, activity.findViewById(R.id.empty_playlist_instructions_main).getVisibility());
		assertNull("no menu pops up at start", ShadowDialog.getLatestDialog());
	}

	@Test
	public void emptyPlaylistShowsHint() throws Exception {
		// start(0) writes no playlist, so the list is empty: the hint shows and the search button
		// hides.
		start(0);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_playlist_instructions_main).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.search_playlist_button).getVisibility());
	}

	@Test
	public void dragRowOntoDeckLoadsIt() throws Exception {
		start(1000, "one.wav", "two.wav");
		// Row 1 is two.wav; dropping it on player2's layout loads it into deck index 1 and its
		// title shows on that deck.
		dragRowTo(1, Host.centre(activity, activity.findViewById(R.id.player2)));
		assertEquals(tracks[1], deck(1).getCurrentItem().file);
		assertEquals("two", ((TextView) deckView(R.id.player2, R.id.track_title)).getText().toString());
		// The drag is over once the finger lifts.
		assertFalse(activity.isDragging);
	}

	@Test
	public void dropOnAudibleDeckAsksFirstAndAutoDjRefuses() throws Exception {
		// 60 s tracks keep deck 0 playing for the whole test.
		start(60000, "one.wav", "two.wav", "three.wav");
		deck(0).load(activity.playlist.getItem(0));
		deck(0).start();
		// A drop onto the playing deck does not load at once: a warning dialog asks first, and
		// deck 0 still holds one until the positive button is pressed.
		dragRowTo(1, Host.centre(activity, activity.findViewById(R.id.player1)));
		assertEquals(activity.getString(R.string.player_still_playing_warning), latestMessage());
		assertEquals("one", deck(0).getCurrentItem().displayName);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle();
		assertEquals("two", deck(0).getCurrentItem().displayName);

		// Turned on in code with a null view; while auto DJ runs, a drop onto a deck is refused
		// with a toast.
		activity.onToggleAutoDj(null);
		dragRowTo(0, Host.centre(activity, activity.findViewById(R.id.player2)));
		assertEquals(activity.getString(R.string.error_dropped_track_during_auto_dj), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void playButtonPlaysPausesAndReportsNothingLoaded() throws Exception {
		start(1500, "one.wav");
		View play = deckView(R.id.player1, R.id.play_button);
		// The play button acts on ACTION_DOWN alone; with nothing loaded and a non-empty playlist
		// it shows error_load_track_first.
		Host.touch(play, MotionEvent.ACTION_DOWN, new int[] { 1, 1 });
		assertEquals(activity.getString(R.string.error_load_track_first), latestMessage());

		deck(0).load(activity.playlist.getItem(0));
		Host.idle();
		Host.touch(play, MotionEvent.ACTION_DOWN, new int[] { 1, 1 });
		assertTrue(deck(0).isPlaying());
		// A playing deck's turntable has an animation, and pausing clears it.
		assertNotNull(deckView(R.id.player1, R.id.turntable).getAnimation());
		TextView remaining = (TextView) deckView(R.id.player1, R.id.time_remaining);
		// Playback runs on background threads, so the test waits until the position slider has
		// moved past 0 before pausing.
		Host.waitUntil(() -> ((DJSlider) deckView(R.id.player1, R.id.position_slider)).getPosition() > 0);
		Host.touch(play, MotionEvent.ACTION_DOWN, new int[] { 1, 1 });
		assertFalse(deck(0).isPlaying());
		assertNull(deckView(R.id.player1, R.id.turntable).getAnimation());
		// Remaining time is a minus sign before duration minus shown position: at 400 ms of the
		// 1500 ms track it reads "-" + formatDuration(1100).
		int shown = ((DJSlider) deckView(R.id.player1, R.id.position_slider)).getPosition();
		assertEquals("-" + MediaText.formatDuration(1500 - shown), remaining.getText().toString());
		// played to the end, the deck stops and rewinds
		Host.touch(play, MotionEvent.ACTION_DOWN, new int[] { 1, 1 });
		// The 1.5 s track finishes well inside waitUntil's 10 s limit; stopping and rewinding are
		// waited for one after the other.
		Host.waitUntil(() -> !deck(0).isPlaying());
		Host.waitUntil(() -> deck(0).getCurrentPositionMs() == 0);
	}

	@Test
	public void playWithEmptyPlaylistSaysSo() throws Exception {
		start(0);
		// An empty playlist gives error_load_track_empty_playlist instead of
		// error_load_track_first, here on deck 2.
		Host.touch(deckView(R.id.player2, R.id.play_button), MotionEvent.ACTION_DOWN, new int[] { 1, 1 });
		assertEquals(activity.getString(R.string.error_load_track_empty_playlist), latestMessage());
	}

	@Test
	public void positionSliderSeeks() throws Exception {
		start(10000, "one.wav");
		deck(0).load(activity.playlist.getItem(0));
		Host.idle();
		DJSlider slider = (DJSlider) deckView(R.id.player1, R.id.position_slider);
		// Pressing at x=1 on the middle line and dragging to the full width moves the 10 s track
		// to its end: 10000 ms, shown as 0:10.
		int y = slider.getHeight() / 2;
		Host.touch(slider, MotionEvent.ACTION_DOWN, new int[] { 1, y });
		Host.touch(slider, MotionEvent.ACTION_MOVE, new int[] { slider.getWidth(), y });
		Host.touch(slider, MotionEvent.ACTION_UP, new int[] { slider.getWidth(), y });
		assertEquals(10000, deck(0).getCurrentPositionMs());
		assertEquals("0:10", ((TextView) deckView(R.id.player1, R.id.time)).getText().toString());
	}

	@Test
	public void rateSliderChangesTempoAndTapResets() throws Exception {
		start(10000, "one.wav");
		deck(0).load(activity.playlist.getItem(0));
		Host.idle();
		// Deck 1's tempo changes with no pro purchase, unlike deck 2's in
		// deckTwoTempoIsProAndStaysLockedUnpaid.
		DJSlider rate = (DJSlider) deckView(R.id.player1, R.id.rate_slider);
		int x = rate.getWidth() / 2;
		// The rate slider is vertical: dragging from its middle to y=0 gives 1200 permille, shown
		// as +20.0%, and clicking the display resets to 1000.
		Host.touch(rate, MotionEvent.ACTION_DOWN, new int[] { x, rate.getHeight() / 2 });
		Host.touch(rate, MotionEvent.ACTION_MOVE, new int[] { x, 0 });
		Host.touch(rate, MotionEvent.ACTION_UP, new int[] { x, 0 });
		assertEquals(1200, deck(0).getRate());
		TextView display = (TextView) deckView(R.id.player1, R.id.rate_display);
		assertEquals("+20.0%", display.getText().toString());
		display.performClick();
		assertEquals(1000, deck(0).getRate());
		assertEquals("+0.0%", display.getText().toString());
	}

	@Test
	public void deckTwoTempoIsProAndStaysLockedUnpaid() throws Exception {
		start(10000, "one.wav");
		DJSlider rate = (DJSlider) deckView(R.id.player2, R.id.rate_slider);
		// Pressing deck 2's rate slider shows rate_slider_changed_message; accepting it leaves
		// pitchWarningAccepted false while pro is not owned.
		Host.touch(rate, MotionEvent.ACTION_DOWN, new int[] { rate.getWidth() / 2, rate.getHeight() / 2 });
		assertEquals(activity.getString(R.string.rate_slider_changed_message), latestMessage());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle();
		assertFalse(activity.player2.pitchWarningAccepted);

		// Once pro is owned, launchBuyPro sets pitchWarningAccepted at once.
		IabHelper.setOwnedForTest("pro", true);
		activity.launchBuyPro();
		assertTrue(activity.player2.pitchWarningAccepted);
	}

	@Test
	public void boughtProIsRestoredOnStart() throws Exception {
		// Ownership is set before start, so deck 2's tempo is already unlocked when the activity
		// comes up.
		IabHelper.setOwnedForTest("pro", true);
		start(0);
		assertTrue(activity.player2.pitchWarningAccepted);
	}

	@Test
	public void faderMovesVolumesAndFollowsAutoDj() throws Exception {
		start(0);
		DJSlider fader = (DJSlider) activity.findViewById(R.id.fader);
		int y = fader.getHeight() / 2;
		// Dragging the horizontal fader from its middle to its right edge gives volume 1.0 and
		// LEFT side volume 0.0.
		Host.touch(fader, MotionEvent.ACTION_DOWN, new int[] { fader.getWidth() / 2, y });
		Host.touch(fader, MotionEvent.ACTION_MOVE, new int[] { fader.getWidth(), y });
		Host.touch(fader, MotionEvent.ACTION_UP, new int[] { fader.getWidth(), y });
		assertEquals(1.0f, activity.mixerController.getVolume(), 0.0001f);
		assertEquals(0.0f, activity.mixerController.getSideVolume(com.ralralix.mixer.service.Side.LEFT), 0.0001f);
		// Volume set from code moves the fader too: 0.25 shows as position 25, volume times 100.
		activity.mixerController.setVolume(0.25f, false);
		assertEquals(25, fader.getPosition());
	}

	@Test
	public void autoDjTogglesPlaysAndAdvances() throws Exception {
		start(0);
		activity.findViewById(R.id.toggle_auto_dj).performClick();
		// With an empty playlist auto DJ is refused with a dialog and stays off.
		assertEquals(activity.getString(R.string.error_auto_dj_with_empty_playlist), latestMessage());
		assertFalse(activity.autoDj.isActive());
		// Torn down by hand mid-test so start can run again with three 60 s tracks; tearDown later
		// destroys the second pair.
		controller.pause().stop().destroy();
		service.destroy();

		start(60000, "one.wav", "two.wav", "three.wav");
		activity.findViewById(R.id.toggle_auto_dj).performClick();
		assertTrue(activity.autoDj.isActive());
		// Auto DJ plays the first track on deck index 1 and puts blockers over the fader and deck
		// 1, whose play button is disabled.
		assertTrue(deck(1).isPlaying());
		assertEquals("one", deck(1).getCurrentItem().displayName);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.fader_ui_blocker).getVisibility());
		assertEquals(View.VISIBLE, deckView(R.id.player1, R.id.ui_blocker).getVisibility());
		assertFalse(deckView(R.id.player1, R.id.play_button).isEnabled());

		// Tapping the fader blocker's first child skips ahead: a toast says so and deck 0 loads
		// and plays two.
		Host.tap(activity, ((ViewGroup) activity.findViewById(R.id.fader_ui_blocker)).getChildAt(0));
		assertEquals(activity.getString(R.string.auto_dj_switching_to_next), ShadowToast.getTextOfLatestToast());
		assertEquals("two", deck(0).getCurrentItem().displayName);
		assertTrue(deck(0).isPlaying());
		// Within 11 s of looper time the volume reaches 0, deck index 1 stops and the fader
		// follows to 0.
		Host.idleFor(11000);
		assertEquals(0f, activity.mixerController.getVolume(), 0.0001f);
		assertFalse(deck(1).isPlaying());
		assertEquals(0, ((DJSlider) activity.findViewById(R.id.fader)).getPosition());

		// Tapping the toggle again turns auto DJ off, hides the fader blocker and enables deck 1's
		// play button again.
		Host.tap(activity, activity.findViewById(R.id.toggle_auto_dj));
		assertFalse(activity.autoDj.isActive());
		assertEquals(View.GONE, activity.findViewById(R.id.fader_ui_blocker).getVisibility());
		assertTrue(deckView(R.id.player1, R.id.play_button).isEnabled());
	}

	@Test
	public void searchFiltersAsYouTypeAndBackLeaves() throws Exception {
		// Mixed case shows the filter ignores case: ALPHA matches Alpha_one and alpha_two but not
		// beta.
		start(1000, "Alpha_one.wav", "beta.wav", "alpha_two.wav");
		activity.findViewById(R.id.search_playlist_button).performClick();
		EditText box = (EditText) activity.findViewById(R.id.playlist_search_box);
		assertEquals(View.VISIBLE, box.getVisibility());
		box.setText("ALPHA");
		ListView list = (ListView) activity.findViewById(R.id.playlist);
		assertEquals(2, list.getAdapter().getCount());
		// Back closes the search instead of finishing the activity and shows all three rows;
		// reopening applies the kept text again.
		activity.onBackPressed();
		assertFalse(activity.isFinishing());
		assertEquals(3, list.getAdapter().getCount());
		assertEquals(View.GONE, box.getVisibility());
		activity.findViewById(R.id.search_playlist_button).performClick();
		assertEquals("the box keeps its text", 2, list.getAdapter().getCount());
		// Adding alpha_three while filtered shows it at once, so 3 rows match.
		activity.playlist.addLast(new PlaylistItem(Host.wav(new File(activity.getFilesDir(), "music"), "alpha_three.wav", 500), false));
		assertEquals("the filter stays across playlist changes", 3, list.getAdapter().getCount());
	}

	/** Opens the playlist menu with the menu button and picks the entry with the given title. */
	private void pickMenuEntry(String title) {
		activity.findViewById(R.id.playlist_menu).performClick();
		Host.idle();
		Dialog menu = ShadowDialog.getLatestDialog();
		ListView entries = ((AlertDialog) menu).getListView();
		// Entries are matched by their shown text, so titles must equal the shown strings,
		// including the ellipsis character.
		for (int i = 0; i < entries.getAdapter().getCount(); i++) {
			if (entries.getAdapter().getItem(i).toString().equals(title)) {
				entries.performItemClick(null, i, i);
				Host.idle();
				return;
			}
		}
		// A missing title fails the test instead of passing with nothing picked.
		throw new AssertionError("no menu entry " + title);
	}

	@Test
	public void playlistMenuEntriesAct() throws Exception {
		start(1000, "c.wav", "a.wav", "b.wav");
		// Sort by title turns c a b into a b c.
		pickMenuEntry("Sort by title");
		assertEquals("a", activity.playlist.getItem(0).displayName);
		assertEquals("c", activity.playlist.getItem(2).displayName);

		// With no saved playlists, Open shows no_playlists_main instead of a list.
		pickMenuEntry("Open playlist…");
		assertEquals(activity.getString(R.string.no_playlists_main), latestMessage());

		// A name with a slash is refused with error_invalid_playlist_name and nothing is saved.
		pickMenuEntry("Save playlist as…");
		AlertDialog save = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) save.findViewById(R.id.save_playlist_dialog_edit)).setText("bad/name");
		save.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle();
		assertEquals(activity.getString(R.string.error_invalid_playlist_name), latestMessage());
		// Spaces around a name are accepted; the saved list later shows it as party, trimmed.
		pickMenuEntry("Save playlist as…");
		save = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) save.findViewById(R.id.save_playlist_dialog_edit)).setText("  party ");
		save.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle();
		assertEquals(1, activity.playlist.getPlaylistNames().length);

		// Remove all empties the playlist; opening the saved party playlist then brings its three
		// items back.
		pickMenuEntry("Remove all");
		assertTrue(activity.playlist.isEmpty());
		pickMenuEntry("Open playlist…");
		ListView saved = (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		assertEquals("party", saved.getAdapter().getItem(0));
		saved.performItemClick(null, 0, 0);
		assertEquals(3, activity.playlist.size());

		pickMenuEntry("Settings");
		// getNextStartedActivity takes each started intent off Robolectric's queue, so Settings
		// and About are checked in turn.
		assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		pickMenuEntry("About");
		assertEquals(AboutActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void menuKeyOpensPlaylistMenuWithoutItemEntriesWhenEmpty() throws Exception {
		start(0);
		// The MENU key opens the same playlist menu; with an empty playlist it has 3 entries,
		// fewer than the six picked in playlistMenuEntriesAct.
		Host.pressMenu(activity);
		ListView entries = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		assertEquals(3, entries.getAdapter().getCount());
	}

	@Test
	public void deleteSavedPlaylistByLongPress() throws Exception {
		start(1000, "a.wav");
		activity.playlist.savePlaylist("old");
		pickMenuEntry("Open playlist…");
		ListView saved = (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		// The long-click listener is called directly, then the delete is confirmed; both the saved
		// names and the still open list become empty.
		saved.getOnItemLongClickListener().onItemLongClick(saved, null, 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle();
		assertEquals(0, activity.playlist.getPlaylistNames().length);
		assertEquals(0, saved.getAdapter().getCount());
	}

	@Test
	public void dragInsidePlaylistReordersMovesToTopAndRemoves() throws Exception {
		start(1000, "a.wav", "b.wav", "c.wav", "d.wav");
		ListView list = (ListView) activity.findViewById(R.id.playlist);
		DragOverlayView overlay = (DragOverlayView) activity.findViewById(R.id.drag_overlay);
		int[] second = Host.centre(activity, list.getChildAt(1));
		// A long press let go in place, with 1 s more of looper time, leaves the order a b c d.
		Host.touch(overlay, MotionEvent.ACTION_DOWN, second);
		Host.idleFor(1500);
		Host.touch(overlay, MotionEvent.ACTION_UP, second);
		Host.idleFor(1000);
		assertEquals("long-pressed and let go in place", "a b c d", Host.titles(activity.playlist));
		// Row 0 dropped on row 2 puts a after c: b c a d.
		dragRowTo(0, Host.centre(activity, list.getChildAt(2)));
		assertEquals("b c a d", Host.titles(activity.playlist));
		// A drop on playlist_tools moves row 3 to the top: d b c a.
		dragRowTo(3, Host.centre(activity, activity.findViewById(R.id.playlist_tools)));
		assertEquals("d b c a", Host.titles(activity.playlist));
		// A drop on remove_item_drop_zone removes row 1 (b); afterwards the fader shows again and
		// the remove label is hidden.
		dragRowTo(1, Host.centre(activity, activity.findViewById(R.id.remove_item_drop_zone)));
		assertEquals("d c a", Host.titles(activity.playlist));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.fader).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.remove_item_label).getVisibility());
	}

	@Test
	public void holdingADragOverTheListsLowerStripScrollsIt() throws Exception {
		// Thirty rows, so the list is longer than it shows and can scroll.
		String[] names = new String[30];
		for (int i = 0; i < names.length; i++) names[i] = i + ".wav";
		start(1000, names);
		DragOverlayView overlay = (DragOverlayView) activity.findViewById(R.id.drag_overlay);
		ListView list = (ListView) activity.findViewById(R.id.playlist);
		Host.touch(overlay, MotionEvent.ACTION_DOWN, Host.centre(activity, list.getChildAt(0)));
		Host.idleFor(1500);
		int[] strip = Host.centre(activity, list);
		// The finger moves to 4 px above the list's bottom edge: the centre plus half the height
		// minus 4.
		strip[1] += list.getHeight() / 2 - 4;
		Host.touch(overlay, MotionEvent.ACTION_MOVE, strip);
		Host.idleFor(2000);
		// Held there for 2 s the list scrolls; after moving away, its first visible position stays
		// put for another 2 s.
		assertTrue(list.getFirstVisiblePosition() > 0);
		int[] away = Host.centre(activity, activity.findViewById(R.id.player1));
		Host.touch(overlay, MotionEvent.ACTION_MOVE, away);
		int stoppedAt = list.getFirstVisiblePosition();
		Host.idleFor(2000);
		assertEquals(stoppedAt, list.getFirstVisiblePosition());
		Host.touch(overlay, MotionEvent.ACTION_UP, away);
	}


	@Test
	public void rotationRestoresLoadedTracks() throws Exception {
		start(1000, "a.wav", "b.wav");
		deck(1).load(activity.playlist.getItem(1));
		// The retained state is taken by hand before teardown, as a rotation would hand it to the
		// next instance.
		Object state = activity.onRetainNonConfigurationInstance();
		controller.pause().stop().destroy();
		service.destroy();

		service = Host.bindService();
		RuntimeEnvironment.setQualifiers("+land");
		controller = org.robolectric.Robolectric.buildActivity(MainActivity.class);
		// Set before setup, so the new landscape activity gets the state when it is created.
		shadowOf(controller.get()).setLastNonConfigurationInstance(state);
		controller.setup();
		Host.idle();
		activity = controller.get();
		// The new service's deck index 1 holds b again from the retained state, while deck 0 stays
		// unloaded.
		assertFalse(deck(0).isLoaded());
		assertEquals("b", deck(1).getCurrentItem().displayName);
		// In landscape each main part must lie fully in the window, and a drag onto player1 still
		// loads.
		for (int id : new int[] { R.id.player1, R.id.player2, R.id.fader, R.id.playlist_tools, R.id.playlist }) {
			Host.onScreen(activity, activity.findViewById(id));
		}
		dragRowTo(0, Host.centre(activity, activity.findViewById(R.id.player1)));
		assertEquals("a", deck(0).getCurrentItem().displayName);
	}

	@Test
	public void defaultPlaylistSavedOnPauseAndReadBack() throws Exception {
		start(0);
		File track = Host.wav(new File(activity.getFilesDir(), "music"), "new.wav", 500);
		// Added in code; pausing in teardown saves it, and the second start, which writes no
		// playlist, reads it back.
		activity.playlist.addLast(new PlaylistItem(track, false));
		controller.pause().stop().destroy();
		service.destroy();
		start(0);
		assertEquals(1, activity.playlist.size());
		assertEquals(track.getAbsolutePath(), activity.playlist.getItem(0).file.getAbsolutePath());
		assertEquals(1, ((ListView) activity.findViewById(R.id.playlist)).getAdapter().getCount());
	}
}
