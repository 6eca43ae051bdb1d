// Stand-in for the Alipay plugin update server (https://msp.alipay.com/x.htm, setting
// drarino.msp.url): takes {"action":"update","data":{"version":..}}, compares the version with the
// plugin release it was given and answers needUpdate "true" with the release's APK address when the
// sent version is older (or empty), else needUpdate "false". It serves HTTPS with a certificate for
// 127.0.0.1 made at start (keytool); trustingContext() is the device's trust in it.
package com.drarino.alipay;

import com.drarino.JsonServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONObject;

public final class MspUpdateServer extends JsonServer {
	private final SSLContext trusting;
	private volatile String releaseVersion = "";
	private volatile String releaseApk = null;

	public MspUpdateServer() throws Exception {
		File dir = Files.createTempDirectory("msp").toFile();
		File store = new File(dir, "server.p12");
		char[] pass = "standin".toCharArray();
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
				"-alias", "msp", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2", "-dname", "CN=127.0.0.1",
				"-ext", "san=ip:127.0.0.1", "-storetype", "PKCS12", "-keystore", store.getPath(),
				"-storepass", "standin", "-keypass", "standin").redirectErrorStream(true).start();
		keytool.getInputStream().readAllBytes();
		if (keytool.waitFor() != 0) {
			throw new IOException("keytool failed");
		}
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(store)) {
			keys.load(in, pass);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, pass);
		SSLContext serving = SSLContext.getInstance("TLS");
		serving.init(kmf.getKeyManagers(), null, null);
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(keys);
		trusting = SSLContext.getInstance("TLS");
		trusting.init(null, tmf.getTrustManagers(), null);

		HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(serving));
		serve(server, "/x.htm");
	}

	/** A client context that trusts this server's certificate. */
	public SSLContext trustingContext() {
		return trusting;
	}

	/** The plugin release the server offers: its version and APK address. */
	public void release(String version, String apkUrl) {
		releaseVersion = version;
		releaseApk = apkUrl;
	}

	@Override
	protected JSONObject answer(JSONObject request) throws Exception {
		if (!"update".equals(request.getString("action"))) {
			throw new IllegalArgumentException("unknown action");
		}
		String version = request.getJSONObject("data").getString("version");
		JSONObject response = new JSONObject();
		if (releaseApk != null && older(version, releaseVersion)) {
			response.put("needUpdate", "true").put("updateUrl", releaseApk);
		} else {
			response.put("needUpdate", "false");
		}
		return response;
	}

	/** Dotted versions compared part by part as numbers; an empty version is older than any. */
	private static boolean older(String version, String than) {
		String[] a = version.isEmpty() ? new String[0] : version.split("\\.");
		String[] b = than.split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			int x = i < a.length ? Integer.parseInt(a[i]) : 0;
			int y = i < b.length ? Integer.parseInt(b[i]) : 0;
			if (x != y) {
				return x < y;
			}
		}
		return false;
	}
}
