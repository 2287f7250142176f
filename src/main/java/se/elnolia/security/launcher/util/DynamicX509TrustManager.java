package se.elnolia.security.launcher.util;

import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.management.InstanceNotFoundException;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import se.elnolia.security.launcher.LauncherException;
import se.elnolia.security.launcher.cache.Cache;
import se.elnolia.security.utils.EmLogger;

/**
 * The trust manager of the EMAS set of friendly certificates. Its trust
 * anchors are put together at run time from the certificates that
 * {@link Cache} hands on: those of the EMAS keystore and the signer
 * certificates of the launcher's jar.
 */
public final class DynamicX509TrustManager implements X509TrustManager {

	/** Logger. */
	private static final EmLogger LOG = EmLogger.LAUNCHER;

	/** The singleton instance. */
	private static DynamicX509TrustManager instance = null;

	/** The trust manager that checks against the trusted certificates. */
	private final X509TrustManager trustManager;

	/**
	 * Private constructor called for singleton instance creation.
	 *
	 * @param trustManager the trust manager to hand the checks to
	 */
	private DynamicX509TrustManager(X509TrustManager trustManager) {
		this.trustManager = trustManager;
	}

	/**
	 * Gets the singleton instance, creating it on the first call.
	 *
	 * @return the trust manager of the EMAS set of friendly certificates
	 * @throws CertificateException if the trusted certificates can't be had
	 * @throws InstanceNotFoundException if the TrustManagerFactory has no X509TrustManager
	 */
	public static synchronized DynamicX509TrustManager getInstance() throws KeyStoreException,
			NoSuchAlgorithmException, CertificateException, IOException, InstanceNotFoundException {
		if (instance == null) {
			instance = new DynamicX509TrustManager(createTrustManager());
		}
		return instance;
	}

	/**
	 * Creates an X509TrustManager of the default algorithm whose trust anchors
	 * are the certificates that Cache hands on.
	 *
	 * @return the trust manager
	 */
	private static X509TrustManager createTrustManager() throws KeyStoreException,
			NoSuchAlgorithmException, CertificateException, IOException, InstanceNotFoundException {
		X509Certificate[] trustedCerts;
		try {
			trustedCerts = Cache.getTrustedCertificates();
		} catch (LauncherException e) {
			throw new CertificateException("Couldn't get the trusted certificates", e);
		}
		KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
		trustStore.load(null, null);
		for (int i = 0; i < trustedCerts.length; i++) {
			trustStore.setCertificateEntry("trusted" + i, trustedCerts[i]);
			LOG.finest("Trusting " + trustedCerts[i].getSubjectX500Principal());
		}
		TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		factory.init(trustStore);
		for (TrustManager trustManager : factory.getTrustManagers()) {
			if (trustManager instanceof X509TrustManager) {
				return (X509TrustManager) trustManager;
			}
		}
		LOG.severe("No X509TrustManager in the " + factory.getAlgorithm() + " TrustManagerFactory");
		throw new InstanceNotFoundException("No X509TrustManager in the " + factory.getAlgorithm()
				+ " TrustManagerFactory");
	}

	/**
	 * Checks a client's certificate chain against the trusted certificates.
	 */
	public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		trustManager.checkClientTrusted(chain, authType);
	}

	/**
	 * Checks a server's certificate chain against the trusted certificates.
	 */
	public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		trustManager.checkServerTrusted(chain, authType);
	}

	/**
	 * @return the trusted certificates
	 */
	public X509Certificate[] getAcceptedIssuers() {
		return trustManager.getAcceptedIssuers();
	}
}
