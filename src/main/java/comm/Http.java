/*
 * Keeps one HTTP session across many requests: fields queued with setPost go out with the next
 * request only, cookies from every answer are kept in one CookieManager and sent again, and
 * redirects are followed by a loop of up to 20 hops. connect() and connect(URL) keep a text body
 * in response, while connect(URL, file) writes the body to disk and returns its MD5. Each request
 * replaces url, status and headers with the values of its last hop. Binary or attachment bodies
 * are appended to binary instead, and connect(URL, file) drains them.
 */
package comm;

import general.Version;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * A browser-like session: GET and form POST, redirects followed across hosts, cookies kept.
 * A response sent as an attachment, or any in binary transfer, arrives as byte[] chunks in binary instead of the response.
 */
public class Http extends Version {
	/**
	 * Above 0 logs the size of each binary body; above 1 also logs every hop's status and URL.
	 */
	public static int debug = 0;

	public URL                     url;
	public int                     status   = 0;
	public String                  fileName = null;
	/**
	 * Chunks pile up across requests until connect(URL, file) drains them; connect(URL) leaves
	 * them in place.
	 */
	public ArrayList<byte[]>       binary   = new ArrayList<byte[]>();

	/**
	 * With a null store, CookieManager uses its default in-memory store, so cookies live as long
	 * as this object.
	 */
	private final CookieManager    cookies  = new CookieManager(null, CookiePolicy.ACCEPT_ALL);
	/**
	 * Insertion order is kept, and these are set after the User-Agent, so an entry for that key
	 * replaces it.
	 */
	private final Map<String, String> header = new LinkedHashMap<String, String>();
	/**
	 * Null means the next request is a GET; request() takes the text and resets this to null, so
	 * fields serve one request only.
	 */
	private StringBuilder          post     = null;
	private StringBuilder          response = new StringBuilder();
	private StringBuilder          headers  = new StringBuilder();
	/**
	 * Set by the first request, so getResponse fetches url on its own only once.
	 */
	private boolean                connected = false;
	private boolean                binaryTransfer = false;
	/**
	 * -1 means no size check; it is reset after each file download and on an error status.
	 */
	private long                   size     = -1;
	private OutputStream           trace    = null;

	public Http(URL u) {
		url = u;
	}

	public void setHttpTrace(OutputStream out) { trace = out; }

	public void setHeader(String k, String v) { header.put(k, v); }

	public void setBinaryTransfer() { binaryTransfer = true; }

	public void setAsciiTransfer() { binaryTransfer = false; }

	/** the size the next file download should have */
	public void setSize(String s) {
		// Surrounding blanks are trimmed, so " 1024 " gives 1024; null or "12a" gives -1.
		try { size = Long.parseLong(s.trim()); } catch (Exception e) { size = -1; }
	}

	public void setPost(String k, String v) {
		// The builder is made before the empty-key check, so setPost("", x) still turns the next
		// request into a POST with an empty body.
		if (post == null) { post = new StringBuilder(); }
		if (k.isEmpty()) return;
		if (post.length() > 0) { post.append("&"); }
		// For example, setPost("a b", "x&y") appends "a+b=x%26y"; a null value sends "k=".
		post.append(UrlCoding.encode(k)).append("=").append(v == null ? "" : UrlCoding.encode(v));
	}

	public void setPost(HashMap<String, String> m) {
		// HashMap order is not defined, so the order of the fields in the body may vary.
		for (Map.Entry<String, String> e : m.entrySet()) { setPost(e.getKey(), e.getValue()); }
	}

	public void setPost(StringBuilder sb) {
		if (post == null) { post = new StringBuilder(); }
		// The text is appended unencoded, so it must already be form-encoded; "&" is added only
		// when both sides are non-empty.
		if (post.length() > 0 && sb.length() > 0) { post.append("&"); }
		post.append(sb);
	}

	public void connect() throws IOException { connect(url); }

	public void connect(URL u) throws IOException {
		byte[] b = request(u);
		// The body is decoded as UTF-8 whatever charset the server names; a null result keeps the
		// empty response that request() set.
		if (b != null) { response = new StringBuilder(new String(b, StandardCharsets.UTF_8)); }
	}

	/**
	 * writes the body of the answer to file and returns its MD5 checksum; an error status throws
	 */
	public String connect(URL u, String file) throws IOException {
		byte[] b = request(u);
		// The status is checked before writing, and queued chunks and the expected size are
		// dropped so a failed download does not spill into the next one.
		if (status >= 400) {
			binary.clear();
			size = -1;
			throw new IOException("HTTP status " + status + " for " + u);
		}
		if (b == null) {
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			// Removing from index 0 joins the chunks in arrival order, including any left by
			// earlier binary requests.
			while (!binary.isEmpty()) { bo.write(binary.remove(0)); }
			b = bo.toByteArray();
		}
		// A size mismatch only warns; the file is still written.
		if (size >= 0 && size != b.length) {
			log("WARNING: " + file + " has " + b.length + " bytes, " + size + " expected");
		}
		size = -1;
		java.io.File f = new java.io.File(file).getAbsoluteFile();
		// Taking the absolute file first gives even a bare name like "x.zip" a parent folder to
		// create.
		f.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(f)) { out.write(b); }
		try {
			StringBuilder sb = new StringBuilder();
			// Each digest byte becomes two lowercase hex digits, e.g. 0x0a gives "0a", for 32
			// characters in all.
			for (byte d : MessageDigest.getInstance("MD5").digest(b)) { sb.append(String.format("%02x", d)); }
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
	}

