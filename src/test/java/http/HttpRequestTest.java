/*
 * Generates a self-signed PKCS12 key pair with the JDK's keytool and builds one TLS context from
 * it that both serves and trusts that key. An in-process HTTPS server on that context records each
 * request's method, URI and body. The test points HttpsURLConnection's default socket factory at
 * the same context, then sends a POST with parameters and a PUT with a body through HttpRequest.
 * It checks the recorded lines and the POST's reply, and restores the factory and stops the server
 * in a finally block.
 */
package http;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.junit.Test;

/** The app's requests against a local HTTPS server with a certificate made for the test. */
public class HttpRequestTest {

	@Test
	public void sendPostsItsParametersAndItsBody() throws Exception {
		// A fresh temporary directory means keytool never meets an existing store or alias at this
		// path.
		File keys = new File(Files.createTempDirectory("tls").toFile(), "local.p12");
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
				"-alias", "local", "-keyalg", "RSA", "-dname", "CN=localhost", "-ext", "san=dns:localhost",
				"-storetype", "PKCS12", "-keystore", keys.getPath(), "-storepass", "secret1").inheritIO().start();
		// A non-zero exit means no key store was written, so the test stops here instead of
		// failing at load.
		assertEquals(0, keytool.waitFor());
		KeyStore store = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keys)) {
			store.load(in, "secret1".toCharArray());
		}
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(store, "secret1".toCharArray());
		TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		// Trusting the same store is what lets the client accept the server's self-signed
		// certificate.
		trustManagers.init(store);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);

		List<String> received = new ArrayList<>();
		// Port 0 lets the system pick a free port, which is read back when the URL is built.
		HttpsServer server = HttpsServer.create(new InetSocketAddress("localhost", 0), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(tls));
		server.createContext("/", exchange -> {
			// Each entry joins method, URI and UTF-8 body, for example "POST /api/user/cancel
			// note=moved".
			received.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
					+ new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			byte[] reply = "{\"success\":1}".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, reply.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(reply);
			}
		});
		server.start();
		// The default factory is process-wide, so the old one is kept and put back in the finally
		// block.
		SSLSocketFactory systemFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
		HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
		try {
			String address = "https://localhost:" + server.getAddress().getPort() + "/";
			assertEquals("{\"success\":1}", new HttpRequest.Builder().setUrl(address).setMethod("POST")
					.setParameters(Map.of("note", "moved")).build().send("api/user/cancel"));
			new HttpRequest.Builder().setUrl(address).setMethod("PUT").setBody("{\"a\":1}").build().send("api/user/password");
			// The order holds because each send returns only after its reply, before the next
			// request starts.
			assertEquals(List.of("POST /api/user/cancel note=moved", "PUT /api/user/password {\"a\":1}"), received);
		} finally {
			HttpsURLConnection.setDefaultSSLSocketFactory(systemFactory);
			server.stop(0);
		}
	}
}
