/*
 * Static helpers treating org.json arrays as lists of strings.
 */
package app.config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class JsonArrays {
  public static boolean containsFirst(JSONArray array, String value) throws JSONException {
    // False for an empty array; otherwise compares only the first element.
    return array.length() > 0 && array.getString(0).equals(value);
  }

  public static JSONArray intersect(JSONArray json1, JSONArray json2) throws JSONException {
    JSONArray result = new JSONArray();
    // Keeps json1's elements that also appear in json2, in json1's order and with its duplicates:
    // [a,a,b] and [a] give [a,a].
    Map<String, String> json2Map = new HashMap<String, String>();
    for (int i=0; i<json2.length(); i++) {
      String key = json2.getString(i);
      json2Map.put(key, "");
    }
    for (int i=0; i < json1.length(); i++) {
      String key = json1.getString(i);
      if (json2Map.containsKey(key)) {
        result.put(key);
      }
    }
    return result;
  }

  /**
   * Invalid JSON prints a stack trace and yields an empty list instead of throwing.
   */
  public static List<String> parseToList(String items) {
    try {
      return toList(new JSONArray(items));
    }
    catch(Exception e) {
      e.printStackTrace();
    }
    return new ArrayList<String>();
  }

  public static List<String> toList(JSONArray jsonArr) {
    List<String> items = new ArrayList<String>();
    if (jsonArr == null) return items;
    // A failing element ends the loop, leaving the elements read before it.
    try {
      for(int i=0; i < jsonArr.length();i++)
        items.add(jsonArr.getString(i));
    }
    catch(Exception ex) {
      ex.printStackTrace();
    }
    return items;
  }
}
