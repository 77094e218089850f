/*
 * An abstract ArrayAdapter that renders each PlaylistItem with the playlist_item layout, binds the
 * item and its display name to the row, and picks the row's left icon from the PlaylistManager: a
 * deck marker when the item is loaded on a side, otherwise a played or not-played marker.
 */
package com.ralralix.mixer.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.ralralix.mixer.R;
import com.ralralix.mixer.service.PlaylistItem;
import com.ralralix.mixer.service.PlaylistManager;
import com.ralralix.mixer.service.Side;

import java.util.List;

public abstract class PlaylistAdapter extends ArrayAdapter {

	protected PlaylistManager playlistManager;
	protected List items;

	public PlaylistAdapter(Context context, PlaylistManager playlistManager, List items) {
		super(context, R.layout.playlist_item, items);
		this.playlistManager = playlistManager;
		this.items = items;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PlaylistItem item = (PlaylistItem) getItem(position);

		// The playlist_item layout must inflate a PlaylistItemView, or this cast fails.
		PlaylistItemView view = (PlaylistItemView)super.getView(position, convertView, parent);
		view.setItem(item);
		view.setText(item.displayName);

		// The deck side takes priority over the played flag.
		Side s = playlistManager.getSideOf(item);
		if (s == Side.LEFT) {
			view.setCompoundDrawablesWithIntrinsicBounds(R.drawable.current_left, 0, 0, 0);
		} else if (s == Side.RIGHT) {
			view.setCompoundDrawablesWithIntrinsicBounds(R.drawable.current_right, 0, 0, 0);
		} else if (item.played) {
			view.setCompoundDrawablesWithIntrinsicBounds(R.drawable.played, 0, 0, 0);
		} else {
			view.setCompoundDrawablesWithIntrinsicBounds(R.drawable.not_played, 0, 0, 0);
		}

		return view;
	}

}
