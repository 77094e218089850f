/*
 * Drop target over the playlist itself that reorders by dragging. While an item moves, the row
 * under the finger becomes the adapter's selected position, and a drop inserts the item at that
 * position. Leaving the list clears both the highlight and the selection.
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

class PlaylistReorderDragHandler extends DragTarget {
    final PlaylistEditor editor;
    private ListView playlistView;

    public PlaylistReorderDragHandler(PlaylistEditor editor, Rect bounds) {
        super(bounds);
        this.editor = editor;

        this.playlistView = (ListView) editor.findViewById(R.id.playlist);
    }

    @Override
    public void onDrop(View view, Point dropCoords) {
        PlaylistItem item = ((PlaylistItemView) view).getItem();
        // The selection is the last row the drag passed over; after an exit it is
        // INVALID_POSITION, and then the drop is ignored.
        int dragPos = editor.playlistAdapter.getSelectedPosition();

        if (dragPos != ListView.INVALID_POSITION) {
            editor.playlist.insertItem(dragPos, item);
        }
    }

    @Override
    public void onDragMove(View view, Point dragCoords) {
        // pointToPosition returns INVALID_POSITION over gaps or outside the rows, and in that case
        // the previous selection is kept.
        int pos = playlistView.pointToPosition(dragCoords.x, dragCoords.y);

        if (pos != ListView.INVALID_POSITION) {
            editor.playlistAdapter.setSelectedPosition(pos);
        }
    }

    @Override
    public void onDragEnter(View view) {
        playlistView.setBackgroundColor(0x55007F00);
    }

    @Override
    public void onDragExit(View view) {
        playlistView.setBackgroundColor(Color.TRANSPARENT);
        editor.playlistAdapter.setSelectedPosition(ListView.INVALID_POSITION);
    }

    @Override
    public boolean canAccept(View draggedView) { //for playlist drag target
        assert (draggedView instanceof PlaylistItemView);

        return editor.inRemoveMode;
    }
}
