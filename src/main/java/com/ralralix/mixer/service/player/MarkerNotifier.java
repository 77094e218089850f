/*
 * Runs on the handler's thread and reports the position as read when this runs, not when the event
 * arrived.
 */
package com.ralralix.mixer.service.player;

class MarkerNotifier implements Runnable {
	final EventThread eventThread;

	MarkerNotifier(EventThread eventThread) {
		this.eventThread = eventThread;
	}

	@Override
	public void run() {
		eventThread.player.notifyPositionChanged(eventThread.player.getCurrentPositionMs());
	}
}
