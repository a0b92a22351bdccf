/*
 * Checks the branch list, branch detail and company map screens against ReplacementServer. Before
 * each test, shell installs a new sliding view, clears the stored location and feeds the location
 * manager a GPS fix. It then waits until the app has turned that fix into the city 北京. list and
 * detail open screens in a chain, with detail clicking the list's second branch. The city panel
 * helpers come from EnterpriseTest.
 */
package com.vallavex.qiye.activity;

import static com.vallavex.qiye.activity.ScreenSteps.*;
import static com.vallavex.qiye.activity.EnterpriseTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.vallavex.qiye.map.MapOverItemOverlay;
import com.vallavex.qiye.syzx.R;
import com.vallavex.qiye.util.ApplicationEx;
import com.vallavex.qiye.util.Constant;
import com.vallavex.qiye.view.BranchStoreCityView;
import com.vallavex.qiye.view.PullDownToRefreshListView;
import com.vallavex.qiye.view.SlidingView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowDialog;

import stubserver.ReplacementServer;

/** Jobs 13 (branch list and its map), 14 (branch detail) and 16 (company map, external map chooser). */
@RunWith(RobolectricTestRunner.class)
public class BranchStoreTest {
	ApplicationEx app;

	@BeforeClass
	public static void server() {
		ReplacementServer.ensureStarted();
	}

	@Before
	public void shell() throws Exception {
		app = (ApplicationEx) RuntimeEnvironment.getApplication();
		// Cleared so the wait below only ends on a location derived from this test's fix, not one
		// left by an earlier test.
		Constant.currentLocation = null;
		TabActivity.slidingView = new SlidingView(app, 480, 800);
		// a fix near the Haidian shop; the start-up location (LoadImage) turns it into the current city
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		// The first list row must read <100m, so this fix has to stay that close to the Haidian
		// shop.
		fix.setLatitude(39.9835);
		fix.setLongitude(116.3162);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		app.initMapLocation();
		until(() -> Constant.currentLocation != null && "北京".equals(Constant.currentLocation.city));
	}

	ListView rows(Activity a) {
		// The inner ListView, whose positions include the header rows.
		return ((PullDownToRefreshListView) a.findViewById(R.id.branchstore_list_listview)).getRefreshableView();
	}

	BranchStoreListActivity list() throws Exception {
		final BranchStoreListActivity a = Robolectric.buildActivity(BranchStoreListActivity.class, tab(BranchStoreListActivity.class, "分店信息", "502")).setup().get();
		final ListView lv = rows(a);
		// Header rows count in the adapter, so the wait compares against their number.
		until(() -> lv.getAdapter().getCount() > lv.getHeaderViewsCount() + 1);
		return a;
	}

