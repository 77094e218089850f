/*
 * Stand-in for the problem-report upload server and the versions server, which can't be reached
 * here. Bound to loopback only. POST /backend/upload_log.php stores the uploaded form, every field
 * decoded, as a properties file (report-N.properties) in the reports folder and answers 200;
 * GET /backend/versions.json serves the versions file it is given.
 *
 * Start: java -cp target/classes reportserver.ReportServer PORT REPORTS_DIR VERSIONS_JSON
 */
package reportserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Properties;

public class ReportServer {
	public static final String UPLOAD_PATH = "/backend/upload_log.php";
	public static final String VERSIONS_PATH = "/backend/versions.json";

	private final HttpServer server;
	private final File reportsDir;
	private final File versionsFile;
	private int reportCount;

	public ReportServer(int port, File reportsDir, File versionsFile) throws IOException {
		this.reportsDir = reportsDir;
		this.versionsFile = versionsFile;
		reportsDir.mkdirs();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext(UPLOAD_PATH, this::upload);
		server.createContext(VERSIONS_PATH, this::versions);
		server.start();
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void upload(HttpExchange exchange) throws IOException {
		if (!"POST".equals(exchange.getRequestMethod())) {
			answer(exchange, 405, new byte[0]);
			return;
		}
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		Properties form = new Properties();
		for (String pair : body.split("&")) {
			if (pair.isEmpty())
				continue;
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			form.setProperty(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
		String userAgent = exchange.getRequestHeaders().getFirst("User-Agent");
		if (userAgent != null)
			form.setProperty("header_user_agent", userAgent);
		File file;
		synchronized (this) {
			file = new File(reportsDir, "report-" + (++reportCount) + ".properties");
		}
		// written beside it first, so that a finished report appears whole
		File part = new File(reportsDir, file.getName() + ".part");
		try (OutputStream out = new FileOutputStream(part)) {
			form.store(out, "report uploaded to " + UPLOAD_PATH);
		}
		Files.move(part.toPath(), file.toPath(), StandardCopyOption.ATOMIC_MOVE);
		answer(exchange, 200, "OK".getBytes(StandardCharsets.UTF_8));
	}

	private void versions(HttpExchange exchange) throws IOException {
		if (!"GET".equals(exchange.getRequestMethod())) {
			answer(exchange, 405, new byte[0]);
			return;
		}
		if (!versionsFile.isFile()) {
			answer(exchange, 404, new byte[0]);
			return;
		}
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		answer(exchange, 200, Files.readAllBytes(versionsFile.toPath()));
	}

	private static void answer(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.getRequestBody().readAllBytes();
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	public static void main(String[] args) throws IOException {
		if (args.length != 3) {
			System.err.println("usage: ReportServer PORT REPORTS_DIR VERSIONS_JSON");
			System.exit(2);
		}
		ReportServer server = new ReportServer(Integer.parseInt(args[0]), new File(args[1]), new File(args[2]));
		System.out.println("-Dmixer.upload.url=" + server.baseUrl() + UPLOAD_PATH);
		System.out.println("-Dmixer.versions.url=" + server.baseUrl() + VERSIONS_PATH);
	}
}
