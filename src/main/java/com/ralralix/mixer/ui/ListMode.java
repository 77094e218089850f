/*
 * Display states a playlist list can be shown in.
 */
package com.ralralix.mixer.ui;

public enum ListMode {
    MAIN_NO_ITEMS,
    MAIN_WITH_ITEMS,
    SEARCH,
    DROP_TARGET,
    PLAYLIST_EDITOR
}
