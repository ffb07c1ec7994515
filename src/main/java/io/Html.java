/*
 * Turns text fetched from support web pages and services (JSON-like strings, HTML pages and bug
 * reports) into HTML views, tab- or separator-delimited text, or a spreadsheet. getHtmlInfo takes
 * a type string and hands the input to one converter. Most converters cut the input at JSON
 * punctuation or HTML tags with a regex matcher and treat the text between two matches as a key or
 * a value. Results are also left in static fields: the ID lists that become hyperlinks, the
 * property tree read by getMyProp, the attachment file names, the SR field map and the queue scan.
 * Some call orders therefore matter: getMyPropInfo must run before getMyProp, and getCVS sets the
 * file walker that getCVSMaps uses. main is a command-line driver that reads one file and prints
 * the converted result.
 */
package io;

import comm.mail.MailHead;

import general.Version;

import io.file.FileWalker;
import io.file.ReadFile;
import io.parse.BugEntryReport;
import io.parse.BugNote;
import io.parse.KMAttach;
import io.parse.LandKey;
import io.parse.NoteKey;
import io.parse.SRKey;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.json.Json;
import javax.json.stream.JsonParser;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Every member shown is static, so the class works as a set of converters that share state at
 * class level. Parsed results (ID lists, property tree, queue scan, SR field map) stay in static
 * fields after a call returns, and a caller reads them there.
 */
public class Html extends JavaScript {

    /**
     *  this class will read the json file and produce stuff for usage in html
     */
    
    public static int debug=0;

    /**
     * Attachment file names found in the notes of the most recent SR conversion. getSRHtmlInfo
     * replaces this list on each call, and getSRHtmlInfoOld rebuilds it as it scans.
     */
    public static ArrayList<String> files = new ArrayList<String>();
    /**
     * Raw mail header strings. isEmailReceived wraps each entry in a MailHead and tests whether
     * its subject mentions an SR number.
     */
    public static ArrayList<String> emailList = new ArrayList<String>();
    public static String emailUser = "";

    /**
     * Type of the most recent getHtmlInfo dispatch. getJsonObjects passes it to JsonObject.parse,
     * so the parse depends on which converter is running. It is cleared for a null or unknown
     * type.
     */
    static String typ = "";

    /**
     * prepare the html from the given input
     * @param type
     * @param info
     * @return 
     */
    public static synchronized String getHtmlInfo(String type, String info) {
        // A null type clears typ and returns the input unchanged, so callers can pass through text
        // that needs no conversion.
        if (type == null) {
            typ = "";
            return info;
        }
        // String.matches tests the whole string against a regex, and none of these literals holds
        // a metacharacter, so each test is an exact equality check; "MY" does not match "MYQUEUE".
        // typ is set before each converter runs because getClosedInfo reads it through
        // getJsonObjects.
        if (type.matches("SR")) {
            typ = type;
            return getSRHtmlInfo(info);
        } else if (type.matches("NOTE")) {
            typ = type;
            return getNoteHtmlInfo(info);
        } else if (type.matches("MYQUEUE")) {
            typ = type;
            return getMyQueueInfo(info);
        } else if (type.matches("MY")) {
            typ = type;
            return getMyLQueueInfo(info);
        } else if (type.matches("MYPROP")) {
            typ = type;
            return getMyPropInfo(info);
        } else if (type.matches("CLOSED")) {
            typ = type;
            return getClosedInfo(info);
        } else if (type.matches("KMUPDATE")) {
            typ = type;
            return getKMUpdateInfo(info);
        } else if (type.matches("BUG")) {
            typ = type;
            return getBugHtmlInfo(info);
        } else if (type.matches("BUGREPORT")) {             // via bugdb report
            typ = type;
            return getBugCVSInfo(info);
        } else if (type.matches("BDE16")) {
            typ = type;
            return getBDE16CVS(info);
        }
        // Any type not listed falls through to here and gives back the input unchanged, the same
        // as a null type.
        typ = "";
        return info;
    }

    /**
     * Attachments collected by the most recent getNoteHtmlInfo call. The list is replaced at the
     * start of each call, so it holds only the last note's attachments.
     */
    public static ArrayList<KMAttach> kmalist= new ArrayList<KMAttach>();
    /**
     * Reset to HOWTO on each getNoteHtmlInfo call. It becomes PROBLEM when a body fragment
     * contains an element named CAUSE.
     */
    public static String kmType="HOWTO";

    /**
     * reads from kmjson converted KM note
     * @param info
     * @return 
     */
    public static String getNoteHtmlInfo(String info) {
        // Builds an HTML page for a knowledge note from its JSON text. Recognised field names are
        // mapped to short keys in h, the body is rebuilt from many fragments, attachments become
        // KMAttach objects, and the page is assembled from h and kmalist.
        final String func="getNoteHtmlInfo(String info)";
        StringBuilder sw = new StringBuilder();
       
        // Alternation of the JSON punctuation runs that sit between names and values, such as
        // `":"`, `","`, `{"` and `":[{"`. The text between two matches is one token. The regex
        // engine tries the alternatives from left to right, so a shorter alternative listed first
        // wins over a longer one that begins the same way.
        String pat="\":\"|\",\"|\"\\},\"|\\{\"|\":\\{|\":\\{\"|\":\\[\\{\"|\"\\}\\],\"|\":|\",|\\},\"|,\"|\"\\}\\,";
        HashMap<String,String> h = new HashMap<String,String>();

        Pattern pa1 = Pattern.compile(pat);
        Matcher ma = pa1.matcher(info);

        // Index just after the previous separator. Each token runs from here to the start of the
        // next match.
        int start = 0;
        kmalist=new ArrayList<KMAttach>();
        KMAttach kma=null;
        kmType="HOWTO";
        String key = "";
        String lastKey="";
        StringBuilder val = new StringBuilder();
        while (ma.find()) {

            String f = info.substring(start, ma.start());

            if (debug>2) log("DEBUG: MATCHER found =>" + ma.group() + "<=  "
                 + "from =>" + ma.start() + "|" + ma.end()+ "|" + info.substring(ma.start(),ma.end()) + "<=\t value =>" + f + "<="
                 + "     Key Pair |" + key +"|=|"+ val.toString() + "| lastKey|"+lastKey+"|");

            // State machine. An empty key means the token is a field name: known names set the
            // output key, and unknown names leave key empty, so their value token is read as a
            // name and dropped. Example: `"title":"Foo","x":"y"` sets key "title", stores
            // title=Foo, then ignores x and y.
            if (key.isEmpty()) { // name is found, decide to continue 
                if (f.matches("text")) {
                    key="body";
                } else if (f.matches("title")) {
                    key="title";
                } else if (f.matches("statusDisplay")) {
                    key="view";
                } else if (f.matches("status")) {
                    key="status";
                } else if (f.matches("categoryTitle")) {
                    key="area";
                } else if (f.matches("reviewer")) {
                    key="reviewer";
                } else if (f.matches("publisher")) {
                    key="publisher";
                } else if (f.matches("owner")) {
                    key="owner";
                } else if (f.matches("authors")) {
                    key="authors";
                } else if (f.matches("modifiedDate")) {
                    key="updated";
                } else if (f.matches("documentId")) {
                    key="id";
                } else if (f.matches("attachmentId")) {
                    key="attachment";
                } else if (f.matches("fileDescription")) {
                    key="attachDesc";
                } else if (f.matches("fileName")) {
                    // The attachment fields are stored as "attach" plus the raw name (for example
                    // attachfileName), which sends them to the attachment branch below.
                    key="attach"+f;
                } else if (f.matches("fileSize")) {
                    key="attach"+f;
                } else if (f.matches("mimeType")) {
                    key="attach"+f;
                }
                log(func,2,"key are set to "+key+" from "+f);
            } else {
                // Body and attachment keys need their own handling. Every other key takes exactly
                // one token.
                if (key.matches("body") || key.startsWith("attach")) {
                    if (key.startsWith("attach")) {
                      // An attachmentId starts a new KMAttach. The description, file name, size
                      // and mime type that follow are set on the most recent one, so the input
                      // must give the id of each attachment before its other fields.
                      if (key.matches("attachment")) {
                           kma=new KMAttach(f);
                           kmalist.add(kma);
                      } else if (key.matches("attachDesc")) {
                           kma.setDescription(f);
                      } else if (key.matches("attachfileName")) {
                           kma.setFileName(f);
                      } else if (key.matches("attachfileSize")) {
                           kma.setFileSize(f);
                      } else if (key.matches("attachmimeType")) {
                           kma.setMime(f);
                      }
                      // Each attachment field takes a single token, so the parser goes back to
                      // reading a name.
                      key = "";
                      
                    } else {
                      // The body keeps its key across tokens. Each new token is joined to the
                      // stored text together with the separator that ended it, which puts back the
                      // punctuation the splitting removed. This continues until a token equal to
                      // "title" switches the key.
                      String a=h.get(key);
                      if (a == null ) {
                          h.put(key, f);
                      } else if (f.matches("title")) {
                          // The key becomes "title", so the next token is stored as the title and
                          // ends the body.
                          key=f;     // means a new key 
                      } else {
                          h.put(key, a + ma.group() + f);
                      }
                      
                      if (f.contains(" name=\"CAUSE\"")) {
                         kmType="PROBLEM";
                      }
                      
                    }

                } else {
                    // A one-token field: store the value and go back to reading a name.
                    h.put(key, f);  // push the value to the map
                    key = "";
                }
            }

            start = ma.end();
        }
        
        Iterator<String> itter=h.keySet().iterator();
        
        while (itter.hasNext()) {
            String a=itter.next();
            log(func,3,"key="+a+"|  =>|"+h.get(a)+"|<=");
        }
        
        // Fields missing from h are appended as the text "null" by StringBuilder. The body field
        // is required, because replaceAll on a missing body throws a NullPointerException.
        sw.append("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\" \"http://www.w3.org/TR/html4/loose.dtd\">\n<HTML>\n");
        sw.append("<HEAD>\n  <TITLE>"+h.get("id")+" - "+h.get("title")+"</TITLE>\n");
        sw.append("<style type=\"text/css\">"+CSS.css+"\n</style>");
        sw.append("\n</HEAD>\n<BODY>\n");
        sw.append("<H1>").append(h.get("id")).append(" - ").append(h.get("title")).append("</H1>\n");
        // The body still holds JSON escapes as literal backslash sequences. The regexes turn
        // literal \r\n, \n and \r into real newlines and drop escaped quotes completely.
        sw.append(h.get("body").replaceAll("\\\\r\\\\n", "\n").replaceAll("\\\\n", "\n").replaceAll("\\\\r","\n").replaceAll("\\\\\"",""));
        sw.append("\n<p/><hr/><p/>\n");

        // the download links of the attachments are replaced by local links
        if (kmalist.size() > 0) {
           sw.append("<div style=\"width: 90px; max-width: 90px;\" title=\"Attachments\" class=\"xu3\"><h1 class=\"xdm \">Attachments</h1></div>\n<table>\n");
           for (int n=0; n<kmalist.size(); n++) {
              kma=kmalist.get(n);
              sw.append("<tr><td>&nbsp;</td><td >");
              // Each attachment gets an anchor that points to its local copy, built by
              // KMAttach.getLocalLink from the document id.
              sw.append(" <a id=\""+kma.name+"\" href=\"").append(kma.getLocalLink(h.get("id"))).append("\" >").append(kma.desc).append("</a>");
              sw.append("<td></tr>\n");
              // Rewrites every server download URL for this attachment in the page to the local
              // link, ignoring case. The whole buffer is rebuilt once per attachment.
              sw=replace(sw,"/mossp/main/downloadattachmentprocessor?attachid="+h.get("id")+":"+kma.name+"&amp;clickstream=no",kma.getLocalLink(h.get("id")));
           }
           sw.append("</table>\n<hr>\n");
        }
        
        sw.append("<table>\n");
        sw.append("<tr><td>Author</td><td>").append(h.get("authors")).append("</td><tr>\n");
        sw.append("<tr><td>Owner</td><td>").append(h.get("owner")).append("</td><tr>\n");
        sw.append("<tr><td>Reviewer</td><td>").append(h.get("reviewer")).append("</td><tr>\n");
        sw.append("<tr><td>Publisher</td><td>").append(h.get("publisher")).append("</td><tr>\n");
        sw.append("<tr><td>updated at</td><td>").append(h.get("updated")).append("</td><tr>\n");
        sw.append("</table>\n");
        sw.append("\n</BODY>\n</HTML>\n");

        return sw.toString();
    }

    /**
     * replaces each case-insensitive occurrence of from in aw with to
     * @param aw
     * @param from
     * @param to
     * @return 
     */
    private static StringBuilder replace(StringBuilder aw, String from, String to) {
        // Copies aw character by character and compares a lower-cased window of from's length at
        // each position. A match that would end exactly at the last character of aw is not
        // considered, because the window test requires i+l to be less than the length.
        StringBuilder sw= new StringBuilder();
        int l=from.length();
        String f=from.toLowerCase();
        for (int i=0;i<aw.length();i++) {
            boolean found=false;
            if ((i+l) < aw.length()) {
              String a=aw.substring(i,i+l).toLowerCase();
              
              if (a.equals(f)) {
                  found=true;
                  sw.append(to);
                  // Skips the rest of the matched text. The loop's own increment supplies the last
                  // step.
                  i=i+l-1;
              }
            }
            if (!found) sw.append(aw.charAt(i));
        }
        
        return sw;
    }
    
    /**
     * this function will provide the data for SR list info
     * @param info
     * @return
     */
    public static HashMap<String,String> srhead = new HashMap<String,String>();
    
    /**
     * Turns a JSON-like SR head into newline-separated "key:value" lines and stores the key/value
     * map in srhead. getSRHtmlInfoOld uses srhead as its second source for fields.
     */
    public static String getSRHtmlHead(String info) {
        
        String pat="\":\"|\",\"|\"\\},\"|\\{\"|\":\\{|\":\\{\"|\":\\[\\{\"|\"\\}\\],\"|\":|\",|\\},\"|,\"";
        HashMap<String,String> m = new HashMap<String,String>();
       

        Pattern pa1 = Pattern.compile(pat);
        Matcher ma = pa1.matcher(info);

        int start = 0;

        String key = "";
        String lastKey="";
        StringBuilder val = new StringBuilder();
        while (ma.find()) {

            String f = info.substring(start, ma.start());
            // A token made only of letters and digits, read while no key is pending, is taken as a
            // field name, and a fresh value buffer is started.
            if (key.isEmpty() && f.matches("[a-zA-Z0-9]*")) { // name is found, decide to continue 
                if (!key.equals("csiData")) {
                    key = f;
                    val = new StringBuilder();
                }
            } else {
                if (key.isEmpty()) {
                   // Text that arrives with no pending key continues the value of the last
                   // completed key. The separator is put back in front, so a value that itself
                   // held `","` is rebuilt.
                   String t=(m.get(lastKey) != null) ? m.get(lastKey) : "";
                   m.put(lastKey, t+ma.group() + f);
                } else val.append(f);

            }

            if (debug>1) log("DEBUG: MATCHER found =>" + ma.group() + "<=  "
                 + "from =>" + ma.start() + "|" + ma.end()+ "|" + info.substring(ma.start(),ma.end()) + "<=\t value =>" + f + "<="
                 + "     Key Pair |" + key +"|=|"+ val.toString() + "| lastKey|"+lastKey+"|");

            // A key is stored even while its value is still empty. It is cleared only once some
            // text has been collected, so an empty value lets the next token fill that key.
            if (!key.isEmpty()) {
              m.put(key, val.toString());

              if (val.length() > 0) {
                  if (debug>1) log("DEBUG: set key from "+key+" to empty (val length:"+val.length()+")");
                  lastKey=key;
                  key = "";
              }
            }

            start = ma.end();
        }
        val=new StringBuilder();
        Iterator<String> itter=m.keySet().iterator();
        while (itter.hasNext()) {
            String a=itter.next();
            if ( !a.isEmpty()) {
              val.append(a).append(":").append(m.get(a)).append("\n");
            }
        }
        // srhead is replaced, not merged, so it always reflects the most recent head parsed.
        srhead=m;
        return val.toString();
    }

    /**
     * transform the document to readable output
     *
     * @param typ
     * @param doc
     * @return
     */
    public static String getDocumentInfo(String typ, Document doc) {

        // Only GRP documents get special handling. Any other type returns jsoup's serialised HTML
        // of the document.
        if (typ.matches("GRP")) {
            return getGrpInfo(doc);
        }

        return doc.toString();

    }

    /**
     * Clears the state that getSRHtmlInfoOld fills (head, notes and the timestamped note map). The
     * ID lists and the other result fields are not touched.
     */
    public static void reset() {
        head = new HashMap();
        notes = new ArrayList<StringBuilder>();
        nmap = new HashMap<String, HashMap<String, String>>();
    }
    
    // common functions 
    
    private static void log(String func, String info, Exception e) {
        log(func,info);
        e.printStackTrace(System.err);
    }
    
    private static void log(String func, String msg) {
        System.out.println("Html::"+func+" - "+msg);
    }
    
    private static void log(String func, int level, String msg) {
        // Prints only when debug is above the given level, so a level-2 message needs debug 3 or
        // more.
        if (debug>level) log(func, "- DEBUG[" + level+"/"+debug+"] - "+msg);
    }
    
    // SR HEAD Html out 
    // --------------------------------------
    private static HashMap<String, String> head = new HashMap<String, String>();
    /**
     * Raw note texts gathered by getSRHtmlInfoOld. srNote removes them one by one and turns them
     * into entries of nmap.
     */
    private static ArrayList<StringBuilder> notes = new ArrayList<StringBuilder>();
    /**
     * Parsed notes keyed by a yyyyMMddHHmmss timestamp string. getSRHtmlInfoOld prints them in
     * descending key order, newest first.
     */
    private static HashMap<String, HashMap<String, String>> nmap = new HashMap<String, HashMap<String, String>>();

    // CLOSED access functions
    // ---- -----------------------------
    
    private static JsonObject getJsonObjects(String info) {
        // Copies the current debug level into JsonObject and parses with the current typ. Any
        // exception is logged and turns into a null result.
        final String func="getJsonObjects(String info)";
        
        JsonObject.debug=debug;
        
        JsonObject of=null;
        
        try {
          of=JsonObject.parse(info,typ);
        } catch (Exception e) { 
          log(func,"not parsed - "+e.getMessage());
        }
        
        return of;
    }
    
    /**
     * Holds the merged top-level map of successive CLOSED results. The first result is adopted
     * whole, and later ones copy their map entries over it.
     */
    static JsonObject joClosed=null;
    
