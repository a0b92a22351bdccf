/*
 * Part of the replacement server (see ReplacementServer): stands in for the company's passport (login,
 * automatic login, logout, registration by e-mail or phone, SMS codes, new password) on the passport hosts,
 * and for the member card calls of api.example (card type, member info, application), from data/account/.
 * Users are the ones in users.json plus those registered since; passwords are kept as the md5 the login sends.
 */
package stubserver;

import com.sun.net.httpserver.HttpsExchange;
import java.util.List;
import java.util.Map;
import java.util.Random;
import org.json.JSONArray;
import org.json.JSONObject;

public class AccountApi extends Api {

	static final String PRIVATE_KEY = "PRIVATE_KEY_PLACEHOLDER";
	static final String SALT = "YOUR_SIGN_SALT";

	public boolean answer(Request q, Reply r) throws Exception {
		if (q.host.startsWith("passport.") && q.path.startsWith("/mobile/"))
			return passport(q, r, q.path.substring(8));
		if (!q.host.equals("api.example"))
			return false;
		switch (q.route()) {
		case "/api.php?m=baike&a=get_qiye_vip_type":
			JSONObject types = dataObject("account", "vip.json").getJSONObject("types");
			String b = q.p("baike_id", "");
			r.json(types.has(b) ? envelope(1, new JSONObject().put("type", types.getInt(b))) : envelope(0, null).put("msg", "企业不存在"));
			return true;
		case "/api.php?m=app_car&a=get_member_info":
			Map<String, String> m = member(q.p("baikeid", ""), q.p("userid", ""));
			JSONObject v = new JSONObject().put("status", m == null ? "4" : m.get("status"));
			for (String k : new String[] { "cardname", "cardnum", "endtime", "reason", "name", "telephone", "remark" })
				if (m != null && m.get(k) != null)
					v.put(k, m.get(k));
			r.json(envelope(1, v));
			return true;
		case "/api.php?m=app_car&a=apply_member":
			String sign = md5(url(q) + "?m=app_car&a=apply_member&datatype=json&baikeid=" + q.p("baikeid") + "&name=" + q.p("name")
					+ "&userid=" + q.p("userid") + "&telephone=" + q.p("telephone") + "&remark=" + q.p("remark") + SALT);
			if (!sign.equals(q.p("sign")))
				r.json(msg(0, "签名错误"));
			else if (q.p("name", "").trim().isEmpty() || q.p("telephone", "").trim().isEmpty() || q.p("userid", "").isEmpty())
				r.json(msg(0, "请填写姓名和手机号"));
			else {
				store("apply_member", q, "status", "2");
				r.json(msg(1, "申请已提交"));
			}
			return true;
		}
		return false;
	}

	boolean passport(Request q, Reply r, String call) throws Exception {
		JSONObject u;
		switch (call) {
		case "login.do":
			u = user(q.p("email", "").trim());
			if (u == null)
				r.json(msg(0, "账号不存在"));
			else if (!u.getString("pwd").equals(q.p("password")))
				r.json(msg(0, "账号或密码错误"));
			else
				r.json(msg(1, "登录成功").put("value", value(u)));
			return true;
		case "autoLogin.do":
			u = null;
			for (JSONObject v : users())
				if (value(v).getString("hduser").equals(q.p("hduser")))
					u = v;
			r.json(u == null ? msg(0, "请重新登录") : msg(1, "登录成功").put("value", value(u)));
			return true;
		case "logout.do":
			store("logout", q);
			r.json(msg(1, "已注销"));
			return true;
		case "registerAndLogin.do":
			if (!signed(q, "email", "password", "nick", "id", "mobileType", "sourceId"))
				r.json(msg(0, "签名错误"));
			else if (q.p("email", "").isEmpty() || q.p("password", "").isEmpty() || q.p("nick", "").isEmpty())
				r.json(msg(0, "请输入账号、昵称和密码"));
			else if (user(q.p("email")) != null)
				r.json(msg(-1, q.has("capcha") ? "该号码已注册" : "该邮箱已注册"));
			else if (q.has("capcha") && !q.p("capcha").equals(code(q.p("email"), "Register")))
				r.json(msg(0, "验证码错误"));
			else {
				store("user", q, "pwd", md5(q.p("password")), "userId", String.valueOf(1000 + posted("user").size() + 1));
				r.json(msg(1, "注册成功").put("value", value(user(q.p("email")))));
			}
			return true;
		case "mobilecapcha.do":
			String phone = q.p("phone", ""), type = q.p("capchaType", "");
			if (!signed(q, "capchaSource", "capchaType", "id", "mobileType", "phone", "sourceId"))
				r.json(msg(0, "签名错误"));
			else if (!phone.matches("1\\d{10}"))
				r.json(msg(0, "手机号码不正确"));
			else if (type.equals("Register") && user(phone) != null)
				r.json(msg(-8, "该号码已注册"));
			else if (type.equals("FindPassword") && user(phone) == null)
				r.json(msg(0, "该号码尚未注册"));
			else {
				String code = String.valueOf(100000 + new Random().nextInt(900000));
				store("mobilecapcha", q, "code", code);
				// No SMS is sent by this server: the code is only written to the log, while the
				// reply reads as if a message went out.
				log("SMS code for " + phone + " (" + type + "): " + code);
				int sent = 0;
				for (Map<String, String> w : posted("mobilecapcha"))
					if (phone.equals(w.get("phone")))
						sent++;
				// leftTimes counts down from 5 over every code ever stored for this phone,
				// whatever its purpose. nextGetTiming and validMinutes are fixed values, and no
				// wait or expiry is enforced, since code() accepts the latest code regardless of
				// when it was sent.
				r.json(msg(1, "验证码已发送").put("value", new JSONObject().put("leftTimes", String.valueOf(Math.max(0, 5 - sent)))
						.put("nextGetTiming", "60").put("validMinutes", "30")));
			}
			return true;
		case "getPwd.do":
			if (!signed(q, "id", "mobileType", "password", "phone", "sourceId"))
				r.json(msg(0, "签名错误"));
			else if (user(q.p("phone", "")) == null)
				r.json(msg(0, "该号码尚未注册"));
			else if (!q.p("capcha", "").equals(code(q.p("phone"), "FindPassword")))
				r.json(msg(0, "验证码错误"));
			else if (q.p("password", "").isEmpty())
				r.json(msg(0, "请输入密码"));
			else {
				store("getPwd", q, "pwd", md5(q.p("password")));
				r.json(msg(1, "密码设置成功"));
			}
			return true;
		}
		return false;
	}

