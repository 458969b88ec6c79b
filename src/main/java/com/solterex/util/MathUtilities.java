package com.solterex.util;

public class MathUtilities {
	/**
	 * base raised to a whole exponent of 0 or more; pow(x, 0) is 1.
	 */
	public static float pow(float base, int exponent) {
		float result = 1;
		for (int i = 0; i < exponent; i++) {
			result *= base;
		}
		return result;
	}
}