    /**
     * Returns the SRNumber values of this result's child objects as a comma-separated list and
     * merges the result's map into joClosed. An unparsable input gives an empty string.
     */
    private static String getClosedInfo(String info) {
        final String func="getClosedInfo(String info)";
        
        JsonObject o=getJsonObjects(info);
        if (o == null) return "";
        
        // Keys in later results overwrite the same keys from earlier ones, so counts such as
        // numRowEstimate show the newest values.
        if (joClosed == null) joClosed=o;
        else {
            Iterator<String> itter=o.map.keySet().iterator();
            
            while(itter.hasNext()) {
                String k=itter.next();
                joClosed.map.put(k, o.map.get(k));
            }
        }
        
        StringBuilder sb= new StringBuilder();
        
        for (JsonObject af:o.jo) {
            if ( debug>1 )  log(func,"typ="+af.typ +" SRNumber="+af.getValue("SRNumber") +"|  "+af.getValue("count"));
         
            if ( sb.length() > 0 ) sb.append(",");
            sb.append(af.getValue("SRNumber"));
        }
        
        if ( debug >2 ) log(func," have " +joClosed.getValue("numRowEstimate","count") +"/"+joClosed.getValue("numRowEstimate","currentCount") + " of "+ joClosed.getValue("numRows"));
        
        return sb.toString();
    }
    
    /**
     * Scans the input for each `">` and examines the text since the previous one. Segments ending
     * in ".1" give their last "="-separated part. Example: a segment ending `docId=1234567.1` adds
     * 1234567.1. The collected values are returned comma-separated.
     */
    static String getKMUpdateInfo(String info){
        final String func="getKMUpdateInfo(String info)";
        
        
        StringBuilder sb= new StringBuilder();
        
        Pattern pa1 = Pattern.compile("\">");

        Matcher ma = pa1.matcher(info);

        int start = 0;
        
        while (ma.find(start)) {
            
            String f=info.substring(start, ma.start());
            if (debug>0) log(func," substring =>|"+f+"|<= ");
            if (f.endsWith(".1")) {
                String[] fp=f.split("=");
                if (debug>0) log(func," found KM :"+fp[fp.length-1]+": ");
                if (sb.length() > 0) sb.append(",");
                sb.append(fp[fp.length-1]);
            }
            
            // find(start) resets the matcher and searches from start, so each segment begins right
            // after the previous `">`.
            start=ma.end();
        }
        
        return sb.toString();
    }
    
    
    
    // SR identifier  start ========================================
    
    static  JsonObject  joProps=null;
    /**
     * Flat list of the objects from the last getMyPropInfo call. Each entry is an Object[2] of
     * {field map, child list}. Entry 0 is the master map and also holds the identifier index that
     * getMyProp reads.
     */
    private static ArrayList pa=new ArrayList();
    /**
     * Reads JSON with the streaming parser into pa, one field map per object, each tagged with
     * myDepth, myName and masterHash. A second pass indexes the objects in the master map by their
     * identifier value. The method returns "", and callers read the result through getMyProp.
     */
    private static String getMyPropInfo(String info) {
        final String func="getMyPropInfo";
       
        if ( debug>7) log(func,"like to verify |@|"+info+"|@|");
       
        String k="";
        String o="";
        String v="";
        String ident="master";   // name of master Hash 
        HashMap<String,String> ihash=new HashMap<String, String>();
        ArrayList olist;
        Object[] omap;
        int depth=0;
        
        // pa is rebuilt on every call, so getMyProp always answers from the most recent input.
        pa=new ArrayList();
        
        // Json Parser 
        JsonParser parser=Json.createParser(new StringReader(info));
        int c=0;
        
        /* objekt:   each entry is one Hash Map 
         * list: in normal cases only one entry per List. 
         *       in case of array, or multiple entries with same id, the list
         *       receives the next index for the next Array element 
         */      
        ihash.put("myDepth", ""+depth);
        ihash.put("myName", ident);
        
        // omap is the current {map, list} pair. Keys and values go into ihash, the map of the
        // current object.
        omap=new Object[] {ihash, olist=new ArrayList<String>()};
        pa.add(omap);
        
        while (parser.hasNext()) {
            JsonParser.Event event = parser.next();
            
            if (event == JsonParser.Event.START_OBJECT) {  // new Object, like to be a new Hash 
                // k is empty only before the first KEY_NAME, so only the root object is skipped
                // and shares the master map. Every later object, including an array element, is
                // named after the most recent key.
                if (k.isEmpty()) {  // means this is a main object  => can skip this
                   if ( debug>4)  log(func,"EVENT["+c+"]="+event+"| START_OBJECT starts for  ident:"+ident+":  new:"+k+": isEmpty - skipping");
                } else {
                   depth++;
                   
                   if ( debug>4)  log(func,"EVENT["+c+"]="+event+"| START_OBJECT starts for  ident:"+ident+":  new:"+k+": depth="+depth);
                   // masterHash records the name of the enclosing object, and ident becomes the
                   // new object's name.
                   o=ident;
                   ident=k;
                   ihash=new HashMap<String,String>();
                   ihash.put("masterHash", o);
                   ihash.put("myDepth", ""+depth);
                   ihash.put("myName", k);
                   olist=new ArrayList<String>();
                   omap=new Object[] {ihash, olist};
                   
                   pa.add(omap);
                   
                   if ( debug>4)  log(func,"EVENT["+c+"]="+event+"| new object starts for  "+ident);
                }
                
            } else if (event == JsonParser.Event.START_ARRAY) { 
            
                if ( debug>4)  log(func,"EVENT["+c+"]="+event+"| object ends ");
                
                // An array adds a new list to the current pair's child list. Array elements still
                // become separate objects in pa through START_OBJECT.
                olist=new ArrayList<HashMap<String,String>>();
                ((ArrayList) omap[1]).add(olist);
               
            } else if (event == JsonParser.Event.END_OBJECT) {
                
                // Closing an object lowers depth (never below 0) and searches pa from the end for
                // the most recent map at that depth. Example: master at depth 0, child "a" at
                // depth 1; when "a" closes, depth is 0 and the master becomes current again, so
                // the keys that follow go to it.
                depth--;
                if (depth<0) {
                   depth=0;
                }
                for (int i=pa.size()-1;i>=0;i--) {
                   Object[] amap=(Object[])pa.get(i);
                   if ( ((String)((HashMap) amap[0]).get("myDepth")).matches(""+depth))  {
                       omap=amap;
                       i=-1;
                   }
                }
                
                ihash=(HashMap) omap[0];
                if ( debug>4)  log(func,"EVENT["+c+"]="+event+"| object ends -  new depth="+depth);
               
            } else if (event == JsonParser.Event.END_ARRAY) {
               
               if ( debug>4)  log(func,"EVENT["+c+"]="+event+"| array ends ");
               
            } else if (event == JsonParser.Event.KEY_NAME) {
                k=parser.getString();
                v="";
                if ( debug>4)  log(func,"EVENT["+c+"]="+event+"| new key="+k+"|   ==>o="+o+"|");
                // The key is registered with "" at once, so keys whose value is an object or an
                // array still show up in the map.
                ihash.put(k,"");
            } else if (event == JsonParser.Event.VALUE_TRUE) {
               if ( debug>4)  log(func,"EVENT["+c+"]=TRUE|   k=>"+k+"=true|");
               ihash.put(k,"true");
            } else if (event == JsonParser.Event.VALUE_FALSE) {
               if ( debug>4)  log(func,"EVENT["+c+"]=FALSE|   k=>"+k+"=false|");
               ihash.put(k,"false"); 
            }   else if (event == JsonParser.Event.VALUE_NULL) {
               if ( debug>4)  log(func,"EVENT["+c+"]=NULL|   k=>"+k+"=null|");
               ihash.put(k,"null");
            }
            else if (event == JsonParser.Event.VALUE_STRING || event == JsonParser.Event.VALUE_NUMBER) {
                // Numbers are read with getLong, which drops any fractional part.
                if (event == JsonParser.Event.VALUE_STRING) v=parser.getString();
                else v=""+parser.getLong();
                ihash.put(k,v);
                if ( debug>4)  log(func,"EVENT["+c+"]="+event+"|  k=>"+k+"="+v+"|");
            }
            c++;
        }
        
        
        /* correction of multiple Entries (like additional pairs of ident => value) */
        
        Object[] amap=(Object[])pa.get(0);
        // The master map's "identifier" field names the field whose value identifies each object.
        // If the master has no such field, ident is null, no key equals it, and no index entries
        // are made.
        ihash=(HashMap) amap[0];
        ident=ihash.get("identifier");
        // The master registers itself under "master" with index 0, so getMyProp("master", key)
        // reads the master's own fields.
        ihash.put("master", "0"); // means first entry from complete array 
        
        for (int i=1;i<pa.size();i++) {
            omap=(Object[])pa.get(i);
            Iterator<String> itter=((HashMap) omap[0]).keySet().iterator();
            String m=(String)((HashMap)omap[0]).get("myName");
            boolean query=false;
            while (itter.hasNext()) {
                k=itter.next();
                
                v=(String)((HashMap)omap[0]).get(k);
                
                // Values containing %%USER only switch on extra debug logging of the object's
                // fields.
                if (v.contains("%%USER")) {
                   query=true;
                   if ( debug>3)  log(func,"list["+i+"]["+m+"] ==> k="+k+"|  value=|"+v+"|   id("+((HashMap)omap[0]).get("id")+")");
                }
                
                if ( k.equals(ident)) {
                    if ( debug>4)  log(func,"list["+i+"]["+m+"] ==> k="+k+"|  value=|"+v+"|");
                   
                    // Index entries are space-separated lists of positions in pa. Example: objects
                    // 3 and 7 with the same identifier value X give the master entry X = "3 7".
                    String a=ihash.get(v);
                   
                    if (a == null) ihash.put(v, ""+i);
                    else ihash.put(v,a+" "+i);
                    
                } else if (k.equals("masterId")) {
                    // masterId is copied up into the master map. If several objects carry it, the
                    // last one wins.
                    ihash.put(k, v);
                }
            }
            if (query) { 
                itter=((HashMap) omap[0]).keySet().iterator();
                while(itter.hasNext()) {
                    k=itter.next();
                    v=(String)((HashMap)omap[0]).get(k);
                    if ( debug>4)  log(func,"query list["+i+"]["+m+"] ==> k="+k+"|  value=|"+v+"|");
                }
                
            }
            
        }
       
        if ( debug>4) {
            String id=getMyProp("master", "masterId");
            log(func,"check masterId :"+id+":");
            HashMap<String,String> iha=getMyProp(id);
            
            Iterator<String> itter=iha.keySet().iterator();
            
            while (itter.hasNext()) {
                k=itter.next();
                log(func,"k="+k+"|  value=|"+iha.get(k)+"|");
            }
        }
        
        return "";
    }
    
    /**
     * parses the data one level 
     * @param id
     * @param key
     * @return 
     */
    public static String getMyProp(String id, String key) {
        // Merges the maps registered under id and returns one field. It returns null when the
        // field is missing, and "" when any exception occurs, for example when id is not indexed
        // and the merged map is null.
        final String func="getMyProp(String id, String key)";
        try {
           
            HashMap<String,String> iha=getMyProp(id);
            String v=iha.get(key);
            if (debug>0) log(func," found value |"+v+"| from id:"+id+": and key:"+key+":");
            return v;
        } catch(Exception e) { 
            if (debug>0) {
               e.printStackTrace();
            }
            return "";
        }
    }
    
    /**
     * Looks up id in the master map and merges the maps at each listed index; for the same key,
     * later indices override earlier ones. Index 0 leaves amap on the master itself. An unknown id
     * makes split throw, and the method then returns null.
     */
    public static HashMap<String,String> getMyProp(String id) {
        final String func="getMyProp(String id)";
        try {
            HashMap<String,String> ahash=new HashMap<String,String>();
            Object[] amap=(Object[])pa.get(0);
            String[] sp=((String) ((HashMap) amap[0]).get(id)).split(" ");
            for (String sp1:sp) { 
                int i=Integer.parseInt(sp1);
                if ( i != 0 ) {
                  amap=(Object[])pa.get(i);
                }
                HashMap<String,String> ihash=(HashMap)amap[0];
                Iterator<String> it=ihash.keySet().iterator();
                while(it.hasNext()) {
                    String a=it.next();
                    ahash.put(a, ihash.get(a));
                    
                }
            }
            return ahash;
        } catch(Exception e) { 
            if (debug>0) {
               e.printStackTrace();
            }
            return null;
        }
    }
    
    // private functions 
    private static void printJsonObject(JsonObject jo) {
        // Walks the JsonObject tree depth-first and logs how many child objects each node has when
        // debug is above 4.
        if (jo == null) return;
        
        final String func="printJsonObject(JsonObject jo)["+jo+":"+jo.typ+"]";
        Iterator<String> itter=jo.map.keySet().iterator();
      
        int c=0;
        
        
        while(itter.hasNext()) {
            String f=itter.next();
            c++;
        }
        
        if (debug > 4) log(func +" has "+jo.jo.size() +" elements");
        
        for (JsonObject jo1 : jo.jo) {
            printJsonObject(jo1);
        }
        
    }
    
    /**
     * parse the key/value pairs from info 
     * will return a HashMap
     * @param info
     * @return 
     */
    private static HashMap<String,String> getValueList(String info) {
        final String func="Html::getValueList(String info) - ";
        
        HashMap<String,String> ar=new HashMap<String,String>();
        
        byte[] b=info.getBytes();
        
  
        for (int i=0;i<b.length;i++) {
            
            if (debug > 4) log(func," get "+b[i]+" char="+((char)b[i]));
           
        }
        
        return ar;
    }
    
    /**
     * will parse the given array info to a subarrays, will return an ArrayList
     * @param info
     * @return 
     */
    private static ArrayList getPropList(String info){
        // Splits info at each "[{" found after the first four bytes. The '[' is dropped and the
        // '{' starts the next piece. Example: "abcd[{x}" becomes "abcd" and "{x}". An empty or
        // null input gives an empty list.
        final String func="Html::getPropList(String info) - ";
        
        ArrayList<String> ar=new ArrayList<String>();
        
        if (info == null || info.isEmpty()) return ar;
        
        byte[] b=info.getBytes();
        
        StringBuilder sb=new StringBuilder();
  
        for (int i=0;i<b.length;i++) {
            
            if (i > 3 && b[i]== '[' && b[(i+1)] == '{') {
                ar.add(sb.toString());
                sb=new StringBuilder();
            } else {
              if (debug > 5) log(func," get "+b[i]+" char="+((char)b[i]));
              sb.append((char)b[i]);
            }
        }
        
        ar.add(sb.toString());
       
        return ar;
    }
    
    /**
     * Turns an epoch-millisecond string into Date.toString in the default time zone. The value
     * -2222 gives a single space, null gives "", and text that is not a number is returned as it
     * is.
     */
    private static String getDateL(String s) {
        if ( s == null) return "";
      
        try {
           Long l=Long.parseLong(s);
           if (l == -2222l) return " ";
           Date t=new Date(l);
           return t.toString();
        } catch(Exception e) {}
        
        return s;
    }
    
    /**
     * One Calendar shared by all getDateName calls, set again on each use.
     */
    private static Calendar cal=Calendar.getInstance();
    
    /**
     * Makes an anchor name from epoch milliseconds after removing a trailing "}," or "}]",
     * formatted as yyyyMMdd-hhmmss (hh is the 12-hour clock). Null or empty gives "misc", and
     * unparsable text is returned unchanged.
     */
    private static String getDateName(String s) {
        if ( s == null || s.isEmpty()) return "misc";
      
        try {
           
           cal.setTimeInMillis(Long.parseLong(s.replaceAll("\\},$","").replaceAll("\\}\\]$", "")));
           
           SimpleDateFormat sdf=new SimpleDateFormat("yyyyMMdd-hhmmss");
           
           return sdf.format(cal.getTime());
        } catch(Exception e) {}
        
        return s;
    }
    
    
    
    /**
     * Tries key, then altKey, in m1. Only when that gives nothing and m2 differs does it try the
     * same two keys in m2. A trailing `"{` is removed, and a missing value becomes "". m1 must not
     * be null because m1.equals is always called.
     */
    private static String getValue(String key, String altKey, HashMap<String,String> m1, HashMap<String,String> m2) {
        
        String f=null;
        
        if (m1 != null && !m1.isEmpty()) {
            f=m1.get(key);
            if (f == null) f=m1.get(altKey);
        }
        
        if (!m1.equals(m2) && f == null && m2 != null && !m2.isEmpty()) {
            f=m2.get(key);
            if (f == null) f=m2.get(altKey);
        }
        
        return (f==null) ? "" : f.replaceAll("\"\\{$", "");
    }
    
    /**
     * Returns the first non-empty piece after splitting on quotes and commas. Example:
     * `"abc","def"` gives abc. A null input gives "".
     */
    private static String getFirstValue(String f) {
        if ( f != null && !f.isEmpty()) {
           String[] sp=f.split("[\",]");
           for (int i=0;i<sp.length;i++) {
              f=sp[i];
              if ( !f.isEmpty()) i=sp.length;
           }
        }
        
        return (f==null) ? "" : f ;
    }
    
    /**
     * transform the bug report (from Bugdb) to CVS
     * @param info
     * @return 
     */
    private static String getBugCVSInfo(String info) {
         // Converts a bug report HTML table into header plus rows through BugEntryReport. Tokens
         // are the text between th, td, tr and table tags. Collection starts after the element
         // with id SummaryTab and stops at selectedbugsbottom.
         final String func="getBugCVSInfo(String info)";
        StringBuilder sb=new StringBuilder();
       
        String [] apt=BugEntryReport.apt;
        
        // The truncated flag is static on BugEntryReport. It is cleared here and set when the page
        // states that the 400-record limit was reached.
        BugEntryReport.truncated=false;
        
        Pattern pa=Pattern.compile("\\<th\\>|\\<\\/th\\>|\\<tr|\\<td\\>|\\<\\/td\\>|\\<table|\\<\\/table");
        
        Matcher ma=pa.matcher(info);
        
        ArrayList<BugEntryReport> list= new ArrayList<BugEntryReport>();
        
        boolean go=false;
        
        BugEntryReport br=null;
        
        int att=0;
        int start=0; 
        while (ma.find(start)) {
            String f=info.substring(start,ma.start());
            
            if (go) {
                if (f.contains("id=\"selectedbugsbottom\"")) {
                  go=false;
                } else {
                   
                   if (debug>2) log(func,"get with "+ma.group()+" AREA =>|"+f+"|<=");
                   
                   // A checkbox named rptnos starts a row. The text between the last two quotes is
                   // its VALUE. If that is not numeric, parseLong throws, no entry is made, and br
                   // stays on the previous entry.
                   if (f.contains("NAME=\"rptnos\" VALUE=\"")) {
                     String[] ap=f.split("\"");
                     try { 
                        long l=Long.parseLong(ap[ap.length-2]);
                        br = new BugEntryReport(ap[ap.length-2]);
                        list.add(br);
                        att=0;
                     } catch(Exception e) {}
                     
                   } else if ( br != null ) {
                       
                     if (f.contains("sorttable_customkey=\"")) {
                         // The cell carrying a sort key is stored as "reported", and column
                         // counting restarts at 1 for the cells after it.
                         br.update("reported", f,"\n",2);
                         att=1;
                     } else if (ma.group().matches("\\<\\/td\\>") && !f.contains("/pls/bug/") ) {
                         if (att<apt.length) {
                             if (debug>0) log(func,"get with "+ma.group()+" for "+apt[att]+"  found =>|"+f+"|<=");
                             br.update(apt[att],f);
                             att++;
                         }
                     }
                   }
                } 
                 
            } else if (f.contains("id=\"SummaryTab\"")) go=true;
            else if (f.contains("The maximum number of result records allowed for this report is 400.")) BugEntryReport.truncated=true;
            
            start=ma.end();
        }
        
        sb.append(BugEntryReport.getHead()).append("\n");
        
        // Drains the list in order, one report line per entry.
        while (list.size()>0) {
            sb.append(list.remove(0)).append("\n");
        }
        
        return sb.length()>0 ? sb.toString() : info;
    }
    
    
    
