package com.solterex.system;

import com.solterex.util.Point;
import com.solterex.util.Size;

/**
 * Alignment flags, the same as Label's, added together: 34 = HCENTER + VCENTER. Without a
 * horizontal flag the left edge is used, without a vertical one the top edge.
 */
public class AnchorAlignment {
	
	public static final int RIGHT = 1;
	public static final int HCENTER = 2;
	public static final int VCENTER = 32;
	public static final int BOTTOM = 64;
	
	/**
	 * The position of inner inside outer for the given flags. Example: 60x40 in 854x480 with 34
	 * gives (397, 220).
	 */
	public static Point align(Size inner, Size outer, int flags) {
		int x = 0;
		int y = 0;
		if ((flags & HCENTER) != 0)
			x = (outer.getWidth() - inner.getWidth()) / 2;
		else if ((flags & RIGHT) != 0)
			x = outer.getWidth() - inner.getWidth();
		if ((flags & VCENTER) != 0)
			y = (outer.getHeight() - inner.getHeight()) / 2;
		else if ((flags & BOTTOM) != 0)
			y = outer.getHeight() - inner.getHeight();
		return Point.makePoint(x, y);
	}
}
