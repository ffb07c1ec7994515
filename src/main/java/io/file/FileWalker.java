package io.file;

import java.io.File;

/**
 * Walks a folder tree for files by name.
 */
public class FileWalker {
	private final File dir;

	public FileWalker(String dir) {
		this.dir = new File(dir);
	}

	/**
	 * paths under the folder whose name matches the regex, one a line
	 */
	public String walkFiles(String regex) {
		StringBuilder sb = new StringBuilder();
		walk(dir, regex, sb);
		return sb.toString();
	}

	private void walk(File d, String regex, StringBuilder sb) {
		File[] l = d.listFiles();
		// listFiles gives null for a missing or unreadable folder, which is skipped without error.
		if (l == null) return;
		// Sorted, so the output order is stable and follows the names within each folder.
		java.util.Arrays.sort(l);
		for (File f : l) {
			if (f.isDirectory()) { walk(f, regex, sb); }
			else if (f.getName().matches(regex)) { sb.append(f.getPath()).append("\n"); }
		}
	}
}