    /**
     * Parses a bug page line by line. In the head phase, label cells and the line after them
     * become bughead entries and the title gives the bug number and summary. After a line "<TT>",
     * note lines are grouped into notes. The head values are then cleaned and written into an HTML
     * page.
     */
    private static String getBugHtmlInfo(String info) {
        
        final String func="getBugHtmlInfo(String info)";
        
        String bug="badEntry";
        
        HashMap<String,String> bughead= new HashMap<String,String>();
        
        ArrayList <StringBuilder> nl=new ArrayList<StringBuilder>();
        
        bughead.put("srlist", "");
        bughead.put("BaseBugNo", "");
        
        StringBuilder note=null;
        
        String[] fp=info.split("\n");
        
        boolean head=true;
        
        for (int j=0;j<fp.length;j++) {
            if (head) {
               if (debug>3) log(func+"- head line =>|"+fp[j]+"|<=");
               // The exact line "<TT>" ends the head and starts the notes phase.
               if (fp[j].matches("<TT>")) head=false;
               else if (fp[j].contains(" align=\"left\">") && fp[j].endsWith("</td>")) {
                   
                   if (debug>2) log(func+"- TAG line =>|"+fp[j]+"|<=");
                   
                   String[] sp=fp[j].split(">");
                   // The label is the text after the first '>', with the closing tag and the one
                   // character before it removed, then with spaces taken out. Example:
                   // `...align="left">Base Bug No:</td>` gives BaseBugNo.
                   String tag=fp[j].substring(sp[0].length()+1, fp[j].length()-6).replaceAll(" ","");
                   
                   Pattern p=Pattern.compile("^[A-Za-z]");
                   if (p.matcher(tag).find()) {
                       
                       if (debug>1) log(func+"- TAG  =>|"+tag+"|<=  value =>|"+fp[j+1]+"|<=");
                       j++;
                       if ( !tag.matches("BaseBugNo") && !tag.matches("References")) {
                          // The value line loses its first 4 characters and, if longer than 5, its
                          // last 5. Example: `<td>2</td>` gives 2. An empty cell `<td></td>`
                          // leaves "</td>", which the cleanup below removes.
                          String v=fp[j].substring(4);
                          if ( v.length() > 5) v=v.substring(0,v.length()-5);
                          bughead.put(tag, v);
                       } else {
                          // For BaseBugNo, the number is taken from the link text on the line
                          // after the value line. References are not stored.
                          if (tag.matches("BaseBugNo") && fp[j+1].startsWith("<a")) {
                              j++;
                              sp=fp[j].split(">");
                              sp=sp[1].split("<");
                              bughead.put(tag,sp[0]);
                          }
                       }
                   } else if (debug>2) log(func+"- skip TAG  =>|"+tag+"|<=  char|"+tag.charAt(0)+"|");
               } else if (fp[j].startsWith("<title>")) {
                   // Example: `<title>Bug 123 - Crash on start</title>` gives bug 123. The summary
                   // starts two characters after the first '-', so Summary is "Crash on start".
                   String[] sp=fp[j].split(" ");
                   bug=sp[1];
                   sp=fp[j].split("-");
                   if (fp.length>11) bughead.put("Summary",fp[j].substring(sp[0].length()+2, fp[j].length()-"</title>".length()));                              
               } else if (fp[j].contains("'Other_Instance').focus();")) {
                   String[] sp=fp[j].split(">");
                   sp=sp[sp.length-2].split("<");
                   
                   if (bughead.get("srlist").isEmpty()) bughead.put("srlist",sp[0]);
                   else bughead.put("srlist",bughead.get("srlist")+","+sp[0]);
               }
            } else {
               if (debug>2) log(func+" NOTES LINE ==>|"+fp[j]+"|<==");
               // the attached SRs of the customer SR page are read like the head
               if (fp[j].contains("### BUG ATTACHED SR STARTS ###")) head=true;
               // a new note starts with a line beginning with *** or <b> *** 
               if (fp[j].startsWith("<b>*** ") || fp[j].contains("\\(CHG: ") || fp[j].startsWith("@ ***") || fp[j].startsWith("<b>  ***") || fp[j].startsWith("<b>@ ***")) {
                     // Starts a new note and keeps it as the current target. Later lines are
                     // appended until a closing TT tag or the next note start.
                     note= new StringBuilder();
                     nl.add(note);
                     note.append(fp[j]);
                  } else if (fp[j].startsWith("</TT>")) {
                     // After the closing TT tag, lines are ignored until another note start
                     // appears.
                     note=null;
                  } else if (note != null) {
                     note.append("\n").append(fp[j]);
                  }
                  
            }
        }
        
        // corrections 
        String[] sp={"SupRep","UpdatedBy","Assigned","FiledBy","FixBy"};
        
        // Person fields hold mailto links. The text before each "mailto:" or "?subject=" match is
        // checked, and the last piece that contains '@' is kept. Example: `<a
        // href="mailto:x@y?subject=z">` leaves x@y.
        for (String f:sp) {
           Pattern pa1 = Pattern.compile("mailto:|\\?subject=");
           int start = 0;       
           String v=bughead.get(f);
           if ( v != null) {
             Matcher ma = pa1.matcher(v);
             while (ma.find(start)) {
               String s = v.substring(start, ma.start());
               if (debug>2) log(func + " - correct "+f+" =>|" + s + "|<=");
               if (s.contains("@")) bughead.put(f,s);
               start=ma.end();
             }
           }
        }
        
        // For these fields, everything up to and including the first '>' is dropped.
        sp= new String[] {"O/S","TrackingGroups","Tags"};
        
        for (String f:sp) {
           Pattern pa1 = Pattern.compile(">");
           
           String v=bughead.get(f);
           if ( v != null) {
             Matcher ma = pa1.matcher(v);
             if (ma.find()) {
               String s = v.substring(ma.end());
               if (debug>2) log(func + " - correct "+f+" =>|" + s + "|<=");
               bughead.put(f, s);
             }
           }
        }
        
        // Any value containing </td> loses its last five characters. put on an existing key does
        // not change the map's structure, so the key iterator stays valid.
        Iterator<String> itter=bughead.keySet().iterator();
        
        Pattern pa1 = Pattern.compile("\\<\\/td\\>");
        
        while (itter.hasNext()) {
            String k=itter.next();
            String v=bughead.get(k);
            
            Matcher ma=pa1.matcher(v);
            if (ma.find()) {
                v=v.substring(0, v.length()-"</td>".length());
                bughead.put(k, v);
            }
            
        }
        
        StringBuilder sb=new StringBuilder();
        
        sb.append("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\" \"http://www.w3.org/TR/html4/loose.dtd>\n");
        
        String SUM=getValue("Summary","summary",bughead,bughead);
        
        sb.append("<html dir=\"ltr\" lang=\"en\">\n<head>\n <meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" >\n <meta name=\"author\" content=\"Tools Team\">\n");
        sb.append(" <title>Bug Viewer "+bug+" - "+SUM+"</title>\n</head>\n");
        sb.append("<body id=\"bugViewerBody\" >\n<center>\n");
        sb.append("<h1>").append(bug).append(" - ").append(SUM).append("</h1>");
        sb.append("<center><a href=\"https://bugtracker.example/pls/bug/webbug_edit.edit_info_top?rptno="+bug+"\" target=bug"+bug+">BugDB "+bug+"</a></center>\n");

        sb.append("\n<table id=\"contolHead\" width=\"90%\" summary=\"\" border=\"5\" cellspacing=\"5\" cellpadding=\"5\" >\n");
        sb.append("<tr><td width=\"100%\" ><table width=100% id=\"contolHead1\" summary=\"\" border=\"1\" cellspacing=\"1\" cellpadding=\"1\" >\n");
        sb.append("    <tr><td>Bug</td><td>").append(bug).append("</td><td>Summary</td><td colspan=3 >").append(SUM).append("</td></tr>\n");
        sb.append("    <tr><td>Base Bug</td><td>").append(bughead.get("BaseBugNo")).append("</td><td>Severity</td><td>").append(bughead.get("Severity")).append("</td><td>Status</td><td>").append(bughead.get("Status")).append("  /  Dev Priority: ").append(bughead.get("DevPri")).append("</td></tr>\n");
        sb.append("    <tr><td>Assigned</td><td>").append(bughead.get("Assigned")).append("</td><td>Updated</td><td>").append(bughead.get("Updated")).append("</td><td>UpdatedBy</td><td>").append(bughead.get("UpdatedBy")).append("</td></tr>\n");
        sb.append("    <tr><td>Supplier</td><td>").append(bughead.get("SupRep")).append("</td><td>Filed</td><td>").append(bughead.get("Filed")).append("</td><td>FiledBy</td><td>").append(bughead.get("FiledBy")).append("</td></tr>\n");
        sb.append("    <tr><td>Product</td><td>").append(bughead.get("Product")).append("</td><td>Version</td><td>").append(bughead.get("Version")).append("</td><td>Component</td><td>").append(bughead.get("Component")).append("/").append(bughead.get("SubComp")).append(" ").append(bughead.get("CompVer")).append("</td></tr>\n");
        sb.append("    <tr><td>Publish</td><td>").append(bughead.get("Publish")).append("</td><td>Security</td><td>").append(bughead.get("SecurityVulnerability")).append(" - ").append(bughead.get("SecurityCompliance")).append("</td><td>Fixed</td><td>").append(bughead.get("FixBy")).append("- ").append(bughead.get("FixedVer")).append("</td></tr>\n");
        sb.append("    <tr><td>Gen/Prt</td><td>").append(bughead.get("Gen/Prt")).append("</td><td>OS</td><td>").append(bughead.get("O/S")).append("</td></tr>\n");
        // The first note is shown as the description, using only its body.
        sb.append("    <tr><td colspan=6>Description:\n").append((nl.size()>0) ? getBugNote(nl.get(0),false) : "empty").append("</td></tr>\n");
        sb.append("    <tr><td colspan=6>Attached SR: \n");
        String list=bughead.get("srlist");
        
        if ( list != null && !list.isEmpty()) {
           String[] mp=list.split(",");
           for (String mp1:mp) {
               sb.append("<a href=\"https://portal.internal.example/mosspui/src/sr/viewer/index.html#/"+mp1+"\" target=SR"+mp1+" >"+mp1+"</a> "); 
           }
        }
               
        sb.append("</td></tr>  </table>\n</td></tr>\n");
        sb.append("<tr><td width=\"100%\" ><table width=100% id=\"notesTab\" summary=\"\" border=\"1\" cellspacing=\"1\" cellpadding=\"1\" >");
        
        // Notes are written in the reverse of their page order.
        for(int i=nl.size()-1;i >= 0 ;i--) {
            sb.append("<tr><td width=\"100%\" >").append(getBugNote(nl.get(i), true)).append("</td></tr>\n");
            
        }
       
        sb.append("</table> \n</td></tr>\n");
        
        sb.append("<tr align=\"right\" valign=\"right\" ><td >powered by Service Tool - Version "+Version.getVersion()+" - "+getServiceDate()+"</td></tr>\n");
        
        sb.append("</table>\n</center>");
        // The head fields are repeated as "key: value" lines inside an HTML comment, so they can
        // be read back from the saved page.
        sb.append("\n<!-- SERVICE-IDS IN THIS BUG\n");
        itter=bughead.keySet().iterator();
        while(itter.hasNext()) {
            String k=itter.next();
            sb.append(k).append(": ").append(bughead.get(k)).append("\n");
        }
        
        sb.append("-->\n</body>\n</html>\n");
        
        // When debug is 0 and the head map is empty, the raw input is returned instead of the
        // page.
        return (debug == 0 ) ? (bughead.isEmpty()) ? info : sb.toString() : sb.toString();
    }
    
    /**
     * returns the body of a bug note
     * return the whole note if the param full is true
     * @param aw
     * @param full
     * @return 
     */
    private static String getBugNote(StringBuilder aw, boolean full) {
        
        // Empty or null notes give "". Otherwise BugNote parses the text, and full selects the
        // whole rendered note instead of only the body.
        if (aw == null || aw.length() == 0) return "";
        
        BugNote b=BugNote.parse(aw.toString());
        
        return (full) ? b.toString() : b.getBody();
    }
    
    // SR 
    // ----------------------------------------
    
    public static HashMap<String,String> buglist = new HashMap<String,String>();
    /**
     * notelist, srlist and buglist map each detected ID to itself. SRNote, srNote and
     * getSelectBugs fill them, SR conversion clears them first, and they drive hyperlinking and
     * the footer ID lists.
     */
    public static HashMap<String,String> notelist = new HashMap<String,String>();
    public static HashMap<String,String> srlist = new HashMap<String,String>();
    /**
     * Copy of the field map of the most recent SR conversion, filled at the end of getSRHtmlInfo.
     */
    public static HashMap<String,String> sr = new HashMap<String,String>();
    
