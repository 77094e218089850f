/*
 * After any layout pass that changed its bounds, measures five child regions relative to this view
 * and hands them to the hosting MainActivity's setupDropZones, so the context must be a
 * MainActivity.
 */
package com.ralralix.mixer.ui;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.ralralix.mixer.MainActivity;
import com.ralralix.mixer.R;

public class MainView extends LinearLayout {
	public MainView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MainView(Context context) {
		super(context);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (changed) {
			((MainActivity)getContext()).setupDropZones(
					getBoundsInParent(findViewById(R.id.player1)),
					getBoundsInParent(findViewById(R.id.player2)),
					getBoundsInParent(findViewById(R.id.playlist)),
					getBoundsInParent(findViewById(R.id.remove_item_drop_zone)),
					getBoundsInParent(findViewById(R.id.playlist_tools))
			);
		}
	}

	private Rect getBoundsInParent(View v) {
		Rect r = new Rect();
		v.getGlobalVisibleRect(r, null);

		Rect p = new Rect();
		getGlobalVisibleRect(p, null);
		// Subtracting this view's own global top-left converts screen coordinates: a child at
		// (100, 250) inside a view at (0, 50) yields (100, 200).
		r.offset(-p.left, -p.top);

		return r;
	}
}
