/*
 * A playlist adapter over all of the manager's items that marks one row, chosen by position, with
 * a half-opaque black background. The selected index starts at -1, which matches no row, and
 * changing it redraws the list.
 */
package com.ralralix.mixer.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.ralralix.mixer.service.PlaylistManager;

public class SelectableAdapter extends PlaylistAdapter {
	int selectedPosition = -1;

	
	
	public SelectableAdapter(Context context, PlaylistManager pm) {
		super(context, pm, pm.getItems());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);
		// Every row sets its background, because a recycled convertView keeps whatever colour it
		// had before.
		if (position == selectedPosition) {
			v.setBackgroundColor(0x7F000000);
		} else {
			v.setBackgroundColor(Color.TRANSPARENT);
		}

		return v;
	}

	public void setSelectedPosition(int selectedPosition) {
		// Setting the position already selected skips the redraw.
		if (selectedPosition != this.selectedPosition) {
			this.selectedPosition = selectedPosition;
			notifyDataSetChanged();
		}
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}
}
