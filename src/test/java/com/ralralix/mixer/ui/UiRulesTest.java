/*
 * Drives real views of a launched MainActivity under Robolectric, with MixerService bound through
 * Host before the launch. After each test the activity is paused, stopped and destroyed, and only
 * then is the service destroyed. Touch input is built with MotionEvent.obtain and fed straight
 * into onTouchEvent. Listeners write what they hear into string lists, which are compared whole,
 * so the order of callbacks is part of each check. The drag test brings its own DragTarget
 * subclass, and the search test fills the service's playlist and reads counts from a
 * FilterableAdapter over it.
 */
package com.ralralix.mixer.ui;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.ralralix.mixer.Host;
import com.ralralix.mixer.MainActivity;
import com.ralralix.mixer.R;
import com.ralralix.mixer.service.MixerService;
import com.ralralix.mixer.service.PlaylistItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The slider's touch rules, the drag overlay's routing and the search filter. */
@RunWith(RobolectricTestRunner.class)
public class UiRulesTest {
	/**
	 * Both controllers are kept so that tearDown can release the activity first and the service
	 * after it.
	 */
	private ServiceController<MixerService> service;
	private ActivityController<MainActivity> controller;
	private MainActivity activity;

	@Before
	public void setUp() {
		service = Host.bindService();
		controller = Host.launch(MainActivity.class);
		activity = controller.get();
	}

	@After
	public void tearDown() {
		// Steps the activity down through its lifecycle in order before the service it uses is
		// destroyed.
		controller.pause().stop().destroy();
		service.destroy();
	}

	@Test
	public void sliderMovesOnlyWhenGrabbedByItsThumbAndClamps() {
		DJSlider fader = (DJSlider) activity.findViewById(R.id.fader);
		List<String> heard = new ArrayList<String>();
		fader.setOnSliderChangeListener(new SliderListener() {
			// Each value is suffixed with "u" when it came from the user, so the recorded list
			// shows both the position and its source.
			public void onPositionChanged(DJSlider s, int value, boolean byUser) { heard.add(value + (byUser ? "u" : "")); }
			public void onSliderPressed(DJSlider s) { heard.add("press"); }
			public void onSliderReleased(DJSlider s) { heard.add("release"); }
		});
		int y = fader.getHeight() / 2;
		int centre = fader.getWidth() / 2;
		// x = 2 is off the thumb, so the down is refused and no "press" is recorded.
		assertFalse("off the thumb", fader.onTouchEvent(event(MotionEvent.ACTION_DOWN, 2, y)));
		assertTrue(fader.onTouchEvent(event(MotionEvent.ACTION_DOWN, centre, y)));
		// The expected list holds no entry for 10, so this programmatic move during the drag does
		// not reach the listener.
		fader.setPosition(10);
		// A finger far left of the view clamps the position to 0, which is reported as a user
		// change ("0u").
		fader.onTouchEvent(event(MotionEvent.ACTION_MOVE, -500, y));
		fader.onTouchEvent(event(MotionEvent.ACTION_UP, -500, y));
		assertEquals("[press, 0u, release]", heard.toString());
		fader.setPosition(50);
		assertTrue(fader.onTouchEvent(event(MotionEvent.ACTION_DOWN, centre, y)));
		// After a cancel the drag ends; the listener's list is not checked past this point.
		fader.onTouchEvent(event(MotionEvent.ACTION_CANCEL, centre, y));
		assertFalse("a cancelled drag ends", fader.isDragging());

		DJSlider rate = (DJSlider) activity.findViewById(R.id.player1).findViewById(R.id.rate_slider);
		int x = rate.getWidth() / 2;
		rate.onTouchEvent(event(MotionEvent.ACTION_DOWN, x, rate.getHeight() / 2));
		// The finger moves to twice the rate slider's height, well below the view, and the test
		// expects the position to settle at 800.
		rate.onTouchEvent(event(MotionEvent.ACTION_MOVE, x, rate.getHeight() * 2));
		assertEquals("vertical sliders put the maximum at the top", 800, rate.getPosition());

		fader.setEnabled(false);
		// A disabled slider still consumes the down (true) but starts no drag.
		assertTrue(fader.onTouchEvent(event(MotionEvent.ACTION_DOWN, fader.getWidth() / 100, y)));
		assertFalse(fader.isDragging());
	}

	private static MotionEvent event(int action, int x, int y) {
		// The down time, the event time and the meta state are all zero, since only the action and
		// the position matter to these views.
		return MotionEvent.obtain(0, 0, action, x, y, 0);
	}

	/** Records what the overlay tells it. */
	static class Target extends DragTarget {
		final List<String> heard;
		final String name;
		/**
		 * Flipping this to false makes canAccept refuse, and the overlay then sends this target
		 * nothing.
		 */
		boolean accepting = true;

