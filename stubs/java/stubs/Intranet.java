/*
 * Stand-in for the intranet host (http://intranet.example/EngineerInfo/): ctc_rooms.php, the CTC
 * room table mos.CTC reads (stubs/data/ctc_rooms), and people.php?name=<word>, the engineers'
 * directory: the entries of stubs/data/people containing the word, one a line, tab separated.
 */
package stubs;

import java.io.IOException;

public class Intranet implements StandIns.Site {

    @Override
    public void handle(StandIns.Request r) throws IOException {
        StringBuilder sb = new StringBuilder();
        if (r.path.equals("/EngineerInfo/ctc_rooms.php")) {
            sb.append("<html><head><title>CTC Rooms</title></head><body><table>\n")
                .append("<tr><th>Product ID</th><th>Description</th><th>Room</th></tr>\n");
            for (String l : StandIns.data("ctc_rooms")) {
                sb.append("<tr><td>").append(l.replace("|", "</td><td>")).append("</td></tr>\n");
            }
            r.html(sb.append("</table></body></html>").toString());
        } else if (r.path.equals("/EngineerInfo/people.php")) {
            String w = String.valueOf(r.param("name")).toLowerCase();
            for (String l : StandIns.data("people")) {
                if (!w.isEmpty() && l.toLowerCase().contains(w)) {
                    sb.append(l.replace("|", "\t")).append("\n");
                }
            }
            r.send(200, "text/plain; charset=UTF-8", sb.toString());
        } else {
            r.send(404, "text/plain", "not found");
        }
    }
}
