/*
 * Drop target over the playlist toolbar that puts a dragged item at the front of the playlist. It
 * tints the toolbar green on enter and sets a translucent black on exit. It accepts items only
 * while the activity reports a drag.
 */
package com.ralralix.mixer;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;

import com.ralralix.mixer.service.PlaylistItem;
import com.ralralix.mixer.ui.DragTarget;
import com.ralralix.mixer.ui.PlaylistItemView;

class PlaylistItemDropListener extends DragTarget {
    final MainActivity activity;
    public PlaylistItemDropListener(MainActivity activity, Rect rect) {
        super(rect);
        this.activity = activity;
    }

    @Override
    public void onDrop(View view, Point point) {
        PlaylistItem item = ((PlaylistItemView) view).getItem();
        // addFirst places the item before all others.
        activity.playlist.addFirst(item);
    }

    @Override
    public void onDragMove(View view, Point point) {}

    @Override
    public void onDragEnter(View view) {
        activity.playlistTools.setBackgroundColor(0x55007F00);
    }

    @Override
    public void onDragExit(View view) {
        activity.playlistTools.setBackgroundColor(0x7F000000);
    }

    @Override
    public boolean canAccept(View v) {
        assert (v instanceof PlaylistItemView);
        return activity.isDragging;
    }
}
