/*
 * Drives a web telephony session through one shared Http object, ht, that every request reuses.
 * login connects to the home page, runs an SSO login when the response asks for it, and counts as
 * logged in when the page holds a version marker. Later calls POST form fields to index.php
 * actions and treat HTTP 200 as success; each returns false before a successful login. setStatus
 * reads the session as flat JSON into state and the login, online and talking flags, and setPrefs
 * depends on that map. start runs a thread that only sleeps until setClosed.
 */
package mos;

import comm.Http;
import comm.UrlCoding;

import general.Version;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.HashMap;

import sso.SSOLogin;

public class GCCAA extends Version implements Runnable
{
  private final MOS m;
  public final String home = "http://gccaa.example/";
  public final String upd;
  boolean started = false;
  private Thread ts = null;
  private Http ht = null;
  private Http hts = null;
  private static int debug = 0;

  private boolean login = false;
  private boolean talking = false;
  private boolean online = false;

  GCCAA(MOS mosp)
  {
    m = mosp;
    debug = m.debug;
    // logger and debugTrace are inherited from Version and take MOS's shared values.
    logger = MOS.logger;
    debugTrace = MOS.debugTrace;
    upd = "http://gccaa.example/checkUpdate.php?user=" + m.getUser() + "&version=";
  }

  public boolean isLoggedIn() { return login; }

  public boolean isOnline() { return online; }

  public boolean isTalking() { return talking; }

  public String httptrace = null;

  Http login(Http h) throws Exception
  {
    // With no Http given, a new one is built, with an optional trace file; otherwise the given one
    // is reconnected to the home page.
    if(h == null) {
      Http.debug = debug;
      h = new Http(new java.net.URL(home));
      if(httptrace != null) {
        h.setHttpTrace(new BufferedOutputStream(new FileOutputStream(httptrace)));
      }
      h.connect();
    } else {
      h.connect(new java.net.URL(home));
    }
    ht = h;
    if(debug > 1) {
      log("gcca:" + h.getResponse().toString());
    }
    // The first response was the SSO page, so the home page is fetched again after logging in.
    if(SSOLogin.verifyLogin(h)) {
      ssologin();
      h.connect(new java.net.URL(home));
    }
    // Success depends only on the response text holding "gccaaVersion".
    login = h.verify("gccaaVersion");
    if(debug > 0) {
      log("DEBUG: gcca::login login completed ? " + (login ? "Yes" : "No") + "\n" + h.getResponse().toString());
    }
    if(login) {
      setStatus();
    }
    return ht;
  }


  public boolean ssologin()
    throws java.io.IOException
  {
    if(debug > 0) {
      log("DEBUG: gcca::ssologin - calling sso login");
    }
    // Uses ht, so login must have set it before this runs.
    SSOLogin.login(ht, m.getUser(), m.getPassword());
    if(debug > 0) {
      log("DEBUG: gcca::ssologin - ssologin completed ? :" + SSOLogin.isLogin());
    }
    return SSOLogin.isLogin();
  }

  /**
   * Dials a number given in international style (leading '+').
   */
  public boolean dial(String nr)
  {
    if(!login) {
      return false;
    }
    boolean b = false;
    try {
      // Dashes and spaces are stripped first, e.g. "+49 30-12" is sent as "+493012".
      if(nr.startsWith("+")) {
        ht.setPost("nr", nr.replaceAll("-| ", ""));
        ht.connect(new java.net.URL(home + "index.php?act=dial"));
        String in = ht.getResponse().toString();
        if(debug > 1) {
          log("DEBUG: dial response:" + in + "\nDEBUG: status:" + ht.status);
        }
        // Sets talking and returns it, both true only for status 200.
        return (talking = (ht.status == 200));
      } else {
        log("ERROR: number " + nr + " didn't use international style");
        return false;
      }
    } catch(Exception e) {
      if(debug > 0) {
        e.printStackTrace(System.err);
      }
      talking = false;
    } catch(Throwable t) {
      // any other failure counts as a failed dial
    }
    return b;
  }

  /**
   * Ends the current call.
   */
  public boolean hangup()
  {
    if(!login) {
      return false;
    }
    // With no call in progress there is nothing to end, and no request is sent.
    if(!talking) {
      return true;
    }
    boolean b = false;
    try {
      ht.setPost("", "");
      ht.connect(new java.net.URL(home + "index.php?act=hangupCall"));
      ht.getResponse();
      b = (ht.status == 200);
    } catch(IOException e) {
      b = false;
    } catch(Throwable t) {
      // any other failure counts as a failed hangup
    } finally {
      // talking is cleared even when the request fails.
      talking = false;
    }
    return b;
  }

  /**
   * setUntil
   *
   * @param time into 'HH:MM'
   * @param tbreak into 'HH:MM;HH:MM'
   */
  public boolean setUntil(String time, String tbreak)
  {
    if(!login) {
      return false;
    }
    boolean b = false;
    try {
      if(debug > 1) {
        log("DEBUG : GCCAA::setUntil  time|" + time + "|  timebreak|" + (tbreak == null ? "null" : tbreak ) + "|");
      }
      ht.setPost("time", time.replaceAll("-| ", ""));
      ht.setPost("timeType", "Until");
      // Without a break, breakOn is "false" and a default break window is still sent.
      ht.setPost("breakOn", tbreak == null ? "false" : "true");
      ht.setPost("breakTime", tbreak == null ? "05:00;06:00" : tbreak);
      ht.connect(new java.net.URL(home + "index.php?act=login"));
      ht.getResponse();
      b = ht.status == 200;
    } catch(Exception e) {
      b = false;
    } catch(Throwable t) {
      // any other failure leaves b as it is
    }
    return b;
  }



