/*
 * A playlist adapter that shows only those of the manager's items whose display names contain a
 * filter text, compared in lower case after trimming. The constructor filters the initial list
 * before handing it to the base class. setFilter rebuilds the inherited items list from the
 * manager's current items and redraws, and refresh reapplies the stored filter.
 */
package com.ralralix.mixer.ui;

import android.content.Context;

import com.velveria.crashreport.TaskExecutor;
import com.ralralix.mixer.service.PlaylistItem;
import com.ralralix.mixer.service.PlaylistManager;

import java.util.ArrayList;
import java.util.List;

public class FilterableAdapter extends PlaylistAdapter {

    private String filterText;

    public FilterableAdapter(Context context, PlaylistManager pm, String initialFilter) {
        super(context, pm, filterTracks(pm.getItems(), initialFilter));
        // initialFilter must be non-null; it is normalised the same way filterTracks does it, so
        // later refreshes keep the same filter.
        filterText = initialFilter.trim().toLowerCase();
    }

    public void setFilter(String filter) {
        items.clear();
        if (filter != null) {
            filterText = filter.trim().toLowerCase();
        } else {
            // A null filter lets every item through.
            filterText = null;
        }
        for (PlaylistItem item : playlistManager.getItems()) {
            if (filterText == null || item.displayName.toLowerCase().contains(filterText)) {
                items.add(item);
            }
        }
        notifyDataSetChanged();
    }

    public void refresh() {
        // Calls made off the main thread are dropped, so the item list and notifyDataSetChanged
        // are only touched from that thread.
        if (TaskExecutor.isMainThread()) {
            setFilter(filterText);
        }
    }

    private static List filterTracks(List tracks, String filterText) {
        List filteredTracks = new ArrayList();
        // For example, "  Rock " becomes "rock" and matches the name "Hard Rock Live".
        filterText = filterText.trim().toLowerCase();
        for (PlaylistItem item : (List<PlaylistItem>) tracks) {
            if (item.displayName.toLowerCase().contains(filterText)) {
                filteredTracks.add(item);
            }
        }

        return filteredTracks;
    }
}
