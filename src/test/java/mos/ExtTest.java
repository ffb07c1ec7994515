/*
 * Integration tests for the commands that reach remote services: GCCA availability and calls, lab
 * login, CTC rooms, PLA entries, people lookup, version checks, self-update, bug reports and BDE
 * caching. StandIns.start() runs once before any test, and each test builds an MOS holding only
 * credentials through user(), then checks what commands print or write. update and
 * startWithToolsHostDown run the program in a child JVM through program(), whose hosts file
 * decides which host names resolve.
 */
package mos;

import static mos.ConsoleTest.run;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import stubs.StandIns;

/** gcca, ctc, pla, lab, people, up2date, update, mos report BUG and mos BDE */
public class ExtTest {

    /** the files the tests write */
    static final File DIR = new File("target/ext-test");

    @BeforeClass
    public static void up() throws Exception {
        StandIns.start();
        // DIR is created once and never emptied, so files from earlier runs remain until a test
        // overwrites them.
        DIR.mkdirs();
    }

    /**
     * Only sets user and password through console commands; each service command is expected to
     * log in by itself, as its output shows.
     */
    static MOS user(String user, String password) throws Exception {
        MOS m = ConsoleTest.mos();
        m.fetch("user " + user);
        m.fetch("password " + password);
        return m;
    }

    @Test
    public void gccaAvailability() throws Exception {
        MOS m = user("john.doe@corp.example", "Secret-1");
        assertTrue(run(m, "gcca").contains("INFO: GCCA login completed"));
        // until takes an end time and optionally a break start and end.
        assertTrue(run(m, "gcca until 17:30").contains("option until successfully completed 17:30"));
        assertTrue(run(m, "gcca until 17:30 12:00 13:00").contains("successfully completed 17:30 break from 12:00 to 13:00"));
        assertTrue(run(m, "gcca setbreak on 12:00 13:00").contains("option setbreak successfully"));
        assertTrue(run(m, "gcca setbreak off").contains("option setbreak successfully"));
        assertTrue(run(m, "gcca status").contains("online in GCCA : true"));
        m.close();
    }

    @Test
    public void gccaCall() throws Exception {
        MOS m = user("jane.roe@corp.example", "Secret-2");
        // setPrefs reads the saved number back from the session
        assertTrue(run(m, "gcca number +442071239999").contains("option number successfully completed +442071239999"));
        assertTrue(run(m, "gcca dial +4134567890").contains("option dial successfully completed for +4134567890"));
        assertTrue(run(m, "gcca status").contains("talking with GCCA : true"));
        assertTrue(run(m, "gcca hangup").contains("option hangup successfully"));
        assertTrue(run(m, "gcca status").contains("talking with GCCA : false"));
        // without a call nothing is sent (the service would refuse it) and the hangup succeeds
        assertTrue(run(m, "gcca hangup").contains("option hangup successfully"));
        // A short number is expected to be refused with an error naming it.
        assertTrue(run(m, "gcca dial 0123").contains("ERROR: gcca option dial for 0123| failing"));
        // Both commands' output is captured into one string, so the second command's status line
        // is found there.
        assertTrue(run(m, "gcca offline", "gcca status").contains("online in GCCA : false"));
        m.close();
    }

    @Test
    public void wrongPassword() throws Exception {
        MOS m = user("john.doe@corp.example", "wrong");
        // A wrong password is expected to fail both the GCCA and the VCap login.
        assertTrue(run(m, "gcca").contains("ERROR: GCCA login failed"));
        assertTrue(run(m, "lab").contains("ERROR: VCap login failed"));
        m.close();
    }

    @Test
    public void lab() throws Exception {
        assertTrue(run(user("john.doe@corp.example", "Secret-1"), "lab").contains("INFO: VCap login completed"));
    }

    @Test
    public void ctcAndPla() throws Exception {
        MOS m = user("john.doe@corp.example", "Secret-1");
        assertEquals(5, run(m, "ctc").split("\n").length);
        // The filter words are expected to keep the Java Runtime and Middleware Server rooms and
        // drop the Database Server one.
        String s = run(m, "ctc java 21");
        assertTrue(s.contains("Java Runtime") && s.contains("Middleware Server") && !s.contains("Database Server"));
        s = run(m, "pla dbs");
        assertTrue(s.contains("DBS_CORE_EMEA") && !s.contains("JRT_VM_AMER"));
    }

    @Test
    public void people() throws Exception {
        MOS m = user("john.doe@corp.example", "Secret-1");
        assertEquals("John Doe\tjohn.doe@corp.example\t+41 22 700 11 22\tGeneva\tDatabase\n", run(m, "people doe"));
        assertTrue(run(m, "people nobody").contains("none found for nobody"));
    }

    @Test
    public void rules() {
        // The entry has twelve pipe-separated fields; check is expected to accept no filter, the
        // id 5 and dbs with amer, but not dbs alone.
        PLAEntry pe = new PLAEntry("5|Java Runtime|JRT|Java Runtime Environment|JRT|VM|Y|AMER|JRT|VM|JRT_VM_AMER|jroe");
        assertTrue(pe.check(new String[] {"pla"}));
        assertTrue(pe.check(new String[] {"pla", "5"}));
        assertTrue(pe.check(new String[] {"pla", "dbs", "amer"}));
        assertFalse(pe.check(new String[] {"pla", "dbs"}));
        // An empty last field still parses, and lnx_krn is expected to match the LNX_KRN_EMEA
        // field regardless of case.
        assertTrue(new PLAEntry("6|Linux|OS|Linux OS|OS|KRN|Y|EMEA|OS|KRN|LNX_KRN_EMEA|").check(new String[] {"pla", "lnx_krn"}));
        CTCRoom cr = new CTCRoom("5");
        cr.update("Java Runtime");
        // The first update sets the name; later ones are expected joined by " | " in toString.
        cr.update("Austin Bridge 7");
        cr.update("Bridge 9");
        assertEquals("5\tJava Runtime\tAustin Bridge 7 | Bridge 9", cr.toString());
        // find is expected to treat the bars as alternatives and ignore case, so AUSTIN matches
        // while geneva alone does not.
        assertTrue(cr.find("geneva|AUSTIN"));
        assertFalse(cr.find("geneva"));
    }

