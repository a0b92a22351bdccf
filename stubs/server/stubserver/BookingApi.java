/*
 * Part of the replacement server (see ReplacementServer): stands in for the company's booking endpoints
 * (any host): m=app_reserve a=get_reserve_type / get_reserve_tips from data/booking/types.json (id, type, desc),
 * a=save (POST, md5 sign recomputed with the app's salt; kept as kind "app_reserve") and m=baike
 * a=get_reserve_history (the stored bookings of the userid, else of the uuid, newest first, paged by count/page;
 * shop names from data/shops/shops.json).
 */
package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;

public class BookingApi extends Api {

	/**
	 * Start of the string whose md5, with SALT appended, must equal the sign parameter of a save
	 * request.
	 */
	static final String SIGN_URL = "http://www1.reserve-api.example/api.php?m=app_reserve&a=save&datatype=json";
	static final String SALT = "YOUR_SIGN_SALT";

	/**
	 * Routes on the m and a parameters, not the path, so any host or path matches. Unknown routes
	 * return false so another module can answer. types.json is read on every call.
	 */
	public boolean answer(Request q, Reply r) throws Exception {
		String route = q.p("m", "") + "/" + q.p("a", "");
		JSONArray types = dataArray("booking", "types.json");
		if (route.equals("app_reserve/get_reserve_type") || route.equals("app_reserve/get_reserve_tips")) {
			// Tips rename type to category and keep desc. For example,
			// {"id":"2","type":"X","desc":"D"} becomes {"id":"2","category":"X","desc":"D"}, while
			// the type list gives {"id":"2","type":"X"}.
			boolean tips = route.endsWith("tips");
			JSONArray value = new JSONArray();
			for (int i = 0; i < types.length(); i++) {
				JSONObject t = types.getJSONObject(i);
				value.put(tips ? new JSONObject().put("id", t.get("id")).put("category", t.get("type")).put("desc", t.get("desc"))
						: new JSONObject().put("id", t.get("id")).put("type", t.get("type")));
			}
			r.json(envelope(1, value));
		} else if (route.equals("app_reserve/save")) {
			// Fields are joined raw, not URL-encoded, in a fixed order. remark and id are appended
			// only when non-empty.
			String s = SIGN_URL + "&baikeid=" + q.p("baikeid", "") + "&name=" + q.p("name", "") + "&telephone="
					+ q.p("telephone", "") + "&count=" + q.p("count", "") + (q.p("remark", "").isEmpty() ? "" : "&remark=" + q.p("remark"))
					+ (q.p("id", "").isEmpty() ? "" : "&id=" + q.p("id"));
			// The sign check comes before the blank-field check. The first save gets no "1",
			// because the list size is read before store adds the entry. These replies carry
			// status and msg without an envelope.
			if (!q.method.equals("POST") || !md5(s + SALT).equals(q.p("sign")))
				r.json(new JSONObject().put("status", 0).put("msg", "签名错误，预约未提交"));
			else if (q.p("name", "").trim().isEmpty() || q.p("telephone", "").trim().isEmpty())
				r.json(new JSONObject().put("status", 0).put("msg", "姓名和手机号不能为空"));
			else
				r.json(new JSONObject().put("status", 1).put("msg", "预约成功，编号" + store("app_reserve", q, "no",
						String.valueOf(posted("app_reserve").size() + 1), "typeid", q.p("id", "")).get("no")));
		} else if (route.equals("baike/get_reserve_history")) {
			// Bookings match the userid when one is given, else the uuid. With neither, nothing
			// matches.
			String user = q.p("userid", ""), who = user.isEmpty() ? "uuid" : "userid", me = user.isEmpty() ? q.p("uuid", "") : user;
			JSONArray shops = dataArray("shops", "shops.json");
			List<JSONObject> mine = new ArrayList<JSONObject>();
			// Loops over a copy of the shared list of kept bookings.
			for (Map<String, String> b : new ArrayList<Map<String, String>>(posted("app_reserve"))) {
				if (me.isEmpty() || !me.equals(b.get(who)) || !q.p("baike_id", "").equals(b.get("baikeid")))
					continue;
				// Until a shop or type matches below, name, address and type stay blank. Status is
				// always 待确认.
				JSONObject h = new JSONObject().put("id", b.get("no")).put("shopid", b.getOrDefault("shopid", "")).put("name", "")
						.put("address", "").put("status", "待确认").put("type", "").put("remarks", b.getOrDefault("remark", ""))
						.put("time", b.get("time"));
				for (int i = 0; i < shops.length(); i++)
					if (shops.getJSONObject(i).getString("id").equals(b.get("shopid")))
						h.put("name", shops.getJSONObject(i).getString("name")).put("address", shops.getJSONObject(i).getString("address"));
				for (int i = 0; i < types.length(); i++)
					if (types.getJSONObject(i).getString("id").equals(b.get("typeid")))
						h.put("type", types.getJSONObject(i).getString("type"));
				// Inserting at 0 reverses the stored order, so the newest comes first.
				mine.add(0, h);
			}
			r.json(envelope(1, page(mine, q, 10)).put("msg", ""));
		} else
			return false;
		return true;
	}
}
