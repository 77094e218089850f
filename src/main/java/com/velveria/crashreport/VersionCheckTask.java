/*
 * Background task that fetches the version JSON through the fetcher, turns it into a VersionInfo,
 * and passes it to the callback on the UI thread through onPostExecute. If the fetch or parsing
 * fails, the callback receives null.
 */
package com.velveria.crashreport;

import android.os.AsyncTask;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

class VersionCheckTask extends AsyncTask<Void,Void,VersionInfo> {

	private final ResultCallback callback;
	final RemoteJsonFetcher fetcher;

	public VersionCheckTask(RemoteJsonFetcher fetcher, ResultCallback callback) {
		this.fetcher = fetcher;
		this.callback = callback;
	}

	@Override
	protected VersionInfo doInBackground(Void... params) {
		return loadVersions(params);
	}

	protected VersionInfo loadVersions(Void... v) {
		JSONObject root = fetcher.fetchJson(fetcher.url, new NameValuePair[0]);
		if(root != null) {
			try {
				// All four keys are required; if any is missing or has the wrong type,
				// JSONException is thrown and the result is null.
				return new VersionInfo(root.getInt("betaVersion"), root.getString("betaUrl"), root.getInt("prodVersion"), root.getString("prodUrl"));
			}
			catch(JSONException e) {
				Logger.logException("Failed to interpret JSON object", e);
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(VersionInfo result) {
		deliverResult(result);
	}

	protected void deliverResult(VersionInfo result) {
		callback.onResult(result);
	}
}
