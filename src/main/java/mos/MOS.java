/*
 * Drives an interactive client for a support web service: `main` reads startup flags and then runs
 * a GUI, a job file or a console loop that passes each line to `fetch`, which calls a handler per
 * command word. `home` is the main handler. It logs in through the shared `Http` object `ht` and
 * forces a fresh check once five minutes have passed since the last one. It then runs a `mos`
 * sub-command that fetches SR, note, bug, history or queue pages, joins them with marker lines,
 * and hands them to `Html` for parsing and to `store` for files under the local directory. `ht`,
 * the login object, `history`, `srsw`, `stopProgress` and `debug` are shared across calls, and
 * several branches call `home` recursively and read the fields it fills.
 */
package mos;

import comm.Http;
import comm.UrlCoding;

import io.Console;
import io.Html;
import io.file.ReadFile;
import io.parse.KMAttach;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;

/**
 * Handlers keep their session objects (`ht`, `ml`, `vcap`, `gcca`, `ctc`, `pla`) in fields and
 * create each one on first use, so later commands reuse the same connection and login.
 */
public class MOS extends MOSHelp  {
	/**
	 * Compares canonical paths, so `..` segments and links are resolved before the prefix test. A
	 * separator is appended so that a base such as /out does not accept /outer/x. Example: base
	 * /d/sr with target /d/sr/../x resolves to /d/x and returns false. A target equal to the base
	 * also returns false, because "/d/sr" does not start with "/d/sr/".
	 */
	private static boolean isInsideDir(File base, File target) throws IOException {
		String b = base.getCanonicalPath();
		String t = target.getCanonicalPath();
		return t.startsWith(b.endsWith(File.separator) ? b : b + File.separator);
	}

	/**
	 * Downloads one SR attachment from `u` into `localDir`/`f`. When `sync` is true and a readable
	 * file already exists, nothing is fetched. All errors are logged here and not rethrown.
	 */
	private void getSRFile(String sr, String f, URL u, boolean sync) {
		ht.fileName = f;
		try {
			if ( debug > -1 ) { log("DEBUG: MOS::getSRFile - like to get file " + f + " from sr " + sr + " with URL:" + u); }
			
			// Names whose resolved path leaves `localDir` are refused before any file is opened or
			// any request is sent.
			if ( ! isInsideDir(new File(localDir), new File(localDir + File.separator + f)) ) {
				println("ERROR: file " + f + " from SR " + sr + " is not inside " + localDir + " - skipping");
				return;
			}
			ReadFile rf = new ReadFile(localDir + File.separator + f);
			if ( sync && rf.isReadableFile() ) {
				if ( debug > 0 ) { log("DEBUG: MOS::getSRFile - file " + f + " exist - no extra needed - return"); }
				return;
			}
			
			BufferedOutputStream out = null;
			ht.connect(u);
			// Waits up to 10000 ms for the first received chunk, checking every 300 ms. That is
			// about 34 checks before giving up, and the loop leaves early as soon as a chunk
			// appears.
			long d = System.currentTimeMillis() + 10000;
			while (ht.binary.size() == 0 ) {
				sleep(300L);
				if ( d < System.currentTimeMillis() ) { break; }
			}
			try {
				// Chunks are written in arrival order by removing index 0. The output stream is
				// opened only once the first chunk exists, so `getOutStream` is not called when
				// nothing arrived.
				while ( ht.binary.size() > 0 ) {
					if ( out == null ) { out = rf.getOutStream(); }
					out.write(ht.binary.remove(0));
				}
			} catch (IOException e) { if ( out != null ) { out.close(); } throw e; }
			// A non-null stream means at least one chunk was written; otherwise the raw response
			// is dumped at debug level 2 or higher.
			if ( out != null ) {
				out.flush();
				out.close();
				println("INFO: file " + f + " from SR "+ sr + " are stored as " + rf.getFQDNFileName());
			}
			else {
				println("ERROR: could not get file " + f + " from SR "+ sr );
				if (debug > 1 ) {println("DEBUG: MOS::getSRFile -- BEGIN |@|" + ht.getResponse().toString() + "|@| \nDEBUG: MOS::getSRFile -- END");}
			}
		}
		catch (Exception e) {log("ERROR: do not get file " + f + " from SR "+ sr + " with reason " + e.getMessage()); e.printStackTrace(System.err); }
	}

