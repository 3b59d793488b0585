/*
 * Stores app settings as strings in the default SharedPreferences and rebuilds JSON objects or
 * arrays by parsing those strings on read.
 */
package cn.ralnelin;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Config {

	private Context _context;
	Dialog Dialog;

	public Config(Context context) {
		_context = context;
		Dialog = new Dialog(_context);
	}

	public void set(String key, Object Value) {
		SharedPreferences spf = PreferenceManager
				.getDefaultSharedPreferences(_context);
		SharedPreferences.Editor edit = spf.edit();
		// null is saved as an empty string, so getString then returns "" instead of null; commit
		// writes synchronously.
		edit.putString(key, Value != null ? Value.toString() : "");
		edit.commit();
	}

	public String getString(String key) {
		return PreferenceManager.getDefaultSharedPreferences(_context)
				.getString(key, null);
	}

	public JSONObject getObject(String key) {
		JSONObject object = null;
		// A missing key gives null, and unparsable text also gives null after a silent warning.
		if (getString(key) == null)
			return object;

		try {
			object = new JSONObject(getString(key));
		} catch (JSONException e) {

			Dialog.warning(true, e);
		}
		// Return.
		return object;

	}

	public boolean isGuest() {
		// Guest status depends only on the CONFIG key, which setIsGuest sets to an empty string.
		return String_.isEmpty(getString("CONFIG"));
	}

	public void setIsGuest() {
		set("CONFIG", null);
	}

	public JSONArray getArray(String key) {
		JSONArray array = null;
		if (getString(key) != null) {
			try {
				array = new JSONArray(getString(key));
			} catch (JSONException e) {
				Dialog.warning(e);
			}
		}
		return array;

	}

	public void clearData() {
		SharedPreferences spf = PreferenceManager
				.getDefaultSharedPreferences(_context);
		// Removes every key, including the stored cookie.
		spf.edit().clear().commit();
	}

}
