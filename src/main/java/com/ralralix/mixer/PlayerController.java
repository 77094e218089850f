/*
 * Ties one deck's Player to its on-screen controls. bind() finds the views in a deck layout,
 * attaches listener objects and syncs each control to the player's current state; unbind()
 * detaches from the player and the playlist. Player events arrive through PlayerEventListener,
 * which calls the update methods here, while the slider and button listeners drive the player in
 * the other direction. The view fields are set only by bind(), so setControlsEnabled,
 * togglePlayPause and the update methods need bind() to have run first.
 */
package com.ralralix.mixer;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralralix.mixer.service.PlaylistItem;
import com.ralralix.mixer.service.PlaylistManager;
import com.ralralix.mixer.service.Side;
import com.ralralix.mixer.service.player.Player;
import com.ralralix.mixer.service.player.PlayerHandle;
import com.ralralix.mixer.service.player.PlayerListener;
import com.ralralix.mixer.util.MediaText;
import com.ralralix.mixer.util.MiscUtils;
import com.ralralix.mixer.ui.DJButton;
import com.ralralix.mixer.ui.DJSlider;
import com.ralralix.mixer.ui.SliderOrientation;
import com.ralralix.mixer.ui.TurntableContainerLayout;
import com.ralralix.mixer.ui.TurntableView;
import com.velveria.crashreport.Logger;

import java.io.IOException;

/**
 * Manages a {@link Player} implementation. Handles updating controls.
 */
public class PlayerController {

	private TextView timeView;
	private TextView timeRemainingView;
	private TextView rateDisplay;
	private DJSlider rateSlider;
	/**
	 * Package-visible so PlayerEventListener can skip progress updates while the user is dragging
	 * it.
	 */
	DJSlider positionSlider;

	private TextView trackTitleView;

	private DJButton playButton;

	private TurntableView turntable;

	/**
	 * Package-visible for the listener classes; unbind() sets it to null.
	 */
	Player player;
	
	private View rootView;
	private Runnable completionCallback;

    private PlaylistManager playlist;
    private PlaybackHost host;

	/**
	 * Both flags gate rate changes in RateSliderListener; updatePitchSupport recomputes
	 * pitchSupported on bind and on each track load.
	 */
	boolean pitchWarningAccepted = false;
	boolean pitchSupported = false;

	/**
	 * Created once per controller so that unbind() can remove the same instances it added.
	 */
	private PlayerListener playerListener = new PlayerEventListener(this);
    private Runnable trackTitleListener = new TrackTitleRefresher(this);

	public PlayerController(Player player, PlaybackHost host, PlaylistManager playlistManager, Runnable completionCb) {
		this.player = player;
		this.host = host;
        this.playlist = playlistManager;
		this.completionCallback = completionCb;
	}

    /**
     * side 1 is treated as the left deck and any other value as the right.
     */
    public void bind(int side, View root, boolean controlsEnabled) {
		rootView = root;

		playButton = (DJButton)root.findViewById(R.id.play_button);
		playButton.setOnDJClickListener(new PlayButtonClickListener(this));

        player.addListener(playerListener);

		turntable = (TurntableView)root.findViewById(R.id.turntable);

		positionSlider = (DJSlider)root.findViewById(R.id.position_slider);
		// The slider spans 0 to the current track length and starts at the current position.
		positionSlider.configure(R.drawable.concave_circle, SliderOrientation.HORIZONTAL, 0, player.getDurationMs(), player.getCurrentPositionMs());
		positionSlider.setOnSliderChangeListener(new PositionSliderListener(this));

		rateDisplay = (TextView)root.findViewById(R.id.rate_display);
		rateDisplay.setOnClickListener(new RateResetClickListener(this));

		rateSlider = (DJSlider)root.findViewById(R.id.rate_slider);
		// Rate is in thousandths of normal speed: 1000 is normal, so the range 800–1200 allows
		// -20% to +20%.
		rateSlider.configure(R.drawable.concave_circle, SliderOrientation.VERTICAL, 800, 1200, 1000);
		rateSlider.setOnSliderChangeListener(new RateSliderListener(this));

		timeView = (TextView)rootView.findViewById(R.id.time);
		timeRemainingView = (TextView)rootView.findViewById(R.id.time_remaining);

		trackTitleView = (TextView)root.findViewById(R.id.track_title);
        playlist.addListener(trackTitleListener);
		
		TurntableContainerLayout turntableContainer = (TurntableContainerLayout)rootView.findViewById(R.id.turntable_container);
		if (side == 1) {
			//bring the rate slider to the front

			View rateSliderView = root.findViewById(R.id.rate_container);
			ViewGroup parent = (ViewGroup)rateSliderView.getParent();
			// Removing and re-adding the view moves it to the end of its parent's children, which
			// draws it above its siblings.
			parent.removeView(rateSliderView);
			parent.addView(rateSliderView);
			
			turntableContainer.setSide(Side.LEFT);
			
		} else { //SIDE_RIGHT
			turntableContainer.setSide(Side.RIGHT);
		}

		updatePitchSupport();

		//set position to match player state
		setRateSliderPosition(player.getRate());
		updateProgress(getPositionMs());
		updateTrackTitle();
		updatePlayButton();

		//make sure that we're enabled appropriately
		setControlsEnabled(controlsEnabled);
	}

	/**
	 * After this, player and rootView are null, so no method that reads them may run on this
	 * controller.
	 */
	public void unbind() {
		Logger.logDebug("Unbinding controller "+this+" from player "+player);
        player.removeListener(playerListener);
		player = null;
		rootView = null;

        playlist.removeListener(trackTitleListener);
	}

	public void setPitchWarningAccepted(boolean accepted) {
		pitchWarningAccepted = accepted;
	}