	/**
	 * `ar[0]` is the command word and `ar[1]`, when present, the sub-command. The method is
	 * synchronized, and the recursive calls made below re-enter it on the same thread, which
	 * Java's reentrant monitors allow.
	 */
	synchronized void home(String[] ar) throws Exception {
		if ( ! validUser() ) return;
				
		String func = "MOS::home(String[] ar)";
		// Passes the current debug level and trace target to the static `Http` settings before any
		// request in this call.
		Http.debug = debug;
		Http.debugTrace = debugtrace;
		
		/*
		 * relogin after a timeout of 5 minutes
		 */
		
		if ( homecomplete && hometime + 300000 < System.currentTimeMillis() ) { homecomplete = false; }
		
		// Login phase. It runs on the first call or after `homecomplete` was cleared by the
		// five-minute check above.
		if ( ! homecomplete ) {
			stopProgress = false;
			// The first call creates the `Http` object and attaches the optional trace file. Later
			// calls reuse it so cookies and session carry over.
			if ( ht == null ) {
				ht = new Http(new URL("https://support.us.oracle.com/oip/faces/secure/ml3/homepage/home.jspx?mc=true"));
				if ( httptrace != null ) { ht.setHttpTrace(new BufferedOutputStream(new FileOutputStream(httptrace))); }			
				ht.connect();
			} else {
				ht.connect(new URL("https://support.us.oracle.com/oip/faces/secure/ml3/homepage/home.jspx?mc=true"));
			}
			// `stopProgress` is checked between network steps so a stop request can end the
			// command early.
			if (stopProgress) return;
			// When `verify` fails for the home page, the old login object is dropped, which forces
			// the login branch below.
			if ( ! ht.verify("https://support.us.oracle.com/oip/faces/secure/ml3/homepage/home.jspx?mc=true")) { ml = null; }
			
			if ( ml == null || ! ml.login ) {
				// Login is attempted only when `verify` fails again. A stale `ml` with `login`
				// false is left as is if the page verifies.
				if( ! ht.verify("https://support.us.oracle.com/oip/faces/secure/ml3/homepage/home.jspx?mc=true")) {
					if( debug > 0 ) { log("DEBUG: verify MOSLOGIN"); }
					ml = new MOSLogin(ht,this);
					ml.httptrace = httptrace;
					ml.login();
					if( debug > 0 ) { log("DEBUG: verify MOSLOGIN created"); }
					if ( ml.login ) {
						if( debug > 0 ) { log("INFO: MOS LOGIN completed"); }
						// Takes over the `Http` held by the login object so every later request
						// uses the logged-in session.
						ht = ml.ht;
						ht.setPost("start","0");
						ht.connect(new URL("https://support.us.oracle.com/oip/faces/LandingCustRequest"));
						Html.getHtmlInfo("MYPROP",ht.getResponse().toString());
						if ( debug > 4 ) { store("./landing",ht.getResponse().toString()); }
					}
					else {
						if( debug > 0 ) { log("ERROR: MOS LOGIN"); }
					}
				}
				if( debug > 0 ) { log("DEBUG: Home Login completed"); }
			}
		}
		// Also true when `ml` is null, meaning the home page verified without a login. The
		// timestamp restarts the five-minute window.
		homecomplete = ml == null || ml.login;
		hometime = System.currentTimeMillis();
		
		if (stopProgress) return;
		// A bare `mos` only performs the login. Sub-commands need at least two tokens.
		if ( ar.length > 1 ) {
			Html.reset();
			boolean r = true;
			boolean consoleA = false;
			// Default output name, e.g. {"mos","NOTE","123.1"} gives "NOTE123.1.html". The SR
			// branch replaces it.
			String file = ar[1] +  (ar.length>2?ar[2]:"")+ ".html";
			StringBuilder sb = new StringBuilder();
			StringBuilder mb = new StringBuilder();
			String a;
			String storeInfo = null;
			String loop = "1";
			// `String.matches` tests the whole token as a regex, so only the exact word selects a
			// branch.
			if ( ar[1].matches("update") ) {
				if( ar.length <= 2 ) {
					println("ERROR: missing arguments");
					return;
				}
				boolean pub = false;
				String template = "Notes";
				String area = "SR";
				String sr = "";
				String bug = "";
				StringBuilder note = new StringBuilder();
				for (int i = 2; i < ar.length; i++ ) {
					if ( isSRid(ar[i])) {
						sr = ar[i];
					} else if (isBugid(ar[i])) {
						bug = ar[i];
					}
					else if (ar[i].toLowerCase().matches("public") ) {
						pub = true;
					}
					else if (ar[i].matches("\\-nf") && ar.length > (i+1)) {
						ReadFile rf = new ReadFile(ar[++i]);
						note.append(rf.readOut().toString());
					} else if (ar[i].matches("\\-a") && ar.length > (i+1)) {
						area = ar[++i].matches("BUG")?"BUG":"SR";
					}
					else { template = ar[i]; }
				}
				if(debug>0) { log(func + " update " + area + " |" + sr + "|" + bug + "| template:" + template + " public:" + pub); }
				// Without note text, silent mode gives up. Otherwise lines are read from the
				// console until a line holding only "." arrives.
				if ( note.length() == 0 ) { 
					if ( silent ) {
						println("WARNING: note are empty - skipping ");
						return;
					}
					
					println("INFO: read from STDIN until line with single '.' found ");
					String l;
					boolean wait = true;
					// A null line means no input yet, so the loop sleeps 300 ms and polls again.
					// Lines other than "." are appended with a newline.
					while (wait ) {
						l = console.getLine();
						if ( l != null && l.matches("\\.")) {
							wait = false;
						}
						else {
							if (l!=null) {	note.append(l).append("\n"); }
							sleep (300L);
						}
					}
					println("INFO: read from STDIN completed");
				}
				// Only the SR area with an SR id proceeds. It loads the SR view, then the template
				// list, and saves both responses with marker lines to "<template>.raw".
				if ( area.matches("SR") && ! sr.isEmpty() ) {
					mb.append("###SR###" + sr + "###GETSR\n"); 
					ht.connect(new URL("https://support.us.oracle.com/oip/faces/secure/srm/srview/SRTechnical.jspx?action=createQueryTab&srNumber=" + sr + "&rowIndex=0&listBcId=282-565&gridId=f3075a11-a7a5-4919-8622-601b02910281&startIncludedRowIndex=0&calcCount=2&endOfSet=N"));
					mb.append(ht.getResponse().toString()).append("\n###SR###" + sr + "###Template\n");
					// The form fields for the template list request are set before the `connect`
					// that sends them.
					ht.setPost("queryTabName","My Active SRs");	
					ht.setPost("modId","11");	
					ht.setPost("activeSR",sr);
					ht.setPost("operation","getTemplateList");
					ht.setPost("activityType",template);
					ht.connect(new URL("https://support.us.oracle.com/oip/faces/TemplateRequest"));
					mb.append(ht.getResponse()).append("\n###SR###"+sr+"###VALTemplate\n");
					store(template+".raw",mb.toString());
				}
				else {
					println("ERROR: arguments missing - skipping");
				}
			}
			else if ( ar[1].matches("report")  ) { report (ar); }
			else if ( ar[1].matches("post") || ar[1].matches("get") ) {
				// Raw request mode: `ar[2]` is the URL and `ar[3]` the optional POST body. The
				// body and headers are stored as "mos.get" / "mos.post" and the matching ".head"
				// file.
				URL u = new URL(ar[2]);
				if ( ar[1].matches("post") && ar.length > 3) {
					StringBuilder ub = new StringBuilder();
					ub.append(ar[3]);
					ht.setPost(ub);
				}
				ht.connect(u);
				store("mos."+ar[1], ht.getResponse().toString());
				store("mos."+ar[1]+".head", ht.getHeaders());
			}
			else if ( ar[1].endsWith("LIST")) {
				HashMap<String,String> slist = new HashMap<String,String>();
				String typ = ar[1].substring(0,ar[1].length()-4);
				String ldir = getLocalDir();
				String cvs = "";

				
				if ( ar.length > 2) {
					for ( int i = 2 ; i < ar.length; i++) {
						if ( ! ar[i].isEmpty()) {
							// Each argument is split on comma, semicolon or space. `slist` records
							// ids already handled so repeats are reported and skipped.
							String[] sp = ar[i].split("[,; ]");
							for ( int j = 0 ; j < sp.length ; j++ ) {
								if ( sp[j].isEmpty() == false && slist.get(sp[j]) == null) {
									// "-out=" and "-sepa=" tokens are not ids; they are forwarded
									// as extra options to the CSV step below.
									if ( sp[j].startsWith("-out=")) {
										cvs += " " + sp[j];
									}
									else if ( sp[j].startsWith("-sepa=")) {
										cvs += " " + sp[j];
									}
									else if ( isSRid(sp[j]) || isBugid(sp[j]) || isNoteid(sp[j])) {
										slist.put(sp[j],sp[j]);
										if (debug > 1 ) { log("DEBUG - MOS::home - collect :" + typ + ":" + sp[j] + ":"); }
										// `mcd` switches to and creates `<ldir>/<id>` before the
										// fetch, so each record's files land in its own folder.
										setLocalDir("mcd " + ldir + File.separator + sp[j],true);
										home(new String[] {"mos", typ, sp[j]});
									}
									else if ( typ.matches("SR") &&  qmap.get(sp[j]) != null ) {
										home(new String[] {"mos", "MYQUEUE", sp[j]});
										String[] tr = srsw.toString().split("\n");
										for (String tr1 : tr) {
											if( debug > 1 ) { log("DEBUG - MOS::home - line :" + tr1 + "|"); }
											if ( tr1.isEmpty() == false ) {
												String[] atr = tr1.split("\t");
												if( debug > 2 ) { log("DEBUG - MOS::home  list :" + atr[1] + "|"); }
												// Only entries starting with "3-" are followed as SR
												// ids. The rest of the line is ignored.
												if ( atr[1].startsWith("3-")) {
													if (debug > 1 ) { log("DEBUG - MOS::home - collect :" + typ + ":"+atr[1] + ": from the queue:" + sp[j]); }
													setLocalDir("mcd " + ldir + File.separator + atr[1],true);
													home(new String[] {"mos", typ, atr[1]});
													slist.put(atr[1],atr[1]);
												}
											}
										}
									}
								}
								else if ( ! sp[j].isEmpty() ) {
									println("INFO: " + sp[j] + " are called multiple times - skip entry");
								}
							}
						}
					}
					// Restores the original directory, then builds the summary sheet. For example,
					// "mos SRLIST 3-1 -sepa=;" passes "CVS -dir=<ldir> -out=<ldir>/out.xls
					// -sepa=;".
					setLocalDir("lcd " + ldir,false);
					println(Html.getCVS(("CVS -dir="+ldir+" -out="+ldir+File.separator+"out.xls"+cvs).split(" ")));
				}			
			}
			else if ( ar[1].matches("BDE") ) { bde(ar); }
			else if ( ar[1].matches("SR") ) {
				// `sb` collects text for parsing and `mb` the raw dump. Both receive the same
				// responses until the history section.
				if( ar.length <= 2 || ! isSRid(ar[2]) ) {
					println("ERROR: SR id not provided or not a SR number");
					return;
				}
				sb = new StringBuilder();
				
				// Activities are paged 20 at a time. `count` comes from the first page's text
				// after the last ':' up to '}'. Example: a response ending "totalResults":45}
				// gives 45, so offsets 0, 20 and 40 are requested. If parsing fails, `count` stays
				// 0 and one page is read.
				int max = 20;
				int count = 0;
				int offset = 0;
				ht.connect(new URL("https://mosemp.us.oracle.com/mossp/mosSRResources/1.0/ServiceRequests/" + ar[2]));
				sb.append(ht.getResponse().toString()); mb.append(ht.getResponse().toString());
				HashMap<String,String> map = Html.getMap(ht.getResponse().toString());
				// History is matched by serial number, or by CSI when the SR reports software.
				String hist = "serialNumber";
				if ( ht.verify("\"srHardwareSoftware\":\"Software\"") ) { hist = "CSI"; }
				
				sb.append("###NOTES BEGIN###\n"); mb.append("###NOTES BEGIN###\n");
				do {
					a = "https://mosemp.us.oracle.com/mossp/mosSRResources/1.0/ServiceRequests/"+ar[2]+"/activities?orderBy=lastUpdatedDate:desc&filters=%7B%27filters%27%3A%5B%7B%27filterType%27%3A%27type%27%2C%27operator%27%3A%27IS_ONE_OF%27%2C%27values%27%3A%5B%5D%7D%5D%7D&offset="+offset+"&limit="+max+"&totalResults=true";
					ht.connect(new URL(a));
					sb.append(ht.getResponse().toString()); mb.append(ht.getResponse().toString());
					if ( count == 0 ) {
						try{
							String[] at = ht.getResponse().toString().split(":");
							at = at[at.length-1].split("}");
							count = Integer.parseInt(at[0]);
						}
						catch (Exception e) {
							count = 0;
							if(debug>0) { log("Execption to get notes count:"+e.getMessage()); e.printStackTrace();}
						}
					}
					if( debug > 2 ) { log("NOTES COUNT:" + count);}
					offset += max;
				} while ( offset < count );
				sb.append("###NOTES END##\n"); mb.append("###NOTES END##\n");
				
				sb.append("###BUGS BEGIN###\n"); mb.append("###BUGS BEGIN###\n");
				ht.connect(new URL("https://mosemp.us.oracle.com/mossp/mosSRResources/1.0/ServiceRequests/"+ar[2]+"/bugs"));
				sb.append(ht.getResponse().toString()); mb.append(ht.getResponse().toString());
				sb.append("###BUGS END###\n"); mb.append("###BUGS END###\n");
								
				sb.append("###AUDIT BEGIN###\n"); mb.append("###AUDIT BEGIN###\n");
				// Non-open SRs get a NOAUDIT marker between the audit markers. Open ones leave the
				// section empty.
				if ( ! map.get("status").matches("Open") ) {
					sb.append("NOAUDIT\n"); mb.append("NOAUDIT\n");
				}
										
				sb.append("###AUDIT END###\n"); mb.append("###AUDIT END###\n");				

				sb.append("###SRHISTORY BEGIN##\n"); mb.append("###SRHISTORY BEGIN##\n");
				// For open SRs, the serial or CSI value is read from the first `"key":"` in `sb`
				// up to the next quote.
				if ( map.get("status").matches("Open") ) {
					Pattern pa = Pattern.compile("\"" + hist + "\":\"");
					Matcher ma = pa.matcher(sb.toString());
					if ( ma.find() ) {
						StringBuilder ab = new StringBuilder();
						for (int i = ma.end(); i < sb.length(); i++ ) {
							if ( sb.charAt(i) == '"' ) { i = sb.length(); }
							else { ab.append(sb.charAt(i)); }
						}
						if ( debug > 0 ) { log(hist + " =>" + ab.toString() +"<= "); }
						Date m = new Date();				
						String f1 = new SimpleDateFormat("dd-MMM-yyyy").format(m).toUpperCase();
						// The window runs from 31 days ago to today. Both dates are upper-cased
						// dd-MMM-yyyy strings as the query text expects.
						m.setTime(m.getTime()-31L * (24L * 60L * 60L * 1000L));
						String f2 = new SimpleDateFormat("dd-MMM-yyyy").format(m).toUpperCase();
						a = hist+"='"+ab.toString()+"' AND status like '%' AND sub-Status like '%' AND created > '"+f2+"' AND created < '"+f1+"'";
						StringBuilder sr = new StringBuilder();
						sr.append("https://support.us.oracle.com/oip/faces/ListRequest?query=").append(URLEncoder.encode(a,"UTF-8"));
						sr.append("&type=SR&sort=%2BnextResponseDue%2C%2Bsub-Status%2C%2Bupdated&listBCId=").append("282-3928").append("&subject=");
						sr.append(URLEncoder.encode(getUser(),"UTF-8")).append("&mode=All&recCountType=NONE&customPreventCache=");
						sr.append(System.currentTimeMillis()).append("&start=0&count=50");
						if ( debug > 0 ) { log("collect history with " + sr.toString());}
						// The recursive HISTORY call gets a ready URL as `ar[3]`, so it skips its
						// own lookup and console output. It fills the `history` field, which is
						// read right after.
						home(new String[] {"mos", "HISTORY", ar[2], sr.toString()});
						sb.append(Html.getHtmlInfo("HISTORY",history.toString()));
						mb.append(history.toString());
					}
				}
				sb.append("###SRHISTORY END##\n"); mb.append("###SRHISTORY END##\n");				

				// SR output always goes to "SR<id>.html", whatever the default name was.
				file = "SR" + ar[2] + ".html";
				storeInfo = Html.getHtmlInfo(ar[1],sb.toString());
				// An optional `ar[3]` fetches attachments listed by the parser in `Html.files`.
				// "newfiles" passes `sync`=true so existing local files are kept; "files" and
				// "file <name>" download again.
				if ( ar.length > 3) {
					if ( ar[3].matches("files") || ar[3].matches("newfiles") ) {
						boolean m = ar[3].matches("newfiles");
						for ( int i = 0 ; i < Html.files.size(); i++) {
							String f = Html.files.get(i);
							if ( debug > -1 ) { log(new StringBuilder().append("DEBUG: - MOS:home - SR files  |").append(f).append("| ").append("https://orioniss.us.oracle.com/iss/faces/adf.task-flow?adf.tfId=localCheckout-flow&adf.tfDoc=/flow/localCheckout-flow.xml&contextType=SR&containerName=").append(f).append("&contextNumber=").append(ar[2]).append("&_afrLoop=").append(loop).append("&WindowMode=0&_afrWindowId=null").toString()); }
							getSRFile(ar[2],f,new URL("https://orioniss.us.oracle.com/iss/faces/adf.task-flow?adf.tfId=localCheckout-flow&adf.tfDoc=/flow/localCheckout-flow.xml&contextType=SR&containerName=" + f +"&contextNumber=" + ar[2] +"&_afrLoop=" + loop +"&WindowMode=0&_afrWindowId=null"),m);
						}
					}
					else if ( ar[3].matches("file") ) {
						if (ar.length > 4 && ! ar[4].isEmpty() ) { 
							println("INFO: like to get file " + ar[4] + " from SR " + ar[2]);
							getSRFile(ar[2],ar[4],new URL("https://orioniss.us.oracle.com/iss/faces/adf.task-flow?adf.tfId=localCheckout-flow&adf.tfDoc=/flow/localCheckout-flow.xml&contextType=SR&containerName=" + ar[4] +"&contextNumber=" + ar[2] +"&_afrLoop=" + loop +"&WindowMode=0&_afrWindowId=null"),false);
						}
						else {
							println("ERROR: missing file name");
						}
					}
				}
				// The raw dump is written whenever `debug` is zero or higher.
				if ( debug > -1 ) {  store("SR"+ar[2]+".raw", mb.toString()); }
				// Related bugs and notes found by the parser are fetched by recursive calls only
				// when `debug` is exactly 0.
				if ( debug == 0 ) {
					if( Html.buglist.size() > 0 ) { 
						println("INFO: collect " + Html.buglist.size() + " related bug[s]");
						Iterator<String> itter = Html.buglist.keySet().iterator();
						while( itter.hasNext() ) {
							a = itter.next();
							if ( isBugid(a)) {
								home(new String[] {"mos", "BUG", a});
							}
						}
					}
	
					if( Html.notelist.size() > 0 ) {
						println("INFO: collect " + Html.notelist.size() + " related note[s]");
						Iterator<String> itter = Html.notelist.keySet().iterator();
						while( itter.hasNext() ) {
							a = itter.next();
							if ( isNoteid(a)) {	home(new String[] {"mos", "NOTE", a}); }
						}
					}
				}
			}
			else if ( ar[1].matches("HISTORY") ) {
				// `ar[3]` is either a prepared https URL or a day count. In the URL case, `cons`
				// is false so nothing is printed.
				if( ar.length <= 2 ) {
					println("ERROR: note id not provided or wrong");
					return;
				}
				StringBuilder sr = new StringBuilder();
				boolean cons = true;
				if ( ar.length > 3 && ar[3].startsWith("https")) {
					sr.append(ar[3]);
					cons = false;
					if ( debug > 1 ) { log("HISTORY - receive history link "); }
				}
				else {
					// Days default to 31 and are clamped to 14..1000. A non-numeric value gives
					// 30. Example: 5 becomes 14, and 5000 becomes 1000.
					int d = 31;
					if ( ar.length > 3  ) {
						try { d = Integer.parseInt(ar[3]);
							if ( d < 14 ) { d = 14; }
							if ( d > 1000 ) { d = 1000; }
						} catch (Exception e) { d = 30; }
					}
					ht.connect(new URL("https://mosemp.us.oracle.com/mossp/mosSRResources/1.0/ServiceRequests/"+ar[2]));
					String hist = "serialNumber";
					if ( ht.verify("\"srHardwareSoftware\":\"Software\"") ) { hist = "CSI"; }
					String check = ht.getResponse().toString();
					Pattern pa = Pattern.compile("\"" + hist + "\":\"");
					Matcher ma = pa.matcher(check);
					if ( ma.find() == false ) {
						println("WARNING: mos response without " + hist + " - skipping");
						return;
					}
					if((debug>1)) { log(hist + " - check - starting from =>"+ma.end()+"<= ends on "+check.length()); }
					StringBuilder ab = new StringBuilder();
					// A quote ends the value only after more than 3 characters were collected.
					// Shorter runs skip the quote and keep reading the following characters.
					for (int i = ma.end(); i < check.length(); i++ ) {
						if ( debug > 2 ) { log(hist + " char =>" + check.charAt(i) +"<= "); }
						if ( check.charAt(i) == '"' ) {
							if ( ab.length() > 3 ) i = check.length();
						}
						else { ab.append(check.charAt(i)); }
					}
					if ( (debug>1) ) { log(hist +" =>" + ab.toString() +"<= "); }
					
					if ( ab.length() == 0 ) {
						println("WARNING: do not find "+hist+" in the SR " + ar[2] + " - skipping");
						return;
					}
					Date m = new Date();				
					String f1 = new SimpleDateFormat("dd-MMM-yyyy").format(m).toUpperCase();
					m.setTime(m.getTime()-d * (24L * 60L * 60L * 1000L));
					String f2 = new SimpleDateFormat("dd-MMM-yyyy").format(m).toUpperCase();
					a = hist+"='"+ab.toString()+"' AND status like '%' AND sub-Status like '%' AND created > '"+f2+"' AND created < '"+f1+"'";
					sr.append("https://support.us.oracle.com/oip/faces/ListRequest?query=").append(URLEncoder.encode(a,"UTF-8"));
					sr.append("&type=SR&sort=%2BnextResponseDue%2C%2Bsub-Status%2C%2Bupdated&listBCId=").append("282-3928").append("&subject=");
					sr.append(URLEncoder.encode(getUser(),"UTF-8")).append("&mode=All&recCountType=NONE&customPreventCache=");
					sr.append(System.currentTimeMillis()).append("&start=0&count=50");
					if ( debug > 0 ) { log("collect history with " + sr.toString());}
				}
				if ( debug > 0 ) { log("HISTORY -  URL =>|" + sr.toString() +"|<="); }

				// Clears the shared history buffer. `replace` clamps its end index to the current
				// length, so passing the capacity empties it.
				history.replace(0, history.capacity(), "");
				ArrayList<String> srhlist = new ArrayList<String>();
				boolean run = true;
				int start = 0;
				// Pages of 50 rows are requested while the response carries numRows equal to
				// start+51, e.g. "51" after the first page and "101" after the second. The loop
				// stops at start 400, so at most 9 pages are read and the text is marked COUNT
				// LIMITED.
				do {
					// Both the built and the passed-in URL carry "&start=0&", which is rewritten
					// with the page offset.
					ht.connect(new URL(sr.toString().replaceAll("&start=0&", "&start="+start+"&")));				
					history.append (ht.getResponse().toString());
					srhlist.add (ht.getResponse().toString());
					if ( start == 400 ) {
						run = false;
						history.append("\n###COUNT LIMITED\n");
					} else if ( ht.verify(",\"numRows\":\""+(start+51)+"\"")) {
						start += 50;
						history.append("\n###COUNT " + start + "\n");
					} else {
						run = false;
					}
				} while ( run );
				if ( cons ) { println(Html.getHistory(srhlist)); }
			}
			else if ( ar[1].matches("NOTE") ) {
				if( ar.length <= 2 || ! isNoteid(ar[2]) ) {
					println("ERROR: note id not provided or wrong");
					return;
				}
				// A response containing NO_DOCUMENT_FOUND is treated as missing. Otherwise the
				// note is parsed, and its attachments go to NOTE<id>_files under the local
				// directory.
				ht.connect(new URL("https://mosemp.us.oracle.com/mossp/mosKMResources/1.0/km/documents/"+ar[2]));
				if ( ! ht.verify("NO_DOCUMENT_FOUND"))  {
					sb.append(ht.getResponse().toString());
					storeInfo = Html.getHtmlInfo(ar[1],sb.toString());
					if ( debug > 1) { store("NOTE"+ar[2]+".raw",sb.toString()); }
					if ( Html.kmalist.size() > 0 ) {
						try {
							// Binary mode is switched on for the downloads and switched back to
							// text mode after the loop, even when an IOException ends it early.
							ht.setBinaryTransfer();
							for ( int i = 0; i < Html.kmalist.size(); i++ ) {
								KMAttach kma = Html.kmalist.get(i);
								String kmDir = localDir.toString() + File.separator + "NOTE" + ar[2] + "_files";
								String kmFile = kmDir + File.separator + kma.filename;
								// Attachment names that resolve outside the note's folder are
								// skipped, and the rest continue.
								if ( ! isInsideDir(new File(kmDir), new File(kmFile)) ) {
									printerr("ERROR: KM attached file " + kma.filename + " is not inside " + ("NOTE"+ar[2]+"_files") + " - skipping");
									continue;
								}
								// Each download is given the expected size. `connect` with a
								// target file returns a checksum string that is printed.
								ht.setSize(kma.filesize);
								a = ht.connect(new URL(kma.getDownloadlink(ar[2],Html.kmType)), kmFile);
								println("INFO: KM attached file " + kma.filename + " stored with checksum " + a +" in " + ("NOTE"+ar[2]+"_files"));
							}
						} catch (IOException io1) {
							printerr("ERROR: to fetch note attachment - skipping attachments - cause : " + io1.getMessage());
							io1.printStackTrace();
							Throwable t = io1.getCause();
							while ( t != null ) {
								printerr("caused-by: " + t.getMessage());
								t.printStackTrace();
								t = t.getCause();
							}
						}
						ht.setAsciiTransfer();
					}
				}
				else {
					println("WARNING: note " + ar[2] + " are not exist or note checked out - skipping");
				}
			} else if ( ar[1].matches("BUG") ) {
				if( ar.length <= 2 ) {
					println("ERROR: missing bugid - skipping");
					return;
				}
				if( ! isBugid(ar[2]) ) {
					println("ERROR: " + ar[2] + " are not a bugid");
					return;
				}
				// Three pages are joined for parsing: the bug report, the bug tree, and the linked
				// customer requests, each after a marker line.
				ht.connect(new URL("https://bug.oraclecorp.com/pls/bug/webbug_print.show?c_rptno=" + ar[2]));
				if (! ht.verify("This bug or enhancement was not found")) {
					mb.append(ht.getResponse().toString());
					sb.append(ht.getResponse().toString());
					sb.append("### BUG TREE STARTS ###\n"); mb.append("### BUG TREE STARTS ###\n");
					ht.connect(new URL("https://bug.oraclecorp.com/pls/bug/webbug_reports.bugtreecom?bug_no_param=" + ar[2]));
					mb.append(ht.getResponse().toString());
					sb.append(ht.getResponse().toString());
					sb.append("### BUG ATTACHED SR STARTS ###\n"); mb.append("### BUG ATTACHED SR STARTS ###\n");
					ht.connect(new URL("https://bug.oraclecorp.com/pls/bug/customer_bugs_ui.search?prptno=" + ar[2]));
					mb.append(ht.getResponse().toString());
					sb.append(ht.getResponse().toString());
					storeInfo = Html.getHtmlInfo(ar[1], sb.toString());
					if ( debug > 0 ) { store("BUG"+ar[2]+".raw", mb.toString()); }
				}
				else {
					println("WARNING: " + ar[2] + " are not a bug on the BugDB - skipping");
				}
			} else if ( ar[1].matches("CLOSED") && getUser().toLowerCase().startsWith("jane.roe") ) {
				srsw = new StringBuilder();								
				ht.connect(new URL("https://support.us.oracle.com/oip/faces/secure/ml3/homepage/KM.jspx"));
				// `srsw` starts with the comma-separated ids from the KM page. Closed SR ids from
				// each list page are appended after a comma.
				srsw.append(Html.getHtmlInfo("KMUPDATE",ht.getResponse().toString()));
				if ( debug > 1 ) { log("UPDATED NOTES ARE =>" + srsw.toString() + "<= "); }
				String query = "[status] = 'Closed' AND [closedDate] >= %%SERVER_TIME(-192)%% AND ( [productPartNumber] = 'Q5565'  OR  [productPartNumber] = 'Q10913'  OR  [productPartNumber] = 'Q8520'  OR  [productPartNumber] = 'Q8525'   OR  [productPartNumber] = 'Q1774'  OR  [productPartNumber] = 'Q1741'  OR  [productPartNumber] = 'Q1773'  )";
				a = "https://support.us.oracle.com/oip/faces/ListRequest?query=" + UrlCoding.encode(query) + "&type=SR&sort=-closedDate&listBCId=7908-26358";
				String b = "&mode=All&recCountType=NONE&customPreventCache=" + System.currentTimeMillis() + "&start=0&count=500";
				// the prepared list request below is the one sent
				String t = "https://support.us.oracle.com/oip/faces/ListRequest?query=%5Bstatus%5D%20%3D%20%27Closed%27%20AND%20%5BclosedDate%5D%20%3E%3D%20%25%25SERVER_TIME(-192)%25%25%20AND%20(%20%5BproductPartNumber%5D%20%3D%20%27Q5565%27%20%20OR%20%20%5BproductPartNumber%5D%20%3D%20%27Q10913%27%20%20OR%20%20%5BproductPartNumber%5D%20%3D%20%27Q8520%27%20%20OR%20%20%5BproductPartNumber%5D%20%3D%20%27Q8525%27%20%20%20OR%20%20%5BproductPartNumber%5D%20%3D%20%27Q1774%27%20%20OR%20%20%5BproductPartNumber%5D%20%3D%20%27Q1741%27%20%20OR%20%20%5BproductPartNumber%5D%20%3D%20%27Q1773%27%20%20)&type=SR&sort=-closedDate&listBCId=7908-26358&subject=jane.roe%40corp.example&mode=All&recCountType=NONE&customPreventCache=1428414826435&start=0&count=50";
				if ( debug > 2 ) { log("CONNECT with =>" + t + "<= CLOSED QUEUE"); }
				ht.connect(new URL(t));
				if ( debug > 1 ) { log("CLOSED QUEUE =>" + ht.getResponse() + "<= CLOSED QUEUE"); }
				sb.append(ht.getResponse().toString());
				int start = 0;
				String s = Html.getHtmlInfo("CLOSED",ht.getResponse().toString());
				if ( srsw.length() > 0 ) { srsw.append(","); }
				srsw.append(s);
				// Paging repeats while numRows equals (start+1)*50+1, e.g. "51" then "101".
				// `start` stops after reaching 10, so up to 10 extra pages follow the first, and
				// an empty page ends it sooner.
				if ( ! s.isEmpty() && ht.verify("\"numRows\":\"" + ( (start+1) * 50 + 1 ) + "\"") ) {
					do {
						if ( ! ht.verify("\"numRows\":\"" + ( (start+1) * 50 + 1 ) + "\"") ) { break; }
						start++;
						ht.connect(new URL(t.replace("&start=0","&start="+start*50)));
						s = Html.getHtmlInfo("CLOSED",ht.getResponse().toString());
						if ( s.isEmpty() ) { break; }
						if ( srsw.length() > 0 ) { srsw.append(","); }
						srsw.append(s);
					} while ( start <= 9 );
				}
				// The session is disconnected before the per-id requests to the tools host.
				disconnect();
				String[] sp = srsw.toString().split(",");
				int i = 0;
				// `i` numbers only non-empty entries. Each id is recognised as a note or an SR,
				// and the response is appended to `sb`.
				for ( String ma : sp ) {
					if ( ! ma.isEmpty() ) {
						i++;
						if ( isNoteid(ma) ) {
							println("INFO: collect " + i + ". NOTE " + ma + " after updateing");
							sb.append("INFO: collect NOTE " + ma + " after updateing\n");
							ht.connect(new URL("http://tools-host.example:1080/SR/SR.php?note=" + ma + "&get=true"));
						}
						else if ( isSRid(ma) ) {
							println("INFO: collect " + i + ". SR " + ma + " after closing");
							sb.append("INFO: collect SR " + ma + " after closing\n");
							ht.connect(new URL("http://tools-host.example:1080/SR/SR.php?sr=" + ma + "&get=true"));
						}
						else {
							println("WARNING: unknown ID:" + ma + ": ");
							sb.append("WARNING: unknown ID:" + ma + ": \n");
						}
						sb.append(ht.getResponse().toString());
					}
				}
			} else if (ar[1].matches("MYQUEUE")) {
				// Defaults to the queue registered as "USER", using its id to find the SQL in
				// `sqlmap`.
				String qid = qmap.get("USER");
				String query = sqlmap.get(qid);
				boolean active = false;
				String que = "";
				int repeat = -1;
				String privid = null;
				String privsql = null;
				String mode = "Personal";
							
				if ( ar.length > 2 ) {
					for (int i = 2; i < ar.length; i++ ) {
						// Arguments: "active" selects the active queue. A number is a poll
						// interval in seconds: negative gives 120, below 15 gives 15, above 460
						// gives 460, and the result is stored in milliseconds. Example: 5 gives
						// `repeat` 15000.
						if ( ar[i].toLowerCase().equals("active") ) {
							active = true;
						}
						else {
							try {
								int j = Integer.parseInt(ar[i]);
								if ( j < 0 ) { j = 4 * 30; }
								else if ( j < 15 ) { j = 15; }								
								else if ( j > 460 ) { j = 460; }
								
								repeat = j * 1000;
							} catch (Exception e ) {
								// The first name that resolves wins. The name is looked up in
								// `qmap` for an id and that id in `sqlmap`; otherwise the name
								// itself is tried as an SQL key and used as the id. A resolved
								// custom queue switches mode to All.
								if ( privid == null || privsql == null ) {
									privid = qmap.get(ar[i]);
									privsql = sqlmap.get(privid);

									if ( privsql == null ) { privsql = sqlmap.get(ar[i]); }
									if ( privsql != null && privid == null ) { privid = ar[i]; }
									if ( privsql == null && privid != null ) { privsql = sqlmap.get(privid); }
									if ( privsql != null && privid != null ) { que = ar[i]; mode = "All"; }
									
									if ( debug > 1 ) { log("MYQUEUE select queue:" + que + ": PID:" + privid + ":  PSQL:" + privsql + ":"); }
								}
							}
						}
					}
				}
				// Polling mode opens the mailbox first so each scan can pass mail info to the
				// parser.
				if ( repeat > -1 && mailbox == null ) {
					mail(new String[0]);
				}

				// A custom queue takes precedence over "active".
				if ( privid != null && privsql != null ) {
					qid = privid;
					query = privsql;
				} else if ( active ) {
					qid = qmap.get("ACTIVE");
					query = sqlmap.get(qid);
				}
								
				if (debug>1) { log("MYQUEUE  for id:"+qid +": for user:" + getUser() + " with active:" + active + " every:" + repeat + " msec\nquey=>|" + query + "|<="); }
				if ( qid == null || qid.isEmpty() || query == null || query.isEmpty() ) {
					println("ERROR:  could not detect the masterIds (" + (qid==null?"qid=null":"qid="+qid) + "|"+ (query==null?"SQL=null":"SQL="+query)+")");
					return;
				}

				StringBuilder sr = new StringBuilder();
				
				String lastScan = "";
				boolean first = true;
				// `d` is the next due time. `first` forces an immediate scan. With `repeat` at -1,
				// the loop runs exactly once.
				long d = System.currentTimeMillis() + repeat;
				int count = -1;
				
				do {					
					if ( stopProgress ) return;
											
					if ( first || d < System.currentTimeMillis() ) {
					
						// create mail to send
						if ( repeat > -1 && mailbox != null ) {
							Html.emailList = mailbox.getMailInfo();
							Html.emailUser = getUser();
						}
					
						count++;
						int start = 0;
						srsw = new StringBuilder();
						sr.replace(0,sr.length(),"");
						sr.append("https://support.us.oracle.com/oip/faces/ListRequest?query=").append(URLEncoder.encode(query,"UTF-8"));
						sr.append("&type=SR&sort=%2BnextResponseDue%2C%2Bsub-Status%2C%2Bupdated&listBCId=").append(qid).append("&subject=");
						sr.append(URLEncoder.encode(getUser(),"UTF-8")).append("&mode=" + mode + "&recCountType=NONE&customPreventCache=");
						sr.append(System.currentTimeMillis()).append("&start=0&count=50");
						ht.connect(new URL(sr.toString()));
						// A page without a leading timestamp object is taken as an expired
						// session, which ends polling.
						if ( ht.verify("\\{\"timestamp\"") ) {
							Html.srActive  = active;
							String s = Html.getHtmlInfo("MYQUEUE",ht.getResponse().toString());
							srsw.append(s);
							if ( mgui != null ) {
								mgui.addMyQueue(qid, que, Html.myQueScan, true);
							}
							// Further pages use the same numRows test as above. A page that parses
							// to an empty result stops paging.
							if (  s.isEmpty() == false && ht.verify("\"numRows\":\"" + ( (start+1) * 50 + 1 ) + "\"")) {
								while ( ht.verify("\"numRows\":\"" + ( (start+1) * 50 + 1 ) + "\"")  ) {
									start++;
 									ht.connect(new URL(sr.toString().replace("&start=0","&start="+start*50)));
									s = Html.getHtmlInfo("MYQUEUE",ht.getResponse().toString());
									if ( mgui != null ) {
										mgui.addMyQueue(qid, que, Html.myQueScan, false);
									}
									if ( s.isEmpty() ) {
										break;
									}
									srsw.append(s);
								}
							}
							// On the console, output is printed on the first scan and afterwards
							// only when the collected text differs from the previous scan. With a
							// GUI, its view is refreshed instead.
							if ( mgui == null ) {
								if ( first || ! lastScan.equals(srsw.toString()) ) {
									println("INFO: new queue state: " + new Date().toString());
									println(srsw.length() == 0 ? "empty queue" : srsw.toString());
								}
							}
							else {
								mgui.myQueRefresh();
							}
							lastScan = srsw.toString();
							first = false;
							if ( debug > 3 ) { store("./queue",ht.getResponse().toString()); }
							// Reschedules from the end of this scan, so scans are spaced by
							// `repeat` plus the scan's own duration.
							if ( repeat > 0 ) {	d = System.currentTimeMillis() + repeat; }
						}
						else {
							println("INFO: session expired - reentering required");
							repeat = -1;
						}
					}
					else {
						// Between scans, the console is checked for a stop once per second, and a
						// stop ends polling.
						if ( console.isStopped() ) {
							repeat = -1;
						} else {
							sleep(1000L);
						}
					}
				} while ( repeat != -1 );
				println("INFO: request completed");
			} else if ( ar[1].matches("GRP") ) {
				ht.connect(new URL("https://support.us.oracle.com/oip/faces/secure/grp/sch/schedule.jspx?mc=true"));
				if ( debug > 2 ) { log("GRP =>" + ht.getResponse().toString() + "<= GRP"); }
				Jsoup.parse(ht.getResponse().toString());
			}
			else {
				// `r` false marks an unknown sub-command, reported below.
				r = false;
			}
			// A file is written only when a branch produced `storeInfo`, i.e. an SR, a found note
			// or a found bug.
			if( consoleA ) { println(sb.toString()); }
			else if ( r ) { if (storeInfo != null ) { store(file,storeInfo); } }
			else { println("ERROR: not an supported sub tag "); }
		}
		return;
	}


