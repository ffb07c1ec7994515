/*
 * Stand-in for the record services of the support portal: the SR service (record, activities paged
 * by offset/limit with totalResults, bugs), the SR attachment download, the KM document service and
 * its attachment download, the bug DB's print, bug tree and customer SR pages, and the SR technical
 * view, template list (mos update) and GRP schedule pages. Records come from stubs/data/sr, note,
 * bug (one JSON file per id), templates and grp.
 */
package stubs;

import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import javax.json.Json;
import javax.json.JsonArrayBuilder;
import javax.json.JsonObject;
import javax.json.JsonValue;

public class Records implements StandIns.Site {

    public void handle(StandIns.Request r) throws IOException {
        if (r.user() == null) {
            return;
        }
        String p = r.path;
        if (p.startsWith("/mossp/mosSRResources/1.0/ServiceRequests/")) {
            sr(r, p.substring(p.indexOf("ServiceRequests/") + 16).split("/"));
        } else if (p.startsWith("/mossp/mosKMResources/1.0/km/documents/")) {
            JsonObject n = record("note", p.substring(p.lastIndexOf('/') + 1));
            if (n == null) {
                r.send(404, "application/json", "{\"errorCode\":\"NO_DOCUMENT_FOUND\",\"message\":\"document not found\"}");
            } else {
                r.json(n.getJsonObject("document").toString());
            }
        } else if (p.endsWith("/downloadattachmentprocessor")) {
            String[] id = r.param("attachid").split(":");
            JsonObject n = record("note", id[0]);
            String name = null;
            for (JsonValue a : n == null ? List.<JsonValue>of() : n.getJsonObject("document").getJsonArray("attachments")) {
                if (a.asJsonObject().getString("attachmentId").equals(id[1])) {
                    name = a.asJsonObject().getString("fileName");
                }
            }
            file(r, n, name);
        } else if (p.startsWith("/iss/faces/adf.task-flow")) {
            file(r, record("sr", r.param("contextNumber")), r.param("containerName"));
        } else if (p.endsWith("/webbug_print.show")) {
            bug(r, r.param("c_rptno"));
        } else if (p.endsWith("/webbug_reports.bugtreecom")) {
            String id = r.param("bug_no_param");
            StringBuilder sb = new StringBuilder("<html><head><title>Bug tree " + id + "</title></head><body><pre>\n");
            for (Path f : list("bug")) {
                String no = f.getFileName().toString().replace(".json", "");
                JsonObject b = record("bug", no);
                if (no.equals(id) || b.getString("base").equals(id)) {
                    sb.append(no.equals(id) ? "" : "  ").append(no).append(" ").append(b.getString("summary")).append("\n");
                }
            }
            r.html(sb.append("</pre></body></html>\n").toString());
        } else if (p.endsWith("/customer_bugs_ui.search")) {
            // the SRs whose bug list holds the bug
            String id = r.param("prptno");
            StringBuilder sb = new StringBuilder("<html><head><title>Customer SRs of bug " + id + "</title></head><body><table>\n");
            for (Path f : list("sr")) {
                String no = f.getFileName().toString().replace(".json", "");
                if (record("sr", no).getJsonArray("bugs").toString().contains("\"bugId\":\"" + id + "\"")) {
                    sb.append("<tr>\n<td><a href=\"javascript:void(0)\" onclick=\"document.getElementById('Other_Instance').focus();\">")
                        .append(no).append("</a></td>\n</tr>\n");
                }
            }
            r.html(sb.append("</table></body></html>\n").toString());
        } else if (p.endsWith("/SRTechnical.jspx")) {
            JsonObject s = record("sr", r.param("srNumber"));
            r.html("<html><head><title>SR Technical</title></head><body>" + (s == null ? "SR " + r.param("srNumber") + " not found"
                : "<table><tr><td>SR Number</td><td>" + s.getJsonObject("record").getString("srNumber") + "</td></tr><tr><td>Summary</td><td>"
                    + s.getJsonObject("record").getString("summary") + "</td></tr><tr><td>Status</td><td>"
                    + s.getJsonObject("record").getString("status") + "</td></tr></table>") + "</body></html>\n");
        } else if (p.endsWith("/TemplateRequest")) {
            if (!"getTemplateList".equals(r.param("operation"))) {
                r.send(400, "application/json", "{\"error\":\"unknown operation\"}");
                return;
            }
            JsonArrayBuilder t = Json.createArrayBuilder();
            for (String l : StandIns.data("templates")) {
                String[] sp = l.split("\\|");
                if (sp[0].equals(r.param("activityType"))) {
                    t.add(Json.createObjectBuilder().add("name", sp[1]).add("text", sp[2]));
                }
            }
            r.json(Json.createObjectBuilder().add("activeSR", r.param("activeSR")).add("activityType", r.param("activityType"))
                .add("templates", t).build().toString());
        } else if (p.endsWith("/schedule.jspx")) {
            StringBuilder sb = new StringBuilder("<html><head><title>GRP Schedule</title></head><body><form name=\"schedule\">\n<table name=\"schGroupByDateList\">\n");
            for (String l : StandIns.data("grp")) {
                String[] sp = l.split("\\|");
                if (sp[0].equalsIgnoreCase(r.user())) {
                    sb.append("<tr><td>").append(sp[1]).append("</td><td>").append(sp[2]).append("</td><td>").append(sp[3])
                        .append("</td><td>").append(sp[4]).append("</td></tr>\n");
                }
            }
            r.html(sb.append("</table>\n</form></body></html>\n").toString());
        } else {
            r.send(404, "text/plain", "not found");
        }
    }

