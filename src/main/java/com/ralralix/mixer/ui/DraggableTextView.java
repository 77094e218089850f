/*
 * An abstract text view that starts a drag when it is touched while enabled inside a
 * BaseMixerActivity. The subclass supplies the copy to drag, and the activity's drag overlay moves
 * it. In any other context, or when disabled, the view behaves as a plain TextView.
 */
package com.ralralix.mixer.ui;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralralix.mixer.BaseMixerActivity;

public abstract class DraggableTextView extends TextView {
    public DraggableTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public DraggableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DraggableTextView(Context context) {
        super(context);
    }

    /**
     * Subclasses return a fresh view to float under the finger; it is sized to this view's current
     * width and height before the drag starts.
     */
    abstract protected DraggableTextView createDragView();

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Other contexts have no drag overlay, so touch handling falls back to the platform
        // behaviour.
        if (!(getContext() instanceof BaseMixerActivity) || !isEnabled()) {
            return super.onTouchEvent(event);
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                DraggableTextView dragView = createDragView();
                dragView.setLayoutParams(new ViewGroup.LayoutParams(getWidth(), getHeight()));
                // Half-opaque black marks the floating copy.
                dragView.setBackgroundColor(0x7F000000);
                ((BaseMixerActivity) getContext()).getDragOverlay().startDrag(dragView,
                        new Point((int) event.getX(), (int) event.getY()));
                break;
        }
        // False is returned for every action, ACTION_DOWN included, so this view does not claim
        // the gesture and receives no later events from it.
        return false;
    }
}
