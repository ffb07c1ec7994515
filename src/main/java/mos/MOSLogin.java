/*
 * Signs a session into the support site over a shared Http connection. The constructor points the
 * SSO and Http debug statics at the MOS settings, runs SSO login when the current response asks
 * for it, and then calls login. login accepts the click-through agreement if it is shown and
 * recognises the home page. It then calls empLogin, which scrapes loop and session tokens from the
 * employee page and requests that page again with them.
 */
package mos;

import comm.Http;

import general.Version;

import io.Html;

import java.io.IOException;
import java.net.URL;
import java.util.HashMap;

import sso.SSOLogin;

public class MOSLogin extends Version {
	public String            moslogin  = "https://support.corp.example/oip/faces/secure/ClickThroughAgreement.jspx";
	Http                     ht;
	final MOS                mos;
	public static int        debug     = 0;
	private HashMap<String, String>	pmap;

	MOSLogin(Http ht, MOS m) throws IOException {
		this.mos = m;
		this.ht = ht;

		
		debug = m.debug;
		SSOLogin.debug = debug;
		SSOLogin.logger = MOS.logger;
		SSOLogin.debugTrace = MOS.debugTrace;
		Http.debug = debug;
		Http.logger =  MOS.logger;
		Http.debugTrace = MOS.debugTrace;
		logger =  MOS.logger;
		debugTrace = MOS.debugTrace;
		// Form fields that login posts to accept the click-through agreement.
		pmap = new HashMap<String, String>();
		pmap.put("oracle.adf.faces.FORM", "_id2");
		pmap.put("oracle.adf.faces.STATE_TOKEN", "1");
		pmap.put("event", "");
		pmap.put("source", "_id18");

		// With no connection there is no response to inspect, so no login is attempted, but the
		// debug statics above are already set.
		if ( ht == null ) return;

		
		if (debug > 0) log("DEBUG: moslogin - verify for sso login:"+ht.getResponse().toString()); 
		// verifyLogin decides from the current response whether SSO sign-in is needed; either way
		// login runs next, and it does nothing unless SSOLogin reports a login.
		if (SSOLogin.verifyLogin(ht) ) {
			if (debug > 0) log("DEBUG: moslogin - calling sso login");
			ssologin();
		} else
			if (debug > 0) log("DEBUG: moslogin - sso completed");
		login();

	}

	boolean	login		= false;
	public String httptrace = null;

	public void login() throws IOException {
		if ( debug > 0) log("DEBUG: moslogin::login - calling mos login:"+ht.getResponse().toString());
		if ( SSOLogin.isLogin()) {
			if (ht.verify("Click Through Agreement")) {
				if (debug > 0) log("DEBUG: moslogin::login - set post for Click Agreement");
				ht.setPost(pmap);
				ht.connect(new URL(moslogin));
				if ( debug > 0) log("DEBUG: moslogin::login - called response are:"+ht.getResponse().toString());
			}
			// Either marker in the response counts as reaching the home page; without one,
			// empLogin is skipped and login stays false.
			if ( ht.verify("/SPHome.jspx") || ht.verify("/oip/common/images/LoadingImage.gif") ) login = true;
			if ( login ) empLogin();

		} else System.out.println("ERROR: MOS Login - not logged in SSO");
	
	}

	public void empLogin() throws IOException {
		if ( SSOLogin.isLogin()) {
			ht.connect(new URL(mos.epmos));
			if (debug > 0)
				log("DEBUG: moslogin::emplogin - called response are =>|" + ht.getResponse().toString()
						+ "<= \nRESPONSE HEADER:" + ht.getHeaders() + "\n|<== END RESPONSE HEADER");

			String loop = "";
			String session = "";
			// The value is the fourth quote-delimited token: a line like "_afrLoop", "123" splits
			// to empty, _afrLoop, comma-space, 123. When the token is missing, the current time in
			// milliseconds is used instead.
			String sp[] = Html.getLine("\"_afrLoop\", ", ht.getResponse()).split("\"");
			if (sp.length > 3) loop = sp[3];
			else loop = System.currentTimeMillis() + "";
			// The session id is the text between the first pair of quotes and is appended directly
			// to the page URL; if it is absent it stays empty.
			sp = Html.getLine("sess = \";MOSEPSESSIONID", ht.getResponse()).split("\"");
			if (sp.length > 1) session = sp[1];

			if (debug > 0) log("DEBUG: moslogin::emplogin - loop:" + loop + ":  session ->|" + session + "|<-");

			ht.connect(new URL(mos.epmos + session + "?_afrLoop=" + loop + "&_afrWindowMode=0&_afrWindowId=null"));
			ht.setHeader("Referer", mos.epmos);

			if (debug > 0)
				log("DEBUG: moslogin::emplogin - response are =>|" + ht.getResponse().toString()
						+ "<= \nRESPONSE HEADER:" + ht.getHeaders() + "\n|<== END RESPONSE HEADER");
		}

	}

	public boolean ssologin() throws IOException {
		if (debug > 0) log("DEBUG: moslogin::ssologin - calling sso login");
		// Credentials come from MOS, and the result is read back from SSOLogin's static state.
		SSOLogin.login(ht, mos.getUser(), mos.getPassword());
		if (debug > 0) log("DEBUG: moslogin::ssologin - ssologin completed ? :" + SSOLogin.isLogin());
		return SSOLogin.isLogin();
	}

}
