/*
 * Stand-in for the support portal's SR list query (ListRequest, used by mos MYQUEUE, CLOSED and
 * HISTORY), its KM home page (the updated notes mos CLOSED reads) and the tools host's SR.php.
 * Rows come from stubs/data/srlist, filtered by the query's field='value' / field<>'value' terms
 * (%%USERNAME%% is the subject user; terms on fields the data has not match all) and by its
 * date terms field>'DD-MON-YYYY' (also <, >=, <=: the row's date, 08:00 of its day, against
 * midnight of the term's day), and paged by
 * start/count: numRows is start + rows sent, plus 1 while more rows follow.
 * The KM page lists the notes of stubs/data/kmupdates (user:note:title) of the signed-in user.
 */
package stubs;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Lists implements StandIns.Site {

    static final Pattern TERM = Pattern.compile("\\[?([\\w-]+)\\]?\\s*(=|<>)\\s*('([^']*)'|%%USERNAME%%)");
    static final Pattern DATE_TERM = Pattern.compile("\\[?([\\w-]+)\\]?\\s*([<>]=?)\\s*'(\\d{2}-\\w{3}-\\d{4})'");
    static final Set<String> DATES = Set.of("created", "closedDate", "updated", "nextResponseDue");

    @Override
    public void handle(StandIns.Request r) throws IOException {
        if (r.host.startsWith("tools-host.example")) {
            String id = r.query.containsKey("note") ? r.query.get("note") : r.query.get("sr");
            boolean known = false;
            for (Map<String, String> row : rows()) {
                known |= row.get("SRNumber").equals(id);
            }
            for (String l : StandIns.data("kmupdates")) {
                known |= l.split(":")[1].equals(id);
            }
            r.send(200, "text/plain", id + (known ? " collected" : " not found") + "\n");
            return;
        }
        String user = r.user();
        if (user == null) {
            return;
        }
        if (r.path.endsWith("/KM.jspx")) {
            StringBuilder sb = new StringBuilder("<html><head><title>Knowledge</title></head><body><h2>Updated documents</h2>\n");
            for (String l : StandIns.data("kmupdates")) {
                String[] sp = l.split(":", 3);
                if (sp[0].equalsIgnoreCase(user)) {
                    sb.append("<a href=\"https://portal.internal.example/epmos/faces/ui/km/DocumentDisplay.jspx?id=")
                        .append(sp[1]).append("\">").append(sp[2]).append("</a><br>\n");
                }
            }
            r.html(sb.append("</body></html>").toString());
            return;
        }
        String subject = r.param("subject") == null ? user : r.param("subject");
        List<Map<String, String>> rows = select(rows(), r.param("query"), subject);
        int start = r.param("start") == null ? 0 : Integer.parseInt(r.param("start"));
        int count = r.param("count") == null ? 50 : Integer.parseInt(r.param("count"));
        List<Map<String, String>> page = rows.subList(Math.min(start, rows.size()), Math.min(start + count, rows.size()));
        r.json(answer(page, count, start + page.size() + (start + count < rows.size() ? 1 : 0)));
    }

    /** the rows whose fields meet every field='value' (one of them per field), field<>'value' and date term */
    static List<Map<String, String>> select(List<Map<String, String>> rows, String query, String subject) throws IOException {
        Map<String, Set<String>> eq = new HashMap<>();
        Map<String, Set<String>> ne = new HashMap<>();
        Matcher m = TERM.matcher(query == null ? "" : query);
        while (m.find()) {
            String v = m.group(4) == null ? subject : m.group(4);
            (m.group(2).equals("=") ? eq : ne).computeIfAbsent(m.group(1), k -> new HashSet<>()).add(v.toLowerCase());
        }
        List<String[]> dates = new ArrayList<>();
        m = DATE_TERM.matcher(query == null ? "" : query);
        while (m.find()) {
            dates.add(new String[] {m.group(1), m.group(2), m.group(3)});
        }
        List<Map<String, String>> l = new ArrayList<>();
        for (Map<String, String> row : rows) {
            boolean ok = true;
            for (String f : row.keySet()) {
                String v = row.get(f).toLowerCase();
                ok &= (!eq.containsKey(f) || eq.get(f).contains(v)) && (!ne.containsKey(f) || !ne.get(f).contains(v));
            }
            for (String[] t : dates) {
                String v = row.get(t[0]);
                if (v != null && !v.isEmpty()) {
                    int c = day(v.substring(0, 11)).compareTo(day(t[2]));
                    ok &= t[1].startsWith(">") ? c >= 0 : c < 0;
                }
            }
            if (ok) {
                l.add(row);
            }
        }
        return l;
    }

    static Date day(String s) throws IOException {
        try {
            return new SimpleDateFormat("dd-MMM-yyyy").parse(s);
        } catch (ParseException e) {
            throw new IOException(e);
        }
    }

    /** the rows of stubs/data/srlist (first line: field names), copies spelled out, dates made from days */
    static List<Map<String, String>> rows() throws IOException {
        List<String> d = StandIns.data("srlist");
        String[] names = d.get(0).split("\\|");
        SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy '08:00:00' Z 'AM'");
        List<Map<String, String>> rows = new ArrayList<>();
        for (String l : d.subList(1, d.size())) {
            String[] v = l.split("\\|", -1);
            String[] sr = v[2].split("-");
            for (int c = 0; c < Integer.parseInt(v[v.length - 1]); c++) {
                Map<String, String> row = new LinkedHashMap<>();
                for (int i = 0; i < names.length - 1; i++) {
                    String s = v[i];
                    if (DATES.contains(names[i]) && !s.isEmpty()) {
                        s = df.format(System.currentTimeMillis() + Long.parseLong(s) * 86400000L).toUpperCase();
                    }
                    row.put(names[i], s);
                }
                row.put("SRNumber", sr[0] + "-" + (Long.parseLong(sr[1]) + c));
                rows.add(row);
            }
        }
        return rows;
    }

    static String answer(List<Map<String, String>> page, int count, int numRows) {
        StringBuilder sb = new StringBuilder("{\"timestamp\":\"" + System.currentTimeMillis() + "\",\"rows\":[");
        for (Map<String, String> row : page) {
            sb.append(sb.charAt(sb.length() - 1) == '[' ? "{" : ",{");
            for (Map.Entry<String, String> e : row.entrySet()) {
                sb.append(sb.charAt(sb.length() - 1) == '{' ? "" : ",").append('"').append(e.getKey()).append("\":\"")
                    .append(e.getValue().replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
            }
            sb.append("}");
        }
        return sb.append("],\"numRowEstimate\":{\"count\":\"").append(count).append("\",\"currentCount\":\"")
            .append(page.size()).append("\"},\"numRows\":\"").append(numRows).append("\"}").toString();
    }
}
