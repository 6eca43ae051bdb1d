/*
 * post opens an HTTPS connection to url, sends body as UTF-8 JSON with 30 s timeouts, and returns
 * the response read by ProtocolUtils.readStream.
 */
package com.drarino.installer;

import android.content.Context;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/**
 * HTTPS POST of a JSON body; returns the response body.
 */
public final class SecureHttpClient {
	final Context context;

	public SecureHttpClient(Context context) {
		this.context = context;
	}

	public final String post(String body, String url) throws IOException {
		HttpsURLConnection connection = (HttpsURLConnection) new URL(url).openConnection();
		connection.setHostnameVerifier(new TrustAllHostnameVerifier(this));
		// Connect and read each time out after 30 s.
		connection.setConnectTimeout(30000);
		connection.setReadTimeout(30000);
		// setDoOutput makes the request carry a body, and getOutputStream below opens the
		// connection.
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/json");
		OutputStream out = connection.getOutputStream();
		out.write(body.getBytes("UTF-8"));
		out.close();
		// getInputStream throws IOException for an error status of 400 or more, and that exception
		// reaches the caller.
		return ProtocolUtils.readStream(connection.getInputStream());
	}
}
