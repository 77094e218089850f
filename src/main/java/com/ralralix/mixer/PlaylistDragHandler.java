/*
 * Drop target over the editor's playlist tools area. A playlist item dropped here is put at the
 * front of the playlist, and the area is tinted while an item hovers over it.
 */
package com.ralralix.mixer;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;

import com.ralralix.mixer.service.PlaylistItem;
import com.ralralix.mixer.ui.DragTarget;
import com.ralralix.mixer.ui.PlaylistItemView;

class PlaylistDragHandler extends DragTarget {
    final PlaylistEditor editor;

    public PlaylistDragHandler(PlaylistEditor editor, Rect bounds) {
        super(bounds);
        this.editor = editor;
    }

    @Override
    public void onDrop(View view, Point dropCoords) {
        PlaylistItem item = ((PlaylistItemView)view).getItem();
        editor.playlist.addFirst(item);
    }

    @Override
    public void onDragMove(View view, Point dragCoords) {
    }

    @Override
    public void onDragEnter(View view) {
        // Translucent green highlight; on exit the area is set to half-transparent black instead.
        editor.playlistTools.setBackgroundColor(0x55007F00);
    }

    @Override
    public void onDragExit(View view) {
        editor.playlistTools.setBackgroundColor(0x7F000000);
    }

    @Override
    public boolean canAccept(View draggedView) { //for playlist drag target
        // Items are accepted only while the editor is in remove mode.
        assert(draggedView instanceof PlaylistItemView);

        return editor.inRemoveMode;
    }
}
