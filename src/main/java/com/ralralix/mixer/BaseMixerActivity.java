/*
 * Base activity for the mixer screens. Analytics activity tracking is started and stopped in step
 * with the lifecycle. It exposes the drag overlay and touch forwarding to helpers, and builds the
 * open and save playlist dialogs. These dialogs hand their clicks to the listener classes that
 * call the PlaylistManager.
 */
package com.ralralix.mixer;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.analytics.tracking.android.EasyTracker;
import com.velveria.crashreport.Logger;
import com.ralralix.mixer.service.MixerService;
import com.ralralix.mixer.service.PlaylistManager;
import com.ralralix.mixer.ui.DragOverlayView;

public abstract class BaseMixerActivity extends Activity {
	protected DragOverlayView dragOverlay;

	@Override
	public void onStart() {
		super.onStart();
		// Paired with activityStop in onStop so analytics sees matching start and stop calls for
		// each visible period.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	/**
	 * dragOverlay stays null until a subclass calls this, so getDragOverlay returns null before
	 * then.
	 */
	protected void initializeUI(MixerService service) {
		dragOverlay = (DragOverlayView) findViewById(R.id.drag_overlay);
	}

	/**
	 * Forwards the event to the sub_root view and returns whether that view handled it.
	 */
	public boolean dispatchTouch(MotionEvent ev) {
		return findViewById(R.id.sub_root).dispatchTouchEvent(ev);
	}

	public DragOverlayView getDragOverlay() {
		return dragOverlay;
	}

	protected void showOpenPlaylistDialog(PlaylistManager playlistManager) {
		ListView playlists = (ListView) View.inflate(this, R.layout.open_playlist_dialog, null);
		// The dialog is built before the listeners are attached because PlaylistItemClickListener
		// needs it in order to dismiss it after a playlist loads.
		AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.open_playlist_dialog_title)
				.setView(playlists).create();

		Logger.logDebug("Preparing open-playlist dialog");
		playlists.setAdapter(
				new ArrayAdapter<String>(this, R.layout.saved_playlist_item, playlistManager.getPlaylistNames()));
		playlists.setOnItemClickListener(new PlaylistItemClickListener(this, playlistManager, dialog));
		// A long press asks for confirmation and then deletes the playlist; a plain tap loads it.
		playlists.setOnItemLongClickListener(new PlaylistItemLongClickListener(this, playlistManager));

		dialog.show();
	}

	protected void showSavePlaylistDialog(PlaylistManager playlistManager) {
		View dialogRoot = View.inflate(this, R.layout.save_playlist_dialog, null);
		// The save button's listener reads the name from the EditText inflated here. The cancel
		// button has a null listener, so it only closes the dialog.
		new AlertDialog.Builder(this).setTitle(R.string.enter_playlist_name).setView(dialogRoot)
				.setNegativeButton(R.string.cancel, null)
				.setPositiveButton(R.string.save_playlist_dialog_ok, new SavePlaylistListener(this, playlistManager))
				.show();
	}
}
