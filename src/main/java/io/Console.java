package io;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.LinkedList;

import mos.MOS;

/**
 * Reads the typed lines of standard input on its own thread. A line "q" typed while a command
 * runs stops that command (MOS stopProgress) instead of being queued.
 */
public class Console implements Runnable {
	private final MOS                m;
	private final LinkedList<String> lines   = new LinkedList<String>();
	private boolean                  waiting = false;
	private boolean                  closed  = false;
	private boolean                  stopped = false;

	public Console(MOS m) {
		this.m = m;
	}

	public void start() {
		Thread th = new Thread(this, "console");
		// A daemon thread, so a blocked readLine never keeps the program from exiting.
		th.setDaemon(true);
		th.start();
	}

	@Override
	public void run() {
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		try {
			String l;
			// stopped is checked only between lines, so a stop takes effect at the next line or at
			// end of input.
			while (!stopped && (l = in.readLine()) != null) { put(l); }
		} catch (IOException e) { }
		synchronized (this) {
			closed = true;
			notifyAll();
		}
	}

	private synchronized void put(String l) {
		// "q" counts as a stop only while no getLine is waiting. A waiting getLine receives "q" as
		// a plain line.
		if (!waiting && l.trim().equals("q")) {
			m.stopProgress = true;
			return;
		}
		lines.add(l);
		notifyAll();
	}

	/**
	 * waits for the next line; once input has ended it returns "" and the console is stopped
	 */
	public synchronized String getLine() {
		waiting = true;
		try {
			// An interrupt ends the wait early. With nothing queued, that is treated like end of
			// input.
			while (lines.isEmpty() && !closed) { wait(); }
		} catch (InterruptedException e) {
		} finally {
			waiting = false;
		}
		if (lines.isEmpty()) {
			// An empty typed line also returns "", so isStopped tells the two apart.
			stopped = true;
			return "";
		}
		return lines.removeFirst();
	}

	public synchronized void stop() {
		stopped = true;
		notifyAll();
	}

	public boolean isStopped() { return stopped; }

	/** input has ended and no read line is left */
	public synchronized boolean isClosed() { return closed && lines.isEmpty(); }
}
