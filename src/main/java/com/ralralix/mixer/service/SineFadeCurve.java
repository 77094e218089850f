package com.ralralix.mixer.service;

/** Raised-cosine fade curve, boosted towards the middle and capped at 1. */
public class SineFadeCurve implements FadeCurve {
    @Override
    public float gain(float x) {
        double i = 0.5f - Math.cos(x * Math.PI) * 0.5f;
        // gain(0)=0 and gain(1)=1. gain(0.5) is about 0.5×1.91, roughly 0.96.
        i *= Math.pow(2 - x, 1.6);
        return Math.min(1.0f, (float) i);
    }
}