	@Test
	public void branchesNearestFirstMapModeAndCityPick() throws Exception {
		BranchStoreListActivity a = list();
		final ListView lv = rows(a);
		// Index of the first branch row; two branch rows follow it.
		int first = lv.getHeaderViewsCount();
		assertEquals(first + 2, lv.getAdapter().getCount());
		View row = lv.getAdapter().getView(first, null, lv);
		assertEquals("北京海淀服务中心", ((android.widget.TextView) row.findViewById(R.id.brachstore_list_item_tv_name)).getText().toString());
		assertEquals("<100m", ((android.widget.TextView) row.findViewById(R.id.brachstore_list_item_tv_distance)).getText().toString());

		// Switches the list to map mode. The count below expects one marker overlay per listed
		// branch and ignores overlays of other kinds.
		a.findViewById(R.id.brachstore_list_othermenu).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.branchstor_list_layout_map).getVisibility());
		int markers = 0;
		for (Object o : a.mMapView.getOverlays())
			if (o instanceof MapOverItemOverlay)
				markers++;
		assertEquals(2, markers);

		// Built with the list's handler and what value 1, so picking a city here reloads the list,
		// leaves map mode and saves the city name in the Config preferences.
		BranchStoreCityView panel = new BranchStoreCityView(app, BranchStoreListActivity.mHandler, 1);
		final ListView cities = cityList(panel);
		until(() -> cities.getAdapter().getCount() > 3);
		click(cities, "上海");
		assertEquals(View.GONE, a.findViewById(R.id.branchstor_list_layout_map).getVisibility());
		until(() -> lv.getAdapter().getCount() == first + 2 && ((com.vallavex.qiye.model.BranchStoreInfo) lv.getAdapter().getItem(first)).getName().startsWith("上海"));
		assertEquals("上海", app.getSharedPreferences("Config", 0).getString("cityname", null));
	}

	BranchStoreDetailActivity detail() throws Exception {
		BranchStoreListActivity a = list();
		ListView lv = rows(a);
		int first = lv.getHeaderViewsCount();
		// The second branch row; with the nearest branch first, this is the Chaoyang shop the
		// detail checks expect.
		lv.performItemClick(null, first + 1, first + 1);
		Intent i = shadowOf(a).getNextStartedActivity();
		final BranchStoreDetailActivity d = Robolectric.buildActivity(BranchStoreDetailActivity.class, i).setup().get();
		// The scroll view becomes visible once the detail has loaded.
		until(() -> d.findViewById(R.id.branchstore_detail_scrollview).getVisibility() == View.VISIBLE);
		return d;
	}

	@Test
	public void detailShowsShopAndOpensMapCallAndBooking() throws Exception {
		BranchStoreDetailActivity d = detail();
		assertEquals("北京朝阳旗舰店", text(d, R.id.branchstore_detail_name));
		assertEquals("北京市朝阳区东三环北路18号", text(d, R.id.branchstore_detail_address_value));
		// The field shows the second description shortened, while the phone dialog lists it in
		// full at index 1.
		assertEquals("010-65001001(销售热线)\n010-65001002(售后服务预...)", text(d, R.id.branchstore_detail_tel_value));
		assertEquals("周一至周日 8:30-18:00", text(d, R.id.branchstore_detail_open_value));

		d.findViewById(R.id.branchstore_detail_layout_yuyue).performClick();
		Intent book = shadowOf(d).getNextStartedActivity();
		assertEquals(BookQiyeActivity.class.getName(), book.getComponent().getClassName());
		assertEquals("101", book.getStringExtra("shop_id"));
		assertEquals(2, book.getIntExtra("fromyuyue", 0));

		d.findViewById(R.id.branchstore_detail_layout_tel).performClick();
		Dialog dlg = ShadowDialog.getLatestDialog();
		ListView items = (ListView) dlg.findViewById(R.id.caculator_listview);
		assertEquals("010-65001002（售后服务预约）", items.getAdapter().getItem(1));
		// Position 1 dials the second number, with the description dropped from the tel: data.
		items.performItemClick(null, 1, 1);
		assertEquals("tel:010-65001002", shadowOf(d).getNextStartedActivity().getDataString());

		// with no descriptions the dialog still lists the numbers
		d.showTelDialog(new String[] { "010-1" }, null);
		assertEquals("010-1", ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.caculator_listview)).getAdapter().getItem(0));
	}

	@Test
	public void mapFromDetailShowsStoreAndNavigatesElsewhere() throws Exception {
		BranchStoreDetailActivity d = detail();
		d.findViewById(R.id.branchstore_detail_layout_address).performClick();
		QiyeMapByServerActivity m = Robolectric.buildActivity(QiyeMapByServerActivity.class, shadowOf(d).getNextStartedActivity()).setup().get();
		m.findViewById(R.id.btn_map_qiyepos).performClick();
		// mPopView is static, so it is read from the class, not from m.
		assertEquals(View.VISIBLE, QiyeMapByServerActivity.mPopView.getVisibility());
		assertEquals("北京朝阳旗舰店", text(m, R.id.tv_popup_title));

		// no map app installed: the browser shows the place
		m.findViewById(R.id.btnViewBusLine).performClick();
		Intent web = shadowOf(m).getNextStartedActivity();
		assertEquals("com.android.browser", web.getComponent().getPackageName());
		assertEquals("http://ditu.google.cn/maps?hl=zh_CN&mrt=loc&q=39.9289,116.4614", web.getDataString());

		// with a map app installed the chooser lists it and hands it the place
		PackageInfo baidu = new PackageInfo();
		baidu.packageName = "com.baidu.BaiduMap";
		baidu.applicationInfo = new android.content.pm.ApplicationInfo();
		baidu.applicationInfo.packageName = baidu.packageName;
		shadowOf(app.getPackageManager()).installPackage(baidu);
		// Installs a map package with an icon; the chooser then lists it as its first entry.
		shadowOf(app.getPackageManager()).setApplicationIcon(baidu.packageName, new android.graphics.drawable.ColorDrawable());
		m.findViewById(R.id.btnViewBusLine).performClick();
		android.app.AlertDialog chooser = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
		chooser.getListView().performItemClick(null, 0, 0);
		Intent geo = shadowOf(m).getNextStartedActivity();
		assertEquals("com.baidu.BaiduMap", geo.getPackage());
		// The geo intent is aimed at that package and starts with the shop's coordinates.
		assertTrue(geo.getDataString().startsWith("geo:39.9289,116.4614"));
	}

	@Test
	public void detailLeftMidDownloadLoadsOnReturnAndUnknownShopFails() throws Exception {
		// Background tasks wait in this executor until runAll, so the test decides when the
		// download runs relative to the lifecycle.
		PausedExecutorService background = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(background);
		Intent i = new Intent(app, BranchStoreDetailActivity.class).putExtra("shop_id", "101").putExtra("shop_name", "北京朝阳旗舰店")
				.putExtra("fromFlag", 3);
		ActivityController<BranchStoreDetailActivity> c = Robolectric.buildActivity(BranchStoreDetailActivity.class, i).setup();
		c.pause().stop(); // the home key before the download ran
		// The download runs while the screen is stopped. The second runAll after the return runs
		// anything queued by resume, and the idle delivers the results, so the address must show
		// whichever run loaded it.
		background.runAll();
		c.restart().resume();
		background.runAll();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("北京市朝阳区东三环北路18号", text(c.get(), R.id.branchstore_detail_address_value));

		// a shop the server does not know: the failure, not an empty detail
		BranchStoreDetailActivity d = Robolectric.buildActivity(BranchStoreDetailActivity.class, i.putExtra("shop_id", "999")).setup().get();
		background.runAll();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("下载数据失败", ShadowToast.getTextOfLatestToast());
		// An unknown shop must leave the detail hidden and toast the failure.
		assertEquals(View.GONE, d.findViewById(R.id.branchstore_detail_scrollview).getVisibility());
	}

	@Test
	public void failedCityRefreshKeepsCitiesForOtherPanels() throws Exception {
		BranchStoreCityView panel = new BranchStoreCityView(app, BranchStoreListActivity.mHandler, 1);
		final ListView cities = cityList(panel);
		until(() -> cities.getAdapter().getCount() > 3);
		int count = cities.getAdapter().getCount();
		// Removing the active network makes the pull-to-refresh below fail.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

		pull((PullDownToRefreshListView) panel.getView().findViewById(R.id.branchstore_city_listview), true);
		until(() -> "获取城市列表失败".equals(ShadowToast.getTextOfLatestToast()));
		// A new panel for the phone book still lists the same number of cities, so the failed
		// refresh kept the shared list.
		assertEquals(count, cityList(new BranchStoreCityView(app, EnterpriseTelPageActivity.mHandler, EnterpriseTelPageActivity.msgWhat)).getAdapter().getCount());
	}
}
