package com.ralralix.mixer;

import android.view.View;
import android.widget.AdapterView;

import com.velveria.crashreport.Logger;

class DragLongPressListener implements AdapterView.OnItemLongClickListener {
    final MainActivity activity;
    DragLongPressListener(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * A press that has moved farther than maxDragDistance is treated as a drag. It returns false,
     * leaving the long click unconsumed; otherwise the pressed item starts a drag.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        boolean retVal;
        if (activity.dragOverlay.getDragDistance() > MainActivity.maxDragDistance) {
            Logger.logDebug("NOT allowing long press because drag distance = "
                    + activity.dragOverlay.getDragDistance() + ", threshold = " + MainActivity.maxDragDistance);
            retVal = false;
        } else {
            activity.beginDrag(position);
            retVal = true;
        }
        return retVal;
    }
}
