/*
 * After the base layout, forces the play_button child into a box 80% as wide and half as tall as
 * this layout, placed 15% down from the top and mirrored by side; setSide also passes the side on
 * to the turntable child.
 */
package com.ralralix.mixer.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.ralralix.mixer.R;
import com.ralralix.mixer.service.Side;

public class TurntableContainerLayout extends AspectRatioFrameLayout {
	public TurntableContainerLayout(Context context) {
		super(context);
	}

	public TurntableContainerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TurntableContainerLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private Side side = Side.LEFT;

	public void setSide(Side side) {
		this.side = side;
		((TurntableView)findViewById(R.id.turntable)).setSide(side);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);

		int pw = r - l;
		int ph = b - t;
		int posX;
		int posY;
		int w = (int)(pw * 0.8f);
		int h = (int)(ph * 0.5f);

		if (side == Side.LEFT) {
			// Example: width 1000 gives a box 800 wide at x -270 for LEFT and at 470 for RIGHT, so
			// it overhangs the edge.
			posX = pw - w - (int)(pw * 0.47f);
		}
		else {
			posX = (int)(pw * 0.47f);
		}
		posY = (int)(ph * 0.15f);

		findViewById(R.id.play_button).layout(posX, posY, posX + w, posY + h);
	}
}
