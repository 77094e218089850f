/*
 * Drop target at one edge of the playlist that scrolls the list while a dragged item hovers over
 * it. Entering starts a repeating ScrollStepRunnable on the editor's handler; leaving clears the
 * flag and removes pending steps.
 */
package com.ralralix.mixer;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;
import android.widget.ListView;

import com.ralralix.mixer.ui.DragTarget;
import com.ralralix.mixer.ui.PlaylistItemView;

class PlaylistScrollDragHandler extends DragTarget {
    final PlaylistEditor editor;

    final int scrollDistance;

    ListView playlistView;
    /**
     * scrollDirection multiplies the pixel distance, so 1 and -1 scroll in opposite directions;
     * scrollDelay is both the repeat interval and the scroll animation time in ms.
     */
    int scrollDirection, scrollDelay;
    boolean scrolling;
    private Runnable scrollStep;

    public PlaylistScrollDragHandler(PlaylistEditor editor, Rect bounds, int scrollDir) {
        super(bounds);
        this.editor = editor;
        scrollDistance = editor.getResources().getDimensionPixelSize(R.dimen.playlist_scroll_distance);

        this.playlistView = (ListView)editor.findViewById(R.id.playlist);
        scrollDelay = 130;
        scrolling = false;
        scrollStep = new ScrollStepRunnable(this);

        scrollDirection = scrollDir;
    }

    @Override
    public void onDrop(View view, Point dropCoords) {
    }

    @Override
    public void onDragMove(View view, Point dragCoords) {
    }

    @Override
    public void onDragEnter(View view) {
        scrolling = true;
        editor.handler.postDelayed(scrollStep, scrollDelay);
    }

    @Override
    public void onDragExit(View view) {
        // Clearing the flag also stops a step that is already running from posting another one.
        scrolling = false;
        editor.handler.removeCallbacks(scrollStep);
    }

    @Override
    public boolean canAccept(View draggedView) {  //for playlist drag target
        assert(draggedView instanceof PlaylistItemView);

        return editor.inRemoveMode;
    }
}
