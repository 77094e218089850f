/*
 * A FrameLayout that ignores the height it is offered and measures itself as a fixed
 * width-to-height box, passing exact specs for both sides to the standard frame measurement so
 * that children are laid out inside that box.
 */
package com.ralralix.mixer.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AspectRatioFrameLayout extends FrameLayout {
    public AspectRatioFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public AspectRatioFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AspectRatioFrameLayout(Context context) {
        super(context);
    }

    // Height is always 1.5 times the measured width.
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the size part of the width spec is used, so an AT_MOST or UNSPECIFIED width is
        // treated as exact; for example, 200 px wide gives an exact 300 px height, and the int
        // cast truncates any fraction.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec((int) (width * 1.5), MeasureSpec.EXACTLY));
    }
}
