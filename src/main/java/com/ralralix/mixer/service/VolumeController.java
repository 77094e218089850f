/*
 * Maps one crossfader position from 0 (full left) to 1 (full right) onto the gains of two players
 * through a cached SineFadeCurve, then tells listeners of each real change. getSideVolume returns
 * a side's linear share of the position, which AutoDj uses to start crossfades smoothly.
 */
package com.ralralix.mixer.service;

import com.ralralix.mixer.service.player.Player;

import java.util.ArrayList;
import java.util.List;

public class VolumeController {

    /**
     * Example: at 0.5 both sides get about 0.96 gain. At 0 the left gets 1 and the right 0.
     */
    private static final FadeCurve CROSSFADE_CURVE = new CurveTable(new SineFadeCurve());
    private List listeners = new ArrayList();
    /**
     * NaN compares unequal to every float, so the first setVolume always applies. getVolume and
     * getSideVolume return NaN until then.
     */
    private float volume = Float.NaN;
    private Player leftPlayer;
    private Player rightPlayer;

    public VolumeController(Player leftPlayer, Player rightPlayer) {
        this.leftPlayer = leftPlayer;
        this.rightPlayer = rightPlayer;
    }

    /**
     * An unchanged value does nothing, and listeners are not called. fromUser is passed on to the
     * listeners.
     */
    public void setVolume(float volume01, boolean fromUser) {
        if (volume01 != this.volume) {
            this.volume = volume01;
            float leftVolume = CROSSFADE_CURVE.gain(1.0f - volume01); // reversed
            leftPlayer.setVolume(leftVolume, leftVolume);
            float rightVolume = CROSSFADE_CURVE.gain(volume01);
            rightPlayer.setVolume(rightVolume, rightVolume);

            for (Object listener : listeners) {
                ((VolumeListener)listener).onVolumeChanged(volume01, fromUser);
            }
        }
    }

    public float getVolume() {
        return volume;
    }

    public float getSideVolume(Side side) {
        // This is the linear share, not the curved gain: at 0.3, RIGHT gives 0.3 and LEFT gives
        // 0.7.
        return side == Side.RIGHT ? volume : (1.0f - volume);
    }

    public void addVolumeListener(VolumeListener listener) {
        listeners.add(listener);
    }

    public void removeVolumeListener(VolumeListener listener) {
        listeners.remove(listener);
    }
}
