package se.elnolia.security.launcher.cache;

import java.security.cert.X509Certificate;

import se.elnolia.security.launcher.LauncherException;

/**
 * The launcher's cache. The EMAS keystore, <code>emas.keystore</code>, lies
 * beside this class; the trusted certificates are handed on from here to the
 * launcher's other packages.
 */
public class Cache {

	/**
	 * Gets the trusted certificates: those of the EMAS keystore, root first,
	 * then the signer certificates of the launcher's jar, if it is signed.
	 *
	 * @return the trusted certificates
	 * @throws LauncherException if a certificate can't be read or is not valid
	 */
	public static X509Certificate[] getTrustedCertificates() throws LauncherException {
		return new TrustedCertificateManager().getTrustedcerts();
	}
}
