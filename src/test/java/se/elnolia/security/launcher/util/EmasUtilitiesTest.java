/*
 * Tests EmasUtilities against local HTTP and HTTPS servers, each serving one fixed UTF-8 text at
 * the root path. An HTTPS server takes its key from a PKCS12 test resource, so the key file chosen
 * decides whether the client's trust accepts the server. Every read goes through
 * getInputStreamByUrl and closeInputStream, and the server a test starts is stopped after it.
 * Tests that change system properties put the old value back before they end.
 */
package se.elnolia.security.launcher.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

class EmasUtilitiesTest {

	private static final String TEXT = "served by the network element";

	/**
	 * Set by serve so that stopServer can stop whichever server the test started; stays null when
	 * a test starts none.
	 */
	private HttpServer server;

	@AfterEach
	void stopServer() {
		if (server != null) {
			server.stop(0);
		}
	}

	/** Starts an https server on the given address with the key of the given PKCS12 file and returns its URL. */
	private URL httpsServer(String keyFile, String address) throws Exception {
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = getClass().getResourceAsStream("/" + keyFile)) {
			keys.load(in, "changeme".toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		// The store password is used as the key password too.
		kmf.init(keys, "changeme".toCharArray());
		SSLContext context = SSLContext.getInstance("TLS");
		// Only the server side is set up; the null trust managers and random source leave those to
		// the JDK defaults.
		context.init(kmf.getKeyManagers(), null, null);
		// Port 0 lets the system pick a free port, which serve reads back for the URL.
		HttpsServer https = HttpsServer.create(new InetSocketAddress(address, 0), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(context));
		return serve(https, "https");
	}

	private URL serve(HttpServer created, String protocol) throws Exception {
		server = created;
		server.createContext("/", exchange -> {
			byte[] body = TEXT.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		// Built from the bound address, so the URL's host is the address the server was started
		// on, which the hostname test relies on.
		return new URL(protocol + "://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/");
	}

	private static String read(URL url) throws IOException {
		InputStream in = EmasUtilities.getInstance().getInputStreamByUrl(url);
		try {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} finally {
			// Closed in finally so a failed read still releases the stream.
			EmasUtilities.closeInputStream(in);
		}
	}

	@Test
	void httpsFromAnEmasServerIsRead() throws Exception {
		assertEquals(TEXT, read(httpsServer("emas-server.p12", "127.0.0.1")));
	}

	@Test
	void httpsFromAServerOutsideTheEmasSetIsRefused() throws Exception {
		URL url = httpsServer("untrusted.p12", "127.0.0.1");
		assertThrows(SSLHandshakeException.class, () -> read(url));
	}

	@Test
	void httpsFromAnEmasServerUnderANameItsCertificateDoesNotCarryIsRefused() throws Exception {
		// The emas certificate names localhost and 127.0.0.1; 127.0.0.2 is the same machine under another name.
		URL url = httpsServer("emas-server.p12", "127.0.0.2");
		IOException refused = assertThrows(IOException.class, () -> read(url));
		assertTrue(refused.getMessage().contains("hostname wrong"), refused.getMessage());
	}

	@Test
	void testModeUsesTheDefaultTrustAndRefusesTheEmasServer() throws Exception {
		URL url = httpsServer("emas-server.p12", "127.0.0.1");
		// An empty value is enough, since TmProperty only checks that the property exists.
		System.setProperty("TEST_MODE", "");
		try {
			assertThrows(SSLHandshakeException.class, () -> read(url));
		} finally {
			System.clearProperty("TEST_MODE");
		}
	}

	@Test
	void httpIsReadWithoutTls() throws Exception {
		// Plain http has no handshake, so the text is read with no certificate involved.
		assertEquals(TEXT, read(serve(HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0), "http")));
	}

	@Test
	void windowsIsToldByTheFileSeparator() {
		String separator = System.getProperty("file.separator");
		try {
			// runningOnWindows answers from file.separator, so setting the property switches the
			// answer on any OS.
			System.setProperty("file.separator", "\\");
			assertTrue(EmasUtilities.runningOnWindows());
			System.setProperty("file.separator", "/");
			assertFalse(EmasUtilities.runningOnWindows());
		} finally {
			// Putting the saved value back keeps later code in this JVM on the real separator.
			System.setProperty("file.separator", separator);
		}
	}
}
