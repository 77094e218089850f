/*
 * Tests the crash-report library against a ReportServer that is started once per class on a free
 * loopback port and stopped afterwards. Its reports folder and versions file sit in a temporary
 * directory. The check helper rewrites or removes the versions file before each fetch, so every
 * version check sees exactly the JSON it was given. Logger's buffer and CrashHandler's upload
 * switch are static, so state set in one test can carry into the next.
 */
package com.velveria.crashreport;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import reportserver.ReportServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The log buffer, uploads and version checks against the local server, and crash hand-off. */
@RunWith(RobolectricTestRunner.class)
public class CrashReportRulesTest {
	private static File dir;
	private static ReportServer server;

	@BeforeClass
	public static void startServer() throws IOException {
		dir = Files.createTempDirectory("crash-rules").toFile();
		// Port 0 lets the operating system choose a free port; baseUrl reads the chosen one back.
		server = new ReportServer(0, new File(dir, "reports"), new File(dir, "versions.json"));
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	private static VersionInfo check(String json) throws IOException {
		File versions = new File(dir, "versions.json");
		// The file is deleted first, so a null argument leaves no file and the server answers 404.
		versions.delete();
		if (json != null) {
			try (FileWriter out = new FileWriter(versions)) {
				out.write(json);
			}
		}
		return new VersionCheckTask(new RemoteJsonFetcher(server.baseUrl() + ReportServer.VERSIONS_PATH), null).loadVersions();
	}

	@Test
	public void versionCheckReadsAllFourKeysOrGivesNull() throws IOException {
		VersionInfo info = check("{\"betaVersion\": 12, \"betaUrl\": \"b\", \"prodVersion\": 11, \"prodUrl\": \"p\"}");
		assertEquals(12, info.betaVersion);
		assertEquals("b", info.betaUrl);
		assertEquals(11, info.prodVersion);
		assertEquals("p", info.prodUrl);
		// Leaving out prodUrl alone is enough for loadVersions to give null.
		assertNull(check("{\"betaVersion\": 12, \"betaUrl\": \"b\", \"prodVersion\": 11}"));
		assertNull(check("not json"));
		assertNull("404", check(null));
	}

	@Test
	public void uploadSucceedsOnlyOnOkAndThrowsWhenServerIsDown() throws IOException {
		ReportUploader uploader = new ReportUploader(RuntimeEnvironment.getApplication(), "Tag", server.baseUrl() + ReportServer.UPLOAD_PATH);
		assertTrue(uploader.upload(null, "a@b.c", "help", 3));
		// The versions path answers a POST with 405, and upload reports that as false rather than
		// throwing.
		assertFalse(new ReportUploader(RuntimeEnvironment.getApplication(), "Tag",
				server.baseUrl() + ReportServer.VERSIONS_PATH).upload(null, "", "", 0));
		int closedPort;
		// A socket is opened and closed just to learn a port that nothing is listening on, so
		// connecting there fails with an IOException.
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		try {
			new ReportUploader(RuntimeEnvironment.getApplication(), "Tag", "http://127.0.0.1:" + closedPort + "/").upload(null, "", "", 0);
			fail();
		} catch (IOException expected) {
		}
	}

	@Test
	public void logBufferStopsAtItsLimitAndMarksOverflow() {
		// The loop logs 10002 entries (0 to 10001), which is enough to go past the buffer's limit.
		for (int i = 0; i <= 10001; i++) {
			Logger.logVerbose("entry " + i);
		}
		Logger.logError("after the limit");
		String log = Logger.getLog();
		assertTrue(log.startsWith("LOG OVERFLOW!!!\n"));
		assertFalse(log.contains("after the limit"));
		// The overflow marker line plus the kept entries split into 10001 lines.
		assertEquals(10001, log.split("\n").length);
	}

	@Test
	public void crashPassesToPreviousHandlerEvenWithoutUpload() {
		AtomicReference<Throwable> passed = new AtomicReference<Throwable>();
		CrashHandler.setUploadOnCrash(false);
		// The reports are counted before and after the crash, to show that nothing was posted
		// while upload was off.
		int reports = new File(dir, "reports").listFiles().length;
		try {
			Throwable crash = new IllegalStateException("boom");
			new CrashHandler((t, e) -> passed.set(e)).uncaughtException(Thread.currentThread(), crash);
			assertSame(crash, passed.get());
			assertEquals(reports, new File(dir, "reports").listFiles().length);
			// With no previous handler, the test expects the crash to be handled without an
			// exception escaping.
			new CrashHandler(null).uncaughtException(Thread.currentThread(), crash);
		} finally {
			// The static switch is restored even when an assertion fails, so that later tests
			// still upload.
			CrashHandler.setUploadOnCrash(true);
		}
	}
}
