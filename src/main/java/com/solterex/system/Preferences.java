package com.solterex.system;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Hashtable;

/**
 * The game's settings, kept in the running app's SharedPreferences. set() takes effect at once
 * (written in the background); savePreferences() writes to disk before it returns. Defaults
 * live only in memory: a missing key reads as its default, or else as 0, false or null.
 */
public class Preferences {
	
	private static final String FILE_NAME = "preferences";
	
	private static Preferences sharedPreferences;
	
	private Hashtable defaults = new Hashtable();
	
	private Preferences() {
	}
	
	public static synchronized Preferences getSharedPreferences() {
		if (sharedPreferences == null)
			sharedPreferences = new Preferences();
		return sharedPreferences;
	}
	
	/**
	 * Fetched on each use, so a recreated activity is served from the same store.
	 */
	private SharedPreferences store() {
		solterexApplication app = solterexApplication.getrisearmyApplication();
		if (app == null)
			throw new IllegalStateException("Preferences used before the application started");
		return app.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}
	
	/**
	 * The stored value, else the default, else null.
	 */
	private Object get(String key) {
		Object value = store().getAll().get(key);
		return value != null ? value : defaults.get(key);
	}
	
	public int getInt(String key) {
		Object value = get(key);
		if (value instanceof Number)
			return ((Number) value).intValue();
		if (value instanceof Boolean)
			return ((Boolean) value).booleanValue() ? 1 : 0;
		if (value instanceof String) {
			try {
				return Integer.parseInt((String) value);
			} catch (NumberFormatException e) {
			}
		}
		return 0;
	}
	
	public boolean getBoolean(String key) {
		Object value = get(key);
		if (value instanceof Boolean)
			return ((Boolean) value).booleanValue();
		if (value instanceof Number)
			return ((Number) value).intValue() != 0;
		if (value instanceof String)
			return Boolean.valueOf((String) value).booleanValue();
		return false;
	}
	
	public String getString(String key) {
		Object value = get(key);
		return value == null ? null : value.toString();
	}
	
	public void set(String key, int value) {
		store().edit().putInt(key, value).apply();
	}
	
	public void set(String key, boolean value) {
		store().edit().putBoolean(key, value).apply();
	}
	
	/**
	 * A null value removes the key.
	 */
	public void set(String key, String value) {
		if (value == null)
			store().edit().remove(key).apply();
		else
			store().edit().putString(key, value).apply();
	}
	
	/**
	 * Sets the value read while the key has none stored. Nothing is written, and a stored value is
	 * never replaced. An int argument widens to this overload; getInt truncates it back.
	 */
	public void setDefault(String key, double value) {
		defaults.put(key, Double.valueOf(value));
	}
	
	/**
	 * Writes every change to disk now.
	 */
	public void savePreferences() {
		store().edit().commit();
	}
}
