package com.solterex.system;

import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the analytics service: it sends nothing and only logs each event (tag
 * "FlurryInterface") with its parameters, if any.
 */
public class FlurryInterface {
	
	public static final String TAG = "FlurryInterface";
	
	public static void logFlurryEvent(String event, Map params) {
		Log.i(TAG, params == null ? event : event + " " + params);
	}
}
