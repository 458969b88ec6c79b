package com.solterex.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.solterex.system.solterexApplication;

import java.lang.reflect.Field;
import java.util.Hashtable;

/**
 * An image asked for by file name ("menu_header.png"). It is the drawable whose name ends in
 * "_menu_header" within the screen's class (854x480, or small or large for smaller or larger
 * screens), or one with no screen class, which serves every screen.
 */
public class Texture2D {

	private static Hashtable textures = new Hashtable();

	private Bitmap bitmap;

	private Texture2D(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public static Texture2D createTextureFromFile(String fileName) {
		Texture2D texture = (Texture2D) textures.get(fileName);
		if (texture == null) {
			Context context = solterexApplication.getrisearmyApplication().getApplicationContext();
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inScaled = false;
			texture = new Texture2D(BitmapFactory.decodeResource(context.getResources(), findDrawable(fileName), options));
			textures.put(fileName, texture);
		}
		return texture;
	}

	/** The shortest drawable name that fits wins, so "arrow" does not take "swap_arrow". */
	private static int findDrawable(String fileName) {
		String base = "_" + fileName.substring(0, fileName.lastIndexOf('.'));
		String screenClass = Director.screenSize.width == 854 && Director.screenSize.height == 480 ? "_854x480_"
				: Director.screenSize.width < 854 ? "_small_" : "_large_";
		try {
			Field best = null;
			Field[] fields = Class.forName(solterexApplication.getrisearmyApplication().getPackage() + ".R$drawable").getFields();
			for (int i = 0; i < fields.length; i++) {
				String name = fields[i].getName();
				boolean classless = !name.matches(".*_(\\d+x\\d+|large|small)_.*");
				if (name.endsWith(base) && (classless || name.contains(screenClass))
						&& (best == null || name.length() < best.getName().length())) {
					best = fields[i];
				}
			}
			if (best != null) {
				return best.getInt(null);
			}
		} catch (Exception e) {
			throw new RuntimeException("Couldn't read the drawables", e);
		}
		throw new RuntimeException("Couldn't find image named " + fileName);
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public int getWidth() {
		return bitmap.getWidth();
	}

	public int getHeight() {
		return bitmap.getHeight();
	}
}
