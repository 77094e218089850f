/*
 * Fetches a JSON document with an HTTP GET. fetchVersions wraps a VersionCheckTask, runs it
 * through TaskExecutor, and that task calls fetchJson on the stored url off the main thread.
 * fetchJson logs every failure and returns null for it: a non-200 status, a missing entity, an
 * unparseable body or an exception. One HttpClient is kept for each instance.
 */
package com.velveria.crashreport;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

public class RemoteJsonFetcher {

	final String url;
	private final HttpClient httpClient = new DefaultHttpClient();

	public RemoteJsonFetcher(String url) {
		this.url = url;
	}
	
	public void fetchVersions(final ResultCallback callback) {
		VersionCheckTask task = new VersionCheckTask(this, callback);
		TaskExecutor.executeTask(task, new Void[0]);
	}
	
	JSONObject fetchJson(String inURL, NameValuePair... inParams) {
		HttpGet httpGet = new HttpGet(inURL);
		// add params
		HttpParams params = new BasicHttpParams();
		// The pairs are set as HttpParams on the request object; they are not appended to the URL
		// as a query string.
		for(NameValuePair param: inParams) {
			params.setParameter(param.getName(), param.getValue());
		}
		httpGet.setParams(params);

		try {
			HttpResponse response = httpClient.execute(httpGet);
			// A body is read only for status 200 with an entity present; any other response falls
			// through to a null result.
			if(response.getStatusLine() != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK && response.getEntity() != null) {
				String str = readStream(response.getEntity().getContent(), "UTF-8");
				if(str != null) {
					Logger.logDebug("VersionAvailabilityChecker got json response: "+str);
					// A malformed body throws JSONException, which the catch below turns into a
					// null result.
					return new JSONObject(str);
				}
				Logger.logError("Failed to read server response data for "+inURL);
			}
			else {
				Logger.logError("Failed to read server response data for "+inURL);
			}
		} catch(Exception e) {
			Logger.logException("Getting remote JSON failed: ", e);
		}
		return null;
	}

	/**
	 * Buffers all bytes in 16 KB reads until end of stream and decodes once at the end, so a
	 * multibyte character split across two reads still decodes correctly.
	 */
	protected static String readStream(InputStream in, String charsetName) throws IOException {
		final byte[] buffer = new byte[16384];
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for(int len; (len = in.read(buffer, 0, buffer.length)) != -1;) {
			out.write(buffer, 0, len);
		}
		out.flush();
		return out.toString(charsetName);
	}
}
