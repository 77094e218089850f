/*
 * Shows a left or right turntable image, scaled through the image matrix so that it can spin about
 * its own center. updateTransform derives a scale and offset from the view size and the drawable's
 * intrinsic size, and applyTransform installs the matrix and rebuilds the spin animation around
 * the scaled image's center. onSizeChanged and setSide rerun both steps. The spinning flag, which
 * can be set only on Honeycomb and later, decides in updateAnimation whether that animation runs.
 */
package com.ralralix.mixer.ui;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.velveria.crashreport.Logger;
import com.ralralix.mixer.R;
import com.ralralix.mixer.service.Side;

public class TurntableView extends ImageView {
	public TurntableView(Context context) {
		super(context);
		init(context);
	}

	public TurntableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public TurntableView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		// At construction the view has no size yet, so this does nothing; the first real transform
		// comes from onSizeChanged.
		updateTransform();
	}

	private boolean spinning;
	private Animation spinAnimation;
	private float drawableWidth, drawableHeight;
	private Side side = Side.LEFT;

	public void startSpin() {
		if (!spinning && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			spinning = true;
			updateAnimation();
		}
	}

	public void stopSpin() {
		if (spinning) {
			spinning = false;
			updateAnimation();
		}
	}

	public void setSide(Side side) {
		this.side = side;
		updateTransform();
		updateAnimation();
		setImageResource(side == Side.LEFT ? R.drawable.turntable_left : R.drawable.turntable_right);
	}

	private void updateTransform() {
		int w = getWidth();
		int h = getHeight();
		if (w != 0 && h != 0) {
			drawableWidth = getDrawable().getIntrinsicWidth();
			drawableHeight = getDrawable().getIntrinsicHeight();
			// Example: width 400, height 500 and an 800 by 720 drawable give scale 1.0 and offsetY
			// -100; for LEFT, x is -(800 - 400) = -400, which aligns the image's right edge with
			// the view's.
			float scaleFactor = w * 1.8f / drawableHeight;
			float offsetY = -h * 0.2f;
			if (side == Side.LEFT) {
				applyTransform(-(drawableWidth * scaleFactor - w), offsetY, scaleFactor);
			}
			else {
				applyTransform(0.0f, offsetY, scaleFactor);
			}
		}
	}

	private void applyTransform(float x, float y, float scaleFactor) {
		Logger.logDebug("setTransform(" + x + ", " + y + ", " + scaleFactor);
		Matrix m = new Matrix();
		m.setRectToRect(new RectF(0, 0, drawableWidth, drawableHeight), new RectF(x, y, drawableWidth * scaleFactor + x, drawableHeight * scaleFactor + y), Matrix.ScaleToFit.CENTER);
		setImageMatrix(m);
		int pivotX = (int)(drawableWidth * scaleFactor / 2 + x);
		// With those numbers the pivot is (0, 260), the scaled image's center in view coordinates.
		int pivotY = (int)(drawableHeight * scaleFactor / 2 + y);
		spinAnimation = new RotateAnimation(0, 360, pivotX, pivotY);
		LinearInterpolator interpolator = new LinearInterpolator();
		spinAnimation.setInterpolator(interpolator);
		spinAnimation.setRepeatCount(Animation.INFINITE);
		spinAnimation.setDuration(4000);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		updateTransform();
		updateAnimation();
	}

	private void updateAnimation() {
		// Requiring a size keeps the animation from starting before applyTransform has built
		// spinAnimation.
		if (spinning && getWidth() > 0 && getHeight() > 0) {
			startAnimation(spinAnimation);
		} else {
			setAnimation(null);
		}
	}
}
