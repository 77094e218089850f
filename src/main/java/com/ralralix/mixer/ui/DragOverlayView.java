/*
 * Hosts at most one child, the view being dragged, and lays it out under the finger, shifted by
 * where it was grabbed. startDrag adds the view and sends onDragEnter to targets under the last
 * touch point; each ACTION_MOVE then compares the targets under the point with the previous set to
 * send exit and enter calls, sends onDragMove to the current ones and requests a new layout.
 * ACTION_UP drops onto the targets under the release point and ACTION_CANCEL only exits them; both
 * end in resetDrag, which runs the ended listener and removes the view.
 */
package com.ralralix.mixer.ui;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.ralralix.mixer.BaseMixerActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * A FrameLayout that handles dragging views.
 * <p/>
 * Start a drag with {@link #startDrag(android.view.View, android.graphics.Point)}. You may also
 * implement {@link DragTarget} to be notified when the view is dropped or captured.
 * <p/>
 * This class only handles touch events delivered to it. To re-route all events to this class,
 * consider implementing {@link com.ralralix.mixer.BaseMixerActivity#dispatchTouchEvent(android.view.MotionEvent)}.
 */
public class DragOverlayView extends FrameLayout {
	public DragOverlayView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public DragOverlayView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DragOverlayView(Context context) {
		super(context);
	}

	private Point currentPoint;
	private Point grabOffset;
	private View draggedView;
	private Point startPoint;
	/**
	 * Targets under the point at the last move, kept in dropTargets order so that List.equals
	 * detects a change.
	 */
	private List hoveredTargets = new ArrayList();
	private ArrayList dropTargets = new ArrayList();
	private Runnable dragEndedListener;

	/**
	 * The Point argument becomes grabOffset, subtracted from the touch point in onLayout; the
	 * startPoint field is instead copied from currentPoint in beginDrag, so an ACTION_DOWN must
	 * already have reached onTouchEvent.
	 */
	public void startDrag(View view, Point startPoint) {
		this.draggedView = view;
		this.grabOffset = startPoint;
		beginDrag();
	}

	public void addDropTarget(DragTarget target) {
		dropTargets.add(target);
	}

	public void clearDropTargets() {
		dropTargets.clear();
	}

	public void setOnDragEndedListener(Runnable listener) {
		dragEndedListener = listener;
	}

	/**
	 * Unlike the move handling in onTouchEvent, this sends onDragEnter and onDragMove to every
	 * accepting target under currentPoint, including ones already hovered, and sends no
	 * onDragExit.
	 */
	public void moveDrag() {
		if (!hasDraggedView()) {
			return;
		}

		hoveredTargets = findTargets(currentPoint);
		for (Object o : hoveredTargets) {
			if (((DragTarget) o).canAccept(draggedView)) {
				((DragTarget)o).onDragEnter(draggedView);
				((DragTarget)o).onDragMove(draggedView, ((DragTarget) o).toLocal(currentPoint));
			}
		}
	}

	public int getDragDistance() {
		if (!hasDraggedView()) {
			return 0;
		} else {
			assert currentPoint != null;
			assert startPoint != null;
			if (currentPoint != null && startPoint != null) {
				int xDiff = currentPoint.x - startPoint.x;
				int yDiff = currentPoint.y - startPoint.y;
				// Straight-line distance from the drag start, truncated: a move of 3 by 4 pixels
				// gives 5.
				return (int) Math.sqrt(xDiff * xDiff + yDiff * yDiff);
			} else {
				return 0;
			}
		}
	}

	private List findTargets(Point currentPoint) {
		List hoveredDropTargets = new ArrayList();
		for (Object o : dropTargets) {
			// Rect.contains includes the left and top edges but not the right and bottom ones, so
			// a point on a shared edge matches only one of two adjacent targets.
			if (((DragTarget) o).contains(currentPoint.x, currentPoint.y) && ((DragTarget) o).canAccept(draggedView)) {
				hoveredDropTargets.add(o);
			}
		}
		return hoveredDropTargets;
	}

	private void beginDrag() {
		startPoint = currentPoint;
		addView(draggedView);

		hoveredTargets = findTargets(currentPoint);
		for (Object o : hoveredTargets) {
			if (((DragTarget) o).canAccept(draggedView)) {
				((DragTarget)o).onDragEnter(draggedView);
			}
		}
	}

	private void dropDraggedView() {
		List dropGroupTargets = findTargets(currentPoint);
		for (Object o : dropGroupTargets) {
			if (((DragTarget) o).canAccept(draggedView)) {
				((DragTarget)o).onDrop(draggedView, ((DragTarget) o).toLocal(currentPoint));
				((DragTarget)o).onDragExit(draggedView);
			}
		}
		// Targets hovered at the last move but not under the release point are exited too.
		for (Object o : hoveredTargets) {
			if (!dropGroupTargets.contains(o) && ((DragTarget) o).canAccept(draggedView))
				((DragTarget)o).onDragExit(draggedView);
		}

		resetDrag();
	}

	private void resetDrag() {
		// The listener runs before the view is removed and currentPoint is cleared, so
		// getDragDistance still reports the final distance inside it.
		if (dragEndedListener != null) {
			dragEndedListener.run();
		}
		draggedView = null;
		removeAllViews();
		currentPoint = null;
		grabOffset = null;
	}

	private boolean hasDraggedView() {
		return getChildCount() > 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				currentPoint = new Point((int) event.getX(), (int) event.getY());
				break;
			case MotionEvent.ACTION_MOVE:
				currentPoint = new Point((int) event.getX(), (int) event.getY());
				if (!hasDraggedView() && draggedView != null) {
					beginDrag();
				} else if (hasDraggedView()) {
					List newHovered = findTargets(currentPoint);

					if (!newHovered.equals(hoveredTargets)) {

						for (Object oldTarget : hoveredTargets) {
							if (!newHovered.contains(oldTarget)) {
								if (((DragTarget) oldTarget).canAccept(draggedView))
									((DragTarget)oldTarget).onDragExit(draggedView);
							}
						}

						for (Object newTarget : newHovered) {
							if (!hoveredTargets.contains(newTarget)) {
								if (((DragTarget) newTarget).canAccept(draggedView))
									((DragTarget)newTarget).onDragEnter(draggedView);
							}
						}

						hoveredTargets = newHovered;
					}

					for (Object target : hoveredTargets) {
						if (((DragTarget) target).canAccept(draggedView))
							((DragTarget)target).onDragMove(draggedView, ((DragTarget) target).toLocal(currentPoint));
					}

					requestLayout();
				}
				break;
			case MotionEvent.ACTION_UP:
				if (hasDraggedView()) {
					currentPoint = new Point((int) event.getX(), (int) event.getY());
					dropDraggedView();
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				// A cancelled gesture drops nothing: hovered targets are exited and the drag ends.
				if (hasDraggedView()) {
					for (Object target : hoveredTargets) {
						if (((DragTarget) target).canAccept(draggedView))
							((DragTarget)target).onDragExit(draggedView);
					}
					resetDrag();
				}
				break;
		}

		((BaseMixerActivity)getContext()).dispatchTouch(event);

		// Consuming ACTION_DOWN too keeps the remaining events of each gesture coming here.
		return true;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		if (hasDraggedView()) {
			View dv = getChildAt(0);
			// Example: a touch at (200, 300) grabbed at (20, 10), with left and top 0, places the
			// child's top-left at (180, 290) at its measured size.
			dv.layout(currentPoint.x + left - grabOffset.x, currentPoint.y + top - grabOffset.y,
					currentPoint.x + left - grabOffset.x + dv.getMeasuredWidth(), currentPoint.y + top - grabOffset.y + dv.getMeasuredHeight());
		}
	}
}
