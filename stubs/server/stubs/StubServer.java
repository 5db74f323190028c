// Part of the stub server that stands in for the web services the app calls (see README).
package stubs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Stands in for every web service the app talks to, on 127.0.0.1: plain HTTP on port 80 and TLS
 * on port 443, answering by the Host header. The JVM finds it through
 * -Djdk.net.hosts.file=stubs/hosts, which maps each host of {@link #HOSTS} to 127.0.0.1, so the
 * app's code keeps the real addresses.
 * <p>
 * The content comes from a data folder: stubs/data (relative to the working directory), or the
 * one named by -Dstub.data=DIR. Each call is worked out from that data: timelines, pages of
 * feeds, quotes, OAuth token exchanges; what the app posts is kept in memory for the life of the
 * JVM.
 * <ul>
 * <li>{@link ContentStub}: the restaurant's site (static files under sites/HOST, the blog API, the
 * RSS feed), YouTube, Facebook Graph, Flickr, Yahoo quotes and charts, Parse.</li>
 * <li>{@link OAuthStub}: Twitter (OAuth 1.0a and REST 1.1) and LinkedIn (OAuth 1.0a, shares).</li>
 * </ul>
 */
public class StubServer {

	/**
	 * Every host the server answers for; the TLS certificate names them all.
	 */
	public static final String[] HOSTS = { "www.restaurant.example", "api.twitter.com",
			"api.linkedin.com", "www.linkedin.com", "gdata.youtube.com", "graph.facebook.com",
			"api.flickr.com", "query.yahooapis.com", "chart.finance.yahoo.com", "api.parse.com" };

	private static final String KEY_PASSWORD = "stubserver";

	/**
	 * Gson writing nulls (the services write "in_reply_to_status_id": null and the like) and
	 * leaving '<', '>' and '=' unescaped.
	 */
	static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

	/**
	 * The system property that marks the server as running in this JVM, whatever class loader
	 * started it; its value is the data folder.
	 */
	private static final String RUNNING_PROPERTY = "stub.server.running";

	final File dataDir;
	private final ContentStub content;
	private final OAuthStub oauth;

	private StubServer(File argDataDir) {
		dataDir = argDataDir;
		content = new ContentStub(this);
		oauth = new OAuthStub(this);
	}

