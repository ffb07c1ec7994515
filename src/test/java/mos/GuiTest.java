/*
 * Drives the MOSGui window of a MOS through its own Swing components and handlers, reading private
 * widgets of setup.gui by reflection, and checks what each action leaves in config files, MOS
 * getters and tables. Each test builds a MOS on a new temporary work dir with mos(), then waits in
 * gui() until the window's task manager answers before touching it. Modal dialogs are shown on a
 * helper thread by dialog(), which closes the first one it finds and returns its text, so a test
 * can assert on messages without blocking.
 */
package mos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import general.Version;

import io.Console;
import io.Html;
import io.parse.BugEntryReport;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.*;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import setup.gui;
import stubs.StandIns;

/** the window's jobs, driven through its own handlers */
public class GuiTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Runs once before the first test of the class, so every test shares what StandIns.start()
     * sets up.
     */
    @BeforeClass
    public static void standIns() throws Exception {
        StandIns.start();
    }

    /** a MOS with a new work dir and its config files (name, text, ...), loaded as the start does */
    MOS mos(String... conf) throws Exception {
        MOS m = new MOS();
        File d = tmp.newFolder();
        // config/ must exist before the loop writes into it, since Files.writeString does not
        // create parent directories.
        new File(d, "config").mkdir();
        // conf holds pairs: even entries are file names under config/, odd entries their contents;
        // an odd count makes conf[i + 1] throw ArrayIndexOutOfBoundsException.
        for (int i = 0; i < conf.length; i += 2) {
            Files.writeString(new File(d, "config/" + conf[i]).toPath(), conf[i + 1]);
        }
        m.setUserDir(d.getPath());
        m.initConfDir(false);
        m.console = new Console(m);
        return m;
    }

    /** the window of m, once its task manager has made its scheduler */
    static MOSGui gui(MOS m) throws Exception {
        m.mgui = new MOSGui(m);
        // Polls up to 50 times, 100 ms apart (about 5 s): hasJob throws NullPointerException until
        // mtask and its scheduler exist, and the first call that returns ends the wait; after the
        // last try the window is returned even if it is still not ready.
        for (int i = 0; i < 50; i++) {
            try {
                m.mgui.mtask.hasJob("-");
                break;
            } catch (NullPointerException e) {
                Thread.sleep(100);
            }
        }
        return m.mgui;
    }

    static <T> T f(MOSGui g, String name) throws Exception {
        // getDeclaredField sees only fields declared in setup.gui itself, not inherited ones, so
        // name must be a field of that class; the unchecked cast to T leaves a wrong type to fail
        // at the caller's assignment.
        Field x = gui.class.getDeclaredField(name);
        x.setAccessible(true);
        return (T) x.get(g);
    }

    /**
     * Sets the three credential fields directly; home() shows the MOS getters reflect them at
     * once, with no further event.
     */
    static void type(MOSGui g, String user, String pw, String serverPw) throws Exception {
        ((JTextField) f(g, "jUserName")).setText(user);
        ((JPasswordField) f(g, "jpass")).setText(pw);
        ((JPasswordField) f(g, "jSpass")).setText(serverPw);
    }

    /** runs r on a thread, closes the modal dialog it shows and returns its title and texts ("" if none) */
    static String dialog(Runnable r) throws Exception {
        // r runs on its own thread because a modal dialog blocks the thread that shows it until it
        // is disposed.
        Thread t = new Thread(r);
        t.start();
        while (t.isAlive()) {
            // Every 100 ms while r still runs, the first showing JDialog is taken; a title T with
            // labels A and B gives "T A B". Disposing it releases r's thread, and join waits for r
            // to finish before returning.
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing()) {
                    String s = ((JDialog) w).getTitle() + texts(w);
                    w.dispose();
                    t.join();
                    return s;
                }
            }
            Thread.sleep(100);
        }
        // Reached only when r ends without any dialog having shown.
        return "";
    }

    static String texts(Container c) {
        // Collects label texts depth first, each with a leading space; the cast to Container holds
        // for Swing components, which all extend it.
        String s = c instanceof JLabel ? " " + ((JLabel) c).getText() : "";
        for (Component x : c.getComponents()) {
            s += texts((Container) x);
        }
        return s;
    }

    /** a mouse click on the box: it toggles, then its click handler runs */
    static void click(JCheckBox b) {
        // setSelected alone fires no mouse event, so the box is toggled first and a synthetic
        // MOUSE_CLICKED with click count 1 follows, letting a mouse listener see the new state as
        // after a real click.
        b.setSelected(!b.isSelected());
        b.dispatchEvent(new MouseEvent(b, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false));
    }

    /** the texts the table shows in a column */
    static Set<String> column(JTable t, String name) {
        // A Set, so repeated texts count once: a column where every row shows the same queue name
        // yields one element.
        Set<String> s = new HashSet<>();
        int c = t.getColumnModel().getColumnIndex(name);
        for (int i = 0; i < t.getRowCount(); i++) {
            // Texts come from the cell renderer, as drawn, not from the model; the cast assumes a
            // JLabel-based renderer such as Swing's default.
            s.add(((JLabel) t.prepareRenderer(t.getCellRenderer(i, c), i, c)).getText());
        }
        return s;
    }

    @Test
    public void home() throws Exception {
        MOS m = mos();
        MOSGui g = gui(m);
        JToggleButton sso = f(g, "TestSSO");
        // A wrong password first: the SSO test button then shows an error dialog, and once the
        // right one is typed it reports success.
        type(g, "john.doe@corp.example", "wrong", "Unix-1");
        assertEquals("john.doe@corp.example|wrong|Unix-1", m.getUser() + "|" + m.getPassword() + "|" + m.getServerPassword());
        String s = dialog(sso::doClick);
        assertTrue(s, s.contains("Inane error SSO failed"));
        ((JPasswordField) f(g, "jpass")).setText("Secret-1");
        s = dialog(sso::doClick);
        assertTrue(s, s.contains("SSO successful"));
        // Mail is enabled before the update button writes config.pack, and the new start below
        // must restore the mail box as checked from that file alone.
        g.setMailEnabled(true);
        ((JToggleButton) f(g, "updateButton")).doClick();
        File pack = new File(m.getUserDir(), "config/config.pack");
        assertTrue(Files.readString(pack.toPath()).contains("USERNAME=john.doe@corp.example\nPASSWORD=Secret-1\n"));

        // A second MOS built only from the pack must give back the same work dir and all three
        // credentials.
        MOS n = new MOS();      // a new start with -conf <pack>
        n.loadConfigPack(pack.getPath());
        n.initConfDir(false);
        MOSGui h = gui(n);
        assertEquals(m.getUserDir() + "|john.doe@corp.example|Secret-1|Unix-1",
            h.getjDir() + "|" + h.getUser() + "|" + h.getPassword() + "|" + h.getServerPassword());
        assertEquals("Unix User : jdoe", ((JLabel) f(h, "unixUser")).getText());
        assertTrue(((JCheckBox) f(h, "checkMailBox")).isSelected());
    }

    @Test
    public void queueEditor() throws Exception {
        // Two queue lines in NAME:QID:SQL form; selecting "0 - EMEA" fills the name, id and SQL
        // fields from the first.
        MOS m = mos("qmap", "EMEA:282-1001:ownerGroup='OIM-EMEA'\nUSER:464-5504:primaryOwnedBy=%%USERNAME%%\n");
        MOSGui g = gui(m);
        JComboBox<String> q = f(g, "qList");
        JTextField name = f(g, "p1Name"), qid = f(g, "p1QID");
        JTextArea sql = f(g, "p1SQL");
        JFormattedTextField refresh = f(g, "p1Refresh");
        JCheckBox active = f(g, "p1Active");
        JToggleButton update = f(g, "queueUpdate");
        Path qmap = new File(m.getUserDir(), "config/qmap").toPath();

        q.setSelectedItem("0 - EMEA");
        assertEquals("EMEA|282-1001|ownerGroup='OIM-EMEA'", name.getText() + "|" + qid.getText() + "|" + sql.getText());
        name.setText("EMEA2");
        sql.setText("ownerGroup='OIM-EMEA' AND status='Open'");
        update.doClick();
        // Updating a renamed queue rewrites qmap with the edited line last, so EMEA2 becomes queue
        // 1 and its combo item reads "1 - EMEA2".
        assertEquals("USER:464-5504:primaryOwnedBy=%%USERNAME%%\nEMEA2:282-1001:ownerGroup='OIM-EMEA' AND status='Open'\n",
            Files.readString(qmap));
        assertEquals("1 - EMEA2", q.getItemAt(3));

        q.setSelectedItem("create new");
        // A new entry is named NEW- followed by seven octal digits.
        assertTrue(name.getText(), name.getText().matches("NEW-[0-7]{7}"));
        name.setText("BULK");
        qid.setText("282-1002");
        sql.setText("ownerGroup='OIM-BULK'");
        refresh.setText("900");
        // Clicking Active with refresh 900 registers BULK at 460, the value isRefreshDigit gives
        // for 900.
        active.doClick();
        assertEquals("BULK:460", m.getActiveQueues());
        refresh.setText("9x0");     // cleaned as isRefreshDigit says
        update.doClick();
        // Only NAME:QID:SQL is written to qmap; the refresh is kept apart, and reselecting BULK
        // shows 90, what isRefreshDigit makes of 9x0.
        assertTrue(Files.readString(qmap).endsWith("\nBULK:282-1002:ownerGroup='OIM-BULK'\n"));
        q.setSelectedItem("1 - EMEA2");
        // An inactive queue has its refresh field disabled; the active BULK has it enabled.
        assertFalse(refresh.isEnabled());
        q.setSelectedItem("2 - BULK");
        assertTrue(active.isSelected() && refresh.isEnabled());
        assertEquals("90", refresh.getText());

        // Deleting EMEA2 renumbers the rest, so BULK moves up to "1 - BULK", and the form fields
        // are cleared.
        q.setSelectedItem("1 - EMEA2");
        ((JToggleButton) f(g, "queueDelete")).doClick();
        assertFalse(Files.readString(qmap).contains("EMEA2"));
        assertEquals("1 - BULK", q.getItemAt(3));
        assertEquals("", name.getText());
    }

    @Test
    public void myQueue() throws Exception {
        // The pack names the qmap file and marks USER active with refresh 60; the test expects
        // rows after only selecting the MyQueue tab.
        MOS m = mos("qmap", "USER:464-5504:primaryOwnedBy=%%USERNAME%% AND status<>'Closed'\n",
            "config.pack", "USERNAME=jane.roe@corp.example\nPASSWORD=Secret-2\nQMAP=config/qmap\nQUEUEActive=USER:60\n");
        MOSGui g = gui(m);
        JTabbedPane tabs = f(g, "jTabPanel");
        tabs.setSelectedIndex(tabs.indexOfTab("MyQueue"));
        JTable t = f(g, "MyQ");
        // Waits up to 300 × 100 ms = 30 s for the first rows, then closes the window's jobs before
        // the columns are read.
        for (int i = 0; i < 300 && t.getRowCount() == 0; i++) {
            Thread.sleep(100);
        }
        g.close();
        Set<String> srs = column(t, "SRNumber");      // 50 SRs on the first page, 6 on the second
        // A set, so 56 counts distinct SR numbers; every row's Queue cell shows USER.
        assertEquals(56, srs.size());
        assertTrue(srs.contains("3-1100000001") && srs.contains("3-1200000001") && srs.contains("3-1200000055"));
        assertEquals(Set.of("USER"), column(t, "Queue"));
    }

    @Test
    public void eachTabShowsItsOwnPanel() throws Exception {
        MOSGui g = gui(mos("config.pack", "USERNAME=jane.roe@corp.example\nPASSWORD=Secret-2\nSERVERPASSWORD=Secret-2\n"
            + "MAILEnabled=true\nSSHEnabled=true\n"));
        JTabbedPane tabs = f(g, "jTabPanel");
        // Starting on the Cores tab makes the Mail menu item actually switch tabs;
        // updateChatCheck(true) comes before the Chat item is used.
        tabs.setSelectedIndex(tabs.indexOfTab("Cores"));
        g.updateChatCheck(true);
        ((JMenuItem) f(g, "MailGo")).doClick();
        assertEquals("Mail", tabs.getSelectedComponent().getName());
        // Only the selected tab's component may be visible; each assertion message names the panel
        // that fails.
        for (int i = 0; i < tabs.getTabCount(); i++) {
            assertEquals(tabs.getComponentAt(i).getName(), i == tabs.getSelectedIndex(), tabs.getComponentAt(i).isVisible());
        }
        ((JMenuItem) f(g, "ChatGo")).doClick();
        assertEquals("Chat", tabs.getSelectedComponent().getName());
    }

    @Test
    public void taskManagerStopsAndStartsAgain() throws Exception {
        MOSGui g = gui(mos());
        File d = tmp.newFolder();
        // Job A is given 1000 where B below gets 0; closing the window before A runs must keep its
        // directory from being made, even 2 s later.
        g.mtask.addJob("A", 1000, 0, "mcd " + new File(d, "a"));
        g.close();
        Thread.sleep(2000);
        assertFalse(new File(d, "a").exists());     // stopped before it was due
        // Adding a job after close starts the manager again: B's directory must appear within 50 ×
        // 100 ms.
        g.mtask.addJob("B", 0, 0, "mcd " + new File(d, "b"));
        for (int i = 0; i < 50 && !new File(d, "b").exists(); i++) {
            Thread.sleep(100);
        }
        assertTrue(new File(d, "b").isDirectory());
        g.mtask.stop();
        g.dispose();
    }

    static String row(String... f) {
        // Fields are joined with Html.sepa, the separator bdeRead splits lines on in
        // bdeReadBothHeaderForms.
        return String.join(Html.sepa, f);
    }

    /** a line of the bug report mos BDE caches */
    static String bug(String id, String assigned, String severity, String status, String product) {
        // Twelve fields per line; only id, assigned, severity, status and product vary, and the
        // summary is "Hang " plus the id.
        return row(id, "05-JAN-26", assigned, severity, "Y", status, product, "NET", "19.0", "19.21", "Hang " + id, "N");
    }

    @Test
    public void bde() throws Exception {
        // A relative path, so it lands in the JVM's working dir; finally deletes the file and then
        // the dir, which File.delete removes only when it is empty.
        File cache = new File("cache");     // verifyBDE reads cache/ of the cwd
        cache.mkdir();
        File oim = new File(cache, "bdeOIM9");
        // Of these five bugs, 30100003 (product 5) and 30100005 (status 11) end up in neither
        // table below.
        Files.write(oim.toPath(), List.of(BugEntryReport.getHead(),
            bug("30100001", "jdoe", "2", "16", "1057"), bug("30100002", "DBS_SUPREP", "2", "16", "1057"),
            bug("30100003", "JVM_SUPREP", "2", "16", "5"), bug("30100004", "OIM_SURP", "1", "16", "77"),
            bug("30100005", "jroe", "3", "11", "1057")));
        try {
            MOSGui g = gui(mos());
            type(g, "john.doe@corp.example", "Secret-1", "Unix-1");
            ((JCheckBoxMenuItem) f(g, "BdeMenuEnabled")).doClick();     // selects the BDE tab
            JTabbedPane tabs = f(g, "jTabPanel");
            assertEquals("BDE", tabs.getSelectedComponent().getName());
            ((JTextField) f(g, "jBDEField")).setText("1057; x");
            assertEquals("1057", g.m.bdeProducts);
            // The tables are read only after leaving the BDE tab and selecting it again.
            tabs.setSelectedIndex(0);
            tabs.setSelectedIndex(tabs.indexOfTab("BDE"));
            // 30100004 is active despite product 77 while 30100003 with product 5 is not; 30100001
            // is the only owned row.
            assertEquals(Set.of("30100002", "30100004"), column(f(g, "BDEActiveTable"), "id"));
            assertEquals(Set.of("30100001"), column(f(g, "BDEOwnedTable"), "id"));
        } finally {
            oim.delete();
            cache.delete();
        }
    }

    @Test
    public void boxesNeedAValidUser() throws Exception {
        MOSGui g = gui(mos());
        // Each box is checked twice: with no user every click shows a dialog saying "leave
        // disabled" and leaves the box unselected; once credentials are typed no dialog appears
        // and the twin box named with a trailing 2 is selected too.
        String[] boxes = {"checkMailBox", "checkChatBox", "checkBDEBox", "checkCores"};
        for (String b : boxes) {
            JCheckBox x = f(g, b);
            String s = dialog(() -> click(x));
            assertTrue(b + s, s.contains("leave disabled"));
            assertFalse(b, x.isSelected());
        }
        type(g, "john.doe@corp.example", "Secret-1", "Unix-1");
        for (String b : boxes) {
            JCheckBox x = f(g, b);
            assertEquals(b, "", dialog(() -> click(x)));
            assertTrue(b, ((JCheckBox) f(g, b + "2")).isSelected());
        }
        // checkCores turns on SSH, so getSSHEnabled is the getter matching the fourth box.
        assertTrue(g.getMailEnabled() && g.getChatEnabled() && g.getBDEEnabled() && g.getSSHEnabled());
    }

    @Test
    public void aboutAndExit() throws Exception {
        MOSGui g = gui(mos());
        // The About dialog's title and labels must carry Version.getVersion() and Version.AUTHOR.
        String s = dialog(((JMenuItem) f(g, "aboutMenuItem"))::doClick);
        assertTrue(s, s.startsWith("About") && s.contains(Version.getVersion()) && s.contains(Version.AUTHOR));
        // display() blocks its thread until the window is exited, so it runs apart; the exit item
        // must end it within 5 s.
        Thread t = new Thread(g::display);
        t.start();
        ((JMenuItem) f(g, "exitMenuItem")).doClick();
        t.join(5000);
        assertFalse(t.isAlive());
        g.dispose();
    }

    @Test
    public void isRefreshDigit() throws Exception {
        MOSGui g = gui(mos());
        String s = "";
        // Inputs and expected results: 90→90, 900→460, 3→15, 1a2b0→120, 9x0→90, abc→120,
        // empty→120; non-digits are dropped and an input with no digits gives 120.
        for (String t : "90 900 3 1a2b0 9x0 abc".split(" ")) {
            s += g.isRefreshDigit(t) + " ";
        }
        assertEquals("90 460 15 120 90 120 120", s + g.isRefreshDigit(""));
    }

    @Test
    public void bdeReadBothHeaderForms() throws Exception {
        MOSGui g = gui(mos());
        // bdeRead is private, so it is reached by reflection with its exact parameter types
        // HashMap, HashMap and String[].
        Method r = MOSGui.class.getDeclaredMethod("bdeRead", HashMap.class, HashMap.class, String[].class);
        r.setAccessible(true);
        HashMap<String, String> head = new HashMap<>();
        HashMap<String, HashMap<String, String>> ar = new HashMap<>();
        // The first call uses a lower-case header plus a trailing empty line that adds no row; the
        // second uses the short upper-case header, whose fields map to summary, platform, status,
        // assigned, product, id and severity.
        r.invoke(g, head, ar, new String[] {row("id", "assigned", "status"), row("301", "jdoe", "16"), ""});
        r.invoke(g, head, ar, new String[] {row("ABS", "PLAT", "STAT", "ASG", "PROD", "ID", "SEV"),
            row("Hang", "Linux", "16", "DBS_REP", "1057", "302", "1")});
        // head keeps only the first call's keys, and each row is stored under its id value.
        assertEquals(Set.of("id", "assigned", "status"), head.keySet());
        assertEquals(Map.of("id", "301", "assigned", "jdoe", "status", "16"), ar.get("301"));
        assertEquals(Map.of("summary", "Hang", "platform", "Linux", "status", "16", "assigned", "DBS_REP", "product", "1057",
            "id", "302", "severity", "1"), ar.get("302"));
    }
}