    /**
     *  this function will return the sr html view 
     *  incl. the notes and the service history
     * @param info
     * @return 
     */
    private static String getSRHtmlInfo(String info) {
        
        // Splits the input at ### markers into the SR JSON, the notes JSON, the bugs JSON and the
        // history records. getSelect parses the SR and notes parts into maps. The page is built
        // from them, each note is rendered and hyperlinked, and the IDs found on the way are
        // linked and listed in a footer comment.
        final String func="getSRHtmlInfo(String info)";
        
        StringBuilder sb=new StringBuilder();
        
        // remove results 
        buglist.clear();
        notelist.clear();
        srlist.clear();
        
        HashMap<String, String> file= new HashMap<String, String>();
        
        HashMap<String,String> m = new HashMap<String,String>();
        HashMap<String,String> n1= new HashMap<String,String>();
        
        // The static result maps are emptied first, so IDs from an earlier SR do not leak into
        // this page.
        sr.clear();
        
        Pattern fa=Pattern.compile("###NOTES BEGIN###|###NOTES END##|###SRHISTORY BEGIN##|###SRHISTORY END##|###COUNT |###BUGS BEGIN###|###BUGS END###");
        
        
        Matcher ma=fa.matcher(info);
        int start=0;
        
        ArrayList<String> srhlist=new ArrayList<String>();
        
        StringBuilder srb= new StringBuilder();
        StringBuilder sno= new StringBuilder();
        StringBuilder srbugs= new StringBuilder();
        
        while (ma.find(start)) {
            if (debug>2) log(func," found =>|"+ma.group()+"| from "+start+" to "+ma.start());
            // start moves to the end of each marker, so every segment is the text between two
            // consecutive markers. Example: "S###NOTES BEGIN###N###NOTES END##" gives srb = S and
            // sno = N.
            if (ma.group().matches("###NOTES BEGIN###")) srb.append(info.substring(start,ma.start()));
            else if (ma.group().matches("###NOTES END##")) sno.append(info.substring(start,ma.start()));
            else if (ma.group().matches("###BUGS BEGIN###")) srbugs=new StringBuilder();
            else if (ma.group().matches("###BUGS END###")) srbugs.append(info.substring(start, ma.start()));
            else if (ma.group().matches("###SRHISTORY BEGIN##")) srhlist=new ArrayList<String>();
            else if (ma.group().matches("###SRHISTORY END##") || ma.group().matches("###COUNT ") ) srhlist.add(info.substring(start, ma.start()));
                       
            start=ma.end();
        }
        
        if (debug>4) log(func+" SR|"+srb.toString()+"|SR END");
            
        ArrayList ar=new ArrayList();
        
        // The SR fields go into m. Collaboration child SRs get their own maps in ar.
        getSelect("sr",srb.toString(),m,ar);
        
        if (debug>2) log(func +" SRBUGS|"+srbugs.toString()+"|SRBUGS END");
        
        if (srbugs.length() > 0) getSelectBugs(srbugs.toString());
        
        if (debug>4) log(func +"NOTES|"+sno.toString()+"|NOTES END");
       
        ArrayList<HashMap<String,String>> arn=new ArrayList<HashMap<String,String>>();
        // Each activityComments key starts a new map in arn, one map per note.
        getSelect("note",sno.toString(), n1, arn);
        
        // the attachment names in the activities are the files of the SR
        Matcher fm=Pattern.compile("\"fileName\":\"([^\"]+)\"").matcher(sno);
        while (fm.find()) file.put(fm.group(1), fm.group(1));
        // The set of names from the map keys, so each file appears once.
        files=new ArrayList<String>(file.keySet());
        
        if (debug>3) log(func +"array notesize arn:"+arn.size());
       
        sb.append("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\" \"http://www.w3.org/TR/html4/loose.dtd>\n");
        
        // Passing m twice means only m is consulted. The display name is tried first, then the
        // JSON name.
        String SR=escapeHtml(getValue("SR #","srNumber",m,m));
        String SUM=escapeHtml(getValue("Summary","summary",m,m));
        String parent=escapeHtml(getValue("parentSRNumber","parentSRNumber",m,m));
       
        sb.append("<html dir=\"ltr\" lang=\"en\">\n<head>\n <meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" >\n <meta name=\"author\" content=\"Tools Team\">\n");
        sb.append(" <title>SR Viewer "+SR+" - "+SUM+"</title>\n");
        // The embedded script shows or hides every element with a given id; the ODM, EMAIL and
        // NOTES ids repeat once per note. show toggles the matching Show/Hide link pair, and
        // loading starts with all notes visible.
        sb.append("<script typ=\"javascript\" >\n");
        sb.append("function view(tag,vis)\n{");
        sb.append("  var elements = document.getElementsByTagName(\"*\"); //document.getElementById(tag);\n");
        sb.append("   //alert(\"found \"+elements.length+\" element\"); \n");
        sb.append("   for(var i=0; i<elements.length; i++) { \n");
        sb.append("      //alert(\"found \"+elements[i].name);\n");
        sb.append("      if ( elements[i].id == tag ) {\n");
        sb.append("         //alert(\"found \"+tag); \n");
        sb.append("         if ( vis ) {\n");
        sb.append("             elements[i].style.display = '';\n");
        sb.append("         } else {\n");
        sb.append("             elements[i].style.display = 'none';\n");
        sb.append("         }\n");
        sb.append("      }\n");
        sb.append("   }\n");
        sb.append("}\n");
        sb.append("function show(id,val)\n{\n");
        sb.append("    view(id, val);\n");
        sb.append("    var s=id+\"Show\"; var h=id+\"Hide\"; \n");
        sb.append("    if (val) { ");
        sb.append("      //alert(\"show:\"+h+\" hide:\"+s);\n");
        sb.append("      view(h, true);  view(s, false); ");
        sb.append("    }else {\n");
        sb.append("      //alert(\"show:\"+s+\" hide:\"+h);\n");
        sb.append("      view(h, false);  view(s, true); ");
        sb.append("    }\n");
        sb.append("}\n");
        sb.append("function setPos(id,di)\n{");
        sb.append("    var a=document.getElementById(id);\n");
        sb.append("    var b=document.getElementById(di);\n");
        sb.append("        b.style.position = \"absolute\";\n");
        sb.append("        b.style.top  = a.style.top ; \n");
        sb.append("        b.style.left = a.style.left; \n");
        sb.append("}\n");
        sb.append("function loading()\n{\n");
        sb.append("   view('ODMShow'  ,false);  view('ODMHide'  ,true);  //setPos('ODMShow',   'ODMHide');\n");
        sb.append("   view('EMAILShow',false);  view('EMAILHide',true);  //setPos('EMAILShow', 'EMAILHide');\n");
        sb.append("   view('NOTESShow',false);  view('NOTESHide',true);  //setPos('NOTESShow', 'NOTESHide');\n");
        sb.append("}\n");
        sb.append("</script>\n");
        sb.append("</head>\n"); 
        sb.append("<body id=\"srViewerBody\" onLoad=\"javascript:loading();\" >\n<a name=\"top\"></a>");
        sb.append("<center>\n<h1>"+SR+" - "+SUM+"</h1> &nbsp; <a href=\"https://portal.internal.example/mosspui/src/sr/viewer/index.html#/"+SR+"/false\" target=MOS >(in MOS)</a><br>\n");
        
        sb.append("<table id=\"contolHead\" width=\"90%\" summary=\"\" border=\"5\" cellspacing=\"5\" cellpadding=\"5\" >\n");
        sb.append("<tr><td><table width=100% id=\"contolHead1\" summary=\"\" border=\"1\" cellspacing=\"1\" cellpadding=\"1\" >\n");
        // A non-empty parent SR number labels this SR as a collaboration and names the parent in
        // the summary cell.
        sb.append("<tr><td>"+ ((parent.isEmpty()) ? "SR" : "Collab")+"</td><td>"+SR+"</td><td>Summary</td><td colspan=3>"+SUM+((parent.isEmpty()) ? "" : " ( Parent "+parent+" )")+"</td></tr>\n");
        sb.append("<tr><td>7x24</td><td>"+escapeHtml(getValue("24x7","requestFullSupportFlag",m,m))+"</td><td>Severity</td><td>"+escapeHtml(getValue("Severity","severity",m,m))+"</td><td>Status</td><td>"+escapeHtml(getValue("Status","status",m,m))+"/"+escapeHtml(getValue("Substatus","subStatus",m,m))+"</td></tr>\n");
       
        sb.append("<tr><td>Customer</td><td>").append(escapeHtml(getFirstValue(getValue("Account","accountName",m,m)))).append("</td>").append("</td><td>Country</td><td>")
                .append(escapeHtml(getFirstValue(getValue("country","primaryContactCountry",m,m)))).append("</td><td>Time Zone</td><td>").append(escapeHtml(getFirstValue(getValue("contactTimeZone","timezone",m,m)))).append("</td></tr>\n");
        
        String t=escapeHtml(getValue("srContactMethod","srContactMethod",m,m));
        
        sb.append("<td>Contact</td><td>"+escapeHtml(getValue("lastName","contactLastName",m,m))+",  "+escapeHtml(getValue("firstName","contactFirstName",m,m))+"</td><td>"+t+"<td>"+escapeHtml(getValue("Email","contactEmail",m,m))+"</td><td>"+escapeHtml(getFirstValue(getValue("Phone #","contactPhone",m,m)))+"&nbsp;</td></tr>\n");
        // These fields are read straight from m, so a missing one is shown as the text "null" by
        // escapeHtml.
        sb.append("<td>Alt Contact</td><td>"+escapeHtml(m.get("Alt Cont Last"))+",  "+escapeHtml(m.get("Alt Cont First"))+"</td><td>"+t+"<td>"+escapeHtml(m.get("Alt Cont Email"))+"&nbsp;</td><td>"+escapeHtml(m.get("Alt Cont Phone"))+"&nbsp;</td></tr>\n");

        // head is filled only by getSRHtmlInfoOld. Unless that ran earlier and reset was not
        // called after it, the Service Team cell is empty here.
        t=head.get("Service Team");
        
        if (t == null) t="";
        else t=t.replaceAll(",", "<br/>");

        sb.append("<tr><td>Owner</td><td>"+escapeHtml(getValue("Owner","owner",m,m))+"</td><td>Service Team</td><td colspan=3>"+t+"&nbsp;</td></tr>\n");
        sb.append("<tr><td>Group</td><td>"+escapeHtml(getValue("ownerGroup","Group",m,m))+"</td><td>Product</td><td>"+escapeHtml(getFirstValue(getValue("Product","product",m,m)))+"  "+escapeHtml(getFirstValue(getValue("Product Ver","productVersion",m,m)))+"</td><td>Component<td>"+escapeHtml(getFirstValue(getValue("Component","component",m,m)))+" / "+escapeHtml(getFirstValue(getValue("Sub Component","category",m,m)))+"&nbsp;</td></tr>\n");
        sb.append("<tr><td>Platform</td><td>"+escapeHtml(getFirstValue(m.get("platform")))+"/"+escapeHtml(getFirstValue(m.get("platformVersion")))+"</td><td>DB</td><td>"+escapeHtml(getFirstValue(getValue("DB","databaseProduct",m,m)))+"  "+escapeHtml(getFirstValue(getValue("databasePlatform","databasePlatform",m,m)))+"</td><td>Serial<td>"+escapeHtml(getFirstValue(m.get("Serial Number")))+"&nbsp;</td></tr>\n");
        sb.append("<tr><td>Created</td><td>"+escapeHtml(getDateL(getValue("Created","created",m,m)))+"</td><td>Updated</td><td>"+escapeHtml(getDateL(getValue("updated","updatedDate",m,m)))+" by "+escapeHtml(getValue("Updated By","updatedBy",m,m))+"</td><td>Init Response<td>"+escapeHtml(getDateL(getValue("Init Resp Done","initResponseDone",m,m)))+"&nbsp;</td><tr>\n");
        sb.append(  "<tr><td>Next Response<td>"+escapeHtml(getDateL(getValue("nextResponseDue","nextResponseDue",m,m)))+"&nbsp;"
                       + "</td><td>Solution Impl<td>"+escapeHtml(getDateL(getValue("Sol Impl Dt","solutionImpl",m,m)))+"&nbsp;"
                       + "</td><td>Closing</td><td>"+escapeHtml(getDateL(getValue("Closed Dt","closedDate",m,m)))+"&nbsp;</td></tr>\n");
        // The description is escaped first, then its literal \n and \t sequences become real
        // newlines and tabs.
        sb.append(  "<tr><td>Description</td><td colspan=5>"+escapeHtml(getValue("Description","description",m,m)).replaceAll("\\\\n", "\n").replaceAll("\\\\t", "\t")+"</td></tr>\n");
        
        // At high debug levels the raw head map is dumped, two fields per row.
        if (debug > 6) {
            Iterator<String> itter=head.keySet().iterator();
            while(itter.hasNext()) {
                String k=itter.next();
                sb.append("<tr align=\"left\"  ><td width=150px>");
                sb.append(k).append("</td><td width=300px >").append(head.get(k)).append("&nbsp;");
                sb.append("</td>\n<td width=150px>");
                if (itter.hasNext()) { 
                    k=itter.next();
                    sb.append(k).append("</td><td width=300px >").append(head.get(k)).append("&nbsp;");
                } else {
                    sb.append("&nbsp;</td><td> ");
                }
                sb.append("</td></tr>\n");
            }
        }  
        
        sb.append(" </table>\n</td></tr>");
        
        sb.append("<tr><td>");
        sb.append("<table id=\"contolNotes\" width=\"100%\" summary=\"\" border=\"1\" cellspacing=\"1\" cellpadding=\"1\" >\n");
        
        sb.append("<tr><td><table id=\"NotesHead\" width=\"100%\" summary=\"\" border=\"1\" cellspacing=\"1\" cellpadding=\"1\" >\n<TR>\n<td>NOTES</td>\n"
                + "<td><div id=\"ODMShow\"   name=\"ODMShow\"   ><a href=\"#\" onClick=\"javascript:show('ODM',   true);  return false;\" >show ODM</a></div><div id=\"ODMHide\"   name=\"ODMHide\"   ><a href=\"#\" onClick=\"javascript:show('ODM',   false); return false;\" >hide ODM</a></div></td>\n"
                + "<td><div id=\"EMAILShow\" name=\"EMAILShow\" ><a href=\"#\" onClick=\"javascript:show('EMAIL', true);  return false;\" >show EMAIL</a></div><div id=\"EMAILHide\" name=\"EMAILHide\" ><a href=\"#\" onClick=\"javascript:show('EMAIL', false); return false;\" >hide EMAIL</a></div></td>\n"
                + "<td><div id=\"NOTESShow\" name=\"NOTESShow\" ><a href=\"#\" onClick=\"javascript:show('NOTES', true);  return false;\" >show NOTES</a></div><div id=\"NOTESHide\" name=\"NOTESHide\" ><a href=\"#\" onClick=\"javascript:show('NOTES', false); return false;\" >hide NOTES</a></div></td>\n"
                + "<td> <a href=\"#history\">goto service history</a> </td></tr>\n"
                + "</table>\n</td></tr>\n");
        
        StringBuilder an = new StringBuilder();
        // SRNote adds the note and SR IDs it finds to the static lists. This loop therefore has to
        // finish before the linking loops below, so that IDs from every note are available.
        for (HashMap<String,String> arn1:arn) {
            if ( !arn1.isEmpty()) {
               an.append("<tr><td>\n").append( replaceWithATag(SRNote(arn1),SR)).append("</td></tr>");
             
            }
        }
        
        an.append("<tr><td><a name=\"history\"></a>\n<a href=\"#top\">goto top</a>\n<pre><code>\nSERVICE HISTORY of the last 31 days\n\n")
                .append(escapeHtml(getHistory(srhlist))).append("\n</code></pre></td></tr>\n");
       
        StringBuilder am=new StringBuilder();
      
        am.append("<tr align=\"right\" valign=\"right\" ><td >powered by Service Tool - Version "+Version.getVersion()+" - "+getServiceDate()+"</td></tr>\n");
        am.append("</table>\n</center>\n");
        am.append("<!-- SERVICE-IDS IN THIS SR");
        am.append("\nsrlist:");
        
        
        // Each collected ID is listed in the footer and also linked everywhere it occurs in the
        // notes HTML. replaceId rebuilds the whole buffer once per ID.
        Iterator<String> itter=srlist.keySet().iterator();
        
        while (itter.hasNext()) {
            String id=itter.next();
            am.append(" ").append(id);  // replace inline also
            an=replaceId(id, an);
        }
        
        am.append("\nbuglist:");
        itter=buglist.keySet().iterator();
        while(itter.hasNext()) {
            String id=itter.next();
            am.append(" ").append(id);
            an=replaceId(id, an);
        }
        
        am.append("\nnotelist:");
        itter=notelist.keySet().iterator();
        while(itter.hasNext()) {
            String id=itter.next();
            am.append(" ").append(id);
            an=replaceId(id, an);
        }
 
        sb.append(an.toString()).append(am.toString());
        itter=m.keySet().iterator();
        while(itter.hasNext()) {
            String k=itter.next();
            // "-->" inside a value is escaped so it cannot end the HTML comment early. Each field
            // is also copied into sr.
            sb.append("\n").append(k).append(": ").append(m.get(k).replaceAll("-->", "--&gt;"));
            sr.put(k,m.get(k)); 
        }
        
        sb.append("\n-->\n");
        sb.append("</body>\n</html>");
        
        return sb.toString();
    }
    
    /**
     * returns the service date 
     * @return 
     */
    private static String getServiceDate() {
        // Current time in the default zone, used in the page footer.
        return new SimpleDateFormat(" d MMM yyyy HH:mm:ss ").format(new Date());
    }
    
    /**
     * builds the text tables of the closed and open SRs from the service history lines
     */
    public static String getHistory(ArrayList<String>  arl) {
        // Parses each history record into a map and sorts it into the closed or the open list by
        // its status, then prints two tab-separated tables. The caller's list is emptied as it is
        // read.
        final String func="Html::getHistory(ArrayList<String>)";
        String k;
        String v;
       
        ArrayList<HashMap<String,String>> open=new ArrayList<HashMap<String,String>>();
        ArrayList<HashMap<String,String>> closed=new ArrayList<HashMap<String,String>>();
        
        // The same style of JSON separators as the other parsers. The text between two matches is
        // one token.
        Pattern pa=Pattern.compile("\\{\"|\"\\}\\],\"|\":\\{\"|\":\\[\\{\"|\":\"|\",\"|\":|,\"");
        
        int c=0;
        HashMap<String,String> smap=null;
        String t;
        String unt;
        
        while(arl.size() > 0) {
            c++;
            String l=arl.remove(0);
            if (l.isEmpty()) {
               if ( debug >2 ) log(func + " - skipping empty line");
               continue;
            }
           
            unt="";
           
            Matcher ma=pa.matcher(l);
            int start=0;
            v="";
            k="";
            
            int co=0;
            
            while(ma.find(start)) {
               t=l.substring(start,ma.start());
               if ( debug > 2 ) log(func + "["+c+"] from start:"+start+" to:"+ma.start()+" with group =>"+ma.group()+"<= getting  =>|"+t+"|<= ");
               if ( unt.isEmpty() ) {
                   // A "summary" token starts a new record. Its value is collected token by token
                   // until the name resolutionCode appears. status is preset to "", so the record
                   // is not sorted before its real status arrives.
                   if ( t.matches("summary")) {
                       smap=new HashMap<String,String>();
                       unt="resolutionCode";
                       v="";
                       k=t;
                       smap.put(k, v);
                       co=1;
                       smap.put("status", v);
                       if ( debug>1) log(func + " - k="+k+"|   v="+v+"|");
                   } else if (t.matches("description")) {
                       k=t;
                       v="";
                       smap.put(k, v);
                       co++;
                       unt="priority";
                       if ( debug>1) log(func + " - k="+k+"|   v="+v+"|");
                   } else {     
                       // Outside the two multi-token fields, tokens alternate between key and
                       // value by the parity of co. Example: SRNumber, 3-1, status, Closed stores
                       // SRNumber=3-1, then status=Closed, and the record goes to the closed list.
                       if (co%2 == 0) {
                           v=t;
                       } else {
                           k=t;
                           v="";
                       }
                       if ( debug>1) log(func + " - k="+k+"|   v="+v+"|");
                       if ( smap != null) {
                           smap.put(k,v);
                           // A record is added each time status receives a non-empty value.
                           if ( k.matches("status") && !v.isEmpty() ) {
                               ((v.matches("Closed")) ? closed : open).add(smap);
                           }
                       }
                       co++;
                   }
               } else if (unt.matches("resolutionCode")) {
                   if (t.matches("resolutionCode")) {
                      k=t;
                      // co=2 makes the next token the value of resolutionCode. Likewise co=4 after
                      // priority.
                      co=2;
                      unt="";
                      smap.put(k, "");
                   } else {
                      v=smap.get(k);
                      if ( v.isEmpty() ) {
                         smap.put(k, t);
                      } else {
                         // Tokens inside summary or description are joined with the separator that
                         // ended them, which rebuilds text that itself contained separators.
                         smap.put(k, v+ma.group()+t );
                      }
                      if ( debug>1) log(func + " - k="+k+"|   v="+smap.get(k)+"|");
                   }
               } else if (unt.matches("priority")) {
                   if (t.matches(unt)) {
                       k=t;
                       co=4;
                       unt="";
                       smap.put(k, "");
                       if ( debug >0) log(func + " - k="+k+"|   v="+smap.get(k)+"|");   
                   } else {
                       v=smap.get(k);
                       if ( v.isEmpty() ) {
                          smap.put(k, t);
                       } else {
                           smap.put(k, v+ma.group()+t);
                       }
                       if ( debug>1) log(func + " - k="+k+"|   v="+smap.get(k)+"|");
                   }
               }
               if ( start < ma.end()) {
                   
                  start=ma.end();
                  // Reading stops once start reaches the last character of the record.
                  if ( start >= l.length() -1) break;
               } else start ++;
            }
           
            
        }
        
        StringBuilder sb=new StringBuilder();
        
        if (!closed.isEmpty()) {
           sb.append("closed issues\n");
           sb.append("\tSR Number").append("\tDate closed" ).append("\tClosing State").append("\t\t\tSummary").append("\n");
        
           for (int i=0;i<closed.size();i++) {
               smap=closed.get(i);
               v=smap.get("closedDate");
               if (v != null) {
                   // Only the first space-separated word of the date is shown.
                   String[] ap=v.split(" ");
                   v=ap[0];
               }
               String s=smap.get("sub-Status");
               // sub-Status is padded to 28 characters so the summary column lines up. Each record
               // that reaches a table must have a sub-Status.
               if ( s.length() < 28) {
                  StringBuilder ap=new StringBuilder();
                  ap.append(s);
                  while (ap.length()<28) {
                    ap.append(" "); 
                  }
                  s=ap.toString();
               }
               sb.append("\t").append(smap.get("SRNumber")).append("\t").append(v).append("\t").append(s).append("\t").append(smap.get("summary")).append("\n");
           }   
        }
        
        if (!open.isEmpty()) {
           if (!closed.isEmpty()) sb.append("\n\n\n"); 
           sb.append("open issues\n");
           sb.append("\tSR Number").append("\tDate created").append("\tOpen State").append("\t\t\tSummary").append("\n");
           for (int i=0;i<open.size();i++) {
               smap=open.get(i);
               v=smap.get("created");
               if (v != null) {
                   String[] ap=v.split(" ");
                   v=ap[0];
               }
               String s=smap.get("sub-Status");
               if ( s.length() < 28) {
                  StringBuilder ap=new StringBuilder();
                  ap.append(s);
                  while (ap.length()<28) {
                    ap.append(" "); 
                  }
                  s=ap.toString();
               }
               sb.append("\t").append(smap.get("SRNumber")).append("\t").append(v).append("\t").append(s).append("\t").append(smap.get("summary")).append("\n");
           }
        }
        
        return sb.toString();
    }
    
    /**
     * this function will replace all ID strings in each line  with  the related hyperlink
     * @param id
     * @param ab
     * @return 
     */
    private static StringBuilder replaceId(String id, StringBuilder ab) {

        // The ID is matched literally through Pattern.quote. Its kind is chosen in the order SR,
        // note, bug, and each occurrence is wrapped in a link to the matching viewer.
        StringBuilder sb = new StringBuilder();
        Pattern pa= Pattern.compile(Pattern.quote(id));

        Matcher ma = pa.matcher(ab.toString());
              
        int start=0;

        boolean isSR=isSRid(id);
        boolean isNote=(isSR) ? false : isNoteid(id);
        boolean isBug=(isSR || isNote) ? false : isBugid(id);
        
        
        // The first find only tests whether any occurrence exists. find(start) then resets the
        // matcher and walks through every occurrence from the beginning.
        if (ma.find() ) {
            try {

              while ( ma.find(start)) {
                sb.append(ab.subSequence(start,ma.start()));
                if (isSR) sb.append("<a href=\"https://portal.internal.example/mosspui/src/sr/viewer/index.html#/"+id+"/false\"   target=SR"+id+"   >").append(id).append("</a>");
                else if (isNote) sb.append("<a href=\"https://portal.internal.example/epmos/faces/ui/km/DocumentDisplay.jspx?id="+id+"\" target=NOTE"+id+" >").append(id).append("</a>");
                else if (isBug)  sb.append("<a href=\"https://bugtracker.example/pls/bug/webbug_edit.edit_info_top?rptno="+id+"\"     target=BUG"+id+"  >").append(id).append("</a>");
                start=ma.end();
              }
              // Appends the text after the last occurrence.
              if (start < ab.length()) sb.append(ab.substring(start));
            } catch (Exception e) { return ab; }
        } else sb.append(ab.toString());

        return sb;
          
    }
    
