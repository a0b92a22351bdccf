/*
 * Checks the phone book, company introduction and qualification screens, opened as the tab menu
 * opens them, against ReplacementServer. Each test first installs a new sliding view on
 * TabActivity. cityList and click are static so that BranchStoreTest can reuse them to read a city
 * panel and pick a city in it.
 */
package com.vallavex.qiye.activity;

import static com.vallavex.qiye.activity.ScreenSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.vallavex.qiye.model.AppParcelable;
import com.vallavex.qiye.model.ContactInfo;
import com.vallavex.qiye.syzx.R;
import com.vallavex.qiye.util.ApplicationEx;
import com.vallavex.qiye.view.BranchStoreCityView;
import com.vallavex.qiye.view.SlidingView;


import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.ReplacementServer;

/** Jobs 11 (phone book), 12 (company intro) and 15 (qualification), as the menu opens them. */
@RunWith(RobolectricTestRunner.class)
public class EnterpriseTest {
	ApplicationEx app;

	@BeforeClass
	public static void server() {
		ReplacementServer.ensureStarted();
	}

	@Before
	public void shell() {
		app = (ApplicationEx) RuntimeEnvironment.getApplication();
		// A new sliding view per test, so no screen sees one left by an earlier test.
		TabActivity.slidingView = new SlidingView(app, 480, 800);
	}

	ExpandableListView phones(Activity a) {
		return (ExpandableListView) ((com.vallavex.qiye.view.PullToRefreshExpandListView) a.findViewById(R.id.enterprise_tel_listview)).getRefreshableView();
	}

