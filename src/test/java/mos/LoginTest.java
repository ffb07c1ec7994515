/*
 * Checks the mos login command and the Http client: a login is kept and reused, a wrong password
 * reports an error without stopping later commands, no user means no connection, and mos get and
 * post store each page and its headers in the local dir. The last test uses a local HttpServer to
 * see which requests Http sends.
 */
package mos;

import static mos.ConsoleTest.mos;
import static mos.ConsoleTest.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import comm.Http;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubs.StandIns;

public class LoginTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void standIns() throws Exception {
        StandIns.start();
    }

    /** a MOS logged in as john.doe with its local dir in a new folder */
    static MOS login(TemporaryFolder tmp, String user, String pw) throws Exception {
        // Commands run in order: mcd first sets the local dir to a new folder, so files from later
        // mos commands land there; user and pw are passed through unchanged.
        MOS m = mos();
        run(m, "mcd " + tmp.newFolder(), "user " + user, "password " + pw, "mos");
        return m;
    }

    @Test
    public void loginAndReuse() throws Exception {
        MOS m = mos();
        File trace = tmp.newFile("trace");
        // httptrace is set before logging in so the SSO POST is written to the trace file.
        m.httptrace = trace.getPath();
        run(m, "user john.doe@corp.example", "password Secret-1", "mos");
        assertTrue(m.homecomplete);
        assertTrue(m.ml.login);
        assertTrue(Files.readString(trace.toPath()).contains("POST https://login.example/sso/auth"));
        MOSLogin ml = m.ml;
        Http ht = m.ht;
        long t = m.hometime;
        // A second mos keeps the same MOSLogin and Http objects and leaves hometime the same or
        // later.
        run(m, "mos");
        assertSame(ml, m.ml);
        assertSame(ht, m.ht);
        assertTrue(m.hometime >= t);
    }

    @Test
    public void wrongPasswordFailsAndGoesOn() throws Exception {
        MOS m = mos();
        // version still prints after the failed login, so one failure does not end the command
        // list.
        String o = run(m, "user john.doe@corp.example", "password wrong", "mos", "version");
        assertTrue(o, o.contains("ERROR: MOS Login - not logged in SSO"));
        assertFalse(m.ml.login);
        assertTrue(o.contains("Service Tool Version"));
        run(m, "password Secret-1", "mos");     // a failed login is tried again at once
        assertTrue(m.ml.login && m.homecomplete);
    }

    @Test
    public void noUserDoesNothing() throws Exception {
        MOS m = mos();
        // Without a user, mos prints nothing and never creates m.ht.
        assertEquals("", run(m, "mos"));
        assertNull(m.ht);
    }

    @Test
    public void getAndPostStorePageAndHeaders() throws Exception {
        MOS m = login(tmp, "john.doe@corp.example", "Secret-1");
        run(m, "mos get https://support.us.oracle.com/oip/faces/LandingCustRequest",
            "mos post https://support.corp.example/oip/faces/secure/ClickThroughAgreement.jspx oracle.adf.faces.FORM=_id2&source=_id18");
        File d = new File(m.getLocalDir());
        assertTrue(Files.readString(new File(d, "mos.get").toPath()).contains("\"masterId\":\"282-565\""));
        assertTrue(Files.readString(new File(d, "mos.get.head").toPath()).contains("200 OK"));
        assertTrue(Files.readString(new File(d, "mos.post").toPath()).contains("/SPHome.jspx"));
        assertTrue(Files.readString(new File(d, "mos.post.head").toPath()).contains("Content-type: text/html"));
    }

    @Test
    public void verifyAndPostOnce() throws Exception {
        List<String> bodies = new ArrayList<>();
        // Port 0 lets the system pick a free port, read back from getAddress; the handler records
        // method and body, so bodies lists requests in arrival order.
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 5);
        s.createContext("/", ex -> {
            bodies.add(ex.getRequestMethod() + " " + new String(ex.getRequestBody().readAllBytes()));
            byte[] b = "<title>Resources</title> {\"status\":\"x\"}".getBytes();
            ex.sendResponseHeaders(200, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        s.start();
        try {
            Http h = new Http(new URL("http://127.0.0.1:" + s.getAddress().getPort() + "/"));
            assertTrue(h.verify("{\"status\":\""));
            assertTrue(h.verify("<title>Resources<\\/title>"));
            assertFalse(h.verify("<title>Other"));
            h.setPost("a", "1 2");
            h.connect();
            h.connect();
            // The three verify calls cost one GET; setPost applies to the next connect only,
            // sending a=1+2 with the space form-encoded, and the following connect is a plain GET
            // again.
            assertEquals(List.of("GET ", "POST a=1+2", "GET "), bodies);
        } finally {
            // stop(0) in finally frees the port even when an assertion fails.
            s.stop(0);
        }
    }
}
