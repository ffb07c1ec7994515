/*
 * Loads a key=value resource into a static map on first use and looks up conference numbers by
 * key, returning "" for unknown keys. The map is built once and kept; main prints the lookup for
 * each argument.
 */
package mos;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;

public class GCCAPhones {

  private static HashMap<String,String> map = null;
  /**
   * Starts at 1, so lookups and loading print progress to standard output.
   */
  private static int debug=1;

  public static String getConfNumber(String nr) {
    if(map == null) {
      loadMap();
    }
    if(debug > 0) {
      System.out.println("CONFMAP has now " + map.size() + " entries");
    }
    String ret = map.get(nr);
    return ret == null ? "" : ret;
  }

  private static String confprop = "/mos/confcall.properties";

  private static void loadMap() {
    if(debug > 0) {
      System.out.println("load Map " + map);
    }
    // A second call returns at once; only the first fills the map.
    if(map != null) {
      return;
    }
    map = new HashMap<String,String>();
    // read resource
    // A missing resource makes the stream null, which fails here with an unchecked exception
    // rather than IOException.
    try(BufferedReader in = new BufferedReader(
        new InputStreamReader(GCCAPhones.class.getResourceAsStream(confprop)))) {
      if(debug > 0) {
        System.out.println("InputStream av:" + in.ready());
      }
      String line;
      while((line = in.readLine()) != null) {
        if(!line.isEmpty()) {
          // Lines starting with a letter are key=value entries of the map.
          if(line.matches("[a-zA-Z].*")) {
            if(debug > 0) {
              System.out.println("line:" + line + ":");
            }
            // A limit of 2 keeps any further "=" in the value, so "a=b=c" maps a to "b=c"; with no
            // "=" the value is "".
            String[] kv = line.split("=", 2);
            map.put(kv[0].trim(), kv.length > 1 ? kv[1].trim() : "");
          }
        }
      }
    } catch(IOException io) {
      if(debug > 0) {
        System.out.println("error:" + io.getMessage() + ":");
        io.printStackTrace();
      }
    }
  }

  public static void main(String[] args) {
    for(int i = 0; i < args.length; i++) {
      System.out.println("For :" + args[i] + ":  getting :" + GCCAPhones.getConfNumber(args[i]) + ":");
    }
  }

}
