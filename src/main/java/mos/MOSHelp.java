/*
 * Holds the settings and state of one run and the commands that do not drive portal pages.
 * Settings come from config/config.pack under the work dir, via initConfDir or loadConfigPack, and
 * the pack can in turn load the queue file. Queue definitions live in qmap, sqlmap and sqlque,
 * filled together by addQueue. Active queues and their refresh seconds are kept apart in
 * activeQueues. Most commands report problems as printed ERROR or WARNING lines and return. runJob
 * casts this object to MOS, so it works only on a MOS.
 */
package mos;

import comm.Http;
import comm.UrlCoding;
import comm.mail.Mail;

import general.Version;

import io.Console;
import io.Html;
import io.file.ReadFile;
import io.parse.BugEntryReport;

import jakarta.mail.MessagingException;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The program's settings and state, and the commands beside the portal pages: printing and
 * logging, users and passwords, the local dir, waits, version, config pack, queues and jobs,
 * the directory, bug reports, updates, mail and shells.
 */
public class MOSHelp extends Version {
	public static MOS instance = null;

	/**
	 * Above 0, the local dir changes and stored files are logged.
	 */
	public int     debug          = 0;
	/**
	 * Each log call copies this into the shared Version.debugTrace, so setting it sends later log
	 * lines to that file.
	 */
	public String  debugtrace     = null;
	public String  httptrace      = null;
	public boolean silent         = false;
	public boolean HomeCall       = true;
	public boolean job            = false;
	public String  jobFile        = null;
	public int     jobAutoClose   = 0;
	public boolean confDirNeeded  = false;
	public String  configPackFile = null;
	public boolean showGui        = false;
	public boolean showSetup      = false;
	public int     exitCode       = 0;
	public Console console        = null;
	public MOSGui  mgui           = null;

	/**
	 * The bug report commands use this shared session, so it must be set before they run.
	 */
	public Http     ht    = null;
	MOSLogin        ml    = null;
	VCap            vcap  = null;
	PLA             pla   = null;
	CTC             ctc   = null;
	GCCAA           gcca  = null;
	Mail            mailbox = null;
	/**
	 * Keyed by the id= argument of ssh, 0 by default.
	 */
	HashMap<Integer, SSHshell> shells = new HashMap<Integer, SSHshell>();

	public String  epmos        = "https://support.example/epmos/faces/MosIndex.jspx";
	public boolean homecomplete = false;
	public long    hometime     = 0L;
	/**
	 * The console sets this when "q" is typed while a command runs.
	 */
	public boolean stopProgress = false;

	public StringBuilder srsw    = new StringBuilder();
	public StringBuilder history = new StringBuilder();

	/**
	 * Queue name to queue id; sqlmap maps the id to its SQL; sqlque keeps each queue as a
	 * "name:id:sql" line in load order, and the queue file is rewritten from it.
	 */
	public HashMap<String, String> qmap   = new HashMap<String, String>();
	public HashMap<String, String> sqlmap = new HashMap<String, String>();
	public ArrayList<String>       sqlque = new ArrayList<String>();
	/**
	 * Queue name to refresh seconds; insertion order lets getActiveQueues list them in the order
	 * they were set.
	 */
	private final Map<String, Integer> activeQueues = new LinkedHashMap<String, Integer>();

	public String  localDir       = new File(System.getProperty("user.dir")).getAbsolutePath();
	public boolean createLocalDir = false;
	/**
	 * Bounds in milliseconds for every wait of timeout and timeoutRandom.
	 */
	public long    minVal         = 500L;
	public long    maxVal         = 5000L;

	public boolean mailEnabled = false;
	public boolean chatEnabled = false;
	public boolean sshEnabled  = false;
	public boolean bdeEnabled  = false;
	public String  bdeProducts = "";
	/**
	 * The first word of each line of config/cores maps to that line's key=value pairs.
	 */
	public HashMap<String, HashMap<String, String>> coresMap = new HashMap<String, HashMap<String, String>>();

	private String user           = null;
	private String password       = null;
	private String serverPassword = null;
	private String userDir        = null;

