/*
 * Part of the replacement server (see ReplacementServer): stands in for the company's core endpoints on
 * api.portal.example / update.portal.example / qiye.encyclo.example - the business contact and intro, the
 * qualification page, the update check and its download, the advert messages - from data/core/.
 */
package stubserver;

import org.json.JSONObject;

public class CoreApi extends Api {

	public boolean answer(Request q, Reply r) throws Exception {
		switch (q.route()) {
		case "/api.php?m=business&a=intro":
			JSONObject c = company(q.p("baikeid"));
			r.json(c == null ? envelope(0, "no such company") : envelope(1, c.getJSONObject("intro")));
			return true;
		}
		return false;
	}

	/** the company whose baike id is given, or null */
	static JSONObject company(String baikeId) throws Exception {
		JSONObject c = dataObject("core", "company.json");
		return c.getString("baikeid").equals(baikeId) ? c : null;
	}
}
