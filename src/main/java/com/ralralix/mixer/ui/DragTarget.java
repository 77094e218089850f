package com.ralralix.mixer.ui;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;

/**
 * Drop zone with fixed bounds in the overlay's coordinates. The Rect is stored as given, and a
 * target whose area moves needs a new instance.
 */
public abstract class DragTarget {
	private final Rect bounds;

	public DragTarget(Rect bounds) {
		this.bounds = bounds;
	}

	/**
	 * Bounds at left 50, top 200 map the point (60,230) to (10,30).
	 */
	Point toLocal(Point p) {
		return new Point(p.x - bounds.left, p.y - bounds.top);
	}

	/**
	 * Left and top edges are inside and right and bottom are outside; an empty rect contains
	 * nothing.
	 */
	boolean contains(int x, int y) {
		return bounds.contains(x, y);
	}

	/**
	 * Called when a dragged view enters the target's region.
	 */
	public abstract void onDragEnter(View dragged);

	/**
	 * Called when a dragged view exits the target's region.
	 */
	public abstract void onDragExit(View dragged);

	/**
	 * Called when a dragged view in the target's region changes location. The view may be drawn relative to the moved location.
	 * @param local The current drag location, in the target's coordinates.
	 */
	public abstract void onDragMove(View dragged, Point local);


	/**
	 * Called when the drag ends in the target's region. The view may be drawn in the final location, relative to the drop location.
	 * @param local The drop location, in the target's coordinates.
	 */
	public abstract void onDrop(View dragged, Point local);

	/**
	 * Return true if you can accept the view.
	 */
	public abstract boolean canAccept(View dragged);
}
