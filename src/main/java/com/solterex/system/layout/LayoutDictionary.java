package com.solterex.system.layout;

import android.graphics.Color;

import com.solterex.system.solterexFont;
import com.solterex.util.ImageRect;
import com.solterex.util.Insets;
import com.solterex.util.Point;
import com.solterex.util.RGBAColor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * One dictionary of the layout data. Value forms:
 * point [x, y]; insets {"top", "left", "bottom", "right"} (a missing side is 0) or one number
 * for all sides; image rect "name.png" (the whole image) or {"image": "name.png", "rect": [x, y,
 * w, h]}; colour "#RRGGBB" or "#AARRGGBB"; font a name from the "fonts" dictionary.
 * Getters without a default throw when the key is missing, naming the dictionary and the key;
 * every object they return is new, so callers may change it.
 */
public class LayoutDictionary {
	
	private String name;
	private JSONObject values;
	
	LayoutDictionary(String name, JSONObject values) {
		this.name = name;
		this.values = values;
	}
	
	/**
	 * The dictionary under a dotted name: the key itself ("app.game.HUD"), else a path through
	 * nested dictionaries. When it is missing, null if mustExist is false, else an empty one.
	 */
	public LayoutDictionary getChildDictionary(String dottedName, boolean mustExist) {
		LayoutDictionary child = findChild(dottedName);
		if (child == null && mustExist) {
			System.out.println("Layout: no dictionary \"" + dottedName + "\" in \"" + name + "\", using an empty one");
			child = new LayoutDictionary(childName(dottedName), new JSONObject());
		}
		return child;
	}
	
	private LayoutDictionary findChild(String dottedName) {
		if (dottedName == null)
			return null;
		Object value = values.opt(dottedName);
		if (value instanceof JSONObject)
			return new LayoutDictionary(childName(dottedName), (JSONObject) value);
		int dot = dottedName.indexOf('.');
		if (dot > 0) {
			LayoutDictionary first = findChild(dottedName.substring(0, dot));
			if (first != null)
				return first.findChild(dottedName.substring(dot + 1));
		}
		return null;
	}
	
	/** Names read "layout/ui.PopupMessage/background" in messages. */
	private String childName(String key) {
		return name + "/" + key;
	}
	
	public LayoutDictionary getDictionary(String key) {
		Object value = require(key);
		if (!(value instanceof JSONObject))
			throw new RuntimeException(where(key) + " is not a dictionary");
		return new LayoutDictionary(childName(key), (JSONObject) value);
	}
	
	/**
	 * A new dictionary: these values with the overrides' values on top. Nested dictionaries are
	 * merged key by key.
	 */
	public LayoutDictionary getMergedDictionary(LayoutDictionary overrides) {
		if (overrides == null)
			return this;
		return new LayoutDictionary(overrides.name, merge(values, overrides.values));
	}
	
