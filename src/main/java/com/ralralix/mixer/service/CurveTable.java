/*
 * Samples the wrapped curve at 101 points, with x in steps of 0.01. gain rounds x*100 to the
 * nearest entry, so 0.374 reads entry 37. x must lie between 0 and 1, or the index falls outside
 * the table.
 */
package com.ralralix.mixer.service;

/** This is essentially a cache for a FadeCurve. */
public class CurveTable implements FadeCurve {

    private float[] table = new float[101];

    public CurveTable(FadeCurve curve) {
        for (int i = 0; i < table.length; i++) {
            float n = ((float) i / (float)(table.length - 1));
            table[i] = curve.gain(n);
        }
    }

    @Override
    public float gain(float x) {
        int index = Math.round(x * 100);
        return table[index];
    }
}
