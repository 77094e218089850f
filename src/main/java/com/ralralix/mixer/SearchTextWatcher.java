/*
 * Passes the search box text to the search adapter as a filter after every edit; the other two
 * text callbacks do nothing.
 */
package com.ralralix.mixer;

import android.text.Editable;
import android.text.TextWatcher;

import com.velveria.crashreport.Logger;

class SearchTextWatcher implements TextWatcher {
    final MainActivity activity;
    SearchTextWatcher(MainActivity activity) {
        this.activity = activity;
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {}
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
    public void afterTextChanged(Editable s) {
        // A missing adapter is logged together with the search flag, and the edit is ignored
        // rather than crashing.
        if (activity.searchAdapter == null) {
            Logger.logError("Search box got changed, but searchAdapter is null! isInSearchMode=" + activity.isSearching);
        } else {
            activity.searchAdapter.setFilter(s.toString());
        }
    }
}
