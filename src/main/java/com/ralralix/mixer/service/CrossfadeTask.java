/*
 * One delayed step of an AutoDj crossfade, posted every 100 ms by continueCrossfade. It moves the
 * fade on by 100 ms only while the crossfade target is still this task's side, so a cancelled or
 * replaced fade lets its pending step lapse.
 */
package com.ralralix.mixer.service;

class CrossfadeTask implements Runnable {
    private final Side side;
    private final int durationMs;
    private final int remainingMs;
    final AutoDj autoDj;

    CrossfadeTask(AutoDj autoDj, Side targetSide, int durationMs, int remainingMs) {
        this.autoDj = autoDj;
        this.side = targetSide;
        this.durationMs = durationMs;
        this.remainingMs = remainingMs;
    }

    @Override
    public void run() {
        if (autoDj.crossfadeTarget == side)
            autoDj.continueCrossfade(side, durationMs, remainingMs - 100);
    }
}
