package sso;

import comm.Http;

import general.Version;

import java.io.IOException;
import java.net.URL;
import java.util.HashMap;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

/**
 * Single sign-on: recognises the sign-in form in a response, fills it and posts it.
 */
public class SSOLogin extends Version {
	public static int       debug = 0;
	private static boolean  login = false;
	private static final SSOLogin sso = new SSOLogin();

	private static Element form(Http ht) throws IOException {
		// The sign-in form is the first form holding a password input; null when the response has
		// none.
		return Jsoup.parse(ht.getResponse().toString()).selectFirst("form:has(input[type=password])");
	}

	/**
	 * @return true when the current response is the sign-in form
	 */
	public static boolean verifyLogin(Http ht) throws IOException {
		boolean f = form(ht) != null;
		// Also updates the state isLogin() reports: a response without the form counts as signed
		// in.
		login = !f;
		if (debug > 0) { sso.log("DEBUG: SSOLogin::verifyLogin - sign-in form " + (f ? "found" : "not found")); }
		return f;
	}

	/**
	 * fills the sign-in form of the current response with user and password and posts it
	 */
	public static boolean login(Http ht, String user, String password) throws IOException {
		Element f = form(ht);
		// Without a form nothing is posted and the last known state is returned.
		if (f == null) { return login; }
		HashMap<String, String> post = new HashMap<String, String>();
		for (Element e : f.select("input[name]")) {
			// Lower-cased so "PASSWORD" matches too; an input without a type is treated as text.
			String t = e.attr("type").toLowerCase();
			if (t.equals("password")) { post.put(e.attr("name"), password); }
			else if (t.isEmpty() || t.equals("text") || t.equals("email")) { post.put(e.attr("name"), user); }
			else if (!t.equals("submit")) { post.put(e.attr("name"), e.attr("value")); }
		}
		ht.setPost(post);
		// The action is resolved against the current URL, so a relative action works.
		ht.connect(new URL(ht.url, f.attr("action")));
		// Success means the reply no longer holds a sign-in form.
		login = form(ht) == null;
		if (debug > 0) { sso.log("DEBUG: SSOLogin::login - " + user + " signed in ? " + login); }
		return login;
	}

	public static boolean isLogin() { return login; }
}
