package io.file;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A text file to read whole or in part, to append to or to write; a missing file reads as empty.
 */
public class ReadFile {
	private final File file;

	public ReadFile(String name) {
		file = new File(name);
	}

	public boolean isReadableFile() {
		return file.isFile() && file.canRead();
	}

	public String getFQDNFileName() {
		return file.getAbsolutePath();
	}

	public StringBuilder readOut() {
		StringBuilder sb = new StringBuilder();
		// A missing or unreadable file gives empty text. A read error is printed, not thrown.
		if (isReadableFile()) {
			try {
				sb.append(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
			} catch (IOException e) {
				System.err.println("ERROR: could not read " + file + " - " + e.getMessage());
			}
		}
		return sb;
	}

	/**
	 * the text between a match of the regex begin and the next match of the regex end
	 */
	public StringBuilder readOut(String begin, String end) {
		StringBuilder all = readOut();
		StringBuilder sb = new StringBuilder();
		Matcher b = Pattern.compile(begin).matcher(all);
		if (b.find()) {
			Matcher e = Pattern.compile(end).matcher(all);
			// The text starts after the begin match and runs to the end of the file when no end
			// match follows. No begin match gives empty text.
			sb.append(all, b.end(), e.find(b.end()) ? e.start() : all.length());
		}
		return sb;
	}

	public void append(StringBuilder sb) {
		// true appends. A missing file is created, but a missing folder is not.
		try (OutputStream out = new FileOutputStream(file, true)) {
			out.write(sb.toString().getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			System.err.println("ERROR: could not write " + file + " - " + e.getMessage());
		}
	}

	/**
	 * a new stream writing the file from its start, its folder made when missing
	 */
	public BufferedOutputStream getOutStream() throws IOException {
		File d = file.getAbsoluteFile().getParentFile();
		if (d != null) { d.mkdirs(); }
		// An existing file is truncated. The caller closes the stream.
		return new BufferedOutputStream(new FileOutputStream(file));
	}
}
