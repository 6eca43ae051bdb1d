package crashreports;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the crash-report server (http://crash-reports.example/upload.php, setting
 * drarino.crash.url): takes the multipart/form-data POST the crash handler sends and keeps each
 * part of each upload, by part name, in the order received. Runs on 127.0.0.1; run main (optional
 * port argument) to print each upload's parts.
 */
public final class CrashReportServer {
	/** One upload: part name to body. */
	public static final class Upload {
		public final Map<String, String> parts = new LinkedHashMap<>();
		public final Map<String, String> fileNames = new LinkedHashMap<>();
	}

	private final HttpServer server;
	private final BlockingQueue<Upload> uploads = new LinkedBlockingQueue<>();

	public CrashReportServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/upload.php", this::handle);
		server.start();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/upload.php";
	}

	/** The next upload received, waiting up to the given seconds; null if none came. */
	public Upload nextUpload(long seconds) throws InterruptedException {
		return uploads.poll(seconds, TimeUnit.SECONDS);
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
		int at = type.indexOf("boundary=");
		byte[] body = readAll(exchange.getRequestBody());
		int status = 400;
		String answer = "not a multipart upload\n";
		if ("POST".equals(exchange.getRequestMethod()) && at >= 0) {
			uploads.add(parse(body, type.substring(at + 9).trim()));
			status = 200;
			answer = "OK\n";
		}
		byte[] out = answer.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, out.length);
		exchange.getResponseBody().write(out);
		exchange.close();
	}

	private static Upload parse(byte[] body, String boundary) {
		Upload upload = new Upload();
		// ISO-8859-1 maps each byte to one char, so offsets stay byte offsets.
		String text = new String(body, StandardCharsets.ISO_8859_1);
		String delimiter = "--" + boundary;
		int start = text.indexOf(delimiter);
		while (start >= 0) {
			int partStart = start + delimiter.length();
			if (text.startsWith("--", partStart)) {
				break;
			}
			int next = text.indexOf("\r\n" + delimiter, partStart);
			if (next < 0) {
				break;
			}
			String part = text.substring(partStart + 2, next);
			int headersEnd = part.indexOf("\r\n\r\n");
			if (headersEnd >= 0) {
				String headers = part.substring(0, headersEnd);
				String name = attribute(headers, "name");
				byte[] value = part.substring(headersEnd + 4).getBytes(StandardCharsets.ISO_8859_1);
				upload.parts.put(name, new String(value, StandardCharsets.UTF_8));
				String fileName = attribute(headers, "filename");
				if (fileName != null) {
					upload.fileNames.put(name, fileName);
				}
			}
			start = next + 2;
		}
		return upload;
	}

	private static String attribute(String headers, String key) {
		Matcher m = Pattern.compile("(?<![A-Za-z])" + key + "=\"([^\"]*)\"").matcher(headers);
		return m.find() ? m.group(1) : null;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	public static void main(String[] args) throws Exception {
		CrashReportServer server = new CrashReportServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("crash-report server: -Ddrarino.crash.url=" + server.url());
		for (;;) {
			Upload upload = server.nextUpload(Long.MAX_VALUE);
			for (Map.Entry<String, String> part : upload.parts.entrySet()) {
				String fileName = upload.fileNames.get(part.getKey());
				System.out.println("--- " + part.getKey() + (fileName != null ? " (" + fileName + ")" : "") + "\n" + part.getValue());
			}
		}
	}
}
