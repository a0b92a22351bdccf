/*
 * Tests the promotions screen against the stub server, which is started once per class. Each test
 * builds the screen from a tab Intent, waits with until for the first page of ten rows and then
 * checks rows, paging, item taps and the switch to past offers. Other tests cover a stale
 * load-more result after a refresh, parsing that stops at a non-numeric article id, the empty
 * view, and one image loader feeding two views. until idles the main looper until its condition
 * holds, for ten seconds at most.
 */
package com.vallavex.qiye.activity;

import static com.vallavex.qiye.activity.ScreenSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.vallavex.qiye.model.AppParcelable;
import com.vallavex.qiye.model.Article;
import com.vallavex.qiye.syzx.R;
import com.vallavex.qiye.task.ImageLoader;
import com.vallavex.qiye.util.DealDataTool;
import com.vallavex.qiye.view.PullToRefreshListView;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubserver.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class IndexActivityTest {

	/**
	 * Runs before any test so that the screen's first request has something to answer it; every
	 * test here depends on it.
	 */
	@BeforeClass
	public static void server() {
		ReplacementServer.ensureStarted();
	}

	/**
	 * setup() runs create, start and resume, so the activity starts its own first-page load;
	 * callers must wait with until before reading rows.
	 */
	static IndexActivity start() {
		return Robolectric.buildActivity(IndexActivity.class, tab(IndexActivity.class, "最新优惠", "100", 1, "")).setup().get();
	}

	@Test
	public void currentAndPastPromotions() throws Exception {
		IndexActivity a = start();
		// Current and past offers are two panels in the same layout; the right-menu button later
		// hides the first and fills the second.
		View news = a.findViewById(R.id.newsSpecialOffers), past = a.findViewById(R.id.overdueSpecialOffers);
		PullToRefreshListView p = (PullToRefreshListView) news.findViewById(R.id.index_pull_refresh_list);
		final ListView list = p.getRefreshableView();
		// Ten rows is the stub's first page; the test waits for exactly that count, not for "at
		// least".
		until(() -> list.getCount() == 10);
		// A null convertView makes the adapter inflate a fresh row, so the check does not depend
		// on the ListView having laid out its children.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Hybrid SUV preview evening", text(row, R.id.txt_tuiguang_title));
		assertEquals("Register for a seat.", text(row, R.id.txt_tuiguang_summary));
		// The expected text is formatted in the JVM's default zone from (1338537600 + 43200)
		// seconds, times 1000 for Date's milliseconds, so the app must format publish time in the
		// local zone too.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date((1338537600L + 12 * 3600) * 1000)),
				text(row, R.id.txt_tuiguang_time));
		assertEquals("浏览：120", text(row, R.id.txt_tuiguang_views));

		// A bottom pull scrolls to the last row and drags from y 250 up to 100; the stub's next
		// page adds two rows, so the count goes from 10 to 12.
		pull(p, false);
		until(() -> list.getCount() == 12);

		list.performItemClick(row, 0, 0);
		// getNextStartedActivity removes the Intent it returns, so the call after the second tap
		// sees only that tap's Intent.
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals(SiteArticleViewActivity.class.getName(), open.getComponent().getClassName());
		assertTrue(open.getBooleanExtra("is_special_offers", false));
		// The parcelable extra is a wrapper; the Article sits inside it and is reached through
		// getInfo.
		assertEquals(102, ((Article) ((AppParcelable) open.getExtras().getParcelable("ART_PARCELABLE")).getInfo()).art_id);
		// Unlike the first row, the second row is expected to leave the app with an ACTION_VIEW
		// Intent whose data ends in the query shown.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		open = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertTrue(open.getDataString().endsWith("a=view2&baike_id=1001&article_id=113"));

		news.findViewById(R.id.btn_plug__rightmenu).performClick();
		final ListView pastList = ((PullToRefreshListView) past.findViewById(R.id.index_pull_refresh_grid)).getRefreshableView();
		// The past panel loads its own list; three rows come back and the current panel must be
		// GONE.
		until(() -> pastList.getCount() == 3);
		assertEquals(View.GONE, news.getVisibility());
		assertEquals("Last winter's tyre deal", text(pastList.getAdapter().getView(0, null, pastList), R.id.txt_tuiguang_title));
	}

	@Test
	public void loadMorePendingAcrossARefreshIsDropped() throws Exception {
		IndexActivity a = start();
		PullToRefreshListView p = (PullToRefreshListView) a.findViewById(R.id.index_pull_refresh_list);
		final ListView list = p.getRefreshableView();
		until(() -> list.getCount() == 10);
		List<Runnable> tasks = new ArrayList<Runnable>();
		// From here AsyncTasks queue in tasks instead of running. Index 0 is the page-2 load from
		// the pull and index 1 is the page-1 reload from onNewIntent.
		ShadowPausedAsyncTask.overrideExecutor(tasks::add);
		pull(p, false); // page 2 pending
		a.onNewIntent(new Intent().putExtra("tab_isRefresh", true)); // page 1 again
		// The reload runs first and the older page-2 load last. A count of 10 afterwards shows
		// that the late page-2 result was dropped and not appended.
		tasks.get(1).run();
		// Idling after each task body delivers its onPostExecute on the main looper before the
		// next task runs.
		shadowOf(Looper.getMainLooper()).idle();
		tasks.get(0).run();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(10, list.getCount());
		// Direct execution is restored; the pull that follows must still reach 12, so the dropped
		// load has not blocked later paging.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		pull(p, false);
		until(() -> list.getCount() == 12);
	}

	@Test
	public void promotionWithNonNumericArticleIdEndsTheListWithoutCrash() throws Exception {
		// Item template: the first %s is the id and the second is the articleid string;
		// publish_time is epoch seconds as a string.
		String item = "{\"id\": \"%s\", \"type\": 0, \"articleid\": \"%s\", \"url\": \"\", \"title\": \"t\", \"content\": \"c\","
				+ " \"publish_time\": \"1338541200\", \"views\": 1, \"image_url\": \"\"}";
		// Two items are parsed: articleid "111" and then "111a". Only the first comes back, with
		// art_id 111, and no exception is thrown.
		List<Article> l = DealDataTool.getIndexTuiguangImageList("{\"status\": 1, \"value\": [" + String.format(item, 1, "111")
				+ ", " + String.format(item, 2, "111a") + "]}", Robolectric.buildActivity(Activity.class).get());
		assertEquals(1, l.size());
		assertEquals(111, l.get(0).art_id);
	}

	@Test
	public void emptyAnswerShowsEmptyView() throws Exception {
		File root = new File("target/articles-empty");
		new File(root, "data/articles").mkdirs();
		Files.write(new File(root, "data/articles/promotions.json").toPath(), "[]".getBytes());
		// The property is set before start() so that the screen's first request is answered from
		// this directory; finally clears it so other tests get the default data.
		System.setProperty("stubserver.root", root.getPath());
		try {
			final View none = start().findViewById(R.id.newsSpecialOffers).findViewById(R.id.layout_no_special_offers);
			until(() -> none.getVisibility() == View.VISIBLE);
		} finally {
			System.clearProperty("stubserver.root");
		}
	}

	@Test
	public void oneLoaderGivesEachViewItsOwnImage() throws Exception {
		IndexActivity a = start();
		final ImageView one = new ImageView(a), two = new ImageView(a);
		// One loader serves both views. loadImg is expected to return null for images not yet
		// loaded and to set each drawable later.
		ImageLoader loader = new ImageLoader();
		assertNull(loader.loadImg("http://att.welnetro.com/upload/car1_200.png", one));
		assertNull(loader.loadImg("http://att.welnetro.com/upload/car2_200.png", two));
		until(() -> one.getDrawable() != null && two.getDrawable() != null);
		// Distinct bitmaps show that the second request did not replace the first view's image.
		assertNotSame(((BitmapDrawable) one.getDrawable()).getBitmap(), ((BitmapDrawable) two.getDrawable()).getBitmap());
	}
}
