/*
 * Runs on the handler's thread and reports end of track as a pause followed by a finish.
 */
package com.ralralix.mixer.service.player;

class HeadAtEndNotifier implements Runnable {
	final EventThread eventThread;

	HeadAtEndNotifier(EventThread eventThread) {
		this.eventThread = eventThread;
	}

	@Override
	public void run() {
		eventThread.player.notifyPaused();
		eventThread.player.notifyFinished();
	}
}