    /** the SR record, its activities (ordered and paged) or its bugs */
    static void sr(StandIns.Request r, String[] p) throws IOException {
        JsonObject s = record("sr", p[0]);
        if (s == null) {
            r.send(404, "application/json", "{\"errorCode\":\"SR_NOT_FOUND\",\"message\":\"service request " + p[0] + " not found\"}");
        } else if (p.length == 1) {
            r.json(s.getJsonObject("record").toString());
        } else if (p[1].equals("bugs")) {
            r.json("{\"items\":" + s.getJsonArray("bugs") + "}");
        } else {
            List<JsonObject> l = new ArrayList<>();
            s.getJsonArray("activities").forEach(a -> l.add(a.asJsonObject()));
            String[] o = r.param("orderBy") == null ? null : r.param("orderBy").split(":");
            if (o != null) {
                Comparator<JsonObject> c = Comparator.comparing(a -> String.valueOf(a.get(o[0])));
                l.sort(o.length > 1 && o[1].equals("desc") ? c.reversed() : c);
            }
            int off = Integer.parseInt(r.param("offset"));
            int lim = Integer.parseInt(r.param("limit"));
            JsonArrayBuilder page = Json.createArrayBuilder();
            l.subList(Math.min(off, l.size()), Math.min(off + lim, l.size())).forEach(page::add);
            r.json("{\"items\":" + page.build() + ",\"offset\":" + off + ",\"limit\":" + lim
                + ("true".equals(r.param("totalResults")) ? ",\"totalResults\":" + l.size() : "") + "}");
        }
    }

    /** the bug DB's print page of a bug */
    static void bug(StandIns.Request r, String id) throws IOException {
        JsonObject b = record("bug", id);
        if (b == null) {
            r.send(404, "text/html", "<html><body>This bug or enhancement was not found</body></html>\n");
            return;
        }
        StringBuilder sb = new StringBuilder("<html>\n<head>\n<title>Bug " + id + " - " + b.getString("summary") + "</title>\n</head>\n<body>\n<table>\n");
        for (String k : b.getJsonObject("head").keySet()) {
            sb.append("<td align=\"left\">").append(k).append(":</td>\n<td>").append(b.getJsonObject("head").getString(k)).append("</td>\n");
        }
        sb.append("</table>\n<TT>\n");
        for (JsonValue v : b.getJsonArray("notes")) {
            JsonObject n = v.asJsonObject();
            sb.append("<b>*** <a href=\"/pls/bug/User_Profile?p_username=").append(n.getString("by")).append("\">").append(n.getString("by"))
                .append("</a> ").append(n.getString("date")).append(" ***</b>\n").append(n.getString("text")).append("\n");
        }
        r.html(sb.append("</TT>\n</body>\n</html>\n").toString());
    }

    /** sends a file of the record's "files" as an attachment */
    static void file(StandIns.Request r, JsonObject rec, String name) throws IOException {
        if (rec == null || name == null || !rec.getJsonObject("files").containsKey(name)) {
            r.send(404, "text/plain", "no such file");
            return;
        }
        r.ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + name + "\"");
        r.send(200, "application/octet-stream", rec.getJsonObject("files").getString(name).getBytes(StandardCharsets.UTF_8));
    }

    /** the record stubs/data/kind/id.json, null when there is none */
    static JsonObject record(String kind, String id) throws IOException {
        if (id == null || !id.matches("[0-9][0-9.-]*") || !Files.exists(StandIns.dir().resolve("data").resolve(kind).resolve(id + ".json"))) {
            return null;
        }
        return Json.createReader(new StringReader(StandIns.text(kind + "/" + id + ".json"))).readObject();
    }

    static List<Path> list(String kind) throws IOException {
        try (Stream<Path> s = Files.list(StandIns.dir().resolve("data").resolve(kind))) {
            return s.sorted().toList();
        }
    }
}
