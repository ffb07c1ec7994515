/*
 * Holds three static lookup tables from field names to names, filled once when the class loads.
 * map pairs scalar field names, cmap pairs collection names and list holds a single name. Most
 * entries map a name to itself, but content, items and title map to different strings, so a get on
 * these keys does not simply echo the key.
 */
package io.parse;

import java.util.HashMap;

public class LandKey
{
	final static public HashMap<String,String> map;
	final static public HashMap<String,String> cmap;
	final  static public HashMap<String,String> list;

	static
	{
          map  = new HashMap<String,String>();
          cmap = new  HashMap<String,String>();
          list = new HashMap <String,String>();
          cmap.put("items","itemsa");
          cmap.put("widgetList","widgetList");
          list.put("contents","contents");
          map.put("content","contenta");
          map.put("artifactType","artifactType");
          map.put("selectedContentId","selectedContentId");
          map.put("artifactAdminView","artifactAdminView");
          // These two puts repeat earlier keys with the same values, so map ends with the same
          // contents.
          map.put("selectedContentId","selectedContentId");
          map.put("artifactType","artifactType");
          map.put("position","position");
          map.put("id","id");
          map.put("present","present");
          map.put("createdByMe","createdByMe");
          map.put("masterId","masterId");
          map.put("presentFixed","presentFixed");
          map.put("type","type");
          map.put("contentId","contentId");
          map.put("title","tille");
          map.put("layout","layout");
          map.put("contentsFixed","contentsFixed");
          map.put("minPosition","minPosition");
          map.put("maxPosition","maxPosition");
          map.put("collapsed","collapsed");

	}
}
