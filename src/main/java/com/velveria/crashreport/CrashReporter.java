package com.velveria.crashreport;

import android.content.Context;

/** Configuration entry point to report sub-system */
public class CrashReporter {

	/**
	 * To load device info for error message we need
	 * access to application's package info,
	 * so we need application's context.
	 * This is suitable place to init it.
	 * @param context application context
	 */
	public static void init(Context context, String tag, boolean enableLogging, boolean enableCrashReporting, String uploadUrl) {
		Logger.setTag(tag);
		Logger.setEnabled(enableLogging);
		// The tag doubles as the app name in the upload User-Agent. Until init runs, uploader is
		// null and crash uploads fail inside UploadRunnable.
		CrashReporter.uploader = new ReportUploader(context, tag, uploadUrl);
		CrashHandler.setUploadOnCrash(enableCrashReporting);
	}

	public static ReportUploader uploader;
}
