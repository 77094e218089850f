/*
 * Appends the file delivered by a result callback to the end of the playlist, then scrolls the
 * list to its last row.
 */
package com.ralralix.mixer;

import com.ralralix.mixer.service.PlaylistItem;
import com.velveria.crashreport.ResultCallback;

import java.io.File;

class PlaylistAddFileCallback implements ResultCallback {
    final PlaylistEditor editor;

    PlaylistAddFileCallback(PlaylistEditor editor) {
        this.editor = editor;
    }

    @Override
    public void onResult(Object result) {
        // The result must be a File; any other type throws ClassCastException.
        addFile((File) result);
    }

    public void addFile(File file) {
        editor.playlist.addLast(new PlaylistItem(file, false));

        editor.playlistView.setSelection(editor.playlistView.getCount() - 1);
    }
}
