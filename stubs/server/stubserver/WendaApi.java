/*
 * Part of the replacement server (see ReplacementServer): stands in for the company's Q&A endpoints -
 * question_list and answered_list (api.portal.example), question_add (api.example), qa_info and answering
 * (www1.wiki-api.example), answer_comment_list (api.portal.example) - from data/wenda/questions.json (per baike
 * id: questions with their answers and the answers' comments)
 * plus the stored writes "question_add" and "answering", newest first. Posts carry the app's md5 sign.
 */
package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves the question-and-answer routes from questions.json merged with what earlier question_add
 * and answering posts put in the store. questions() and answers() list the stored entries first,
 * newest first, then the file's entries, while question() and comments() search across every baike
 * id in the file. The two write routes check the md5 sign through signError() before validating
 * and storing, and every route replies through envelope() with a msg field.
 */
public class WendaApi extends Api {

	static final String SALT = "SIGN_SALT_PLACEHOLDER";
	/** answers on qa_info's first page: the app's wenda_answer_list_per_count */
	static final int FIRST_PAGE = 10;

	public boolean answer(Request q, Reply r) throws Exception {
		switch (q.route()) {
		case "/api.php?m=ask&a=question_list":
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (JSONObject o : questions(q.p("baikeid", "")))
				list.add(head(o).put("id", o.getInt("id")).put("usernick", o.getString("usernick")).put("reply_total", answers(o).size()));
			r.json(envelope(1, new JSONObject().put("list", page(list, q, 10))).put("msg", ""));
			return true;
		case "/api.php?m=ask&a=qa_info":
			JSONObject o = question(q.i("questionid", 0));
			if (o == null) {
				r.json(envelope(0, null).put("msg", "问题不存在"));
				return true;
			}
			List<JSONObject> a = answers(o);
			JSONArray first = new JSONArray();
			for (int i = 0; i < Math.min(FIRST_PAGE, a.size()); i++)
				first.put(a.get(i));
			r.json(envelope(1, head(o).put("question_usernick", o.getString("usernick")).put("reply_total", a.size())
					.put("accept_total", 0).put("answerlist", first)).put("msg", ""));
			return true;
		case "/api.php?m=ask&a=answered_list":
			o = question(q.i("questionid", 0));
			r.json(o == null ? envelope(0, null).put("msg", "问题不存在") : envelope(1, page(answers(o), q, 10)).put("msg", ""));
			return true;
		case "/api.php?m=ask&a=answer_comment_list":
			JSONArray c = comments(q.i("answerid", 0));
			r.json(c == null ? envelope(0, null).put("msg", "回答不存在") : envelope(1, page(c, q, 10)).put("msg", ""));
			return true;
		case "/api.php?m=ask&a=question_add":
			String err = signError(q, "question", "tags", "baikeid", "userid", "sid", "product_code", "datatype");
			if (err == null && q.p("question", "").trim().isEmpty())
				err = "请输入问题内容";
			if (err == null)
				store("question_add", q, "id", String.valueOf(posted("question_add").size() + 1), "question_time", now());
			r.json(envelope(err == null ? 1 : 0, null).put("msg", err == null ? "提问成功" : err));
			return true;
		case "/api.php?m=ask&a=answering":
			err = signError(q, "userid", "sid", "product_code", "content", "questionid", "datatype");
			if (err == null && question(q.i("questionid", 0)) == null)
				err = "问题不存在";
			if (err == null && q.p("content", "").trim().isEmpty())
				err = "请输入回复内容";
			if (err == null)
				store("answering", q, "answer_id", String.valueOf(1000 + posted("answering").size() + 1), "answer_time", now());
			r.json(envelope(err == null ? 1 : 0, null).put("msg", err == null ? "回复成功" : err));
			return true;
		}
		return false;
	}

	/** the app's sign: md5 of the URL with m, a and the given fields in this order (userid only when sent) plus the salt */
	static String signError(Request q, String... fields) {
		StringBuilder s = new StringBuilder("http://" + q.host + q.path + "?m=" + q.p("m") + "&a=" + q.p("a"));
		for (String f : fields)
			if (q.has(f))
				s.append('&').append(f).append('=').append(q.p(f));
		return md5(s + SALT).equals(q.p("sign")) ? null : "签名错误";
	}