  /**
   * setBreak
   *
   * @param onoff break on or off
   * @param start into 'HH:MM'
   * @param end into 'HH:MM'
   */
  public boolean setBreak(boolean onoff, String start, String end)
  {
    if(!login) {
      return false;
    }
    boolean b = onoff;
    try {
      if(debug > 1) {
        log("DEBUG : GCCAA::setBreak " + onoff + " start|" + (start == null ? "null" : start) + "|  timebreak|" + (end == null ? "null" : end ) + "|");
      }
      ht.setPost("onoff", onoff+"");
      ht.setPost("start", start == null ? "05:00" : start);
      ht.setPost("end", end == null ? "06:00" : end);
      ht.connect(new java.net.URL(home + "index.php?act=changeBreak"));
      ht.getResponse();
      b = ht.status == 200;
    } catch(Exception e) {
      b = false;
    } catch(Throwable t) {
      // any other failure leaves b as it is
    }
    return b;
  }

  /**
   * setPrefs
   *
   * Saves the phone number and checks that the session reports it back.
   */
  public boolean setPrefs(String nr)
  {
    if(!login) {
      return false;
    }
    boolean b = false;
    try {
      if(debug > 1) {
        log("DEBUG : GCCAA::setPrefs  number|" + nr + "| ");
      }
      // Spaces, dashes, commas and slashes are removed, e.g. "030 / 12-34" becomes "0301234".
      nr = nr.replaceAll(" ", "").replaceAll("[-,/]", "");
      ht.setPost("nr", nr);
      // Country code and time zone come from state, so setStatus must have run; login calls it on
      // success.
      ht.setPost("cc", state.get("my_countrycode"));
      ht.setPost("tz", UrlCoding.decode(state.get("timezone")));
      ht.setPost("callSummary", "1");
      ht.setPost("defaultStatus", "0");
      ht.connect(new java.net.URL(home + "index.php?act=savePrefs"));
      ht.getResponse();
      b = ht.status == 200;
      if(b) {
        // Refreshes state so my_number shows what the server stored.
        setStatus();
        // The session must report back exactly the saved number.
        if(state.get("my_number").equals(nr)) {
          b = true;
        } else {
          b = false;
        }
      }
    } catch(Exception e) {
      b = false;
    } catch(Throwable t) {
      // any other failure leaves b as it is
    }
    return b;
  }



  /**
   * Logs out of the service.
   */
  public boolean setOffline()
  {
    if(!login) {
      return false;
    }
    boolean b = false;
    try {
      ht.setPost("", "");
      ht.connect(new java.net.URL(home + "index.php?act=logout"));
      ht.getResponse();
      b = ht.status == 200;
    } catch(Exception e) {
      b = false;
    } catch(Throwable t) {
      // any other failure leaves b as it is
    }
    return b;
  }

  void start()
  {
    ts = new Thread(this, "gccaa thread");
    ts.start();
    started = true;
    // Waits one second after the thread starts before returning.
    sleep(1000L);
  }

  boolean closed = false;

  void setClosed()
  {
    closed = true;
    if(ts != null) {
      // Interrupting wakes the thread from its one-second sleep so the loop sees closed sooner.
      ts.interrupt();
    }
  }

  @Override
  public void run()
  {
    while(!closed) {
      sleep(1000L);
    }
  }

  public boolean getStatus()
  {
    return setStatus();
  }

  private boolean setStatus()
  {
    if(!login) {
      return false;
    }
    try {
      URL u = new java.net.URL(home + "index.php?act=getSession");
      ht.connect(u);
      // An expired session returns the SSO page; after logging in again the session is requested
      // once more.
      if(SSOLogin.verifyLogin(ht)) {
        ssologin();
        ht.connect(u);
      }
      setGCCAStatus();
      return true;
    } catch(Exception e) {
      return false;
    }
  }

  private HashMap<String, String> state = new HashMap<>();

  // Parses the flat JSON session response into the state map
  private void setGCCAStatus()
  {
    if(ht == null) {
      return;
    }
    try {
      // login stays true only while the session text holds a status key; talking is true for any
      // line state other than "on hook".
      login = ht.verify("{\"status\":\"");
      online = ht.verify("\"status\":\"online\",");
      talking = !ht.verify("\"line_state\":\"on hook\"");
      String f = ht.getResponse().toString().trim();
      // Drops the outer braces and splits on commas, so each pair is read as a single comma-free
      // "key":value.
      String[] sp = f.substring(1, f.length() - 1).split(",");
      for(String fa : sp) {
        String[] fp = fa.split(":");
        // Strips the quotes around the key.
        String k = fp[0].substring(1, fp[0].length() - 1);
        String v;
        // gcca_status and an unquoted queuedItems are kept raw; other values skip the colon and
        // opening quote and drop the closing quote, e.g. "tz":"Europe\/Berlin" gives tz =
        // Europe/Berlin.
        if(k.matches("gcca_status")) {
          v = fp[1];
        } else if(k.matches("queuedItems") && !fp[1].startsWith("\"")) {
          v = fp[1];
        } else {
          v = fa.substring(fp[0].length() + 2, fa.length() - 1).replaceAll("\\\\/", "/");
        }
        if(debug > 1) {
          log("DEBUG: GCCAA::setGCCAStatus - session property |" + fa + "|  k=>" + k + "<=  v=>" + v + "<=");
        }
        state.put(k, v);
      }
    } catch(IOException e) {
      // On a read error the call flags are cleared but login is kept.
      online = false;
      talking = false;
      if(debug > 0) {
        log("DEBUG: ERROR - problems to get status - " + e.getMessage());
        e.printStackTrace(System.out);
      }
    }
  }
}
