package com.solterex.util;

/**
 * A width and a height. Size.Int keeps whole numbers in public fields.
 */
public abstract class Size {
	public abstract int getWidth();

	public abstract int getHeight();

	public static class Int extends Size {
		public int width, height;

		public Int(int width, int height) {
			this.width = width;
			this.height = height;
		}

		public int getWidth() {
			return width;
		}

		public int getHeight() {
			return height;
		}
	}
}
