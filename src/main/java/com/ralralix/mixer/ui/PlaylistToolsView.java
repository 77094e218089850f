/*
 * A ViewAnimator holding the playlist toolbar, whose child switches fade in and out over 200 ms.
 * onFinishInflate caches the toolbar's children by id, so setMode, setTitle, setAutoDjMode and the
 * getters work only on an instance inflated from a layout that contains all those ids. setMode
 * then shows or hides the button row, search box, move-to-top target, individual buttons and title
 * for each list mode.
 */
package com.ralralix.mixer.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.ralralix.mixer.R;

public class PlaylistToolsView extends ViewAnimator {
	public PlaylistToolsView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PlaylistToolsView(Context context) {
		super(context);
	}

	private View buttonRow;
	private EditText searchBox;
	private View moveToTopTarget;
	private ImageButton searchButton;
	private ImageButton autoDjButton;
	private ImageButton editButton;
	private ImageButton menuButton;
	private TextView titleView;

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		buttonRow = findViewById(R.id.playlist_tool_buttons);
		searchBox = (EditText) findViewById(R.id.playlist_search_box);
		moveToTopTarget = findViewById(R.id.playlist_move_to_top_target);

		searchButton = (ImageButton) findViewById(R.id.search_playlist_button);
		autoDjButton = (ImageButton) findViewById(R.id.toggle_auto_dj);
		editButton = (ImageButton) findViewById(R.id.edit_playlist);
		menuButton = (ImageButton) findViewById(R.id.playlist_menu);
		titleView = (TextView) findViewById(R.id.playlist_title);

		// On devices older than Honeycomb the menu button stays hidden, since setMode never
		// changes its visibility.
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
			menuButton.setVisibility(GONE);
		}

		Animation inAnim = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in);
		inAnim.setDuration(200);
		setInAnimation(inAnim);
		Animation outAnim = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out);
		outAnim.setDuration(200);
		setOutAnimation(outAnim);
	}

	public void setMode(ListMode mode) {
		switch (mode) {
			// With no items, only the edit button stays in the row; search and auto DJ are hidden.
			case MAIN_NO_ITEMS:
				buttonRow.setVisibility(VISIBLE);
				searchBox.setVisibility(GONE);
				moveToTopTarget.setVisibility(GONE);
				searchButton.setVisibility(GONE);
				autoDjButton.setVisibility(GONE);
				editButton.setVisibility(VISIBLE);
				titleView.setVisibility(GONE);
				break;
			case MAIN_WITH_ITEMS:
				buttonRow.setVisibility(VISIBLE);
				searchBox.setVisibility(GONE);
				moveToTopTarget.setVisibility(GONE);
				searchButton.setVisibility(VISIBLE);
				autoDjButton.setVisibility(VISIBLE);
				editButton.setVisibility(VISIBLE);
				titleView.setVisibility(GONE);
				break;
			// SEARCH and DROP_TARGET swap the row for the search box or the move-to-top target,
			// and leave each button's and the title's visibility as the previous mode set them.
			case SEARCH:
				buttonRow.setVisibility(GONE);
				searchBox.setVisibility(VISIBLE);
				moveToTopTarget.setVisibility(GONE);
				break;
			case DROP_TARGET:
				buttonRow.setVisibility(GONE);
				searchBox.setVisibility(GONE);
				moveToTopTarget.setVisibility(VISIBLE);
				break;
			// The editor shows the title in place of the search, auto DJ and edit buttons.
			case PLAYLIST_EDITOR:
				buttonRow.setVisibility(VISIBLE);
				searchBox.setVisibility(GONE);
				moveToTopTarget.setVisibility(GONE);
				searchButton.setVisibility(GONE);
				autoDjButton.setVisibility(GONE);
				editButton.setVisibility(GONE);
				titleView.setVisibility(VISIBLE);
				break;
		}
	}

	public void setTitle(CharSequence name) {
		titleView.setText(name);
	}

	public void setAutoDjMode(boolean autoDjMode) {
		// Only the icon changes; no mode state is stored here.
		autoDjButton.setImageResource(autoDjMode ? R.drawable.autodj_on : R.drawable.autodj);
	}

	public EditText getSearchBox() {
		return searchBox;
	}

	public ImageButton getMenuButton() {
		return menuButton;
	}
}
