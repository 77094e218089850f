/*
 * A draggable text row that also carries the PlaylistItem it shows, so a drop target can read the
 * item from the dragged view.
 */
package com.ralralix.mixer.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.ralralix.mixer.R;
import com.ralralix.mixer.service.PlaylistItem;

public class PlaylistItemView extends DraggableTextView {
	public PlaylistItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public PlaylistItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PlaylistItemView(Context context) {
		super(context);
	}

	private PlaylistItem item;

	public PlaylistItem getItem() {
		return item;
	}

	public void setItem(PlaylistItem item) {
		this.item = item;
	}

	@Override
	protected DraggableTextView createDragView() {
		// A freshly inflated copy with the same text and item is dragged, leaving the list row
		// itself in place.
		PlaylistItemView v = (PlaylistItemView) View.inflate(getContext(), R.layout.playlist_item, null);
		v.setText(getText());
		v.setItem(getItem());
		return v;
	}
}
