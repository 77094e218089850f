/*
 * Filters a directory listing down to folders and supported audio files, hiding every entry whose
 * name starts with a dot.
 */
package com.ralralix.mixer;

import java.io.File;
import java.io.FileFilter;

class AudioFileFilter implements FileFilter {

	@Override
	public boolean accept(File file) {
		String path = file.getAbsolutePath();
		// With no dot, lastIndexOf returns -1, so the whole lowercased path is used as the
		// extension; "/music/Song.MP3" yields "mp3".
		String ext = path.substring(path.lastIndexOf('.') + 1, path.length()).toLowerCase();
		return !file.getName().startsWith(".") && (file.isDirectory() || AppSettings.supportedExtensions.contains(ext));
	}
}
