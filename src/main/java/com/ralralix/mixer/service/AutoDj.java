/*
 * Drives automatic mixing across two players. One side plays while the other is loaded with the
 * next playlist item, and the crossfader is moved from one side to the other. switchToSide starts
 * a side, sets a position marker near the track's end that carries a TimeCodeTask, and begins a
 * crossfade. When that marker fires, advance rewinds the current side, loads the next item on the
 * opposite side and switches to it. Crossfades run in 100 ms CrossfadeTask steps posted on a
 * Handler, and each step checks the package-visible crossfadeTarget to decide whether to continue.
 * Listeners receive the active flag whenever it changes.
 */
package com.ralralix.mixer.service;

import android.os.Handler;

import com.velveria.crashreport.Logger;
import com.velveria.crashreport.ResultCallback;
import com.ralralix.mixer.AppSettings;
import com.ralralix.mixer.service.player.Player;

import java.util.LinkedList;
import java.util.List;

public class AutoDj {

    /**
     * Holds ResultCallback objects. Each one is given the active flag, boxed as a Boolean, on
     * every activation or deactivation.
     */
    private List listeners = new LinkedList();
    /**
     * new Handler() binds to the looper of the thread that constructs AutoDj, so the crossfade
     * steps run on that thread.
     */
    private Handler handler = new Handler();
    private Player leftPlayer;
    private Player rightPlayer;
    private PlaylistManager playlist;
    private VolumeController volumeController;
    /**
     * The side that was most recently switched to. advance flips it, and rewindCurrentSide and
     * isPlaying act on it.
     */
    private Side currentSide;
    /** The Side that the automatic crossfade is currently transitioning to. */
    Side crossfadeTarget;
    private boolean active;

    public AutoDj(Player leftPlayer, Player rightPlayer, PlaylistManager playlist, VolumeController volumeController) {
        this.leftPlayer = leftPlayer;
        this.rightPlayer = rightPlayer;
        this.playlist = playlist;
        this.volumeController = volumeController;
    }

    /**
     * Activate Auto DJ if it is not already active
     * Returns true if Auto DJ is active when this function returns. */
    public boolean activate() {
        boolean activated;
        if (active) {
            Logger.logWarning("AutoDJ is already active");
            activated = true;
        } else {
            Logger.logDebug("Activating AutoDJ");
            // active is set before listeners are notified, so they receive true. If the switch
            // below fails, deactivate then sends false, which keeps a pin counter such as the one
            // PinListener drives balanced.
            active = true;
            notifyListeners();
            currentSide = chooseStartingSide();
            activated = switchToSide(currentSide);
            if (!activated)
                deactivate();
        }
        return activated;
    }

    public void deactivate() {
        if (!active) {
            Logger.logWarning("AutoDJ is already deactivated");
        } else {
            Logger.logDebug("Deactivating AutoDJ");
            active = false;
            // Replaces the end-of-track marker on the current side with one at position 0 and no
            // task.
            rewindCurrentSide();
            // Clearing the target makes any pending CrossfadeTask skip its step, because it only
            // runs while the target still equals its side.
            crossfadeTarget = null;
            notifyListeners();
        }
    }

    public boolean isActive() {
        return active;
    }

    /**
     * Skip to the next song.
     * Returns true if Auto DJ is still active when this function returns. */
    public boolean advance() {
        boolean success = false;
        // Trace with LEFT current: the LEFT marker is reset, currentSide becomes RIGHT, the next
        // item is loaded onto RIGHT and RIGHT is switched to and faded in. A load or switch
        // failure deactivates and returns false. active itself is not checked here.
        rewindCurrentSide();
        currentSide = otherSide(currentSide);
        if (!loadNextTrack(currentSide))
            deactivate();
        else if (!switchToSide(currentSide))
            deactivate();
        else
            success = true;
        return success;
    }

    public void addListener(ResultCallback listener) {
        listeners.add(listener);
    }