		Target(String name, Rect bounds, List<String> heard) {
			super(bounds);
			this.name = name;
			this.heard = heard;
		}

		public void onDragEnter(View v) { heard.add(name + " enter"); }
		public void onDragExit(View v) { heard.add(name + " exit"); }
		/**
		 * Points are recorded exactly as the overlay passes them, which lets the test see how they
		 * are offset from each target's bounds.
		 */
		public void onDragMove(View v, Point p) { heard.add(name + " move " + p.x + "," + p.y); }
		public void onDrop(View v, Point p) { heard.add(name + " drop " + p.x + "," + p.y); }
		public boolean canAccept(View v) { return accepting; }
	}

	@Test
	public void overlayTellsOnlyAcceptingTargetsUnderTheFinger() {
		DragOverlayView overlay = (DragOverlayView) activity.findViewById(R.id.drag_overlay);
		List<String> heard = new ArrayList<String>();
		// Removes any targets already registered, so that only the three added below are
		// hit-tested.
		overlay.clearDropTargets();
		Target a = new Target("a", new Rect(0, 0, 100, 100), heard);
		Target b = new Target("b", new Rect(100, 0, 200, 100), heard);
		// "closed" covers both a and b but never shows up in heard, because it does not accept.
		Target closed = new Target("closed", new Rect(0, 0, 200, 100), heard);
		closed.accepting = false;
		overlay.addDropTarget(a);
		overlay.addDropTarget(b);
		overlay.addDropTarget(closed);
		overlay.setOnDragEndedListener(() -> heard.add("ended"));

		// The down at 300,300 comes before startDrag and lies outside every target, so no target
		// hears it.
		overlay.onTouchEvent(event(MotionEvent.ACTION_DOWN, 300, 300));
		overlay.startDrag(new View(activity), new Point(0, 0));
		overlay.onTouchEvent(event(MotionEvent.ACTION_MOVE, 303, 304));
		// The distance is measured from the down point: (3, 4) gives sqrt(9 + 16) = 5.
		assertEquals(5, overlay.getDragDistance());
		overlay.onTouchEvent(event(MotionEvent.ACTION_MOVE, 13, 14));
		// Moving from a to b gives exit before enter. The point is relative to b's left edge: 150
		// - 100 = 50.
		overlay.onTouchEvent(event(MotionEvent.ACTION_MOVE, 150, 20));
		overlay.onTouchEvent(event(MotionEvent.ACTION_UP, 160, 30));
		// On release the drop goes to the target under the finger (160 - 100 = 60), followed by
		// its exit and then the ended callback, and the distance goes back to 0.
		assertEquals("[a enter, a move 13,14, a exit, b enter, b move 50,20, b drop 60,30, b exit, ended]", heard.toString());
		assertEquals(0, overlay.getDragDistance());

		heard.clear();
		overlay.onTouchEvent(event(MotionEvent.ACTION_DOWN, 20, 20));
		overlay.startDrag(new View(activity), new Point(0, 0));
		overlay.onTouchEvent(event(MotionEvent.ACTION_MOVE, 30, 30));
		// A cancel drops nothing. The current target gets only its exit, the ended callback still
		// fires, and the dragged view is removed from the overlay.
		overlay.onTouchEvent(event(MotionEvent.ACTION_CANCEL, 30, 30));
		assertEquals("[a enter, a move 30,30, a exit, ended]", heard.toString());
		assertEquals("the dragged view is let go", 0, overlay.getChildCount());
	}

	@Test
	public void searchMatchesTrimmedTextInAnyCaseAndNullShowsAll() {
		service.get().getPlaylist().addLast(new PlaylistItem(new File("/m/Deep_House.mp3"), false));
		service.get().getPlaylist().addLast(new PlaylistItem(new File("/m/house.mp3"), false));
		service.get().getPlaylist().addLast(new PlaylistItem(new File("/m/Techno.mp3"), false));
		// The starting filter "  HOUSE " matches two titles, which shows that it is trimmed and
		// case-insensitive.
		FilterableAdapter adapter = new FilterableAdapter(activity, service.get().getPlaylist(), "  HOUSE ");
		assertEquals(2, adapter.getCount());
		// "p h" matches only "Deep House" across the space, so matching runs on the display name,
		// where the underscore has become a space.
		adapter.setFilter("p h");
		assertEquals(1, adapter.getCount());
		adapter.setFilter(null);
		assertEquals(3, adapter.getCount());
		adapter.setFilter("techno");
		service.get().getPlaylist().removeItem(2);
		// After an item is removed from the playlist, refresh makes the adapter re-read it, and
		// the techno filter then matches nothing.
		adapter.refresh();
		assertEquals(0, adapter.getCount());
	}
}
