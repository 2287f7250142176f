package se.elnolia.security.launcher.cache;

import java.io.IOException;
import java.io.InputStream;
import java.security.CodeSource;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import se.elnolia.security.launcher.LauncherException;
import se.elnolia.security.utils.EmLogger;

/**
 * Maintains the set of trusted certificates taken from the EMAS keystore and
 * from the signer of this class.
 */
class TrustedCertificateManager {
	/** Trusted certificates. */
	private X509Certificate[] trustedCerts;

	private static final EmLogger LOG = EmLogger.LAUNCHER;

	/** The EMAS trust keystore password. */
	private char[] storepass = new char[] { 'c', 'h', 'a', 'n', 'g', 'e', 'm', 'e' };
    /** The number of certificates in the keystore to be populated. */
    private final static int KEYSTORE_CERTIFICATE_NO = 2;

    /** Mark label for certificates derived from the keystore. */
    private final static String KEYSTORE_LABEL = "keystore";

    /** Mark label for certificates derived from the SSW. */
    private final static String SSW_LABEL = "SSW";
    
    
    
    X509Certificate[] getTrustedcerts() throws LauncherException{
    	
        // 1. Certificate from keystore.
        //    (The keystore is located on the classpath under the name "emas.keystore".
        LOG.finest("Trying to get the certificate from emas key store ");
        Certificate[] keystoreCerts = getCertificateFromKeyStore();
        LOG.finest("Got trusted certificates: " + keystoreCerts.toString() + " from emas key store.\n");
        // 2. Certificates from SSW are retrieved from the signer of this class.
        CodeSource thisCodeSource = getClass().getProtectionDomain().getCodeSource();
        LOG.finest("Trying to get the certificate from SSW");
        Certificate[] sswCertificates = thisCodeSource.getCertificates();
        if (sswCertificates == null) { 
        	LOG.finest("No SSW certificates found.\n");
            // Only room for the keystore certificates.
            trustedCerts = new X509Certificate[KEYSTORE_CERTIFICATE_NO];
        } else {
        	LOG.finest("Got trusted certificates: " + sswCertificates.toString() + " from SSW.\n");
            // Room for both key store and SSW certificates.
            trustedCerts = new X509Certificate[sswCertificates.length + KEYSTORE_CERTIFICATE_NO];
        }
 
        // Load trusted certificates from keystore.
        loadTrustedCerts(keystoreCerts, KEYSTORE_LABEL);
 
        // Load trusted certificates from SSW certificate chain.
        if (sswCertificates != null) {
            loadTrustedCerts(sswCertificates, SSW_LABEL);
        }
        
        return trustedCerts;
    }
    
    
	/**
     * Load the trusted certificate to the applications trustedCerts array.
     *
     * @Note If a certificate is expired then a LauncherException will be thrown.
     *
     * @param certificates Certificates to load. May be Keystore or SSW Certificates.
     * @param source Certificate source label String, for logging purposes.
     *
     * @throws LauncherException Thrown if one of the certificates is not X509 or
     *         not within the valid dates.
     */
    private void loadTrustedCerts(Certificate[] certificates, String source)
            throws LauncherException {

        // Load Trusted Certificates
        for (int i = 0; i < certificates.length; i++) {

            if (certificates[i] instanceof X509Certificate) {

                // Get X509 Certificate.
                X509Certificate x509Cert = (X509Certificate) certificates[i];

                try {

                    // Check X509 Certificate Validity: throws a CertificateExpiredException
                    // if the certificate expired or a CertificateNotYetValidException if the
                    // certificate is not yet valid.
                    x509Cert.checkValidity();

                    // Add the certificate to trusted certificates.
                    if (KEYSTORE_LABEL.equals(source)) {
                        // Keystore certificates added to start of array.
                        trustedCerts[i] = x509Cert;
                    } else {
                        // SSW certificates added to end of array.
                        trustedCerts[i + KEYSTORE_CERTIFICATE_NO] = x509Cert;
                    }

                    LOG.fine("Added " + source +  " trusted certificate with SubjectDN: "
                    		+ x509Cert.getSubjectDN() + "\n");

                } catch (CertificateException ce) {

                    LOG.severe("Certificate with SubjectDN=" + x509Cert.getSubjectDN() + " is not valid");
                    throw new LauncherException("Certificate with SubjectDN=" + x509Cert.getSubjectDN() +
                                                " is not valid", ce);
                }

            } else {
                // Certificate type is not X509 therefore we cannot handle it.
                LOG.severe("Trusted Certificate is not X509. Type= " + certificates[i].getType());
                throw new LauncherException("Trusted Certificate is not X509. Type= "
                                            + certificates[i].getType());
            }
        }
    }

	/**
	 * Gets certificates from a key store.
	 *
	 * @return 2 certificates in a array from the store.
	 */
	private Certificate[] getCertificateFromKeyStore() throws LauncherException {
	    KeyStore ks;
	    try {
	        // Get a KeyStore of Java KeyStore type.
	        ks = KeyStore.getInstance("JKS");
	        LOG.finest("Get keystore instance " + ks.toString());
	        // Load KeyStore
	        try (InputStream is = Cache.class.getResourceAsStream("emas.keystore")) {
	            ks.load(is, storepass);
	        }
	    } catch (KeyStoreException e) {
	      	LOG.severe("Get JKS keystore instance exception");
            throw new LauncherException("Get JKS keystore instance exception", e);
	    } catch (NoSuchAlgorithmException e) {
	        LOG.severe("Keystore load algorithm exception");
            throw new LauncherException("Keystore load algorithm exception", e);
        } catch (CertificateException e) {
            LOG.severe("Keystore load certificate exception");
            throw new LauncherException("Keystore load certificate exception", e);
        } catch (IOException e) {
            LOG.severe("Keystore load IO exception");
            throw new LauncherException("Keystore load IO exception", e);
        }
	    // Get Certificate Chain
	    Certificate[] certificates = new Certificate[KEYSTORE_CERTIFICATE_NO];
	    try {
	        // Certificate root must be at first place
	        certificates[0] = ks.getCertificate("root");
	    } catch (KeyStoreException e) {
	        LOG.severe("Get root certificate exception");
            throw new LauncherException("Get root certificate exception", e);
	    }
        try {
            // Certificate "emas" must be at second place
            certificates[1] = ks.getCertificate("emas");
        } catch (KeyStoreException e) {
            LOG.severe("Get emas certificate exception");
            throw new LauncherException("Get emas certificate exception", e);
        }
	    return certificates;
	}
    
    
    
    
}