	// printing --------------------------------------------------------------------------------

	public static void print(String s) { System.out.print(s); }

	public static void println(String s) { System.out.println(s); }

	public static void printerr(String s) { System.err.println(s); }

	public static void printf(String f, String[] a) { System.out.printf(f, (Object[]) a); }

	/** the first line of the file */
	public static String loadPW(String file) {
		// A missing file reads as empty and splits to a single "", so the result is "" instead of
		// an exception.
		return new ReadFile(file).readOut().toString().split("\\r?\\n")[0];
	}

	@Override
	public void log(String s) {
		// The instance trace file is handed to the shared field before each write, so Version.log
		// opens it, or switches to it when it changed.
		if (debugtrace != null) { debugTrace = debugtrace; }
		super.log(s);
	}

	public static String[] removeEmpty(String[] a) {
		ArrayList<String> l = new ArrayList<String>();
		for (String s : a) {
			if (s != null && !s.isEmpty()) { l.add(s); }
		}
		return l.toArray(new String[0]);
	}

	public static boolean isSRid(String s) { return Html.isSRid(s); }

	public static boolean isBugid(String s) { return Html.isBugid(s); }

	public static boolean isNoteid(String s) { return Html.isNoteid(s); }

	// users -----------------------------------------------------------------------------------

	public void setUser(String s) { user = s; }

	public String getUser() { return user == null ? "" : user; }

	public void setPassword(String s) { password = s; }

	public String getPassword() { return password == null ? "" : password; }

	public void setServerPassword(String s) { serverPassword = s; }

	public String getServerPassword() { return serverPassword == null ? "" : serverPassword; }

	/** the server login name: first letter of the first name and the last name of the user */
	public String getUNIXUser() {
		// The part before "@" is lowercased and split on dots; "first.middle.last@host" gives
		// "flast", while a name without a dot, such as "admin@host", stays "admin" and an empty
		// user gives "".
		String[] sp = getUser().split("@")[0].toLowerCase().split("\\.");
		return sp.length > 1 && !sp[0].isEmpty() ? sp[0].charAt(0) + sp[sp.length - 1] : sp[0];
	}

	public boolean validUser() { return !getUser().isEmpty() && !getPassword().isEmpty(); }

	public boolean validServerUser() { return !getUNIXUser().isEmpty() && !getServerPassword().isEmpty(); }

	public void setUserDir(String s) { userDir = new File(s).getAbsolutePath(); }

	/**
	 * Without a work dir set, the process start folder is used.
	 */
	public String getUserDir() { return userDir == null ? System.getProperty("user.dir") : userDir; }

	// local dir -------------------------------------------------------------------------------

	/**
	 * lcd &lt;dir&gt;, mcd &lt;dir&gt; (creates it) or, with null, prints the current one
	 */
	public void setLocalDir(String cmd, boolean create) {
		if (cmd == null) {
			println("INFO: local dir is " + localDir);
			return;
		}
		// Splitting on single spaces and dropping the empty words lets "lcd   x" work, but only
		// the second word is used.
		String[] sp = removeEmpty(cmd.split(" "));
		if (sp.length < 2) {
			println("ERROR: directory missing");
			return;
		}
		File d = new File(sp[1]);
		// A relative path is resolved against the current local dir, not the process folder.
		if (!d.isAbsolute()) { d = new File(localDir, sp[1]); }
		if (create) { d.mkdirs(); }
		if (!d.isDirectory()) {
			println("ERROR: directory " + d + " does not exist");
			return;
		}
		createLocalDir = create;
		// The canonical path drops "." and ".." parts; if it fails, the absolute path is kept.
		try { localDir = d.getCanonicalPath(); } catch (IOException e) { localDir = d.getAbsolutePath(); }
		if (debug > 0) { log("DEBUG: local dir is " + localDir); }
	}

	public String getLocalDir() { return localDir; }

