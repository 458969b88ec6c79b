/*
 * Empty static hook: calling initialize() has no effect.
 */
package com.solterex.jewelhunt_mcg;

public class ResourceLoader {

	public static void initialize() {
	}

}
