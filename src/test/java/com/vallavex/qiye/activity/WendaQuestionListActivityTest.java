/*
 * Opens the Q&A list as the 401 tab and walks it through its first page, loading more, refusing an
 * empty question, posting a question, and the booking and phone buttons. Its openTab, pull and
 * asked helpers are also used by WendaAnswerListActivityTest. The stub server keeps questions
 * posted earlier in the run, so expected totals add asked() to the 12 seeded questions.
 */
package com.vallavex.qiye.activity;

import static com.vallavex.qiye.activity.ScreenSteps.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.vallavex.qiye.model.WendaQuestion;
import com.vallavex.qiye.syzx.R;
import com.vallavex.qiye.view.PullToRefreshListView;

import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.ReplacementServer;

/** Job 6: the Q&A tab (menu code 401) against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class WendaQuestionListActivityTest {

	@BeforeClass
	public static void server() {
		ReplacementServer.ensureStarted();
	}

	/** the activity as TabActivity starts it for menu code 401 */
	static WendaQuestionListActivity openTab() throws Exception {
		// The extras copy those of the tab: the name, empty category and article ids, type 1, code
		// 401 and the TabActivity flag.
		Intent i = new Intent().putExtra("name", "讨论区").putExtra("category_id", "").putExtra("article_id", "")
				.putExtra("type", 1).putExtra("code", "401").putExtra("TabActivity", true);
		WendaQuestionListActivity a = Robolectric.buildActivity(WendaQuestionListActivity.class, i.setClass(
				org.robolectric.RuntimeEnvironment.getApplication(), WendaQuestionListActivity.class)).setup().get();
		ListView list = ((PullToRefreshListView) a.findViewById(R.id.listview_question_list)).getRefreshableView();
		// Returns only once the first page has laid out rows.
		until(() -> list.getChildCount() > 0);
		return a;
	}

	/** a pull on the pull-to-refresh view, from y0 to y1 */
	static void pull(Activity a, int id, float y0, float y1) {
		View v = a.findViewById(id);
		long t = SystemClock.uptimeMillis();
		// Sends four events, all with the same timestamp and at x 100: down at y0, a move to the
		// midpoint, a move to y1, then up at y1; 200 to 10 moves through 105, and a y0 greater
		// than y1 is an upward pull.
		for (float[] e : new float[][] { { MotionEvent.ACTION_DOWN, y0 }, { MotionEvent.ACTION_MOVE, (y0 + y1) / 2 },
				{ MotionEvent.ACTION_MOVE, y1 }, { MotionEvent.ACTION_UP, y1 } })
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, (int) e[0], 100, e[1], 0));
		// Idling the main looper runs what the gesture posted before the caller checks the views.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static int asked() {
		int n = 0;
		for (Map<String, String> w : ReplacementServer.posted("question_add"))
			n += "1001".equals(w.get("baikeid")) ? 1 : 0;
		return n;
	}

	@Test
	public void listsLoadsMoreAsksBooksAndCalls() throws Exception {
		WendaQuestionListActivity a = openTab();
		ListView list = ((PullToRefreshListView) a.findViewById(R.id.listview_question_list)).getRefreshableView();
		// The first page holds 10 rows.
		assertEquals(10, list.getAdapter().getCount());
		int total = 12 + asked();
		// The seeded first question is at the top only while no question has been posted in this
		// run.
		if (asked() == 0)
			assertEquals("新车首保需要带哪些证件？", ((TextView) list.getChildAt(0).findViewById(R.id.txt_question_content)).getText().toString());

		// load more: pull up with the last row on screen
		list.setSelection(9);
		shadowOf(Looper.getMainLooper()).idle();
		pull(a, R.id.listview_question_list, 200, 10);
		// Page two brings the count up to the total, capped at 20: 12 seeded questions give 12,
		// while a total of 25 would give 20.
		until(() -> list.getAdapter().getCount() == Math.min(20, total));

		// an empty question is refused
		a.findViewById(R.id.btn_ask).performClick();
		assertEquals("请输入要咨询的问题！", ShadowToast.getTextOfLatestToast());
		// The empty ask added no question on the server.
		assertEquals(total - 12, asked());

		// a question is posted signed (the server keeps only signed ones) and heads the reloaded list
		String q = "刹车片多久换一次？";
		((TextView) a.findViewById(R.id.edit_question_content)).setText(q);
		a.findViewById(R.id.btn_ask).performClick();
		until(() -> "发表咨询成功".equals(ShadowToast.getTextOfLatestToast()));
		List<Map<String, String>> added = ReplacementServer.posted("question_add");
		assertEquals(q, added.get(added.size() - 1).get("question"));
		// The reload goes back to one page of 10 rows with the new question first.
		until(() -> q.equals(((WendaQuestion) list.getAdapter().getItem(0)).question) && list.getAdapter().getCount() == 10);

		// 我要预约 opens the booking screen
		a.findViewById(R.id.btnWoYaoYuYue).performClick();
		assertEquals(BookQiyeActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// 电话预约 fetches the company's phone, then opens the phone page
		a.findViewById(R.id.btnDianHuaYuYue).performClick();
		// The phone number is fetched first, so the start is waited for rather than read at once.
		until(() -> shadowOf(a).peekNextStartedActivity() != null);
		assertEquals(EnterpriseTelPageActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// The fetched number is kept in the "qiye" preferences.
		assertEquals("4008001001", a.getSharedPreferences("qiye", 0).getString("tel", null));
	}
}
