/*
 * Shows the File array of a directory listing as rows of text with an icon.
 */
package com.ralralix.mixer;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.io.File;

class FileListAdapter extends ArrayAdapter {
	final FileBrowserView browser;

	public FileListAdapter(FileBrowserView browser, Context context, int textViewResourceId, File[] objects) {
		super(context, textViewResourceId, objects);
		this.browser = browser;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		File file = (File) getItem(position);
		// Each row is a newly inflated TextView holding the file name, with a folder or audio
		// drawable on its left side.
		TextView view = (TextView) View.inflate(getContext(), R.layout.file_browser_item, null);
		view.setText(file.getName());
		view.setCompoundDrawablesWithIntrinsicBounds(file.isDirectory() ? R.drawable.folder : R.drawable.audio, 0, 0,
				0);
		return view;
	}
}
