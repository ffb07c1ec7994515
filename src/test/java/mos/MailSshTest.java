/*
 * Runs mail and ssh commands through a MOS console with typed input, checks mail header parsing,
 * and opens an ssh terminal in the Cores tab of MOSGui. mos() prepares each MOS: it swaps
 * System.in for the text the session should read, starts a console, sets the user and runs the
 * given command lines.
 */
package mos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import comm.mail.MailHead;

import io.Console;

import java.awt.Component;
import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.util.HashMap;

import javax.swing.JComboBox;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

import setup.Terminal;
import stubs.StandIns;

/** mail and ssh against the mail and unix server stand-ins */
public class MailSshTest {

    @BeforeClass
    public static void up() throws Exception {
        StandIns.start();
    }

    static MOS mos(String typed, String... lines) throws Exception {
        // System.in is replaced before the Console is made and started, so the session reads
        // typed; an empty string gives end of input at once.
        System.setIn(new ByteArrayInputStream(typed.getBytes()));
        MOS m = new MOS();
        m.console = new Console(m);
        m.console.start();
        m.setUser("john.doe@corp.example");
        for (String l : lines) {
            m.fetch(l);
        }
        return m;
    }

    @Test
    public void mail() throws Exception {
        // One line per message, tab separated: flag, time, sender and subject; the first is NEW
        // and a later one READ.
        String s = ConsoleTest.run(() -> mos("", "password Secret-1", "mail"));
        assertTrue(s, s.matches("(?s)NEW\t[^\n]*\tcustomer@acme.example\tUpdate on SR 3-1100000002 \\(Sev 1\\)\nREAD\t.*team meeting moved\n"));
        s = ConsoleTest.run(() -> mos("", "password wrong", "mail"));
        assertTrue(s, s.startsWith("ERROR: mail login of john.doe@corp.example failed"));
    }

    @Test
    public void mailHeadFindsSR() {
        // Fields are tab separated: flag, time, sender, subject.
        MailHead h = new MailHead("NEW\t2026-01-02 10:00\tcustomer@acme.example\tRE: SR 3-1100000001, logs");
        assertEquals("NEW", h.flag);
        // inSubject matches a whole SR number only: a shorter prefix fails, and so does a subject
        // whose number runs one digit longer.
        assertTrue(h.inSubject("3-1100000001"));
        assertFalse(h.inSubject("3-110000000"));
        assertFalse(new MailHead("READ\t\tx\tSR 3-11000000012").inSubject("3-1100000001"));
    }

    @Test(timeout = 60000)
    public void sshConsole() throws Exception {
        // The typed lines go to the remote shell; exit ends it, and the closing INFO line is the
        // last output.
        String s = ConsoleTest.run(() -> mos("echo hello\nexit\n", "unixpass Secret-1", "ssh host=cores.example port=2222"));
        assertTrue(s, s.contains("hello\n") && s.endsWith("INFO: ssh connection to cores.example closed\n"));
        s = ConsoleTest.run(() -> mos("", "unixpass wrong", "ssh host=cores.example port=2222"));
        assertTrue(s, s.startsWith("ERROR: ssh login of jdoe to cores.example:2222 failed"));
    }

    static Object field(Object o, String name) throws Exception {
        // Looks the field up on setup.gui, where it is declared, as GuiTest.f does.
        Field f = setup.gui.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    @Test(timeout = 60000)
    public void coresTab() throws Exception {
        MOS m = mos("", "password Secret-1", "unixpass Secret-1");
        HashMap<String, String> o = new HashMap<String, String>();
        o.put("host", "cores.example");
        o.put("port", "2222");
        m.coresMap.put("cores1", o);
        // The host entry and sshEnabled are set before MOSGui is built.
        m.sshEnabled = true;
        MOSGui g = new MOSGui(m);
        JComboBox<?> combo = (JComboBox<?>) field(g, "sshCombo");
        JTabbedPane pane = (JTabbedPane) field(g, "jCoresPane");
        // Combo changes run on the event thread through invokeAndWait; index 1 opens a second tab,
        // a Terminal named after the cores entry.
        SwingUtilities.invokeAndWait(() -> combo.setSelectedIndex(1));
        assertEquals(2, pane.getTabCount());
        Terminal t = (Terminal) pane.getComponentAt(1);
        assertEquals("cores1", t.getName());
        JTextArea out = (JTextArea) find(t, JTextArea.class);
        JTextField in = (JTextField) find(t, JTextField.class);
        // postActionEvent sends the typed command as if Enter were pressed; the loop waits for the
        // echoed reply, bounded only by the test timeout.
        SwingUtilities.invokeAndWait(() -> { in.setText("echo hello"); in.postActionEvent(); });
        while (!out.getText().contains("hello\n")) {
            Thread.sleep(100);
        }
        SwingUtilities.invokeAndWait(() -> combo.setSelectedIndex(0));
        assertEquals(0, pane.getSelectedIndex());
        // Choosing the entry again selects the existing Terminal tab rather than adding a third.
        SwingUtilities.invokeAndWait(() -> combo.setSelectedIndex(1));
        assertEquals(2, pane.getTabCount());
        assertEquals(1, pane.getSelectedIndex());
        g.dispose();
        m.close();
    }

    static Component find(Component c, Class<?> k) {
        // Depth first, first match in component order; null when the tree holds no instance of k.
        if (k.isInstance(c)) {
            return c;
        }
        if (c instanceof java.awt.Container) {
            for (Component d : ((java.awt.Container) c).getComponents()) {
                Component f = find(d, k);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }
}
