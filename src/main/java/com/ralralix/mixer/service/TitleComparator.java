/*
 * Orders playlist items by display name ignoring case, for PlaylistManager.sortByTitle.
 */
package com.ralralix.mixer.service;

import java.util.Comparator;

class TitleComparator implements Comparator<Object> {
	final PlaylistManager manager;

	TitleComparator(PlaylistManager playlistManager) {
		this.manager = playlistManager;
	}

	@Override
	public int compare(Object object1, Object object2) {
		// Casts both arguments, so comparing anything other than PlaylistItems throws
		// ClassCastException.
		return compareTitles((PlaylistItem) object1, (PlaylistItem) object2);
	}

	public int compareTitles(PlaylistItem item1, PlaylistItem item2) {
		// We want alphabetical order, not case-sensitive
		return (item1.displayName.compareToIgnoreCase(item2.displayName));
	}
}
