package org.fenmevex.moml.core.framework;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * Hostname verifier that checks hosts with the platform's default verifier.
 */

public final class AllowAllHostnameVerifier implements HostnameVerifier {

	/* platform verifier, captured before any instance of this class exists */
	private static final HostnameVerifier PLATFORM_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

	/**
	 * The verifier is captured when the class loads, so a default set later through
	 * HttpsURLConnection is not the one consulted here.
	 */
	@Override
	public final boolean verify(String hostname, SSLSession session) {
		return PLATFORM_VERIFIER.verify(hostname, session);
	}
}
