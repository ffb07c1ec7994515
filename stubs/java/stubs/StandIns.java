/*
 * Stand-in for the servers the tool talks to, which cannot be reached from here.
 * One process listens on 443 (TLS, key in stubs/standin.jks), 80 and 1080 and hands each request
 * to the Site registered for its Host header. stubs/hosts points every name at 127.0.0.1.
 * It also is the plain sign-in (SSO) stand-in: a protected page without a session is sent to
 * https://login.example/sso/auth, which signs in a user of stubs/data/users and hands the session
 * back to the host asked for through /sso/accept.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandIns {

    /** A stand-in web site: answers the requests for its host names. */
    public interface Site {
        void handle(Request r) throws IOException;
    }

    /** One request with its parameters and the helpers to answer it. */
    public static class Request {
        public final HttpExchange ex;
        public final String host;
        public final String url;
        public final String path;
        public final String method;
        public final Map<String, String> query;
        public final Map<String, String> form;
        public final byte[] body;

        Request(HttpExchange ex, String scheme) throws IOException {
            this.ex = ex;
            String h = ex.getRequestHeaders().getFirst("Host");
            host = h == null ? "localhost" : h.replaceAll(":(80|443)$", "");
            url = scheme + "://" + host + ex.getRequestURI().toString();
            path = ex.getRequestURI().getRawPath();
            method = ex.getRequestMethod();
            query = params(ex.getRequestURI().getRawQuery());
            body = ex.getRequestBody().readAllBytes();
            form = params(new String(body, StandardCharsets.UTF_8));
        }

        /** a query or form parameter, the form's first */
        public String param(String k) {
            return form.containsKey(k) ? form.get(k) : query.get(k);
        }

        public String cookie(String name) {
            List<String> l = ex.getRequestHeaders().get("Cookie");
            if (l != null) {
                for (String c : l) {
                    for (String p : c.split(";")) {
                        String[] kv = p.trim().split("=", 2);
                        if (kv.length == 2 && kv[0].equals(name)) {
                            return kv[1];
                        }
                    }
                }
            }
            return null;
        }

        public void send(int status, String type, byte[] b) throws IOException {
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
            try (OutputStream o = ex.getResponseBody()) {
                o.write(b);
            }
        }

        public void send(int status, String type, String s) throws IOException {
            send(status, type, s.getBytes(StandardCharsets.UTF_8));
        }

        public void html(String s) throws IOException {
            send(200, "text/html; charset=UTF-8", s);
        }

        public void json(String s) throws IOException {
            send(200, "application/json", s);
        }

        public void redirect(String to) throws IOException {
            ex.getResponseHeaders().set("Location", to);
            send(302, "text/html", "");
        }

        /** the signed-in user; without a session the request is sent to the sign-in service */
        public String user() throws IOException {
            String u = sessions.get(host + "|" + cookie("SESSION"));
            if (u == null) {
                targets.put("" + targets.size(), url);
                redirect("https://login.example/sso/auth?request=" + (targets.size() - 1));
            }
            return u;
        }
    }

    static final Map<String, String> sessions = new ConcurrentHashMap<>();
    static final Map<String, String> targets = new ConcurrentHashMap<>();
    private static final Map<String, Site> sites = new HashMap<>();
    private static boolean started = false;

    /** the stubs folder: data, key store and hosts file */
    public static Path dir() {
        return Path.of(System.getProperty("stubs.dir", "stubs"));
    }

    /** lines of a file in stubs/data, blank lines and # comments left out */
    public static List<String> data(String name) throws IOException {
        List<String> l = new ArrayList<>();
        for (String s : Files.readAllLines(dir().resolve("data").resolve(name), StandardCharsets.UTF_8)) {
            if (!s.isBlank() && !s.startsWith("#")) {
                l.add(s);
            }
        }
        return l;
    }

    public static String text(String name) throws IOException {
        return Files.readString(dir().resolve("data").resolve(name), StandardCharsets.UTF_8);
    }

    public static Map<String, String> params(String q) {
        Map<String, String> m = new HashMap<>();
        if (q != null && !q.isEmpty()) {
            for (String p : q.split("&")) {
                String[] kv = p.split("=", 2);
                m.put(decode(kv[0]), kv.length > 1 ? decode(kv[1]) : "");
            }
        }
        return m;
    }

    public static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    public static String encode(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    /** registers a site for host names, each may end in a path prefix (host/path) */
    public static void register(Site s, String... hosts) {
        for (String h : hosts) {
            sites.put(h, s);
        }
    }

    /** the site of the longest host/path prefix the request matches */
    static Site site(Request r) {
        String k = r.host + r.path;
        String best = null;
        for (String h : sites.keySet()) {
            if ((k.equals(h) || k.startsWith(h.contains("/") ? h : h + "/")) && (best == null || h.length() > best.length())) {
                best = h;
            }
        }
        return best == null ? null : sites.get(best);
    }

    /** the password of a user of stubs/data/users (lines user:password:unix-user) */
    public static String[] account(String user) throws IOException {
        for (String l : data("users")) {
            String[] sp = l.split(":");
            if (sp[0].equalsIgnoreCase(user)) {
                return sp;
            }
        }
        return null;
    }

    /** a new random session or form token */
    public static String token() {
        return Long.toHexString(Double.doubleToLongBits(Math.random()));
    }

    static void signIn(Request r) throws IOException {
        String req = r.param("request");
        String target = req == null ? null : targets.get(req);
        String user = sessions.get(r.host + "|" + r.cookie("SESSION"));
        String msg = "";
        if (user == null && r.method.equals("POST")) {
            String[] a = account(r.param("ssousername"));
            if (a != null && a[1].equals(r.param("password"))) {
                user = a[0];
                String t = token();
                sessions.put(r.host + "|" + t, user);
                r.ex.getResponseHeaders().add("Set-Cookie", "SESSION=" + t + "; Path=/");
            } else {
                msg = "<p class=\"error\">Sign in failed: wrong user name or password</p>";
            }
        }
        if (user != null && target != null) {
            String t = token();
            String th = target.replaceAll("^(https?://[^/]+).*", "$1");
            sessions.put(th.replaceAll("^https?://", "").replaceAll(":(80|443)$", "") + "|" + t, user);
            r.redirect(th + "/sso/accept?token=" + t + "&request=" + req);
        } else if (user != null) {
            r.html("<html><head><title>Signed in</title></head><body>Signed in as " + user + "</body></html>");
        } else {
            r.html("<html><head><title>Single Sign-On</title></head><body>" + msg
                + "<form name=\"LoginForm\" method=\"post\" action=\"/sso/auth\">"
                + "<input type=\"hidden\" name=\"request\" value=\"" + (req == null ? "" : req) + "\">"
                + "User <input type=\"text\" name=\"ssousername\"> Password <input type=\"password\" name=\"password\">"
                + "<input type=\"submit\" value=\"Sign In\"></form></body></html>");
        }
    }

    static void handle(HttpExchange ex, String scheme) {
        try {
            Request r = new Request(ex, scheme);
            if (r.path.equals("/sso/accept")) {
                r.ex.getResponseHeaders().add("Set-Cookie", "SESSION=" + r.param("token") + "; Path=/");
                r.redirect(targets.get(r.param("request")));
            } else if (r.host.equals("login.example")) {
                signIn(r);
            } else {
                Site s = site(r);
                if (s == null) {
                    r.send(404, "text/plain", "no stand-in for " + r.host);
                } else {
                    s.handle(r);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                ex.sendResponseHeaders(500, -1);
            } catch (IOException e1) {
                // answer already started
            }
        } finally {
            ex.close();
        }
    }

    /** starts every stand-in once */
    public static synchronized void start() throws Exception {
        if (started) {
            return;
        }
        // the sites: one line each
        register(new Lists(), "support.us.oracle.com/oip/faces/ListRequest", "support.us.oracle.com/oip/faces/secure/ml3/homepage/KM.jspx", "tools-host.example:1080/SR");
        register(new PortalLogin(), "support.corp.example", "support.us.oracle.com/oip/faces/secure/ml3/homepage", "support.example/epmos/faces", "support.us.oracle.com/oip/faces/LandingCustRequest");
        register(new Phone(), "gccaa.example");
        register(new Lab(), "vcap.corp.example");
        register(new Intranet(), "intranet.example");
        register(new Tools(), "tools-host.example:1080/cgi-bin/pla", "tools-host.example:1080/release");
        register(new BugReport(), "bug.oraclecorp.com/pls/bug/webbug_reports.do_report");
        register(new Records(), "mosemp.us.oracle.com", "orioniss.us.oracle.com", "support.example/epmos/main/downloadattachmentprocessor", "bug.oraclecorp.com/pls/bug/webbug_print.show", "bug.oraclecorp.com/pls/bug/webbug_reports.bugtreecom", "bug.oraclecorp.com/pls/bug/customer_bugs_ui.search", "support.us.oracle.com/oip/faces/TemplateRequest", "support.us.oracle.com/oip/faces/secure/srm/srview/SRTechnical.jspx", "support.us.oracle.com/oip/faces/secure/grp/sch/schedule.jspx");
        MailServer.start();
        UnixServer.start();
        char[] pw = "standin".toCharArray();
        KeyStore ks = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(dir().resolve("standin.jks").toFile())) {
            ks.load(in, pw);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pw);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer s = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
        s.setHttpsConfigurator(new HttpsConfigurator(ssl));
        s.createContext("/", ex -> handle(ex, "https"));
        s.setExecutor(Executors.newCachedThreadPool());
        s.start();
        for (int port : new int[] {80, 1080}) {
            HttpServer p = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
            p.createContext("/", ex -> handle(ex, "http"));
            p.setExecutor(Executors.newCachedThreadPool());
            p.start();
        }
        started = true;
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("stand-ins started");
    }
}
