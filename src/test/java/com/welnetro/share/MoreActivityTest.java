/*
 * Drives the binding list opened from the 1000 tab: binding an account through its sign-in page,
 * sending the recommend text with a follow, and unbinding. Further tests cover an expired binding,
 * an edit inside the recommend text, a refused sign-in, and follows on other platforms. Each test
 * starts from an empty binding store. Each sign-in page is answered by handing the web view's
 * client the URL that WeiboTestSupport.tap returns, as if that label had been tapped. Posts and
 * follows are read from what the stub server recorded, counted from their sizes taken before the
 * action.
 */
package com.welnetro.share;

import static com.welnetro.share.WeiboTestSupport.tap;
import static com.welnetro.share.WeiboTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.vallavex.qiye.syzx.R;
import com.vallavex.qiye.util.CommonTool;
import com.welnetro.thirdparty.ThirdPartyDBManager;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.ReplacementServer;

/** Job 23: weibo bindings under menu code 1000 - bind through the sign-in page, recommend and follow, unbind. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS for the replacement server's https
public class MoreActivityTest {

	@BeforeClass
	public static void server() {
		ReplacementServer.ensureStarted();
	}

	@Before
	public void store() throws Exception {
		// The binding store is reset before each test so that bindings from one test do not show
		// in the next.
		WeiboTestSupport.freshStore();
	}

	/** the Intent TabActivity builds for menu code 1000 */
	static Intent tab() {
		return new Intent(RuntimeEnvironment.getApplication(), MoreActivity.class).putExtra("name", "分享")
				.putExtra("category_id", "").putExtra("article_id", "").putExtra("type", 1).putExtra("code", "1000")
				.putExtra("TabActivity", true);
	}

	static Button rowButton(ListView lv, int row) {
		// populateItems makes the list build its rows so getChildAt can return them; it runs on
		// every call because a resume may rebuild the rows.
		shadowOf(lv).populateItems();
		return (Button) lv.getChildAt(row).findViewById(R.id.b_unbind);
	}

	/** the authorization screen that from started last, its sign-in page answered by tapping label */
	static AuthorzationActivity answer(Activity from, String label) throws Exception {
		AuthorzationActivity auth = Robolectric.buildActivity(AuthorzationActivity.class,
				shadowOf(from).getNextStartedActivity()).setup().get();
		WebView wv = (WebView) auth.findViewById(R.id.wv_oauth);
		// Handing the tapped URL to onPageStarted is how the client learns the page's answer.
		shadowOf(wv).getWebViewClient().onPageStarted(wv, tap(shadowOf(wv).getLastLoadedUrl(), label), null);
		return auth;
	}

	@Test
	public void bindRecommendWithFollowThenUnbind() throws Exception {
		ActivityController<MoreActivity> c = Robolectric.buildActivity(MoreActivity.class, tab()).setup();
		ListView lv = (ListView) c.get().findViewById(R.id.lv_binding_or_un);
		shadowOf(lv).populateItems();
		// Four platform rows, the first of them the sina row.
		assertEquals(4, lv.getChildCount());
		assertEquals("新浪微博", ((TextView) lv.getChildAt(0).findViewById(R.id.mblog_count_name)).getText());
		assertEquals("绑定", rowButton(lv, 0).getText());
		rowButton(lv, 0).performClick();

		AuthorzationActivity auth = answer(c.get(), "授权");
		// Granting closes the authorization screen and opens the recommend screen.
		assertTrue(auth.isFinishing());

		final PlatformNaticeActivity natice = Robolectric.buildActivity(PlatformNaticeActivity.class,
				shadowOf(auth).getNextStartedActivity()).setup().get();
		// The bind toast is awaited before the counts are taken.
		waitFor(() -> "绑定成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
		String text = ((EditText) natice.findViewById(R.id.et_blognatice)).getText().toString();
		final List<Map<String, String>> posts = ReplacementServer.posted("weibo_post");
		final List<Map<String, String>> follows = ReplacementServer.posted("weibo_follow");
		// Sizes before sending, so the new post and follow are found at these indexes.
		final int p0 = posts.size(), f0 = follows.size();
		natice.findViewById(R.id.b_blognatice_share).performClick();
		// waitFor reads follows.size() again on each check, relying on posted returning a list
		// that grows as the server records.
		waitFor(() -> natice.isFinishing() && follows.size() > f0);
		assertTrue(natice.isFinishing());
		assertEquals(p0 + 1, posts.size());
		assertEquals(text, posts.get(p0).get("status"));
		assertEquals("sina", posts.get(p0).get("platform"));
		assertEquals("sina", follows.get(f0).get("platform"));

		// Pausing and resuming makes the list read the bindings again, so the button now reads 解绑.
		c.pause().resume();
		assertEquals("解绑", rowButton(lv, 0).getText());
		rowButton(lv, 0).performClick();
		c.pause().resume();
		assertEquals("绑定", rowButton(lv, 0).getText());
	}

	@Test
	public void expiredBindingSignsInOnFirstTap() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		ThirdPartyDBManager db = ThirdPartyDBManager.getInstance(host);
		db.insertBasic(CommonTool.getUUID(host));
		// The binding dates from two hours ago (7200000 ms) with 3600 as its lifetime, which the
		// test treats as expired.
		db.bind(0, "old", System.currentTimeMillis() - 7200000L, 3600, "1", CommonTool.getUUID(host));
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class, tab()).setup().get();
		ListView lv = (ListView) more.findViewById(R.id.lv_binding_or_un);
		// An expired binding shows as unbound.
		assertEquals("绑定", rowButton(lv, 0).getText());
		rowButton(lv, 0).performClick();
		Intent next = shadowOf(more).getNextStartedActivity();
		// Comparing a possibly null name turns a missing start into a plain assertion failure
		// instead of a NullPointerException.
		assertEquals(AuthorzationActivity.class.getName(), next == null ? null : next.getComponent().getClassName());
	}

	@Test
	public void recommendTextTakesAnEditInTheMiddle() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		PaltformAuthorize.sinaAuthorize(host);
		AuthorzationActivity auth = answer(host, "授权");
		PlatformNaticeActivity n = Robolectric.buildActivity(PlatformNaticeActivity.class,
				shadowOf(auth).getNextStartedActivity()).setup().get();
		EditText et = (EditText) n.findViewById(R.id.et_blognatice);
		// The cursor and the insert are both at 2, so 也 lands mid-text and the cursor must move
		// past it to 3.
		et.setSelection(2);
		et.getText().insert(2, "也");
		assertEquals("我刚也刚安装了", et.getText().toString().substring(0, 7));
		assertEquals(3, et.getSelectionEnd());
	}

	@Test
	public void refusedSignInClosesThePage() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		PaltformAuthorize.sinaAuthorize(host);
		// Answering with 取消 closes the page without opening the recommend screen.
		AuthorzationActivity auth = answer(host, "取消");
		assertTrue(auth.isFinishing());
		assertNull(shadowOf(auth).getNextStartedActivity());
	}

	@Test
	public void tencentAndNeteaseFollowsAreReported() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// A toast starting with ok picks tencentAuthorize and the other picks wangyiAuthorize;
		// each string is also the follow toast expected in that round.
		String[] told = { "ok,收听示例网站成功", "关注示例知识站成功" };
		for (final String toast : told) {
			if (toast.startsWith("ok"))
				PaltformAuthorize.tencentAuthorize(host);
			else
				PaltformAuthorize.wangyiAuthorize(host);
			AuthorzationActivity auth = answer(host, "授权");
			PlatformNaticeActivity n = Robolectric.buildActivity(PlatformNaticeActivity.class,
					shadowOf(auth).getNextStartedActivity()).setup().get();
			// showedToast checks every toast shown so far, so in the second round this wait can
			// pass on the first round's toast.
			waitFor(() -> ShadowToast.showedToast("绑定成功"));
			n.findViewById(R.id.b_blognatice_share).performClick();
			waitFor(() -> ShadowToast.showedToast(toast));
			assertTrue(toast, ShadowToast.showedToast(toast));
		}
	}
}
