package se.elnolia.security.launcher.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;

import javax.management.InstanceNotFoundException;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;

import se.elnolia.security.launcher.testmode.TmProperty;
import se.elnolia.security.utils.EmLogger;

/**
 * Utility class for SSL connection setup, stream handling and OS detection.
 */
public class EmasUtilities {
	
    /** Logger. */
    private static EmLogger LOG = EmLogger.LAUNCHER;

	private static final EmasUtilities instance = new EmasUtilities();

	private SSLContext sslContext = null;

	/** Windows file separator. */
	private static final String WINDOWS_SEPARATOR = "\\";

	/** File separator key for system properties. */
	private static final String FILE_SEPARATOR = "file.separator";

	/** Private constructor called for singleton instance creation. */
	private EmasUtilities() {
		try {
			sslContext = createSSLContext();
		} catch (Exception e) {
			LOG.severe("Couldn't prepare the SSLContext", e);
		}

	}

    /**
     * This method decides and gets instance of suitable SSLContext.
     * @return SSLContext
     */
    private SSLContext createSSLContext() throws KeyStoreException, NoSuchAlgorithmException,
                                                 CertificateException, IOException,
                                                 KeyManagementException, InstanceNotFoundException {
        TrustManager[] trustManagers;
        SSLContext context;

        // Create SSL Context
        trustManagers = new TrustManager[] { DynamicX509TrustManager.getInstance() };
        context = SSLContext.getInstance("TLS");

        // For Java versions before 1.7 the protocol is set to TLS version 1
        String javaVer = System.getProperty("java.version");
        if (javaVer.compareTo("1.7.") < 0) {
            System.setProperty("https.protocols", "TLSv1");
        }

        context.init(null, trustManagers, new SecureRandom());

        return context;
    }

    /**
     * Modifies a http url connection to support SSL certificates from NEs.
     * 
     * @param urlConnection
     */
    public void enableNECertificateValidation(URLConnection urlConnection) {
        if (urlConnection instanceof HttpsURLConnection) {
        	// If TestMode is set do not use the EMAS set of friendly certificates
        	if (TmProperty.TEST_MODE.isSet()) {
        		LOG.info("TEST_MODE is set, not using production TrustStore");
        	} else {
	            LOG.finest("Enabling certificate validation for: " + urlConnection.getURL().toExternalForm());
				((HttpsURLConnection) urlConnection).setSSLSocketFactory(sslContext
	            .getSocketFactory());
        	}
			((HttpsURLConnection) urlConnection).setHostnameVerifier(new HostnameVerifier() {
			    public boolean verify(String hostname, SSLSession session) {
			        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
			    }
			});
        }
    }

	/**
	 * Determine if the OS is Windows.
	 *
	 * @return true if the file separator is the Windows one
	 */
	public static boolean runningOnWindows() {
		return (WINDOWS_SEPARATOR.equals(System.getProperty(FILE_SEPARATOR)));
	}

	public static EmasUtilities getInstance() {
		return instance;
	}

	public InputStream getInputStreamByUrl(URL url) throws IOException {
		InputStream inputStream = null;
		if (url.getProtocol().equalsIgnoreCase("https")) {
			URLConnection httpsConnection = url.openConnection();
			getInstance().enableNECertificateValidation(httpsConnection);
			inputStream = httpsConnection.getInputStream();
		} else {
			inputStream = url.openStream();
		}
		return inputStream;
	}

	/**
	 * Close the opened input stream.
	 *
	 * @param inputStream
	 */
	public static void closeInputStream(InputStream inputStream){
	    if (null != inputStream) {
	        try {
	            inputStream.close();
	        } catch (IOException e) {
	            LOG.severe("Could not close file.\n" + e.toString());
	        }
	    }
	}

    /**
     * Disconnect the given connection.
     *
     * @param urlConnection
     */
    public static void disconnect(URLConnection urlConnection) {
        if (null == urlConnection) {
            return;
        }
        if (urlConnection instanceof HttpURLConnection) {
            ((HttpURLConnection) urlConnection).disconnect();
        } else if (urlConnection instanceof HttpsURLConnection) {
            ((HttpsURLConnection) urlConnection).disconnect();
        }
    }
}
