/*
 * Stand-in for the studio's web server, which can't be had here; built with the tests. An HTTPS
 * server on this machine (127.0.0.1:443) that answers /myad.txt, to any method, with the ad text it
 * is handed. Its key is the test JVM's trust store (target/adserver.p12, made by keytool in the
 * build, for www.example-studio.example), and the test JVM's hosts file maps that name here.
 */
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class AdServer implements AutoCloseable {
	private final HttpsServer server;
	private volatile String adText = "";

	public AdServer() throws Exception {
		char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
			keys.load(in, password);
		}
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keys, password);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(keyManagers.getKeyManagers(), null, null);

		server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(tls));
		server.createContext("/myad.txt", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				byte[] body = adText.getBytes(StandardCharsets.UTF_8);
				exchange.sendResponseHeaders(200, body.length);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(body);
				}
			}
		});
		server.start();
	}

	/** What /myad.txt answers from now on. */
	public void serve(String text) {
		adText = text;
	}

	@Override
	public void close() {
		server.stop(0);
	}
}
