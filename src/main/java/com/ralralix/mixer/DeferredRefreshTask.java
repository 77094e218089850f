/*
 * Leaves the playlist editor's remove mode when run, and does nothing if the editor has already
 * left it.
 */
package com.ralralix.mixer;

class DeferredRefreshTask implements Runnable {
    final PlaylistEditor editor;

    DeferredRefreshTask(PlaylistEditor editor) {
        this.editor = editor;
    }

    @Override
    public void run() {
        if (editor.inRemoveMode) {
            editor.exitRemoveMode();
        }
    }
}