	/**
	 * Creates the lab client once, logs in if needed, and adopts its `Http` so later requests
	 * share that session.
	 */
	void vcap(String[] info) throws Exception {
		if ( ! validUser() ) return;
		
		if ( vcap == null ) {
			vcap = new VCap(ht,this);
			vcap.httptrace = httptrace;
		}
		if ( ! vcap.isLoggedIn() )  { ht = vcap.login(); }
		if ( vcap.isLoggedIn() ) {
			println("INFO: VCap login completed");
		}
		else {
			println("ERROR: VCap login failed");
		}
	}

	/**
	 * Requests the product list from a tools host with `info[1]` as the query string, builds a new
	 * `PLA` from the response, and prints its check of the arguments. `PLA.debug` is set only
	 * before the first instance exists.
	 */
	void pla(String[] info) throws Exception {

		if ( pla == null ) { PLA.debug = debug; }
		StringBuilder sb = new StringBuilder(); 
		String u = "http://tools-host.example:1080/cgi-bin/pla?" + info[1];
		if ( ht != null ) { ht.connect(new URL(u)); }
		else { ht = new Http(new URL(u)); }
		pla = new PLA(ht.getResponse().toString());
		println("Product line of business check:");
		println(pla.check(info));
		println("completed");
	}

	/**
	 * Creates the room collector once, then prints its tab-separated result. Three fields use
	 * widths 10/100/30, other lines with two or more fields print their first two, and one-field
	 * lines are dropped.
	 */
	void ctc(String[] info) throws Exception {

		if ( ctc == null ) {
			ctc = new CTC(this);
			ctc.httptrace = httptrace;
			ctc.debug = debug;
		}
		println("INFO: CTC ROOM collecting");
		String[] line = ctc.get(info).toString().split("\n");
		for( String l : line ) {
			String sp[] = l.split("\t");
			if ( debug > 3 ) { println("LENGTH=" + sp.length + "  for line |" + l + "|" ); }
			if ( sp.length > 1 ) {
				if ( sp.length == 3 ) {
					printf("%10s %-100s %30s\n",new String[] { sp[0] , sp[1] , sp[2] });
				}
				else {
					printf("%10s %-100s \n",new String[] { sp[0] , sp[1] });
				}
			}
		}
	}
	/**
	 * Starts the call-center client once, logs in, and runs one option. Each option's boolean
	 * result picks the success or failure line.
	 */
	void gcca(String[] info) throws Exception {
		if ( ! validUser() ) return;

		stopProgress = false;

		if ( gcca == null ) {
			gcca = new GCCAA(this);
			gcca.httptrace = httptrace;
		}

		if ( ! gcca.started ) { gcca.start(); }
		
		if (stopProgress) return;
		if ( ! gcca.isLoggedIn() )  {
			ht = gcca.login(ht);
		}
		if (stopProgress) return;
		if ( gcca.isLoggedIn() ) {
			println("INFO: GCCA login completed");
			if ( info.length > 1 ) {
				if ( debug > 0 ) { log("DEBUG: mos::gcca option:" + info[1] + ":"); }
				boolean b = false;
				String m = "";
				// With at most 4 tokens, "until" clears the break; otherwise it sets a break from
				// `info[3]` to `info[4]`. In both cases `b` keeps only the `setUntil` result.
				if ( info[1].matches("until") ) {
					if ( info.length <= 4 ) {
						b = gcca.setBreak(false,null,null);
						b = gcca.setUntil(info[2],null);
						m = info[2];
					}
					else {
						b = gcca.setBreak(true,info[3],info[4]);
						b = gcca.setUntil(info[2],info[3]+";"+info[4]);
						m = info[2] + " break from " + info[3] + " to " + info[4];
					}
				} else if ( info[1].matches("setbreak") ) {
					b = info[2].toLowerCase().matches("on");
					// "on" needs both times. "off" clears the break. "on" without times is
					// reported as an error.
					if ( b && info.length > 4) {
						b = gcca.setBreak(b,info[3],info[4]);
					}
					else  if ( ! b ) {
						b = gcca.setBreak(b,null,null);
					}
					else {
						println("ERROR: need option for setbreak <off|on  <start break time> <end break time> >");
						b = false;
					}
				} else if ( info[1].matches("offline") ) {
					b = gcca.setOffline();
				} else if ( info[1].matches("dial") ) {
					StringBuilder ap = new StringBuilder();
					// Number parts are joined without separators, e.g. "dial +41 345" dials
					// "+41345".
					for (int i = 2; i < info.length; i++ ) {
						if ( debug > 2 ) { log("INFO[" + i + "/" + info.length + "]=" +info[i]); }						
						ap.append(info[i]);
					}
					b = gcca.dial(ap.toString());
					m = "for " + ap.toString();
				} else if ( info[1].matches("hangup") ) {
					b = gcca.hangup();					
				} else if ( info[1].matches("number") ) {
					b = gcca.setPrefs(info[2]);
					m = info[2];
				} else if ( info[1].matches("status") ) {
					b = gcca.getStatus();
					println("INFO: you are online in GCCA : " + gcca.isOnline());
					println("INFO: you are talking with GCCA : " + gcca.isTalking());
				} else {
					println("ERROR:  " + info[1] + " are not an valid option ");
				}
	
				if ( b ) { println("INFO: option " + info[1] + " successfully completed " + m); }
				else  { println("ERROR: gcca option " + info[1] + " " + m + "| failing"); }
			}
			else {
				if ( debug > 0 ) { println("DEBUG: mos::gcca no options:" + info.length); }
			}
		}
		else {
			println("ERROR: GCCA login failed");
		}
	}

