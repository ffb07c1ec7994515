/*
 * Stand-in for the mail server (IMAP on mail.example:143) that the mail command and the queue
 * polling read: GreenMail with the users of stubs/data/users and their mails from stubs/data/mails.
 */
package stubs;

import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import jakarta.mail.Flags;

import java.util.Date;

public class MailServer {

    static void start() throws Exception {
        ServerSetup setup = new ServerSetup(143, "127.0.0.1", ServerSetup.PROTOCOL_IMAP);
        GreenMail gm = new GreenMail(setup);
        gm.start();
        for (String l : StandIns.data("users")) {
            String[] a = l.split(":");
            gm.setUser(a[0], a[0], a[1]);
        }
        for (String l : StandIns.data("mails")) {
            String[] m = l.split(":", 4);
            GreenMailUser u = gm.getUserManager().getUser(m[0]);
            gm.getManagers().getImapHostManager().getInbox(u).appendMessage(
                GreenMailUtil.createTextEmail(m[0], m[2], m[3], m[3], setup),
                m[1].equals("NEW") ? new Flags() : new Flags(Flags.Flag.SEEN), new Date());
        }
    }
}
