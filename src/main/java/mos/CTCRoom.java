package mos;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Encapsulate an CTC Room
 */
public class CTCRoom {

  private final String prodid;
  private String description = "";
  private String room = "";

  CTCRoom(String prod) {
    prodid = prod;
  }

  void update(String info) {
    // The first text cell becomes the description; every later one is appended to the room with "
    // | " between parts.
    if(description.isEmpty()) {
      description = info;
    } else {
      room = room.isEmpty() ? info : room + " | " + info;
    }
  }

  boolean find(String pattern) {
    // The pattern is treated as a regex, case-insensitively, against the whole tab-separated line,
    // so special characters in search words change the match; one that is no valid regex is
    // searched as it is written.
    Pattern pa;
    try {
      pa = Pattern.compile(pattern.toLowerCase());
    } catch(PatternSyntaxException e) {
      pa = Pattern.compile(Pattern.quote(pattern.toLowerCase()));
    }
    Matcher m = pa.matcher(this.toString().toLowerCase());
    return(m.find());
  }

  @Override
  public String toString() {
    return prodid + "\t" + description + "\t" + room;
  }
}
