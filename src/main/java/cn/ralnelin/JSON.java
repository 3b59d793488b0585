/*
 * Wraps org.json so that parse errors return null instead of throwing, and builds new arrays for
 * insert-at-front and remove-by-index. The input arrays are never modified.
 */
package cn.ralnelin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSON {

	public static JSONObject parse(String string) {
		try {
			return new JSONObject(string);
		} catch (JSONException ex) {
			return null;
		}
	}

	public static JSONArray parses(String string) {
		try {
			return new JSONArray(string);
		} catch (JSONException ex) {
			return null;
		}
	}

	/** 新的一项放在最前面 */
	public static JSONArray add(JSONArray array, JSONObject item) {
		// Example: add([a, b], c) gives [c, a, b]; a null array gives [c].
		JSONArray result = new JSONArray();
		result.put(item);
		for (int i = 0; array != null && i < array.length(); i++)
			result.put(array.opt(i));
		return result;
	}

	/**
	 * Example: remove(1, [a, b, c]) gives [a, c]; an index outside the array returns a full copy.
	 */
	public static JSONArray remove(int index, JSONArray array) {
		JSONArray result = new JSONArray();
		for (int i = 0; i < array.length(); i++)
			if (i != index)
				result.put(array.opt(i));
		return result;
	}
}
