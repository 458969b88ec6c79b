package com.solterex.system;

import android.app.Activity;
import android.os.Bundle;

/**
 * Base of the game's activity. The running instance is reachable from anywhere through
 * getrisearmyApplication(), which the engine and the game use for resources, preferences and
 * system services.
 */
public class solterexApplication extends Activity {
	
	private static solterexApplication application;
	
	/**
	 * The running instance, or null before the first onCreate.
	 */
	public static solterexApplication getrisearmyApplication() {
		return application;
	}
	
	/**
	 * The instance is recorded before anything else, so code run from super.onCreate or a subclass
	 * can already reach it.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		application = this;
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * The package that holds R, used as the defPackage of Resources.getIdentifier.
	 */
	public String getPackage() {
		return getPackageName();
	}
}