	/**
	 * sends the request and follows redirects; returns the body, or null when it was an attachment
	 */
	private byte[] request(URL u) throws IOException {
		// The body is read once before the loop so 307/308 hops can resend it.
		String body = post == null ? null : post.toString();
		post = null;
		connected = true;
		for (int hop = 0; hop < 20; hop++) {
			url = u;
			HttpURLConnection c = (HttpURLConnection) u.openConnection();
			// Redirects are followed by this loop, so every hop's cookies are stored and sent on
			// the next hop.
			c.setInstanceFollowRedirects(false);
			c.setConnectTimeout(10000);
			c.setReadTimeout(60000);
			c.setRequestProperty("User-Agent", "Mozilla/5.0 (Service Tool)");
			for (Map.Entry<String, String> e : header.entrySet()) { c.setRequestProperty(e.getKey(), e.getValue()); }
			try {
				// The manager returns the matching cookies as a "Cookie" header list, joined here
				// with "; ".
				for (Map.Entry<String, List<String>> e : cookies.get(u.toURI(), new HashMap<String, List<String>>()).entrySet()) {
					if (!e.getValue().isEmpty()) { c.setRequestProperty(e.getKey(), String.join("; ", e.getValue())); }
				}
			} catch (URISyntaxException e) {
				throw new IOException(e);
			}
			if (body != null) {
				c.setRequestMethod("POST");
				c.setDoOutput(true);
				c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			}
			trace((body != null ? "POST " : "GET ") + u + "\n" + (body != null ? body + "\n" : ""));
			if (body != null) {
				try (OutputStream o = c.getOutputStream()) { o.write(body.getBytes(StandardCharsets.UTF_8)); }
			}
			// Asking for the code sends the request; after the loop status holds the final hop's
			// code.
			status = c.getResponseCode();
			try {
				// Cookies are stored from every answer, including redirects and errors.
				cookies.put(u.toURI(), c.getHeaderFields());
			} catch (URISyntaxException e) {
				throw new IOException(e);
			}
			headers = new StringBuilder();
			// Index 0 is the status line, whose key is null, so it is written without a "key: "
			// prefix; the loop ends at the first index without a field.
			for (int i = 0; c.getHeaderField(i) != null; i++) {
				String k = c.getHeaderFieldKey(i);
				headers.append(k == null ? "" : k + ": ").append(c.getHeaderField(i)).append("\n");
			}
			// For a 4xx or 5xx code the body comes from the error stream, which may be null and is
			// then read as empty.
			InputStream in = status >= 400 ? c.getErrorStream() : c.getInputStream();
			byte[] b = in == null ? new byte[0] : in.readAllBytes();
			trace(headers.toString() + "\n");
			if (debug > 1) { log("DEBUG: Http " + status + " " + u); }
			String loc = c.getHeaderField("Location");
			// A 3xx answer without Location is not followed and is handled as a normal body.
			if (status >= 300 && status < 400 && loc != null) {
				// Location is resolved against the current URL, so "/b" on a page of host h leads
				// to "/b" on h.
				u = new URL(u, loc);
				// 307 and 308 keep the method and the body; other redirects continue as GET.
				if (status != 307 && status != 308) { body = null; }
				continue;
			}
			String cd = c.getHeaderField("Content-Disposition");
			// The "attachment" test is case-sensitive.
			if (binaryTransfer || (cd != null && cd.startsWith("attachment"))) {
				if (debug > 0) { log("DEBUG: Http file " + fileName + " " + b.length + " bytes"); }
				binary.add(b);
				response = new StringBuilder();
				return null;
			}
			trace(new String(b, StandardCharsets.UTF_8) + "\n");
			return b;
		}
		throw new IOException("too many redirects from " + u);
	}

	private void trace(String s) {
		if (trace == null) return;
		try {
			trace.write(s.getBytes(StandardCharsets.UTF_8));
			trace.flush();
		} catch (IOException e) {
			// A failed trace write turns tracing off for the session instead of failing the
			// request.
			trace = null;
		}
	}

	/** the body of the last answer; a session never connected fetches its URL first */
	public StringBuilder getResponse() throws IOException {
		if (!connected) { connect(); }
		return response;
	}

	public String getHeaders() { return headers.toString(); }

	/**
	 * the last answer contains s literally or matches it as a regex
	 */
	public boolean verify(String s) throws IOException {
		String r = getResponse().toString();
		if (r.contains(s)) return true;
		try {
			// The literal test comes first; text that is not a valid regex, such as "a(b", then
			// gives false. find() lets the pattern match anywhere.
			return Pattern.compile(s).matcher(r).find();
		} catch (PatternSyntaxException e) {
			return false;
		}
	}
}
