/*
 * Stand-in for the lab portal (https://vcap.corp.example/) that mos.VCap logs in to. It has its
 * own login, not the sign-in service: portal/main.aspx without a lab session answers the login
 * form (Form1, a hidden __VIEWSTATE); a post of txtUN/txtPass of a user of stubs/data/users to
 * portal/login/Login.aspx sets the session; portal/resources/resources.aspx needs that session.
 */
package stubs;

import java.io.IOException;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class Lab implements StandIns.Site {

    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    private final Set<String> viewStates = ConcurrentHashMap.newKeySet();

    void form(StandIns.Request r, String msg) throws IOException {
        String vs = StandIns.token();
        viewStates.add(vs);
        r.html("<html><head><title>Lab Portal Login</title></head><body>" + msg
            + "<form name=\"Form1\" method=\"post\" action=\"Login.aspx?ReturnUrl=%2fportal%2fmain.aspx%3fContentID%3d9\" id=\"Form1\">"
            + "<input type=\"hidden\" name=\"__VIEWSTATE\" value=\"" + vs + "\" />"
            + "User <input name=\"txtUN\" type=\"text\" /> Password <input name=\"txtPass\" type=\"password\" />"
            + "<input type=\"submit\" name=\"bltAuth\" value=\"Login\" /></form></body></html>");
    }

    @Override
    public void handle(StandIns.Request r) throws IOException {
        String user = sessions.get(String.valueOf(r.cookie("LABSESSION")));
        if (r.path.equals("/portal/login/Login.aspx") && r.method.equals("POST")) {
            String[] a = StandIns.account(String.valueOf(r.param("txtUN")));
            if (viewStates.remove(String.valueOf(r.param("__VIEWSTATE"))) && a != null && a[1].equals(r.param("txtPass"))) {
                String t = StandIns.token();
                sessions.put(t, a[0]);
                r.ex.getResponseHeaders().add("Set-Cookie", "LABSESSION=" + t + "; Path=/");
                r.redirect("/portal/main.aspx?ContentID=9");
            } else {
                form(r, "<p class=\"error\">Login failed</p>");
            }
        } else if (user == null) {
            if (r.path.equals("/portal/main.aspx")) {
                form(r, "");
            } else {
                r.redirect("/portal/main.aspx?ContentID=9");
            }
        } else if (r.path.equals("/portal/resources/resources.aspx")) {
            r.html("<html><head><title>Resources</title></head><body>Lab resources of " + user + "</body></html>");
        } else {
            r.html("<html><head><title>Lab Portal</title></head><body>Welcome " + user + "</body></html>");
        }
    }
}
