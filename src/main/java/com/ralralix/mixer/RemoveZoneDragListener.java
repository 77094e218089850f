/*
 * Highlights the remove-item drop zone green while a dragged item is over it and restores the
 * lighter background on exit. It accepts items only while the activity reports a drag.
 */
package com.ralralix.mixer;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;

import com.ralralix.mixer.ui.DragTarget;
import com.ralralix.mixer.ui.PlaylistItemView;

class RemoveZoneDragListener extends DragTarget {
    final MainActivity activity;
    public RemoveZoneDragListener(MainActivity activity, Rect rect) {
        super(rect);
        this.activity = activity;
    }

    @Override
    public void onDrop(View view, Point point) {}

    @Override
    public void onDragMove(View view, Point point) {}

    @Override
    public void onDragEnter(View view) {
        // The zone view is looked up by id on each event rather than cached.
        activity.findViewById(R.id.remove_item_drop_zone).setBackgroundColor(0x55007F00);
    }

    @Override
    public void onDragExit(View view) {
        activity.findViewById(R.id.remove_item_drop_zone).setBackgroundColor(activity.getResources().getColor(R.color.lighter_background));
    }

    @Override
    public boolean canAccept(View v) {
        assert (v instanceof PlaylistItemView);
        return activity.isDragging;
    }
}
