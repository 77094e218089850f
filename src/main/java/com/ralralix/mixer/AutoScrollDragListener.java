/*
 * Drop target that scrolls the playlist step by step while a dragged item hovers over its
 * rectangle. Entering sets the scrolling flag and posts an AutoScrollRunnable on the activity's
 * handler after scrollDelayMs. That runnable keeps re-posting itself while the flag holds, and
 * exit clears the flag and removes the queued post.
 */
package com.ralralix.mixer;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;
import android.widget.ListView;

import com.ralralix.mixer.ui.DragTarget;
import com.ralralix.mixer.ui.PlaylistItemView;

class AutoScrollDragListener extends DragTarget {
    final MainActivity activity;
    /**
     * Pixels per step, multiplied by scrollDirection: a distance of 40 with direction -1 gives
     * smoothScrollBy(-40, 130).
     */
    final int scrollDistance;
    ListView playlistView;
    int scrollDelayMs;
    boolean scrolling;
    private Runnable scrollRunnable;
    int scrollDirection;

    public AutoScrollDragListener(MainActivity activity, Rect rect, int direction) {
        super(rect);
        this.activity = activity;
        scrollDistance = activity.getResources().getDimensionPixelSize(R.dimen.playlist_scroll_distance);
        this.playlistView = (ListView) activity.findViewById(R.id.playlist);
        scrollDelayMs = 130;
        scrolling = false;
        scrollRunnable = new AutoScrollRunnable(this);
        scrollDirection = direction;
    }

    @Override
    public void onDrop(View view, Point point) {
    }

    @Override
    public void onDragMove(View view, Point point) {}

    @Override
    public void onDragEnter(View view) {
        scrolling = true;
        activity.handler.postDelayed(scrollRunnable, scrollDelayMs);
    }

    @Override
    public void onDragExit(View view) {
        scrolling = false;
        // Both steps stop the loop: the queued post is dropped, and a run that still executes sees
        // the cleared flag and neither scrolls nor re-posts.
        activity.handler.removeCallbacks(scrollRunnable);
    }

    @Override
    public boolean canAccept(View v) {
        assert (v instanceof PlaylistItemView);
        return activity.isDragging;
    }
}