	/**
	 * Runs before any flags are read, so the static reference exists for code that needs it during
	 * startup.
	 */
	public MOS () { instance = this; } // just to use in static context 
	
	/**
	 * Options that take a value (-j, -u, -dhttp, -dlog, -job, -jobAuto, -queue, -conf) consume the
	 * next argument. "-d" can repeat, raising `debug` by one each time.
	 */
	public static void main(String[] args) {
		MOS m = new MOS();

		if ( args.length > 0 ) {
			for (int i = 0; i < args.length; i++ ) {
				if ( args[i].matches("-silent") ) { m.silent = true; }
				else if (args[i].matches("-j") ) { i++; m.setPassword(loadPW(args[i])); }
				else if (args[i].matches("-u") ) { i++; m.setUser(args[i]); }
				else if ( args[i].matches("-d") ) { m.debug++; }
				else if ( args[i].matches("-dhttp") ) { i++; m.httptrace = args[i]; }
				else if ( args[i].matches("-dlog") ) { i++; 
					m.debugtrace = args[i]; 
					debugTrace = m.debugtrace;
				}
				else if ( args[i].matches("-nohome") ) { m.HomeCall = false; }
				else if ( args[i].matches("-job") ) {
					i++;
					m.jobFile = args[i];
					m.job = true;
				}
				else if ( args[i].matches("-jobAuto") ) {
					i++;
					m.jobAutoClose = Integer.parseInt(args[i]);
				}
				else if ( args[i].matches("-queue") ) {
					i++;
					m.queueMap(args[i]);
				}
				else if ( args[i].matches("-conf") ) {
					m.confDirNeeded = true;
					m.loadConfigPack(args[++i]);
				}
				else if ( args[i].matches("-gui") ) { 
					m.showGui = true;
				}
				else if ( args[i].matches("-setup") ) { 
					m.showSetup = true;
				}
			}
		}

		String prompt = "> ";
		String line;
		
		try {
			m.initConfDir(false);
			m.console = new Console(m);

			// The update check is skipped in silent mode or with -nohome.
			if ( ! m.silent && m.HomeCall ) { m.check4Update(); }
			if ( m.showGui || m.showSetup ) { 
				m.mgui = new MOSGui(m);
				m.mgui.display();
			}
			else {
				if( ! m.job ) {
					m.console.start();
					// Each console line goes to `fetch`. The loop ends when `fetch` returns true
					// (quit or close) or the console reports it has stopped.
					do {
						if ( ! m.silent ) {
							print(prompt);
						}
						line = m.console.getLine();
						if ( m.fetch(line) || m.console.isStopped() ) { line = null; }
					} while ( line != null );
				}
				else { m.runJob(); }
			}
		}
		catch (Exception e ) {
			printerr("ERROR - " + e.getMessage());
			e.printStackTrace();
			Throwable t = e.getCause();
			while ( t != null ) {
				println("Caused-by: " + t.getMessage());
				t.printStackTrace();
				t = t.getCause();
			}
			println("INFO: exit program after exception");
			m.exitCode = -1;
		}
		try { m.close(); } catch (Exception e) {m.exitCode = -1; }
		System.exit(m.exitCode);
	}

