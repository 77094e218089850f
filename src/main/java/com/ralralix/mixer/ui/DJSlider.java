/*
 * Draws one thumb drawable that slides along a horizontal or vertical axis, mapping an integer
 * position in min..max to a pixel offset of the thumb. Programmatic changes through setPosition or
 * setRange recompute the offset from the position, while a drag recomputes the position from the
 * offset, and the changedByUser flag tells the listener which of the two happened. onMeasure sizes
 * the thumb, onLayout re-places it when bounds change, and nothing is drawn until configure
 * supplies a thumb.
 */
package com.ralralix.mixer.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class DJSlider extends View {
	public DJSlider(Context context) {
		super(context);
	}

	public DJSlider(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DJSlider(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	private Drawable thumb;
	private SliderListener listener;
	private SliderOrientation orientation;

	public void setOnSliderChangeListener(SliderListener listener) {
		this.listener = listener;
	}

	public void configure(int thumbResId, SliderOrientation orientation, int min, int max, int value) {
		this.orientation = orientation;
		this.min = min;
		this.max = max;
		this.position = value;
		updateThumbPosition();
		// The drawable is used only for measuring and drawing; updateThumbPosition above relies on
		// thumbWidth and thumbHeight, which stay 0 until onMeasure runs.
		thumb = getResources().getDrawable(thumbResId);
	}

	private int min, max, position;

	public void setRange(int min, int max, int value) {
		this.min = min;
		this.max = max;
		this.position = value;
		updateThumbPosition();
		// While a drag is active, programmatic changes still move the thumb but are not reported,
		// so the listener only sees the user's values until release.
		if (!dragging)
			notifyPositionChanged(false);
		invalidate();
	}

	public int getMax() {
		return max;
	}

	public int getMin() {
		return min;
	}

	public void setPosition(int position) {
		this.position = position;
		updateThumbPosition();
		if (!dragging)
			notifyPositionChanged(false);
		invalidate();
	}

	public int getPosition() {
		return position;
	}

	private boolean dragging;
	/**
	 * The Integer.MIN_VALUE start keeps the ACTION_DOWN hit test from matching any non-negative
	 * touch until updateThumbPosition has run.
	 */
	private int thumbOffset = Integer.MIN_VALUE, dragOffset, thumbWidth, thumbHeight;

	public boolean isDragging() {
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (isEnabled()) {
			int relevantTouch;
			int thumbSide;
			int containerSide;
			if (orientation == SliderOrientation.HORIZONTAL) {
				relevantTouch = (int)event.getX();
				thumbSide = thumbWidth;
				containerSide = getWidth();
			} else {
				relevantTouch = (int)event.getY();
				thumbSide = thumbHeight;
				containerSide = getHeight();
			}
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// A drag starts only when the press lands on the thumb; dragOffset remembers
					// where on the thumb it was grabbed, so the thumb does not jump under the
					// finger.
					if (relevantTouch >= thumbOffset && relevantTouch < thumbOffset + thumbSide) {
						dragOffset = relevantTouch - thumbOffset;
						dragging = true;
						if (listener != null)
							listener.onSliderPressed(this);
						return true;
					}
					break;
				case MotionEvent.ACTION_MOVE:
					if (dragging) {
						int old = thumbOffset;
						thumbOffset = relevantTouch - dragOffset;
						if (thumbOffset < 0)
							thumbOffset = 0;
						else if (thumbOffset + thumbSide > containerSide)
							thumbOffset = containerSide - thumbSide;

						if (thumbOffset != old) {
							invalidate();
							// Example: container 300, thumb 60 and thumbOffset 120 give proportion
							// 0.5, so range 0..100 yields position 50; vertical sliders flip it so
							// the bottom is min. The int cast truncates, so max is reached only
							// with the thumb at the far end.
							float proportion = (float)thumbOffset / (containerSide - thumbSide);
							if (orientation == SliderOrientation.VERTICAL) {
								proportion = 1 - proportion;
							}
							position = (int)(proportion * (max - min)) + min;
							notifyPositionChanged(true);
						}

						return true;
					}
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					if (dragging) {
						dragging = false;
						if (listener != null)
							listener.onSliderReleased(this);
						return true;
					}
			}
			// Returning false on a press off the thumb leaves the rest of that gesture undelivered
			// here, so tapping the track does not move the thumb.
			return false;
		}
		// A disabled slider still consumes the touch
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (thumb == null) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		} else {
			float scale = 1;
			int finalWidth;
			switch (MeasureSpec.getMode(widthMeasureSpec)) {
				case MeasureSpec.EXACTLY:
					int allottedWidth = MeasureSpec.getSize(widthMeasureSpec);
					if (allottedWidth < thumb.getIntrinsicWidth()) {
						scale = (float) allottedWidth / thumb.getIntrinsicWidth();
					}
					finalWidth = allottedWidth;
					break;
				default:
					finalWidth = thumb.getIntrinsicWidth();
					break;
			}

			int finalHeight;
			switch (MeasureSpec.getMode(heightMeasureSpec)) {
				case MeasureSpec.EXACTLY:
					int allottedHeight = MeasureSpec.getSize(heightMeasureSpec);
					if (allottedHeight < thumb.getIntrinsicHeight()) {
						// Both axes use the smaller scale, so the thumb keeps its aspect ratio; an
						// exact width of 40 for an 80-wide thumb gives 0.5.
						scale = Math.min(scale, (float) allottedHeight / thumb.getIntrinsicHeight());
					}
					finalHeight = allottedHeight;
					break;
				default:
					finalHeight = thumb.getIntrinsicHeight();
					break;
			}

			thumbWidth = (int) (scale * thumb.getIntrinsicWidth());
			thumbHeight = (int) (scale * thumb.getIntrinsicHeight());
			setMeasuredDimension(finalWidth, finalHeight);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (changed) {
			updateThumbPosition();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (thumb != null) {
			if (orientation == SliderOrientation.HORIZONTAL) {
				int offY = (getHeight() - thumbHeight) >> 1;
				thumb.setBounds(thumbOffset, offY, thumbOffset + thumbWidth, offY + thumbHeight - 1);
			} else {
				int offX = (getWidth() - thumbWidth) >> 1;
				thumb.setBounds(offX, thumbOffset, offX + thumbWidth - 1, thumbOffset + thumbHeight);
			}
			thumb.draw(canvas);
		}
	}

	private void updateThumbPosition() {
		// Example: range 0..100, position 25, width 300 and thumb 60 give offset 60; a vertical
		// slider of height 300 gives 180, since min sits at the bottom.
		float factor = (float)(position - min) / (max - min);
		if (orientation == SliderOrientation.HORIZONTAL) {
			thumbOffset = (int)(factor * (getWidth() - thumbWidth));
		} else {
			thumbOffset = (int)((1 - factor) * (getHeight() - thumbHeight));
		}
	}

	private void notifyPositionChanged(boolean changedByUser) {
		if (listener != null) {
			listener.onPositionChanged(this, position, changedByUser);
		}
	}
}