    public void removeListener(ResultCallback listener) {
        listeners.remove(listener);
    }

    public void onSettingsChanged() {
        if (!active) {
            Logger.logDebug("AutoDJ.onSettingsChanged doing nothing because Auto DJ is not active");
        } else {
            Logger.logDebug("AutoDJ.onSettingsChanged");
            // Outside a crossfade, re-running switchToSide re-places the end marker using the new
            // settings. During a crossfade, initiateCrossfadeTo would only log and return for the
            // same target.
            boolean crossfading = isCrossfading();
            if (!crossfading) {
                Logger.logDebug("AutoDJ restarting because settings have changed");
                rewindCurrentSide();
                // The result is ignored here, so a failed switch leaves Auto DJ active.
                switchToSide(currentSide);
            } else {
                Logger.logDebug("AutoDJ settings changed, but can't restart because it's currently crossfading");
            }
        }
    }

    public void stop() {
        if (active) {
            getSide(Side.LEFT).pause();
            getSide(Side.RIGHT).pause();
            // A crossfade in progress is completed at once
            if (isCrossfading()) {
                setSideVolume(crossfadeTarget, 1.0f);
                crossfadeTarget = null;
            }
        }
    }

    public void resume() {
        if (active) {
            Logger.logDebug("AutoDJ resuming");
            // The side is chosen again from the crossfader position and from which players are
            // loaded, since both players were paused by stop.
            currentSide = chooseStartingSide();
            if (!switchToSide(currentSide))
                deactivate();
        }
    }

    public boolean isPlaying() {
        // Only the current side's player counts. The other side playing alone gives false.
        return active && getSide(currentSide).isPlaying();
    }

    private void notifyListeners() {
        for (Object listener : listeners) {
            ((ResultCallback) listener).onResult(active);
        }
    }

    private void rewindCurrentSide() {
        Player p = getSide(this.currentSide);
        p.setPositionMarker(0, null);
    }

    private boolean isCrossfading() {
        boolean result = active && crossfadeTarget != null;
        Logger.logDebug("isCurrentlyCrossfading is " + result);
        return result;
    }

    private boolean switchToSide(Side side) {
        boolean success = false;
        Player player = getSide(side);
        Logger.logDebug("AutoDJ switching to side " + side + ", which is " + player);
        if (!player.isLoaded()) {
            Logger.logWarning("AutoDJ.switchToSide: no track is loaded on target side; loading next");
            if (!loadNextTrack(side))
                return success;
        }
        if (!player.isPlaying()) {
            player.start();
        }
        AppSettings s = AppSettings.getInstance();
        final int crossfadeMs = s.getCrossfadeDurationMs();
        // Example: a 180000 ms track with a 10000 ms lead places the marker at 170000. A track
        // shorter than the lead is clamped to 0.
        int timeToEnd = player.getDurationMs() - s.getStartCrossfadeBeforeEndMs();
        timeToEnd = Math.max(0, timeToEnd);
        player.setPositionMarker(timeToEnd, new TimeCodeTask(this));
        // The crossfade toward this side starts right after it starts playing. The other side
        // keeps playing until continueCrossfade pauses it on completion.
        initiateCrossfadeTo(side, crossfadeMs);
        success = true;
        return success;
    }

    /**
     * Starts from the side the crossfader leans towards, unless only the other side
     * is playing or only the other side has a track loaded.
     */
    private Side chooseStartingSide() {
        float volume = volumeController.getVolume();
        // A crossfader at 0.5 or above picks RIGHT. The playing and loaded checks below can flip
        // this, and the loaded check runs last, so it wins: at 0.7 with only LEFT playing but only
        // RIGHT loaded, the result is RIGHT.
        Side side = volume >= 0.5f ? Side.RIGHT: Side.LEFT;
        if (!getSide(side).isPlaying() && getSide(otherSide(side)).isPlaying())
            side = otherSide(side);
        if (!getSide(side).isLoaded() && getSide(otherSide(side)).isLoaded())
            side = otherSide(side);
        Logger.logDebug("Determined starting side: " + side);
        return side;
    }

