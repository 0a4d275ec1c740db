// Stand-in for Amazon S3: an in-memory object store on https://127.0.0.1:18766 answering the
// path-style PUT /bucket/key (plain or aws-chunked body) and GET /bucket/key (presigned URLs)
// that aws-android-sdk-s3 sends. Signatures are not checked; a presigned URL's expiry is.
package standins;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.*;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class S3Server {

	public static final int PORT = 18766;

	private final Map<String, byte[]> objects = new ConcurrentHashMap<String, byte[]>();
	private HttpsServer server;

	public void start(String keystore, char[] password) throws Exception {
		KeyStore ks = KeyStore.getInstance("JKS");
		try (InputStream in = new FileInputStream(keystore)) {
			ks.load(in, password);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, password);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		// Sets up the JDK's TLS classes now, before Robolectric puts Conscrypt first among the
		// security providers, whose EC parameters they cannot start with.
		ssl.createSSLEngine();
		server = HttpsServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "s3-standin");
			t.setDaemon(true);
			return t;
		}));
		server.createContext("/", this::handle);
		server.start();
	}

	public void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		// The JDK server itself answers "Expect: 100-continue" before the body is read.
		String key = ex.getRequestURI().getPath(), sha = ex.getRequestHeaders().getFirst("x-amz-content-sha256"),
				enc = ex.getRequestHeaders().getFirst("Content-Encoding");
		byte[] body = ex.getRequestBody().readAllBytes(), data = objects.get(key);
		Map<String, String> query = WebApiServer.parseQuery(ex.getRequestURI().getRawQuery());
		boolean expired = query.containsKey("X-Amz-Expires") && Instant.now().isAfter(LocalDateTime.parse(query.get("X-Amz-Date"),
				DateTimeFormatter.ofPattern("yyyyMMdd'T'HHmmss'Z'")).toInstant(ZoneOffset.UTC).plusSeconds(Long.parseLong(query.get("X-Amz-Expires"))));
		// Every method but PUT is answered as a read here, so a DELETE returns the object where S3
		// would remove it.
		if (ex.getRequestMethod().equals("PUT")) {
			boolean chunked = (sha != null && sha.startsWith("STREAMING-")) || (enc != null && enc.contains("aws-chunked"));
			// No bucket has to exist first, since the whole path is the key; S3 answers a PUT to a
			// missing bucket with 404 NoSuchBucket.
			objects.put(key, data = chunked ? unchunk(body) : body);
			ex.getResponseHeaders().set("ETag", "\"" + md5Hex(data) + "\"");
			ex.sendResponseHeaders(200, -1);
		} else if (data != null && !expired) {
			String type = query.get("response-content-type");
			// S3 returns the Content-Type stored with the object at PUT; this stub drops it and
			// sends image/jpeg unless the URL's response-content-type names another.
			ex.getResponseHeaders().set("Content-Type", type == null ? "image/jpeg" : type);
			ex.sendResponseHeaders(200, data.length);
			ex.getResponseBody().write(data);
		} else {
			byte[] err = (expired ? "<Error><Code>AccessDenied</Code><Message>Request has expired</Message></Error>"
					: "<Error><Code>NoSuchKey</Code><Message>The specified key does not exist.</Message></Error>").getBytes("UTF-8");
			ex.getResponseHeaders().set("Content-Type", "application/xml");
			ex.sendResponseHeaders(expired ? 403 : 404, err.length);
			ex.getResponseBody().write(err);
		}
		ex.close();
	}

	/** Decodes aws-chunked: "<hex size>;chunk-signature=...\r\n<bytes>\r\n" ... ending with size 0. */
	static byte[] unchunk(byte[] raw) throws IOException {
		ByteArrayInputStream in = new ByteArrayInputStream(raw);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		while (true) {
			StringBuilder line = new StringBuilder();
			for (int c; (c = in.read()) != '\n'; ) {
				if (c < 0) {
					return out.toByteArray();
				}
				line.append((char) c);
			}
			String size = line.toString().trim();
			if (size.isEmpty()) {
				continue;
			}
			int n = Integer.parseInt(size.contains(";") ? size.substring(0, size.indexOf(';')) : size, 16);
			if (n == 0) {
				return out.toByteArray();
			}
			out.write(in.readNBytes(n));
			in.skip(2);
		}
	}

	static String md5Hex(byte[] b) {
		try {
			return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(b)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
