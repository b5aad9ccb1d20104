package com.renrirex.panataxi.util;

import android.util.Log;

/**
 * Logger that is turned off in production
 */
public final class AppLogger {
	
	/** Private constructor as it should not be instantiated */
	private AppLogger() { 
		
	}
	
	/** Flag value indicating if logs should also be printed in code */
	private static final boolean IS_ENABLED = false;	
	/** Logging tag */
	private static final String LOG_TAG = "taxilog";
	
	/**
	 * Logs messages to debug on the run
	 * @param message The string message to log
	 */
	public static void logError(String message) {
		if (IS_ENABLED) {
			Log.e(LOG_TAG, message);
		}
	}
	
	/**
	 * Logs exception to debug on the run
	 * @param e The exception to be logged
	 */
	public static void logException(Exception e) {
		if (IS_ENABLED) {
			Log.e(LOG_TAG, e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * Logs web service calls
	 * @param message The message to identify the web service
	 * such as the request and response information.
	 */
	public static void logWebService(String message) {
		if (IS_ENABLED) {
			Log.i(LOG_TAG, message);
		}
	}
	
	/**
	 * Logs information with a given tag
	 * @param tag The tag to log with
	 * @param message The message to log
	 */
	public static void logWithTag(String tag, String message) {
		if (IS_ENABLED) {
			Log.i(tag, message);
		}
	}
}
