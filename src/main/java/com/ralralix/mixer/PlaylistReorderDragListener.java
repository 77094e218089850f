/*
 * Drop target over the playlist list that reinserts a dragged item at the last row the pointer was
 * over. Each move records that row as the adapter's selected position, and the drop inserts there.
 * Exit clears both the tint and the selection.
 */
package com.ralralix.mixer;

import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;
import android.widget.ListView;

import com.ralralix.mixer.service.PlaylistItem;
import com.ralralix.mixer.ui.DragTarget;
import com.ralralix.mixer.ui.PlaylistItemView;

class PlaylistReorderDragListener extends DragTarget {
    final MainActivity activity;
    private ListView playlistView; // will be used for the background
    // manipulation and per-event list position calculations for ListView
    public PlaylistReorderDragListener(MainActivity activity, Rect rect) {
        super(rect);
        this.activity = activity;
        this.playlistView = (ListView) activity.findViewById(R.id.playlist);
    }

    @Override
    public void onDrop(View view, Point point) {
        PlaylistItemView itemView = (PlaylistItemView) view;
        PlaylistItem item = itemView.getItem();
        int i = activity.playlistAdapter.getSelectedPosition();
        // With no row recorded, the drop is ignored and the item is not inserted.
        if (i != ListView.INVALID_POSITION) {
            activity.playlist.insertItem(i, item);
        }
    }

    @Override
    public void onDragMove(View view, Point point) {
        // A point between or outside rows gives INVALID_POSITION and keeps the last row, so
        // hovering over row 3 and then a gap still inserts at 3.
        int pos = playlistView.pointToPosition(point.x, point.y);
        if (pos != ListView.INVALID_POSITION) { // do not change position otherwise
            activity.playlistAdapter.setSelectedPosition(pos);
        }
    }

    @Override
    public void onDragEnter(View view) {
        playlistView.setBackgroundColor(0x55007F00);
    }

    @Override
    public void onDragExit(View view) {
        playlistView.setBackgroundColor(Color.TRANSPARENT);
        // Once the selection is cleared, a drop that arrives after exit without a new move is
        // ignored.
        activity.playlistAdapter.setSelectedPosition(ListView.INVALID_POSITION);
    }

    @Override
    public boolean canAccept(View v) {
        assert (v instanceof PlaylistItemView);
        return activity.isDragging;
    }
}
