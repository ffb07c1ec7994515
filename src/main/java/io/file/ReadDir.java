package io.file;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * The names of the files in one folder.
 */
public class ReadDir {
	private final File dir;

	public ReadDir(String dir) {
		this.dir = new File(dir);
	}

	/**
	 * names in the folder matching the regex, sorted
	 */
	public ArrayList<String> getFiles(String regex) {
		ArrayList<String> l = new ArrayList<String>();
		// Null for a missing or unreadable folder, which gives an empty list.
		String[] names = dir.list();
		if (names != null) {
			for (String n : names) {
				// The whole name must match the regex. Matching subfolder names are listed too.
				if (n.matches(regex)) { l.add(n); }
			}
		}
		Collections.sort(l);
		return l;
	}
}
