/*
 * Runs the Settings, About, problem-report and crash-report screens under Robolectric against one
 * ReportServer, which is created once for the class with port 0 in a temporary directory. The
 * server's upload and versions URLs are published as system properties before any screen is
 * launched, so the code under test talks to this local server; the properties are cleared after
 * the last test. Each test that launches a screen stores its controller so tearDown can close it.
 * tearDown then empties the reports directory and deletes the versions file, so every test starts
 * with no reports and no beta offer. Report checks wait for one finished .properties file and read
 * it as key/value pairs.
 */
package com.ralralix.mixer;

import android.content.DialogInterface;
import android.content.Intent;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralralix.mixer.service.MixerService;
import com.velveria.crashreport.CrashHandler;
import com.velveria.crashreport.ReportThreadFactory;
import com.velveria.crashreport.VersionInfo;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicBoolean;

import reportserver.ReportServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings, About with the beta offer, problem reports and crash reports, against the local report server. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	/**
	 * Temporary root shared by the whole class; the reports directory and the versions file both
	 * live inside it.
	 */
	private static File serverDir;
	/**
	 * Directory the server writes uploads into; tearDown deletes every file in it after each test.
	 */
	private static File reports;
	/**
	 * Written only by writeVersions, so tests that never call it expect the About list to keep its
	 * four fixed rows.
	 */
	private static File versions;
	/**
	 * Not final because failedUploadOffersRetryOrCancel stops this instance and puts a new one on
	 * the same port in its place.
	 */
	private static ReportServer server;
	/**
	 * The screen launched by the current test; JUnit builds a new instance per test, so a null
	 * here means tearDown has no activity to close.
	 */
	private ActivityController<?> controller;

	/**
	 * The server must exist before the properties are set, because both URLs are built from its
	 * baseUrl.
	 */
	@BeforeClass
	public static void startServer() throws IOException {
		serverDir = Files.createTempDirectory("report-server").toFile();
		reports = new File(serverDir, "reports");
		versions = new File(serverDir, "versions.json");
		server = new ReportServer(0, reports, versions);
		System.setProperty("mixer.upload.url", server.baseUrl() + ReportServer.UPLOAD_PATH);
		System.setProperty("mixer.versions.url", server.baseUrl() + ReportServer.VERSIONS_PATH);
	}

	/**
	 * Clearing the properties keeps later test classes in the same JVM from sending uploads to a
	 * server that is no longer running.
	 */
	@AfterClass
	public static void stopServer() {
		server.stop();
		System.clearProperty("mixer.upload.url");
		System.clearProperty("mixer.versions.url");
	}

	@After
	public void tearDown() {
		// The screen is closed before the files are deleted, and the files are deleted whether or
		// not the server ever finished them.
		if (controller != null) controller.pause().stop().destroy();
		for (File f : reports.listFiles()) f.delete();
		versions.delete();
	}

	/**
	 * The prod version is fixed at 10, which matches the app_version the problem report carries,
	 * so betaVersion 11 is a newer beta and 10 is not.
	 */
	private static void writeVersions(int betaVersion) throws IOException {
		try (FileWriter out = new FileWriter(versions)) {
			out.write("{\"betaVersion\": " + betaVersion + ", \"betaUrl\": \"https://beta.example/get\", "
					+ "\"prodVersion\": 10, \"prodUrl\": \"https://prod.example/get\"}");
		}
	}

	/**
	 * Only names ending in .properties count as finished reports; any other file in the directory
	 * is skipped.
	 */
	private static File[] finishedReports() {
		return reports.listFiles((dir, name) -> name.endsWith(".properties"));
	}

	/**
	 * Waits until at least one finished report exists, then asserts there is exactly one, so a
	 * duplicate upload fails the test instead of being read at random.
	 */
	private static Properties onlyReport() throws IOException {
		Host.waitUntil(() -> finishedReports().length > 0);
		File[] files = finishedReports();
		assertEquals(1, files.length);
		Properties report = new Properties();
		try (FileInputStream in = new FileInputStream(files[0])) {
			report.load(in);
		}
		return report;
	}

	/**
	 * The service and MainActivity are started first because the keep-screen-on check below reads
	 * a view on the main screen, not on the settings screen.
	 */
	@Test
	public void settingsScreenHoldsEverySettingTheCodeReads() {
		ServiceController<MixerService> service = Host.bindService();
		ActivityController<MainActivity> main = Host.launch(MainActivity.class);
		controller = Host.launch(SettingsActivity.class);
		SettingsActivity settings = (SettingsActivity) controller.get();
		ListPreference duration = (ListPreference) settings.findPreference("crossfade_duration");
		// ListPreference.setValue persists the value, and AppSettings then reads it back as an int
		// in milliseconds.
		duration.setValue("5000");
		((ListPreference) settings.findPreference("start_crossfade_before_end")).setValue("30000");
		assertEquals(5000, AppSettings.getInstance().getCrossfadeDurationMs());
		assertEquals(30000, AppSettings.getInstance().getStartCrossfadeBeforeEndMs());
		// Phone-call pausing is on without any value ever having been written.
		assertTrue(AppSettings.getInstance().isPauseOnPhoneCall());
		assertNotNull(settings.findPreference("pause_on_phone_call"));

		// The parent of the sub_root view is the view whose keep-screen-on flag the app changes.
		android.view.View mainContent = (android.view.View) main.get().findViewById(R.id.sub_root).getParent();
		assertFalse(mainContent.getKeepScreenOn());
		// The preference is written straight to SharedPreferences rather than through the screen,
		// and the flag is checked right after commit without idling.
		PreferenceManager.getDefaultSharedPreferences(settings).edit().putBoolean("keep_screen_on", true).commit();
		assertTrue(mainContent.getKeepScreenOn());
		// These two controllers are local variables, so this test closes them itself; tearDown
		// only closes the settings screen held in controller.
		main.pause().stop().destroy();
		service.destroy();
	}

	@Test
	public void aboutShowsVersionAndRowsOpenTheirPages() throws Exception {
		controller = Host.launch(AboutActivity.class);
		AboutActivity about = (AboutActivity) controller.get();
		// With no versions file there is no beta row, so the list has only its four fixed rows.
		assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.version_name)).getText().toString());
		ListView rows = (ListView) about.findViewById(R.id.about_list);
		assertEquals(4, rows.getAdapter().getCount());

		// getNextStartedActivity consumes the started intents in order, so each click is checked
		// against the intent it produced and nothing else.
		rows.performItemClick(null, 0, 0);
		Intent help = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, help.getAction());
		assertEquals("http://www.mixer-support.example/partymixer/help/", help.getDataString());
		rows.performItemClick(null, 1, 1);
		assertEquals("http://www.vendor.example/partymixer/legal/", shadowOf(about).getNextStartedActivity().getDataString());
		rows.performItemClick(null, 2, 2);
		Intent mail = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		// For a mailto URI the scheme-specific part is the address, which is compared with the
		// support_email string resource.
		assertEquals(about.getString(R.string.support_email), mail.getData().getSchemeSpecificPart());
		assertEquals("DJ Mixer 1.0 support", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		rows.performItemClick(null, 3, 3);
		assertEquals(UploadLogActivity.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());

		// The click handlers are called directly with a null view, and only the data URI of each
		// intent is checked.
		about.onFacebookClicked(null);
		assertEquals("https://www.facebook.com/examplepage", shadowOf(about).getNextStartedActivity().getDataString());
		about.onTwitterClicked(null);
		assertEquals("https://twitter.com/ExamplePage", shadowOf(about).getNextStartedActivity().getDataString());
	}

	@Test
	public void newerBetaAddsRowThatOpensIt() throws Exception {
		// Beta 11 is newer than the installed 10, so the About screen adds a fifth row.
		writeVersions(11);
		controller = Host.launch(AboutActivity.class);
		AboutActivity about = (AboutActivity) controller.get();
		ListView rows = (ListView) about.findViewById(R.id.about_list);
		// The row is waited for rather than asserted right after launch.
		Host.waitUntil(() -> rows.getAdapter().getCount() == 5);
		assertEquals(about.getString(R.string.about_beta_test), rows.getAdapter().getItem(4).toString());
		rows.performItemClick(null, 4, 4);
		assertEquals("https://beta.example/get", shadowOf(about).getNextStartedActivity().getDataString());
	}

	@Test
	public void betaNoNewerThanInstalledOrMissingAddsNothing() {
		controller = Host.launch(AboutActivity.class);
		AboutActivity about = (AboutActivity) controller.get();
		// The callback is fed results directly, so the test controls every answer, including null.
		UpdateCheckCallback check = new UpdateCheckCallback(about, about.loadPackageInfo());
		// A beta equal to the installed version adds no row, even though this prod version (12) is
		// newer.
		check.onResult(new VersionInfo(10, "https://beta.example/same", 12, "https://prod.example/newer"));
		check.onResult(null);
		assertEquals(4, ((ListView) about.findViewById(R.id.about_list)).getAdapter().getCount());
		// The same callback still adds the row when a newer beta arrives after a null and a
		// no-newer answer.
		check.onResult(new VersionInfo(11, "https://beta.example/get", 0, null));
		assertEquals(5, ((ListView) about.findViewById(R.id.about_list)).getAdapter().getCount());
	}

	@Test
	public void problemReportIsUploadedWithDeviceInfoThenCloses() throws Exception {
		// A stored email under upload_email in upload_log_prefs pre-fills the email field when the
		// screen opens.
		RuntimeEnvironment.getApplication().getSharedPreferences("upload_log_prefs", 0).edit()
				.putString("upload_email", "dj@example.com").commit();
		controller = Host.launch(UploadLogActivity.class);
		UploadLogActivity upload = (UploadLogActivity) controller.get();
		assertEquals("dj@example.com", ((EditText) upload.findViewById(R.id.email_input)).getText().toString());
		((EditText) upload.findViewById(R.id.email_input)).setText("mc@example.com");
		((EditText) upload.findViewById(R.id.problem_input)).setText("The fader sticks");
		upload.onSubmitReportClicked(null);
		Properties report = onlyReport();
		assertEquals("mc@example.com", report.getProperty("user_email"));
		assertEquals("The fader sticks", report.getProperty("problem_description"));
		assertEquals("10", report.getProperty("app_version"));
		// A report filed by the user carries error_code 0; the crash test expects
		// Integer.MIN_VALUE instead.
		assertEquals("0", report.getProperty("error_code"));
		assertEquals("PartyMixer/10", report.getProperty("header_user_agent"));
		assertFalse(report.getProperty("log").isEmpty());
		assertNotNull(report.getProperty("device_model"));
		// The screen finishes on its own once the upload succeeds and then shows the upload_done
		// toast.
		Host.waitUntil(upload::isFinishing);
		assertEquals(upload.getString(R.string.upload_done), ShadowToast.getTextOfLatestToast());
		// The first screen is closed here so the relaunch can reuse controller and tearDown closes
		// only the second screen.
		controller.pause().stop().destroy();
		controller = Host.launch(UploadLogActivity.class);
		// The relaunched screen shows the email that was typed, not the earlier one, so submitting
		// stored it.
		assertEquals("mc@example.com", ((EditText) controller.get().findViewById(R.id.email_input)).getText().toString());
	}

	@Test
	public void failedUploadOffersRetryOrCancel() throws Exception {
		// With the server stopped the upload cannot connect, which leads to the failure dialog.
		server.stop();
		try {
			controller = Host.launch(UploadLogActivity.class);
			UploadLogActivity upload = (UploadLogActivity) controller.get();
			upload.onSubmitReportClicked(null);
			Host.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			assertEquals(upload.getString(R.string.upload_failed),
					shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
			// The negative button is the cancel choice; idling lets its effects run before
			// isFinishing is checked.
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			Host.idle();
			assertTrue(upload.isFinishing());
		} finally {
			// The port is read back from the upload URL so the URLs set in startServer stay valid
			// for later tests and stopServer has a running server to stop. The greedy match keeps
			// the digits between the last colon and the next slash, so a URL ending in :4567/ plus
			// the upload path yields 4567.
			server = new ReportServer(Integer.parseInt(System.getProperty("mixer.upload.url").replaceAll(".*:(\\d+)/.*", "$1")),
					reports, versions);
		}
	}

	@Test
	public void crashUploadsLogBeforeDefaultHandlerRuns() throws Exception {
		AtomicBoolean reportedFirst = new AtomicBoolean();
		// Stands in for the handler that was installed before; it records whether exactly one
		// finished report already existed when it was called.
		Thread.UncaughtExceptionHandler previous = (t, e) -> reportedFirst.set(finishedReports().length == 1);
		Thread thread = new ReportThreadFactory().newThread(() -> {
			throw new IllegalStateException("deck exploded");
		});
		// CrashHandler wraps the earlier handler, so reportedFirst can only be true if the report
		// was finished before CrashHandler handed the exception on.
		thread.setUncaughtExceptionHandler(new CrashHandler(previous));
		thread.start();
		// join returns only after the uncaught-exception handling on that thread has ended, so
		// reportedFirst is final when it is read.
		thread.join();
		assertTrue(reportedFirst.get());
		Properties report = onlyReport();
		assertEquals(Integer.toString(Integer.MIN_VALUE), report.getProperty("error_code"));
		assertFalse(report.getProperty("log").isEmpty());
	}
}
