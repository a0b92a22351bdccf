/*
 * Exercises the category article list against the replacement server. It checks a first page of 10
 * rows, a further page after pull(p, false) that brings the count to 13, narrowing by a directory
 * category, and opening an article from a row. directory sets the list up as the tab shell would:
 * it installs a SlidingView in TabActivity's static field, posts MSG_RECHECK_INTENT to the
 * activity's static handler and builds an ArticleListMuluView that reports picks to that same
 * handler. pickMaintenance then picks child 0 of group 1. One test holds a category's answer back
 * by hooking ShadowLog's output stream, and another points the server at a categories file written
 * under target.
 */
package com.vallavex.qiye.activity;

import static com.vallavex.qiye.activity.ScreenSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.vallavex.qiye.model.AppParcelable;
import com.vallavex.qiye.model.Article;
import com.vallavex.qiye.syzx.R;
import com.vallavex.qiye.view.ArticleListMuluView;
import com.vallavex.qiye.view.PullToRefreshListView;
import com.vallavex.qiye.view.SlidingView;

import com.google.common.util.concurrent.Uninterruptibles;

import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import stubserver.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class SiteCategoryArticleListActivityTest {

	@BeforeClass
	public static void server() {
		ReplacementServer.ensureStarted();
	}

	@Test
	public void listPagesFiltersByDirectoryAndOpensArticle() throws Exception {
		// Opens the list as the tab shell does for menu 200 and its entry 资讯, which lists the
		// whole site.
		SiteCategoryArticleListActivity a = Robolectric.buildActivity(SiteCategoryArticleListActivity.class,
				tab(SiteCategoryArticleListActivity.class, "资讯", "200", 1, "")).setup().get();
		PullToRefreshListView p = (PullToRefreshListView) a.findViewById(R.id.article_list_listview);
		final ListView list = p.getRefreshableView();
		// The first page holds 10 rows.
		until(() -> list.getCount() == 10);
		assertEquals("Trade in your old car", text(list.getAdapter().getView(0, null, list), R.id.art_list_title));
		assertEquals("浏览:184", text(list.getAdapter().getView(0, null, list), R.id.art_list_views));

		pull(p, false);
		// 13 is the 10 rows of page one plus 3 rows from page two.
		until(() -> list.getCount() == 13);
		// only the first page sends the list to its first row, not the second
		assertNotEquals(0, list.getSelectedItemPosition());

		pickMaintenance(a, list);
		assertEquals("When to change the oil", text(list.getAdapter().getView(1, null, list), R.id.art_list_title));

		// Row 1 of the Maintenance list is article 105.
		list.performItemClick(null, 1, 1);
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals(SiteArticleViewActivity.class.getName(), open.getComponent().getClassName());
		// The article travels wrapped in an AppParcelable under ART_PARCELABLE, the same extra the
		// viewer test builds in fromList.
		assertEquals(105, ((Article) ((AppParcelable) open.getExtras().getParcelable("ART_PARCELABLE")).getInfo()).getArt_id());
	}

	@Test
	public void callerCategoryListedAndRestartDuringLoadKeepsPaging() throws Exception {
		// a category list opened as the category pickers open it: its filter in artListPara
		SiteCategoryArticleListActivity c = Robolectric.buildActivity(SiteCategoryArticleListActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), SiteCategoryArticleListActivity.class)
						.putExtra("artListPara", "category_id=3").putExtra("artCatName", "Company news")).setup().get();
		final ListView cl = ((PullToRefreshListView) c.findViewById(R.id.article_list_listview)).getRefreshableView();
		// Category 3 has 3 articles; this opens the list the way the category pickers do, with its
		// filter in artListPara.
		until(() -> cl.getCount() == 3);

		SiteCategoryArticleListActivity a = Robolectric.buildActivity(SiteCategoryArticleListActivity.class,
				tab(SiteCategoryArticleListActivity.class, "资讯", "200", 1, "")).setup().get();
		PullToRefreshListView p = (PullToRefreshListView) a.findViewById(R.id.article_list_listview);
		final ListView list = p.getRefreshableView();
		until(() -> list.getCount() == 10);
		ExpandableListView dir = directory(a);
		// Maintenance picked; its list is held after its answer until the entry 资讯, tapped again, has
		// restarted the whole site's list
		final CountDownLatch held = new CountDownLatch(1), go = new CountDownLatch(1);
		// Kept so the original log stream is put back in finally, since ShadowLog.stream is static
		// and shared with later tests.
		PrintStream log = ShadowLog.stream;
		// Robolectric prints log lines to ShadowLog.stream. This replacement prints none of them.
		// The first time a line mentioning jsonArtListData is logged, it signals held and blocks
		// the logging thread until go is released, leaving the answer undelivered while the test
		// acts.
		ShadowLog.stream = new PrintStream(System.out) {
			@Override
			public void println(String s) {
				// Checking held's count limits the hold to the first matching line; later answers
				// pass straight through.
				if (s.contains("jsonArtListData") && held.getCount() > 0) {
					held.countDown();
					Uninterruptibles.awaitUninterruptibly(go);
				}
			}
		};
		try {
			dir.expandGroup(1);
			// Clicks child 0 of group 1, Maintenance, through its flat position in the expanded
			// list.
			dir.performItemClick(null, dir.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 0)), 0);
			// Runs the work the click posted, which starts the Maintenance fetch.
			shadowOf(Looper.getMainLooper()).idle();
			// Waits until the Maintenance answer has been logged and is held.
			assertTrue(held.await(10, TimeUnit.SECONDS));
			// Acts as the tab shell reselecting 资讯 while the Maintenance answer is still pending.
			SiteCategoryArticleListActivity.mHandler.sendEmptyMessage(SiteCategoryArticleListActivity.MSG_RECHECK_INTENT);
			// 100 ms covers the handler's delayed check, so the site-wide list has restarted
			// before the old answer is released.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			// Lets the stale Maintenance answer through after the restart.
			go.countDown();
			// Ten rows means the site-wide list won over the late Maintenance answer, whose list
			// has 2 rows.
			until(() -> list.getCount() == 10);
			pull(p, false);
			// Paging still goes from 10 to 13, so the stale answer left paging intact.
			until(() -> list.getCount() == 13);
		} finally {
			// Released again so a failed assertion cannot leave the logging thread blocked;
			// counting down a latch already at zero does nothing.
			go.countDown();
			ShadowLog.stream = log;
		}
	}

	@Test
	public void directoryEntryLackingANumberLeavesEarlierGroupsOpenable() throws Exception {
		// A fixture root under target, holding only a categories file.
		File root = new File("target/articles-short-category");
		new File(root, "data/articles").mkdirs();
		// Two top-level categories for baike 1001; only the first carries a status field.
		Files.write(new File(root, "data/articles/categories.json").toPath(),
				("[{\"id\": 1, \"parent_id\": 0, \"category_name\": \"New cars\", \"baike_id\": 1001, \"status\": 1},"
						+ " {\"id\": 2, \"parent_id\": 0, \"category_name\": \"Car care\", \"baike_id\": 1001}]").getBytes());
		// Set before the view is built so its directory load sees this root, and cleared in
		// finally so later tests get the default data.
		System.setProperty("stubserver.root", root.getPath());
		try {
			final List<Message> sent = new ArrayList<Message>();
			// Records a copy of each message the directory sends; a copy is needed because the
			// looper recycles the original once handleMessage returns.
			Handler h = new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message m) {
					sent.add(Message.obtain(m));
				}
			};
			ArticleListMuluView mulu = new ArticleListMuluView(RuntimeEnvironment.getApplication(), h, 1);
			final ExpandableListView dir = (ExpandableListView) mulu.getView().findViewById(R.id.article_category_expandableListView);
			until(() -> dir.getExpandableListAdapter() != null);
			// Only the first category appears as a group.
			assertEquals(1, dir.getExpandableListAdapter().getGroupCount());
			// Clicks group 0, the only group.
			dir.performItemClick(null, 0, 0);
			shadowOf(Looper.getMainLooper()).idle();
			// The pick reports arg1 1, the first category's id, and its name as obj.
			assertEquals(1, sent.get(0).arg1);
			assertEquals("New cars", sent.get(0).obj);
		} finally {
			System.clearProperty("stubserver.root");
		}
	}

	/** the directory as TabActivity sets it up for menu 200, and its category Maintenance picked */
	static void pickMaintenance(SiteCategoryArticleListActivity a, final ListView list) throws Exception {
		// The directory with its 4 groups from the default server data.
		ExpandableListView dir = directory(a);
		dir.expandGroup(1);
		dir.performItemClick(null, dir.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 0)), 0);
		// Maintenance lists 2 articles.
		until(() -> list.getCount() == 2);
	}

	/** the directory as TabActivity sets it up for menu 200 */
	static ExpandableListView directory(SiteCategoryArticleListActivity a) throws Exception {
		// The directory and the handler's check use the shell's static SlidingView, given a 480 by
		// 800 size here.
		TabActivity.slidingView = new SlidingView(a, 480, 800);
		// The recheck runs 20 ms after the message, so the looper is advanced 100 ms for it to
		// run.
		SiteCategoryArticleListActivity.mHandler.sendEmptyMessage(SiteCategoryArticleListActivity.MSG_RECHECK_INTENT);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// The directory reports picks to the same static handler the activity uses.
		ArticleListMuluView mulu = new ArticleListMuluView(a, SiteCategoryArticleListActivity.mHandler, 1);
		final ExpandableListView dir = (ExpandableListView) mulu.getView().findViewById(R.id.article_category_expandableListView);
		// Waits until the server's categories have filled the adapter with 4 groups, which
		// pickMaintenance's group index 1 depends on.
		until(() -> dir.getExpandableListAdapter() != null && dir.getExpandableListAdapter().getGroupCount() == 4);
		return dir;
	}

	@Test
	public void categoryEntryOpenedAgainListsItsCategory() throws Exception {
		SiteCategoryArticleListActivity a = Robolectric.buildActivity(SiteCategoryArticleListActivity.class,
				tab(SiteCategoryArticleListActivity.class, "公司新闻", "200", 3, "3")).setup().get();
		final ListView list = ((PullToRefreshListView) a.findViewById(R.id.article_list_listview)).getRefreshableView();
		until(() -> list.getCount() == 3);
		pickMaintenance(a, list);
		// the entry 公司新闻 tapped again: TabActivity sends message 2
		SiteCategoryArticleListActivity.mHandler.sendEmptyMessage(SiteCategoryArticleListActivity.MSG_RECHECK_INTENT);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // its check runs 20 ms later
		until(() -> list.getCount() == 3);
		// The first row is category 3's first article again, not a Maintenance one.
		assertEquals("Customer day at the main store", text(list.getAdapter().getView(0, null, list), R.id.art_list_title));
	}
}
