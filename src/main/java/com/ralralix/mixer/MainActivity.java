/*
 * Runs the mixer's main screen. onCreate binds to the mixer service and shows a spinner layout
 * until initializeUI swaps in the main layout. initializeUI wraps the service's two players in
 * PlayerControllers and wires the crossfader, auto-DJ, playlist list and search box to service and
 * preference listeners. Drag-and-drop of playlist items goes through the drag overlay:
 * setupDropZones registers the drop targets, and beginDrag and endDrag switch the screen in and
 * out of drag mode. Across configuration changes the loaded tracks' playlist indexes are kept as
 * an IntPair and reloaded, and deinitializeUI removes the service listeners in onDestroy before
 * the service is unbound.
 */
package com.ralralix.mixer;

import static com.ralralix.mixer.util.MiscUtils.showMessage;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.velveria.crashreport.Logger;
import com.velveria.crashreport.ResultCallback;
import com.ralralix.mixer.billing.BillingManager;
import com.ralralix.mixer.service.AutoDj;
import com.ralralix.mixer.service.MixerService;
import com.ralralix.mixer.service.PlaylistItem;
import com.ralralix.mixer.service.PlaylistManager;
import com.ralralix.mixer.service.Side;
import com.ralralix.mixer.service.VolumeController;
import com.ralralix.mixer.service.VolumeListener;
import com.ralralix.mixer.ui.DJSlider;
import com.ralralix.mixer.ui.FilterableAdapter;
import com.ralralix.mixer.ui.ListMode;
import com.ralralix.mixer.ui.PlaylistToolsView;
import com.ralralix.mixer.ui.SelectableAdapter;
import com.ralralix.mixer.ui.SliderListener;
import com.ralralix.mixer.ui.SliderOrientation;

import java.io.IOException;

public class MainActivity extends BaseMixerActivity {
	/**
	 * Height in pixels of the strips at the top and bottom of the playlist that act as auto-scroll
	 * drop targets. It is static, so all instances share it, and it is re-read from resources on
	 * each onCreate.
	 */
	private static int playlistScrollAreaHeight;
	/**
	 * Dimension re-read from resources on each onCreate, before any UI is built.
	 */
	static int maxDragDistance;
	
	/**
	 * The player controllers stay null until initializeUI and are nulled again by deinitializeUI,
	 * so code that uses them may only run while the service is connected.
	 */
	private PlayerController player1;
	PlayerController player2;
	PlaylistManager playlist;

	// service objects
	AutoDj autoDj;
	VolumeController mixerController;
	/**
	 * These listeners are created with the activity and keep a reference to it. initializeUI
	 * registers them, and deinitializeUI removes the volume and auto-DJ ones.
	 */
	private VolumeListener serviceListener = new ServicePositionListener(this);
	private SliderListener faderListener = new FaderChangeListener(this);
	private ResultCallback autoDjListener = new BooleanCallbackAdapter(this); 
	/**
	 * Detached while searching and restored by stopSearch, so long-press dragging works only on
	 * the full playlist.
	 */
	private AdapterView.OnItemLongClickListener longClickListener = new DragLongPressListener(this); 
	/**
	 * Built in initializeUI around the empty-playlist hint view, registered as a playlist
	 * listener, and run once right away.
	 */
	private Runnable refreshRunnable;
	
	/**
	 * Set by beginDrag and cleared by endDrag.
	 */
	boolean isDragging;
	
	// controls state
	boolean isSearching;
	
	// refresh
	Handler handler;
	/**
	 * Given only to the second player's controller.
	 */
	private Runnable updateRunnable = new RateSliderDialogRunnable(this);
	
	// playlist adapters
	SelectableAdapter playlistAdapter;
	/**
	 * Non-null only between startSearch and stopSearch.
	 */
	FilterableAdapter searchAdapter;
	PlaylistToolsView playlistTools;
	
	private SharedPreferences.OnSharedPreferenceChangeListener prefsListener;
	
	private MixerServiceConnection serviceConnection = new MixerServiceConnection(this);
	
	BillingManager billingHelper;
	/**
	 * Track positions from the previous instance: first is player 1's playlist index and second is
	 * player 2's, with -1 when nothing was loaded.
	 */
	private IntPair savedState;
		
	@Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.logDebug("MainActivity.onCreate: activity="+hashCode());
        
        Resources res = getResources();
		playlistScrollAreaHeight = res.getDimensionPixelSize(R.dimen.playlist_scroll_area_height);
		maxDragDistance = res.getDimensionPixelSize(R.dimen.playlist_max_drag_distance_for_long_press); 
        