	private static JSONObject merge(JSONObject base, JSONObject top) {
		try {
			JSONObject merged = new JSONObject();
			for (Iterator keys = base.keys(); keys.hasNext();) {
				String key = (String) keys.next();
				merged.put(key, base.get(key));
			}
			for (Iterator keys = top.keys(); keys.hasNext();) {
				String key = (String) keys.next();
				Object value = top.get(key);
				Object old = merged.opt(key);
				if (value instanceof JSONObject && old instanceof JSONObject)
					value = merge((JSONObject) old, (JSONObject) value);
				merged.put(key, value);
			}
			return merged;
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}
	
	public boolean hasKey(String key) {
		return values.has(key) && !values.isNull(key);
	}
	
	public int getInt(String key) {
		return toNumber(key, require(key)).intValue();
	}
	
	public int getInt(String key, int defaultValue) {
		return hasKey(key) ? getInt(key) : defaultValue;
	}
	
	public float getFloat(String key, float defaultValue) {
		return hasKey(key) ? toNumber(key, values.opt(key)).floatValue() : defaultValue;
	}
	
	public boolean getBoolean(String key, boolean defaultValue) {
		return hasKey(key) ? values.optBoolean(key, defaultValue) : defaultValue;
	}
	
	public String getString(String key, String defaultValue) {
		return hasKey(key) ? values.optString(key) : defaultValue;
	}
	
	public Point getPoint(String key) {
		Object value = require(key);
		if (value instanceof JSONArray && ((JSONArray) value).length() == 2) {
			JSONArray xy = (JSONArray) value;
			Number x = toNumber(key, xy.opt(0));
			Number y = toNumber(key, xy.opt(1));
			if (x.doubleValue() == x.intValue() && y.doubleValue() == y.intValue())
				return Point.makePoint(x.intValue(), y.intValue());
			return Point.makePoint(x.floatValue(), y.floatValue());
		}
		throw new RuntimeException(where(key) + " is not a point [x, y]");
	}
	
	public Point getPoint(String key, int defaultX, int defaultY) {
		return hasKey(key) ? getPoint(key) : Point.makePoint(defaultX, defaultY);
	}
	
	/**
	 * The default itself (not a copy) when the key is missing; it may be null.
	 */
	public Point getPoint(String key, Point defaultValue) {
		return hasKey(key) ? getPoint(key) : defaultValue;
	}
	
	public solterexFont getFont(String key) {
		Object value = require(key);
		if (!(value instanceof String))
			throw new RuntimeException(where(key) + " is not a font name");
		return solterexFont.getFont((String) value);
	}
	
	public Insets getInsets(String key) {
		Object value = require(key);
		if (value instanceof Number) {
			int all = ((Number) value).intValue();
			return new Insets.Int(all, all, all, all);
		}
		if (value instanceof JSONObject) {
			JSONObject sides = (JSONObject) value;
			return new Insets.Int(sides.optInt("top"), sides.optInt("left"), sides.optInt("bottom"), sides.optInt("right"));
		}
		throw new RuntimeException(where(key) + " is not insets {top, left, bottom, right}");
	}
	
	/**
	 * The default itself (not a copy) when the key is missing, so callers can tell it apart.
	 */
	public Insets getInsets(String key, Insets defaultValue) {
		return hasKey(key) ? getInsets(key) : defaultValue;
	}
	
	public ImageRect getImageRect(String key) {
		Object value = require(key);
		if (value instanceof String)
			return new ImageRect((String) value);
		if (value instanceof JSONObject) {
			JSONObject image = (JSONObject) value;
			String imageName = image.optString("image", null);
			JSONArray rect = image.optJSONArray("rect");
			if (imageName != null && rect == null)
				return new ImageRect(imageName);
			if (imageName != null && rect.length() == 4)
				return new ImageRect(rect.optInt(0), rect.optInt(1), rect.optInt(2), rect.optInt(3), imageName);
		}
		throw new RuntimeException(where(key) + " is not an image rect");
	}
	
	/**
	 * Null when the key is missing.
	 */
	public RGBAColor getColor(String key) {
		if (!hasKey(key))
			return null;
		int argb;
		try {
			argb = Color.parseColor(values.optString(key));
		} catch (IllegalArgumentException e) {
			throw new RuntimeException(where(key) + " is not a colour #RRGGBB or #AARRGGBB");
		}
		return new RGBAColor(Color.red(argb), Color.green(argb), Color.blue(argb), Color.alpha(argb));
	}
	
	private Object require(String key) {
		if (!hasKey(key))
			throw new RuntimeException("Layout: no \"" + key + "\" in dictionary \"" + name + "\"");
		return values.opt(key);
	}
	
	private Number toNumber(String key, Object value) {
		if (value instanceof Number)
			return (Number) value;
		if (value instanceof String) {
			try {
				return Double.valueOf((String) value);
			} catch (NumberFormatException e) {
			}
		}
		throw new RuntimeException(where(key) + " is not a number");
	}
	
	private String where(String key) {
		return "Layout: \"" + key + "\" in dictionary \"" + name + "\"";
	}
	
	public String toString() {
		return name;
	}
}
