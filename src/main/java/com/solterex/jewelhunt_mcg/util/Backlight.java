package com.solterex.jewelhunt_mcg.util;

import android.content.Context;
import android.os.PowerManager;

import com.solterex.system.solterexApplication;

/**
 * Holds one screen wake lock for the whole app; callers only choose whether the screen may dim.
 */
public class Backlight{
	
	/**
	 * Created once when the class loads, from the application context, so it is not tied to any
	 * activity.
	 */
	static PowerManager.WakeLock wakeLock = ((PowerManager)solterexApplication.getrisearmyApplication().getApplicationContext()
			.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | // Keeps the screen on at full brightness.
			 PowerManager.ON_AFTER_RELEASE,								// If the backlight is not currently on, a short user activity will be simulated at the instant the wake lock is released. 
			"solterex Backlight Lock");
	
	/**
	 * Wake locks count acquires by default, so this flag keeps us to one acquire per release.
	 */
	static boolean lockAcquired = false;
	
	/**
	 * false keeps the screen bright and true lets it dim; repeating the same value does nothing.
	 */
	public static void setAllowScreenDim(boolean allowedToDim) {
		if( !allowedToDim ){
			acquireLock();
		}
		else{
			releaseLock();
		}
	}

	private static void acquireLock() {
		if( !lockAcquired ){
			wakeLock.acquire();
			lockAcquired = true;
		}
		
	}
	
	private static void releaseLock() {
		if( lockAcquired ){
			wakeLock.release();
			lockAcquired = false;
		}
	}

}