        // The spinner layout stays up until initializeUI inflates the main layout with the
        // service's objects.
        setContentView(R.layout.spinner);
        handler = new Handler();
        // Returns what onRetainNonConfigurationInstance handed over, or null on a fresh start or
        // when the players were not yet set up.
        savedState = (IntPair) getLastNonConfigurationInstance();
        if (savedState != null) Logger.logDebug("Restoring saved state");
        // Makes the hardware volume keys adjust the music stream while this screen is shown.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		// Binding is asynchronous, and the UI is built later through the connection.
		// BIND_AUTO_CREATE starts the service if needed; if binding is refused, the activity
		// finishes without ever building its UI.
		if (!bindService(new Intent(this, MixerService.class), serviceConnection, Context.BIND_AUTO_CREATE)) {
			Logger.logError("Cannot bind to service. Exiting");
			finish();
		}
    }
	
	@Override
	protected void initializeUI(MixerService service) {
		Logger.logDebug("MainActivity.initializeUI");
		View contentView = View.inflate(this, R.layout.main, null);
        setContentView(contentView);
        super.initializeUI(service);
		
		// get service objects
		playlist = service.getPlaylist();
		// Documents that initializeUI is expected to run once per activity instance.
		assert (player1 == null);
		assert (player2 == null);
		player1 = new PlayerController(service.getPlayer(0), null, playlist, null);
		player2 = new PlayerController(service.getPlayer(1), null, playlist, updateRunnable);
		autoDj = service.getAutoDj();
		mixerController = service.getVolumeController();
		
		// map UI IDs to objects
		View player1Ui = findViewById(R.id.player1);
        View player2Ui = findViewById(R.id.player2);
        // Player controls are enabled only while auto-DJ is off.
        player1.bind(1, player1Ui, !autoDj.isActive());
        player2.bind(2, player2Ui, !autoDj.isActive());
        player1.setPitchWarningAccepted(true);
        
        DJSlider fader = (DJSlider) findViewById(R.id.fader);
        // The fader runs from 0 to 100 and starts in the middle; setFaderPosition maps the
        // controller's volume onto this range.
        fader.configure(R.drawable.concave_circle, SliderOrientation.HORIZONTAL, 0, 100, 50);
        // The fader is placed from the controller's current volume before its change listener is
        // attached.
        mixerController.addVolumeListener(serviceListener);
        setFaderPosition(mixerController.getVolume());
        fader.setOnSliderChangeListener(faderListener);
        
        autoDj.addListener(autoDjListener);
        
		View emptyPlaylistInstructions = findViewById(R.id.empty_playlist_instructions_main);
		emptyPlaylistInstructions.setAnimation(AnimationUtils.loadAnimation(this, R.anim.delayed_fade_in));
		
		playlistTools = (PlaylistToolsView) findViewById(R.id.playlist_tools);
		registerForContextMenu(playlistTools.getMenuButton());
        playlistAdapter = new SelectableAdapter(this, playlist);
		refreshRunnable = new PlaylistUpdateRunnable(this, emptyPlaylistInstructions);
		playlist.addListener(refreshRunnable);
        ListView playlistView = (ListView) findViewById(R.id.playlist);
        playlistView.setAdapter(playlistAdapter);
        
        // Enable not just dragging, but also long-pressing to initiate a drag operation
        playlistView.setOnItemLongClickListener(longClickListener);
		
		// Runs once directly so the list and empty-playlist hint match the playlist as it is now,
		// without waiting for a change.
		refreshRunnable.run();
		playlistTools.getSearchBox().addTextChangedListener(new SearchTextWatcher(this));
		dragOverlay.setOnDragEndedListener(new DeferredRefreshRunnable(this));
		// Screen-on follows the setting now and, through prefsListener, on later changes. Android
		// holds preference listeners only weakly, so the field keeps this one alive.
		contentView.setKeepScreenOn(AppSettings.getInstance().isKeepScreenOn());
		prefsListener = new KeepScreenOnPrefListener(this, contentView);
		PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).registerOnSharedPreferenceChangeListener(prefsListener);
		setAutoDjUi(autoDj.isActive());
		
		billingHelper = new BillingManager(this, new UiRefreshHandler(this));
		
		// Restore playback state if given file was loaded
        if (savedState != null) {
        	PlaylistItem file;
        	if (player1.isLoaded() == false && savedState.first >= 0 && savedState.first < playlist.size()) {
        		file = playlist.getItem(savedState.first);
        		if (file != null) {
        			try {
						player1.loadTrack(file);
					} catch (IOException e) {
						Logger.logException("Failed to load saved file state", e);
					}
        		}
            }
            if (player2.isLoaded() == false && savedState.second >= 0 && savedState.second < playlist.size()) {
            	file = playlist.getItem(savedState.second);
            	if (file != null) {
            		try {
						player2.loadTrack(file);
					} catch (IOException e) {
						Logger.logException("Failed to load saved file state", e);
					}
            	}
            }
        }
	}
	
	/**
	 * Undoes initializeUI: unbinds both controllers, removes every listener it registered and
	 * drops the service objects. It assumes initializeUI has run.
	 */
	private void deinitializeUI() {
		Logger.logDebug("MainActivity.deinitializeUI");
		player1.unbind(); player1 = null;
        player2.unbind(); player2 = null;
        if (prefsListener != null) {
        	PreferenceManager.getDefaultSharedPreferences(this)
        		.unregisterOnSharedPreferenceChangeListener(prefsListener);
        }
        mixerController.removeVolumeListener(serviceListener); mixerController = null;
        autoDj.removeListener(autoDjListener); autoDj = null;
        playlist.removeListener(refreshRunnable); refreshRunnable = null;
        playlistAdapter = null;
        playlist = null;
	}

	/**
	 * Passes the billing helper's pro purchase state on to the second player.
	 */
	final void restoreFromBilling() {
		if (billingHelper != null && billingHelper.isInitFailed()) {
			player2.setPitchWarningAccepted(billingHelper.isProPurchased());
		}
	}
	
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.logDebug("MainActivity.onDestroy: activity="+hashCode());
        
        // Destroy UI-specific resources before unbinding the service
        if (serviceConnection.service != null) { deinitializeUI(); }
        unbindService(serviceConnection);
        
        if (billingHelper != null) { billingHelper.dispose(); billingHelper = null; }
        
        Logger.logDebug("MainActivity.onDestroy done.");
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    	// Save playlist contents
    	if (playlist != null) playlist.saveDefaultPlaylist();
    }

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		// Stays null unless both players exist, so a new instance started before the service was
		// connected restores nothing. Indexes found here are range-checked again on restore.
		IntPair state = null;
		if (player1 != null && player2 != null) {
			int track1Idx = -1, track2Idx = -1;	// file's index within playlist
			if (player1.isLoaded()) track1Idx = playlist.indexOf(player1.getCurrentTrack());
			if (player2.isLoaded()) track2Idx = playlist.indexOf(player2.getCurrentTrack());
			state = new IntPair(track1Idx, track2Idx);
		}
		
		return state;
	}
    
	@Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data) {
        Logger.logDebug("MainActivity.onActivityResult("+requestCode+", "+resultCode+", "+data);

        // Pass on the activity result to the billing helper for re-direction to
        // its result handler.
        boolean handled = false;
        // The billing helper gets first claim on the result; anything it does not handle goes to
        // the superclass.
        if (billingHelper != null) handled = billingHelper.handleActivityResult(requestCode, resultCode, data);
        if (!handled) {
        	super.onActivityResult(requestCode, resultCode, data);
        }
    }
	
	/**
	 * Reports the click to analytics and, unless billing is busy, starts the pro purchase flow
	 * with a PlaybackStateListener as its callback.
	 */
	protected void launchBuyPro() {
		EasyTracker.getInstance(this)
				.send(MapBuilder.createEvent("action", "button_click", "buy_pro_pitch", null).build());
		if (!billingHelper.isSetupSuccessful()) {
			EasyTracker.getInstance(this)
					.send(MapBuilder.createEvent("error", "buy_pro_failed", "iab_not_supported", null).build());
			showMessage(this, R.string.iab_not_supported);
		}
		
		if (billingHelper.isBusy()) {
			Logger.logError("InAppBilling is busy; can't launch purchase flow");
			EasyTracker.getInstance(this)
					.send(MapBuilder.createEvent("error", "buy_pro_failed", "iab_busy", null).build());
			return;
		}
		billingHelper.purchasePro(this, new PlaybackStateListener(this));
	}
	
	public void onEditPlaylist(View view) {
		openPlaylistEditor();
	}
	
	public void onPlaylistMenu(View view) {
		openContextMenu(view);
	}
	
	public void onNextTrack(View view) { 
		// advance returns false when there is nothing to switch to, which is reported as an empty
		// playlist.
		if (autoDj.advance()) {
			Toast.makeText(this, R.string.auto_dj_switching_to_next, Toast.LENGTH_LONG).show();
		} else {
			showMessage(this, R.string.error_auto_dj_next_track_with_empty_playlist);
		}
	}

	public void onToggleAutoDj(View view) {
		Logger.logDebug("Toggle AutoDJ button pressed");
		if (autoDj.isActive()) {
			autoDj.deactivate();
		} else {
			EasyTracker.getInstance(this)
					.send(MapBuilder.createEvent("action", "button_click", "auto_dj_enable", null).build());
			// activate returning false is reported as an empty playlist.
			if (!autoDj.activate()) {
				showMessage(this, R.string.error_auto_dj_with_empty_playlist);
			}
		}
	}
	
	public void onSearch(View view) {
		if (isSearching) {
			stopSearch();
		} else {
			startSearch();
		}
	}
	
	/**
	 * Swaps in a FilterableAdapter seeded with whatever text is already in the search box, and
	 * turns off long-press dragging, which works on the full list only.
	 */
	private void startSearch() {
		EditText searchBox = playlistTools.getSearchBox(); 
		ListView playlistView = (ListView) findViewById(R.id.playlist);
		playlistTools.setMode(ListMode.SEARCH);
		searchAdapter = new FilterableAdapter(this, playlist, searchBox.getText().toString());
		playlistView.setAdapter(searchAdapter);
		playlistView.setOnItemLongClickListener(null);
		
		// show keyboard and focus text field
		searchBox.requestFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.showSoftInput(searchBox, InputMethodManager.SHOW_IMPLICIT);
		isSearching = true;
		EasyTracker.getInstance(this)
				.send(MapBuilder.createEvent("action", "button_click", "search_playlist", null).build());
	}
	
	/**
	 * Restores the full adapter and long-press dragging; the tools mode depends on whether the
	 * playlist is empty.
	 */
	private void stopSearch() {
		ListView playlistView = (ListView) findViewById(R.id.playlist);
		playlistView.setAdapter(playlistAdapter);
		playlistView.setOnItemLongClickListener(this.longClickListener);
		playlistTools.setMode(playlist.isEmpty() ? ListMode.MAIN_NO_ITEMS : ListMode.MAIN_WITH_ITEMS);
		searchAdapter = null;
		isSearching = false;
	}
	
	@Override
	public void onBackPressed() {
		// Back first leaves search mode, and only closes the activity when not searching.
		if (isSearching) { stopSearch(); }
		else { super.onBackPressed(); }
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		
		MenuInflater inflater = getMenuInflater();
		// Only the playlist menu button gets a menu. With an empty playlist, the four entries that
		// act on existing items are removed.
		switch (view.getId()) {
		case R.id.playlist_menu:
			inflater.inflate(R.menu.playlist_context, menu);
			if (playlist.isEmpty()) {
				menu.removeItem(R.id.playlist_menu_remove_all);
				menu.removeItem(R.id.playlist_menu_randomize);
				menu.removeItem(R.id.playlist_menu_sort);
				menu.removeItem(R.id.menu_save);
			}
	        break;
		}
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Stays true for every id handled here; unknown ids are passed to the superclass.
		boolean result = true;
		switch (item.getItemId()) {
        case R.id.playlist_menu_remove_all:
            playlist.clear();
            break;
        case R.id.playlist_menu_randomize:
            playlist.shuffle(); break;
        case R.id.playlist_menu_sort:
        	playlist.sortByTitle(); break;
        case R.id.menu_save:
        	showSavePlaylistDialog(playlist); break;
        case R.id.menu_open:
        	// With no saved playlists, a message is shown instead of an empty open dialog.
        	if (playlist.getPlaylistNames().length == 0) {
        		showMessage(this, R.string.no_playlists_main);
        	} else {
        		showOpenPlaylistDialog(playlist);
        	}
        		break;
    	case R.id.menu_settings:
    		startActivity(new Intent(this, SettingsActivity.class));
            break;
        case R.id.menu_about:
        	startActivity(new Intent(this, AboutActivity.class));
        	break;
        default:
        	result = super.onContextItemSelected(item);
        	break;
        }
        return result;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true keeps the options menu enabled, so the MENU key still reaches
		// onPrepareOptionsMenu.
		return true;
	}
	
	/**
	 * Opens the playlist context menu instead of the options menu when the
	 * MENU button is pressed.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) { 
		View menuButton = findViewById(R.id.playlist_menu);
		if (menuButton != null) openContextMenu(menuButton);
		// Returning false stops the options menu itself from showing.
		return false;
	}
	
	/**
	 * The dragged item leaves the playlist as soon as the drag starts. The fader and its blocker
	 * are hidden, the remove label is shown, and the tools switch to drop-target mode.
	 */
	void beginDrag(int itemPosition) {
		isDragging = true;
		
		dragOverlay.moveDrag();
		
		playlist.removeItem(itemPosition);
		findViewById(R.id.fader).setVisibility(View.INVISIBLE);
		findViewById(R.id.fader_ui_blocker).setVisibility(View.GONE);
		findViewById(R.id.remove_item_label).setVisibility(View.VISIBLE);
		playlistTools.setMode(ListMode.DROP_TARGET);
	}
	
	final void endDrag() {
		isDragging = false;
		findViewById(R.id.fader).setVisibility(View.VISIBLE);
		// As in setAutoDjUi, the blocker comes back only while auto-DJ is active.
		if (autoDj.isActive()) findViewById(R.id.fader_ui_blocker).setVisibility(View.VISIBLE);
		findViewById(R.id.remove_item_label).setVisibility(View.GONE);
		// Search mode takes precedence, then the empty or non-empty main mode.
		playlistTools.setMode(isSearching ? ListMode.SEARCH : playlist.isEmpty() ? ListMode.MAIN_NO_ITEMS : ListMode.MAIN_WITH_ITEMS);
	}
	
	void setFaderPosition(float volume) {
		DJSlider fader = (DJSlider) findViewById(R.id.fader);
		// Scales the volume by the fader maximum and truncates: a volume of 0.25 with a max of 100
		// gives position 25.
		fader.setPosition((int) (fader.getMax() * volume));
	}
	
	private void openPlaylistEditor() {
		startActivity(new Intent(this, PlaylistEditor.class));
	}
	
	/**
	 * Loads the item into the given player and refreshes the playlist,
	 * showing an error message if loading fails.
	 * @param controller the player to load the item into
	 * @param item the playlist item to load
	 * @return true if the file was loaded, false if the load operation failed 
	 */
	final boolean loadFile(PlayerController controller, PlaylistItem item) {
        // Any exception, not only an I/O failure, becomes false plus an error message. The list is
        // refreshed only after a successful load.
        boolean result = true;
        try {
			controller.loadTrack(item);	
			playlistAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			showMessage(this, R.string.load_file_failed);
			result = false;
		}
        return result;
	}
	
	public void setupDropZones(Rect player1Bounds, Rect player2Bounds, Rect playlistBounds, Rect removeBounds, Rect playlistItemsBounds) {
        // Drop targets are rebuilt from scratch on each call, so repeated calls do not pile them
        // up.
        dragOverlay.clearDropTargets();
		dragOverlay.addDropTarget(new LibraryDropListener(this, player1Bounds, player1,
        		findViewById(R.id.player1).findViewById(R.id.player_controls_container), Side.LEFT));
        dragOverlay.addDropTarget(new LibraryDropListener(this, player2Bounds, player2,
        		findViewById(R.id.player2).findViewById(R.id.player_controls_container), Side.RIGHT));
        // Scroll strips lie along the playlist's top and bottom edges. With bounds from 100 to 900
        // and a strip height of 40, the upward strip (-1) spans 100–140 and the downward one (+1)
        // spans 860–900; both also lie inside the reorder area added next.
        Rect scrollArea = new Rect(playlistBounds.left, playlistBounds.top, playlistBounds.right, playlistBounds.top+playlistScrollAreaHeight);
        dragOverlay.addDropTarget(new AutoScrollDragListener(this, scrollArea, -1));
        scrollArea = new Rect(playlistBounds.left, playlistBounds.bottom-playlistScrollAreaHeight, playlistBounds.right, playlistBounds.bottom);
        dragOverlay.addDropTarget(new AutoScrollDragListener(this, scrollArea, 1));
        dragOverlay.addDropTarget(new PlaylistReorderDragListener(this, playlistBounds));
        dragOverlay.addDropTarget(new RemoveZoneDragListener(this, removeBounds));
        dragOverlay.addDropTarget(new PlaylistItemDropListener(this, playlistItemsBounds));
	}
	
	/**
	 * While auto-DJ is on, both players' controls and the fader are disabled and the blocker view
	 * covers the fader. A missing blocker is logged rather than treated as fatal.
	 */
	void setAutoDjUi(boolean autoDjState) {
		playlistTools.setAutoDjMode(autoDjState);
		player1.setControlsEnabled(!autoDjState);
		player2.setControlsEnabled(!autoDjState);
		findViewById(R.id.fader).setEnabled(!autoDjState);
		View view = findViewById(R.id.fader_ui_blocker);
		if (view != null) {
			view.setVisibility(autoDjState ? View.VISIBLE : View.GONE);
		} else {
			Logger.logError("MainActivity: faderUiBlocker is null"); 
		}
	}
}
