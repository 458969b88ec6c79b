package com.solterex.system;

/**
 * Engine-side sound switch. The game copies its own setting here, so engine controls know
 * whether they may play their click sounds.
 */
public class Sound {
	
	private static boolean soundsEnabled = true;
	
	public static void setSoundsEnabled(boolean enabled) {
		soundsEnabled = enabled;
	}
	
	public static boolean getSoundsEnabled() {
		return soundsEnabled;
	}
}
