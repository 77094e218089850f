/*
 * Turns a long press on a playlist row into remove mode for that row, unless the finger has
 * already moved too far.
 */
package com.ralralix.mixer;

import android.view.View;
import android.widget.AdapterView;

import com.velveria.crashreport.Logger;

class PlaylistLongClickListener implements AdapterView.OnItemLongClickListener {
    final PlaylistEditor editor;

    PlaylistLongClickListener(PlaylistEditor editor) {
        this.editor = editor;
    }

    @Override
    public boolean onItemLongClick(AdapterView parent, View v, int pos, long id) {
        boolean isEventConsumed = false;

        // A press that has already moved past longPressDistance counts as a drag, so the event is
        // not consumed and the list handles it normally.
        if (editor.dragOverlay.getDragDistance() > PlaylistEditor.longPressDistance) {
            Logger.logDebug("NOT allowing long press because drag distance = "
                    + editor.dragOverlay.getDragDistance() + ", threshold = "
                    + PlaylistEditor.longPressDistance);
        } else {
            editor.enterRemoveMode(pos);
            isEventConsumed = true;
        }

        return isEventConsumed;
    }
}
