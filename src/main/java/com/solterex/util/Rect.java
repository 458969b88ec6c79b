package com.solterex.util;

/**
 * An area given by its top-left corner and its size. Rect.Int keeps whole numbers.
 */
public abstract class Rect {
	public abstract int getX();

	public abstract int getY();

	public abstract int getWidth();

	public abstract int getHeight();

	public abstract void set(int x, int y, int width, int height);

	public float getXf() {
		return getX();
	}

	public float getYf() {
		return getY();
	}

	public float getWidthf() {
		return getWidth();
	}

	public float getHeightf() {
		return getHeight();
	}

	public void set(Rect r) {
		set(r.getX(), r.getY(), r.getWidth(), r.getHeight());
	}

	public void offset(int dx, int dy) {
		set(getX() + dx, getY() + dy, getWidth(), getHeight());
	}

	/**
	 * Adds to the size; the corner stays.
	 */
	public void resize(int dw, int dh) {
		set(getX(), getY(), getWidth() + dw, getHeight() + dh);
	}

	/**
	 * Moves each edge inward by its inset; negative insets grow the rect.
	 */
	public void inset(Insets insets) {
		set(getX() + insets.getLeft(), getY() + insets.getTop(),
				getWidth() - insets.getLeft() - insets.getRight(),
				getHeight() - insets.getTop() - insets.getBottom());
	}

	public int bottomEdge() {
		return getY() + getHeight();
	}

	public int rightEdge() {
		return getX() + getWidth();
	}

	/**
	 * True when the two areas overlap; rects that only touch do not.
	 */
	public boolean doesIntersect(Rect r) {
		return getX() < r.rightEdge() && r.getX() < rightEdge()
				&& getY() < r.bottomEdge() && r.getY() < bottomEdge();
	}

	/**
	 * The left and top edges are inside, the right and bottom edges are not.
	 */
	public boolean contains(int x, int y) {
		return x >= getX() && x < rightEdge() && y >= getY() && y < bottomEdge();
	}

	public static class Int extends Rect {
		private int x, y, width, height;

		public Int(int x, int y, int width, int height) {
			set(x, y, width, height);
		}

		public int getX() {
			return x;
		}

		public int getY() {
			return y;
		}

		public int getWidth() {
			return width;
		}

		public int getHeight() {
			return height;
		}

		public void set(int x, int y, int width, int height) {
			this.x = x;
			this.y = y;
			this.width = width;
			this.height = height;
		}
	}
}
