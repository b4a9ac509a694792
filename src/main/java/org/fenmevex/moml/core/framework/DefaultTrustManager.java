/*
 * Implements X509TrustManager by looking up the platform trust manager again on every call. It
 * passes the certificate chain and auth type to it unchanged, so every trust decision is the
 * platform's own. ResourceFetcher puts an instance into the default HTTPS socket factory before it
 * opens https URLs.
 */
package org.fenmevex.moml.core.framework;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

// Delegates certificate checks to the platform's default trust manager
final class DefaultTrustManager implements X509TrustManager {
    private static X509TrustManager platformManager() throws CertificateException {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory load the platform's default trust store. The first
            // X509TrustManager it yields is used; factory errors, or finding none, surface as
            // CertificateException.
            factory.init((KeyStore) null);
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        } catch (GeneralSecurityException e) {
            throw new CertificateException(e);
        }
        throw new CertificateException("No X509TrustManager available");
    }

    @Override
    public final void checkClientTrusted(X509Certificate[] xcs, String string) throws CertificateException {
        platformManager().checkClientTrusted(xcs, string);
    }
 
    @Override
    public final void checkServerTrusted(X509Certificate[] xcs, String string) throws CertificateException {
        platformManager().checkServerTrusted(xcs, string);
    }
 
    @Override
    public final X509Certificate[] getAcceptedIssuers() {
        try {
            return platformManager().getAcceptedIssuers();
        } catch (CertificateException e) {
            // getAcceptedIssuers cannot throw a checked exception, so a failed lookup returns an
            // empty issuer array instead.
            return new X509Certificate[0];
        }
    }
}