    // this function will set http Links 
    private static StringBuilder replaceWithATag(String ab, String SR) {
       // Splits the text at whitespace and tries each word as a java.net.URL. Words that are not
       // URLs make the constructor throw and are copied unchanged. Each separator is put back
       // before the next word.
       final String func="replaceWithATag(String ab)";
       
       StringBuilder sb = new StringBuilder();
       Pattern pa1 = Pattern.compile("\n|\r|\t| ");
       
       Matcher ma = pa1.matcher(ab);
       
       int start = 0;
       
       String f;
       
       String next="";
       
       while (ma.find(start)) {
           
           if (sb.length() > 0) sb.append(next);
           
           String a = ab.substring(start, ma.start());
           
           try {
               if ( debug>3 ) log(func+" testing a|"+a+"|");
               URL u = new URL(a);
               
               String h=u.getHost().toLowerCase();
               
               // Hosts in the listed domains are sent to the catch block by throwing, so they stay
               // plain text instead of becoming links.
               if (h.endsWith("internal.example") || h.matches("bugtracker.example") || h.matches("support.oracle.com") || h.endsWith("oracle.mobi")) throw new RuntimeException("excluded");
           
               // Quotes are escaped inside the href. The link target is the host name, so links to
               // the same host open in the same window.
               f="<a href=\"" + a.replace("\"", "&quot;") + "\" target=\"" + h + "\" >" + a + "</a>";
            
               sb.append(f);
               
               if (debug>1) log(func+" - replaced to |" + f + "|");
           } catch (Exception e) {
              if (debug > 2) log(func + "not replaced");
              sb.append(a);
           }
           
           next=ma.group();
           
           start = ma.end();
       }
       
       // The text after the last whitespace is appended as it is, without a URL check.
       if ( start < ab.length() ) sb.append(ab.substring(start));
       return sb;
    }
    
      
    /**
     * Generic JSON-like string to map. A short token with no spaces, read while no key is pending,
     * becomes a key registered with "". The next token is appended as its value.
     */
    public static HashMap<String,String> getMap(String info){
      final String func="getMap(String info)";
      Pattern pa1 = Pattern.compile("\"\\},\"|\":\"|\\{\"|\",\"|\":|,\"|\\[|\"\\}\\]|\"\\},|\",\"");

      HashMap<String,String> mp=new HashMap<String,String>();

      Matcher ma = pa1.matcher(info);
      String k="";
      String last="";
      String lgrp="";
      int start=0;
      while (ma.find(start)) {
         String s = info.substring(start, ma.start());
         if ( debug > 2 ) log(func + " find =>|" + s+"|");
         if (k.isEmpty() && s.length() < 40) {
            if (s.length() < 40 && !s.contains(" ")) {
             if ( !s.isEmpty()) {
               k=s;
               mp.put(k, "");
               if (debug>0) log(func + " find key =>|" + k+"|");
             }
            } else {
               if (debug>1) log(func + " set last =>|" + last + "| as key");
               k=last;
               mp.put(k, mp.get(k)+lgrp);     // because the last line groups where not added 
            }
         } else {
              // A value token that arrives with no pending key continues the previous key. The
              // separator that ended the previous value is put back first.
              if (k.isEmpty()) {
                  k=last;
                  mp.put(k, mp.get(k)+lgrp);
              }
              if ( debug > 1 ) log(func + " find value =>|" + k+"="+s+"|");
              
              StringBuilder fw = new StringBuilder();
              fw.append(mp.get(k));
              fw.append(s);
              mp.put(k,fw.toString());
              last=k;
              lgrp=ma.group();
              k="";
          }
          start = ma.end();
        }
      
        return mp;
    }
    
     /**
      * After each token equal to bugId, the next token is read as the bug number and kept in
      * buglist when isBugid accepts it.
      */
     static void getSelectBugs(String info) {

       final String func="getSelectBugs(String info)";
      
       Pattern pa = Pattern.compile("\"\\},\"|\":\"|\\{\"|\",\"|\":|,\"|\\[|\"\\}\\]|\"\\},");

       Matcher ma = pa.matcher(info);

      int start = 0;
      
      while (ma.find(start)) {
         String s = info.substring(start, ma.start());
         if ( debug > 2) log(func+" find =>|"+s+"|");
         
         if (s.matches("bugId")) {
             start=ma.end();
             // Moves the matcher on by hand so the bug number is the text up to the next
             // separator.
             ma.find(start);
             s=info.substring(start,ma.start());
             if (isBugid(s)) {
                if ( debug > 1) log(func +" add new bug "+s+" to buglist");
                buglist.put(s,s);
             }
         }
         start = ma.end();
      }
       
    }
         
     /**
      * Parses SR or note JSON using the key tables in SRKey and NoteKey. Known names switch the
      * current key, and other tokens are values for it. styp follows a sub-context: childSRs
      * switch an SR into collaboration maps, and activityComments start a new note map. Values go
      * to lmap while styp equals typ, otherwise to smap.
      */
     static void getSelect(String typ, String info, HashMap<String,String> lmap, ArrayList ar) {
       int defdebug=debug;
         
       final String func="getSelect(String info, HashMap<String,String> lmap)";
       Pattern pa = Pattern.compile("\"\\},\"|\":\"|\\{\"|\",\"|\":|,\"|\\[|\"\\}\\]|\"\\},");

       Matcher ma = pa.matcher(info);

       int start = 0;
       
       /*
       typ controlled by -
       sr   - the order is the object uses for all sr related infos 
       note - the order is the object uses for all notes related infos 
       
       styp - special typ used in case of childSR's is in the info
        
       */
       
       String key="";
       String a;
       String b;
       String styp=typ;
       HashMap<String,String> smap=null;   // used in styp controlled answers
      
       boolean singleKey=false;
       
       while (ma.find(start)) {
         a = info.substring(start, ma.start());
         
         // The top-level table is tested first, so a name that is in both tables is treated as a
         // top-level key.
         if (isKey(typ+typ, a)) {
             key=a;
             singleKey=isSingleKey(typ+typ,a);
             if (typ.matches("sr")) {
                 if (key.matches("childSRs")) {
                     // start childSR's 
                     styp="collab";
                     smap=new HashMap<String,String>();
                     ar.add(smap);
                 }
             } else if (typ.matches("note")) {
                 // Once in note mode, styp stays "No", so every later value goes to the map of the
                 // current note and not to lmap.
                 if (key.matches("activityComments")) {
                     // start a new note 
                     styp="No";
                     smap=new HashMap<String,String>();
                     ar.add(smap);
                 }
             }        
         } else if (isKey(styp+typ,a)) {
            key=a; 
            singleKey=isSingleKey(styp+typ, a);
            
            if (typ.matches("sr")) {
                // clarificationName ends the collaboration section, and later values go back to
                // the main SR map.
                if (key.matches("clarificationName")) {
                    styp=typ;
                }
            } else if (typ.matches("note")) {
                if (key.matches("activityComments")) {
                    // start a new note 
                    smap=new HashMap<String,String>();
                    ar.add(smap);
                }
            }
         } else {
            
            b=((styp.equals(typ)) ? lmap : smap).get(key);
            
            boolean update=false;
            
            // A single key keeps only its first value, even an empty one; later values are
            // ignored.
            if (singleKey) update=(b == null);
            else if ( b == null && a != null && !a.isEmpty()) {
                update=true;      // first value into the key
            } else if ( b != null && a != null && !b.equals(a.replaceAll("^\"", "").replaceAll("\"$", ""))) {
                update=true;    // value differed from previous update result
            }
            
            if (update) {
                if (b != null) a=b+ma.group()+a;
                if ( debug > 1) log(func +" - update in typ "+styp+"  key="+key+" with |"+a+"|");
                ((styp.equals(typ)) ? lmap : smap).put(key, a);
            }
         }
         if ( debug > 4) log(func + " find =>|" + a+"|<=  and have the key:"+key+"("+styp+")");
         start = ma.end();
       }
       
       debug=defdebug;
     }
     
    
     
     /**
      * this is an added control check to prevent double parsing in case of collab SR's
      * @param typ
      * @param key
      * @return 
      */
     static boolean isKey(String typ, String key) {
         // The type string joins two mode names; for example getSelect("sr") asks "srsr" and
         // "collab"+"sr". Each pair selects one key table, and both note forms use NoteKey.map.
         // Unknown types give false.
         if (typ.matches("srsr")) return SRKey.map.containsKey(key);
         else if (typ.matches("collabsr")) return SRKey.cmap.containsKey(key);
         else if (typ.matches("notenote") || typ.matches("Nonote")) return NoteKey.map.containsKey(key);
         else if(typ.matches("landmain")) return LandKey.cmap.containsKey(key); 
         else if(typ.matches("landlist")) return LandKey.map.containsKey(key);
         else if(typ.matches("landadd")) return LandKey.list.containsKey(key);
         return false;
     }
     
     /**
     * this is an added control check to prevent double parsing in case of collab SR's
     * @param typ
     * @param key
     * @return 
     */
     static boolean isSingleKey(String typ, String key) {
         // A key is single when its table maps it to a value that matches the key name used as a
         // pattern. For plain names, that means the key maps to itself.
         if (typ.matches("srsr")) return SRKey.map.containsKey(key) && SRKey.map.get(key).matches(key);
         else if (typ.matches("collabsr")) return SRKey.cmap.containsKey(key) && SRKey.cmap.get(key).matches(key);
         else if (typ.matches("notenote") || typ.matches("Nonote")) return NoteKey.map.containsKey(key) && NoteKey.map.get(key).matches(key);
         else if(typ.matches("landmain")) return LandKey.cmap.containsKey(key) && LandKey.cmap.get(key).matches(key); 
         else if(typ.matches("landlist")) return LandKey.map.containsKey(key) && LandKey.map.get(key).matches(key);
         else if(typ.matches("landadd")) return LandKey.list.containsKey(key) && LandKey.list.get(key).matches(key);
         return false;
     }
    
    /**
     * HTML-based SR parser. The first pass splits the page at angle brackets and collects "Label:"
     * value pairs into head. The second pass goes line by line to find attachment file names and
     * to cut the notes section into JSON objects. The page is built from head, with srhead as
     * fallback, and from the notes parsed by srNote.
     */
    private static String getSRHtmlInfoOld(String info) {
        
        final String func="getSRHtmlInfo(String info)";
        
        StringBuilder sb=new StringBuilder();
        
        buglist.clear();
        notelist.clear();
        srlist.clear();
        
        HashMap<String, String> file= new HashMap<String, String>();
        
        
        Pattern fa=Pattern.compile("openAttachment");
        Pattern pa=Pattern.compile("srAdfField|textAsLink");
        Pattern ps= Pattern.compile("BEGIN###| END###");
        // Text pieces beginning with these tag names, compared in lower case, are markup, not
        // label or value text.
        Pattern ha=Pattern.compile("^td|^/|^span|^tr|^table|^style|^div|^!DOCTYPE|^iframe |^img |^meta |^option |^select |^script |^body |^input "); 
        
        if (debug>3) log(func,"getSRHtmlInfo");
        
        String key="";
        String val="";
        
        // Splitting at both brackets leaves tag contents and text as alternating pieces.
        String[] fp=info.split("<|>");
        
        String typ="head";
        StringBuilder mb=new StringBuilder();
        StringBuilder note=new StringBuilder();
        String last="";
        
        if (debug>6) log(func,"line[all="+fp.length+"] =>|@|"+info+"|@|<=");
                
        for (int k=0;k<fp.length;k++) {
            if (!fp[k].isEmpty()) {
               
               if (debug>2) log(func,"line["+k+"] =>|"+fp[k]+"|");
               if (typ.matches("head")) {
                  Matcher ma = pa.matcher(fp[k]);
                  
                  // A field-class piece closes any pending key and stores its value.
                  if (ma.find() ) {
                      // means this is a class
                      
                      if (!key.isEmpty()) {
                        head.put(key,val);
                      }
                      key="";
                      val="";
                  } else {
                        // means no class
                        if (key.isEmpty()) {
                            
                           ma=ha.matcher(fp[k].toLowerCase());
                   
                           if ( fp[k].length() > 0 && !ma.find()) {
                               // A piece ending in ':' becomes a label without the colon.
                               if (fp[k].endsWith(":")) key=fp[k].substring(0,fp[k].length()-1);
                             
                               if (debug>2) log(func,"(typ="+typ+") -  key="+key+"|");
                               // Text pieces after the Service Team value are appended to it
                               // comma-separated. The page later shows each one on its own line.
                               if (key.isEmpty() && last.matches("Service Team")) {
                                   head.put(last, head.get(last)+","+fp[k]);
                                   if (debug>2) log(func,"(typ="+typ+") -  key="+last+"|  new v="+head.get(last));
                               }
                           }
                        } else {
                           ma=ha.matcher(fp[k].toLowerCase());
                           if ( !ma.find() && val.isEmpty()) {
                             val=fp[k];
                             if (debug>1) log(func,"(typ"+typ+") -  key="+key+"| val="+val+"|");
                             head.put(key,val);
                             // The description can span many pieces. They are joined until a
                             // closing td, with br tags kept as <br>. k is left at the last piece
                             // read so the outer loop resumes after it.
                             if (key.matches("Description")) {
                               mb=new StringBuilder();  // get the additional lines from file 
                               while(true) {
                                 
                                   if (fp[k].toLowerCase().matches("br")) {
                                      mb.append("<br>");
                                   } else mb.append(fp[k]);
                                   
                                   k++;
                                   
                                   if (k >= fp.length) {
                                       k--;
                                       break;
                                   }
                                   
                                   
                                   if (fp[k].matches("/td")) {
                                       
                                       break;
                                   }
                               }
                               head.put(key, mb.toString());
                               if ( debug > 1 ) log(func,"(typ="+typ+") -  key="+key+"| val="+mb.toString()+"|");
                             }
                             last=key;
                             key="";
                             val="";
                          }
                        }
                      
                  }
               } else if (typ.matches("NOTES")) {
                   if (debug>2) log(func,"(typ="+typ+") -  LINE =>|" +fp[k]+"|");
               }
                
               
               // control if a within the line any special word was found 
                 
               Matcher ma=ps.matcher(fp[k]);
                  
               if (ma.find() ) {
                        // means the new typ will hold also NOTES
                  String[] sp=fp[k].split(" ");
                  // Example: "###NOTES BEGIN###" gives the mode NOTES.
                  typ=sp[0].replaceAll("#", "");
                  if (debug>1) log(func,"find in |"+fp[k]+"|  with:"+ps.toString()+" new typ:"+typ+":");
               }
            }
        }
        
       
        /* notes, attatments  will be done on line by line basis  to prevent errors */
            
        fp=info.split("\n");
        
        boolean notefound=false;
        
        for (int k=0;k<fp.length;k++) {
            
                 
               if (debug>3) log(func,"(typ="+typ+") lineCR fp["+k+"] =>"+fp[k]+"<=");
               
               Matcher ma = fa.matcher(fp[k]);
               if ( ma.find()) {
                  if (debug>4) log(func,"(typ="+typ+") - foundCR attachment in "+fp[k]);
                  String[] mp = fp[k].split("\"");
                  for (int n=0; n<mp.length;n++) {
                      if (debug>3) log(func,"(typ="+typ+") - foundCR splitout mp in |"+mp[n]+"|");
                      
                      if (mp[n].startsWith("openAttachment")) {
                         if (debug>3) log(func,"(typ="+typ+") - foundCR  mp["+n+"] with |"+mp[n]+"|");
                         // Splitting at single quotes makes tp[1] and tp[3] the first and second
                         // quoted arguments. The file map is keyed by the second one.
                         String[] tp=mp[n].split("'");
                         if ( tp.length > 3 && !tp[3].isEmpty() ) {
                            if (debug>1) log(func,"(typ="+typ+") - foundCR  u="+tp[1]+"| file|"+tp[3]+"|");
                            file.put(tp[3],tp[1]);
                         }
                      }
                  }
               } 
               
               
               if ( notefound ) {  // inside a note =>find end of it 
                   
                  // The end marker closes the notes section and keeps the pending note if it holds
                  // more than two characters.
                  if (fp[k].startsWith("###NOTES END") || fp[k].startsWith("FIRST NOTE POST - END###")) {        // means end of the notes 
                      notefound=false;
                      typ="head";
                      if (note.length() > 2) {
                        notes.add(note);               
                      }
                      if (debug>1) log(func,"(typ="+typ+") - notes ends");
                  } else {   // be find out if we have more than one note 
                      
                      if (debug>1) log(func,"(typ="+typ+") - note line fp["+k+"] =>"+fp[k]+"<=");
                      
                      byte[] by = fp[k].getBytes();
                      
                      boolean endnote=false;
                      
                      for (int j=0;j<by.length;j++) {
                          if (debug > 4) log(func,"(typ="+typ+") - note char by["+j+"]="+(char)by[j] +"<= |"+by[j]+"|");
                          note.append((char)by[j]);
                          
                          // A note begins at the first byte of a line or at `{"a`. It ends at a
                          // `}` near the line end, or at a `}` followed by `,{"a` or `,"l`. Each
                          // completed note is pushed to notes.
                          if ( j == 0 || (by[j] == '{' && by[j+1]=='\"' && by[j+2]=='a')) {   //means a new begin
                              if (debug > 4 ) log(func,"(typ="+typ+") - notes begin find char by["+j+"]="+(char)by[j] +"<= |"+by[j]+"|  note.length:"+note.length());
                              endnote=false;
                              note=new StringBuilder();
                              note.append((char)by[j]);
                          } else if ( by[j] == '}' && ( j+4 > by.length || (by[j] == '}' && by[j+1] == ',' && 
                                  ( (by[j+2] == '{' && by[j+3]=='\"' && by[j+4]=='a') || (by[j+2] == '\"' && by[j+3] == 'l') ))) ) {   // a end, if its not the lastone, it has a new following 
                              if (debug > 4 ) log(func,"(typ="+typ+") - notes end find char by["+j+"]="+(char)by[j] +"<= |"+by[j]+"|");
                              endnote=true;  // the } will not removed, this seems to be used as separator 
                          }
                          if (endnote) {
                              if ( debug>3) log(func, "(typ="+typ+") - find note complete =>|@|"+note.toString()+"|@|");
                              notes.add(note);
                              note=new StringBuilder();
                              endnote=false;
                          }
                      }
                    
                  }
                  
               } else if (fp[k].startsWith("###NOTES BEGIN")) {
                   notefound=true;
                   if (debug>1) log(func,"(typ="+typ+") - notes found");
               }
              
             
               // The file list is rebuilt after every line, so it holds all attachments found so
               // far.
               files=new ArrayList<String>();
              
              Iterator<String> iter=file.keySet().iterator();
              
              while(iter.hasNext()) {
                  files.add(iter.next());
              } 
        }
        
        sb.append("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\" \"http://www.w3.org/TR/html4/loose.dtd>\n");
        
        // head values win over srhead for most fields. The Updated row below passes srhead first.
        String SR=getValue("SR #","srNumber",head,srhead);
        String SUM=getValue("Summary","summary",head,srhead);
        
        sb.append("<html dir=\"ltr\" lang=\"en\">\n<head>\n <meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" >\n <meta name=\"author\" content=\"Tools Team\">\n");
        sb.append(" <title>SR Viewer "+SR+" - "+SUM+"</title>\n</head>\n");
        sb.append("<body id=\"srViewerBody\" >");
        sb.append("<center>\n<h1>"+SR+" - "+SUM+"</h1> &nbsp; <a href=\"https://portal.internal.example/mosspui/src/sr/viewer/index.html#/"+SR+"/false\" target=MOS >(in MOS)</a><br>\n");
        
        sb.append("<table id=\"contolHead\" width=\"90%\" summary=\"\" border=\"5\" cellspacing=\"5\" cellpadding=\"5\" >\n");
        sb.append("<tr><td><table width=100% id=\"contolHead1\" summary=\"\" border=\"1\" cellspacing=\"1\" cellpadding=\"1\" >\n");
        
        
        String t=head.get("Parent SR #");
        if (t == null) t="";
        sb.append("<tr><td>"+ ((!t.isEmpty()) ? "Collab " : "")+"SR</td><td>"+SR+((!t.isEmpty()) ? " / parent "+t : "")+"</td><td>Summary</td><td colspan=3>"+SUM+"</td></tr>\n");
        sb.append("<tr><td>7x24</td><td>"+getValue("24x7","requestFullSupportFlag",head,srhead)+"</td><td>Severity</td><td>"+getValue("Severity","severity",head,srhead)+"</td><td>Status</td><td>"+getValue("Status","status",head,srhead)+"/"+getValue("Substatus","subStatus",head,srhead)+"</td></tr>\n");
        sb.append("<tr><td>Customer</td><td>").append(getValue("Account","accountName",head,srhead)).append("</td>").append("</td><td>Country</td><td>").append(getValue("Country","primaryContactCountry",head,srhead)).append("</td><td>Time Zone</td><td>").append(getValue("TZ","timezone",head,srhead)).append("</td></tr>\n");
        t=getValue("Contact Method","srContactMethod",head,srhead);
        sb.append("<td>Contact</td><td>"+getValue("Last Name","contactLastName",head,srhead)+",  "+getValue("First Name","contactFirstName",head,srhead)+"</td><td>"+t+"<td>"+getValue("Email","contactEmail",head,srhead)+"</td><td>"+getValue("Phone #","contactPhone",head,srhead)+"</td></tr>\n");
        sb.append("<td>Alt Contact</td><td>"+head.get("Alt Cont Last")+",  "+head.get("Alt Cont First")+"</td><td>"+t+"<td>"+head.get("Alt Cont Email")+"&nbsp;</td><td>"+head.get("Alt Cont Phone")+"&nbsp;</td></tr>\n");
        
        t=head.get("Service Team");
        if (t == null) t="";
        else t=t.replaceAll(",", "<br/>");

        sb.append("<tr><td>Owner</td><td>"+getValue("Owner","owner",head,srhead)+"</td><td>Service Team</td><td colspan=3>"+t+"</td></tr>\n");
        sb.append("<tr><td>Group</td><td>"+getValue("Group","ownerGroup",head,srhead)+"</td><td>Product</td><td>"+getValue("Product","product",head,srhead)+"  "+getValue("Product Ver","productVersion",head,srhead)+"</td><td>Component<td>"+getValue("Component","component",head,srhead)+" / "+getValue("Sub Component","category",head,srhead)+"&nbsp;</td></tr>\n");
        sb.append("<tr><td>Platform</td><td>"+head.get("Platform")+"/"+head.get("Platform Ver")+"</td><td>DB</td><td>"+head.get("DB")+"  "+head.get("DB Platform")+"</td><td>Serial<td>"+head.get("Serial Number")+"&nbsp;</td></tr>\n");
        sb.append("<tr><td>Created</td><td>"+getDateL(getValue("Created","created",head,srhead))+"</td><td>Updated</td><td>"+getDateL(getValue("Updated","updatedDate",srhead,head))+" by "+getValue("Updated By","updatedBy",head,srhead)+"</td><td>Init Response<td>"+getDateL(getValue("Init Resp Done","initResponseDone",head,srhead))+"&nbsp;</td><tr>\n");
        sb.append("<tr><td>Next Response<td>"+getDateL(getValue("Next Resp Due","nextResponseDue",head,srhead))+"</td><td>Solution Impl<td>"+getDateL(getValue("Sol Impl Dt","solutionImpl",head,srhead))+"</td><td>Closing</td><td>"+getDateL(getValue("Closed Dt","closedDate",head,srhead))+"&nbsp;</td></tr>\n");
        t= getValue("Description","description",head,srhead); 
        sb.append("<tr><td>Description</td><td colspan=5>"+t+"</td></tr>\n");
        
        // print head raw 
        if (debug > 6) {
            Iterator<String> itter=head.keySet().iterator();
            while(itter.hasNext()) {
                String k=itter.next();
                sb.append("<tr align=\"left\"  ><td width=150px>");
                sb.append(k).append("</td><td width=300px >").append(head.get(k)).append("&nbsp;");
                sb.append("</td>\n<td width=150px>");
                if (itter.hasNext()) { 
                    k=itter.next();
                    sb.append(k).append("</td><td width=300px >").append(head.get(k)).append("&nbsp;");
                } else {
                    sb.append("&nbsp;</td><td> ");
                }
                sb.append("</td></tr>\n");
            }
        }  
        
        
        sb.append(" </table>\n</td></tr>");
        
        // Start notes 
        
        sb.append("<tr><td>");
        sb.append("<table id=\"contolNotes\" width=\"100%\" summary=\"\" border=\"1\" cellspacing=\"1\" cellpadding=\"1\" >\n");
        sb.append("<tr><td>NOTES</td></tr>\n");
        
        // srNote moves each raw note into nmap under its timestamp key. The rows are then printed
        // from nmap in descending key order, newest first.
        while (notes.size() > 0) {
            srNote(notes.remove(0));
        }
       
        SortedSet<String> keys = new TreeSet<String>(nmap.keySet()).descendingSet();
        Iterator<String> it1=keys.iterator();
        
        while(it1.hasNext()) {
            String k1=it1.next();
            HashMap<String,String> va=nmap.get(k1);
            sb.append("<tr><td>").append(va.get("htmlcomment")).append("</td></tr>\n");
        }
        
        sb.append("&nbsp;</td>\n</tr>\n");
       
        sb.append("<tr align=\"right\" valign=\"right\" ><td >powered by Service Tool - Version "+Version.getVersion()+" - "+getServiceDate()+"</td></tr>\n");
        sb.append("</table>\n</center>\n");

        sb.append("<!-- SERVICE-IDS IN THIS SR");
        sb.append("\nsrlist:");
        Iterator itter=srlist.keySet().iterator();
        while (itter.hasNext()) {
            
            sb.append(" ").append(itter.next());
        }
        
        sb.append("\nbuglist:");
        itter=buglist.keySet().iterator();
        while(itter.hasNext()) {
            sb.append(" ").append(itter.next());
        }
        
        sb.append("\nnotelist:");
        itter=notelist.keySet().iterator();
        while(itter.hasNext()) {
            sb.append(" ").append(itter.next());
        }
        
        sb.append("\n-->\n");
        sb.append("</body>\n</html>");
       
        return sb.toString();
        
    }
    
    
    
