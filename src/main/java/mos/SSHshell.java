package mos;

import com.jcraft.jsch.ChannelShell;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * A shell on the unix server over SSH, logged in with the server user and password.
 * send() writes a line to the shell, read() hands over what the shell wrote since.
 */
public class SSHshell {
	private final String host;
	private final int port;
	private final String user;
	private final String password;
	private Session session = null;
	private ChannelShell channel = null;
	private OutputStream in = null;
	private final ByteArrayOutputStream buf = new ByteArrayOutputStream();
	public String error = "";

	public SSHshell(String host, int port, String user, String password) {
		this.host = host;
		this.port = port;
		this.user = user;
		this.password = password;
	}

	public boolean isLogin() {
		return channel != null && channel.isConnected();
	}

	/**
	 * opens the session and its shell; on failure error tells why
	 */
	public boolean login() {
		// Each write lands in buf under its lock and wakes a waiting read(), so output shows up as
		// soon as the channel delivers it.
		OutputStream out = new OutputStream() {
			@Override public void write(int b) { write(new byte[] {(byte) b}, 0, 1); }
			@Override public void write(byte[] b, int off, int len) {
				synchronized (buf) { buf.write(b, off, len); buf.notifyAll(); }
			}
		};
		try {
			session = new JSch().getSession(user, host, port);
			session.setPassword(password);
			session.setConfig("StrictHostKeyChecking", "no");
			session.connect(15000);
			channel = (ChannelShell) session.openChannel("shell");
			channel.setPty(false);
			// The true flag stops the channel from closing out when it disconnects, so read() can
			// still drain what is buffered.
			channel.setOutputStream(out, true);
			// Standard error goes to the same buffer, so read() returns both streams interleaved.
			channel.setExtOutputStream(out, true);
			in = channel.getOutputStream();
			channel.connect(15000);
			error = "";
		} catch (JSchException | IOException e) {
			error = e.getMessage();
			// On failure close() runs, so isLogin() is false and a half-opened session is not left
			// connected.
			close();
		}
		return isLogin();
	}

	/**
	 * sends one line to the shell; a failed write closes it
	 */
	public void send(String line) {
		try {
			in.write((line + "\n").getBytes(StandardCharsets.UTF_8));
			in.flush();
		} catch (IOException e) {
			error = e.getMessage();
			close();
		}
	}

	/**
	 * the output since the last read, waiting up to ms for some; null once the shell is closed and all is read
	 */
	public String read(long ms) {
		long end = System.currentTimeMillis() + ms;
		synchronized (buf) {
			// Waits in 50 ms slices because nothing notifies on disconnect; a closed shell is
			// noticed within about 50 ms. With ms of 0 or less it does not wait.
			while (buf.size() == 0 && isLogin() && System.currentTimeMillis() < end) {
				// An interrupt ends the wait early; what is buffered is returned, possibly "".
				try { buf.wait(50); } catch (InterruptedException e) { break; }
			}
			// null only once the buffer is empty and the shell is closed; output left after a
			// close is still handed over once.
			if (buf.size() == 0 && !isLogin()) {
				return null;
			}
			String s = new String(buf.toByteArray(), StandardCharsets.UTF_8);
			// Reset so each byte is returned by exactly one read().
			buf.reset();
			return s;
		}
	}

	public void close() {
		if (channel != null) { channel.disconnect(); }
		if (session != null) { session.disconnect(); }
	}
}
