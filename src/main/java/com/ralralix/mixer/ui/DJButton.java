/*
 * An ImageButton that calls a separately registered click listener as soon as a touch goes down or
 * the Enter or D-pad center key is pressed, instead of waiting for release; with no listener set,
 * events fall through to the normal ImageButton handling.
 */
package com.ralralix.mixer.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

public class DJButton extends ImageButton {
	public DJButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public DJButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DJButton(Context context) {
		super(context);
	}

	private View.OnClickListener clickListener;

	public void setOnDJClickListener(View.OnClickListener l) {
		clickListener = l;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Key presses fire the listener even when the button is disabled; only the touch path below
    // checks isEnabled.
    if ((keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
        && clickListener != null) {
      clickListener.onClick(this);
      return true;
    }
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (isEnabled() && event.getAction() == MotionEvent.ACTION_DOWN && clickListener != null) {
			clickListener.onClick(this);
			return true;
		}

		return super.onTouchEvent(event);
	}
}
