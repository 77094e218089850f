/*
 * Orders files with directories first, then by name ignoring case.
 */
package com.ralralix.mixer;

import java.io.File;
import java.util.Comparator;

class FileComparator implements Comparator {
	@Override
	public int compare(Object object1, Object object2) {
		return compareFiles((File) object1, (File) object2);
	}

	public int compareFiles(File f1, File f2) {
		if (f1.isDirectory() != f2.isDirectory()) {
			// A directory and a file: the directory sorts first, whatever their names.
			return f1.isDirectory() ? -1 : 1;
		}
		return f1.getName().compareToIgnoreCase(f2.getName());
	}
}
