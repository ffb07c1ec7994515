/*
 * Fetches an HTML room list over HTTP once, turns its table cells into CTCRoom records and returns
 * the records that match the search words as tab-separated lines under a header. connect caches
 * the page in resp, and get builds map from it only while map is still empty. A cell whose first
 * character is a digit starts a new room; the letter-led cells after it fill that room's
 * description, then its room field.
 */
package mos;

import comm.Http;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Retrieves the CTC room list and searches it.
 */
class CTC {
  public int debug = 0;
  String httptrace;
  private final MOS mos;

  CTC(MOS mosp) {
    mos = mosp;
    try {
      url = new URL("http://intranet.example/EngineerInfo/ctc_rooms.php");
    } catch(MalformedURLException e) {}
  }

  private URL url;

  StringBuilder resp = new StringBuilder();

  public void connect() {

    // A non-empty response counts as already fetched; after a failed fetch resp stays empty, so
    // the next call tries again.
    if(resp.length() > 0) {
      return;
    }
    try {
      Http h = new Http(url);
      resp = h.getResponse();
    } catch(Exception e) {
      MOS.printerr("ERROR: CTC room list not fetched - " + e.getMessage());
    }
  }

  private boolean isNumber(String f) {
    boolean ret = false;
    try {
      Integer.parseInt(f);
      ret = true;
    } catch(Throwable e) {}
    return ret;
  }

  private ArrayList<CTCRoom> map = new ArrayList<>();

  public String get(String[] s) {
    connect();
    StringBuilder sw = new StringBuilder();
    CTCRoom cr = null;
    Pattern pa = Pattern.compile("<td>|</td>");
    Pattern pi = Pattern.compile("^[A-Za-z]|^[0-9]");
    if(map.size() == 0) {
      Matcher m = pa.matcher(resp.toString());
      int len = 0;
      int count = 0;
      while(m.find()) {
        // Takes the text from the previous tag's end up to this tag's end; splitting on "<" keeps
        // only the cell text, e.g. "Lab A</td>" gives "Lab A".
        String found = resp.substring(len,m.end());
        String[] sp = found.split("<");
        found = sp[0];
        Matcher mi = pi.matcher(found);
        if(mi.find()) {
          count++;

          // Only a digit makes parseInt succeed on the one-character group, so digit-led cells
          // open a new room.
          if(isNumber(mi.group())) {
            if(debug > 0 && cr != null) {
              System.out.println("CTCRoom:\t"+cr.toString());
            }
            cr = new CTCRoom(found);
            map.add(cr);
          } else {
            // Letter-led cells before the first room are dropped.
            if(cr != null) {
              cr.update(found);
            }
          }
          if(debug > 1) {
            System.out.println("found: "+count+" : "+m.start() + " - " + m.end() + " as =>|"+found+"|<=  group:"+mi.group());
          }
        }
        len = m.end();
      }
    }
    if(s.length > 1) {
      // Element 0 is not part of the pattern; {"x","lab","12"} yields the regex "lab|12".
      for(int i=1; i < s.length; i++) {
        if(sw.length() > 0) {
          sw.append("|");
        }
        sw.append(s[i]);
      }
    }
    String f = sw.toString();
    sw = new StringBuilder();
    if(debug > 1) {
      System.out.println("FIND PATTERN =>|"+f+"|<=");
    }
    sw.append("ProductID\tDescription\tRoom\n");
    for(int i=0; i < map.size(); i++) {
      cr = map.get(i);
      // An empty pattern lists every room.
      if(f.isEmpty() || cr.find(f)) {
        sw.append(cr.toString()).append("\n");
      }
    }
    return sw.toString();
  }
}
