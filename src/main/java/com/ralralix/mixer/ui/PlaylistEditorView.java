/*
 * After a layout pass that changed its bounds, sends the playlist, file browser and playlist tools
 * regions, in coordinates relative to this view, to the hosting PlaylistEditor's setupDropZones;
 * the context must be a PlaylistEditor.
 */
package com.ralralix.mixer.ui;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.ralralix.mixer.PlaylistEditor;
import com.ralralix.mixer.R;

public class PlaylistEditorView extends LinearLayout {
	public PlaylistEditorView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PlaylistEditorView(Context context) {
		super(context);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (changed) {
			((PlaylistEditor)getContext()).setupDropZones(
					getBoundsInParent(findViewById(R.id.playlist)),
					getBoundsInParent(findViewById(R.id.file_browser)),
					getBoundsInParent(findViewById(R.id.playlist_tools))
			);
		}
	}

	private Rect getBoundsInParent(View v) {
		Rect r = new Rect();
		v.getGlobalVisibleRect(r, null);

		Rect p = new Rect();
		getGlobalVisibleRect(p, null);
		// The rects come from getGlobalVisibleRect, so clipped or off-screen parts of a child are
		// left out.
		r.offset(-p.left, -p.top);

		return r;
	}
}
