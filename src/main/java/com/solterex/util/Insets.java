/*
 * Holds four inset distances behind abstract int getters and float setters. The float getters
 * widen the whole-number values, and clone copies any kind of Insets into a new Int, so the copy
 * can be changed without touching the source.
 */
package com.solterex.util;

/**
 * Distances in from each edge of an area. Insets.Int keeps whole numbers in public fields.
 */
public abstract class Insets {
	public abstract int getLeft();

	public abstract int getRight();

	public abstract int getTop();

	public abstract int getBottom();

	public abstract void setLeft(float left);

	public abstract void setRight(float right);

	public abstract void setTop(float top);

	public abstract void setBottom(float bottom);

	/**
	 * These return the int getters' values as floats, so an Int gives no fraction here, even after
	 * a float setter.
	 */
	public float getLeftf() {
		return getLeft();
	}

	public float getRightf() {
		return getRight();
	}

	public float getTopf() {
		return getTop();
	}

	public float getBottomf() {
		return getBottom();
	}

	public static Insets clone(Insets i) {
		// The Int constructor takes top, left, bottom, right, so the values are passed in that
		// order.
		return new Int(i.getTop(), i.getLeft(), i.getBottom(), i.getRight());
	}

	public static class Int extends Insets {
		public int left, right, top, bottom;

		public Int(int top, int left, int bottom, int right) {
			this.top = top;
			this.left = left;
			this.bottom = bottom;
			this.right = right;
		}

		public int getLeft() {
			return left;
		}

		public int getRight() {
			return right;
		}

		public int getTop() {
			return top;
		}

		public int getBottom() {
			return bottom;
		}

		// The float setters drop fractions toward zero.
		public void setLeft(float left) {
			this.left = (int) left;
		}

		public void setRight(float right) {
			this.right = (int) right;
		}

		public void setTop(float top) {
			this.top = (int) top;
		}

		public void setBottom(float bottom) {
			this.bottom = (int) bottom;
		}
	}
}
