/*
 * Runs the mos MYQUEUE, mos CLOSED and sql commands against one MOS logged in once for the whole
 * class with a four-line queue file, and checks which SR numbers and notes each prints. login()
 * reads the queue map before the console is made, then fetches the user, password and mos
 * commands. Tests share m, so the polling test gives m a fresh Console when done.
 */
package mos;

import static mos.ConsoleTest.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import io.Console;

import java.io.File;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

import stubs.StandIns;

/** the queue jobs (MYQUEUE, CLOSED, sql, -queue) against the stand-ins */
public class QueueTest {

    /**
     * Shared by all tests; set once in login() before any runs.
     */
    static MOS m;

    @BeforeClass
    public static void login() throws Exception {
        StandIns.start();
        // Each line is NAME:QID:SQL; the USER line filters on %%USERNAME%%, and myQueueUser
        // expects only the logged-in user's SRs from it.
        File q = File.createTempFile("queue", "");
        q.deleteOnExit();
        Files.writeString(q.toPath(), "USER:464-5504:primaryOwnedBy=%%USERNAME%% AND status<>'Closed'\n"
            + "ACTIVE:464-5505:ownerGroup='OIM-EMEA' AND status='Open'\n"
            + "EMEA:282-1001:ownerGroup='OIM-EMEA'\n"
            + "BULK:282-1002:ownerGroup='OIM-BULK' AND status='Open'\n");
        m = login("jane.roe@corp.example", "Secret-2", q.getPath());
    }

    static MOS login(String user, String password, String queue) throws Exception {
        MOS n = new MOS();
        // queue may be null, as in otherUser, where no queue map is read.
        if (queue != null) {
            n.queueMap(queue);      // what -queue <file> does
        }
        n.console = new Console(n);
        n.fetch("user " + user);
        n.fetch("password " + password);
        n.fetch("mos");
        return n;
    }

    static int count(String s, String what) {
        // The limit -1 keeps trailing empty strings, so pieces minus one counts every match, even
        // one at the end: count("x\t3-12a\t3-12", "\t3-12") splits into "x", "a" and "" and gives
        // 2, where split without the limit gives 1. what is a regex.
        return s.split(what, -1).length - 1;
    }

    @Test
    public void myQueueUser() throws Exception {
        String s = run(m, "mos MYQUEUE");
        assertTrue(s, s.contains("3-1100000001\t2 Waiting on Customer"));
        assertFalse(s, s.contains("3-1100000002"));      // john.doe's
        assertFalse(s, s.contains("3-1100000003"));      // closed
    }

    @Test
    public void myQueueUnknownNameIsUserQueue() throws Exception {
        // An unknown queue name falls back to the USER queue.
        String s = run(m, "mos MYQUEUE NOSUCH");
        assertTrue(s, s.contains("3-1100000001"));
        assertFalse(s, s.contains("3-1100000002"));
    }

    @Test
    public void myQueueActive() throws Exception {
        String s = run(m, "mos MYQUEUE active");
        // Only SRs in a working state are listed, each tagged by how long ago it was updated.
        assertTrue(s, s.contains("!NRD!UPD7  \t3-1100000002\t1 Customer Working"));      // updated 10 days ago
        assertTrue(s, s.contains("!NRD!UPD14\t3-1100000004\t2 Customer Working"));     // 20 days ago
        assertFalse(s, s.contains("3-1100000001"));      // waiting on customer: not active
    }

    @Test
    public void myQueueNamed() throws Exception {
        String s = run(m, "mos MYQUEUE EMEA");
        assertTrue(s, s.contains("3-1100000001") && s.contains("3-1100000002"));
        assertTrue(s, s.contains("OIM-EMEA.Q10913 (German/+49 89 1234)"));
        assertFalse(s, s.contains("3-12"));
    }

    @Test
    public void myQueuePagedFilter() throws Exception {
        String s = run(m, "mos MYQUEUE BULK");
        // Counting tab-prefixed numbers gives 55 SRs, and 50, 51 and 55 being present shows
        // results past the first 50 are read.
        assertEquals(s, 55, count(s, "\t3-12"));
        assertTrue(s, s.contains("3-1200000050") && s.contains("3-1200000051") && s.contains("3-1200000055"));
        assertFalse(s, s.contains("3-11"));
    }

    @Test(timeout = 60000)
    public void myQueuePollPrintsChangesUntilQ() throws Exception {
        PipedOutputStream keys = new PipedOutputStream();
        // System.in becomes a pipe so keys written by the helper thread reach a new console.
        System.setIn(new PipedInputStream(keys));
        m.console = new Console(m);
        m.console.start();
        Thread t = new Thread(() -> {
            try {
                Thread.sleep(18000);     // after the second, unchanged scan
                keys.write("q\n".getBytes());
                keys.flush();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        t.start();
        // With 15 as last argument the EMEA queue is scanned again; the second scan changes
        // nothing, so one state line is printed before q stops it and sets stopProgress.
        String s = run(m, "mos MYQUEUE EMEA 15");
        assertEquals(s, 1, count(s, "INFO: new queue state"));
        assertTrue(s, s.contains("3-1100000002"));
        assertTrue(m.stopProgress);
        // m is shared, so it gets a fresh Console in place of the one reading the pipe.
        m.console = new Console(m);
    }

    @Test
    public void sql() throws Exception {
        String s = run(m, "sql");
        assertTrue(s, s.contains("EMEA:282-1001:ownerGroup='OIM-EMEA'") && s.contains("USER:464-5504:"));
        // sql lists every queue line; with a name, only that queue's line.
        s = run(m, "sql BULK");
        assertTrue(s, s.contains("BULK:282-1002:ownerGroup='OIM-BULK' AND status='Open'"));
        assertFalse(s, s.contains("EMEA"));
    }

    @Test
    public void closed() throws Exception {
        String s = run(m, "mos CLOSED");
        assertTrue(s, s.contains("INFO: collect 1. NOTE 1100001.1 after updateing"));
        assertTrue(s, s.contains("INFO: collect 2. NOTE 1100002.1 after updateing"));
        assertTrue(s, s.contains("INFO: collect 3. SR 3-1100000003 after closing"));
        assertFalse(s, s.contains("WARNING"));
        // A page titled Error yields an empty info string.
        assertEquals("", io.Html.getHtmlInfo("CLOSED", "<html><title>Error</title></html>"));
    }

    @Test
    public void otherUser() throws Exception {
        MOS n = login("john.doe@corp.example", "Secret-1", null);
        String s = run(n, "mos CLOSED");
        assertTrue(s, s.contains("ERROR: not an supported sub tag"));
        s = run(n, "mos MYQUEUE");      // no queue file: no USER queue
        // Without a queue file, MYQUEUE has no USER queue and reports qid and SQL as null; CLOSED
        // is refused for this user.
        assertTrue(s, s.contains("ERROR:  could not detect the masterIds (qid=null|SQL=null)"));
    }
}
