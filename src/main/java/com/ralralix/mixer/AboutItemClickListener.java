/*
 * Runs the action attached to whichever entry is tapped in the about screen's list, so each entry
 * carries its own behaviour.
 */
package com.ralralix.mixer;

import android.view.View;
import android.widget.AdapterView;

class AboutItemClickListener implements AdapterView.OnItemClickListener {
    final AboutActivity activity;

    AboutItemClickListener(AboutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView parent, View v, int pos, long id) {
        // The adapter must hold ActionItem entries; any other type makes this cast throw.
        ActionItem action = (ActionItem) parent.getItemAtPosition(pos);
        action.action.run();
    }
}
