/*
 * HostnameVerifier for SecureHttpClient whose verify returns the answer of HttpsURLConnection's
 * default verifier; the stored owner is not read here.
 */
package com.drarino.installer;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

final class TrustAllHostnameVerifier implements HostnameVerifier {
	final SecureHttpClient owner;

	TrustAllHostnameVerifier(SecureHttpClient secureHttpClient) {
		owner = secureHttpClient;
	}

	@Override
	public final boolean verify(String hostname, SSLSession session) {
		return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
	}
}
