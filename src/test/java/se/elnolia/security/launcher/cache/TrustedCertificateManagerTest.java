/*
 * Checks that TrustedCertificateManager yields exactly two certificates, the EMAS root first and
 * then EMAS.
 */
package se.elnolia.security.launcher.cache;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.security.cert.X509Certificate;

import org.junit.jupiter.api.Test;

class TrustedCertificateManagerTest {

	@Test
	void unsignedClassesTrustTheKeystoreRootThenEmas() throws Exception {
		X509Certificate[] certs = new TrustedCertificateManager().getTrustedcerts();
		assertEquals(2, certs.length);
		assertEquals("CN=EMAS Root CA", certs[0].getSubjectX500Principal().getName());
		assertEquals("CN=EMAS", certs[1].getSubjectX500Principal().getName());
		// Ties the order to the chain: the second certificate is issued by the first.
		assertEquals(certs[0].getSubjectX500Principal(), certs[1].getIssuerX500Principal());
	}
}
