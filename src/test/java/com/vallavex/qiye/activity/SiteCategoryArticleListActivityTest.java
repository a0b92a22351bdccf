package com.vallavex.qiye.activity;

import static com.vallavex.qiye.activity.ScreenSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.vallavex.qiye.model.AppParcelable;
import com.vallavex.qiye.model.Article;
import com.vallavex.qiye.syzx.R;
import com.vallavex.qiye.view.ArticleListMuluView;
import com.vallavex.qiye.view.PullToRefreshListView;
import com.vallavex.qiye.view.SlidingView;

import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class SiteCategoryArticleListActivityTest {

	@BeforeClass
	public static void server() {
		ReplacementServer.ensureStarted();
	}

	@Test
	public void listPagesFiltersByDirectoryAndOpensArticle() throws Exception {
		SiteCategoryArticleListActivity a = Robolectric.buildActivity(SiteCategoryArticleListActivity.class,
				tab(SiteCategoryArticleListActivity.class, "资讯", "200", 1, "")).setup().get();
		PullToRefreshListView p = (PullToRefreshListView) a.findViewById(R.id.article_list_listview);
		final ListView list = p.getRefreshableView();
		until(() -> list.getCount() == 10);
		assertEquals("Trade in your old car", text(list.getAdapter().getView(0, null, list), R.id.art_list_title));
		assertEquals("浏览:184", text(list.getAdapter().getView(0, null, list), R.id.art_list_views));

		pull(p, false);
		until(() -> list.getCount() == 13);
		// only the first page sends the list to its first row, not the second
		assertNotEquals(0, list.getSelectedItemPosition());

		pickMaintenance(a, list);
		assertEquals("When to change the oil", text(list.getAdapter().getView(1, null, list), R.id.art_list_title));

		list.performItemClick(null, 1, 1);
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals(SiteArticleViewActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(105, ((Article) ((AppParcelable) open.getExtras().getParcelable("ART_PARCELABLE")).getInfo()).getArt_id());
	}

	/** the directory as TabActivity sets it up for menu 200, and its category Maintenance picked */
	static void pickMaintenance(SiteCategoryArticleListActivity a, final ListView list) throws Exception {
		TabActivity.slidingView = new SlidingView(a, 480, 800);
		SiteCategoryArticleListActivity.mHandler.sendEmptyMessage(2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		ArticleListMuluView mulu = new ArticleListMuluView(a, SiteCategoryArticleListActivity.mHandler, 1);
		final ExpandableListView dir = (ExpandableListView) mulu.getView().findViewById(R.id.article_category_expandableListView);
		until(() -> dir.getExpandableListAdapter() != null && dir.getExpandableListAdapter().getGroupCount() == 4);
		dir.expandGroup(1);
		dir.performItemClick(null, dir.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 0)), 0);
		until(() -> list.getCount() == 2);
	}

	@Test
	public void categoryEntryOpenedAgainListsItsCategory() throws Exception {
		SiteCategoryArticleListActivity a = Robolectric.buildActivity(SiteCategoryArticleListActivity.class,
				tab(SiteCategoryArticleListActivity.class, "公司新闻", "200", 3, "3")).setup().get();
		final ListView list = ((PullToRefreshListView) a.findViewById(R.id.article_list_listview)).getRefreshableView();
		until(() -> list.getCount() == 3);
		pickMaintenance(a, list);
		// the entry 公司新闻 tapped again: TabActivity sends message 2
		SiteCategoryArticleListActivity.mHandler.sendEmptyMessage(2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // its check runs 20 ms later
		until(() -> list.getCount() == 3);
		assertEquals("Customer day at the main store", text(list.getAdapter().getView(0, null, list), R.id.art_list_title));
	}
}
