package com.solterex.util;

/**
 * A colour with alpha, each channel 0 to 255.
 */
public class RGBAColor {
	private final int r, g, b, a;

	public RGBAColor(int r, int g, int b, int a) {
		this.r = r;
		this.g = g;
		this.b = b;
		this.a = a;
	}

	public static RGBAColor getOrangeColor() {
		return new RGBAColor(255, 128, 0, 255);
	}

	/**
	 * The colour packed as Android's 0xAARRGGBB int.
	 */
	public int toArgb() {
		return (a << 24) | (r << 16) | (g << 8) | b;
	}
}