	/**
	 * Splits on spaces after turning tabs into spaces, drops empty tokens, and picks the handler
	 * by the first token in lower case. It returns true only for quit and close, which end the
	 * main loop.
	 */
	boolean fetch(String line) throws Exception {
		
		// An empty line is ignored before any splitting.
		if ( line.isEmpty() ) { return false; }
		// A new command clears a previous stop request unless the console is already closed.
		if ( ! console.isClosed() ) stopProgress = false;	
		String[] sp = removeEmpty(line.replaceAll("\t"," ").split(" "));
		if (debug>2) { log("urlString:"+line+":"); }		 
		String l = sp[0].toLowerCase();
		if (debug>3) { log("INFO: test - |" + l + "|");}
		if ( l.matches("quit") || l.matches("close") ) {
			disconnect();
			console.stop();
			return true;
		}
		if( l.matches("help") || l.matches("usage") ) {
			usage();
		} else if ( l.matches("info") ) {
			info();
		} else if ( l.matches("user") ) {
			setUser(sp[1]);
		} else if ( l.matches("password") ) {
			setPassword(sp[1]);
		} else if ( l.matches("unixpass") ) {
			setServerPassword(sp[1]);
		} else if ( l.matches("mos") ) {
			// Handlers get the full token array, command word included, so their own arguments
			// start at index 1.
			home(removeEmpty(line.replaceAll("\t"," ").split(" ")));
		} else if ( l.matches("people") ) {
			people(removeEmpty(line.replaceAll("\t"," ").split(" ")));
		} else if ( l.matches("sql") ) {
			sql(removeEmpty(line.replaceAll("\t"," ").split(" ")));
		} else if ( l.matches("gcca") ) {
			gcca(removeEmpty(line.replaceAll("\t"," ").split(" ")));
		} else if ( l.matches("ctc") ) {
			ctc(removeEmpty(line.replaceAll("\t"," ").split(" ")));
		} else if ( l.matches("pla") ) {
			pla(removeEmpty(line.replaceAll("\t"," ").split(" ")));
		} else if ( l.matches("lab") ) {
			vcap(removeEmpty(line.replaceAll("\t"," ").split(" ")));
		} else if ( l.matches("lcd")) {
			setLocalDir(line,false);
		} else if ( l.matches("mcd")) {
			setLocalDir(line,true);
		} else if ( l.matches("pwd")) {
			setLocalDir(null,createLocalDir);
		} else if ( l.matches("up2date")) {
			check4Update();
		} else if ( l.matches("update")) {
			update();
		} else if ( l.matches("mail")) {
			mail(removeEmpty(line.replaceAll("\t"," ").split(" ")));
		} else if ( l.matches("ssh")) {
			// `ssh` gets the split without empty-token removal.
			ssh(line.replaceAll("\t"," ").split(" "));
		} else if ( l.matches("\\-d") ) {
			debug++;			
		} else if ( l.matches("\\+d") ) {
			if ( --debug < 0 ) { debug = 0; };
		} else if ( l.matches("\\-dlog") ) {
			debugtrace = sp[1];
		} else if ( l.matches("version") ) {
			getVersion(false);
		} else if ( l.matches("fullversion") ) {
			getVersion(true);
		} else if ( l.matches("random") ) {
			timeoutRandom();
		} else if ( l.matches("wait") ) {
			if (sp.length > 1 ) { timeout(sp[1]); }
			else { timeout(1L); }
		} else if ( l.matches("licence") ) {
			getLicence();
		} else if ( l.matches("author") ) {
			getAuthor();
		} else {
			if (debug>0) { log("ERROR: not support - " + line); }
			println("ERROR: not support - " + line);
		}
		return false;
	}
	/**
	 * Prints the short and full version strings.
	 */
	void info() {
		println("Service Tool Version : " + getVersion() + " (full version :" + getFullVersion() + ")");
	}
	/**
	 * Prints `info` and then the help text. The wait range shown comes from `minVal` and `maxVal`.
	 */
	void usage() {
		info();
		println("\n"
+"\nStartup Options"
+"\n-d\t\t\t\tincrease debug"
+"\n-j\t\t\t\tread user password from file"
+"\n-u\t\t\t\tread username"
+"\n-nohome\t\t\t\tblock home call for version checkup in interactive mode - silient mode doesn't do home calls"
+"\n-job < file>\t\t\tset job file which are polled"
+"\n-queue < file>\t\t\tcollect queues in form file per line <NAME>:<QUEUE-ID>:<SQL-QUERY>"
+"\n-silent\t\t\t\trun in silent mode instead of interaction"
+"\n"
+"\n\nRuntime Commands"
+"\nhelp\t\t\t\t(this page)" 
+"\nusage\t\t\t\t(this page too)" 
+"\nlicence\t\t\t\tshows the jMHService licence" 
+"\nquit\t\t\t\tclose this - perform logout if needed" 
+"\n"
+"\nctc <pattern>\t\t\tcollect the ctc rooms and provides all or pattern matching rooms" 
+"\npla <pattern>\t\t\tcollect the products from the pattern and show the found list" 
+"\n"
+"\nrandom\t\t\t\twait a random time of milli seconds in the range of " + minVal + ".." + maxVal
+"\nwait <time>\t\t\twait given milli seconds - trancated by the range " + minVal + ".." + maxVal
+"\nup2date\t\t\t\tverify version for newer one"
+"\nupdate\t\t\t\tupdate the running jar with the server release version"
+"\n"
+"\nuser\t\t\t\tuser space <username> specifies the user for login"
+"\npassword\t\t\tpassword space <password> specifies the user password for login"
+"\nlcd\t\t\t\tset output directory to the specified directory"
+"\nmcd\t\t\t\tset output directory to the specified directory and create it if needed before writing"
+"\npwd\t\t\t\tdisplay output directory to the specified directory"
+"\n\nmos\t\t\t\tgo to mos home and login if needed"
+"\nmos BUG  <BUG-ID>\t\tget the bug content of the bug"
+"\nmos SR   <SR-ID>\t\tget SR detailed information"
+"\nmos NOTE <NOTE-ID>\t\tget note content of the note id "
+"\nmos MYQUEUE [<queue name>] [active] [<time>]\t-d iaplay default queue"
+"\n\t\t\t\t active \t- display the SR they are in review state or Next Response Due are expired" 
+"\n\t\t\t\t <queue name>\t- diquitsplay the SR defined from the custom queue - defined in the queue file"
+"\n\t\t\t\t <time> \t- poll for queue updates every time specified time delta - range 15..460 seconds - only update are displayed"
+"\n\t\t\t\t        \t  could stopped with q<CR>"
+"\nmos HISTORY  <SR-ID> <days>\tcollect form the SR serial/CSI and prints open and closed SR"
+"\n\t\t        \t<days> - specify the timeframe in days - default 31 days / max 1000 days / min 14 days"
+"\nmos BUGLIST  <BUG-ID>,..\tget the bugs reports from the ids in the bug list"
+"\nmos NOTELIST <NOTE-ID>,..\tget the notes reports from the ids in the note list"
+"\nmos SRLIST   <SR-ID>,<QUEUE>..  get the service requests report from the ids in the sr list - user queue are collected with: USER\n"
+"\nmos report BUG prodid=<product-id> [comp=<componet>] [file=<filename>] [filter=<filter>] - generate a cvs file of the bugs - limit to 400 entries [BugDb limit]\n" 
+"\ngcca\t\t\t\tgo to gccaa home and login "
+"\ngcca until 17:30\t\tset user in gccaa AV until 5:30pm"
+"\ngcca until 17:30 12:00 13:00\tset user in gccaa AV until 5:30pm with time break from 12 to 1pm"
+"\ngcca setbreak off\t\tset user in gccaa break time off "
+"\ngcca setbreak on 12:00 13:00\tset user in gccaa break time from 12 to 1pm (other time possible)"
+"\ngcca dial +4134567890\t\tcalling gccaa to dial the number"
+"\ngcca hangup\t\t\tcalling gccaa to hangup if called previously"
+"\ngcca offline\t\t\tcalling gccaa to set user offline"
+"\ngcca status\t\t\tprovide actual status in gccaa\n"
+"\n< example of silient script >$ cat scripts/p1 "
+"\np=`dirname $0`"
+"\nDEBUG=\"\""
+"\njava -jar $p/../dist/Service.jar -silent -u firstname.lastname@oracle.com -j ./pw.txt ${DEBUG} <<EOF"
+"\nhelp"
+"\nmos SR 3-8708325001"
+"\nmos NOTE 1572620.1"
+"\nmos BUG 14125978"
+"\ngcca until 17:30"
+"\ngcca dial +4134567890"
+"\nquit"
+"\nEOF;\n\n");
	}
}
