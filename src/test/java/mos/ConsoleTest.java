/*
 * Exercises the MOS command console and several main entry points. Most tests feed typed commands
 * to MOS.fetch while System.out is redirected to a buffer, then search the captured text; others
 * start a main class in a fresh JVM with piped standard input and read its merged output. mos()
 * supplies an MOS with a Console attached, and run(Block) captures the printing of any code.
 */
package mos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import general.Version;

import io.Console;
import io.Html;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConsoleTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** runs typed commands through MOS.fetch and returns what they printed */
    static String run(MOS m, String... lines) throws Exception {
        // System.out is restored in finally, so a failing command cannot leave later tests
        // printing into this buffer.
        PrintStream out = System.out;
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        // Autoflush makes each print reach the buffer at once; the bytes are decoded with the
        // platform charset on return.
        System.setOut(new PrintStream(b, true));
        try {
            for (String l : lines) {
                m.fetch(l);
            }
        } finally {
            System.setOut(out);
        }
        return b.toString();
    }

    /**
     * The console field is set so commands such as quit have a Console to stop.
     */
    static MOS mos() {
        MOS m = new MOS();
        m.console = new Console(m);
        return m;
    }

    /** runs a start class in its own JVM with the given input and returns its output */
    static String start(String cls, String input, String... args) throws Exception {
        // The child JVM gets the test's own class path, so it runs the classes under test; stderr
        // is merged into stdout so warnings are captured too.
        java.util.List<String> cmd = new java.util.ArrayList<>(java.util.List.of("java", "-cp", System.getProperty("java.class.path"), cls));
        cmd.addAll(java.util.List.of(args));
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        p.getOutputStream().write(input.getBytes());
        // Closing stdin gives the child end of input after the typed lines, so its console can
        // finish.
        p.getOutputStream().close();
        // The test fails if the child has not exited within 60 seconds; output is read only after
        // exit.
        assertTrue(p.waitFor(60, TimeUnit.SECONDS));
        return new String(p.getInputStream().readAllBytes());
    }

    @Test
    public void localCommands() throws Exception {
        MOS m = mos();
        // The nested directory does not exist yet, so the later isDirectory check shows that mcd
        // creates both levels.
        File d = new File(tmp.getRoot(), "out/sub");
        String o = run(m, "help", "version", "fullversion", "licence", "author", "user john.doe@corp.example",
            "password pw", "unixpass upw", "mcd " + d, "pwd", "lcd ..", "pwd", "nonsense x");
        assertTrue(o.contains("Runtime Commands"));
        assertTrue(o.contains("Service Tool Version : " + Version.getVersion()));
        assertTrue(o.contains(Version.LICENCE));
        assertTrue(o.contains("Author : " + Version.AUTHOR));
        assertTrue(d.isDirectory());
        assertTrue(o.contains("INFO: local dir is " + d.getCanonicalPath()));
        assertTrue(o.contains("INFO: local dir is " + d.getParentFile().getCanonicalPath()));
        assertTrue(o.contains("ERROR: not support - nonsense x"));
        assertTrue(m.validUser() && m.validServerUser());
        // The user address is expected to yield the UNIX user jdoe.
        assertEquals("jdoe", m.getUNIXUser());
        assertTrue(run(m, "lcd " + new File(tmp.getRoot(), "missing")).contains("does not exist"));
        assertTrue(m.fetch("quit"));
        assertTrue(m.console.isStopped());
    }

    @Test
    public void waitsAreClampedToTheRange() throws Exception {
        MOS m = mos();
        // With the range 200..400, wait 10 is raised to 200 and wait 999999 lowered to 400.
        m.minVal = 200;
        m.maxVal = 400;
        assertTrue(run(m, "wait 10").contains("wait 200 msec"));
        assertTrue(run(m, "wait 999999").contains("wait 400 msec"));
        // All non-digits are stripped and the rest parsed as one number, so the random output must
        // hold no digits besides the chosen wait.
        String r = run(m, "random").replaceAll("[^0-9]", "");
        assertTrue(Long.parseLong(r) >= 200 && Long.parseLong(r) <= 400);
        assertTrue(run(m, "wait abc").contains("ERROR"));
    }

    @Test
    public void debugLinesGoToTheLogFile() throws Exception {
        MOS m = mos();
        File log = tmp.newFile("debug.log");
        // -dlog names the log file and -d sets debug to 1, after which the error for the unknown
        // command is expected in that file.
        String o = run(m, "-dlog " + log, "-d", "bogus");
        assertTrue(Files.readString(log.toPath()).contains("ERROR: not support - bogus"));
        assertEquals(1, m.debug);
        // Two +d commands after -d are expected to bring debug back to 0.
        run(m, "+d", "+d");
        assertEquals(0, m.debug);
        m.close();
    }

    @Test
    public void startOptionsAndJobFile() throws Exception {
        File pw = tmp.newFile("pw");
        Files.writeString(pw.toPath(), "Secret-1\n");
        File q = tmp.newFile("qmap");
        Files.writeString(q.toPath(), "USER:282-565:primaryOwnedBy=%%USERNAME%%\n");
        File job = tmp.newFile("job");
        Files.writeString(job.toPath(), "version\nsql\n");
        // The job file runs version and sql, and sql prints the line read from the queue file; the
        // output is the assertion message so a failure shows it.
        String o = start("mos.MOS", "", "-silent", "-nohome", "-u", "john.doe@corp.example", "-j", pw.getPath(),
            "-queue", q.getPath(), "-job", job.getPath(), "-jobAuto", "2");
        assertTrue(o, o.contains("Service Tool Version : " + Version.getVersion()));
        assertTrue(o, o.contains("USER:282-565:primaryOwnedBy=%%USERNAME%%"));
        o = start("mos.MOS", "version\n", "-nohome");
        assertTrue(o, o.contains("> Service Tool Version"));
    }

    @Test
    public void secondStartWithConfDir() throws Exception {
        // The queue path does not exist, so startup must report it unreadable while still running
        // the piped commands and creating a config directory under the -conf folder.
        String o = start("mos.MyConsole", "pwd\nauthor\nsql\nquit\n", "-nohome", "-conf", tmp.getRoot().getPath(), "-queue", "/nonexistent");
        assertTrue(o, o.contains("INFO: local dir is") && o.contains("Author : "));     // lines read before input ended
        assertTrue(o, o.contains("ERROR: queue file /nonexistent not readable"));
        assertTrue(new File(tmp.getRoot(), "config").isDirectory());
    }

    @Test
    public void idRules() {
        // Each sample id is expected to pass only its own check: the dashed id as SR, the dotted
        // id as note, the plain number as bug.
        assertTrue(MOSHelp.isSRid("3-1234567890"));
        assertFalse(MOSHelp.isSRid("1234567.1"));
        assertTrue(MOSHelp.isNoteid("1234567.1"));
        assertFalse(MOSHelp.isNoteid("14125978"));
        assertTrue(MOSHelp.isBugid("14125978"));
        assertFalse(MOSHelp.isBugid("3-1234567890"));
        String o = run(() -> Html.main(new String[] {"TEST", "3-8708325001", "1572620.1"}));
        assertTrue(o.contains("3-8708325001 are SR:true  BUG:false NOTE:false"));
        assertTrue(o.contains("1572620.1 are SR:false  BUG:false NOTE:true"));
    }

    @Test
    public void queueFileAndConfigPack() throws Exception {
        MOS m = mos();
        File q = tmp.newFile("qmap");
        // Lines take the form name:id:query, the query keeping its own colons; the line with no
        // colon is skipped, leaving two entries.
        Files.writeString(q.toPath(), "USER:282-565:owner=%%USERNAME%%\nACTIVE:282-566:a:b='c'\nbroken line\n");
        m.queueMap(q.getPath());
        assertEquals("282-566", m.qmap.get("ACTIVE"));
        assertEquals("a:b='c'", m.sqlmap.get("282-566"));
        assertEquals(2, m.sqlque.size());
        assertEquals("ACTIVE:282-566:a:b='c'\n", run(m, "sql ACTIVE"));

        File pack = new File(tmp.getRoot(), "config/config.pack");
        // The pack is stored and then loaded into a second MOS, so each asserted value must
        // survive the round trip; nothing in it enables SSH, so sshEnabled stays false.
        m.storeConfigPack(pack.getPath(), "WORKDIR=" + tmp.getRoot() + "\nUSERNAME=u@x\nPASSWORD=p\nSERVERPASSWORD=s\n"
            + "QMAP=" + q + "\nMAILEnabled=true\nBDEProducts=12,34\nQUEUEActive=USER:900,ACTIVE:30\n");
        MOS n = mos();
        n.loadConfigPack(pack.getPath());
        assertEquals("u@x", n.getUser());
        assertEquals("s", n.getServerPassword());
        assertTrue(n.mailEnabled && !n.sshEnabled);
        assertEquals("12,34", n.bdeProducts);
        // The USER entry is expected back as 460 rather than the stored 900, while ACTIVE keeps
        // its 30.
        assertEquals("USER:460,ACTIVE:30", n.getActiveQueues());
        assertEquals(pack.getPath(), n.configPackFile);
        // Loading the pack also reads the queue file named by QMAP.
        assertEquals("282-565", n.qmap.get("USER"));
    }

    @Test
    public void otherStarts() throws Exception {
        File f = tmp.newFile("page");
        // LINE mode prints the file line that contains the marker text.
        Files.writeString(f.toPath(), "head\nvar sess = \";MOSEPSESSIONID=ab\";\ntail\n");
        String o = run(() -> Html.main(new String[] {"LINE", f.getPath(), "sess = "}));
        assertTrue(o, o.contains(";MOSEPSESSIONID=ab"));
        Files.writeString(f.toPath(), bde("1", "301", "2&#x2F;S", "P1", "Hang") + bde("3", "302", "1&#x2F;C", "P2", "Crash"));
        o = run(() -> Html.main(new String[] {"BDE16", f.getPath()}));      // a bug's columns stay in its row
        // Two rows carry distinct values so each printed line can be checked to hold only its own
        // bug's id, abstract and product set.
        List<String> rows = List.of(o.split("\n"));
        assertTrue(o, rows.stream().anyMatch(r -> r.contains("301") && r.contains("Hang") && r.contains("P1")));
        assertTrue(o, rows.stream().anyMatch(r -> r.contains("302") && r.contains("Crash") && r.contains("P2")));
        o = run(() -> io.parse.BugNote.main(new String[] {"<b>@ x</b>\nbody line"}));
        assertTrue(o, o.contains("body line"));
        // A known country code yields a number and an unknown one an empty value between the
        // colons.
        o = run(() -> GCCAPhones.main(new String[] {"CH", "XX"}));
        assertTrue(o, o.contains("For :CH:  getting :+41225678900:"));
        assertTrue(o, o.contains("For :XX:  getting ::"));
        setup.gui g = new setup.gui();
        assertFalse(g.isClosed());
        g.dispose();
    }

    /** a row of the BDE bug report: priority, id, severity, product set, abstract */
    static String bde(String pri, String id, String sev, String pset, String abs) {
        // Each cell names its column in the headers attribute; the id and abstract sit inside
        // links.
        return "<tr><td headers=\"BPRI\">" + pri + "</td><td headers=\"ID\"><a href=\"b\">" + id + "</a></td><td headers=\"SEV\">"
            + sev + "</td><td headers=\"PSET\">" + pset + "</td><td headers=\"ABS\"><a href=\"b\">" + abs + "</a></td></tr>\n";
    }

    /**
     * Lets lambdas that throw checked exceptions be passed to run.
     */
    interface Block {
        void run() throws Exception;
    }

    static String run(Block b) {
        PrintStream out = System.out;
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        System.setOut(new PrintStream(o, true));
        try {
            b.run();
        } catch (Exception e) {
            // Any exception is rethrown unchecked, so the helper declares none and a failing call
            // still fails the test.
            throw new RuntimeException(e);
        } finally {
            System.setOut(out);
        }
        return o.toString();
    }
}
