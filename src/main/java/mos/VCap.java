/*
 * Logs into a portal with form credentials, once per instance. login opens the home page and, if
 * it shows the login form, posts the page's view-state token with the MOS user and password to the
 * form's action. It then fetches the resources page and records success by that page's title. The
 * Http it used is returned so callers keep the session.
 */
package mos;

import comm.Http;

import general.Version;

import java.io.IOException;
import java.net.URL;
import java.util.HashMap;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class VCap extends Version {
	private String            server  = "https://vcap.corp.example/";
	private String						home = server+"portal/main.aspx?ContentID=9";
	private String						res = server+"portal/resources/resources.aspx";
	Http                     ht;
	final MOS                mos;
	public static int        debug     = 0;

	VCap(Http ht, MOS m) throws IOException {
		this.mos = m;
		this.ht = ht;

		debug = m.debug;
		// Http.debug is static, so this setting affects every connection.
		Http.debug = debug;
		logger =  MOS.logger;
		debugTrace = MOS.debugTrace;
	}

	boolean	login		= false;
	public String httptrace = null;
	
	public Http login() throws IOException {
		if (!login) {
			if (debug > 0) System.out.println("DEBUG: VCap::login - calling VCAP login:"+home);
			// A first command without a session yet (lab before mos or gcca) has no ht.
			if (ht == null) ht = new Http(new URL(home));
			ht.connect(new URL(home));
			if (ht.verify("action=\"Login.aspx?")) {
				Document doc = Jsoup.parse(ht.getResponse().toString());
				if ( debug > 0) System.out.println("DEBUG: VCAP::login - VCap doc response |@|"+doc.toString() + "|@|");
	
				HashMap<String, String> form;
				form = new HashMap<String, String>();
				Element e = doc.selectFirst("[name=__VIEWSTATE]");
				// Without a view-state token nothing is posted and login stays false, so the next
				// call tries again.
				if (e == null ) return ht;
				form.put("__VIEWSTATE", e.attr("value"));
				form.put("txtUN", mos.getUser());
				form.put("txtPass", mos.getPassword());
				form.put("bltAuth", "Login");
				ht.setPost(form);				
				e = doc.getElementById("Form1");
				// The post goes to the form's action under portal/login/.
				ht.connect(new URL(server+"portal/login/"+e.attr("action")));
			}
			// Fetched whether or not a login form appeared, so an existing session is also
			// detected.
			ht.connect(new URL( res ));
			login = ht.verify("<title>Resources<\\/title>");
			if ( debug > 0) System.out.println("DEBUG: VCAP::login - completed "+login + " VCap home response |@|"+ht.getResponse().toString() + "|@|");
		}
		return ht;
	}

	boolean isLoggedIn() { return login; }
}
