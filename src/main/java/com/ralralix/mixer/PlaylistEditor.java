/*
 * Screen for building and editing the playlist. onCreate shows a spinner and binds to the mixer
 * service. initializeUI, called with the service, inflates the editor, wires the playlist to its
 * adapter, list, toolbar and empty-state updater, and loads the file browser. setupDropZones
 * builds the drop targets for dragged items, and remove mode swaps the file browser for a remove
 * label. onPause saves the playlist and the browse folder, and onDestroy detaches the playlist
 * listener before unbinding.
 */
package com.ralralix.mixer;

import android.app.AlertDialog;
import android.app.Service;
import android.content.Intent;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.velveria.crashreport.Logger;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.EasyTracker;
import com.ralralix.mixer.service.MixerService;
import com.ralralix.mixer.service.PlaylistItem;
import com.ralralix.mixer.service.PlaylistManager;
import com.ralralix.mixer.ui.ListMode;
import com.ralralix.mixer.ui.PlaylistToolsView;
import com.ralralix.mixer.ui.SelectableAdapter;
import com.ralralix.mixer.util.MiscUtils;

import java.io.File;
import java.util.List;

/** Lets the user build the playlist by browsing files and reorder or remove its items by dragging. */
public class PlaylistEditor extends BaseMixerActivity {
    Handler handler;

    /**
     * Set by enterRemoveMode and cleared by exitRemoveMode.
     */
    boolean inRemoveMode;

    PlaylistManager playlist;
    SelectableAdapter playlistAdapter;
    PlaylistToolsView playlistTools;
    ListView playlistView;
    private FileBrowserView fileBrowser;

    private AdapterView.OnItemLongClickListener longClickListener = new PlaylistLongClickListener(this);
    private PlaylistServiceConnection serviceConnection = new PlaylistServiceConnection(this);
    /**
     * Registered as a playlist listener in initializeUI and unregistered in detachPlaylist; both
     * calls must use the same instance.
     */
    private Runnable emptyStateUpdater;

    /**
     * Height in pixels of the scroll strips at the top and bottom of the playlist drop zone. It is
     * static, so all instances share it, and each onCreate resets it.
     */
    private static int scrollAreaHeight;
    static int longPressDistance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        scrollAreaHeight = getResources().getDimensionPixelSize(R.dimen.playlist_scroll_area_height);
        longPressDistance = getResources().getDimensionPixelSize(R.dimen.playlist_max_drag_distance_for_long_press);

