/*
 * Part of the replacement server (see ReplacementServer): stands in for the company's article endpoints -
 * promotions on api.portal.example (m=app_promotion&a=get_image, current or past by isexpired), article
 * categories and article lists (m=category&a=list, m=article&a=list / a=new), the article page on
 * www1.vallavex.com (m=article&a=view2, HTML calling the app's artShowAction bridge) and the article images
 * on att.welnetro.com - from data/articles/.
 */
package stubserver;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

public class ArticlesApi extends Api {

	public boolean answer(Request q, Reply r) throws Exception {
		if (q.host.equals("att.welnetro.com")) {
			File f = dataFile("articles", "images/" + new File(q.path).getName());
			if (!q.path.startsWith("/upload/") || !f.isFile())
				return false;
			r.bytes("image/png", Files.readAllBytes(f.toPath()));
			return true;
		}
		switch (q.route()) {
		case "/api.php?m=app_promotion&a=get_image":
			r.json(envelope(1, page(promotions(q.p("baikeid", ""), "1".equals(q.p("isexpired"))), q, 10)));
			return true;
		case "/api.php?m=category&a=list":
			JSONArray cats = new JSONArray();
			for (JSONObject c : list("categories.json"))
				if (String.valueOf(c.get("baike_id")).equals(q.p("baike_id")))
					cats.put(c);
			r.json(envelope(1, cats));
			return true;
		case "/api.php?m=article&a=list":
		case "/api.php?m=article&a=new":
			List<JSONObject> arts = articles(q.p("baike_id", ""), q.p("a").equals("list") ? q.p("category_id", "") : null);
			JSONArray rows = new JSONArray();
			JSONArray on = page(arts, q, 10);
			for (int i = 0; i < on.length(); i++) {
				JSONObject a = new JSONObject(on.get(i).toString());
				a.remove("content");
				a.remove("category_id");
				a.remove("baike_id");
				rows.put(a);
			}
			r.json(envelope(1, new JSONObject().put("count", arts.size()).put("articlelist", rows)));
			return true;
		case "/api.php?m=article&a=view2":
			for (JSONObject a : articles(q.p("baike_id", ""), null))
				if (String.valueOf(a.getInt("id")).equals(q.p("article_id")))
					return articlePage(a, q, r);
			r.status(404).html("<html><body>No such article</body></html>");
			return true;
		}
		return false;
	}

	/** the site's promotions, newest first: current ones (end_time to come) or past ones */
	static List<JSONObject> promotions(String baikeId, boolean past) throws Exception {
		long now = System.currentTimeMillis() / 1000;
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject p : list("promotions.json"))
			if (p.getString("baikeid").equals(baikeId) && (p.getLong("end_time") < now) == past) {
				p.remove("end_time");
				out.add(p);
			}
		newestFirst(out, "publish_time");
		return out;
	}

	/** the site's articles, newest first, of one category when categoryId is not null */
	static List<JSONObject> articles(String baikeId, String categoryId) throws Exception {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject a : list("articles.json"))
			if (String.valueOf(a.get("baike_id")).equals(baikeId)
					&& (categoryId == null || String.valueOf(a.get("category_id")).equals(categoryId)))
				out.add(a);
		newestFirst(out, "last_update_date");
		return out;
	}

	/** the article page: its text, its picture for the image viewer and its share data for the bridge */
	static boolean articlePage(JSONObject a, Request q, Reply r) throws Exception {
		String img = a.getString("image_url");
		String url = "http://www1.vallavex.com/api.php?m=article&a=view2&baike_id=" + q.p("baike_id") + "&article_id=" + a.getInt("id");
		r.html("<html><head><meta charset=\"utf-8\"><title>" + esc(a.getString("title")) + "</title></head><body>\n<h3>"
				+ esc(a.getString("title")) + "</h3>\n<p>" + a.getLong("views") + " views</p>\n"
				+ (img.isEmpty() ? "" : "<img src=\"" + esc(img) + "\" onclick=\"artShowAction.showImg(this.src)\">\n")
				+ "<p>" + esc(a.getString("content")) + "</p>\n<script>\nvar s = window.artShowAction;\nif (s) {\n"
				+ " s.getArticleTitle(encodeURIComponent(" + JSONObject.quote(a.getString("title")) + "));\n"
				+ " s.getArticleSummary(encodeURIComponent(" + JSONObject.quote(a.getString("summary")) + "));\n"
				+ " s.getArticleDomain(" + JSONObject.quote(url) + ");\n s.getArticleImageUrl(" + JSONObject.quote(img) + ");\n}\n"
				+ "</script>\n</body></html>\n");
		return true;
	}

	static List<JSONObject> list(String file) throws Exception {
		JSONArray a = dataArray("articles", file);
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (int i = 0; i < a.length(); i++)
			out.add(a.getJSONObject(i));
		return out;
	}

	static void newestFirst(List<JSONObject> l, final String key) {
		Collections.sort(l, new Comparator<JSONObject>() {
			public int compare(JSONObject x, JSONObject y) {
				return Long.compare(Long.parseLong(y.optString(key, "0")), Long.parseLong(x.optString(key, "0")));
			}
		});
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
