/*
 * Stands in for the servers the app calls and that can't be had here: the company's API hosts
 * (api.portal.example, update.portal.example, passport.example, ...), m.weather.com.cn and the weibo
 * platforms' APIs. One small HTTP (127.0.0.1:80) and HTTPS (127.0.0.1:443) server answers every host that
 * stubs/hosts maps to this machine; the JVM resolves them with -Djdk.net.hosts.file=stubs/hosts.
 *
 * Each area's endpoints live in a module stubs/server/stubserver/<Area>Api.java, registered in MODULES
 * (one line each), with its data files in stubs/server/data/<area>/. A request is offered to each module in
 * turn; GET /images/<area>/<file> and /files/<area>/<file> serve data/<area>/images|files/<file>.
 *
 * Robolectric loads this class in its sandbox class loader, maybe in several per JVM: so the running flag and
 * the store of posted writes are JDK objects kept in System.getProperties(), shared by every loader.
 * The build makes the key and the trust store that -Djavax.net.ssl.trustStore names (main with "keys", in
 * process-test-classes), so they stand before the test JVM first makes its default SSLContext.
 * Alone: mvn -q test-compile exec:java -Dexec.mainClass=stubserver.ReplacementServer -Dexec.classpathScope=test
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ReplacementServer {

	/** The modules, one line each; the first that answers a request wins. */
	static final Api[] MODULES = {
		new CoreApi(),
		new ArticlesApi(),
		new ShopsApi(),
		new FeedbackApi(),
		new AccountApi(),
		new WendaApi(),
		new BookingApi(),
		new WeatherApi(),
		new WeiboApi(),
	};

	static final String KEY = "stubserver.state";
	static final String PASS = "changeit";

	/** Starts the server once per JVM (whatever class loader asks); a port already taken counts as running. */
	public static synchronized void ensureStarted() {
		Map<String, Object> state = state();
		synchronized (state) {
			if (state.containsKey("running"))
				return;
			try {
				start();
			} catch (BindException e) {
				Api.log("port 80/443 taken: another process's server answers (own ports: unshare -n): " + e);
			} catch (Exception e) {
				throw new RuntimeException("replacement server failed to start", e);
			}
			state.put("running", Boolean.TRUE);
		}
	}

	/** The stored writes of a kind, in order: each write's request parameters plus fields the server added. */
	public static List<Map<String, String>> posted(String kind) {
		@SuppressWarnings("unchecked")
		Map<String, List<Map<String, String>>> store = (Map<String, List<Map<String, String>>>) state().computeIfAbsent("store", k -> new ConcurrentHashMap<String, List<Map<String, String>>>());
		return store.computeIfAbsent(kind, k -> Collections.synchronizedList(new ArrayList<Map<String, String>>()));
	}

	public static void main(String[] args) throws Exception {
		if (args.length > 0 && args[0].equals("keys")) { // the build's step: key and trust store before any test JVM reads them
			sslContext();
			return;
		}
		System.setProperty("stubserver.verbose", "true");
		ensureStarted();
		Api.log("listening on 127.0.0.1:80 and :443 (Ctrl-C ends it)");
	}

	@SuppressWarnings("unchecked")
	static Map<String, Object> state() {
		return (Map<String, Object>) System.getProperties().computeIfAbsent(KEY, k -> new ConcurrentHashMap<String, Object>());
	}

	static void start() throws Exception {
		HttpHandler handler = new HttpHandler() {
			public void handle(HttpExchange x) {
				answer(x);
			}
		};
		// The JDK's TLS tables take EC parameters from the first provider once per JVM: let them come from the
		// JDK's own, as Robolectric's Conscrypt fails on them and every https exchange would then fail.
		java.security.Provider conscrypt = java.security.Security.getProvider("Conscrypt");
		java.security.Security.removeProvider("Conscrypt");
		SSLContext ssl;
		try {
			ssl = sslContext();
			ssl.createSSLEngine();
		} finally {
			if (conscrypt != null)
				java.security.Security.insertProviderAt(conscrypt, 1);
		}
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
		HttpsServer https;
		try {
			https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
		} catch (BindException e) {
			http.stop(0);
			throw e;
		}
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		for (HttpServer s : new HttpServer[] { http, https }) {
			s.createContext("/", handler);
			s.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "stubserver");
				t.setDaemon(true);
				return t;
			}));
			s.start();
		}
	}

	static void answer(HttpExchange x) {
		Api.Reply r = new Api.Reply();
		try {
			Api.Request q = new Api.Request(x);
			if (Boolean.getBoolean("stubserver.verbose"))
				Api.log(q.method + " " + q.host + x.getRequestURI() + " " + q.params);
			boolean done = Api.serveStatic(q, r);
			for (int i = 0; !done && i < MODULES.length; i++)
				done = MODULES[i].answer(q, r);
			if (!done) // the company's api.php answers an unknown m/a with this text (DealDataTool looks for it)
				r.status(q.has("m") ? 200 : 404).text("undefined method");
		} catch (Throwable e) {
			Api.log("failed on " + x.getRequestURI() + ": " + e);
			e.printStackTrace();
			r = new Api.Reply().status(500).text(String.valueOf(e));
		}
		try {
			for (Map.Entry<String, String> h : r.headers.entrySet())
				x.getResponseHeaders().set(h.getKey(), h.getValue());
			x.getResponseHeaders().set("Content-Type", r.type);
			x.sendResponseHeaders(r.status, r.body.length == 0 ? -1 : r.body.length);
			OutputStream out = x.getResponseBody();
			out.write(r.body);
			out.close();
		} catch (Exception e) {
			Api.log("reply failed: " + e);
		} finally {
			x.close();
		}
	}

	/** A key for every host in stubs/hosts, made with keytool, its certificate put in the trust store. */
	static SSLContext sslContext() throws Exception {
		File trust = new File(System.getProperty("javax.net.ssl.trustStore", new File(Api.root(), "../../target/stub-server.jks").getPath()));
		File keys = new File(trust.getParentFile(), "stub-server-key.p12");
		StringBuilder san = new StringBuilder("ip:127.0.0.1");
		for (String line : Files.readAllLines(new File(Api.root(), "../hosts").toPath())) {
			String[] f = line.trim().split("\\s+");
			if (f.length > 1 && !f[0].startsWith("#"))
				san.append(",dns:").append(f[1]);
		}
		String alias = "stub" + Api.md5(san.toString()).substring(0, 12);
		String trustPass = System.getProperty("javax.net.ssl.trustStorePassword", PASS);
		if (!(has(keys, "PKCS12", PASS, alias) && has(trust, "JKS", trustPass, alias))) {
			trust.getParentFile().mkdirs();
			keys.delete();
			trust.delete();
			File cert = new File(trust.getParentFile(), "stub-server.cer");
			keytool("-genkeypair", "-keystore", keys.getPath(), "-storetype", "PKCS12", "-storepass", PASS, "-alias", alias,
					"-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-dname", "CN=stub-server", "-ext", "SAN=" + san);
			keytool("-exportcert", "-keystore", keys.getPath(), "-storetype", "PKCS12", "-storepass", PASS, "-alias", alias, "-file", cert.getPath());
			keytool("-importcert", "-noprompt", "-keystore", trust.getPath(), "-storetype", "JKS", "-storepass", trustPass, "-alias", alias, "-file", cert.getPath());
		}
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keys)) {
			ks.load(in, PASS.toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, PASS.toCharArray());
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		return ctx;
	}

	static boolean has(File f, String type, String pass, String alias) {
		try (InputStream in = new FileInputStream(f)) {
			KeyStore ks = KeyStore.getInstance(type);
			ks.load(in, pass.toCharArray());
			return ks.containsAlias(alias);
		} catch (Exception e) {
			return false;
		}
	}

	static void keytool(String... args) throws Exception {
		List<String> cmd = new ArrayList<String>();
		cmd.add(System.getProperty("java.home") + "/bin/keytool");
		Collections.addAll(cmd, args);
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes(), "UTF-8");
		if (p.waitFor() != 0)
			throw new IllegalStateException("keytool failed: " + out);
	}
}
