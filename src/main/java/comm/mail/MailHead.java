package comm.mail;

import java.util.regex.Pattern;

/**
 * One header line of the mailbox, as Mail.getMailInfo() gives it:
 * flag (NEW for unread, else READ), date, sender and subject, tab separated.
 */
public class MailHead {
	public String flag = "";
	public String date = "";
	public String from = "";
	public String subject = "";

	public MailHead(String line) {
		String[] sp = line.split("\t", 4);
		// A line with fewer than four fields leaves every field empty.
		if (sp.length == 4) {
			flag = sp[0];
			date = sp[1];
			from = sp[2];
			subject = sp[3];
		}
	}

	/**
	 * the subject names the SR id as a whole word
	 */
	public boolean inSubject(String sr) {
		// A word character or '-' on either side rejects the match, so 3-123 is not found inside
		// 3-1234 or 13-123.
		return sr != null && !sr.isEmpty() && Pattern.compile("(?<![\\w-])" + Pattern.quote(sr) + "(?![\\w-])").matcher(subject).find();
	}
}