    /**
     * Cuts the input at object boundaries ("},{", "[{", "}]," and "}]") and passes each object
     * that begins with a position field to myInf, printing the pairs when debug is above 1.
     */
    private static String getMyLQueueInfo(String info){
        final String func="getMyLQueueInfo(String info)";
        
        StringBuilder sb=new StringBuilder();
        
        String pat="\\},\\{|\\[\\{|\\}\\],|\\}\\]";
        
        Pattern pa1 = Pattern.compile(pat);
        
        Matcher ma = pa1.matcher(info);
        
        
        int start=0;
        
        while (ma.find(start)) {
            
            String te=info.substring(start,ma.start());
            
            if (te.startsWith("\"position")) {
               if (debug>1) System.out.println("    |"+te+"|");
               HashMap<String,String> at= myInf(te);
               if (debug>1) {
                  Iterator<String> itter=at.keySet().iterator();
                  while (itter.hasNext()) {
                      String a=itter.next();
                      System.out.println("\t"+a+"="+at.get(a));
                  }
               }
            } else {
               if (debug>1) System.out.println("not |"+te+"|");
            }
            
            start=ma.end();
        }
        
        return sb.toString();
    }
    
    private static HashMap<String,String> myInf(String te) {
        
        HashMap<String,String> af= new HashMap<String,String>();
        
        String[] sp=te.split(",\"");
        
        for (String a:sp) {
            String[] at=a.split("\":");
            String k=at[0];
            String v=a.substring(at[0].length()+2).replaceAll("^\"","").replaceAll("\"$", "");
            if (debug>1) System.out.println("\ta="+a+"|  => k="+k+"|  v="+v+"|");
        }
        
        return af;
    }
    
    /**
     * Parses the date (pattern dd-MMM-yyyy kk:mm:ss ZZZ a) after removing a trailing "}," or "}]".
     * Returns true when the date plus l is already in the past. Example: l = -1800000 (30 minutes)
     * and a due time 20 minutes from now gives true. A null or unparsable date gives false.
     */
    private static boolean verifyDate(String date, long l) {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy kk:mm:ss ZZZ a");
                
        sdf.setTimeZone(cal.getTimeZone());
        
        Date d=null;
        long next=0;
        
        try {
            d=sdf.parse( date.replaceAll("\\},$", "").replaceAll("\\}\\]$", "") );
            cal.setTime(d);
            next=cal.getTimeInMillis();
        } catch(Exception e) {
            return false;
        }
        
        if ( next+l < System.currentTimeMillis() ) return true;
        return false;
    }
    
    // precise 
    private static long verifyDate(String date) {
        // Returns the milliseconds from now until the date, negative if it has passed. This
        // pattern uses hh, the 12-hour clock. If parsing fails, next stays 0 and the result is
        // minus the current time, a large negative number.
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy hh:mm:ss ZZZ a");
                
      
        Date d=null;
        long next=0;
        
        try {
            d=sdf.parse( date.replaceAll("\t", " ").replaceAll("\\},$", "").replaceAll("\\}\\]$", "") );
            cal.setTime(d);
            next=cal.getTimeInMillis();
        } catch(Exception e) {
            if (debug>0) {
                  System.out.println("Exception e "+e.getMessage());
                  e.printStackTrace();
            }
            
        }
        
        if (debug>2) System.out.println("date:"+date+"|\n    :"+cal.getTime().toString()+"|  \nd  :"+((d != null) ? d.toString() : "null")+"\ncal:"+cal.getTimeInMillis() +"\nsys:"+System.currentTimeMillis());
        return next-System.currentTimeMillis();
    }
    
    /**
     * When true, getMyQueueInfo keeps only entries whose sub-Status contains Review, New or Work,
     * unless a response-due or update flag adds them back.
     */
    public static boolean srActive=false;
    
    private static HashMap<String,HashMap> map=new HashMap<String,HashMap>();
    
    /**
     * Entry maps of the most recent queue scan, including the added NRD, UPD and MAIL fields and
     * the padded sub-Status.
     */
    public static ArrayList<HashMap<String,String>> myQueScan=new ArrayList<HashMap<String,String>>();
    
    /**
     * Streams the queue JSON into one map per entry. Each "summary" key starts a new entry, and
     * numRowEstimate ends entry collection. Keys before the first summary are ignored. Each entry
     * then gets response, update and mail flags, and a tab-separated line is written for the
     * entries that are kept.
     */
    private static String getMyQueueInfo(String info){
        final String func="getMyQueueInfo(String info)";
        StringBuilder sb=new StringBuilder();
       
        JsonParser parser=Json.createParser(new StringReader(info));
        ArrayList<HashMap<String,String>> ar=new ArrayList<HashMap<String,String>>();
        HashMap<String,String> ihash=null;
        String v="";
        String k="";
        int c=0;
       
        while (parser.hasNext()) {
            JsonParser.Event event = parser.next();
            c++;
            if (event == JsonParser.Event.START_OBJECT || event == JsonParser.Event.END_OBJECT || event == JsonParser.Event.START_ARRAY || event == JsonParser.Event.END_ARRAY ) { 
                continue;
            } else if (event == JsonParser.Event.KEY_NAME) {
                k=parser.getString();
                v="";
                if ( debug>4)  log(func,"EVENT["+c+"]="+event+"| new key="+k+"| ");
                if (k.matches("summary")) {
                    ihash=new HashMap<String,String>();
                    ar.add(ihash);
                } else if (k.matches("numRowEstimate")) ihash=null;
                
                if (ihash != null) ihash.put(k,"");
            } else if (event == JsonParser.Event.VALUE_TRUE) {
               if ( debug>4)  log(func,"EVENT["+c+"]=TRUE|   k=>"+k+"=true|");
               if (ihash != null) ihash.put(k,"true");
            } else if (event == JsonParser.Event.VALUE_FALSE) {
               if ( debug>4)  log(func,"EVENT["+c+"]=FALSE|   k=>"+k+"=false|");
               if (ihash != null) ihash.put(k,"false"); 
            }   else if (event == JsonParser.Event.VALUE_NULL) {
               if ( debug>4)  log(func,"EVENT["+c+"]=NULL|   k=>"+k+"=null|");
               if (ihash != null) ihash.put(k,"null");
            }
            else if (event == JsonParser.Event.VALUE_STRING || event == JsonParser.Event.VALUE_NUMBER) {
                if (event == JsonParser.Event.VALUE_STRING) v=parser.getString();
                else v=""+parser.getLong();
                if ( debug>4)  log(func,"EVENT["+c+"]="+event+"|  k=>"+k+"="+v+"|");
                if (ihash != null) ihash.put(k,v);
            }
        }
       
         
        if (debug > 3) {
            log(func,"have "+ar.size()+" Elements");
            for (int i=0;i< ar.size();i++) {
                ihash=ar.get(i);
                Iterator<String> it=ihash.keySet().iterator();
                while (it.hasNext()) {
                    k=it.next();
                    log(func,"list["+i+"]  k="+k+"|  v="+ihash.get(k)+"|");
                }
            }
        }
        
        
        for (int i=0;i< ar.size();i++) {
            ihash=ar.get(i);
            
            boolean add=true;
            String action="";
            
            if ( srActive ) {
                // filter less than target status 
                Pattern pa1 = Pattern.compile("Review|New|Work");
                Matcher ma = pa1.matcher(ihash.get("sub-Status"));
                add=ma.find();
            }
            
            // verify nextResponseDue 
            if ( verifyDate(ihash.get("nextResponseDue"), -1800000) ) {   // less than 30minutes 
                action="!NRD";
                add=true;
                
                long d=verifyDate(ihash.get("nextResponseDue"));
                if (debug>2) System.out.println("next ResponseDue ticks:"+d+":  =>"+(d % 3600000)+"<=  =>"+(d/3600000)+"<=");
                if ( d > 0 ) { 
                    if ( (d/3600000) > 0) {
                        action="NRD>"+(d/3600000)+"h";
                        ihash.put("NRD", ""+ (d/3600000) + "h");
                    } else {
                        if ( d > 45*60*1000) {
                            action="NRD>45min";
                            ihash.put("NRD", "45min");
                        } else if ( d > 30*60*1000) {
                            action="NRD>30min";
                            ihash.put("NRD", "30min");
                        } else if ( d > 15*60*1000) {
                            action="NRD>15min";
                            ihash.put("NRD", "15min");
                        } else {
                            action="NRD<15min";
                            ihash.put("NRD", "SOON");
                        }
                    }
                }  
            } else ihash.put("NRD", "OK");
            
            // updated  before >7d or >14d   or newer
            
            if ( verifyDate(ihash.get("updated"), 7*24*3600*1000) ) {
               ihash.put("UPD", "7days");
               if ( verifyDate(ihash.get("updated"), 14*24*3600*1000) ) {
                  action+="!UPD14";
                  ihash.put("UPD", "14days");
               } else {
                   action+="!UPD7";
               }
               add=true;
            } else ihash.put("UPD", "OK");
            
            // Marks entries that have a mail whose subject names the SR, and NEW when such a mail
            // carries the NEW flag.
            if (isEmailReceived(ihash.get("SRNumber"))) {
              action+="!Mail";
              ihash.put("MAIL",(isNewEmailReceived(ihash.get("SRNumber"))) ? "NEW" : "MAIL");
            } else ihash.put("MAIL","NOMAIL");
           
           // Actions shorter than 10 characters are padded to 11 so the next column lines up.
           // Example: !NRD (4 characters) gets 7 spaces, while a 10-character action stays
           // unpadded.
           if (action.length() < 10) {
               StringBuilder ma = new StringBuilder();
               ma.append(action);
               for (int j=action.length();j<11;j++) ma.append(" ");
                             
               action=ma.toString();
           }
           
           //sub status length
           if (ihash.get("sub-Status").length() <27) {
               StringBuilder ma = new StringBuilder();
               ma.append(ihash.get("sub-Status"));
               for (int j=ma.length();j<28;j++) ma.append(" ");
                             
               ihash.put("sub-Status", ma.toString());
           }
            
           // OWNER GROUP  + part Number + language 
            
            String q=ihash.get("ownerGroup")+"."+ihash.get("productPartNumber");
            
            // For a contact method other than Web, the contact detail is read from the field
            // SRContact followed by the method name.
            String con=ihash.get("SRContactMethod");
            
            if (!con.matches("Web")) con=ihash.get("SRContact"+con);
           
            q +=" ("+ihash.get("SRLanguage")+"/"+con+") ";
            
            if ( q.length() < 60 ) {
                StringBuilder ma = new StringBuilder();
                ma.append(q);
                for (int j=ma.length();j<61;j++) ma.append(" ");
                             
                q=ma.toString();
                
            }
            
            if ( add ) {
               sb.append(action).append("\t");
               // Only the first character of severity is shown, so severity must be non-empty.
               sb.append(ihash.get("SRNumber")).append("\t").append(ihash.get("severity").substring(0,1)).append(" ").append(ihash.get("sub-Status")).append("\t");
               sb.append(q).append("\t").append(ihash.get("summary"));
               sb.append("\n");
            }
        }
        myQueScan=ar;
        return sb.toString();
    }
    
    private static boolean isNewEmailReceived(String sr) {
        return isEmailReceived(sr,true);
    }
    