	/** the request's own URL, as the app puts it in front of a sign */
	static String url(Request q) {
		return (q.x instanceof HttpsExchange ? "https://" : "http://") + q.host + q.path;
	}

	/** the sign the app makes: md5 of url?k1=v1&...&privateKey=..., raw values in the given order */
	static boolean signed(Request q, String... keys) {
		StringBuilder sb = new StringBuilder(url(q)).append('?');
		for (String k : keys)
			sb.append(k).append('=').append(q.p(k)).append('&');
		return md5(sb.append("privateKey=").append(PRIVATE_KEY).toString()).equals(q.p("sign"));
	}

	static JSONObject msg(int status, String msg) throws Exception {
		return envelope(status, null).put("msg", msg);
	}

	/** the users: users.json, then those registered, with the last password set by getPwd.do */
	static List<JSONObject> users() throws Exception {
		List<JSONObject> list = new java.util.ArrayList<JSONObject>();
		JSONArray seed = dataArray("account", "users.json");
		for (int i = 0; i < seed.length(); i++)
			list.add(seed.getJSONObject(i));
		for (Map<String, String> w : posted("user"))
			list.add(new JSONObject(w));
		for (JSONObject u : list)
			for (Map<String, String> w : posted("getPwd"))
				if (u.getString("email").equals(w.get("phone")))
					u.put("pwd", w.get("pwd"));
		return list;
	}

	static JSONObject user(String account) throws Exception {
		for (JSONObject u : users())
			if (u.getString("email").equals(account))
				return u;
		return null;
	}

	static JSONObject value(JSONObject u) throws Exception {
		String id = u.getString("userId");
		return new JSONObject().put("hduser", md5("hduser" + id + u.getString("email"))).put("userId", id)
				.put("userIden", md5(id)).put("userNick", u.getString("nick"));
	}

	/** the last SMS code sent to a phone for a purpose, or null */
	static String code(String phone, String type) {
		String code = null;
		for (Map<String, String> w : posted("mobilecapcha"))
			if (w.get("phone").equals(phone) && type.equals(w.get("capchaType")))
				code = w.get("code");
		return code;
	}

	/** a user's last application, else the member record in vip.json, or null */
	static Map<String, String> member(String baikeId, String userId) throws Exception {
		Map<String, String> m = null;
		JSONArray seed = dataObject("account", "vip.json").getJSONArray("members");
		for (int i = 0; i < seed.length(); i++) {
			JSONObject o = seed.getJSONObject(i);
			if (o.getString("baikeid").equals(baikeId) && o.getString("userid").equals(userId)) {
				m = new java.util.LinkedHashMap<String, String>();
				for (String k : o.keySet())
					m.put(k, o.getString(k));
			}
		}
		for (Map<String, String> w : posted("apply_member"))
			if (baikeId.equals(w.get("baikeid")) && userId.equals(w.get("userid")))
				m = w;
		return m;
	}
}
