/*
 * Player that drives a native audio engine through JNI from the PartyMixer library. The
 * constructor creates the native side and starts an event thread that forwards native events to a
 * Handler on the constructing thread. release pauses, calls nativeRelease, waits for that thread
 * to report its exit, and only then calls the native destructor. Volume is cached in Java and
 * applied after each successful load. Rate specs fall back to a supplied handle while nothing is
 * loaded.
 */
package com.ralralix.mixer.service.player;

import android.os.Handler;

import com.google.analytics.tracking.android.MapBuilder;
import com.velveria.crashreport.Logger;
import com.velveria.crashreport.ReportThreadFactory;
import com.ralralix.mixer.MixerApplication;
import com.ralralix.mixer.util.MiscUtils;
import com.ralralix.mixer.service.PlaylistItem;

import java.io.IOException;

/**
 * Invariants:
 * - Native constructor and destructor must be called
 * - The player is only playing if it is loaded
 * - There is an event thread running. It is started in the constructor and exits before the
 *   destructor is called.
 */
public class OpenSLPlayer extends BasePlayer {
	/**
	 * NaN means no volume has been set yet; load applies the cached pair only when both values are
	 * set.
	 */
	private float leftVolume = Float.NaN;
	private float rightVolume = Float.NaN;
	final Object eventLock = new Object(); // Used to wait for event thread to complete
	/*package*/ boolean eventThreadDone = false;
	/*package*/ Runnable markerListener;
	private final PlayerHandle fallbackRateSpecs;

	static {
		System.loadLibrary("PartyMixer");
	}

	public OpenSLPlayer(int id, PlayerHandle fallbackRateSpecs) {
		super(id);
		this.fallbackRateSpecs = fallbackRateSpecs;
		// The native side is created before the event thread starts, because that thread calls
		// getNextEvent straight away.
		nativeConstructor();
		startEventThread();
	}

	private native void nativeConstructor();

	@Override
	public void load(PlaylistItem item) throws IOException {
		String filePath = item.file.getAbsolutePath();
		Logger.logDebug("Loading " + filePath + " into " + this);
		// Pausing first lets listeners hear the old track stop before the new one loads.
		if (isLoaded() && isPlaying()) {
			pause();
		}
		if (!nativeLoadFile("file://" + filePath)) {
			String extensionType = MiscUtils.getExtension(filePath);
			// A null extension produces the label fail_null.
			if (extensionType != null && extensionType.length() > 6)
				extensionType = "no_ext";
			MixerApplication.tracker.send(MapBuilder.createEvent("player", "load_file", "fail_" + extensionType, null).build());

			// Listeners get onItemLoaded with no item, and the previous item is not restored.
			unload();
			throw new IOException("Failed to load and prefetch file: " + filePath);
		} else {
			// Now that it's ready, we can set the volume
			if (!Float.isNaN(leftVolume) && !Float.isNaN(rightVolume)) {
				nativeSetVolume(leftVolume, rightVolume);
			}
		}
		super.load(item);
	}

	private native boolean nativeLoadFile(String fileUrl);

	private void startEventThread() {
		// A new Handler() binds to the constructing thread's Looper, so the constructor must run
		// on a thread that has one; events are posted there.
		final Handler handler = new Handler();
		Thread eventThread = new ReportThreadFactory().setThreadName("event thread " + id).newThread(
				new EventThread(this, handler));
		eventThread.start();
	}

	@Override
	public void release() {
		if (isLoaded() && isPlaying()) {
			pause();
		}
		// Only a -1 event from the native side ends the event thread, so the wait below returns
		// only after this leads to one, or when the wait is interrupted.
		nativeRelease();
		Logger.logDebug("Player " + id + " waiting for event thread to exit...");
		// Wait for the EventThread to finish
		synchronized (eventLock) {
			while (!eventThreadDone) {
				try {
					// Looping on the flag covers spurious wakeups. An interrupt gives up the wait,
					// and the destructor then runs anyway.
					eventLock.wait();
				} catch (InterruptedException e) {
					Logger.logException("Event-thread-done lock got interrupted!", e);
					break;
				}
			}
		}
		Logger.logDebug("Player " + id + ": event thread has exited; calling destructor");
		nativeDestructor();
	}

	private native void nativeRelease();

	private native void nativeDestructor();

	@Override
	public PlayerHandle getRateSpecs() {
		if (!isLoaded()) {
			return fallbackRateSpecs;
		} else {
			int[] rateSpecs = nativeGetRateSpecs();
			// The three native ints are passed to PlayerHandle in order; a null array gives null.
			return rateSpecs != null ? new PlayerHandle(rateSpecs[0], rateSpecs[1], rateSpecs[2]) : null;
		}
	}

	private native int[] nativeGetRateSpecs();

	@Override
	public native int getRate();

	@Override
	public native void setRate(int rate);

	@Override
	public native int getCurrentPositionMs();

	@Override
	public native int getDurationMs();

	@Override
	public void pause() {
		if (!isLoaded() || !isPlaying()) {
			return;
		}

		// The native call changes the state that the native isPlaying reports.
		setPlaying(false);
		super.pause();
	}

	@Override
	public void start() {
		if (!isLoaded() || isPlaying())
			return;

		setPlaying(true);
		super.start();
	}

	private native void setPlaying(boolean playing);

	@Override
	public native boolean isPlaying();

	@Override
	public void setVolume(float left, float right) {
		leftVolume = left;
		rightVolume = right;
		if (isLoaded()) {
			nativeSetVolume(left, right);
		}
	}

	private native void nativeSetVolume(float left, float right);

	@Override
	public void seekTo(int millis) {
		// There is no loaded check here, and listeners are notified in every case.
		nativeSeekTo(millis);
		super.seekTo(millis);
	}

	private native void nativeSeekTo(int millis);

	@Override
	public void setPositionMarker(int timeInMillis, Runnable listener) {
		// The field is set before the native marker, so a marker event arriving right after
		// setMarker finds the runnable. A null listener also clears the native marker.
		markerListener = listener;
		if (listener != null) {
			setMarker(timeInMillis);
		} else {
			clearMarker();
		}
	}

	private native void setMarker(int timeInMillis);

	private native void clearMarker();

	/*package*/ final native int getNextEvent();

}
