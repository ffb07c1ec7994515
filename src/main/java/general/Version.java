package general;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

/**
 * Product version, author and licence, and the debug log shared by the program's classes.
 */
public class Version {
	private static final String VERSION = "2.4.1";
	private static final String BUILD   = "2.4.1-20261212";
	public static final String PRODUCT  = "Service Tool";
	public static final String AUTHOR   = "Tools Team";
	public static final String LICENCE  = "Service Tool is licensed for internal use by the support organisation only.";

	public static PrintStream logger     = null;
	public static String      debugTrace = null;
	private static String     loggerFile = null;

	public static String getVersion() { return VERSION; }

	public static String getBuild() { return BUILD; }

	/**
	 * writes a line to the debug log file when one is set, else to standard out
	 */
	public void log(String s) {
		// Locked on the class, because the log stream and its file name are static and shared by
		// all threads.
		synchronized (Version.class) {
			// The file is reopened only when debugTrace names a different file than the open one.
			// It is appended to and flushed on each line.
			if (debugTrace != null && !debugTrace.equals(loggerFile)) {
				try {
					logger = new PrintStream(new FileOutputStream(debugTrace, true), true);
					loggerFile = debugTrace;
				} catch (IOException e) {
					System.err.println("ERROR: could not open debug log " + debugTrace + " - " + e.getMessage());
					// Clearing debugTrace sends later lines to standard out instead of retrying
					// the open each time.
					debugTrace = null;
				}
			}
			if (debugTrace != null && logger != null) { logger.println(s); }
			else { System.out.println(s); }
		}
	}

	public void sleep(long ms) {
		try { if (ms > 0) Thread.sleep(ms); } catch (InterruptedException e) { }
	}
}