    /* @return false if there is no next track or it could not be loaded */
    private boolean loadNextTrack(Side playerOnHoldSide) {
        boolean success = false;
        // The item is requested relative to the opposite side and loaded onto playerOnHoldSide. A
        // null item means nothing is loaded and false is returned.
        PlaylistItem item = playlist.getNextItem(otherSide(playerOnHoldSide));
        if (item == null) {
            Logger.logDebug("AutoDJ: There's no next track; must be at end of playlist");
        } else {
            try {
                getSide(playerOnHoldSide).load(item);
                success = true;
            } catch (Exception e) {
                Logger.logException("AutoDJ failed to load next track", e);
            }
        }
        return success;
    }

    private Player getSide(Side s) {
        // Any value other than LEFT, null included, maps to the right player.
        return s == Side.LEFT ? leftPlayer : rightPlayer;
    }

    private static Side otherSide(Side s) {
        return s == Side.LEFT ? Side.RIGHT : Side.LEFT;
    }

    /**
     * Initiates a crossfade towards a particular side, starting from that side's current volume.
     */
    private void initiateCrossfadeTo(Side targetSide, int durationMs) {
        // Asking again for the current target leaves the running crossfade untouched. A different
        // target replaces it.
        if (crossfadeTarget == targetSide)
            Logger.logError("AutoDJ.initiateCrossfadeTo: already crossfading to this side. Returning.");
        else {
            if (crossfadeTarget != null)
                Logger.logDebug("AutoDJ.initiateCrossfadeTo: was crossfading to " + crossfadeTarget + ", but cancelling that and initiating crossfade to " + targetSide);

            float volumeFactor = volumeController.getSideVolume(targetSide); // 0 = min, 1 = max
            Logger.logDebug("AutoDJ initiating crossfade to " + targetSide + ", starting from " + volumeFactor);
            // The target is set before the first step, so the tasks of a replaced crossfade find a
            // different target and stop.
            crossfadeTarget = targetSide;
            float time = 1.0f - volumeFactor;
            // Starting from the side's current share avoids a jump. With durationMs 4000 and a
            // share of 0.25, remainingMs is 3000, and the first step sets the volume to
            // (4000-3000)/4000 = 0.25. A duration of 0 gives remainingMs 0 and an immediate cut.
            int remainingMs = (int) (time * durationMs);
            continueCrossfade(targetSide, durationMs, remainingMs);
        }
    }

    final void continueCrossfade(Side targetSide, int durationMs, int remainingMs) {
        // This check comes first, so a durationMs of 0 never reaches the division below.
        // Completion runs even when inactive.
        if (remainingMs <= 0) {
            Logger.logDebug("AutoDJ: continueCrossfade for " + targetSide + " is done, pausing other side");
            setSideVolume(targetSide, 1.0f);
            getSide(otherSide(targetSide)).pause();
            crossfadeTarget = null;
        } else if (active) {
            float elapsed = durationMs - remainingMs;
            float volume = elapsed / (float)durationMs;
            setSideVolume(targetSide, volume);
            // This must match the 100 that CrossfadeTask.run subtracts. With 3000 ms remaining, 30
            // more tasks are posted before the step with 0 completes the crossfade.
            final int crossfadeIntervalMs = 100;
            handler.postDelayed(new CrossfadeTask(this, targetSide, durationMs, remainingMs), crossfadeIntervalMs);
        }
    }

    private void setSideVolume(Side targetSide, float volume01) {
        // The crossfader runs from 0 (full left) to 1 (full right). A LEFT target at 0.25 becomes
        // crossfader 0.75, and finishing a LEFT fade sets it to 0. fromUser is always false here.
        volume01 = targetSide == Side.RIGHT ? volume01 : (1.0f - volume01);
        volumeController.setVolume(volume01, false);
    }
}
