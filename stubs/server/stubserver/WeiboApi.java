/*
 * Part of the replacement server (see ReplacementServer): stands in for the weibo platforms the share module
 * talks to - Sina (api.weibo.com), Tencent (open.t.qq.com), NetEase (api.t.163.com) and Renren
 * (graph.renren.com, api.renren.com/restserver.do) - and for their OAuth sign-in pages, as a plain page whose
 * "授权" link redirects to redirect_uri#access_token=...&expires_in=...&uid=... and whose "取消" link gives the
 * platform's refusal. The signed-in account of each platform is in data/weibo/accounts.json.
 * Kept in the store: "weibo_token" (tokens given out), "weibo_post" (posts), "weibo_follow" (follows);
 * each with "platform" and "uid" added.
 */
package stubserver;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Answers requests whose host maps to one of the platform keys sina, tencent, 163 or renren. A
 * path ending in /authorize serves a sign-in page whose allow link stores a token under
 * "weibo_token" and redirects with it. The two landing pages need no token. Every other call,
 * including renren's signed restserver calls, must carry an access_token found in that store
 * before it reads the account from accounts.json or appends to "weibo_post" or "weibo_follow".
 * error() shapes failures per platform: tencent gets ret and errcode in a normal reply, the rest
 * get an HTTP 400 or 401 with error and error_code.
 */
public class WeiboApi extends Api {

	public boolean answer(Request q, Reply r) throws Exception {
		String pf = platform(q.host);
		if (pf == null)
			return false;
		String path = q.path;
		if (path.endsWith("/authorize"))
			authorize(pf, q, r);
		else if (path.endsWith("/default.html") || path.endsWith("/login_success.html"))
			r.html("<html><body>授权完成</body></html>");
		else if (pf.equals("renren"))
			renren(q, r);
		else {
			Map<String, String> t = token(pf, q.p("access_token"));
			if (t == null || pf.equals("tencent") && !(t.get("uid").equals(q.p("openid")) && t.get("client_id").equals(q.p("oauth_consumer_key")) && q.has("clientip")))
				return error(pf, r, 21332, "invalid_access_token");
			JSONObject me = account(pf);
			String uid = t.get("uid");
			String text = q.p(pf.equals("tencent") ? "content" : "status");
			switch (path) {
			case "/2/users/show.json":
				if (!uid.equals(q.p("uid")))
					return error(pf, r, 20003, "User does not exists!");
			case "/users/show.json":
				r.json(new JSONObject().put("id", uid).put("screen_name", me.getString("name")));
				return true;
			case "/api/user/info":
				r.json(ok().put("data", new JSONObject().put("openid", uid).put("name", me.getString("name"))));
				return true;
			case "/2/friendships/create.json":
			case "/friendships/create.json":
			case "/api/friends/add":
				String whom = q.p(pf.equals("tencent") ? "name" : "screen_name");
				for (Map<String, String> f : snapshot("weibo_follow"))
					if (f.get("platform").equals(pf) && f.get("uid").equals(uid) && whom.equals(f.get(pf.equals("tencent") ? "name" : "screen_name")))
						return error(pf, r, 20506, "Already followed");
				store("weibo_follow", q, "platform", pf, "uid", uid);
				r.json(pf.equals("tencent") ? ok() : new JSONObject().put("id", posted("weibo_follow").size()).put("screen_name", whom));
				return true;
			case "/statuses/upload.json":
				if (!q.files.containsKey("pic"))
					return error(pf, r, 400, "no pic");
				r.json(new JSONObject().put("upload_image_url", "http://api.t.163.com/images/weibo/" + md5(new String(q.files.get("pic"), StandardCharsets.ISO_8859_1)) + ".jpg"));
				return true;
			case "/2/statuses/upload.json":
				if (!q.files.containsKey("pic"))
					return error(pf, r, 20007, "does multipart has image?");
			case "/2/statuses/update.json":
			case "/statuses/update.json":
			case "/api/t/add":
			case "/api/t/add_pic_url":
				// NetEase's own picture link after the text is the attached picture, not counted
				String counted = text == null ? "" : text.replaceFirst(" http://api\\.t\\.163\\.com/images/weibo/\\w+\\.jpg$", "");
				if (counted.isEmpty() || counted.codePointCount(0, counted.length()) > 140)
					return error(pf, r, 20012, "Text too long, please input text less than 140 characters!");
				if (path.endsWith("add_pic_url") && q.p("pic_url", "").isEmpty())
					return error(pf, r, 1001, "pic_url empty");
				Map<String, String> w = store("weibo_post", q, "platform", pf, "uid", uid);
				r.json(pf.equals("tencent") ? ok().put("data", new JSONObject().put("id", w.get("id")))
						: new JSONObject().put("id", w.get("id")).put("text", text));
				return true;
			default:
				return false;
			}
		}
		return true;
	}

