package mos;

import static mos.ConsoleTest.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import jxl.Workbook;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubs.StandIns;

/** the record jobs SR, NOTE, BUG, HISTORY, the LIST commands, update and GRP */
public class RecordsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void standIns() throws Exception {
        StandIns.start();
    }

    /**
     * Resolves the name against the local directory of this MOS instance. If the file is missing,
     * readString throws, so the test fails with an exception instead of a failed assertion.
     */
    static String read(MOS m, String name) throws Exception {
        return Files.readString(new File(m.getLocalDir(), name).toPath());
    }

    @Test
    public void srPageWithRelatedBugAndNote() throws Exception {
        MOS m = LoginTest.login(tmp, "john.doe@corp.example", "Secret-1");
        // The second command passes 12, which is not in SR number form, so it should print the
        // error checked at the end of this test.
        String o = run(m, "mos SR 3-1234567890", "mos SR 12");
        String p = read(m, "SR3-1234567890.html");
        assertTrue(p.contains("<h1>3-1234567890 - Nightly backup hangs on the tape channel</h1>"));
        assertTrue(p.contains("Open/Development Working"));
        // The SR page lists its related bug and note ids. The next assertions show that both
        // records were also fetched into pages of their own.
        assertTrue(p.contains("buglist: 12345678\nnotelist: 1234567.1"));
        assertTrue(p.contains("3-1100000001\t"));      // service history of the SR's CSI, 31 days
        // The error code in the SR text becomes a search link. Its quotes are escaped as &quot;
        // inside the href.
        assertTrue(p.contains("<a href=\"https://search.example/?q=&quot;ORA-19511&quot;\" "));
        assertTrue(read(m, "BUG12345678.html").contains("RMAN hangs in the media manager API"));
        assertTrue(read(m, "NOTE1234567.1.html").contains("How to trace an RMAN backup that hangs"));
        assertTrue(o.contains("ERROR: SR id not provided or not a SR number"));
    }

    @Test
    public void activitiesArePagedByTwenty() throws Exception {
        MOS m = LoginTest.login(tmp, "john.doe@corp.example", "Secret-1");
        run(m, "mos SR 3-1234567890");
        String p = read(m, "SR3-1234567890.html");
        // split returns one piece more than there are markers, so 23 pieces mean 22 activity
        // cells. That needs two pages: 20 from the first and 2 from the second.
        assertEquals(22, p.split("<td width=700px >").length - 1);
        assertTrue(p.contains("Patch expected next week"));                             // first page, newest
        assertTrue(p.contains("Nightly RMAN backup hangs at 40 percent since Monday."));  // second page, oldest
    }

    @Test
    public void srFilesAreStored() throws Exception {
        MOS m = LoginTest.login(tmp, "john.doe@corp.example", "Secret-1");
        run(m, "mos SR 3-2345678901 files");
        File f = new File(m.getLocalDir(), "listener.log");
        assertEquals("TNS-12542: TNS:address already in use\n", Files.readString(f.toPath()));
        // Overwrites the stored file so the next step can show that newfiles leaves an existing
        // local file alone. The same step checks that file fetches a single named attachment of
        // another SR.
        Files.writeString(f.toPath(), "kept");
        run(m, "mos SR 3-2345678901 newfiles", "mos SR 3-1234567890 file rman.log");
        assertEquals("kept", Files.readString(f.toPath()));
        assertTrue(read(m, "rman.log").contains("waiting for the media manager"));
    }

    @Test
    public void notePageWithAttachment() throws Exception {
        MOS m = LoginTest.login(tmp, "john.doe@corp.example", "Secret-1");
        String o = run(m, "mos NOTE 1234567.1", "mos NOTE 9999999.1", "mos NOTE 2345678.1");
        String p = read(m, "NOTE1234567.1.html");
        assertTrue(p.contains("<H1>1234567.1 - How to trace an RMAN backup that hangs</H1>"));
        assertTrue(p.contains("<a href=./NOTE1234567.1_files/rman_trace.sh>"));
        assertTrue(read(m, "NOTE1234567.1_files/rman_trace.sh").startsWith("#!/bin/sh"));
        // Expects the warning to be printed word for word as the program prints it.
        assertTrue(o.contains("WARNING: note 9999999.1 are not exist"));
        assertFalse(o, o.contains("stop_listener.sh stored"));     // its download answers 404
        assertFalse(new File(m.getLocalDir(), "NOTE2345678.1_files/stop_listener.sh").exists());
    }

    @Test
    public void bugPageWithNotesAndAttachedSR() throws Exception {
        MOS m = LoginTest.login(tmp, "john.doe@corp.example", "Secret-1");
        String o = run(m, "mos BUG 12345678", "mos BUG 99999");
        String p = read(m, "BUG12345678.html");
        assertTrue(p.contains("<h1>12345678 - RMAN hangs in the media manager API</h1>"));
        assertTrue(p.contains("Reproduced with library version 4.2"));
        assertTrue(p.contains(">3-1234567890</a>"));
        assertTrue(o.contains("WARNING: 99999 are not a bug on the BugDB"));
    }

    @Test
    public void historyTablesWithDays() throws Exception {
        MOS m = LoginTest.login(tmp, "john.doe@corp.example", "Secret-1");
        String o = run(m, "mos HISTORY 3-1234567890");      // 31 days: 20 days old, not 40
        assertTrue(o, o.contains("open issues\n\tSR Number\tDate created") && o.contains("3-1100000001"));
        assertFalse(o, o.contains("3-1100000002"));
        // With a 14 day window, the 20 day old SR of the default run also drops out, so no SR
        // starting with 3-11000000 should be listed.
        assertFalse(run(m, "mos HISTORY 3-1234567890 14").contains("3-11000000"));
        // With debug set, the output is expected to carry the URL-encoded query, which the next
        // assertions look for.
        m.debug = 1;
        o = run(m, "mos HISTORY 3-2345678901 60");
        String from = new SimpleDateFormat("dd-MMM-yyyy").format(new Date(System.currentTimeMillis() - 60 * 86400000L)).toUpperCase();
        assertTrue(o.contains(URLEncoder.encode("created > '" + from + "'", "UTF-8")));
        // For this SR only closed issues are expected; no open issues table should be printed.
        assertTrue(o.contains("closed issues\n") && o.contains("\t3-1100000003\t"));
        assertFalse(o.contains("open issues"));
    }

    @Test
    public void listsMakeAFolderPerIdAndTheSummary() throws Exception {
        MOS m = LoginTest.login(tmp, "john.doe@corp.example", "Secret-1");
        String d = m.getLocalDir();
        // SRLIST takes a comma-separated list of ids. Each list command should make one folder per
        // id holding that record's page.
        run(m, "mos SRLIST 3-1234567890,3-2345678901", "mos BUGLIST 23456789", "mos NOTELIST 2345678.1");
        assertTrue(new File(d, "3-2345678901/SR3-2345678901.html").isFile());
        assertTrue(new File(d, "23456789/BUG23456789.html").isFile());
        assertTrue(new File(d, "2345678.1/NOTE2345678.1.html").isFile());
        // findCell returns null when no cell holds the text, so assertNotNull proves the SR sheet
        // of out.xls lists the second SR.
        assertNotNull(Workbook.getWorkbook(new File(d, "out.xls")).getSheet("SR").findCell("3-2345678901"));
    }

    @Test
    public void updateStoresTemplatesAndGrpFetchesSchedule() throws Exception {
        MOS m = LoginTest.login(tmp, "john.doe@corp.example", "Secret-1");
        File nf = tmp.newFile("note");
        Files.writeString(nf.toPath(), "Called the customer.\n");
        // The note file is given with -nf; GRP then runs in the same session.
        run(m, "mos update 3-1234567890 Notes -nf " + nf, "mos GRP");
        String raw = read(m, "Notes.raw");
        assertTrue(raw.contains("<td>Nightly backup hangs on the tape channel</td>"));
        assertTrue(raw.contains("\"name\":\"Call summary\"") && !raw.contains("Request logs"));
        // GRP is checked on the last response kept in m.ht, not on a stored file.
        assertTrue(m.ht.getResponse().toString().contains("<td>Phone duty</td>"));
    }
}
