/*
 * Robolectric tests of PlaylistEditor's file browser and playlist. setUp builds a music tree of
 * silent WAV files whose names mix folders, letter case, a .txt file and a dot-hidden file. start
 * binds MixerService, points the browse location at a folder, launches the editor and waits until
 * the browser's background load is done. Tests check listing order, the remembered folder, the
 * fallback for missing storage, adding files and folders, and dragging playlist rows.
 */
package com.ralralix.mixer;

import android.app.AlertDialog;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralralix.mixer.service.MixerService;
import com.ralralix.mixer.service.PlaylistItem;
import com.ralralix.mixer.ui.DragOverlayView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlaylistEditorTest {
	private ServiceController<MixerService> service;
	private ActivityController<PlaylistEditor> controller;
	private PlaylistEditor editor;
	private File music;
	private FileBrowserView browser;

	@Before
	public void setUp() throws Exception {
		music = new File(RuntimeEnvironment.getApplication().getFilesDir(), "music");
		// Every file holds WAV data whatever its extension; the root listing shows only folders,
		// Y.wav and z.mp3, not notes.txt or .hidden.mp3.
		Host.wav(new File(music, "B_dir/deep"), "inner.wav", 500);
		Host.wav(new File(music, "B_dir"), "two.mp3", 500);
		Host.wav(new File(music, "a_dir"), "one.wav", 500);
		Host.wav(music, "z.mp3", 500);
		Host.wav(music, "Y.wav", 500);
		Host.wav(music, "notes.txt", 500);
		Host.wav(music, ".hidden.mp3", 500);
	}

	private void start(File browseFrom) {
		service = Host.bindService();
		// Set before launch, so the editor opens in that folder.
		AppSettings.getInstance().setBrowseLocation(browseFrom.getAbsolutePath());
		controller = Host.launch(PlaylistEditor.class);
		editor = controller.get();
		browser = (FileBrowserView) editor.findViewById(R.id.file_browser);
		// Folders load off the main thread; waitUntil runs the looper until loading ends.
		Host.waitUntil(() -> !browser.isLoading());
	}

	@After
	public void tearDown() {
		if (controller != null) controller.pause().stop().destroy();
		if (service != null) service.destroy();
	}

	private ListView files() {
		return (ListView) editor.findViewById(R.id.file_list);
	}

	private String names() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < files().getAdapter().getCount(); i++) {
			sb.append(i == 0 ? "" : " ").append(((File) files().getAdapter().getItem(i)).getName());
		}
		return sb.toString();
	}


	@Test
	public void browsesFoldersFirstThenAudioSortedAndRemembersFolder() {
		start(music);
		// Folders come first, then audio files, each sorted ignoring case: a_dir before B_dir,
		// Y.wav before z.mp3.
		assertEquals("a_dir B_dir Y.wav z.mp3", names());
		assertEquals(music.getAbsolutePath(), ((TextView) editor.findViewById(R.id.title)).getText().toString());

		// Position 1 is B_dir; opening it lists deep before two.mp3 and stores scroll position 0
		// for the folder just left.
		files().performItemClick(null, 1, 1);
		Host.waitUntil(() -> !browser.isLoading());
		assertEquals("deep two.mp3", names());
		assertEquals(0, browser.scrollPositions.get(music.getAbsolutePath()));
		// Pausing saves the current folder as the browse location.
		controller.pause();
		assertEquals(new File(music, "B_dir").getAbsolutePath(), AppSettings.getInstance().getBrowseLocation());
		controller.resume();

		// dir_up_button goes back to the parent's listing.
		editor.findViewById(R.id.dir_up_button).performClick();
		Host.waitUntil(() -> !browser.isLoading());
		assertEquals("a_dir B_dir Y.wav z.mp3", names());
	}

	@Test
	public void sharedStorageWarnsAndMissingFolderFallsBackToRoot() {
		// With storage shared, usb_alert_text is shown, and the missing folder gone makes the
		// browser fall back to the root, /.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_SHARED);
		start(new File(music, "gone"));
		AlertDialog usb = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(editor.getString(R.string.usb_alert_text), shadowOf(usb).getMessage().toString());
		assertEquals("/", browser.getCurrentDirectory().getAbsolutePath());
	}

	@Test
	public void menuKeyBeforeTheServiceConnectsOpensNothing() {
		service = Host.bindService();
		// Created only, not started: the service connection has not arrived, so MENU opens no
		// dialog.
		controller = org.robolectric.Robolectric.buildActivity(PlaylistEditor.class).create();
		Host.pressMenu(controller.get());
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void tappedFileJoinsPlaylist() {
		start(music);
		// Position 3 is z.mp3; tapping adds it as z and hides the empty-playlist hint.
		files().performItemClick(null, 3, 3);
		assertEquals("z", Host.titles(editor.playlist));
		assertEquals(View.GONE, editor.findViewById(R.id.empty_playlist_instructions_playlist_editor).getVisibility());
	}

	@Test
	public void longPressOnFolderAddsEveryAudioFileBelowIt() {
		start(music);
		// B_dir's context menu offers Add directory first, which adds both audio files below it,
		// two.mp3 and deep/inner.wav.
		files().showContextMenuForChild(files().getChildAt(1));
		Host.idle();
		ListView entries = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		assertEquals("Add directory", entries.getAdapter().getItem(0).toString());
		entries.performItemClick(null, 0, 0);
		Host.idle();
		assertEquals(2, editor.playlist.size());
		assertTrue(Host.titles(editor.playlist).contains("inner") && Host.titles(editor.playlist).contains("two"));
	}

	@Test
	public void dragInEditorReordersMovesToTopAndRemoves() throws Exception {
		for (String name : new String[] { "a", "b", "c", "d" }) {
			Host.wav(music, name + ".wav", 500);
		}
		// Writes the playlist file read when the service is created, so the editor opens with a b
		// c d.
		Host.defaultPlaylist(500, "a.wav", "b.wav", "c.wav", "d.wav");
		start(music);
		ListView list = (ListView) editor.findViewById(R.id.playlist);
		dragRowTo(0, Host.centre(editor, list.getChildAt(2)));
		assertEquals("b c a d", Host.titles(editor.playlist));
		dragRowTo(3, Host.centre(editor, editor.findViewById(R.id.playlist_tools)));
		assertEquals("d b c a", Host.titles(editor.playlist));
		// In the editor, a row dropped on the file browser is removed; the browser stays visible.
		dragRowTo(1, Host.centre(editor, browser));
		assertEquals("d c a", Host.titles(editor.playlist));
		assertEquals(View.VISIBLE, browser.getVisibility());

		editor.findViewById(R.id.playlist_menu).performClick();
		Host.idle();
		ListView entries = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		// Menu entry 2 leaves d c a sorted by title: a c d.
		entries.performItemClick(null, 2, 2);
		assertEquals("a c d", Host.titles(editor.playlist));
	}

	/**
	 * Presses a shown row, waits 1.5 s for the long press, then moves and lets go at the target,
	 * all through the drag overlay.
	 */
	private void dragRowTo(int row, int[] to) {
		DragOverlayView overlay = (DragOverlayView) editor.findViewById(R.id.drag_overlay);
		ListView list = (ListView) editor.findViewById(R.id.playlist);
		Host.touch(overlay, MotionEvent.ACTION_DOWN, Host.centre(editor, list.getChildAt(row)));
		Host.idleFor(1500);
		Host.touch(overlay, MotionEvent.ACTION_MOVE, to);
		Host.touch(overlay, MotionEvent.ACTION_UP, to);
		Host.idle();
	}
}