    @Test
    public void up2date() throws Exception {
        assertTrue(run(user("john.doe@corp.example", "Secret-1"), "up2date").contains("newer version 2.5.0 released (running 2.4.1)"));
    }

    /** runs the program in its own process from a class path, with the typed lines */
    static String program(String cp, String hosts, String in, String... args) throws Exception {
        // jdk.net.hosts.file makes the child resolve names from the given file; cp comes first on
        // the class path, so its classes win over the test's own.
        List<String> c = new java.util.ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java",
            "-Djdk.net.hosts.file=" + hosts, "-cp", cp + File.pathSeparator + System.getProperty("java.class.path"), "mos.MOS"));
        c.addAll(List.of(args));
        File o = new File(DIR, "out");
        // The child runs in DIR and its merged output goes to DIR/out, which each call overwrites.
        Process p = new ProcessBuilder(c).directory(DIR).redirectErrorStream(true).redirectOutput(o).start();
        p.getOutputStream().write(in.getBytes());
        p.getOutputStream().close();
        p.waitFor();
        return Files.readString(o.toPath());
    }

    @Test
    public void update() throws Exception {
        File jar = new File(DIR, "Service.jar");
        new ProcessBuilder(System.getProperty("java.home") + "/bin/jar", "cf", jar.getPath(), "-C", "target/classes", ".").start().waitFor();
        File rel = new File(DIR, "released.jar");
        Files.writeString(rel.toPath(), "released");
        // After update the jar is expected to hold exactly the bytes of released.jar.
        System.setProperty("stubs.release.jar", rel.getPath());
        String s = program(jar.getAbsolutePath(), new File("stubs/hosts").getAbsolutePath(), "update\nquit\n", "-nohome");
        assertTrue(s, s.contains("replaced by the released version"));
        assertArrayEquals(Files.readAllBytes(rel.toPath()), Files.readAllBytes(jar.toPath()));
    }

    @Test
    public void startWithToolsHostDown() throws Exception {
        File hosts = new File(DIR, "hosts");
        // With only localhost listed, other hosts cannot resolve, so the version check must warn
        // while version still prints.
        Files.writeString(hosts.toPath(), "127.0.0.1 localhost\n");
        String s = program(new File("target/classes").getAbsolutePath(), hosts.getAbsolutePath(), "version\nquit\n");
        assertTrue(s, s.contains("WARNING: could not check for a newer version") && s.contains("Version : 2.4.1"));
    }

    @Test
    public void bugReport() throws Exception {
        MOS m = user("john.doe@corp.example", "Secret-1");
        File d = DIR.getAbsoluteFile();
        run(m, "mos", "lcd " + d);
        // Columns of each report are joined by the |_@_| separator; this header line starts every
        // file.
        String head = "id|_@_|reported|_@_|assigned|_@_|severity|_@_|external|_@_|status|_@_|product|_@_|component"
            + "|_@_|component-version|_@_|release|_@_|summary|_@_|truncated\n";
        assertTrue(run(m, "mos report BUG prodid=1057").contains("stored in " + d + File.separator + "report_1057.cvs"));
        // One header and two bug rows for product 1057.
        assertEquals(3, Files.readAllLines(new File(d, "report_1057.cvs").toPath()).size());
        run(m, "mos report BUG prodid=1057 comp=NET file=net.cvs");
        // The comp filter leaves a single NET bug, and file= chooses the output name.
        assertEquals(head + "30100002|_@_|12-FEB-26|_@_|DBS_SUPREP|_@_|1|_@_|N|_@_|16|_@_|1057|_@_|NET|_@_|19.0|_@_|19.22"
            + "|_@_|Listener rejects new connections|_@_|N\n", Files.readString(new File(d, "net.cvs").toPath()));
        run(m, "mos report BUG prodid=999");
        // A product without bugs still gets a header-only report.
        assertEquals(head, Files.readString(new File(d, "report_999.cvs").toPath()));
        assertTrue(run(m, "mos report BUG").contains("ERROR: usage mos report BUG prodid="));
    }

    @Test
    public void bde() throws Exception {
        MOS m = user("john.doe@corp.example", "Secret-1");
        m.bdeProducts = "1057,5";
        run(m, "mos BDE");
        // The cache files are expected under cache/ relative to the working directory.
        File c0 = new File("cache/bdeOIM0");
        File c1 = new File("cache/bdeOIM1");
        try {
            assertEquals(3, Files.readAllLines(c0.toPath()).size());
            assertTrue(Files.readString(c1.toPath()).contains("\n30100003|_@_|20-MAR-26|_@_|jroe|"));
        } finally {
            c0.delete();
            c1.delete();
            // Deleting the directory succeeds only once it is empty, so the files are removed
            // first.
            c0.getParentFile().delete();
        }
    }
}
