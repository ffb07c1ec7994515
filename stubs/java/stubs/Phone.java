/*
 * Stand-in for the phone service (http://gccaa.example/) that mos.GCCAA drives: the home page with
 * its gccaaVersion marker and index.php?act=login|changeBreak|dial|hangupCall|savePrefs|logout|getSession,
 * all behind the sign-in stand-in. Each user's state (online, until, break, number, line) is kept
 * between requests; it starts from stubs/data/gcca (user|my_number|my_countrycode|timezone).
 */
package stubs;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Phone implements StandIns.Site {

    static class State {
        boolean online = false;
        String until = "";
        boolean breakOn = false;
        String breakTime = "";
        String number = "";
        String cc = "";
        String tz = "";
        String line = "on hook";
        String callee = "";
    }

    private final Map<String, State> states = new ConcurrentHashMap<>();

    State state(String user) throws IOException {
        State s = states.get(user);
        if (s == null) {
            s = new State();
            for (String l : StandIns.data("gcca")) {
                String[] sp = l.split("\\|");
                if (sp[0].equalsIgnoreCase(user)) {
                    s.number = sp[1];
                    s.cc = sp[2];
                    s.tz = sp[3];
                }
            }
            states.put(user, s);
        }
        return s;
    }

    private static final String TIME = "([01][0-9]|2[0-3]):[0-5][0-9]";

    @Override
    public void handle(StandIns.Request r) throws IOException {
        String user = r.user();
        if (user == null) {
            return;
        }
        State s = state(user);
        String act = r.param("act");
        synchronized (s) {
            if (act == null) {
                r.html("<html><head><title>Phone service</title><script>var gccaaVersion=\"3.1\";</script></head>"
                    + "<body>Signed in as " + user + "</body></html>");
            } else if (act.equals("login")) {
                String bt = String.valueOf(r.param("breakTime"));
                if (!String.valueOf(r.param("time")).matches(TIME) || !bt.matches(TIME + ";" + TIME)) {
                    r.send(400, "text/plain", "bad time");
                    return;
                }
                s.online = true;
                s.until = r.param("time");
                s.breakOn = "true".equals(r.param("breakOn"));
                s.breakTime = s.breakOn ? bt : "";
                r.json("{\"result\":\"ok\"}");
            } else if (act.equals("changeBreak")) {
                if (!(r.param("start") + ";" + r.param("end")).matches(TIME + ";" + TIME)) {
                    r.send(400, "text/plain", "bad time");
                    return;
                }
                s.breakOn = "true".equals(r.param("onoff"));
                s.breakTime = s.breakOn ? r.param("start") + ";" + r.param("end") : "";
                r.json("{\"result\":\"ok\"}");
            } else if (act.equals("dial")) {
                String nr = String.valueOf(r.param("nr"));
                if (!nr.matches("\\+[0-9]{6,15}") || s.number.isEmpty() || !s.line.equals("on hook")) {
                    r.send(409, "text/plain", "cannot dial");
                    return;
                }
                s.line = "talking";
                s.callee = nr;
                r.json("{\"result\":\"calling\"}");
            } else if (act.equals("hangupCall")) {
                if (s.line.equals("on hook")) {
                    r.send(409, "text/plain", "no call");
                    return;
                }
                s.line = "on hook";
                s.callee = "";
                r.json("{\"result\":\"ok\"}");
            } else if (act.equals("savePrefs")) {
                if (!String.valueOf(r.param("nr")).matches("\\+?[0-9]{6,15}")) {
                    r.send(400, "text/plain", "bad number");
                    return;
                }
                s.number = r.param("nr");
                s.cc = r.param("cc");
                s.tz = r.param("tz");
                r.json("{\"result\":\"ok\"}");
            } else if (act.equals("logout")) {
                s.online = false;
                s.line = "on hook";
                s.callee = "";
                r.json("{\"result\":\"ok\"}");
            } else if (act.equals("getSession")) {
                // flat, one level, no commas in values: the form GCCAA.setGCCAStatus reads
                r.json("{\"status\":\"" + (s.online ? "online" : "offline") + "\",\"line_state\":\"" + s.line
                    + "\",\"callee\":\"" + s.callee + "\",\"my_number\":\"" + s.number + "\",\"my_countrycode\":\"" + s.cc
                    + "\",\"timezone\":\"" + s.tz.replace("/", "\\/") + "\",\"until\":\"" + s.until
                    + "\",\"break_on\":\"" + s.breakOn + "\",\"break_time\":\"" + s.breakTime
                    + "\",\"gcca_status\":" + (s.online ? 1 : 0) + ",\"queuedItems\":0}");
            } else {
                r.send(404, "text/plain", "unknown act " + act);
            }
        }
    }
}
