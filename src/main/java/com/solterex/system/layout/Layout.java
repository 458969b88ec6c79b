package com.solterex.system.layout;

import android.content.res.Resources;

import com.solterex.system.solterexApplication;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The layout data (R.raw.layout) and the build data (R.raw.build), both JSON, each read once on
 * first use through the running app's resources.
 */
public class Layout {
	
	private static LayoutDictionary defaultProperties;
	private static LayoutDictionary build;
	
	/**
	 * The whole layout data. Its top-level keys are dotted names ("app.game.HUD", "ui.Button.Menu")
	 * and "fonts".
	 */
	public static synchronized LayoutDictionary getDefaultProperties() {
		if (defaultProperties == null)
			defaultProperties = load("layout");
		return defaultProperties;
	}
	
	/**
	 * The build data: "buildversion" and the server address "scoreServer".
	 */
	public static synchronized LayoutDictionary getBuild() {
		if (build == null)
			build = load("build");
		return build;
	}
	
	/**
	 * The style of that name merged over each of its dotted prefixes, so "ui.Button.Menu" is
	 * "ui.Button" overridden by "ui.Button.Menu". Null when no part exists.
	 */
	public static LayoutDictionary getStyle(String name) {
		if (name == null)
			return null;
		LayoutDictionary root = getDefaultProperties();
		LayoutDictionary style = null;
		int dot = -1;
		do {
			dot = name.indexOf('.', dot + 1);
			LayoutDictionary part = root.getChildDictionary(dot < 0 ? name : name.substring(0, dot), false);
			if (part != null)
				style = style == null ? part : style.getMergedDictionary(part);
		} while (dot >= 0);
		return style;
	}
	
	private static LayoutDictionary load(String rawName) {
		solterexApplication app = solterexApplication.getrisearmyApplication();
		if (app == null)
			throw new IllegalStateException("Layout data read before the application started");
		Resources resources = app.getResources();
		int resId = resources.getIdentifier(rawName, "raw", app.getPackage());
		if (resId == 0)
			throw new RuntimeException("No raw resource named " + rawName);
		
		try {
			InputStream in = resources.openRawResource(resId);
			try {
				ByteArrayOutputStream text = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) > 0;)
					text.write(buffer, 0, n);
				return new LayoutDictionary(rawName, new JSONObject(text.toString("UTF-8")));
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new RuntimeException("Cannot read raw resource " + rawName, e);
		} catch (JSONException e) {
			throw new RuntimeException("Raw resource " + rawName + " is not valid JSON: " + e.getMessage(), e);
		}
	}
}
