/*
 * Collects named field values for one bug and renders them as one delimited row whose column order
 * matches the header from getHead. Both methods walk apt in the same order and both add a final
 * truncated column.
 */
package io.parse;

import io.Html;

import java.util.HashMap;

public class BugEntryReport
{
	 public final static String sepa=Html.sepa;
	 public final static String[] apt={ "reported","assigned","severity","external","status","product"
									   ,"component","component-version","release"
									   ,"summary"
									  };

	 public final String id;
	 private final HashMap<String,String> map;
	 /**
	  * Static, so every instance shares one flag, printed as Y or N at the end of each row.
	  */
	 public static boolean truncated=false;


	 public  BugEntryReport(String id)
	 {
			this.id=id;
			map= new HashMap<String,String>();
	 }

	 public void  update(String k ,String val)
	 {	map.put(k,val); }


	 public void update(String k ,String val,String sep,int c)
	 {
	   // sep is a regular expression and c picks a piece, e.g. val "a|b", sep "\\|", c 1 stores
	   // "b"; a c past the last piece throws.
	   String[] sp=val.split(sep);
	   update(k,sp[c]);
	 }


	 public String toString()
	 {
		StringBuilder sw=new StringBuilder();
		sw.append(id);
		for (int i=0;i<apt.length;i++ ) {
			String k=apt[i];
			// A key that was never updated appends the text null, so the column count stays fixed.
			sw.append(sepa).append(map.get(k)); }
		sw.append(sepa).append((truncated?"Y":"N"));
		return(sw.toString());
	 }

	 public static String getHead()
	 {
		StringBuilder sw=new StringBuilder();
		sw.append("id");
		for (int i=0;i<apt.length;i++ ) {
		 sw.append(sepa).append(apt[i]); }
		sw.append(sepa).append("truncated");
		return(sw.toString());
	  }

}
