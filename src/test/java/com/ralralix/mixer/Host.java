package com.ralralix.mixer;

import android.app.Activity;
import android.content.ComponentName;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.ralralix.mixer.service.MixerService;
import com.ralralix.mixer.service.PlaylistItem;
import com.ralralix.mixer.service.PlaylistManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Does the host's part in tests: binds MixerService the way Android does, and makes test data. */
public final class Host {
	private Host() {}

	/** Creates MixerService and hands its binder to every bindService for it. */
	public static ServiceController<MixerService> bindService() {
		ServiceController<MixerService> service = Robolectric.buildService(MixerService.class).create();
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(RuntimeEnvironment.getApplication(), MixerService.class),
				service.get().onBind(null));
		return service;
	}

	public static <T extends Activity> ActivityController<T> launch(Class<T> activityClass) {
		ActivityController<T> controller = Robolectric.buildActivity(activityClass).setup();
		idle();
		return controller;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void idleFor(int ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Runs the main looper until the condition holds; background threads keep running meanwhile. */
	public static void waitUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out waiting", System.currentTimeMillis() < end);
			SystemClock.sleep(10);
			idle();
		}
	}

	/** A silent 8 kHz mono 8-bit WAV file of the given length. */
	public static File wav(File dir, String name, int ms) throws IOException {
		dir.mkdirs();
		File file = new File(dir, name);
		int n = ms * 8;
		byte[] header = { 'R', 'I', 'F', 'F', 0, 0, 0, 0, 'W', 'A', 'V', 'E', 'f', 'm', 't', ' ', 16, 0, 0, 0, 1, 0, 1, 0,
				0x40, 0x1F, 0, 0, 0x40, 0x1F, 0, 0, 1, 0, 8, 0, 'd', 'a', 't', 'a',
				(byte) n, (byte) (n >> 8), (byte) (n >> 16), (byte) (n >> 24) };
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(header);
			out.write(new byte[n]);
		}
		return file;
	}

	/** Writes the default playlist that MixerService reads when it is created. */
	public static File[] defaultPlaylist(int ms, String... names) throws IOException {
		File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "music");
		File[] files = new File[names.length];
		try (FileWriter out = new FileWriter(new File(RuntimeEnvironment.getApplication().getFilesDir(), "playlist.m3u"))) {
			for (int i = 0; i < names.length; i++) {
				files[i] = wav(dir, names[i], ms);
				out.write(files[i].getAbsolutePath() + "\n");
			}
		}
		return files;
	}

	/** The playlist's display names, space-separated. */
	public static String titles(PlaylistManager playlist) {
		StringBuilder sb = new StringBuilder();
		for (PlaylistItem item : playlist.getItems()) {
			sb.append(sb.length() == 0 ? "" : " ").append(item.displayName);
		}
		return sb.toString();
	}

	/** Centre of a view in the coordinates of the screen's sub_root (and of its drag overlay). */
	public static int[] centre(Activity activity, View view) {
		int[] root = new int[2];
		int[] at = new int[2];
		activity.findViewById(R.id.sub_root).getLocationInWindow(root);
		view.getLocationInWindow(at);
		return new int[] { at[0] - root[0] + view.getWidth() / 2, at[1] - root[1] + view.getHeight() / 2 };
	}

	/** Asserts that the whole view, with a height above 0, lies inside the window; gives its centre. */
	public static int[] onScreen(Activity activity, View view) {
		View window = activity.findViewById(R.id.drag_overlay);
		int[] point = centre(activity, view);
		int top = point[1] - view.getHeight() / 2;
		assertTrue("on screen", view.getHeight() > 0 && top >= 0 && top + view.getHeight() <= window.getHeight()
				&& point[0] >= 0 && point[0] < window.getWidth());
		return point;
	}

	/** Taps a view where it shows, through the drag overlay as a finger would. */
	public static void tap(Activity activity, View view) {
		idle();
		View overlay = activity.findViewById(R.id.drag_overlay);
		int[] point = onScreen(activity, view);
		touch(overlay, MotionEvent.ACTION_DOWN, point);
		touch(overlay, MotionEvent.ACTION_UP, point);
		idle();
	}

	/** Presses and lets go of the MENU key, then runs the main looper. */
	public static void pressMenu(Activity activity) {
		activity.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		activity.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		idle();
	}

	public static void touch(View view, int action, int[] point) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, point[0], point[1], 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}
}
