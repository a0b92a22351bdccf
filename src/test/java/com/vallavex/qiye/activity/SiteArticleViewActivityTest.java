/*
 * Drives the article viewer under Robolectric against the replacement server, which is started
 * once before the class's tests. fromList builds the intent a list row sends. The first test loads
 * the served page and replays the page's own bridge calls: it scans the HTML for them and invokes
 * the matching methods on the registered "artShowAction" object through reflection. It then checks
 * the image viewer, the share intent and previous/next stepping. The second test calls the
 * bridge's reload and back methods from a separate thread and checks that the WebView only acts
 * once the main looper is idled.
 */
package com.vallavex.qiye.activity;

import static com.vallavex.qiye.activity.ScreenSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.vallavex.qiye.model.AppParcelable;
import com.vallavex.qiye.model.Article;
import com.vallavex.qiye.model.ArticleId;
import com.vallavex.qiye.syzx.R;
import com.vallavex.qiye.view.PullToRefreshWebView;
import com.welnetro.share.PlatformShareActivity;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class SiteArticleViewActivityTest {
	/**
	 * The https address the viewer is expected to load, with the article id appended, e.g. PAGE +
	 * 106 for the middle row of 105, 106, 107; LINK differs only in its scheme.
	 */
	static final String PAGE = "https://www1.vallavex.com/api.php?m=article&a=view2&baike_id=1001&article_id=";
	/** the article's address as the page hands it to the bridge for sharing */
	static final String LINK = "http://www1.vallavex.com/api.php?m=article&a=view2&baike_id=1001&article_id=";

	@BeforeClass
	public static void server() {
		// The viewer fetches its page and images from this server, so it must be up before any
		// activity is built.
		ReplacementServer.ensureStarted();
	}

	/** a list row's article, as SiteCategoryArticleListActivity.goToArtShow hands it over */
	static Intent fromList(int position, int... ids) {
		// The opened article is ids[position]: fromList(1, 105, 106, 107) opens 106.
		Article art = new Article();
		art.setArt_id(ids[position]);
		// Every id, in list order, is the sequence the previous and next buttons walk through; the
		// positions in this list are what ART_POSITION indexes.
		ArrayList<ArticleId> all = new ArrayList<ArticleId>();
		for (int id : ids) {
			ArticleId i = new ArticleId();
			i.setArt_id(id);
			all.add(i);
		}
		Bundle b = new Bundle();
		b.putParcelable("ART_PARCELABLE", new AppParcelable(art));
		b.putParcelable("ART_ID_LIST", new AppParcelable(all));
		b.putInt("ART_POSITION", position);
		// false leaves the navigation buttons usable, which the first test relies on when it
		// checks that next is VISIBLE and clicks both buttons.
		b.putBoolean("DISABLE_NAV_BUTTON", false);
		// baike_id 1001 matches the baike_id in PAGE, so the loaded URL can be compared whole.
		return new Intent(RuntimeEnvironment.getApplication(), SiteArticleViewActivity.class).putExtra("baike_id", 1001).putExtras(b);
	}

	@Test
	public void pageBridgeImageViewerAndShare() throws Exception {
		SiteArticleViewActivity a = Robolectric.buildActivity(SiteArticleViewActivity.class,
				fromList(1, 105, 106, 107)).setup().get();
		WebView wv = ((PullToRefreshWebView) a.findViewById(R.id.wv_art_show)).getRefreshableView();
		// The shadow WebView records the last URL passed to it without fetching anything, so this
		// shows the address the activity built from the intent.
		assertEquals(PAGE + 106, shadowOf(wv).getLastLoadedUrl());

		// the page as the server sends it calls the bridge: share data on load, showImg on a tap
		String html = new String(readAll(new URL(PAGE + 106).openStream()), "UTF-8");
		Object bridge = shadowOf(wv).getJavascriptInterface("artShowAction");
		// Matches calls such as s.name("…") or s.name(encodeURIComponent("…")) in the page script.
		// Group 1 is the method name, group 2 is set only when the literal is wrapped in
		// encodeURIComponent, and group 3 is the quoted literal with its quotes.
		Matcher m = Pattern.compile("s\\.(\\w+)\\((encodeURIComponent\\()?(\"[^\"]*\")").matcher(html);
		while (m.find()) {
			// Parsing the quoted literal as the one element of a JSON array undoes its escape
			// sequences the way the browser would read the script string.
			String v = new JSONArray("[" + m.group(3) + "]").getString(0);
			// URLEncoder writes a space as "+" while encodeURIComponent writes "%20", so the plus
			// signs are replaced to hand the bridge what the page would.
			call(bridge, m.group(1), m.group(2) == null ? v : URLEncoder.encode(v, "UTF-8").replace("+", "%20"));
		}
		// Signals the load as finished only after the share data has reached the bridge, in the
		// order a real page load gives.
		shadowOf(wv).getWebViewClient().onPageFinished(wv, PAGE + 106);
		// The page's image that, when tapped, passes its own src to showImg; its absence fails the
		// test at the assertTrue.
		Matcher img = Pattern.compile("<img src=\"([^\"]+)\" onclick=\"artShowAction.showImg\\(this.src\\)\"").matcher(html);
		assertTrue(img.find());
		call(bridge, "showImg", img.group(1));
		final SiteArticleViewActivity act = a;
		// The image screen is started after the bridge call returns, so the test polls until a
		// started activity is queued.
		until(() -> shadowOf(act).peekNextStartedActivity() != null);
		Intent show = shadowOf(a).getNextStartedActivity();
		assertEquals("http://att.welnetro.com/upload/car2_950.png", show.getExtras().getString("imgURL"));
		SiteArticleImageShowActivity s = Robolectric.buildActivity(SiteArticleImageShowActivity.class, show).setup().get();
		final ImageView iv = (ImageView) s.findViewById(R.id.art_show_iv);
		until(() -> iv.getDrawable() instanceof BitmapDrawable);
		// 96 is the served image's width; seeing it on the ImageView shows the bitmap was
		// downloaded and decoded.
		assertEquals(96, ((BitmapDrawable) iv.getDrawable()).getBitmap().getWidth());

		a.findViewById(R.id.art_toolbar_share_button).performClick();
		until(() -> shadowOf(act).peekNextStartedActivity() != null);
		Intent share = shadowOf(a).getNextStartedActivity();
		assertEquals(PlatformShareActivity.class.getName(), share.getComponent().getClassName());
		// The content is the bracketed title, the summary, a space and the http link for article
		// 106, all taken from the bridge calls replayed above.
		assertEquals("【Tyre pressure and wear】Check the pressure once a month. " + LINK + 106, share.getStringExtra("content"));
		assertEquals("http://att.welnetro.com/upload/car2_200.png", share.getStringExtra("imgurl"));

		// a list's article steps through the list with the previous / next buttons
		assertEquals(View.VISIBLE, a.findViewById(R.id.art_toolbar_next_button).getVisibility());
		// Next from position 1 of 105, 106, 107 loads 107.
		a.findViewById(R.id.art_toolbar_next_button).performClick();
		assertEquals(PAGE + 107, shadowOf(wv).getLastLoadedUrl());
		a.findViewById(R.id.art_toolbar_prev_button).performClick();
		// Two steps back from 107 pass 106 and land on 105, the first entry.
		a.findViewById(R.id.art_toolbar_prev_button).performClick();
		assertEquals(PAGE + 105, shadowOf(wv).getLastLoadedUrl());
	}

	@Test
	public void pageOverHttpsAndBridgeCallsRunOnTheUiThread() throws Exception {
		// A one-article list, so position 0 is article 105.
		SiteArticleViewActivity a = Robolectric.buildActivity(SiteArticleViewActivity.class, fromList(0, 105)).setup().get();
		WebView wv = ((PullToRefreshWebView) a.findViewById(R.id.wv_art_show)).getRefreshableView();
		assertEquals(PAGE + 105, shadowOf(wv).getLastLoadedUrl());
		// The viewer's WebView must not read local files.
		assertFalse(wv.getSettings().getAllowFileAccess());
		Object bridge = shadowOf(wv).getJavascriptInterface("artShowAction");

		// the page's reload and back calls come on the bridge's thread and are handed to the UI thread
		wv.loadUrl("about:blank");
		// onBridgeThread joins its thread, so the bridge call has returned before the next
		// assertion; the URL still being about:blank shows the reload was posted, not run.
		onBridgeThread(bridge, "loadPage");
		assertEquals("about:blank", shadowOf(wv).getLastLoadedUrl());
		// Running the main looper executes the posted reload, which loads article 105 again.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(PAGE + 105, shadowOf(wv).getLastLoadedUrl());
		// Without back history the back call would have nothing to go back to, so the shadow is
		// told it can go back.
		shadowOf(wv).setCanGoBack(true);
		onBridgeThread(bridge, "backLast");
		// The back call has returned on its own thread but goBack is not yet invoked until the
		// looper runs.
		assertEquals(0, shadowOf(wv).getGoBackInvocations());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, shadowOf(wv).getGoBackInvocations());
	}

	/**
	 * Looks up a public no-argument method by name and runs it on a new thread, waiting for that
	 * thread to finish, as the page's script would call the bridge off the UI thread.
	 */
	static void onBridgeThread(final Object bridge, final String name) throws Exception {
		final Method m = bridge.getClass().getMethod(name);
		// Allows the call even when the bridge's class itself is not public.
		m.setAccessible(true);
		Thread t = new Thread(() -> {
			try {
				m.invoke(bridge);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		t.start();
		t.join();
	}

	/**
	 * Invokes the public one-String-argument method of the given name, as the page's script calls
	 * the bridge.
	 */
	static void call(Object o, String name, String arg) throws Exception {
		Method m = o.getClass().getMethod(name, String.class);
		m.setAccessible(true);
		m.invoke(o, arg);
	}

	/**
	 * Reads the stream to its end and closes it in finally, so it is closed whether or not the
	 * read throws.
	 */
	static byte[] readAll(InputStream in) throws Exception {
		try {
			return in.readAllBytes();
		} finally {
			in.close();
		}
	}
}