	/** writes text to the file name in the local dir */
	public void store(String name, String text) {
		File f = new File(name);
		// As in lcd, relative names land in the local dir; getOutStream makes missing folders and
		// writes the file from its start.
		if (!f.isAbsolute()) { f = new File(localDir, name); }
		try (OutputStream out = new ReadFile(f.getPath()).getOutStream()) {
			out.write(text.getBytes(StandardCharsets.UTF_8));
			if (debug > 0) { log("DEBUG: stored " + f); }
		} catch (IOException e) {
			println("ERROR: could not store " + f + " - " + e.getMessage());
		}
	}

	// version ---------------------------------------------------------------------------------

	public void getVersion(boolean full) {
		println("Service Tool Version : " + (full ? getFullVersion() : getVersion()));
	}

	public String getFullVersion() { return getBuild(); }

	public String getFullInfo() {
		return PRODUCT + " Version " + getVersion() + " (" + getFullVersion() + ")\n" + LICENCE;
	}

	public String getProductAuthor() { return PRODUCT + " by " + AUTHOR; }

	public void getLicence() { println(LICENCE); }

	public void getAuthor() { println("Author : " + AUTHOR); }

	// waits -----------------------------------------------------------------------------------

	public void timeoutRandom() {
		// Picks a wait in [minVal, maxVal); with 500 and 5000, a random value of 0.3 gives 500 +
		// 1350 = 1850 ms.
		timeout(minVal + (long) (Math.random() * (maxVal - minVal)));
	}

	public void timeout(String s) {
		try {
			timeout(Long.parseLong(s));
		} catch (NumberFormatException e) {
			println("ERROR: " + s + " is not a number of milli seconds");
		}
	}

	/** waits the given milli seconds, clamped to minVal..maxVal */
	public void timeout(long ms) {
		// With the default bounds, timeout(100) waits 500 ms and timeout(10000) waits 5000 ms.
		long t = Math.max(minVal, Math.min(maxVal, ms));
		if (!silent) { println("INFO: wait " + t + " msec"); }
		sleep(t);
	}

	// config ----------------------------------------------------------------------------------

	private String confFile(String name) {
		// confFile("") gives the config folder itself, with a trailing separator.
		return getUserDir() + File.separator + "config" + File.separator + name;
	}

	/** sets up the work dir and its config/ and loads config/config.pack there when it exists */
	public void initConfDir(boolean create) {
		if (create || confDirNeeded) { new File(confFile("")).mkdirs(); }
		// A pack loaded with loadConfigPack sets configPackFile, so the work dir pack does not
		// override it.
		if (configPackFile == null && new ReadFile(confFile("config.pack")).isReadableFile()) {
			readConfigPack(confFile("config.pack"));
		}
		// Loading only while sqlque is empty keeps queues already loaded, for example by a QMAP
		// line of the pack, from being added twice.
		if (sqlque.isEmpty() && new ReadFile(confFile("qmap")).isReadableFile()) {
			queueMap(confFile("qmap"));
		}
		coresMap.clear();
		// Each line reads "name k=v k=v", split on blanks or tabs; "db1 cpu=4 ram=16" maps db1 to
		// {cpu=4, ram=16}. A line with only a name, and pairs without "=", are skipped, and a
		// missing file leaves the map empty.
		for (String l : new ReadFile(confFile("cores")).readOut().toString().split("\\r?\\n")) {
			String[] sp = removeEmpty(l.trim().split("[ \t]"));
			if (sp.length > 1) {
				HashMap<String, String> o = new HashMap<String, String>();
				for (int i = 1; i < sp.length; i++) {
					String[] kv = sp[i].split("=", 2);
					if (kv.length == 2) { o.put(kv[0], kv[1]); }
				}
				coresMap.put(sp[0], o);
			}
		}
	}

	public void loadConfigPack(String file) {
		// Recording the file first makes initConfDir skip the work dir pack later.
		configPackFile = file;
		readConfigPack(file);
	}

