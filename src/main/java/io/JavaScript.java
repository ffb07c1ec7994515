package io;

import general.Version;

/**
 * Base of the page builder: its log lines go to the debug log when one is open.
 */
public class JavaScript {
	public static void log(String s) {
		// Unlike Version.log, this neither opens the debug file nor locks; lines go to whatever
		// logger is already open.
		if (Version.logger != null) { Version.logger.println(s); }
		else { System.out.println(s); }
	}
}
