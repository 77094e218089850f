/*
 * Opens the editor's file browser when the dialog it is attached to is clicked; which button was
 * pressed is ignored.
 */
package com.ralralix.mixer;

import android.content.DialogInterface;

class PlaylistDialogClickListener implements DialogInterface.OnClickListener {
    final PlaylistEditor editor;

    PlaylistDialogClickListener(PlaylistEditor editor) {
        this.editor = editor;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        editor.initFileBrowser();
    }
}