	@Test
	public void phoneBookListsCityShopsReloadsForPickedCityAndCalls() throws Exception {
		// Saved before the screen opens, so the phone book loads this city's shops first.
		app.saveCityInfo("北京");
		final Activity a = Robolectric.buildActivity(EnterpriseTelPageActivity.class, tab(EnterpriseTelPageActivity.class, "电话咨询", "403")).setup().get();
		final ExpandableListView elv = phones(a);
		until(() -> elv.getExpandableListAdapter() != null && elv.getExpandableListAdapter().getGroupCount() == 2);
		assertEquals("北京朝阳旗舰店", ((com.vallavex.qiye.model.EnterpriseShopInfo) elv.getExpandableListAdapter().getGroup(0)).shop_name);
		assertEquals(2, elv.getExpandableListAdapter().getChildrenCount(0));

		// the city panel as TabActivity builds it for 403; 广州's first shop lists no phones
		BranchStoreCityView panel = new BranchStoreCityView(app, EnterpriseTelPageActivity.mHandler, EnterpriseTelPageActivity.msgWhat);
		final ListView cities = cityList(panel);
		until(() -> cities.getAdapter().getCount() > 3);
		click(cities, "广州");
		// The wait also checks the first group's name, since the old list already had two groups.
		until(() -> elv.getExpandableListAdapter().getGroupCount() == 2
				&& "广州天河展厅".equals(((com.vallavex.qiye.model.EnterpriseShopInfo) elv.getExpandableListAdapter().getGroup(0)).shop_name));
		// A shop with no phones still shows as a group with no children.
		assertEquals(0, elv.getExpandableListAdapter().getChildrenCount(0));
		assertEquals(1, elv.getExpandableListAdapter().getChildrenCount(1));

		click(cities, "上海");
		until(() -> elv.getExpandableListAdapter().getGroupCount() > 0 && "上海浦东店".equals(((com.vallavex.qiye.model.EnterpriseShopInfo) elv.getExpandableListAdapter().getGroup(0)).shop_name));
		// performItemClick and getView work in flat list positions, so group 0, child 1 is
		// converted first.
		int flat = elv.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 1));
		elv.performItemClick(elv.getAdapter().getView(flat, null, elv), flat, elv.getItemIdAtPosition(flat));
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(((TextView) d.findViewById(R.id.txt_waring_info)).getText().toString().contains("021-58003002"));
		// Confirming the dialog places the call to the number it showed.
		d.findViewById(R.id.btn_ok).performClick();
		Intent call = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:021-58003002", call.getDataString());
	}

	static ListView cityList(BranchStoreCityView panel) {
		return ((com.vallavex.qiye.view.PullDownToRefreshListView) panel.getView().findViewById(R.id.branchstore_city_listview)).getRefreshableView();
	}

	static void click(ListView list, String city) {
		// Clicks every entry whose city matches and skips entries of other types; with no match,
		// nothing is clicked.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (list.getAdapter().getItem(i) instanceof com.vallavex.qiye.model.BranchStoreCity
					&& city.equals(((com.vallavex.qiye.model.BranchStoreCity) list.getAdapter().getItem(i)).getCityName()))
				list.performItemClick(null, i, i);
		// Runs pending main-thread work so the screen has handled the pick before the caller
		// asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void introShowsCompanyAndOpensPhonesAndMapAtCompanyLocation() throws Exception {
		final Activity a = Robolectric.buildActivity(EnterpriseIntroActivity.class, tab(EnterpriseIntroActivity.class, "企业介绍", "501")).setup().get();
		// The scroll view shows once the company data has loaded.
		until(() -> a.findViewById(R.id.enterpriseIntoScrollerView).getVisibility() == View.VISIBLE);
		assertFalse(text(a, R.id.text_enterprise_name).isEmpty());
		assertFalse(text(a, R.id.text_enterprise_intro).isEmpty());
		assertTrue(text(a, R.id.text_enterprise_address).startsWith("地址："));
		a.findViewById(R.id.btn_enterprise_tele).performClick();
		assertEquals(EnterpriseTelPageActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		a.findViewById(R.id.btn_enterprise_address).performClick();
		Intent map = shadowOf(a).getNextStartedActivity();
		// The map intent carries the company contact wrapped in an AppParcelable.
		ContactInfo ci = (ContactInfo) ((AppParcelable) map.getParcelableExtra("CONTACT_INFO_PARCELABLE")).getInfo();
		// the map shows the company, not the branch the detail screen saved last
		com.vallavex.qiye.model.BranchStoreInfo stale = new com.vallavex.qiye.model.BranchStoreInfo();
		stale.setName("旧分店");
		stale.setLatitude(31.2);
		stale.setLongitude(121.5);
		// A stale branch is saved on the application before the map opens; the asserts show the
		// map takes the intent's contact instead.
		app.setmBranchStoreInfo(stale);
		QiyeMapByServerActivity m = Robolectric.buildActivity(QiyeMapByServerActivity.class, map).setup().get();
		m.findViewById(R.id.btn_map_qiyepos).performClick();
		assertEquals(ci.name, ((TextView) QiyeMapByServerActivity.mPopView.findViewById(R.id.tv_popup_title)).getText().toString());
		assertEquals(ci.lat, m.qyCI.lat, 1e-9);
		assertEquals(ci.lon, m.qyCI.lon, 1e-9);
		// the menu (300) starts the company map with no extras
		final QiyeMapByServerActivity menu = Robolectric.buildActivity(QiyeMapByServerActivity.class).setup().get();
		until(() -> menu.qyCI != null);
		assertEquals(ci.name, menu.qyCI.name);
		assertEquals(ci.lat, menu.qyCI.lat, 1e-9);
	}

	@Test
	public void qualificationLoadsPageForCompanyDocId() throws Exception {
		final Activity a = Robolectric.buildActivity(EnterpriseQualificationActivity.class, tab(EnterpriseQualificationActivity.class, "企业资质", "503")).setup().get();
		final WebView wv = (WebView) a.findViewById(R.id.wv_enterprise_qualification);
		// Waits for the first load, then checks that its URL ends with the doc id saved in the
		// qiye preferences.
		until(() -> shadowOf(wv).getLastLoadedUrl() != null);
		String doc = a.getSharedPreferences("qiye", 0).getString("doc", null);
		assertNotNull(doc);
		assertEquals("http://data.example/dataModuleApiByDocIden.do?dociden=" + doc, shadowOf(wv).getLastLoadedUrl());
	}
}