	/**
	 * Starts the server once per JVM. Robolectric can load this class in more than one class
	 * loader, so the mark of a running server is a system property (shared by every loader), and
	 * the server's state stays in the instance that bound the ports. Throws IllegalStateException
	 * when the server cannot start, e.g. when another process holds port 80 or 443.
	 */
	public static void start() {
		synchronized (System.getProperties()) {
			if (System.getProperty(RUNNING_PROPERTY) != null) {
				return;
			}
			File data = new File(System.getProperty("stub.data", "stubs/data"))
					.getAbsoluteFile();
			final StubServer server = new StubServer(data);
			final Throwable[] failure = new Throwable[1];
			// The HTTP servers' dispatcher threads inherit the daemon state of the thread that
			// starts them: a daemon thread starts them, so they never keep the JVM alive.
			Thread starter = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						server.bind();
					} catch (Throwable e) {
						failure[0] = e;
					}
				}
			}, "stub-server-start");
			starter.setDaemon(true);
			starter.start();
			try {
				starter.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				throw new IllegalStateException("Interrupted while starting the stub server", e);
			}
			if (failure[0] != null) {
				throw new IllegalStateException("The stub server could not start: " + failure[0],
						failure[0]);
			}
			System.setProperty(RUNNING_PROPERTY, data.getPath());
		}
	}

	/**
	 * Binds both ports and makes this JVM trust the server's certificate.
	 */
	private void bind() throws IOException, GeneralSecurityException, InterruptedException {
		// the address the hosts file gives the stub hosts (127.0.0.1 in stubs/hosts)
		InetAddress loopback = InetAddress.getByName(HOSTS[0]);
		ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
			Thread thread = new Thread(runnable, "stub-server");
			thread.setDaemon(true);
			return thread;
		});
		HttpHandler handler = new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				dispatch(exchange);
			}
		};

		HttpServer httpServer;
		try {
			httpServer = HttpServer.create(new InetSocketAddress(loopback, 80), 50);
		} catch (BindException e) {
			throw new BindException("Port 80 of " + loopback + " is taken by another process: "
					+ e.getMessage());
		}
		HttpsServer httpsServer = null;
		try {
			SSLContext sslContext = makeSslContext();
			httpsServer = HttpsServer.create(new InetSocketAddress(loopback, 443), 50);
			httpsServer.setHttpsConfigurator(new HttpsConfigurator(sslContext));
			httpsServer.createContext("/", handler);
			httpsServer.setExecutor(executor);

			httpServer.createContext("/", handler);
			httpServer.setExecutor(executor);
			httpServer.start();
			httpsServer.start();

			// What the app's connections use: HttpsURLConnection for its own code, twitter4j and
			// signpost, the default context for anything else.
			SSLContext.setDefault(sslContext);
			HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
		} catch (IOException | GeneralSecurityException | InterruptedException
				| RuntimeException e) {
			httpServer.stop(0);
			if (httpsServer != null) {
				httpsServer.stop(0);
			}
			throw e;
		}
	}

	/**
	 * Makes a key pair and a self-signed certificate naming every host (keytool into a temporary
	 * PKCS12 store), and a context that serves with it and trusts it along with the JVM's own
	 * authorities.
	 */
	private static SSLContext makeSslContext() throws IOException, GeneralSecurityException,
			InterruptedException {
		// A new key pair and a self-signed certificate are made on every start, and only the
		// context built here trusts them; the real services present certificates from public
		// authorities that any client trusts.
		File dir = Files.createTempDirectory("stubserver").toFile();
		File storeFile = new File(dir, "stub.p12");
		StringBuilder san = new StringBuilder("SAN=ip:127.0.0.1");
		for (String host : HOSTS) {
			san.append(",dns:").append(host);
		}
		String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator
				+ "keytool";
		Process process = new ProcessBuilder(keytool, "-genkeypair", "-alias", "stub",
				"-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-dname",
				"CN=Stub server, O=Stubs", "-ext", san.toString(), "-storetype", "PKCS12",
				"-keystore", storeFile.getPath(), "-storepass", KEY_PASSWORD, "-keypass",
				KEY_PASSWORD).redirectErrorStream(true).start();
		String output = new String(readAll(process.getInputStream()), StandardCharsets.UTF_8);
		if (process.waitFor() != 0) {
			throw new IOException("keytool failed: " + output);
		}

		// The JDK's own providers by name: Robolectric puts Conscrypt and Bouncy Castle ahead of
		// them, and Conscrypt's trust managers look for Android's certificate store.
		KeyStore keyStore = KeyStore.getInstance("PKCS12", "SUN");
		try (InputStream in = new FileInputStream(storeFile)) {
			keyStore.load(in, KEY_PASSWORD.toCharArray());
		} finally {
			storeFile.delete();
			dir.delete();
		}
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
		keyManagers.init(keyStore, KEY_PASSWORD.toCharArray());

		KeyStore trusted = KeyStore.getInstance("PKCS12", "SUN");
		trusted.load(null, null);
		trusted.setCertificateEntry("stub", keyStore.getCertificate("stub"));
		final X509TrustManager stubTrust = trustManager(trusted);
		final X509TrustManager jvmTrust = trustManager(null);
		X509TrustManager trust = new X509TrustManager() {
			@Override
			public void checkClientTrusted(X509Certificate[] chain, String authType)
					throws CertificateException {
				jvmTrust.checkClientTrusted(chain, authType);
			}

			@Override
			public void checkServerTrusted(X509Certificate[] chain, String authType)
					throws CertificateException {
				try {
					stubTrust.checkServerTrusted(chain, authType);
				} catch (CertificateException e) {
					jvmTrust.checkServerTrusted(chain, authType);
				}
			}

			@Override
			public X509Certificate[] getAcceptedIssuers() {
				X509Certificate[] stub = stubTrust.getAcceptedIssuers();
				X509Certificate[] jvm = jvmTrust.getAcceptedIssuers();
				X509Certificate[] all = new X509Certificate[stub.length + jvm.length];
				System.arraycopy(stub, 0, all, 0, stub.length);
				System.arraycopy(jvm, 0, all, stub.length, jvm.length);
				return all;
			}
		};

		SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
		context.init(keyManagers.getKeyManagers(), new TrustManager[] { trust }, null);
		initJsse(context);
		return context;
	}

	/**
	 * SunJSSE reads its elliptic curve parameters once, when its first engine is made, from the
	 * first provider that has them. Under Robolectric that is Conscrypt, which fails on the binary
	 * curves and leaves TLS broken for the JVM, so the first engine is made while the providers
	 * placed ahead of the JDK's own are set aside.
	 */
	private static void initJsse(SSLContext context) {
		List<Provider> ahead = new ArrayList<Provider>();
		for (Provider provider : Security.getProviders()) {
			if (provider.getName().equals("SUN")) {
				break;
			}
			ahead.add(provider);
		}
		for (Provider provider : ahead) {
			Security.removeProvider(provider.getName());
		}
		try {
			context.createSSLEngine();
		} finally {
			for (int i = 0; i < ahead.size(); i++) {
				Security.insertProviderAt(ahead.get(i), i + 1);
			}
		}
	}

	/**
	 * The X509 trust manager of the given store, or of the JVM's authorities for null.
	 */
	private static X509TrustManager trustManager(KeyStore store) throws GeneralSecurityException {
		TrustManagerFactory factory = TrustManagerFactory.getInstance("PKIX", "SunJSSE");
		factory.init(store);
		for (TrustManager manager : factory.getTrustManagers()) {
			if (manager instanceof X509TrustManager) {
				return (X509TrustManager) manager;
			}
		}
		throw new GeneralSecurityException("No X509 trust manager");
	}

	/**
	 * Hands the call to the service of its host. A fault in a service answers 500 with the
	 * exception, so the caller sees what went wrong.
	 */
	private void dispatch(HttpExchange exchange) throws IOException {
		Call call = null;
		try {
			call = new Call(exchange);
			switch (call.host) {
			case "api.twitter.com":
				oauth.twitter(call);
				break;
			case "api.linkedin.com":
			case "www.linkedin.com":
				oauth.linkedIn(call);
				break;
			case "gdata.youtube.com":
				content.youtube(call);
				break;
			case "graph.facebook.com":
				content.facebook(call);
				break;
			case "api.flickr.com":
				content.flickr(call);
				break;
			case "query.yahooapis.com":
				content.yql(call);
				break;
			case "chart.finance.yahoo.com":
				content.chart(call);
				break;
			case "api.parse.com":
				content.parse(call);
				break;
			default:
				// Any Host not named above gets the restaurant site's handler. This includes an
				// empty Host or one missing from HOSTS, whereas the real hosts are separate
				// servers.
				content.site(call);
			}
		} catch (Throwable e) {
			e.printStackTrace();
			if (call != null && !call.answered) {
				// A fault in a service answers 500 with a plain text "Stub server fault" body
				// carrying the Java exception, which the real services would not send. When the
				// handler has already sent its answer, nothing more is written, and only the stack
				// trace shows the fault.
				call.text(500, "text/plain", "Stub server fault: " + e);
			}
		} finally {
			exchange.close();
		}
	}

	/**
	 * A file of the data folder, by its path relative to it.
	 */
	File dataFile(String relativePath) {
		return new File(dataDir, relativePath);
	}

	/**
	 * The parsed JSON of a data file, or null when the file does not exist.
	 */
	JsonElement readJson(String relativePath) throws IOException {
		File file = dataFile(relativePath);
		if (!file.isFile()) {
			return null;
		}
		return JsonParser.parseString(new String(Files.readAllBytes(file.toPath()),
				StandardCharsets.UTF_8));
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int count;
		while ((count = in.read(buffer)) != -1) {
			out.write(buffer, 0, count);
		}
		return out.toByteArray();
	}

	static String urlEncode(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	static String urlDecode(String value) {
		try {
			return URLDecoder.decode(value, "UTF-8");
		} catch (UnsupportedEncodingException | IllegalArgumentException e) {
			return value;
		}
	}

	/**
	 * Parses "a=1&b=2" (URL encoded) into a map keeping the order and every value of a name.
	 */
	static Map<String, List<String>> parseForm(String form) {
		Map<String, List<String>> params = new LinkedHashMap<String, List<String>>();
		if (form == null || form.length() == 0) {
			return params;
		}
		for (String pair : form.split("&")) {
			if (pair.length() == 0) {
				continue;
			}
			int equals = pair.indexOf('=');
			String name = urlDecode(equals < 0 ? pair : pair.substring(0, equals));
			String value = equals < 0 ? "" : urlDecode(pair.substring(equals + 1));
			List<String> values = params.get(name);
			if (values == null) {
				values = new ArrayList<String>();
				params.put(name, values);
			}
			values.add(value);
		}
		return params;
	}

	/**
	 * One request and its answer.
	 */
	static class Call {
		final HttpExchange exchange;
		final String method;
		/**
		 * The Host header without port, in lower case.
		 */
		final String host;
		/**
		 * The decoded path, e.g. "/1.1/statuses/user_timeline.json".
		 */
		final String path;
		/**
		 * Parameters of the query string and, for a form POST, of the body.
		 */
		final Map<String, List<String>> params;
		final byte[] body;
		/**
		 * The oauth_* parameters of the Authorization header, decoded; empty without one.
		 */
		final Map<String, String> oauth;
		boolean answered;

		Call(HttpExchange argExchange) throws IOException {
			exchange = argExchange;
			method = exchange.getRequestMethod().toUpperCase(Locale.US);
			String hostHeader = exchange.getRequestHeaders().getFirst("Host");
			if (hostHeader == null) {
				hostHeader = "";
			}
			int colon = hostHeader.lastIndexOf(':');
			if (colon > 0 && hostHeader.indexOf(']') < colon) {
				hostHeader = hostHeader.substring(0, colon);
			}
			host = hostHeader.toLowerCase(Locale.US);
			path = exchange.getRequestURI().getPath();
			params = parseForm(exchange.getRequestURI().getRawQuery());
			body = readAll(exchange.getRequestBody());
			String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
			if (contentType != null && contentType.toLowerCase(Locale.US).startsWith(
					"application/x-www-form-urlencoded")) {
				for (Map.Entry<String, List<String>> entry : parseForm(
						new String(body, StandardCharsets.UTF_8)).entrySet()) {
					List<String> values = params.get(entry.getKey());
					if (values == null) {
						params.put(entry.getKey(), entry.getValue());
					} else {
						values.addAll(entry.getValue());
					}
				}
			}
			oauth = parseOAuthHeader(exchange.getRequestHeaders().getFirst("Authorization"));
		}

		/**
		 * Reads `OAuth oauth_token="a%20b", oauth_verifier="c"` into its decoded values.
		 */
		private static Map<String, String> parseOAuthHeader(String header) {
			Map<String, String> values = new LinkedHashMap<String, String>();
			if (header == null || !header.regionMatches(true, 0, "OAuth ", 0, 6)) {
				return values;
			}
			for (String part : header.substring(6).split(",")) {
				int equals = part.indexOf('=');
				if (equals < 0) {
					continue;
				}
				String name = part.substring(0, equals).trim();
				String value = part.substring(equals + 1).trim();
				if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
					value = value.substring(1, value.length() - 1);
				}
				values.put(urlDecode(name), urlDecode(value));
			}
			return values;
		}

		String param(String name) {
			List<String> values = params.get(name);
			return values == null || values.isEmpty() ? null : values.get(0);
		}

		/**
		 * The integer parameter, or fallback when it is missing or not a number.
		 */
		int intParam(String name, int fallback) {
			String value = param(name);
			if (value == null) {
				return fallback;
			}
			try {
				return Integer.parseInt(value.trim());
			} catch (NumberFormatException e) {
				return fallback;
			}
		}

		long longParam(String name, long fallback) {
			String value = param(name);
			if (value == null) {
				return fallback;
			}
			try {
				return Long.parseLong(value.trim());
			} catch (NumberFormatException e) {
				return fallback;
			}
		}

		void json(int status, JsonElement json) throws IOException {
			text(status, "application/json; charset=utf-8", GSON.toJson(json));
		}

		void text(int status, String contentType, String text) throws IOException {
			bytes(status, contentType, text.getBytes(StandardCharsets.UTF_8));
		}

		void bytes(int status, String contentType, byte[] bytes) throws IOException {
			Headers headers = exchange.getResponseHeaders();
			headers.set("Content-Type", contentType);
			send(status, bytes);
		}

		/**
		 * A 302 to location, as a browser receives it.
		 */
		void redirect(String location) throws IOException {
			exchange.getResponseHeaders().set("Location", location);
			text(302, "text/html; charset=utf-8", "<html><body>Redirecting to <a href=\""
					+ location + "\">" + location + "</a></body></html>");
		}

		private void send(int status, byte[] bytes) throws IOException {
			answered = true;
			exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
			if (bytes.length > 0) {
				OutputStream out = exchange.getResponseBody();
				out.write(bytes);
				out.close();
			}
		}
	}
}
