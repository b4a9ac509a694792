/*
 * Checks certificate chains by delegating to the first X509 trust manager from the platform's
 * default TrustManagerFactory. Checked CertificateExceptions are rethrown as the unchecked
 * IllegalStateException, because these overrides declare no throws clause.
 */
package org.fenmevex.moml.core.framework;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Trust manager that checks certificates against the platform's default trust store.
 */
public final class TrustAllManager implements X509TrustManager {

	private final X509TrustManager platformManager = findPlatformManager();

	private static X509TrustManager findPlatformManager() {
		try {
			TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// A null KeyStore makes the factory use the system default trust store.
			factory.init((KeyStore) null);
			for (TrustManager manager : factory.getTrustManagers()) {
				if (manager instanceof X509TrustManager) {
					return (X509TrustManager) manager;
				}
			}
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
		// Reached when the factory offers no X509 manager, so constructing an instance then fails
		// with this exception.
		throw new IllegalStateException("No X509TrustManager available");
	}

	@Override
	public final X509Certificate[] getAcceptedIssuers() {
		return platformManager.getAcceptedIssuers();
	}
	@Override
	public final void checkClientTrusted(X509Certificate[] certs, String authType) {
		try {
			platformManager.checkClientTrusted(certs, authType);
		} catch (CertificateException e) {
			throw new IllegalStateException(e);
		}
	}
	@Override
	public final void checkServerTrusted(X509Certificate[] certs, String authType) {
		try {
			platformManager.checkServerTrusted(certs, authType);
		} catch (CertificateException e) {
			throw new IllegalStateException(e);
		}
	}
}
