/*
 * Part of the replacement server (see ReplacementServer): stands in for the feedback SDK's host
 * (feedback.umeng.example) that the feedback stand-in (stubs/sdk/com/feedback/ui/SendFeedback) posts to.
 * POST /feedback with content (and app) keeps the write as kind "feedback"; an empty content is refused.
 */
package stubserver;

public class FeedbackApi extends Api {

	public boolean answer(Request q, Reply r) throws Exception {
		if (!q.host.equals("feedback.umeng.example") || !q.path.equals("/feedback"))
			return false;
		if (!q.method.equals("POST"))
			r.status(405).text("POST only");
		else if (q.p("content", "").trim().isEmpty())
			r.status(400).json(envelope(0, "empty content"));
		else
			r.json(envelope(1, store("feedback", q).get("id")));
		return true;
	}
}
