// Stand-ins for the app's two servers, which can't be reached here: its own web API
// (WebApiServer, http://127.0.0.1:18765) and Amazon S3 (S3Server, https://127.0.0.1:18766,
// using a self-signed certificate made with the JDK's keytool in target/standins.jks).
package standins;

import java.io.File;

public class StandIns {

	public static final String KEYSTORE = "target/standins.jks";
	public static final String PASSWORD = "standins";

	private static WebApiServer api;
	private static S3Server s3;

	public static synchronized void start() {
		try {
			File ks = new File(KEYSTORE);
			ks.getAbsoluteFile().getParentFile().mkdirs();
			ks.delete();
			Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
					"-alias", "standins", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=127.0.0.1",
					"-ext", "san=ip:127.0.0.1", "-validity", "3650", "-storetype", "JKS", "-keystore", KEYSTORE,
					"-storepass", PASSWORD, "-keypass", PASSWORD).redirectErrorStream(true).start();
			String output = new String(p.getInputStream().readAllBytes());
			if (p.waitFor() != 0 || !ks.isFile()) {
				throw new IllegalStateException("keytool failed: " + output);
			}
			api = new WebApiServer();
			api.start();
			s3 = new S3Server();
			s3.start(KEYSTORE, PASSWORD.toCharArray());
		} catch (Exception e) {
			stop();
			throw new IllegalStateException("Could not start the stand-in servers", e);
		}
	}

	public static synchronized void stop() {
		if (api != null) {
			api.stop();
		}
		if (s3 != null) {
			s3.stop();
		}
		api = null;
		s3 = null;
	}

	public static void main(String[] args) throws InterruptedException {
		start();
		System.out.println("Web API on http://127.0.0.1:" + WebApiServer.PORT + ", S3 on https://127.0.0.1:" + S3Server.PORT + "; Ctrl-C to stop");
		Thread.currentThread().join();
	}
}
