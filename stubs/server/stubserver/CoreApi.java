/*
 * Part of the replacement server (see ReplacementServer): stands in for the company's core endpoints -
 * the business contact and intro (api.portal.example m=business), the qualification record and page
 * (company.portal.example / data.example ...DocIden.do), the update check and its download
 * (update.portal.example/appupdate.do), the advert messages (m=app_promotion&a=get_msg) and the car-cost
 * factors (m=app_car&a=get_car_factor), from data/core/.
 */
package stubserver;

import org.json.JSONObject;

public class CoreApi extends Api {

	public boolean answer(Request q, Reply r) throws Exception {
		JSONObject c;
		switch (q.route()) {
		case "/api.php?m=business&a=intro":
			c = company(q.p("baikeid"));
			r.json(c == null ? envelope(0, "no such company") : envelope(1, c.getJSONObject("intro")));
			return true;
		case "/api.php?m=business&a=aboutme":
			c = company(q.p("baikeid"));
			if (c == null)
				r.json(envelope(0, "no such company"));
			else {
				JSONObject i = c.getJSONObject("intro");
				r.json(envelope(1, new JSONObject().put("name", i.get("name")).put("logo", i.get("logo")).put("about", i.get("about"))));
			}
			return true;
		case "/api.php?m=app_promotion&a=get_msg":
			c = company(q.p("baikeid"));
			r.json(c == null ? envelope(0, "no such company") : envelope(1, c.getJSONArray("messages")));
			return true;
		case "/api.php?m=app_car&a=get_car_factor":
			r.json(company(q.p("baikeid")) == null ? envelope(0, "no such company") : envelope(1, dataObject("core", "car_factor.json")));
			return true;
		case "/dataModuleByDocIden.do":
			JSONObject d = qualification(q.p("dociden"));
			r.json(d == null ? envelope(-1, null) : envelope(1, d.toString()));
			return true;
		case "/dataModuleApiByDocIden.do":
			d = qualification(q.p("dociden"));
			if (d == null)
				r.status(404).html("<html><body><p>No qualification on record for " + esc(q.p("dociden", "")) + ".</p></body></html>");
			else
				r.html(page(d));
			return true;
		case "/appupdate.do":
			r.json(update(q));
			return true;
		}
		return false;
	}

	/** the company whose baike id is given, or null */
	static JSONObject company(String baikeId) throws Exception {
		JSONObject c = dataObject("core", "company.json");
		return c.getString("baikeid").equals(baikeId) ? c : null;
	}

	/** the registration record of the company whose docidcn is given, or null */
	static JSONObject qualification(String docIden) throws Exception {
		JSONObject c = dataObject("core", "company.json");
		return c.getJSONObject("intro").getString("docidcn").equals(docIden) ? c.getJSONObject("qualification") : null;
	}

	static final String[][] LABELS = { { "chinese_name", "企业名称" }, { "registration_number", "注册号" },
			{ "representative", "法定代表人" }, { "capital", "注册资本" }, { "property", "企业类型" },
			{ "manage_scope", "经营范围" }, { "address", "住所" }, { "authorities", "登记机关" },
			{ "register_time", "成立日期" }, { "endtime", "营业期限至" }, { "operating_status", "经营状态" } };

	static String page(JSONObject d) throws Exception {
		StringBuilder sb = new StringBuilder("<html><head><meta charset=\"UTF-8\"><meta name=\"viewport\" content=\"width=device-width\">"
				+ "<title>企业资质</title></head><body><table>");
		for (String[] l : LABELS)
			sb.append("<tr><th align=\"left\">").append(l[1]).append("</th><td>").append(esc(d.getString(l[0]))).append("</td></tr>");
		return sb.append("</table></body></html>").toString();
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** status 1 with the newer version when the caller's versioncode is older, 2 when it is current, 0 on a bad request */
	static JSONObject update(Request q) throws Exception {
		JSONObject u = dataObject("core", "update.json");
		int have = q.i("versioncode", -1);
		if (have < 0 || !u.getString("packagename").equals(q.p("packagename")) || !"android".equals(q.p("os")))
			return envelope(0, "unknown package or version");
		if (have >= u.getInt("versioncode"))
			return envelope(2, null);
		return envelope(1, new JSONObject().put("appversion", u.get("appversion")).put("appname", u.get("appname"))
				.put("updatecontent", u.get("updatecontent")).put("downloadurl", "http://" + q.host + "/files/core/" + u.getString("file")));
	}
}
