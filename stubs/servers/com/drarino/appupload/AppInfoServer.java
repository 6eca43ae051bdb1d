// Stand-in for the app-info upload server (https://appinfo.example/upload.php, setting
// drarino.appinfo.url): takes the app's JSON upload, rejects one without package, version or info,
// keeps the accepted ones and answers with how many it holds for that package.
package com.drarino.appupload;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public final class AppInfoServer {
	/** The accepted uploads, as sent. */
	public final List<JSONObject> uploads = new CopyOnWriteArrayList<JSONObject>();
	private final HttpServer server;

	public AppInfoServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/upload.php", this::handle);
		server.start();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/upload.php";
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		int status = 200;
		String answer;
		try {
			JSONObject upload = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			String pkg = upload.getString("package");
			upload.getString("version");
			upload.getString("info");
			uploads.add(upload);
			int count = 0;
			for (JSONObject each : uploads) {
				count += pkg.equals(each.getString("package")) ? 1 : 0;
			}
			answer = new JSONObject().put("status", "ok").put("count", count).toString();
		} catch (Exception e) {
			status = 400;
			answer = String.valueOf(e);
		}
		byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
