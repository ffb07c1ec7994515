/*
 * Holds one entry per non-empty line of a newline-separated text. check returns, as
 * newline-terminated rows, the entries that match any search term; when nothing matches it returns
 * an empty string.
 */
package mos;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class PLA {
	static int	debug = 0;
	private final List<PLAEntry> map;
	PLA(String info) {
		// Copied only once, here, so later changes to PLA.debug do not reach PLAEntry.
		PLAEntry.debug = debug;
		map = new ArrayList<PLAEntry>();
		String sp[] = info.split("\n");
		for(String sp1: sp) {
			if (sp1.isEmpty()) continue;
			PLAEntry pe = new PLAEntry(sp1);
			map.add(pe);
		}
	}

	String check(String[] info) {
		Iterator<PLAEntry> itter = map.iterator();
		StringBuilder sw = new StringBuilder();
		while ( itter.hasNext()) {
			PLAEntry pe = itter.next();
			if ( debug > 1) System.out.println("DEBUG: testing entry:" +pe.toString());
			if ( pe.check(info))
				sw.append( pe.toString() + "\n");
		}
		if ( debug > 0) System.out.println("check ends with :"+sw.toString());
		return sw.toString();
	}

}