	/** the fields every question shows */
	static JSONObject head(JSONObject o) throws Exception {
		return new JSONObject().put("question", o.getString("question")).put("question_time", o.getString("question_time"))
				.put("referer", o.optString("referer", "web")).put("sid", o.optString("sid")).put("isedit", "0").put("tags", o.optString("tags"));
	}

	/** a company's questions, the posted ones first (newest first) */
	static List<JSONObject> questions(String baikeId) throws Exception {
		List<JSONObject> out = new ArrayList<JSONObject>();
		List<Map<String, String>> added = posted("question_add");
		synchronized (added) {
			for (int i = added.size() - 1; i >= 0; i--) {
				Map<String, String> w = added.get(i);
				if (w.get("baikeid").equals(baikeId))
					out.add(new JSONObject().put("id", Integer.parseInt(w.get("id"))).put("question", w.get("question").trim())
							.put("usernick", w.containsKey("userid") ? "会员" + w.get("userid") : "游客").put("question_time", w.get("question_time"))
							.put("referer", "android").put("sid", w.get("sid")).put("tags", w.get("tags")).put("answers", new JSONArray()));
			}
		}
		JSONArray data = dataObject("wenda", "questions.json").optJSONArray(baikeId);
		for (int i = 0; data != null && i < data.length(); i++)
			out.add(data.getJSONObject(i));
		return out;
	}

	static JSONObject question(int id) throws Exception {
		JSONObject all = dataObject("wenda", "questions.json");
		for (java.util.Iterator<String> k = all.keys(); k.hasNext();)
			for (JSONObject o : questions(k.next()))
				if (o.getInt("id") == id)
					return o;
		return null;
	}

	/** a question's answers, the posted ones first (newest first), with every field the app reads */
	static List<JSONObject> answers(JSONObject o) throws Exception {
		List<JSONObject> out = new ArrayList<JSONObject>();
		List<Map<String, String>> added = posted("answering");
		synchronized (added) {
			for (int i = added.size() - 1; i >= 0; i--) {
				Map<String, String> w = added.get(i);
				if (w.get("questionid").equals(String.valueOf(o.getInt("id"))))
					out.add(answer(Integer.parseInt(w.get("answer_id")), w.get("content").trim(),
							w.containsKey("userid") ? "会员" + w.get("userid") : "游客", w.get("answer_time"), w.get("sid")));
			}
		}
		JSONArray a = o.getJSONArray("answers");
		for (int i = 0; i < a.length(); i++) {
			JSONObject d = a.getJSONObject(i);
			out.add(answer(d.getInt("answer_id"), d.getString("answer"), d.getString("answer_nick"), d.getString("answer_time"), "")
					.put("comment_total", d.optJSONArray("comments") == null ? 0 : d.getJSONArray("comments").length()));
		}
		return out;
	}

	/** an answer's comments, oldest first, with every field the app reads (a posted answer has none); null when no such answer */
	static JSONArray comments(int answerId) throws Exception {
		if (!where("answering", "answer_id", String.valueOf(answerId)).isEmpty())
			return new JSONArray();
		JSONObject all = dataObject("wenda", "questions.json");
		for (java.util.Iterator<String> k = all.keys(); k.hasNext();) {
			JSONArray qs = all.getJSONArray(k.next());
			for (int i = 0; i < qs.length(); i++) {
				JSONArray a = qs.getJSONObject(i).getJSONArray("answers");
				for (int j = 0; j < a.length(); j++)
					if (a.getJSONObject(j).getInt("answer_id") == answerId) {
						JSONArray d = a.getJSONObject(j).optJSONArray("comments"), out = new JSONArray();
						for (int n = 0; d != null && n < d.length(); n++)
							out.put(d.getJSONObject(n).put("referer", "android").put("sid", ""));
						return out;
					}
			}
		}
		return null;
	}

	static JSONObject answer(int id, String text, String nick, String time, String sid) throws Exception {
		return new JSONObject().put("answer_id", id).put("answer", text).put("answer_nick", nick).put("answer_time", time)
				.put("accept_state", 0).put("vote_total", 0).put("comment_total", 0).put("referer", "android").put("sid", sid).put("isedit", "0");
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}
}