	private void readConfigPack(String file) {
		for (String l : new ReadFile(file).readOut().toString().split("\\r?\\n")) {
			// Only the first "=" splits, so values may contain "="; keys are case-sensitive and
			// unknown ones are skipped. Lines apply in file order, so a WORKDIR line must come
			// before a relative QMAP path that should resolve against it.
			String[] kv = l.split("=", 2);
			if (kv.length < 2) continue;
			String v = kv[1];
			switch (kv[0]) {
			case "WORKDIR":        setUserDir(v); break;
			case "USERNAME":       setUser(v); break;
			case "PASSWORD":       setPassword(v); break;
			case "SERVERPASSWORD": setServerPassword(v); break;
			case "QMAP":           queueMap(new File(v).isAbsolute() ? v : getUserDir() + File.separator + v); break;
			case "MAILEnabled":    mailEnabled = Boolean.parseBoolean(v); break;
			case "CHATEnabled":    chatEnabled = Boolean.parseBoolean(v); break;
			case "SSHEnabled":     sshEnabled = Boolean.parseBoolean(v); break;
			case "BDEEnabled":     bdeEnabled = Boolean.parseBoolean(v); break;
			case "BDEProducts":    bdeProducts = v; break;
			case "QUEUEActive":
				// A QUEUEActive line replaces the whole active set; its items read "name:refresh".
				activeQueues.clear();
				for (String q : v.split(",")) {
					if (!q.isEmpty()) { setQueueActive(q, true); }
				}
				break;
			default: break;
			}
		}
	}

	public void storeConfigPack(String file, String text) {
		File f = new File(file);
		// Missing folders are made before writing; the file is written from its start.
		f.getAbsoluteFile().getParentFile().mkdirs();
		try (OutputStream out = new ReadFile(file).getOutStream()) {
			out.write(text.getBytes(StandardCharsets.UTF_8));
			println("INFO: configuration stored in " + f.getAbsolutePath());
		} catch (IOException e) {
			println("ERROR: could not store configuration " + file + " - " + e.getMessage());
		}
	}

	// queues ----------------------------------------------------------------------------------

	/** reads the lines &lt;NAME&gt;:&lt;QUEUE-ID&gt;:&lt;SQL-QUERY&gt; of the queue file */
	public void queueMap(String file) {
		ReadFile rf = new ReadFile(file);
		if (!rf.isReadableFile()) {
			println("ERROR: queue file " + file + " not readable");
			return;
		}
		for (String l : rf.readOut().toString().split("\\r?\\n")) {
			// The limit of 3 lets the SQL contain ":"; "Mine:123:select a:b" gives name Mine, id
			// 123 and SQL "select a:b".
			String[] sp = l.split(":", 3);
			if (sp.length == 3 && !sp[0].isEmpty()) { addQueue(sp[0], sp[1], sp[2]); }
		}
	}

	private void addQueue(String name, String qid, String sql) {
		qmap.put(name, qid);
		sqlmap.put(qid, sql);
		sqlque.add(name + ":" + qid + ":" + sql);
	}

	private void removeQueue(String name) {
		qmap.remove(name);
		// Matching on the name plus ":" keeps queue "A" from removing "AB:...".
		sqlque.removeIf(l -> l.startsWith(name + ":"));
	}

	/**
	 * adds or replaces (u) or deletes the queue and rewrites the queue file config/qmap
	 */
	public void updateQueueFile(boolean u, String oldName, String name, String qid, String sql, boolean active, String refresh) {
		// An empty oldName means the queue keeps its name.
		String old = oldName == null || oldName.isEmpty() ? name : oldName;
		removeQueue(old);
		activeQueues.remove(old);
		if (u) {
			// A queue already under the new name is removed too, so a rename onto it replaces it.
			removeQueue(name);
			// Line breaks become one space so each queue stays one line of the file; "select\r\nx"
			// becomes "select x".
			addQueue(name, qid, sql.replaceAll("[\r\n]+", " "));
			setQueueActive(name + ":" + refresh, active);
		}
		// The queue file is rebuilt entirely from sqlque; an empty list writes an empty file.
		storeConfigPack(confFile("qmap"), sqlque.isEmpty() ? "" : String.join("\n", sqlque) + "\n");
		if (mgui != null) { mgui.queueInit(); }
	}

