/*
 * Positive-button handler for the still-playing warning: once the user confirms, it loads the
 * dropped playlist item into the drop listener's player.
 */
package com.ralralix.mixer;

import android.content.DialogInterface;

import com.ralralix.mixer.service.PlaylistItem;

class ConfirmPlayDialogListener implements DialogInterface.OnClickListener {
    final LibraryDropListener listener;
    private final PlaylistItem item;
    ConfirmPlayDialogListener(LibraryDropListener listener, PlaylistItem item) {
        this.listener = listener;
        this.item = item;
    }

    public void onClick(DialogInterface dialogInterface, int i) {
        listener.activity.loadFile(listener.player, item);
    }
}
