/*
 * Stand-in for the support portal's login path: the home page (behind the sign-in stand-in),
 * the click-through agreement, the employee portal page with its session and loop values, and
 * LandingCustRequest, the JSON of the user's queue properties (with its %%USERNAME%% queries).
 */
package stubs;

import java.io.IOException;

class PortalLogin implements StandIns.Site {
    static final String HOME = "https://support.us.oracle.com/oip/faces/secure/ml3/homepage/home.jspx?mc=true";
    static final String AGREEMENT = "https://support.corp.example/oip/faces/secure/ClickThroughAgreement.jspx";

    @Override
    public void handle(StandIns.Request r) throws IOException {
        if (r.host.equals("support.corp.example")) {
            if ("_id2".equals(r.param("oracle.adf.faces.FORM")) && "_id18".equals(r.param("source"))) {
                r.html("<html><head><title>Support</title></head><body><a href=\"/oip/faces/secure/ml3/homepage/SPHome.jspx\">Home</a>"
                    + "<img src=\"/oip/common/images/LoadingImage.gif\"></body></html>");
            } else {
                r.html(agreement());
            }
            return;
        }
        String user = r.user();
        if (user == null) {
            return;
        }
        if (r.path.startsWith("/epmos/faces/MosIndex.jspx;MOSEPSESSIONID=")) {
            r.html("<html><head><title>Employee Portal</title></head><body>Employee portal of " + user + "</body></html>");
        } else if (r.path.startsWith("/epmos/")) {
            r.html("<html><head><script>\nvar query = {\"_afrLoop\", \"" + (System.currentTimeMillis() % 100000)
                + "\"};\nvar sess = \";MOSEPSESSIONID=" + Long.toHexString(user.hashCode() & 0xffffffL)
                + "\";\n</script></head><body>Loading</body></html>");
        } else if (r.path.endsWith("/LandingCustRequest")) {
            r.json("{\"identifier\":\"id\",\"label\":\"name\",\"masterId\":\"282-565\",\"items\":["
                + "{\"id\":\"282-565\",\"name\":\"My Active SRs\",\"query\":\"primaryOwnedBy=%%USERNAME%% AND status='Open'\"},"
                + "{\"id\":\"282-3928\",\"name\":\"My SR History\",\"query\":\"primaryOwnedBy=%%USERNAME%%\"}]}");
        } else {
            r.html(agreement() + "<a href=\"" + HOME + "\">home</a>");
        }
    }

    private static String agreement() {
        return "<html><head><title>Click Through Agreement</title></head><body><h1>Click Through Agreement</h1>"
            + "<form name=\"_id2\" method=\"post\" action=\"" + AGREEMENT + "\">"
            + "<input type=\"hidden\" name=\"oracle.adf.faces.FORM\" value=\"_id2\">"
            + "<input type=\"hidden\" name=\"source\" value=\"_id18\">"
            + "<input type=\"submit\" value=\"I agree\"></form></body></html>";
    }
}
