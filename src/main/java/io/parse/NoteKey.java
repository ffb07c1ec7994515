/*
 * Holds one static table, filled when the class loads, that maps each listed note field name to
 * itself.
 */
package io.parse;

import java.util.HashMap;

public class NoteKey
{
  public static final HashMap<String,String> map;
  static
  {
    // Every key maps to itself, so get returns the name back for listed fields and null for any
    // other name, which makes the table usable as a membership check.
    map=new HashMap<String,String>();
    map.put("activityComments","activityComments");
    map.put("activityId","activityId");
    map.put("customerVisible","customerVisible");
    map.put("type","type");
    map.put("created","created");
    map.put("createdBy","createdBy");
    map.put("createdByFirstName","createdByFirstName");
    map.put("createdByLastName","createdByLastName");
    map.put("description","description");
    map.put("lastUpdatedBy","lastUpdatedBy");
    map.put("lastUpdatedByFirstName","lastUpdatedByFirstName");
    map.put("lastUpdatedByLastName","lastUpdatedByLastName");
    map.put("lastUpdatedDate","lastUpdatedDate");
    map.put("owner","owner");
    map.put("status","status");
    map.put("sewTemplateId","sewTemplateId");
    map.put("category","category");
 }
}
