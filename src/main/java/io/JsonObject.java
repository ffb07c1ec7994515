package io;

import java.io.StringReader;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;

import javax.json.Json;
import javax.json.stream.JsonParser;

/**
 * one json object: its values by key (map), the objects of its arrays (jo, e.g. the rows of a
 * list answer) and the objects under its keys (read by getValue(objectKey, key))
 */
public class JsonObject {

    public static int debug=0;

    public HashMap<String,String> map=new HashMap<String,String>();
    public ArrayList<JsonObject> jo=new ArrayList<JsonObject>();
    public String typ="";

    private HashMap<String,JsonObject> obj=new HashMap<String,JsonObject>();

    JsonObject(String typ) {
        this.typ=typ;
    }

    public String getValue(String key) {
        return map.get(key);
    }

    public String getValue(String objectKey, String key) {
        JsonObject o=obj.get(objectKey);
        return (o == null) ? null : o.getValue(key);
    }

    /**
     * parses the json text; the outer object gets the typ, an inner object the key it stands under
     * @param json
     * @param typ
     * @return the outer object
     */
    public static JsonObject parse(String json, String typ) {
        final String func="parse(String json, String typ)";

        JsonParser parser=Json.createParser(new StringReader(json));
        // objs holds the open objects and arrays the keys of open arrays. inArray has one flag per
        // open container, true when the innermost one is an array.
        ArrayDeque<JsonObject> objs=new ArrayDeque<JsonObject>();
        ArrayDeque<String> arrays=new ArrayDeque<String>();
        ArrayDeque<Boolean> inArray=new ArrayDeque<Boolean>();
        JsonObject of=null;
        // k is the last key read. It names the next value, object or array.
        String k="";

        while (parser.hasNext()) {
            JsonParser.Event event=parser.next();
            // Above 4, every parser event is printed with the current key.
            if (debug>4) log(func,"EVENT="+event+"| key="+k+"|");

            if (event == JsonParser.Event.START_OBJECT) {
                JsonObject o;
                if (objs.isEmpty()) {
                    o=new JsonObject(typ);
                    of=o;
                } else if (inArray.peek()) {
                    // An object inside an array goes to jo and is typed with the array's key, e.g.
                    // the objects of "rows":[...] get typ "rows".
                    o=new JsonObject(arrays.peek());
                    objs.peek().jo.add(o);
                } else {
                    o=new JsonObject(k);
                    // Reachable only through getValue(objectKey, key). A repeated key replaces the
                    // earlier object.
                    objs.peek().obj.put(k, o);
                }
                objs.push(o);
                inArray.push(false);
            } else if (event == JsonParser.Event.END_OBJECT) {
                objs.pop();
                inArray.pop();
            } else if (event == JsonParser.Event.START_ARRAY) {
                // The key is pushed so the objects and values inside know the array they belong
                // to.
                arrays.push(k);
                inArray.push(true);
            } else if (event == JsonParser.Event.END_ARRAY) {
                arrays.pop();
                inArray.pop();
            } else if (event == JsonParser.Event.KEY_NAME) {
                k=parser.getString();
            } else {
                String v;
                if (event == JsonParser.Event.VALUE_TRUE) v="true";
                else if (event == JsonParser.Event.VALUE_FALSE) v="false";
                else if (event == JsonParser.Event.VALUE_NULL) v="null";
                else v=parser.getString();

                if (inArray.peek()) {
                    // values of an array are kept as one comma list
                    String a=objs.peek().map.get(arrays.peek());
                    // e.g. "ids":[1,2,3] stores ids = "1,2,3".
                    objs.peek().map.put(arrays.peek(), (a == null) ? v : a+","+v);
                } else {
                    // A repeated key overwrites the earlier value.
                    objs.peek().map.put(k, v);
                }
            }
        }
        // Null when the text holds no object.
        return of;
    }

    private static void log(String func, String msg) {
        System.out.println("JsonObject::"+func+" - "+msg);
    }
}
