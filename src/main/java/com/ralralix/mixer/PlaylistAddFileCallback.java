package com.ralralix.mixer;

import com.velveria.crashreport.ResultCallback;

import java.io.File;

class PlaylistAddFileCallback implements ResultCallback {
    final PlaylistEditor editor;

    PlaylistAddFileCallback(PlaylistEditor editor) {
        this.editor = editor;
    }

    @Override
    public void onResult(Object result) {
        // The result must be a File; anything else throws ClassCastException.
        addFile((File) result);
    }

    public void addFile(File file) {
        com.ralralix.mixer.service.PlaylistItem added =
                new com.ralralix.mixer.service.PlaylistItem(file, false);

        editor.playlist.addLast(added);

        // Scrolls the list to its last row so the appended file is in view.
        editor.playlistView.setSelection(editor.playlistView.getCount() - 1);
    }
}