    private static boolean isEmailReceived(String sr) {
        return isEmailReceived(sr,false);
    }
    
    
    /**
     * Checks each mail header for the SR number in its subject. With newM set, a hit also needs
     * the NEW flag. Setting i to the list size stops the loop at the first hit.
     */
    private static boolean isEmailReceived(String sr, boolean newM) {
        final String func="Html::isEmailReceived(String sr, boolean newM)";
        
        boolean b=false;
        
        if ( !emailList.isEmpty() ) {
            for (int i=0;i<emailList.size();i++) {
               MailHead mh=new MailHead(emailList.get(i));
               if ( mh.inSubject(sr)) {
                   if ( debug > 0 ) log(func + "mail contains SR "+ sr+" => NEW("+newM+") ? mh:"+mh.flag);
                   if (!newM || (newM && mh.flag.matches("NEW"))) {
                      b=true;
                      i=emailList.size();
                   } 
               } else if ( debug > 0 ) log(func + "mail contains SR");
            }
        } else if ( debug > 0 ) log(func + " - no mails in emailList");
        
        return b;
    }
    
    /**
     * returns the html view of one note from the given note map
     * @param lnote
     * @return 
     */
    private static String SRNote(HashMap<String,String> lnote) {
        
        // Renders one note map from getSelect as an HTML block. Visibility sets the text colour,
        // the note type sets the background and the div id used by the page's show/hide script,
        // and the comment text is scanned for note and SR IDs.
        final String func="SRNote(HashMap<String,String> lnote)";
        StringBuilder sb=new StringBuilder();
        
        String last=lnote.get("customerVisible");
        String pFont=((last != null && last.matches("Public")) ? "color:green" : "color:gray");
        
        last=lnote.get("type");
        
        String bFont="#FFFFFF";
        String dTag="NOTES";
        
        if (last != null) {
          if ( last.startsWith("ODM Data") ) {
             bFont="#FFFDDD";
             dTag="ODM";
          } else if ( last.startsWith("ODM Action") ) {
             bFont="#FF1111";
             dTag="ODM";
             
          } else if ( last.startsWith("ODM Research") ) {
             bFont="#04B45F";
             dTag="ODM";
             
          } else if (last.startsWith("ODM") ) {
             bFont="#58FAAC";
             dTag="ODM";
          } else if (last.matches("Transfer") ) bFont="#FFFFEE";
          else if (last.matches("Email - Outbound") ) {
              bFont="#FFFFEE";
              dTag="EMAIL";
          } else if ( last.matches("Notes") ) bFont="#FFFFAA";
          else if ( last.matches("Update from Customer")) bFont="#FFDDDD";         
        }
        
        String note=replaceText(lnote.get("activityComments"));        
        
        // Splitting at letters, braces, angle brackets, colons and spaces leaves runs of digits
        // and punctuation. Example: "see 3-12345678901 and 1234567.1" yields 3-12345678901 and
        // 1234567.1.
        String[] arr=note.trim().split("[a-zA-Z{}<>: ]+");
        
        for (int i=0;i<arr.length;i++) {
            if (debug>1) System.out.println("ARR["+i+"] =>|"+arr[i]+"|");
            // A candidate is longer than 5 characters, starts and ends with a digit, and has at
            // most one dot and at most one dash. Other punctuation does not disqualify it, but
            // then it fails the dot and dash tests below.
            if ( arr[i].length() > 5 && Character.isDigit(arr[i].charAt(0)) && Character.isDigit(arr[i].charAt(arr[i].length()-1))) {
                boolean f=true;
                int dot=0;
                int minus=0;
                
                for (int j=0;j<arr[i].length();j++) {
                    char c=arr[i].charAt(j);
                    if (!Character.isDigit(c)) {
                       if (c == '.') {
                           dot++;
                           if (dot > 1) {
                               f=false;
                               j=arr[i].length();
                           }
                       } else if ( c == '-') {
                           minus++;
                           if (minus>1) {
                               f=false;
                               j=arr[i].length();
                           }
                       }
                    }
                }
                // prevent @ content
                if (f) {
                    // A token one or two positions after a token starting with '@' is not taken.
                    // Example: "@ 1234567.1" is skipped.
                    if (i > 0) {
                        if (debug>2) System.out.println("verify @ -1: |"+arr[(i-1)]+"|");
                        if ( arr[(i-1)].startsWith("@")) f=false;
                    }
                    if (i > 1) {
                        if (debug>2) System.out.println("verify @ -2: |"+arr[(i-2)]+"|");
                        if (arr[(i-2)].startsWith("@")) f=false;
                    }
                
                }
                
                if (f) {
                    // One dot means a note ID, one dash means an SR ID. Bug IDs are not collected
                    // here; they come from getSelectBugs.
                    if (dot == 1 && minus == 0 && isNoteid(arr[i]) ) {
                        notelist.put(arr[i],arr[i]);
                    } else if (dot ==0 && minus== 1 && isSRid(arr[i])) {
                        srlist.put(arr[i],arr[i]);
                    }
                    
                    if (debug>2) System.out.println("FOUND =>|"+arr[i]+"|<=");
                }
            }
        }
        
        lnote.put("description",lnote.get("type")+" ( "+lnote.get("lastUpdatedByFirstName")+" "+lnote.get("lastUpdatedByLastName")+"/"+lnote.get("lastUpdatedBy")+" )  - Customer Visible : "+lnote.get("customerVisible"));
        
        sb.append("<a name=\""+getDateName(lnote.get("lastUpdatedDate"))+"\" >\n");
        sb.append("<div id=\""+dTag+"\" >\n");
       
        sb.append("<table width=\"100%\" border=\"1\" cellspacing=\"1\" cellpadding=\"1\" >\n");
        sb.append("<tr><td><table width=\"100%\" border=\"1\" cellspacing=\"1\" cellpadding=\"1\" style=\"background-color:"+bFont+"\" >\n");
        // lastUpdatedDate is required, because replaceAll is called on it.
        sb.append(" <tr>\n  <td><span style=\""+pFont+"\" >"+escapeHtml(lnote.get("customerVisible"))+"</span></td>\n  <td>"+escapeHtml(lnote.get("type"))+"</td>\n  <td>"+ escapeHtml(getDateL(lnote.get("lastUpdatedDate").replaceAll("\\},$","").replaceAll("\\}\\]","")))  +"</td>\n </tr>\n");
       
        sb.append(" <tr>\n  <td>"+escapeHtml(lnote.get("lastUpdatedBy"))+"</td>\n  <td colspan=2 >"+escapeHtml(lnote.get("description"))+"</td>\n </tr>\n");
        sb.append("</table></td></tr>\n");
        if (debug>2) System.out.println("NOTE|"+replace(note)+"|");
        sb.append(" <tr>\n  <td width=700px ><pre><code>"+replace(note)+"</code></pre></td>\n </tr>\n");
        sb.append("</table>\n</div>\n");
        
        return sb.toString();
    }
    
    /**
     * Removes literal \r, turns literal \t and \n into real characters, then replaces '<' and '>'
     * with entities for display inside pre.
     */
    private static String replace(String n) {
        return n.replaceAll("\\\\r","").replaceAll("\\\\t", "\t").replaceAll("\\\\n", "\n").replaceAll(">", "&gt;").replaceAll("<", "&lt;");
    }
    
    /**
     * encodes the given text for output inside html
     * @param s
     * @return 
     */
    private static String escapeHtml(String s) {
        // Null becomes the text "null". '&' is replaced first so the entities added afterwards are
        // not escaped a second time.
        if (s == null) return "null";
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
    }
    
    /**
     * Unescapes the note text and wraps lines longer than 150 characters at spaces. Example: at
     * count 145, a 10-character word makes 155 (under 160) and is appended whole; a 20-character
     * word would make 165, so it is written character by character with a break after the 151st.
     */
    private static String replaceText(String s) {
        StringBuilder sb=new StringBuilder();
        if (s == null) return "";
       
        s=s.replaceAll("\\\\n", "\n").replaceAll("\\\t", "\t").replaceAll("\\\\\"", "\"");
       
        String[] sp=s.split("\n");
        
        int count=0;
        int line=150;
        int lineMax=line+10;
        
        for (String sp1:sp) {
            // The count restarts for each source line, because a newline is written before it.
            if (sb.length() > 0) {
               sb.append("\n");count=0;
            }
            if (sp1.length() > line) {
               // breake at spaces 
               String[] at=sp1.split(" ");
               boolean f=false;
               
               for (String a:at) {
                   if (count >= line) {
                       count=0;
                       sb.append("\n");
                   }
                   if ( f ) {
                      sb.append(" ");
                      count++;
                   }
                   f=true;
                   if ( a.length()+count < lineMax ) {
                       sb.append(a);
                       count+=a.length();
                   } else {
                       // means to big 
                       for (int j=0;j<a.length();j++) {
                           sb.append(a.charAt(j));
                           count++;
                           f=true;
                           if (count > line) {
                               count=0;
                               sb.append("\n");
                               f=false;
                           }
                       }
                   }
               }
               
            } else sb.append(sp1);
        }
        
        return sb.toString();
    }
    
    /**
     * Parses a raw note object by removing its outer braces and splitting at commas. Every field
     * up to comment becomes a lower-cased key. Later pieces are joined back into the comment until
     * a listSize field appears. The rendered HTML and the parsed map are stored in nmap under a
     * timestamp key, and the note's IDs are collected.
     */
    private static String srNote(StringBuilder note) {
        final String func="srNote(StringBuilder note)";
        
        if (debug>1) log(func,"note=>"+note.toString()+"<=");
        
        HashMap<String,String> nr= new HashMap<String,String>(); 
        String k;
        String v;
        String n;
        
        String[] sp=note.toString().substring(1, note.toString().length()-1).split(",");
        
        String last="";
        
        boolean lastfound=false;
        
        String[] fp;
        
        for (int i=0;i<sp.length;i++) {
            if (sp[i].length() > 2) {
               fp=sp[i].split(":");
               if (!last.matches("comment")) {
                   
                   if (debug>3) log(func,"sp["+i+"]="+sp[i]+"|");
                   // Example: `"activityType":"Notes"` gives key activitytype and value Notes. The
                   // value is read only when at least one character lies between its quotes.
                   k=fp[0].substring(1, fp[0].length()-1).toLowerCase();
                   v=(sp[i].length() > fp[0].length()+3) ? sp[i].substring(fp[0].length()+2, sp[i].length()-1) : "";
                   if (v.endsWith("\"}")) v=v.substring(0,v.length()-2);
                  
                   if (debug>3) log(func,"k=|"+k+"| v=|"+v+"| " );
                   nr.put(k,v);
                   last=k;
               } else {
                   
                   v=nr.get(last);
                   
                   // Pieces after comment get their commas back, except before the first piece,
                   // and lose a trailing quote.
                   n=(v.isEmpty() ? "" : ",")+((sp[i].endsWith("\"")) ? sp[i].substring(0, sp[i].length()-1) : sp[i]);
                   
                   if (debug>3) log(func,"attach to comment n|"+n+"|");
                   
                   if (!lastfound) {
                      if ( n.startsWith(",\"listSize\":") ) lastfound=true;
                      if ( !lastfound) nr.put(last,v+n);
                   }
               }
            }
        }
        
        if (debug>3) log(func," comment =>"+nr.get(last)+"<=");
       
        last=nr.get("audience");
        String pFont=((last != null && last.matches("Public")) ? "color:green" : "color:gray");
        
        last=nr.get("activitytype");
        String bFont="#FFFFFF";
        if (last != null) {
          if ( last.startsWith("ODM Data") ) bFont="#FFFDDD";
          else if ( last.startsWith("ODM Action") ) bFont="#FF1111";
          else if ( last.startsWith("ODM Research") )  bFont="#04B45F";
          else if (last.startsWith("ODM") ) bFont="#58FAAC";
          else if (last.matches("Transfer") || last.matches("Email - Outbound") ) bFont="#FFFFEE";
          else if ( last.matches("Notes") ) bFont="#FFFFAA";
          else if ( last.matches("Update from Customer")) bFont="#FFDDDD";  
        }
        
        StringBuilder sb=new StringBuilder();
        
        // A note with an updatedby field gets the full table. Any other note is shown raw inside
        // pre.
        if (nr.get("updatedby") != null) {
            sb.append("<table width=\"100%\" border=\"1\" cellspacing=\"1\" cellpadding=\"1\" >\n");
            sb.append("<tr><td><table width=\"100%\" border=\"1\" cellspacing=\"1\" cellpadding=\"1\" style=\"background-color:"+bFont+"\" >\n");
            sb.append(" <tr>\n  <td><span style=\""+pFont+"\" >"+nr.get("audience")+"</span></td>\n  <td>"+nr.get("activitytype")+"</td>\n  <td>"+ nr.get("updated")  +"</td>\n </tr>\n");
            sb.append(" <tr>\n  <td>"+nr.get("updatedby")+"</td>\n  <td colspan=2 >"+nr.get("title")+"</td>\n </tr>\n");
            sb.append("</table></td></tr>\n");
           
            sb.append(" <tr>\n  <td width=700px ><pre><code>"+replaceHtml(nr.get("comment"))+"</code></pre></td>\n </tr>\n");
            sb.append("</table>\n");
        } else sb.append("<pre><code>").append(note.toString().replaceAll("\"}]$","")).append("</code></pre>&nbsp;");
        
        nr.put("htmlcomment", sb.toString());
        
        if (debug>2) log(func,"return =>|@|"+sb.toString()+"|@|");
        
        // If the timestamp key is taken, the note is stored one lower. Example: 20200105130203
        // becomes 20200105130202, so both notes are kept and the second is listed right after the
        // first.
        String d=getDate(nr.get("updated"));
        
        if (nmap.get(d) != null) {
            d=""+(Long.parseLong(d)-1);  
        } 
        nmap.put(d,nr);
        
        String[] arr=note.toString().trim().split("[a-zA-Z{}<>: ]+");
        
        for (int i=0;i<arr.length;i++) {
            if ( arr[i].length() > 5 && Character.isDigit(arr[i].charAt(0)) && Character.isDigit(arr[i].charAt(arr[i].length()-1))) {
                boolean f=true;
                int dot=0;
                int minus=0;
                
                for (int j=0;j<arr[i].length();j++) {
                    char c=arr[i].charAt(j);
                    if (!Character.isDigit(c)) {
                       if (c == '.') {
                           dot++;
                           if (dot > 1) {
                               f=false;
                               j=arr[i].length();
                           }
                       } else if ( c == '-') {
                           minus++;
                           if (minus>1) {
                               f=false;
                               j=arr[i].length();
                           }
                       }
                    }
                }
                
                if (f) {
                    // Here digit-only tokens are also tried as bug IDs, unlike in SRNote.
                    if (dot == 0 && minus== 0 && isBugid(arr[i])) {     
                        buglist.put(arr[i],arr[i]);
                    } else if (dot == 1 && minus == 0 && isNoteid(arr[i]) ) {
                        notelist.put(arr[i],arr[i]);
                    } else if (dot ==0 && minus== 1 && isSRid(arr[i])) {
                        srlist.put(arr[i],arr[i]);
                    }
                }
            }
        }
        
        return sb.toString();
    }
    
    
    /**
     * The text must start with "0" or be at least 6 characters long. All characters except the
     * last two must be digits, and it must end in ".1". Example: 1234567.1 is a note ID, 1234567.2
     * is not.
     */
    public static boolean isNoteid(String a) {
        boolean b=false;
        
        if (a.startsWith("0") || a.length() >= 6) {
          if (debug>3) System.out.println("a="+a+" starts not with 0 and length >=6 ");
          for (int i=0;i<a.length()-2;i++) {
             if (!Character.isDigit(a.charAt(i))) {
                  if (debug>3) System.out.println("a content a none digit =>"+a.charAt(i) +"<=");
                  return b;
              }
          }
          
          if (debug>3) System.out.println("a test last chars  -2|"+a.charAt((a.length()-2))+"|  -1|"+a.charAt((a.length()-1))+"|");
          
          
          if (a.charAt((a.length()-2)) == '.' && a.charAt((a.length()-1)) == '1') b=true;
          
        }
        
        return b;
        
    }
    
    public static boolean isSRid(String a) {
        boolean b=false;
            // The first test needs a "3-" prefix or a length of 12 to 14. The second needs a "2-"
            // prefix or a length of at least 8. Characters from index 2 on must be digits.
            if ( (a.startsWith("3-") || (a.length() >= 12 && a.length() <= 14) ) && 
                 (a.startsWith("2-") || a.length() >= 8 )
               ) {
                for (int i=2;i<a.length();i++) {
                   if (!Character.isDigit(a.charAt(i))) {
                       return b;
                   }
                }
                try { 
                    long d=Long.parseLong(a.substring(2));
                    // The number after the first two characters must be above 1,000,000,000 and
                    // below 15,000,000,000. Example: 3-12345678901 gives 12,345,678,901 and is
                    // accepted, while 3-123 already fails the length test.
                    if (d < 15000000000l) {
                       if ( d <= 1000000000l ) throw new RuntimeException("toSmall");
                    } else throw new RuntimeException("toBig");
                    
                } catch(Exception e) { 
                   return b ;
                }
                b=true;
            }
         
        return b;
    }
    
    public static boolean isBugid(String a) {
        boolean b=false;
        if (a != null) {
            // The text must be all digits, not start with 0, and lie above 10,000 and below
            // 30,000,000. An empty string makes parseLong throw and gives false, as does a number
            // too long for a long.
            if ((!a.startsWith("0"))) {
                for (int i=0;i<a.length();i++) {
                   if (!Character.isDigit(a.charAt(i))) {
                       return b;
                   }
                }
                if ( debug>1) System.out.println("a="+a+" is a number ");
                try { 
                    long d=Long.parseLong(a);
                    if (d < 30000000l) {
                       if ( d <= 10000l ) throw new RuntimeException("toSmall");
                    } else throw new RuntimeException("toBig");

                } catch(Exception e) { 
                    if ( debug > 0) System.out.println("a="+a+" produce error:"+e.getMessage());
                    return b ;
                }
                b=true;
            }
        }
        return b;
    }
    
    public static String getCalTime() {
        Date date=new Date();
        return date.toString();
    }
    
    
    /**
     * Normalises line breaks, unescapes \/ and \\, and turns literal \t into eight spaces. Lines
     * are then wrapped at 160 characters. Example: at length 150, a 20-character word starts a new
     * line; a 400-character word is cut into pieces of 160, 160 and 80. info must not be null.
     */
    private static String replaceHtml(String info) {
        StringBuilder sb=new StringBuilder();
        
        String[] sp=info.replaceAll("<br>", "\n").replaceAll("\r\n", "\n").replaceAll("\r","\n").replaceAll("\\\\/","/").replaceAll("\\\\t", "        ").replaceAll("\\\\\\\\","\\\\").split("\n");
        
        for (String f:sp) {
            if (sb.length() > 0) sb.append("\n");
            String[] tp=f.split(" ");
            int len=0;
            StringBuilder mb=new StringBuilder();
            for (int n=0;n<tp.length;n++) {
                if (mb.length() > 0 ) {
                    mb.append(" ");
                    len++;
                }
                if ( len+tp[n].length() < 160 ) { 
                   mb.append(tp[n]);
                   len+=tp[n].length();
                } else if ( tp[n].length() < 160) {
                    mb.append("\n").append(tp[n]);
                    len=tp[n].length();
                } else {
                    // longer than 160 => split into pieces 
                   int l=tp[n].length();
                   while(l > 0) {
                       
                       String m=(tp[n].length() >= (160-len)) ? tp[n].substring(0, 160-len) : tp[n];
                       mb.append(m).append("\n");
                       tp[n]=tp[n].substring(m.length());
                       l=tp[n].length();
                       len=0;
                   } 
                }
            }
            sb.append(mb.toString());
        }
        return sb.toString();
    }
    
