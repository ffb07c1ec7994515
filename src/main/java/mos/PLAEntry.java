/*
 * Parses one pipe-separated product line into fields, tests search terms against them, and formats
 * the entry as a fixed-width row.
 */
package mos;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

class PLAEntry {
	static int	debug = 0;
	private final String	prodid;
	private final String	prodname;
	private String path;
	private String queue;
	private String assign;
	private String combo;
	private String prodareadesc;
	private String prodarea;
	private String org;
	PLAEntry(String info) {
		// The -1 limit keeps trailing empty fields, so positions stay fixed. Lines of more than
		// seven fields use the long layout; shorter ones use field 6 as both path and queue.
		String sp[] = info.split("\\|", -1);
		if ( sp.length > 7 ) {

		prodid = sp[0];
		prodname = sp[1];
		prodarea = sp[2];
		prodareadesc = sp[3];
		combo = sp[4] + "." + sp[5] ;
		path = sp[7] + "." + sp[8] + "." + sp[9] ;
		queue = sp[10];
		assign = sp[11] ;
		
		} else {
			prodid = sp[0];
			prodname = sp[1];
			prodarea = sp[2];
		
			combo = sp[4] + "." + sp[5] ;
			path = sp[6]  ;
			queue = sp[6]  ;
			prodareadesc = "";
			assign = "";
			
		}
		org = info;
	}

	public String toString() {
		// Fixed-width columns; this is also the row text that PLA.check collects.
		return String.format("%6s %40s %40s %40s %10s %10s", prodid,prodname,combo,prodareadesc,path,queue);
	}

	boolean check(String[] info) {
		boolean	b = false;
		// Element 0 is not a term, so an array with no other elements matches every entry.
		if ( info.length == 1 ) return true;
		for (int i = 1; i < info.length; i ++ ) {
			if ( debug > 2) System.out.println("DEBUG:  testing |" + info[i] + "| on "+ toString());
			/* product id */
			if ( info[i].matches(prodid)) {
				b = true;
			} else {
			/* product name, area and area description */
				b = checkProd(info[i]);
			/* combo */
				if ( ! b) {
					b = checkCombo(info[i]);
			/* path or queue */
					if ( ! b)
						b = checkPath(info[i]);
				}

			}
			// Forcing i past the end stops at the first matching term, so terms combine as OR.
			if ( b ) i = info.length;
		}
		if ( debug > 3 ) System.out.println("DEBUG: return "+b +" for PE:"+toString());
		return b;
	}

	private boolean checkProd(String info) {
		// Joining with | lets one search cover all three fields; for example, term DB hits if any
		// of them contains db in any case.
		return checker(prodname + "|"+ prodarea +"|"+prodareadesc, info);
	}
	
	private boolean checkCombo(String info) {
		return checker(combo, info);
	}
	
	private boolean checkPath(String info) {
		return checker(path + "|"+queue, info);
	}
	
	private boolean checker(String test, String info) {
		Pattern pa;
		// The term is compiled as a case-insensitive regex and searched anywhere in the joined
		// fields; invalid regex syntax throws PatternSyntaxException.
		pa = Pattern.compile(info, Pattern.CASE_INSENSITIVE);
		Matcher ma = pa.matcher(test.toUpperCase());
		boolean b = ma.find();
  	if ( debug > 3) System.out.println("CHECKING:"+b+" with =>"+info.toUpperCase() +":  with value |"+test.toUpperCase()+"|");
  	return b;
	}

}
