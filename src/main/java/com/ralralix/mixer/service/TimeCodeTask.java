/*
 * Given to the current player's position marker by switchToSide. When run, it makes AutoDj advance
 * to the next track.
 */
package com.ralralix.mixer.service;

import com.velveria.crashreport.Logger;

class TimeCodeTask implements Runnable {
    final AutoDj autoDj;

    TimeCodeTask(AutoDj autoDj) {
        this.autoDj = autoDj;
    }

    @Override
    public void run() {
        Logger.logDebug("AutoDJ: Time code has been reached");
        autoDj.advance();
    }
}
