/*
 * Receives each real change of the crossfader position from VolumeController, with whether the
 * user made it.
 */
package com.ralralix.mixer.service;

public interface VolumeListener {

    public void onVolumeChanged(float volume, boolean fromUser);
}