	public void setControlsEnabled(boolean enabled) {

		playButton.setEnabled(enabled);
		positionSlider.setEnabled(enabled);
		rateSlider.setEnabled(enabled);

		// The blocker is optional in the layout; when present, it covers the controls while they
		// are disabled.
		View uiBlocker = rootView.findViewById(R.id.ui_blocker);
		if (uiBlocker != null) {
			uiBlocker.setVisibility(enabled ? View.GONE : View.VISIBLE);
		}
	}

	public void loadTrack(PlaylistItem item) throws IOException {
        player.load(item);
	}

	/**
	 * Called from PlayerEventListener.onItemLoaded; it resets the slider range to the new duration
	 * with the position at 0 and checks pitch support again for the new track.
	 */
	final void onFileLoaded() {
		updateTrackTitle();
		updateProgress(0);
		positionSlider.setRange(0, player.getDurationMs(), 0);
		updatePitchSupport();
		rateSlider.setPosition(player.getRate());

		Logger.logDebug("PlayerController.onFileLoaded: setting position max to "+player.getDurationMs());
	}
	
	public boolean isPlaying() {
		if (!player.isLoaded()) {
			return false;
		} else {
			return player.isPlaying();
		}
	}
	
	public boolean isLoaded() {
		return player.isLoaded();
	}
	
	public PlaylistItem getCurrentTrack() {
		return player.getCurrentItem();
	}
	
	/**
	 * Returns 0 when nothing is loaded instead of asking the player.
	 */
	public int getPositionMs() {
		if (!player.isLoaded()) {
			return 0;
		} else {
			return player.getCurrentPositionMs();
		}
	}

	public void setRateSliderPosition(int pos) {
		rateSlider.setPosition(pos);
	}

	/**
	 * With no track loaded, tells the user whether the playlist is empty or a track still needs
	 * loading. Otherwise it flips the play state, and the button image changes later when the
	 * player's started or paused event calls updatePlayButton.
	 */
	final void togglePlayPause() {
		if (!player.isLoaded()) {
			//no song loaded yet

			Context c = rootView.getContext();

			if (playlist.isEmpty()) {
				MiscUtils.showMessage(c, R.string.error_load_track_empty_playlist);
			} else {
				MiscUtils.showMessage(c, R.string.error_load_track_first);
			}

		//play->pause
		} else if (player.isPlaying()) {
			Logger.logDebug("playPause calling pause");
			player.pause();

		//pause->play
		} else {
			Logger.logDebug("playPause calling play");
			player.start();
		}
	}

	final void updatePlayButton() {
		int buttonImg;
		if (player.isPlaying()) {
			buttonImg = R.drawable.pause;
			turntable.startSpin();
		} else {
			buttonImg = R.drawable.play;
			turntable.stopSpin();
		}

		playButton.setImageResource(buttonImg);
	}
	
	/**
	 * Converts thousandths to a signed percentage: 1000 gives 0.0, 1125 gives 12.5 and 850 gives
	 * -15.0.
	 */
	final void updateRateDisplay(int value, boolean includeDecimal) {
		float percentage = (value - 1000) / 10.0F;
		Context c = rateDisplay.getContext();
		String percentageStr = c.getString(R.string.tempo_percentage, percentage);
		
		//append "+" to make the displayed value consistent
		String display = percentage < 0 ? percentageStr : ("+"+percentageStr);
		
		rateDisplay.setText(display);
	}
	
	/**
	 * Shows no title when the playlist is empty, and a default prompt when tracks exist but none
	 * is loaded.
	 */
	final void updateTrackTitle() {
		if (player.isLoaded()) {
            trackTitleView.setText(player.getCurrentItem().displayName);

		} else {

            if (playlist.isEmpty()) {
                trackTitleView.setText(null);
            } else {
                trackTitleView.setText(R.string.track_title_default);
            }
		}
	}

	/**
	 * Static entry point so the slider listeners can update only the elapsed time, leaving the
	 * remaining time and the slider untouched during a drag.
	 */
	static void refreshElapsed(PlayerController controller, int ms) {
		controller.updateElapsed(ms);
	}

	private void updateElapsed(int ms) {
		timeView.setText(MediaText.formatDuration(ms));
	}
	
	/**
	 * Remaining time is duration minus ms: at 65000 of 200000 ms it shows 65000 formatted and "-"
	 * followed by 135000 formatted. If formatting throws, the views and the slider are left
	 * unchanged.
	 */
	final void updateProgress(int ms) {
		String timeStr, timeRemStr;
		if (player.isLoaded()) {

			try {
				timeStr = MediaText.formatDuration(ms);
				timeRemStr = "-"+MediaText.formatDuration(player.getDurationMs()-ms);
			} catch (Exception e) {
				return;
			}
			
		} else {
			timeStr = "0:00";
			timeRemStr = "-0:00";
		}
		
		timeView.setText(timeStr);
		timeRemainingView.setText(timeRemStr);
		// This also moves the slider, which is why PlayerEventListener skips this call while a
		// drag is in progress.
		positionSlider.setPosition(ms);
	}

	private void updatePitchSupport() {
		//pitch is supported if the player's rate range reaches either end of the slider's range
		PlayerHandle handle = player.getRateSpecs();
		// A player rate range of 900–1100 reaches neither end and counts as unsupported, while
		// 800–1000 counts as supported; a null handle means no rate control.
		pitchSupported = handle != null && (handle.minRate <= 800 || handle.maxRate >= 1200);
	}

	/**
	 * The callback is optional; RateSliderListener runs it when pitch use has not yet been
	 * accepted.
	 */
	final void runCompletion() {
		if (completionCallback != null) {
			completionCallback.run();
		}
	}
}