	/** "name:refresh" marked active or not */
	public void setQueueActive(String nameRefresh, boolean b) {
		String[] sp = nameRefresh.split(":");
		if (!b) {
			activeQueues.remove(sp[0]);
			return;
		}
		int r = 120;
		// The refresh is clamped to 15..460 seconds: "Q:5" gives 15 and "Q:900" gives 460, while
		// "Q" or a non-number keeps 120 because the exception is swallowed.
		try { r = Math.max(15, Math.min(460, Integer.parseInt(sp[1]))); } catch (Exception e) { }
		activeQueues.put(sp[0], r);
	}

	public boolean isQueueActive(String name) { return activeQueues.containsKey(name); }

	public int getQueueRefresh(String name) {
		Integer r = activeQueues.get(name);
		return r == null ? 120 : r;
	}

	/** the active queues as a comma list of name:refresh */
	public String getActiveQueues() {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, Integer> e : activeQueues.entrySet()) {
			if (sb.length() > 0) { sb.append(","); }
			sb.append(e.getKey()).append(":").append(e.getValue());
		}
		return sb.toString();
	}

	/** prints the loaded queue definitions, or the one named */
	public void sql(String[] ar) {
		for (String l : sqlque) {
			// With a name argument, only lines starting with that name and ":" are printed.
			if (ar.length < 2 || l.startsWith(ar[1] + ":")) { println(l); }
		}
	}

	// job -------------------------------------------------------------------------------------

	/**
	 * polls the job file and runs each new line as a typed command; quit ends it, and with
	 * jobAutoClose it ends after that many seconds without a new line
	 */
	public void runJob() throws Exception {
		int done = 0;
		long last = System.currentTimeMillis();
		while (true) {
			// The file is read again on every pass, so lines appended while the job runs are
			// picked up.
			String[] lines = new ReadFile(jobFile).readOut().toString().split("\\r?\\n");
			// An empty file splits to one "", which is treated as no lines.
			if (lines.length == 1 && lines[0].isEmpty()) { lines = new String[0]; }
			// If the file got shorter, for example when it was rewritten, reading starts over at
			// its first line.
			if (done > lines.length) { done = 0; }
			while (done < lines.length) {
				last = System.currentTimeMillis();
				// The counter moves before the command runs; a true result from fetch ends the
				// job.
				if (((MOS) this).fetch(lines[done++].trim())) { return; }
			}
			// Times only from the last command run: with jobAutoClose 30 the job ends once 30
			// seconds pass without a new line.
			if (jobAutoClose > 0 && last + jobAutoClose * 1000L < System.currentTimeMillis()) { return; }
			sleep(1000L);
		}
	}

	// intranet, bug DB and tools host ------------------------------------------------------------

	/** people &lt;name&gt; ..: the entries of the engineers' directory that contain a word */
	public void people(String[] ar) throws Exception {
		if (ar.length < 2) {
			println("ERROR: usage people <name>");
			return;
		}
		for (int i = 1; i < ar.length; i++) {
			// Each word is looked up with its own request.
			Http h = new Http(new URL("http://intranet.example/EngineerInfo/people.php?name=" + UrlCoding.encode(ar[i])));
			String r = h.getResponse().toString().trim();
			// A non-200 status or an empty answer counts as no match.
			if (h.status != 200 || r.isEmpty()) { println("INFO: none found for " + ar[i]); }
			else { println(r); }
		}
	}

	/** the bug DB's report of a product as CVS lines (io.Html BUGREPORT) */
	private String bugReport(String prodid, String comp, String filter) throws Exception {
		// The shared session is used so its cookies go with the request; the parsed rows come from
		// io.Html.
		ht.connect(new URL("https://bug.oraclecorp.com/pls/bug/webbug_reports.do_report?prodid=" + UrlCoding.encode(prodid)
			+ "&comp=" + UrlCoding.encode(comp) + "&filter=" + UrlCoding.encode(filter)));
		String cvs = Html.getHtmlInfo("BUGREPORT", ht.getResponse().toString());
		// The static flag is read after the parse, so it describes this report.
		if (BugEntryReport.truncated) { println("WARNING: the bug DB report of " + prodid + " is limited to 400 entries"); }
		return cvs;
	}

	/** mos report BUG prodid=&lt;id&gt; [comp=&lt;c&gt;] [file=&lt;f&gt;] [filter=&lt;f&gt;] */
	public void report(String[] ar) throws Exception {
		String prodid = "";
		String comp = "";
		String filter = "";
		String file = null;
		// Options start at index 3, after the command words and "BUG"; their order is free and
		// unknown ones are ignored.
		for (int i = 3; i < ar.length; i++) {
			if (ar[i].startsWith("prodid=")) { prodid = ar[i].substring(7); }
			else if (ar[i].startsWith("comp=")) { comp = ar[i].substring(5); }
			else if (ar[i].startsWith("filter=")) { filter = ar[i].substring(7); }
			else if (ar[i].startsWith("file=")) { file = ar[i].substring(5); }
		}
		// The report type must be exactly "BUG", and prodid is required.
		if (ar.length < 3 || !ar[2].matches("BUG") || prodid.isEmpty()) {
			println("ERROR: usage mos report BUG prodid=<product-id> [comp=<componet>] [file=<filename>] [filter=<filter>]");
			return;
		}
		// By default prodid=123 with comp=ab gives "report_123_ab.cvs", and without comp
		// "report_123.cvs".
		if (file == null) { file = "report_" + prodid + (comp.isEmpty() ? "" : "_" + comp) + ".cvs"; }
		store(file, bugReport(prodid, comp, filter));
		println("INFO: bug report of product " + prodid + " stored in " + (new File(file).isAbsolute() ? file : localDir + File.separator + file));
	}

	/** mos BDE: the report of each product of bdeProducts into cache/bdeOIM&lt;n&gt; (MOSGui.verifyBDE) */
	public void bde(String[] ar) throws Exception {
		if (bdeProducts.isEmpty()) {
			println("ERROR: no BDE products set (BDEProducts)");
			return;
		}
		String[] sp = bdeProducts.split(",");
		// Products are numbered by position, so the third one goes to cache/bdeOIM2; the path is
		// relative to the process folder.
		for (int i = 0; i < sp.length; i++) {
			try (OutputStream out = new ReadFile("cache/bdeOIM" + i).getOutStream()) {
				out.write(bugReport(sp[i].trim(), "", "").getBytes(StandardCharsets.UTF_8));
			}
			println("INFO: BDE bugs of product " + sp[i].trim() + " stored in cache/bdeOIM" + i);
		}
	}

	/** up2date: compares the version with the released one; a failed check only warns */
	public void check4Update() {
		try {
			Http h = new Http(new URL("http://tools-host.example:1080/release/version"));
			String v = h.getResponse().toString().trim();
			// Only an answer of digits and dots is compared; anything else warns.
			if (h.status != 200 || !v.matches("[0-9.]+")) {
				println("WARNING: could not check for a newer version (status " + h.status + ")");
				return;
			}
			String[] r = v.split("\\.");
			String[] c = getVersion().split("\\.");
			int d = 0;
			// Fields are compared numerically in turn and a missing one counts as 0: released 2.10
			// against running 2.4.1 gives 2 = 2, then 10 > 4, so it is newer.
			for (int i = 0; d == 0 && i < Math.max(r.length, c.length); i++) {
				d = Integer.compare(i < r.length ? Integer.parseInt(r[i]) : 0, i < c.length ? Integer.parseInt(c[i]) : 0);
			}
			if (d > 0) { println("INFO: newer version " + v + " released (running " + getVersion() + ") - use update"); }
			else { println("INFO: version " + getVersion() + " is up to date"); }
		} catch (Exception e) {
			println("WARNING: could not check for a newer version - " + e.getMessage());
		}
	}

	/** update: replaces the running jar with the released one (used from the next start on) */
	public void update() {
		try {
			// The code source location is a folder when the classes are not run from a jar, which
			// the isFile test catches.
			File jar = new File(MOSHelp.class.getProtectionDomain().getCodeSource().getLocation().toURI());
			if (!jar.isFile()) {
				println("ERROR: not started from a jar (" + jar + ") - nothing to update");
				return;
			}
			// The download goes to a ".new" file beside the jar, so a failed download leaves the
			// jar untouched.
			File tmp = new File(jar.getPath() + ".new");
			Http h = new Http(new URL("http://tools-host.example:1080/release/Service.jar"));
			h.setBinaryTransfer();
			// In binary mode the body arrives as chunks that connect(URL, file) writes; an error
			// status throws and lands in the catch, so the check below catches the other non-200
			// codes.
			h.connect(h.url, tmp.getPath());
			if (h.status != 200) {
				tmp.delete();
				println("ERROR: no released jar (status " + h.status + ")");
				return;
			}
			Files.move(tmp.toPath(), jar.toPath(), StandardCopyOption.REPLACE_EXISTING);
			println("INFO: " + jar + " replaced by the released version - restart to use it");
		} catch (Exception e) {
			println("ERROR: update failed - " + e.getMessage());
		}
	}


	// mail and shells ------------------------------------------------------------------------

	/**
	 * mail: opens the user's mailbox and prints its header lines
	 */
	public void mail(String[] ar) throws Exception {
		try {
			// A new mailbox is opened on each call with the portal user and password.
			mailbox = new Mail(getUser(), getPassword());
		} catch (MessagingException e) {
			mailbox = null;
			println("ERROR: mail login of " + getUser() + " failed - " + e.getMessage());
			return;
		}
		for (String s : mailbox.getMailInfo()) { println(s); }
	}

	/**
	 * ssh host=&lt;h&gt; [port=&lt;p&gt;] [user=&lt;u&gt;] [id=&lt;n&gt;] [gui]: opens a shell on the server with the
	 * server user and password, kept under its id; without gui the typed lines go to the shell
	 * and its output is printed until it closes
	 */
	public void ssh(String[] ar) {
		String host = null;
		String user = getUNIXUser();
		int port = 22;
		int id = 0;
		boolean gui = false;
		for (String a : ar) {
			String[] kv = a.split("=", 2);
			// Words without "=" only matter when they are "gui"; the command word itself lands
			// here too.
			if (kv.length < 2) { gui = gui || a.equals("gui"); }
			else if (kv[0].equals("host")) { host = kv[1]; }
			else if (kv[0].equals("port")) { port = Integer.parseInt(kv[1]); }
			else if (kv[0].equals("user")) { user = kv[1]; }
			else if (kv[0].equals("id")) { id = Integer.parseInt(kv[1]); }
		}
		if (host == null || !validServerUser()) {
			println("ERROR: ssh needs host=<host> and the server password (unixpass)");
			return;
		}
		SSHshell sh = new SSHshell(host, port, user, getServerPassword());
		// The shell is stored under its id before the login.
		shells.put(id, sh);
		if (!sh.login()) {
			println("ERROR: ssh login of " + user + " to " + host + ":" + port + " failed - " + sh.error);
			return;
		}
		// In gui mode the shell stays open in shells for getSSHshell.
		if (gui) { return; }
		String s = "";
		while (s != null && !console.isStopped()) {
			// Output is printed while read returns non-empty text; null ends the loop as a closed
			// shell, and "" passes on to reading one typed line.
			while ((s = sh.read(500)) != null && !s.isEmpty()) { print(s); }
			if (s != null) {
				String l = console.getLine();
				// Once input ends, getLine stops the console, so its "" is not sent.
				if (!console.isStopped()) { sh.send(l); }
			}
		}
		sh.close();
		shells.remove(id);
		println("");
		println("INFO: ssh connection to " + host + " closed");
	}

	public SSHshell getSSHshell(int id) { return shells.get(id); }

	// session ---------------------------------------------------------------------------------

	/** drops the portal session, so the next mos logs in again */
	public void disconnect() {
		homecomplete = false;
		ml = null;
	}

	public void close() {
		disconnect();
		for (SSHshell s : shells.values()) { s.close(); }
		if (gcca != null) { gcca.setClosed(); }
		// With the logger closed and cleared, later log calls print to standard out unless
		// debugTrace names another file.
		if (logger != null) { logger.close(); logger = null; }
	}
}