	/** The sign-in page; action=allow gives a token in the fragment of redirect_uri, action=deny the refusal. */
	void authorize(String pf, Request q, Reply r) throws Exception {
		JSONObject me = account(pf);
		String back = q.p("redirect_uri", "");
		if (!me.getString("app").equals(q.p("client_id")) || back.isEmpty() || !"token".equals(q.p("response_type"))) {
			r.status(400).html("<html><body>error=invalid_request</body></html>");
			return;
		}
		String action = q.p("action", "");
		if (action.equals("allow")) {
			String tok = pf.equals("renren") ? "195789|6." + UUID.randomUUID().toString().replace("-", "") + ".86400-" + me.getString("uid")
					: UUID.randomUUID().toString().replace("-", "");
			store("weibo_token", q, "platform", pf, "access_token", tok, "uid", me.getString("uid"));
			String expires = dataObject("weibo", "accounts.json").getString("expires_in");
			String frag = "access_token=" + URLEncoder.encode(tok, "UTF-8") + "&expires_in=" + expires;
			frag += pf.equals("tencent") ? "&openid=" + me.getString("uid") + "&openkey=" + md5(tok).toUpperCase()
					: pf.equals("renren") ? "&scope=" + URLEncoder.encode(q.p("scope", ""), "UTF-8") : "&uid=" + me.getString("uid");
			r.redirect(back + "#" + frag);
		} else if (action.equals("deny")) {
			r.redirect(pf.equals("renren") ? "http://graph.renren.com/oauth/login_success.html#error=login_denied&error_description=The+end-user+denied+logon."
					: back + "?error=access_denied&error_description=user%20denied%20your%20request.&error_code=21330");
		} else {
			// This page only shows the account name with allow and deny links and asks for no
			// password. The real platforms' OAuth pages first make the user sign in before
			// offering to authorize.
			String self = "https://" + q.host + q.path + "?" + form(q);
			r.html("<html><body><p>" + me.getString("name") + "</p><a href=\"" + self + "&action=allow\">授权</a> <a href=\"" + self
					+ "&action=deny\">取消</a></body></html>");
		}
	}

	/** restserver.do: the signature covers every parameter but sig, sorted by name, then the app secret. */
	void renren(Request q, Reply r) throws Exception {
		JSONObject me = account("renren");
		List<String> keys = new ArrayList<String>(q.params.keySet());
		keys.remove("sig");
		Collections.sort(keys);
		StringBuilder base = new StringBuilder();
		for (String k : keys)
			base.append(k).append('=').append(q.p(k));
		Map<String, String> t = token("renren", q.p("access_token"));
		JSONObject err = null;
		if (!md5(base + me.getString("secret")).equals(q.p("sig")))
			err = new JSONObject().put("error_code", 104).put("error_msg", "Incorrect signature");
		else if (t == null)
			err = new JSONObject().put("error_code", 2002).put("error_msg", "access_token is invalid");
		else if (!"1.0".equals(q.p("v")))
			err = new JSONObject().put("error_code", 3).put("error_msg", "Unsupported version");
		else if ("users.getInfo".equals(q.p("method")))
			r.json(new JSONArray().put(new JSONObject().put("uid", Long.parseLong(t.get("uid"))).put("name", me.getString("name"))));
		else if ("status.set".equals(q.p("method"))) {
			String s = q.p("status", "");
			if (s.isEmpty() || s.codePointCount(0, s.length()) > 140)
				err = new JSONObject().put("error_code", 10600).put("error_msg", "status is too long or empty");
			else {
				store("weibo_post", q, "platform", "renren", "uid", t.get("uid"));
				r.json(new JSONObject().put("result", 1));
			}
		} else
			err = new JSONObject().put("error_code", 3).put("error_msg", "Unknown method");
		if (err != null)
			r.json(err.put("request_args", new JSONArray()));
	}

	static String platform(String host) {
		switch (host) {
		case "api.weibo.com":
			return "sina";
		case "open.t.qq.com":
			return "tencent";
		case "api.t.163.com":
			return "163";
		case "graph.renren.com":
		case "api.renren.com":
			return "renren";
		}
		return null;
	}

	static JSONObject account(String pf) throws Exception {
		return dataObject("weibo", "accounts.json").getJSONObject(pf);
	}

	/** the token given out on this platform, or null */
	static Map<String, String> token(String pf, String tok) {
		// A stored token matches for as long as the store keeps it, because the expires_in sent in
		// the redirect is never checked here. The real platforms reject a token once that time has
		// run out.
		for (Map<String, String> t : snapshot("weibo_token"))
			if (t.get("platform").equals(pf) && t.get("access_token").equals(tok))
				return t;
		return null;
	}

	static List<Map<String, String>> snapshot(String kind) {
		List<Map<String, String>> l = posted(kind);
		synchronized (l) {
			return new ArrayList<Map<String, String>>(l);
		}
	}

	static JSONObject ok() throws Exception {
		return new JSONObject().put("ret", 0).put("errcode", 0).put("msg", "ok");
	}

	/** each platform's error reply */
	static boolean error(String pf, Reply r, int code, String msg) throws Exception {
		if (pf.equals("tencent"))
			r.json(new JSONObject().put("ret", code == 21332 ? 3 : 4).put("errcode", code).put("msg", msg));
		else
			r.status(code == 21332 ? 401 : 400).json(new JSONObject().put("error", msg).put("error_code", code));
		return true;
	}

	static String form(Request q) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : q.params.entrySet())
			if (!e.getKey().equals("action"))
				sb.append(sb.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
		return sb.toString();
	}
}
