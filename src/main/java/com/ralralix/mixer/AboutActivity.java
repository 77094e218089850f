/*
 * Shows an about screen listing help, legal, support and upload-log actions through an
 * ArrayAdapter, plus the installed version name and, when one is known, a beta-test entry. On a
 * fresh start onCreate fetches a version JSON in the background and hands the result to
 * UpdateCheckCallback. After the activity is recreated it rebuilds the beta entry from the Bundle
 * that onSaveInstanceState filled, so no second fetch is made. Analytics tracking is started in
 * onStart and stopped in onStop.
 */
package com.ralralix.mixer;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.velveria.crashreport.Browser;
import com.velveria.crashreport.Logger;
import com.velveria.crashreport.RemoteJsonFetcher;
import com.velveria.crashreport.VersionInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AboutActivity extends Activity {

	private List aboutItems;
	private ArrayAdapter listAdapter;
	VersionInfo betaInfo;

	public AboutActivity() {
		// The fixed-size list from Arrays.asList is copied into an ArrayList so that addBetaItem
		// can append to it later.
		aboutItems = new ArrayList(Arrays.asList(
				new ActionItem(this, R.string.help, new OpenHelpRunnable(this)),
				new ActionItem(this, R.string.legal, new OpenLegalPageTask(this)),
				new ActionItem(this, R.string.customer_support, new SupportEmailTask(this)),
				new ActionItem(this, R.string.about_upload_log, new OpenUploadLogTask(this))
				));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_activity);
		ListView listView = (ListView)findViewById(R.id.about_list);
		// The adapter wraps the same aboutItems list, so an item appended to that list shows up
		// once notifyDataSetChanged is called.
		listAdapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1, aboutItems);
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(new AboutItemClickListener(this));

		PackageInfo pi = loadPackageInfo();
		// If the package lookup fails, neither the version label nor the beta check runs.
		if(pi != null) {
			TextView v = (TextView)findViewById(R.id.version_name);
			v.setText(getString(R.string.app_version, pi.versionName));
			if(savedInstanceState != null && savedInstanceState.containsKey("beta_version")) {
				// restore beta version from saved state
				int betaVersion = savedInstanceState.getInt("beta_version", 0);
				String betaUrl = savedInstanceState.getString("beta_url");
				// A restored VersionInfo carries only the beta fields; the production version is 0
				// and its URL is null.
				betaInfo = new VersionInfo(betaVersion, betaUrl, 0, null);
				addBetaItem(betaInfo);
			}
			else {
				// The system property "mixer.versions.url" overrides the built-in endpoint.
				RemoteJsonFetcher fetcher = new RemoteJsonFetcher(System.getProperty("mixer.versions.url", "https://www.vendor.example/backend/versions.json"));
				fetcher.fetchVersions(new UpdateCheckCallback(this, pi));
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// Both keys are written only when betaInfo is set, which is what the containsKey test in
		// onCreate relies on.
		if(betaInfo != null) {
			savedInstanceState.putInt("beta_version", betaInfo.betaVersion);
			savedInstanceState.putString("beta_url", betaInfo.betaUrl);
		}
	}

	public void onFacebookClicked(View v) {
		Browser.openUrl(this, "https://www.facebook.com/examplepage");
	}

	public void onTwitterClicked(View v) {
		Browser.openUrl(this, "https://twitter.com/ExamplePage");
	}

	/**
	 * Needs listAdapter, so it can only be called after onCreate has run.
	 */
	final void addBetaItem(VersionInfo info) {
		aboutItems.add(new ActionItem(this, R.string.about_beta_test, new TryBetaRunnable(this, info)));
		listAdapter.notifyDataSetChanged();
	}

	/**
	 * Returns null after logging the exception if the package manager lookup throws.
	 */
	final PackageInfo loadPackageInfo() {
		PackageInfo pi = null;
		try {
			PackageManager pm = getPackageManager();
			pi = pm.getPackageInfo(getApplicationInfo().packageName, 0);
		} catch (Exception e) {
			Logger.logException("Failed to get package info", e);
		}
		return pi;
	}
}
