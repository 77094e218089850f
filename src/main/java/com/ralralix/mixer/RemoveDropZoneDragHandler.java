/*
 * Drop zone for removing playlist items: it highlights while a dragged item is over it and clears
 * the highlight on exit. It takes part only in remove mode.
 */
package com.ralralix.mixer;

import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;

import com.ralralix.mixer.ui.DragTarget;
import com.ralralix.mixer.ui.PlaylistItemView;

class RemoveDropZoneDragHandler extends DragTarget {
    final PlaylistEditor editor;

    public RemoveDropZoneDragHandler(PlaylistEditor editor, Rect bounds) {
        super(bounds);
        this.editor = editor;
    }

    @Override
    public void onDrop(View view, Point dropCoords) {
    }

    @Override
    public void onDragMove(View view, Point dragCoords) {
    }

    @Override
    public void onDragEnter(View view) {
        // Same highlight colour as the other playlist targets. Exit resets it to transparent.
        editor.findViewById(R.id.remove_item_drop_zone).setBackgroundColor(0x55007F00);
    }

    @Override
    public void onDragExit(View view) {
        // Looks up the zone view on each call instead of keeping a reference to it.
        editor.findViewById(R.id.remove_item_drop_zone).setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    public boolean canAccept(View draggedView) { //for playlist drag target
        assert(draggedView instanceof PlaylistItemView);

        // Uses the same gate as the other playlist targets, so drags are accepted only in remove
        // mode.
        return editor.inRemoveMode;
    }
}
