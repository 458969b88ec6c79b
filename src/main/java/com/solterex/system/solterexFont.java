package com.solterex.system;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.solterex.system.layout.Layout;
import com.solterex.system.layout.LayoutDictionary;
import com.solterex.util.RGBAColor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;

/**
 * A font by logical name, as the layout data's "fonts" dictionary defines it:
 * {"file": raw resource name of a .ttf, "size": pixels, "color": "#RRGGBB"}. Measures and draws
 * one line of text with a Paint.
 */
public class solterexFont {
	
	/** Logical name to font. */
	private static Hashtable fonts = new Hashtable();
	/** Raw resource name to Typeface, shared by the fonts that use the same file. */
	private static Hashtable typefaces = new Hashtable();
	
	private String name;
	private Paint paint;
	private int color;
	/** Distance from the top of the line to the baseline. */
	private int ascent;
	private int height;
	private int capHeight;
	private Rect bounds = new Rect();
	
	/**
	 * Throws when the layout data has no font of that name.
	 */
	public static synchronized solterexFont getFont(String name) {
		solterexFont font = (solterexFont) fonts.get(name == null ? "" : name);
		if (font == null) {
			LayoutDictionary all = Layout.getDefaultProperties().getDictionary("fonts");
			if (name == null || !all.hasKey(name))
				throw new IllegalArgumentException("No font named \"" + name + "\" in the layout data's \"fonts\"");
			font = new solterexFont(name, all.getDictionary(name));
			fonts.put(name, font);
		}
		return font;
	}
	
	private solterexFont(String name, LayoutDictionary dict) {
		this.name = name;
		RGBAColor rgba = dict.getColor("color");
		color = rgba == null ? 0xffffffff : rgba.toArgb();
		
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setTypeface(loadTypeface(dict.getString("file", "")));
		paint.setTextSize(dict.getFloat("size", 20));
		paint.setColor(color);
		
		Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
		ascent = -metrics.ascent;
		height = metrics.descent - metrics.ascent;
		paint.getTextBounds("H", 0, 1, bounds);
		capHeight = bounds.height();
	}
	
	/**
	 * Copies the raw resource to the cache folder once, since Typeface reads fonts from files.
	 * A file that cannot be read falls back to the default typeface, with a message.
	 */
	private static Typeface loadTypeface(String file) {
		Typeface typeface = (Typeface) typefaces.get(file);
		if (typeface != null)
			return typeface;
		
		solterexApplication app = solterexApplication.getrisearmyApplication();
		Resources resources = app.getResources();
		int resId = resources.getIdentifier(file, "raw", app.getPackage());
		if (resId == 0)
			throw new RuntimeException("No font resource named " + file);
		try {
			File dir = new File(app.getCacheDir(), "fonts");
			dir.mkdirs();
			File copy = new File(dir, file + ".ttf");
			InputStream in = resources.openRawResource(resId);
			OutputStream out = new FileOutputStream(copy);
			try {
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) > 0;)
					out.write(buffer, 0, n);
			} finally {
				in.close();
				out.close();
			}
			typeface = Typeface.createFromFile(copy);
		} catch (Exception e) {
			System.out.println("solterexFont: cannot load " + file + " (" + e + "), using the default");
			typeface = Typeface.DEFAULT;
		}
		typefaces.put(file, typeface);
		return typeface;
	}
	
	/** Line height: ascent plus descent. */
	public int getHeight() {
		return height;
	}
	
	/** Height of a capital letter above the baseline. */
	public int getCapHeight() {
		return capHeight;
	}
	
	/** Advance width of the string on one line. */
	public int stringWidth(String s) {
		if (s == null || s.length() == 0)
			return 0;
		return (int) Math.ceil(paint.measureText(s));
	}
	
	/** Inked width of the characters start..end-1, without the side bearings. */
	public int charWidthOnly(String s, int start, int end) {
		if (s == null || start >= end)
			return 0;
		paint.getTextBounds(s, start, end, bounds);
		return bounds.width();
	}
	
	/** Left side bearing: from the pen position to the first inked pixel (may be negative). */
	public int leftOffset(String s) {
		if (s == null || s.length() == 0)
			return 0;
		paint.getTextBounds(s, 0, s.length(), bounds);
		return bounds.left;
	}
	
	/**
	 * Draws one line with its top at yTop; alpha (0-255) scales the font colour's own alpha.
	 */
	public void drawString(Canvas c, String s, float x, float yTop, int alpha) {
		if (s == null || s.length() == 0)
			return;
		paint.setColor(color);
		paint.setAlpha((color >>> 24) * alpha / 255);
		c.drawText(s, x, yTop + ascent, paint);
	}
	
	public String toString() {
		return name;
	}
}
