package comm.mail;

import jakarta.mail.Flags;
import jakarta.mail.Folder;
import jakarta.mail.Message;
import jakarta.mail.MessagingException;
import jakarta.mail.Session;
import jakarta.mail.Store;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Properties;

/**
 * The user's mailbox on the mail server (IMAP), read for the mails that name SRs.
 */
public class Mail {
	public static final String host = "mail.example";
	public static final int port = 143;

	private final String user;
	private final String password;
	private final Store store;

	/**
	 * opens the mailbox; a wrong login throws
	 */
	public Mail(String user, String password) throws MessagingException {
		this.user = user;
		this.password = password;
		// The session gets no properties; host, port and login are given to connect instead.
		store = Session.getInstance(new Properties()).getStore("imap");
		store.connect(host, port, user, password);
	}

	/**
	 * one line per mail of the inbox: flag (NEW for unread, else READ), date, sender, subject, tab separated
	 */
	public ArrayList<String> getMailInfo() throws MessagingException {
		ArrayList<String> l = new ArrayList<String>();
		// The constructor's connection may have dropped since; it is reopened with the same login.
		if (!store.isConnected()) {
			store.connect(host, port, user, password);
		}
		Folder f = store.getFolder("INBOX");
		// The folder is opened read only, so listing the mails leaves their SEEN flags as they
		// were.
		f.open(Folder.READ_ONLY);
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		for (Message m : f.getMessages()) {
			String from = m.getFrom() == null || m.getFrom().length == 0 ? "" : m.getFrom()[0].toString();
			l.add((m.isSet(Flags.Flag.SEEN) ? "READ" : "NEW") + "\t" + (m.getSentDate() == null ? "" : df.format(m.getSentDate()))
				+ "\t" + from + "\t" + (m.getSubject() == null ? "" : m.getSubject()));
		}
		// false: nothing is expunged on close.
		f.close(false);
		return l;
	}
}
