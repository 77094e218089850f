package com.ralralix.mixer.service;

/** Defines a fade volume curve. */
public interface FadeCurve {

    /** Returns a gain value for the specified input,
     * where 0 means completely silent and 1 means normal/unchanged volume.
     * @param   x    0.0 to 1.0
     */
    public float gain(float x);
}
