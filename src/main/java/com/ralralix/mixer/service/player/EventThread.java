/*
 * Background loop that reads native events and forwards them to the handler's thread. End of track
 * becomes paused and finished notices, a marker hit posts the player's marker runnable, and a
 * position update posts a position report. The value -1 ends the loop. The thread then sets
 * eventThreadDone under eventLock, and OpenSLPlayer.release waits for that before destroying the
 * native player.
 */
package com.ralralix.mixer.service.player;

import android.os.Handler;

import com.velveria.crashreport.Logger;

class EventThread implements Runnable {
	final OpenSLPlayer player;
	private final Handler handler;

	EventThread(OpenSLPlayer player, Handler handler) {
		this.player = player;
		this.handler = handler;
	}

	@Override
	public void run() {
		Logger.logDebug("OpenSLPlayer " + player.id + " event thread starting");
		int nextEvent;
		do {
			nextEvent = player.getNextEvent();
			switch (nextEvent) {
			case 1: // head at end
				Logger.logDebug("OpenSLPlayer " + player.id + " got event HEADATEND");
				handler.post(new HeadAtEndNotifier(this));
				break;
			case 2: // head at marker
				Logger.logDebug("OpenSLPlayer " + player.id + " got event HEADATMARKER");
				// Read once into a local so that a concurrent change between the check and the
				// post cannot pass null.
				Runnable listener = player.markerListener;
				if (listener != null) {
					handler.post(listener);
				}
				break;
			case 4: // position update
				handler.post(new MarkerNotifier(this));
				break;
			case -1: // no more events; the thread exits
				break;
			default:
				Logger
						.logWarning("OpenSLPlayer(Java) got unknown event: "
								+ nextEvent);
				break;
			}
		} while (nextEvent != -1);
		Logger.logDebug("OpenSLPlayer " + player.id
				+ " event thread exiting");
		// Let the destructor know that this thread has finished
		synchronized (player.eventLock) {
			// Set under the lock before notify, so release sees it even if it starts waiting after
			// this point.
			player.eventThreadDone = true;
			player.eventLock.notify();
		}
	}
}
