/*
 * Uploads the Logger buffer together with device and app details as a URL-encoded form POST. The
 * constructor looks up the package name and version code once. upload makes a blocking network
 * call on the calling thread with a new client each time. UploadRunnable calls it while a crash is
 * being handled, passing null userInfo, empty strings and Integer.MIN_VALUE as the error code.
 */
package com.velveria.crashreport;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;

public class ReportUploader {

	private final int appVersionCode;
	private final String appName;
	private final String appPackage;
	private final String uploadUrl;

	public ReportUploader(Context context, String appName, String uploadUrl) {
		// If the lookup throws NameNotFoundException, the version code stays 0, while the package
		// name read just before it is kept.
		int versionCode = 0;
		String packageName = "";
		try {
			packageName = context.getPackageName();
			versionCode = context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
		} catch(PackageManager.NameNotFoundException e) {
			Logger.logException("Can't init app version", e);
		}
		this.appVersionCode = versionCode;
		this.appName = appName;
		this.appPackage = packageName;
		this.uploadUrl = uploadUrl;
	}

	/**
	 * Uploads the log together with device and app info to the upload URL.
	 * 
	 * @param userInfo		additional user data, each item as key=value pair
	 * @param email			contact email provided by user
	 * @param description	problem description provided by user
	 * @param errCode		application-specific error code
	 * @return				whether upload was successful
	 */
	public boolean upload(Map userInfo, String email, String description, int errCode) throws IOException {
		Logger.logDebug("Starting log upload...");
		// The log is read after the "Starting" line is added, so that line is in the upload but
		// the later "done" line is not.
		String log = Logger.getLog();
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(uploadUrl);
		// With appName "Mixer" and version code 42, the header is "Mixer/42".
		httpPost.setHeader(new BasicHeader("User-Agent", appName+"/"+appVersionCode));
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("device_manufacturer", Build.MANUFACTURER));
		params.add(new BasicNameValuePair("device_model", Build.MODEL));
		params.add(new BasicNameValuePair("device_brand", Build.BRAND));
		params.add(new BasicNameValuePair("device_os_sdk_int", Integer.toString(Build.VERSION.SDK_INT)));
		params.add(new BasicNameValuePair("device_os_version", Build.VERSION.RELEASE));
		params.add(new BasicNameValuePair("device_build_id", Build.DISPLAY));
		params.add(new BasicNameValuePair("device_kernel", readKernelVersion()));
		params.add(new BasicNameValuePair("app_package", appPackage));
		params.add(new BasicNameValuePair("app_version", Integer.toString(appVersionCode)));
		params.add(new BasicNameValuePair("error_code", Integer.toString(errCode)));
		params.add(new BasicNameValuePair("log", log));
		params.add(new BasicNameValuePair("user_email", email));
		params.add(new BasicNameValuePair("problem_description", description));
		// Extra pairs are added after the fixed fields; keys and values must be Strings or the
		// casts throw. A key that matches a fixed name adds a second field instead of replacing
		// the first.
		if(userInfo != null) {
			for(Map.Entry pair: (Set<Map.Entry>)userInfo.entrySet()) {
				params.add(new BasicNameValuePair((String)pair.getKey(), (String)pair.getValue()));
			}
		}
		httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
		HttpResponse response = httpClient.execute(httpPost);
		// Only status 200 counts as success; any other status returns false, while network
		// failures propagate as IOException.
		boolean success = response.getStatusLine() != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK;
		Logger.logDebug("Log uploading done. Success="+success);
		return success;
	}

	/**
	 * Returns the first line of /proc/version, or an empty string if reading fails; the finally
	 * block closes the reader on both paths.
	 */
	private static String readKernelVersion() {
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader("/proc/version"), 512);
			return reader.readLine();
		} catch(Exception e) {
			return "";
		} finally {
			if(reader != null)
				try {
					reader.close();
				} catch (Exception e) {}
		}
	}
}
