/*
 * Checks client and server certificate chains by handing them to the platform's default X509 trust
 * manager. That manager is taken from the default TrustManagerFactory set up with the system
 * certificate store. If none is found, every check throws a CertificateException and the accepted
 * issuer list is empty.
 */
package com.norrador.taxiapp.premium.database;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

class TrustAllManager implements X509TrustManager {
	final WSHelper wsHelper;
	private final X509TrustManager defaultTrustManager;
    
	TrustAllManager(WSHelper wsHelper) {
        this.wsHelper = wsHelper;
        this.defaultTrustManager = findDefaultTrustManager();
    }

	// Platform trust manager backed by the system certificate store
	private static X509TrustManager findDefaultTrustManager() {
		try {
			TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// A null KeyStore makes the factory use the system's installed certificate
			// authorities.
			factory.init((KeyStore) null);
			// The first X509TrustManager the factory returns is used; a GeneralSecurityException,
			// or finding none, gives null.
			for (TrustManager manager : factory.getTrustManagers()) {
				if (manager instanceof X509TrustManager)
					return (X509TrustManager) manager;
			}
		} catch (GeneralSecurityException ex) {
		}
		return null;
	}
    
	@Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		if (defaultTrustManager == null)
			throw new CertificateException("No default trust manager available");
		defaultTrustManager.checkClientTrusted(chain, authType);
	}
    
	@Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		if (defaultTrustManager == null)
			throw new CertificateException("No default trust manager available");
		defaultTrustManager.checkServerTrusted(chain, authType);
	}
    
	@Override
    public X509Certificate[] getAcceptedIssuers() {
		// With no default manager, an empty array is returned rather than null.
		return defaultTrustManager != null ? defaultTrustManager.getAcceptedIssuers() : new X509Certificate[0];
	}
}
