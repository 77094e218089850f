/*
 * Drop target that loads a dragged playlist item into one player. While auto DJ is active, drops
 * are refused with a toast and no highlight is shown. If the target player is audible, the load
 * waits for a yes in a warning dialog; otherwise the item loads at once.
 */
package com.ralralix.mixer;

import android.app.AlertDialog;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;
import android.widget.Toast;

import com.ralralix.mixer.service.PlaylistItem;
import com.ralralix.mixer.service.Side;
import com.ralralix.mixer.ui.DragTarget;
import com.ralralix.mixer.ui.PlaylistItemView;

class LibraryDropListener extends DragTarget {
    final MainActivity activity;
    final PlayerController player;
    private final View highlightView;
    private final Side side;
    public LibraryDropListener(MainActivity activity, Rect rect, PlayerController player, View highlightView, Side side) {
        super(rect);
        this.activity = activity;
        this.player = player;
        this.highlightView = highlightView;
        this.side = side;
    }

    @Override
    public void onDrop(View view, Point point) {
        if (activity.autoDj.isActive()) {
            Toast.makeText(activity, R.string.error_dropped_track_during_auto_dj, Toast.LENGTH_LONG).show();
            return;
        }
        final PlaylistItem item = ((PlaylistItemView) view).getItem();
        if (isAudible()) {
            new AlertDialog.Builder(activity).setMessage(R.string.player_still_playing_warning)
                    .setPositiveButton(R.string.yes, new ConfirmPlayDialogListener(this, item))
                    .setNegativeButton(R.string.no, null)
                    .show();
        } else {
            activity.loadFile(player, item);
        }
    }

    @Override
    public void onDragMove(View view, Point point) {}

    @Override
    public void onDragEnter(View view) {
        if (!activity.autoDj.isActive()) {
            // A red tint warns that a drop here will replace audible playback; green means the
            // player can be loaded without asking.
            highlightView.setBackgroundColor(isAudible() ? 0x55FF0000 : 0x55007F00);
        }
    }

    @Override
    public void onDragExit(View view) {
        // Restored every time, even when auto DJ kept onDragEnter from tinting.
        highlightView.setBackgroundColor(activity.getResources().getColor(R.color.lighter_background));
    }

    @Override
    public boolean canAccept(View v) {
        return v instanceof PlaylistItemView;
    }

    /* True when the target player is playing and its side of the mixer can be heard. */
    private boolean isAudible() {
        // Both conditions must hold: a playing player whose side is at volume 0.05 counts as
        // silent and is loaded without the dialog.
        return player.isPlaying() && activity.mixerController.getSideVolume(side) > 0.1f;
    }
}