    private static void getHtmlInfo(String info, Pattern pa) {
        final String func="getHtmlInfo(String info, Pattern pa)";
        
        String[] fp=info.split("<|>");
        
        for (int k=0;k<fp.length;k++) {
            if (!fp[k].isEmpty()) {
               if (debug>2) log(func,"line["+k+"] =>|"+fp[k]+"|");
               Matcher ma = pa.matcher(fp[k]);
               if (ma.find()) {
                  if (fp[(k+1)].length() > 1) {
                    if (debug>1) log(func," key="+fp[(k+1)].substring(0,fp[(k+1)].length()-1)+"|  val="+fp[(k+5)]+"|");
                  }
               }
            }
        }
    }
    
    
    /** 
     * method which parsed the given document in case of GRP, will return the string data from doc 
     * @param doc
     * @return 
     */
    
    private static String getGrpInfo(Document doc) {
        
        final String func=" Html::getGrpInfo(Document doc) ";
        
        Elements el=doc.getAllElements();
        if (debug>2) log(func," read elements "+el.size()+" from document ");
        int id;
        int c=0;
        
        String a;
        Element e;
        
        while (!el.isEmpty()) {
            
            e=el.remove(0);
            a=e.toString().toUpperCase();
            
            if (e.attr("name").startsWith("schGroupByDateList")) {
                if ( debug>2 ) log(func, " element[" + c++ + "] =>|@|" + e.toString() + "|@|");
            } else if (e.attr("name").matches("chooseTimeSlot")) {
                if ( debug>2 ) log(func, "chooseTimeSlot element |@|" + e.toString() + "|@|");
            } else if (e.attr("name").matches("chooseToTime")) {
                if ( debug>2 ) log(func, "chooseTimeSlot element |@|" + e.toString() + "|@|");
            } else if ( a.startsWith("<LABEL") && a.contains("SELECT ACTIVITY")) {
                // The label id has the form __id__N, and the prefix is six characters. Example:
                // __id__120 gives 120, and the elements __id__124, __id__125 and so on are logged
                // while they are option elements.
                id=Integer.parseInt(getId(e).substring(6));
                if ( debug > 3) log(func, "SELECT ACTIVITY :  element[" + c++ + "] =>|@|" + e.toString() + "|@|  id="+id);
                int i=4;
                while (true) {
                  e=doc.getElementById("__id__"+(id+i));
                 
                  if ( e.toString().startsWith("<option") ) {
                     if ( debug > 3) log(func, "SELECT ACTIVITY ELEMENT FOUND :"+e.toString()+"|@|");
                     i++;
                  } else break;
                }
                
            } else {
                if ( debug > 3) log(func, " element[" + c++ + "] =>|@|" + e.toString() + "|@|");
            }
            
            c++;
        }
        
        return "";
    }
    
    // helper 
    
    
    private static String getId(Element e) {
        
       return getAttr("id", e);
    }
    
    private static String getName(Element e) {
        return getAttr("name", e);
    }
    
    /**
     * jsoup's attr returns "" when the attribute is missing.
     */
    private static String getAttr(String name, Element e) {
       return e.attr(name);
       
    }
    
    
    
    /**
     * Joins the trimmed non-empty lines with no separator. Example: "a\n  b" gives "ab". main uses
     * it to turn multi-line JSON into one line.
     */
    private static String removeCR(StringBuilder aw) {
        
        StringBuilder at=new StringBuilder();
        
        String[] sp=aw.toString().split("\n");
        
        for (String a:sp) {
            if ( !a.isEmpty() ) at.append(a.trim());
        }
        
        return at.toString();
        
        
    }
    
    /**
     * Set by getCVS for the length of one export and cleared afterwards. getCVSMaps relies on it
     * being set.
     */
    private static FileWalker filewalker=null;
    
    /**
     * Column separator for text exports. A -sepa= argument to getCVS replaces it for all later
     * calls.
     */
    public static String sepa="|_@_|";
    
    /** 
     * reads the key/value lines between begin and end of all files matching exp
     * @param dir
     * @param exp
     * @param begin
     * @param end
     * @return  one map per file
     */    
    private static ArrayList<HashMap<String,String>> getCVSMaps(String dir, String exp, String begin, String end) {
        
        // For each file that the walker matches, reads the text between begin and end and turns
        // each line "key: value" into a map entry. Example: "srNumber: 3-123" gives srNumber =
        // 3-123. Values keep any colons after the first, and a line with nothing after "key:"
        // stores "".
        final String func="Html::getCVSMaps(String dir, String exp, String begin, String end)";
       
        ArrayList<HashMap<String,String>> ar=new ArrayList<HashMap<String,String>>();
     
        String[] sp=filewalker.walkFiles(exp).split("\n");
      
        if ( debug>1 ) System.out.println(func+"-  getting "+sp.length+" files lines");
      
        HashMap<String,String> mp;
        for (String sp1:sp) {
                if ( !sp1.isEmpty() ) {
                    ReadFile rf= new ReadFile(sp1);

                    StringBuilder sw=rf.readOut(begin,end);
                    
                    if ( debug>1 ) System.out.println(func+" - "+sp1+":BEGIN:\n"+sw.toString()+"\n"+func+" - "+sp1+":END:");
                    
                    String[] at1= sw.toString().split("\n");
                    mp= new HashMap<String,String>() ;
                    for (String at:at1) {
                        at=at.trim();
                        if (!at.isEmpty()) {
                          String[] wt=at.split(":");
                          if (debug > 2) System.out.println(func + " - line:" + wt[0] + ":("+wt[0].length()+") at:" + at+":("+at.length()+")");
                          if ( (wt[0].length() + 2) < at.length()) mp.put(wt[0], at.substring(wt[0].length()+2));
                          else mp.put(wt[0],"");
                        }
                    }
                    
                    ar.add(mp);
                }
            }
       
        return ar;
    }
    
    /**
     * Exports the footer field blocks of saved SR pages under dir. A non-spreadsheet name gives
     * separator-joined text, and .xls or .xlsx gives a workbook. It returns a status message, or
     * "" after an IO or write error, and clears the walker in both cases.
     */
    public static String getCVS(String[] args) {
        final String func="getCVS(String[] args)";
        
        String out="out.xls";
        String dir=System.getProperty("user.dir");
        
        for (int i=0;i<args.length;i++) {
            if (args[i].startsWith("-out=")) out=args[i].substring("-out=".length());
            else if (args[i].startsWith("-dir=")) dir=args[i].substring("-dir=".length());
            else if (args[i].startsWith("-sepa=")) sepa=args[i].substring("-sepa=".length());
        }
       
        filewalker = new FileWalker(dir);
        
        try {
          
          if (debug>2) System.out.println("getCVS(String[] args) read SRs");
          // Reads the field block that getSRHtmlInfo writes at the end of each SR page.
          ArrayList<HashMap<String,String>> srmap=getCVSMaps(dir,"SR.*.html","<\\!-- SERVICE-IDS IN THIS SR\\\n","-->");
            

          if (!out.endsWith("xls") && !out.endsWith("xlsx") && !out.endsWith("xlsx") ) {
             StringBuilder sw=new StringBuilder();
              
             StringBuilder aw;
             
             // Columns come from the first file's key set with srNumber moved to the front. At
             // least one matching file is needed, and a key missing from a later file prints as
             // "null".
             List<String> revmap= new ArrayList(srmap.get(0).keySet());
             
             revmap.remove("srNumber");
             revmap.add(0,"srNumber");
             
             
             for (String at:revmap) { 
                  if (sw.length() > 0) sw.append(sepa);
                  sw.append(at);
              }
              sw.append("\n");
              
              
              for (int i=0;i<srmap.size();i++) {
                  HashMap<String,String> rev=srmap.get(i);
                  aw=new StringBuilder();
                  for (String at:revmap) { 
                      if (aw.length() > 0) aw.append(sepa);
                      aw.append(rev.get(at));
                  }
                     
                  sw.append(aw.toString()).append("\n");
              }
             
             ReadFile af = new ReadFile(out);
             
             af.append(sw);

          } else {
              WritableWorkbook wb= Workbook.createWorkbook(new File(out));

              WritableSheet wsheet = wb.createSheet("SR", 0);

              Label label;

              List<String> revmap= null;

              for (int i=0;i<srmap.size();i++) {

                  HashMap<String,String> rev=srmap.get(i);

                  if (revmap == null) {
                     revmap= new ArrayList(rev.keySet());
                     revmap.remove("srNumber");
                     revmap.add(0,"srNumber");
                  }

                  for (int j=0;j<revmap.size();j++) {
                      if ( i == 0 ) {
                          // The header row is written only together with the first data row. Data
                          // rows start at row 1.
                          label=new Label(j,i,revmap.get(j));
                          wsheet.addCell(label);
                      }  

                      label= new Label(j, (i+1), rev.get(revmap.get(j)));   // setting the value rev
                      wsheet.addCell(label);
                  }
              }

              // bugs 
              wsheet = wb.createSheet("BUG", 1);

              // Notes 
              wsheet = wb.createSheet("NOTE", 2);

              // The BUG and NOTE sheets are created without content. write must come before close
              // for the cells to be saved.
              wb.write(); 

              wb.close();
              
          }
          filewalker=null;
          
          return "INFO: "+out+" are written";

      } catch (IOException io1) {

          log(func + " error " + io1.getMessage());
          if (debug>0) {
             io1.printStackTrace();
          }

      } catch (WriteException wx) {

          log(func + " error " + wx.getMessage());
          if (debug>0) {
             wx.printStackTrace();
          }
      }
      
      filewalker=null;  
      return "";
    }
    
    /**
     * these are the resullts from HTML BDE Report for BUGS
     * must contain 16 or 18 columns 
     * Data is parsed for 
     * BPRI 
     * BUGID
     * SEV
     * RTAD 
     * REPDT
     * BPROD
     * BVER
     * PSET 
     * PROD
     * UDATE
     * ABS
     * FIXBY (this might be  not there for 16 columns)
     * ABSTRACT
     * 
     * return in CVS 
     * 
     */
    public static String getBDE16CVS(String info) {
        
        // Cuts the report HTML at angle brackets. A token holding headers="X" is a cell of column
        // X, and the next text token is its value. Each BPRI cell starts a new row map. The rows
        // are written separator-joined after a header row.
        StringBuilder sw=new StringBuilder();
        
        if (debug>0) System.out.println("Html::getBDE16CVS");
        
        String pat=">|<";
        
        ArrayList<HashMap<String,String>> ar=new ArrayList<HashMap<String,String>>();
        HashMap<String,String> m=new HashMap<String,String>();
     
        Pattern pa1 = Pattern.compile(pat);

        Matcher ma = pa1.matcher(info);

        int start = 0;
        
        while (ma.find(start)) {
            if ( debug >1 ) System.out.println(start+":"+ma.start()+" =>"+info.substring(start, ma.start())+"<== ");
            if (info.substring(start, ma.start()).contains("headers=\"")) {    // new tag 
                // Example: `td headers="BPRI"` splits at quotes into `td headers=` and BPRI, so
                // the last piece is the column name.
                String[] sp=info.substring(start, ma.start()).split("\"");
                
                start=ma.end();
                // For ABS and ID cells, two more delimiters are skipped so the value is taken from
                // inside the nested element.
                if (sp[sp.length-1].matches("ABS") || sp[sp.length-1].matches("ID")) {
                    ma.find(start);
                    
                    start=ma.end();
                    ma.find(start);
                    start=ma.end();  // because add condition 
                } else if (sp[sp.length-1].matches("BPRI")) {       // the first column starts a new Bug
                    // The first BPRI reuses the initial empty map. Later ones start a fresh map
                    // when the current one has content.
                    if (!m.isEmpty()) m=new HashMap<String,String>();
                    ar.add(m);
                }
                ma.find(start);
                if (sp[sp.length-1].matches("SEV")) {
                    // Example: "2&#x2F;3" becomes "2;3" after the entity text is removed, giving
                    // SEV 2 and BSEV 3.
                    String[] fp=info.substring(start, ma.start()).replaceAll("&#x2F", "").split(";");
                    m.put(sp[sp.length-1],fp[0]);
                    m.put("BSEV",fp[1]);
                } else m.put(sp[sp.length-1],info.substring(start, ma.start()));  // means header is found 
                if ( debug >1 ) System.out.println(start+":"+ma.start()+" HEADER["+sp[sp.length-1]+"] =>"+m.get(sp[sp.length-1])+"<== ");
            }
            start=ma.end();
        }
        
        while(ar.size() >0) {
            m=ar.remove(0);
            // The header comes from the first row's keys. Each row writes its values in its own
            // key order, so columns line up only when rows share the same keys.
            if (sw.length()==0) {
               Iterator<String> itter=m.keySet().iterator();
               while(itter.hasNext()) {
                   if (sw.length()>0) sw.append(sepa);
                   sw.append(itter.next());
               }
               sw.append("\n");
            }
            
            boolean c=false;
            Iterator<String> itter=m.keySet().iterator();
            while(itter.hasNext()) {
                 if (c) sw.append(sepa);
                 String k=itter.next();
                 // Newlines in values become literal \n, so each row stays on one line.
                 sw.append(m.get(k).replaceAll("\n", "\\\\n"));
                 c=true;
            }
            sw.append("\n");
        }
        
        return sw.toString();
    }
    
    public static void main(String[] args) {
        final String func="main(String[] args)";
        
        StringBuilder ap=new StringBuilder();
        // With more than one argument, each -d raises debug and is removed. The rest is joined and
        // split again at spaces. args[0] is the type and args[1] the input file; LINE mode also
        // uses args[2] as the pattern.
        if (args.length >1) {
           for (String arg:args) { 
              if ( arg.matches("-d") ) {
                 debug++;
              } else {
                  if (ap.length() != 0) ap.append(" ");
                  ap.append(arg);
              }
              
           }
           args=ap.toString().split(" ");
        }
        
        log(func,2,"argument length:"+args.length);
        
        ReadFile f=new ReadFile(args[1]);
       
        
        if (debug>0) System.out.println("ARGS0:"+args[0]+": f:"+args[1] +":");
        
        if ( args[0].matches("GRP")) {
            System.out.println(getDocumentInfo(args[0],Jsoup.parse(f.readOut().toString())));
        } else if (args[0].matches("BDE16")) {
            System.out.println(getHtmlInfo(args[0],f.readOut().toString()));
        } else if (args[0].matches("MYPROP")) {
             
            // MYPROP output is not printed because the converter returns "". The result stays in
            // pa.
            getHtmlInfo(args[0],removeCR(f.readOut()));
            
        } else if (args[0].matches("MY")) {
            System.out.println(getHtmlInfo("MY", removeCR(f.readOut())));
        } else if (args[0].matches("CLOSED")) {
            System.out.println(getHtmlInfo(args[0], f.readOut().toString()));
        } else if ( args[0].matches("SRHEAD")) {
            System.out.println(getSRHtmlHead(f.readOut().toString()));
        } else if ( args[0].matches("NOTE")) {
            System.out.println(getHtmlInfo(args[0],f.readOut().toString()));    
        } else if (args[0].matches("TEST")) {
            for (int j=1;j<args.length;j++) {
                System.out.println(args[j]+" are SR:"+isSRid(args[j])+"  BUG:"+isBugid(args[j])+" NOTE:"+isNoteid(args[j]));
            }
        } else if (args[0].matches("CVS")) {
            System.out.println(getCVS(args)); 
            
        } else if (args[0].matches("MAP")) {
            HashMap<String,String> mp1=getMap(f.readOut().toString());
            
            Iterator<String> it=mp1.keySet().iterator();
            
            System.out.println("MAP BEGIN");
            while (it.hasNext()){
                String k=it.next();
                System.out.println("MAP KEY  k="+k+"|  value=|"+mp1.get(k)+"|");
            }
            System.out.println("MAP END");  
            
        } else if  ( !args[0].matches("LINE")) {
            System.out.println(getHtmlInfo(args[0],f.readOut().toString()));
        } else {
            System.out.println(getLine(args[2],f.readOut()));
        }
    }
    
    /**
     * returns the line starting at the first match of pat in sb
     * @param pat
     * @param sb
     * @return 
     */
    public static String getLine(String pat, StringBuilder sb) {
        // Returns the text from the first match of pat to the end of that line, or "" when there
        // is no match.
        Matcher ma=Pattern.compile(pat).matcher(sb.toString());
        String f="";
        if (ma.find()) {
            if (debug>2) log("getLine(String pat, StringBuilder sb)","pattern |"+pat+"| found "+ma.start());
            String[] sp= sb.substring(ma.start()).split("\n");
            f=sp[0];
        }
    
        return f;
    }
    
    /**
     * Converts "dd-MMM-yyyy hh:mm:ss AM" into a sortable yyyyMMddHHmmss string. Example:
     * "05-JAN-2020 01:02:03 PM" gives 20200105130203. Null or empty gives the fixed value
     * 19700101121212.
     */
    private static String getDate(String date) {
        StringBuilder sw=new StringBuilder();
        if ( date != null && !date.isEmpty() ) {
            String[] sp=date.split(" ");
            
            String[] tp=sp[0].split("-");
            String[] mp=sp[1].split(":");
            
            String t=getHours(mp[0],sp[2])+mp[1]+mp[2];
                    
            sw.append(tp[2]).append(getMonth(tp[1].toUpperCase())).append(tp[0]).append(t);
        } else sw.append("19700101121212");
        
        if ( debug > 3 ) log("getDate","date :"+sw.toString()+":");
        
        return sw.toString();
    }
    
    /**
     * Expects an upper-case three-letter English month abbreviation. Anything else gives "00".
     */
    private static String getMonth(String mon) {
        if (mon.matches("JAN")) return "01";
        if (mon.matches("FEB")) return "02";
        if (mon.matches("MAR")) return "03";
        if (mon.matches("APR")) return "04";
        if (mon.matches("MAY")) return "05";
        if (mon.matches("JUN")) return "06";
        if (mon.matches("JUL")) return "07";
        if (mon.matches("AUG")) return "08";
        if (mon.matches("SEP")) return "09";
        if (mon.matches("OCT")) return "10";
        if (mon.matches("NOV")) return "11";
        if (mon.matches("DEC")) return "12";
        return "00";
    }
    
    private static String getHours(String hour, String zone) {
        // Converts a 12-hour hour string to 24-hour. With AM, 12 becomes 00 and other hours stay
        // unchanged. Any other zone counts as PM: 01 to 11 become 13 to 23, 12 stays 12, and
        // unknown hours give 24.
        if ( zone.matches("AM")) return hour.matches("12") ? "00" : hour;
        if (hour.matches("01")) return "13";
        if (hour.matches("02")) return "14";
        if (hour.matches("03")) return "15";
        if (hour.matches("04")) return "16";
        if (hour.matches("05")) return "17";
        if (hour.matches("06")) return "18";
        if (hour.matches("07")) return "19";
        if (hour.matches("08")) return "20";
        if (hour.matches("09")) return "21";
        if (hour.matches("10")) return "22";
        if (hour.matches("11")) return "23";
        if (hour.matches("12")) return "12";
        return "24";
    }
}
