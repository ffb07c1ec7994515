package general;

/**
 * A Runnable with an interrupt-safe sleep for the program's worker threads.
 */
public abstract class RunnableT implements Runnable {
	public void sleep(long ms) {
		// An interrupt ends the sleep early and is swallowed, leaving the thread's interrupt flag
		// cleared.
		try { if (ms > 0) Thread.sleep(ms); } catch (InterruptedException e) { }
	}
}
