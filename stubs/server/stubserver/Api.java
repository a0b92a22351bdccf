/*
 * Part of the replacement server (see ReplacementServer) that stands in for the app's unreachable servers:
 * the base of every module, with the request and reply it sees and small helpers (paging, md5 signs,
 * data files under stubs/server/data/<area>/, the shared store of posted writes, static images and files).
 * A module, listed in ReplacementServer.MODULES:
 *   public class FooApi extends Api {
 *     public boolean answer(Request q, Reply r) throws Exception {
 *       switch (q.route()) {
 *       case "/api.php?m=foo&a=list": r.json(envelope(1, page(dataArray("foo", "items.json"), q, 10))); return true;
 *       case "/api.php?m=foo&a=add": store("foo", q); r.json(envelope(1, null)); return true;
 *       }
 *       return false;
 *     }
 *   }
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import java.io.File;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;

public abstract class Api {

	/** Answers the request into r and returns true, or returns false when it is not this module's call. */
	public abstract boolean answer(Request q, Reply r) throws Exception;

	/** One request: method, host (no port), path, query and form parameters merged (UTF-8), body, headers. */
	public static class Request {
		public final String method, host, path;
		public final Map<String, String> params = new LinkedHashMap<String, String>();
		/** multipart file parts by field name (their file name is in params) */
		public final Map<String, byte[]> files = new HashMap<String, byte[]>();
		public final byte[] body;
		final HttpExchange x;

		Request(HttpExchange x) throws Exception {
			this.x = x;
			method = x.getRequestMethod();
			String h = x.getRequestHeaders().getFirst("Host");
			host = h == null ? "" : h.replaceFirst(":\\d+$", "").toLowerCase();
			path = x.getRequestURI().getPath();
			body = x.getRequestBody().readAllBytes();
			parse(x.getRequestURI().getRawQuery());
			String type = header("Content-Type");
			if (type != null && type.startsWith("multipart/form-data"))
				multipart(type.replaceFirst(".*boundary=\"?([^\";]+).*", "$1"));
			else if (body.length > 0 && (type == null || type.startsWith("application/x-www-form-urlencoded")))
				parse(new String(body, StandardCharsets.UTF_8));
		}

		void parse(String s) {
			if (s == null)
				return;
			for (String kv : s.split("&")) {
				if (kv.isEmpty())
					continue;
				int i = kv.indexOf('=');
				params.put(dec(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : dec(kv.substring(i + 1)));
			}
		}

		static String dec(String s) {
			return URLDecoder.decode(s, StandardCharsets.UTF_8);
		}

		void multipart(String boundary) {
			String all = new String(body, StandardCharsets.ISO_8859_1);
			for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
				int cut = part.indexOf("\r\n\r\n");
				if (cut < 0)
					continue;
				String head = part.substring(0, cut), data = part.substring(cut + 4);
				if (data.endsWith("\r\n"))
					data = data.substring(0, data.length() - 2);
				String name = head.replaceFirst("(?s).*[; ]name=\"([^\"]*)\".*", "$1");
				byte[] bytes = data.getBytes(StandardCharsets.ISO_8859_1);
				if (head.contains("filename=\"")) {
					files.put(name, bytes);
					params.put(name, head.replaceFirst("(?s).*filename=\"([^\"]*)\".*", "$1"));
				} else
					params.put(name, new String(bytes, StandardCharsets.UTF_8));
			}
		}

		public String header(String name) {
			return x.getRequestHeaders().getFirst(name);
		}

		/** a parameter, or null */
		public String p(String name) {
			return params.get(name);
		}

		/** a parameter, or def when missing or empty */
		public String p(String name, String def) {
			String v = params.get(name);
			return v == null || v.isEmpty() ? def : v;
		}

		/** an int parameter, or def when missing or not a number */
		public int i(String name, int def) {
			try {
				return Integer.parseInt(params.get(name).trim());
			} catch (Exception e) {
				return def;
			}
		}

		public boolean has(String name) {
			return params.containsKey(name);
		}

		/** path plus m and a when given: "/api.php?m=business&a=intro", "/appupdate.do" */
		public String route() {
			return has("m") ? path + "?m=" + p("m") + "&a=" + p("a", "") : path;
		}
	}

	/** The reply: status 200 and an empty text body until set. */
	public static class Reply {
		int status = 200;
		String type = "text/plain; charset=UTF-8";
		byte[] body = new byte[0];
		final Map<String, String> headers = new LinkedHashMap<String, String>();

		public Reply status(int s) {
			status = s;
			return this;
		}

		/** a JSONObject, JSONArray or ready JSON text */
		public Reply json(Object o) {
			return bytes("application/json; charset=UTF-8", String.valueOf(o).getBytes(StandardCharsets.UTF_8));
		}

		public Reply html(String s) {
			return bytes("text/html; charset=UTF-8", s.getBytes(StandardCharsets.UTF_8));
		}

		public Reply text(String s) {
			return bytes("text/plain; charset=UTF-8", s.getBytes(StandardCharsets.UTF_8));
		}

		public Reply bytes(String contentType, byte[] b) {
			type = contentType;
			body = b;
			return this;
		}

		public Reply header(String name, String value) {
			headers.put(name, value);
			return this;
		}

		public Reply redirect(String url) {
			return status(302).header("Location", url);
		}
	}

	/** {"status":s,"value":value}; value left out when null */
	public static JSONObject envelope(int status, Object value) throws Exception {
		JSONObject o = new JSONObject().put("status", status);
		return value == null ? o : o.put("value", value);
	}

	/** the items on the requested page: start/limit when given, else page (from 1) and count */
	public static JSONArray page(List<?> items, Request q, int defCount) {
		int from, n;
		if (q.has("start") || q.has("limit")) {
			from = q.i("start", 0);
			n = q.i("limit", defCount);
		} else {
			n = q.i("count", defCount);
			from = (q.i("page", 1) - 1) * n;
		}
		JSONArray out = new JSONArray();
		for (int i = Math.max(0, from); i < Math.min(items.size(), from + n); i++)
			out.put(items.get(i));
		return out;
	}

	public static JSONArray page(JSONArray items, Request q, int defCount) throws Exception {
		return page(list(items), q, defCount);
	}

	public static List<Object> list(JSONArray a) throws Exception {
		List<Object> l = new ArrayList<Object>();
		for (int i = 0; i < a.length(); i++)
			l.add(a.get(i));
		return l;
	}

	/** lowercase hex md5 of the UTF-8 bytes */
	public static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
				sb.append(String.format("%02x", b));
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** stubs/server: the system property stubserver.root, else found from the working directory */
	public static File root() {
		String r = System.getProperty("stubserver.root");
		if (r != null)
			return new File(r);
		for (File d = new File(System.getProperty("user.dir")).getAbsoluteFile(); d != null; d = d.getParentFile())
			if (new File(d, "stubs/server/data").isDirectory())
				return new File(d, "stubs/server");
		return new File("stubs/server");
	}

	public static File dataFile(String area, String name) {
		return new File(root(), "data/" + area + "/" + name);
	}

	/** a data file's text (UTF-8) */
	public static String data(String area, String name) throws Exception {
		return new String(Files.readAllBytes(dataFile(area, name).toPath()), StandardCharsets.UTF_8);
	}

	public static JSONObject dataObject(String area, String name) throws Exception {
		return new JSONObject(data(area, name));
	}

	public static JSONArray dataArray(String area, String name) throws Exception {
		return new JSONArray(data(area, name));
	}

	/** the writes of a kind kept so far (the live list, shared by every class loader) */
	public static List<Map<String, String>> posted(String kind) {
		return ReplacementServer.posted(kind);
	}

	/** keeps a write: the request's parameters, "id" (its number in its kind, from 1) unless the request has one, and the extra pairs */
	public static Map<String, String> store(String kind, Request q, String... extra) {
		List<Map<String, String>> list = posted(kind);
		synchronized (list) {
			Map<String, String> w = new LinkedHashMap<String, String>(q.params);
			w.putIfAbsent("id", String.valueOf(list.size() + 1));
			for (int i = 0; i + 1 < extra.length; i += 2)
				w.put(extra[i], extra[i + 1]);
			list.add(w);
			return w;
		}
	}

	/** the kept writes of a kind whose key has the value, in order */
	public static List<Map<String, String>> where(String kind, String key, String value) {
		List<Map<String, String>> out = new ArrayList<Map<String, String>>();
		List<Map<String, String>> all = posted(kind);
		synchronized (all) {
			for (Map<String, String> w : all)
				if (value != null && value.equals(w.get(key)))
					out.add(w);
		}
		return out;
	}

	public static void log(String s) {
		System.out.println("[stubserver] " + s);
	}

	/** GET /images/<area>/<file> and /files/<area>/<file> from data/<area>/images|files/ */
	static boolean serveStatic(Request q, Reply r) throws Exception {
		String[] s = q.path.split("/");
		if (s.length != 4 || !(s[1].equals("images") || s[1].equals("files")) || s[3].startsWith("."))
			return false;
		File f = dataFile(s[2], s[1] + "/" + s[3]);
		if (!f.isFile())
			return false;
		String n = f.getName();
		String type = n.endsWith(".png") ? "image/png" : n.endsWith(".jpg") ? "image/jpeg" : n.endsWith(".gif") ? "image/gif"
				: n.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
		r.bytes(type, Files.readAllBytes(f.toPath()));
		return true;
	}
}
