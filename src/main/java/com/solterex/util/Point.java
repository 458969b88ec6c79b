package com.solterex.util;

/**
 * A position or offset. Point.Int keeps whole numbers, Point.Float keeps fractions; both answer
 * either form.
 */
public abstract class Point {
	/**
	 * The origin, shared by every caller, so nothing may change it.
	 */
	public static final Point POINT_ZERO = new Int(0, 0);

	public abstract int getX();

	public abstract int getY();

	public abstract float getXf();

	public abstract float getYf();

	public void set(int x, int y) {
		set((float) x, (float) y);
	}

	public abstract void set(float x, float y);

	public void setX(int x) {
		set(x, getYf());
	}

	public void setY(int y) {
		set(getXf(), y);
	}

	/**
	 * Adds the other point's x and y to this one, in place.
	 */
	public void offset(Point p) {
		offset(p.getXf(), p.getYf());
	}

	public void offset(int dx, int dy) {
		offset((float) dx, (float) dy);
	}

	public void offset(float dx, float dy) {
		set(getXf() + dx, getYf() + dy);
	}

	public static Point makePoint(int x, int y) {
		return new Int(x, y);
	}

	public static Point makePoint(float x, float y) {
		return new Float(x, y);
	}

	/**
	 * A new point of the same kind with the same values.
	 */
	public static Point clone(Point p) {
		if (p instanceof Int) {
			return new Int(p.getX(), p.getY());
		}
		return new Float(p.getXf(), p.getYf());
	}

	public static class Int extends Point {
		private int x, y;

		public Int(int x, int y) {
			this.x = x;
			this.y = y;
		}

		public int getX() {
			return x;
		}

		public int getY() {
			return y;
		}

		public float getXf() {
			return x;
		}

		public float getYf() {
			return y;
		}

		public void set(int x, int y) {
			this.x = x;
			this.y = y;
		}

		// Fractions are dropped toward zero.
		public void set(float x, float y) {
			this.x = (int) x;
			this.y = (int) y;
		}
	}

	public static class Float extends Point {
		private float x, y;

		public Float(float x, float y) {
			this.x = x;
			this.y = y;
		}

		public int getX() {
			return (int) x;
		}

		public int getY() {
			return (int) y;
		}

		public float getXf() {
			return x;
		}

		public float getYf() {
			return y;
		}

		public void set(float x, float y) {
			this.x = x;
			this.y = y;
		}
	}
}
