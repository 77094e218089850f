/*
 * Static logger that sends each message to android Log only while enabled, but always records it
 * in an in-memory buffer that getLog joins into one text for crash uploads. The buffer is shared
 * across threads, and every read or write synchronizes on it.
 */
package com.velveria.crashreport;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Logger {

	private static boolean enabled = true;
	private static String tag = "ExampleCo";

	public static void setTag(String prefix) {
		Logger.tag = prefix;
	}

	public static void setEnabled(boolean enabled) {
		Logger.enabled = enabled;
	}

	private static List logBuffer = new ArrayList();

	public static void logVerbose(String message) {
		if(enabled)
			Log.v(tag, message);
		appendEntry("V", message);
	}

	public static void logDebug(String message) {
		if(enabled)
			Log.d(tag, message);
		appendEntry("D", message);
	}
    	
	public static void logWarning(String message) {
		if(enabled)
			Log.w(tag, message);
		appendEntry("W", message);
	}
    	
	public static void logError(String message) {
		if(enabled)
			Log.e(tag, message);
		appendEntry("E", message);
	}

	public static void logException(String description, Throwable t) {
		if(enabled)
			Log.e(tag, description, t);
		appendEntry("E", description);
		// Walks the cause chain: the throwable itself is written plainly, each deeper cause gets a
		// "Caused by: " prefix, and each is followed by its stack frames.
		for(Throwable cause = t; cause != null; cause = cause.getCause()) {
			appendEntry("E", (t == cause ? "" : "Caused by: ") + cause);
			for(StackTraceElement el: cause.getStackTrace()) {
				appendEntry("E", " at "+el);
			}
		}
	}

	public static String getLog() {
		StringBuilder sb = new StringBuilder();
		// Locks on the same buffer as appendEntry, so the snapshot never sees a half-written
		// append.
		synchronized(logBuffer) {
			for(String entry: (List<String>) logBuffer) {
				sb.append(entry);
				sb.append('\n');
			}
		}
		return sb.toString();
	}

	private static void appendEntry(String logType, String entry) {
		synchronized(logBuffer) {
			// Because the test is <=, up to 10001 entries are stored; after that, each new entry
			// is dropped and slot 0 is overwritten with the overflow marker instead.
			if(logBuffer.size() <= 10000) {
				// Each entry holds tab-separated epoch millis, a level letter, the thread id and
				// the message.
				logBuffer.add(System.currentTimeMillis() + "\t" + logType + '\t' + Thread.currentThread().getId() + '\t' + entry);
			}
			else{
				logBuffer.set(0, "LOG OVERFLOW!!!");
			}
		}
	}
}