        // A spinner is shown until the service is available. initializeUI then replaces it with
        // the editor layout.
        setContentView(R.layout.spinner);
        handler = new Handler();

        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // BIND_AUTO_CREATE creates the service if it is not running; the spinner stays until
        // initializeUI is called with the service.
        final boolean initiated = bindService(new Intent(this, MixerService.class), serviceConnection, Service.BIND_AUTO_CREATE);
        // A false return means no connection will be made, so the screen closes instead of keeping
        // the spinner.
        if (!initiated) {
            Logger.logError("Cannot bind to service. Exiting");
            finish();
        }
    }

    @Override
    protected void initializeUI(MixerService service) {
        // create view
        View rootView = View.inflate(this, R.layout.playlist_editor, null);
        // The inflated root is kept so that keep-screen-on can be set on it at the end.
        setContentView(rootView);
        // init service
        super.initializeUI(service);
        playlist = service.getPlaylist();
        fileBrowser = (FileBrowserView) findViewById(R.id.file_browser);
        // A long press on a file list row opens the context menu built in onCreateContextMenu.
        this.registerForContextMenu(fileBrowser.findViewById(R.id.file_list));
        // init playlist
        View emptyPlaylistMessage = findViewById(R.id.empty_playlist_instructions_playlist_editor);
        playlistAdapter = new SelectableAdapter(this, playlist);
        emptyStateUpdater = new PlaylistRefreshTask(this, emptyPlaylistMessage);
        // From here on, each playlist change notifies the updater; the direct run further down
        // covers the state already present.
        playlist.addListener(emptyStateUpdater);
        playlistView = (ListView) findViewById(R.id.playlist);
        playlistView.setAdapter(playlistAdapter);
        playlistView.setOnItemLongClickListener(longClickListener);
        playlistTools = (PlaylistToolsView) findViewById(R.id.playlist_tools);
        playlistTools.setMode(ListMode.PLAYLIST_EDITOR);
        playlistTools.setTitle(playlist.getTitle());
        emptyStateUpdater.run(); // update empty playlist views
        registerForContextMenu(playlistTools.getMenuButton());
        // filesystem
        initFileBrowser();
        fileBrowser.setOnFileSelectedListener(new PlaylistAddFileCallback(this));
        // handle drag end
        dragOverlay.setOnDragEndedListener(new DeferredRefreshTask(this));
        // keep screen on if necessary
        if (AppSettings.getInstance().isKeepScreenOn()) {
            rootView.setKeepScreenOn(true);
        }
    }

    /**
     * Warns when external storage is shared over USB, then loads the saved browse folder whatever
     * the user answers, because show() does not wait for the dialog.
     */
    final void initFileBrowser() {
        // storage shared over USB cannot be browsed
        if (Environment.MEDIA_SHARED.equals(Environment.getExternalStorageState())) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.usb_alert_title)
                    .setMessage(R.string.usb_alert_text)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton(R.string.usb_alert_try_again, new PlaylistDialogClickListener(this))
                    .setNegativeButton(R.string.usb_alert_dismiss, null)
                    .show();
        }
        // Falls back to the filesystem root when the saved folder no longer exists: a deleted
        // /sdcard/Music, for example, makes browsing start at /.
        File directory = new File(AppSettings.getInstance().getBrowseLocation());
        if (!directory.exists()) {
            directory = new File("/");
        }
        fileBrowser.loadDirectory(directory, null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // playlist and fileBrowser stay null if initializeUI never ran, so each one is checked
        // before use.
        if (playlist != null) {
            playlist.saveDefaultPlaylist();
        }
        if (fileBrowser != null) {
            File currentDirectory = fileBrowser.getCurrentDirectory();
            // A null current directory leaves the stored browse location unchanged.
            if (currentDirectory != null) {
                AppSettings.getInstance().setBrowseLocation(currentDirectory.getAbsolutePath());
            }
        }
    }

    /**
     * Requires playlist to be non-null. Afterwards the listener and playlist references are
     * both cleared.
     */
    private void detachPlaylist() {
        // Removes the same updater instance that initializeUI registered, so the playlist stops
        // calling into this activity once it is destroyed.
        playlist.removeListener(emptyStateUpdater);
        emptyStateUpdater = null;
        playlist = null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.logDebug("PlaylistEditor.onDestroy: activity=" + hashCode());
        // Detaches only when the connection holds a service, because detachPlaylist needs a
        // non-null playlist.
        if (serviceConnection.service != null) {
            detachPlaylist();
        }
        unbindService(serviceConnection);
    }

    /**
     * Opens the context menu registered for the clicked view.
     */
    public void onPlaylistMenu(View v) {
        openContextMenu(v);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu key opens the playlist context menu instead, when that view is present.
        View menuButton = findViewById(R.id.playlist_menu);
        if (menuButton != null) openContextMenu(menuButton);
        // Returning false keeps the empty options menu from being shown.
        return false;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        MenuInflater inflater = getMenuInflater();
        switch (v.getId()) {
            case R.id.file_list:
                // Directory rows get the add-directory menu. File rows, and any long press while
                // the browser is still loading, fall through to the default menu.
                if (!fileBrowser.isLoading()) {
                    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
                    File selectedFile = fileBrowser.getFileAt(info.position);
                    if (selectedFile.isDirectory()) {
                        inflater.inflate(R.menu.playlist_editor_file_list_context, menu);
                        // This break leaves the switch and skips the super call below.
                        break;
                    }
                }
                super.onCreateContextMenu(menu, v, menuInfo);
                break;
            case R.id.playlist_menu:
                inflater.inflate(R.menu.playlist_context, menu);
                // An empty playlist loses remove all, shuffle, sort and save; the menu's other
                // entries stay.
                if (playlist.isEmpty()) {
                    menu.removeItem(R.id.playlist_menu_remove_all);
                    menu.removeItem(R.id.playlist_menu_randomize);
                    menu.removeItem(R.id.playlist_menu_sort);
                    menu.removeItem(R.id.menu_save);
                }
                break;
            default:
                super.onCreateContextMenu(menu, v, menuInfo);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.playlist_menu_remove_all:
                playlist.clear();
                break;
            case R.id.playlist_menu_randomize:
                playlist.shuffle();
                break;
            case R.id.playlist_menu_sort:
                playlist.sortByTitle();
                break;
            case R.id.menu_save:
                showSavePlaylistDialog(playlist);
                break;
            case R.id.menu_open:
                // With no saved playlists, a message is shown and no dialog opens.
                if (playlist.getPlaylistNames().length == 0) {
                    MiscUtils.showMessage(this, R.string.no_playlists_editor);
                    break;
                }
                showOpenPlaylistDialog(playlist);
                break;
            case R.id.menu_settings:
                startActivity(new Intent(this, SettingsActivity.class));
                break;
            case R.id.menu_about:
                startActivity(new Intent(this, AboutActivity.class));
                break;
            case R.id.add_dir:
                EasyTracker.getInstance(this).send(MapBuilder.createEvent("action", "button_click", "add_dir", null).build());
                // Appends every file returned for the long-pressed directory, in the order given,
                // each as a new PlaylistItem whose second argument is false.
                for (File file : (List<File>) fileBrowser.getFilesAt(info.position)) {
                    playlist.addLast(new PlaylistItem(file, false));
                }
                // Moves the list to its last row so the newly added tracks are visible.
                playlistView.setSelection(playlistView.getCount() - 1);
                break;
            default:
                handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    /**
     * Starts remove mode for the item at position. The item leaves the playlist right away, the
     * remove label appears, the file browser is hidden with INVISIBLE so it keeps its space in the
     * layout, and the toolbar switches to DROP_TARGET.
     */
    void enterRemoveMode(int position) {
        inRemoveMode = true;
        dragOverlay.moveDrag();
        playlist.removeItem(position);
        findViewById(R.id.remove_item_label).setVisibility(View.VISIBLE);
        findViewById(R.id.file_browser).setVisibility(View.INVISIBLE);
        playlistTools.setMode(ListMode.DROP_TARGET);
    }

    /**
     * Undoes the view and toolbar changes of enterRemoveMode. The label becomes GONE rather than
     * INVISIBLE, which frees its space, and the removed item is not put back here.
     */
    final void exitRemoveMode() {
        inRemoveMode = false;
        findViewById(R.id.remove_item_label).setVisibility(View.GONE);
        findViewById(R.id.file_browser).setVisibility(View.VISIBLE);
        playlistTools.setMode(ListMode.PLAYLIST_EDITOR);
    }

    /**
     * Rebuilds every drop target from the given screen rectangles: two scroll strips inside the
     * playlist's top and bottom edges, a reorder target over the whole playlist, a remove zone and
     * an add zone. With a playlist rect from 100 to 900 and a scrollAreaHeight of 60, the upward
     * strip spans 100 to 160 and the downward strip 840 to 900; both overlap the reorder target.
     */
    public void setupDropZones(Rect playlistRect, Rect removeZoneRect, Rect addZoneRect) {
        // Clearing first keeps repeated calls from stacking duplicate targets.
        dragOverlay.clearDropTargets();
        Rect scrollUpDropZone = new Rect(playlistRect.left, playlistRect.top, playlistRect.right, playlistRect.top + scrollAreaHeight);
        // The last argument gives the scroll direction: -1 for the top strip, 1 for the bottom
        // strip.
        dragOverlay.addDropTarget(new PlaylistScrollDragHandler(this, scrollUpDropZone, -1));
        Rect scrollDownDropZone = new Rect(playlistRect.left, playlistRect.bottom - scrollAreaHeight, playlistRect.right, playlistRect.bottom);
        dragOverlay.addDropTarget(new PlaylistScrollDragHandler(this, scrollDownDropZone, 1));
        dragOverlay.addDropTarget(new PlaylistReorderDragHandler(this, playlistRect));
        dragOverlay.addDropTarget(new RemoveDropZoneDragHandler(this, removeZoneRect));
        dragOverlay.addDropTarget(new PlaylistDragHandler(this, addZoneRect));
    }
}
