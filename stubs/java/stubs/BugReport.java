/*
 * Stand-in for the bug DB's report page (https://bug.oraclecorp.com/pls/bug/webbug_reports.do_report
 * ?prodid=&comp=&filter=), behind the sign-in stand-in: the bugs of stubs/data/bugreport of that
 * product (and component, and summary word of filter) in the summary table that io.Html reads
 * (type BUGREPORT), at most 400 of them, with the bug DB's note when more match.
 */
package stubs;

import java.io.IOException;
import java.util.List;
import java.util.stream.Collectors;

public class BugReport implements StandIns.Site {

    static final int LIMIT = 400;

    @Override
    public void handle(StandIns.Request r) throws IOException {
        if (r.user() == null) {
            return;
        }
        String prod = String.valueOf(r.param("prodid"));
        String comp = r.param("comp") == null ? "" : r.param("comp");
        String filter = r.param("filter") == null ? "" : r.param("filter").toLowerCase();
        // id|reported|assigned|severity|external|status|product|component|component-version|release|summary
        List<String[]> bugs = StandIns.data("bugreport").stream().map(l -> l.split("\\|"))
            .filter(b -> b[6].equals(prod) && (comp.isEmpty() || b[7].equalsIgnoreCase(comp))
                && b[10].toLowerCase().contains(filter))
            .collect(Collectors.toList());
        StringBuilder sb = new StringBuilder("<html><head><title>Bug Report</title></head><body>\n");
        if (bugs.size() > LIMIT) {
            sb.append("<p>The maximum number of result records allowed for this report is 400. Narrow the report.</p>\n");
        }
        sb.append("<table id=\"SummaryTab\" class=\"sortable\">\n<tr><th>Bug</th><th>Reported</th><th>Assigned</th>"
            + "<th>Sev</th><th>Ext</th><th>Status</th><th>Product</th><th>Component</th><th>Comp Version</th>"
            + "<th>Release</th><th>Subject</th></tr>\n");
        for (String[] b : bugs.subList(0, Math.min(LIMIT, bugs.size()))) {
            sb.append("<tr><td><input type=\"checkbox\" NAME=\"rptnos\" VALUE=\"").append(b[0]).append("\"></td>\n")
                .append("<td sorttable_customkey=\"").append(b[1]).append("\">\n").append(b[1]).append("\n</td>");
            for (int i = 2; i < b.length; i++) {
                sb.append("<td>").append(b[i]).append("</td>");
            }
            sb.append("</tr>\n");
        }
        r.html(sb.append("</table>\n<div id=\"selectedbugsbottom\"></div></body></html>").toString());
    }
}
