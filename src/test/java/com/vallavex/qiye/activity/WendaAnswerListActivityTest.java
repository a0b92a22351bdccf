/*
 * Opens a question's answer list, either from a row of the Q&A list or straight from an intent
 * carrying question_id, and checks what it shows, posting an answer, pull-up, pull-down and the
 * offline path. The stub server keeps posts for the whole run, so counts that depend on earlier
 * posts are worked out from ReplacementServer.posted. Pulls come from
 * WendaQuestionListActivityTest.pull and waits from ScreenSteps.until.
 */
package com.vallavex.qiye.activity;

import static com.vallavex.qiye.activity.WendaQuestionListActivityTest.pull;
import static com.vallavex.qiye.activity.ScreenSteps.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.vallavex.qiye.model.ListItemModel;
import com.vallavex.qiye.model.WendaAnswer;
import com.vallavex.qiye.model.WendaQuestion;
import com.vallavex.qiye.syzx.R;
import com.vallavex.qiye.view.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import stubserver.ReplacementServer;

/** Job 7: a question's answers, and answering it, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class WendaAnswerListActivityTest {

	@BeforeClass
	public static void server() {
		ReplacementServer.ensureStarted();
	}

	static ListView list(WendaAnswerListActivity a) {
		// PullToRefreshListView wraps the ListView that holds the rows; getRefreshableView returns
		// that inner list.
		return ((PullToRefreshListView) a.findViewById(R.id.listview_answer_list)).getRefreshableView();
	}

	static WendaAnswerListActivity open(Intent i) throws Exception {
		WendaAnswerListActivity a = Robolectric.buildActivity(WendaAnswerListActivity.class, i).setup().get();
		// setup starts the first load; a laid-out first row shows that the answers have arrived.
		until(() -> list(a).getChildCount() > 0);
		return a;
	}

	@Test
	public void questionRowShowsAnswersAndTakesAnAnswer() throws Exception {
		WendaQuestionListActivity q = WendaQuestionListActivityTest.openTab();
		ListView questions = ((PullToRefreshListView) q.findViewById(R.id.listview_question_list)).getRefreshableView();
		// Question 101 need not be first, since questions posted by earlier tests head the list,
		// so its adapter row is searched for by id.
		int row = 0;
		while (((WendaQuestion) questions.getAdapter().getItem(row)).id != 101)
			row++;
		// Child views are indexed from the first visible row, so the adapter row is shifted by
		// getFirstVisiblePosition; the row must be on screen for this to find it.
		questions.getChildAt(row - questions.getFirstVisiblePosition()).performClick();
		Intent i = shadowOf(q).getNextStartedActivity();
		assertEquals(WendaAnswerListActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(101, i.getIntExtra("question_id", 0));

		WendaAnswerListActivity a = open(i);
		ListView list = list(a);
		// Two seeded answers plus one for each answer already posted to question 101 in this run;
		// one earlier post, for example, gives 3.
		int answers = 2 + ReplacementServer.posted("answering").stream().filter(w -> "101".equals(w.get("questionid"))).mapToInt(w -> 1).sum();
		// The extra row is the question itself, at position 0.
		assertEquals(1 + answers, list.getAdapter().getCount());
		assertEquals("新车首保需要带哪些证件？", ((TextView) list.getChildAt(0).findViewById(R.id.txt_question_content)).getText().toString());
		// The seeded answer sits at the last position, after any newer answers.
		assertEquals("记得提前预约，可以少排队。", ((WendaAnswer) ((ListItemModel) list.getAdapter().getItem(answers)).item_obj).answer);

		// the question row's reply button opens the panel; the answer is posted signed and heads the reloaded list
		list.getChildAt(0).findViewById(R.id.btn_write_reply).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.layout_reply_keyboard).getVisibility());
		String text = "谢谢，周六带证件过去。";
		((TextView) a.findViewById(R.id.edit_answer_content)).setText(text);
		a.findViewById(R.id.btn_answer).performClick();
		// The success toast is the sign that the post came back; the last recorded post must then
		// carry the text and the question id.
		until(() -> "发表回复成功".equals(ShadowToast.getTextOfLatestToast()));
		List<Map<String, String>> posted = ReplacementServer.posted("answering");
		assertEquals(text, posted.get(posted.size() - 1).get("content"));
		assertEquals("101", posted.get(posted.size() - 1).get("questionid"));
		// A successful post hides the reply panel again.
		assertEquals(View.GONE, a.findViewById(R.id.layout_reply_keyboard).getVisibility());
		// The reload adds one row and puts the new answer first, right below the question row.
		until(() -> list.getAdapter().getCount() == answers + 2
				&& text.equals(((WendaAnswer) ((ListItemModel) list.getAdapter().getItem(1)).item_obj).answer));
	}

	@Test
	public void pullUpAfterLastPageStopsTheSpinner() throws Exception {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), WendaAnswerListActivity.class).putExtra("question_id", 104);
		WendaAnswerListActivity a = open(i);
		PullToRefreshListView p = (PullToRefreshListView) a.findViewById(R.id.listview_answer_list);
		pull(a, R.id.listview_answer_list, 200, 10); // page 2 is empty: nothing more to load
		// The test reads child 2 of the pull view as the pull-up spinner; it must be hidden once
		// the empty page has come back.
		until(() -> p.getChildAt(2).getVisibility() == View.GONE);
		// A second pull after the last page must leave it hidden.
		pull(a, R.id.listview_answer_list, 200, 10);
		assertEquals(View.GONE, p.getChildAt(2).getVisibility());
	}

	@Test
	public void offlinePullsStopTheSpinner() throws Exception {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), WendaAnswerListActivity.class).putExtra("question_id", 104);
		WendaAnswerListActivity a = open(i);
		PullToRefreshListView p = (PullToRefreshListView) a.findViewById(R.id.listview_answer_list);
		// With no active network the device reads as offline.
		shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// An upward pull from 200 to 10 asks for more; offline, it must not leave the footer
		// spinner showing.
		pull(a, R.id.listview_answer_list, 200, 10);
		assertEquals(View.GONE, p.getChildAt(2).getVisibility());
		// A downward pull from 10 to 200 asks for a refresh; child 0, the header spinner, must
		// stay hidden.
		pull(a, R.id.listview_answer_list, 10, 200);
		assertEquals(View.GONE, p.getChildAt(0).getVisibility());
	}

	@Test
	public void returnFromNetworkSettingsLoadsAgain() throws Exception {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), WendaAnswerListActivity.class).putExtra("question_id", 104);
		WendaAnswerListActivity a = open(i);
		ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current network is kept so it can be put back after the settings screen.
		NetworkInfo on = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		pull(a, R.id.listview_answer_list, 200, 10);
		// The offline pull raises a dialog whose positive button opens the network settings for a
		// result.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowActivity.IntentForResult settings = shadowOf(a).getNextStartedActivityForResult();
		shadowOf(cm).setActiveNetworkInfo(on);
		List<Runnable> loads = new ArrayList<Runnable>();
		// From here AsyncTasks are queued in loads instead of run, so the test can count the loads
		// that the return starts.
		ShadowPausedAsyncTask.overrideExecutor(loads::add);
		shadowOf(a).receiveResult(settings.intent, Activity.RESULT_CANCELED, null); // what the settings screen gives back
		// With the network back, returning from settings starts exactly one load.
		assertEquals(1, loads.size());
	}

	@Test
	public void refusedReplyCanBeSentAgain() throws Exception {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), WendaAnswerListActivity.class).putExtra("question_id", 101);
		WendaAnswerListActivity a = open(i);
		list(a).getChildAt(0).findViewById(R.id.btn_write_reply).performClick();
		TextView edit = (TextView) a.findViewById(R.id.edit_answer_content);
		edit.setText("   "); // blanks only: the server refuses the reply
		a.findViewById(R.id.btn_answer).performClick();
		// The refusal is shown as a toast; the same panel must still send a second reply
		// afterwards.
		until(() -> "请输入回复内容".equals(ShadowToast.getTextOfLatestToast()));
		edit.setText("周六上午还有空位吗？");
		a.findViewById(R.id.btn_answer).performClick();
		until(() -> "发表回复成功".equals(ShadowToast.getTextOfLatestToast()));
	}
}
