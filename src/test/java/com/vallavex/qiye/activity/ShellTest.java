/*
 * Starts the app as the launcher does and tests the tab shell and its side menu. Before each test,
 * launch() starts the stub server, feeds a fixed GPS fix, checks that the launch Intent names
 * LoadImage and waits for the Intent LoadImage starts. shell() builds TabActivity with that
 * Intent. choose() taps menu entries by group and child. Tests read results from TabActivity's
 * statics, started Intents and services, dialogs, toasts and notifications. The fields hold the
 * application, the TabActivity controller and instance, its menu and LoadImage's Intent, fresh for
 * each test.
 */
package com.vallavex.qiye.activity;

import static com.vallavex.qiye.activity.ScreenSteps.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.app.Notification;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.feedback.ui.SendFeedback;
import com.vallavex.qiye.menu.MenuControl;
import com.vallavex.qiye.menu.MenuModle;
import com.vallavex.qiye.service.AdvertisePullService;
import com.vallavex.qiye.service.UpdateService;
import com.vallavex.qiye.syzx.R;
import com.vallavex.qiye.util.ApplicationEx;
import com.vallavex.qiye.util.CommonTool;
import com.vallavex.qiye.util.Constant;
import com.vallavex.qiye.view.MenuView;
import com.vallavex.qiye.view.PullToRefreshListView;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.ReplacementServer;

/** The start (job 1) and the shell (job 2): LoadImage as the launcher, then TabActivity and its menu. */
@RunWith(RobolectricTestRunner.class)
public class ShellTest {
	ApplicationEx app;
	ActivityController<TabActivity> shell;
	TabActivity tab;
	ExpandableListView menu;
	/**
	 * Set by start() and used by shell(); a test may change the menu data in between and shell()
	 * will build with the change.
	 */
	Intent next;

	/** runs the main looper until c holds (10 s at most) */
	static void until(Callable<Boolean> c) throws Exception {
		// Unlike ScreenSteps.until, each round advances the looper clock by 20 ms, so delayed
		// posts such as LoadImage's handoff also come due.
		long end = System.currentTimeMillis() + 10000;
		while (!c.call()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
	}

	/** starts the app as the launcher does and returns the Intent LoadImage starts TabActivity with */
	static Intent launch() throws Exception {
		ReplacementServer.ensureStarted();
		Context c = RuntimeEnvironment.getApplication();
		// A fixed GPS fix lets the startup resolve a city; startEndsOnThePromotions waits for it
		// in "Config" and in Constant.currentLocation.
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(31.23);
		fix.setLongitude(121.47);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) c.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		Intent main = c.getPackageManager().getLaunchIntentForPackage(c.getPackageName());
		assertEquals(LoadImage.class.getName(), main.getComponent().getClassName());
		final LoadImage load = Robolectric.buildActivity(LoadImage.class, main).setup().get();
		// peek waits without taking the Intent; get then takes it, leaving the queue empty.
		until(() -> shadowOf(load).peekNextStartedActivity() != null);
		return shadowOf(load).getNextStartedActivity();
	}

	@Before
	public void start() throws Exception {
		next = launch();
		app = (ApplicationEx) RuntimeEnvironment.getApplication();
	}

	/** opens TabActivity with LoadImage's Intent and waits for the main screen */
	void shell() {
		shell = Robolectric.buildActivity(TabActivity.class, next).setup();
		tab = shell.get();
		menu = (ExpandableListView) tab.findViewById(R.id.menucontrol_expandableListView);
		// One second of looper time lets the shell's delayed startup posts run before the test
		// looks at the screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** taps menu entry (group, child), child -1 for a group */
	void choose(int group, int child) {
		// A child can only be tapped in an expanded group. A group tap toggles it, so the group is
		// tapped only when it is collapsed.
		if (child >= 0 && !menu.isGroupExpanded(group))
			choose(group, -1);
		// The flat index depends on which groups are expanded, so it is taken after expanding. For
		// example, with only group 1 expanded, (1, 2) is at 0 for group 0, 1 for group 1, then 2,
		// 3, 4 for its children: 4.
		long packed = child < 0 ? ExpandableListView.getPackedPositionForGroup(group)
				: ExpandableListView.getPackedPositionForChild(group, child);
		menu.performItemClick(null, menu.getFlatListPosition(packed), 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void startEndsOnThePromotions() throws Exception {
		shell();
		// Nine groups; group 0 is the promotions and child (1, 1) is a news category.
		assertEquals(9, app.getMenuGroup().size());
		assertEquals("最新优惠", app.getMenuGroup().get(0).getName());
		assertEquals("公司新闻", app.getMenuChild().get(1).get(1).getName());
		assertEquals(0, TabActivity.indexTab);
		assertNotNull(Constant.caculation);
		// The startup loads the calculation settings; the VAT rate is compared within 1e-9.
		assertEquals(0.17, Constant.caculation.vat_rate, 1e-9);
		assertEquals("4008001001", CommonTool.getGlobal("qiye", "tel", app));
		until(() -> "上海".equals(CommonTool.getGlobal("Config", "cityname", app)));
		assertEquals("上海", Constant.currentLocation.city);
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// The advert alarm repeats every 10 * 60 * 1000 = 600000 ms.
		assertEquals(10 * 60 * 1000, shadowOf(am).getNextScheduledAlarm().interval);
		assertEquals(0, TabActivity.slidingView.getNowState());
		final IndexActivity index = (IndexActivity) tab.getCurrentActivity();
		final ListView list = ((PullToRefreshListView) index.findViewById(R.id.index_pull_refresh_list)).getRefreshableView();
		until(() -> list.getCount() >= 10);
	}

	@Test
	public void menuSwitchesScreensPanelsBackAndLogout() throws Exception {
		shell();
		choose(1, 2);// type 2: an article
		assertTrue(tab.getCurrentActivity() instanceof SiteArticleViewActivity);
		assertEquals("109", tab.getCurrentActivity().getIntent().getStringExtra("article_id"));
		choose(1, 1);// type 3: a category, with the directory panel
		assertEquals("3", tab.getCurrentActivity().getIntent().getStringExtra("category_id"));
		// A category entry opens a directory panel, so the sliding view holds three children;
		// group 6 brings it back to two.
		assertEquals(3, TabActivity.slidingView.getChildCount());
		choose(6, -1);
		assertEquals(2, TabActivity.slidingView.getChildCount());
		// Each of these entries must also add the third panel; the trailing comment gives their
		// codes in order.
		int[][] panels = { { 1, 0 }, { 2, 3 }, { 2, 1 }, { 4, 0 } };// 200, 403, 502, 1101
		for (int[] p : panels) {
			choose(p[0], p[1]);
			assertEquals(3, TabActivity.slidingView.getChildCount());
		}
		choose(2, 4);// 300: the map
		// The map opens as its own activity through the application, not inside the tab shell.
		assertEquals(QiyeMapByServerActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		choose(8, -1);
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		tab.getCurrentActivity().onKeyDown(KeyEvent.KEYCODE_BACK, back);
		// The first back key changes the sliding view's state to 1; the second asks whether to
		// exit, and confirming finishes the current screen.
		assertEquals(1, TabActivity.slidingView.getNowState());
		tab.getCurrentActivity().onKeyDown(KeyEvent.KEYCODE_BACK, back);
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否退出?", shadowOf(exit).getMessage());
		exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(tab.getCurrentActivity().isFinishing());

		CommonTool.setGlobal("User", "hduser", "h1", app);
		CommonTool.setGlobal("User", "userNick", "小王", app);
		// Saving "hduser" and a nickname is enough for group 5 to read as logout with that
		// nickname, without rebuilding the menu.
		assertEquals("注销(小王)", app.getMenuGroup().get(5).getName());
		choose(5, -1);
		AlertDialog out = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要注销?", shadowOf(out).getMessage());
		out.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Confirming logout clears the login, and the group's name returns to the login label.
		assertFalse(CommonTool.isLogin(app));
		assertEquals("登录", app.getMenuGroup().get(5).getName());
	}

	@Test
	public void startPanelAndIndexEntryByGroup() throws Exception {
		// a menu whose first group opens on a category (type 3), with the promotions entry second
		Collections.swap(app.getMenuGroup(), 0, 1);
		Collections.swap(app.getMenuChild(), 0, 1);
		Collections.swap(app.getMenuChild().get(0), 0, 1);
		TabActivity.indexTab = 1;
		shell();
		assertEquals("3", tab.getCurrentActivity().getIntent().getStringExtra("category_id"));
		assertEquals(3, TabActivity.slidingView.getChildCount());
		// The group the shell starts in is shown expanded.
		assertTrue(menu.isGroupExpanded(0));
		// The static goIndexActivity switches the shell back to the promotions.
		TabActivity.goIndexActivity();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(tab.getCurrentActivity() instanceof IndexActivity);
	}

	@Test
	public void feedbackReachesTheServer() throws Exception {
		shell();
		choose(7, -1);
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(SendFeedback.class.getName(), open.getComponent().getClassName());
		SendFeedback f = Robolectric.buildActivity(SendFeedback.class, open).setup().get();
		// The count taken before is compared with the count after, so earlier posts to "feedback"
		// do not affect the test.
		final int before = ReplacementServer.posted("feedback").size();
		f.findViewById(R.id.umeng_analyse_feedback_submit).performClick();
		// An empty submit only shows a toast and posts nothing.
		assertEquals(f.getString(R.string.UMEmptyFbNotAllowed), ShadowToast.getTextOfLatestToast());
		((EditText) f.findViewById(R.id.umeng_analyse_feedback_content)).setText("保养预约很方便");
		f.findViewById(R.id.umeng_analyse_feedback_submit).performClick();
		until(() -> ReplacementServer.posted("feedback").size() == before + 1);
		assertEquals("保养预约很方便", ReplacementServer.posted("feedback").get(before).get("content"));
	}

	static String message() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Returns "" when there is no dialog yet, so until can call startsWith without a null
		// check.
		return d == null ? "" : String.valueOf(shadowOf(d).getMessage());
	}

	@Test
	public void aboutChecksAndDownloadsTheUpdate() throws Exception {
		shell();
		choose(8, -1);
		About about = (About) tab.getCurrentActivity();
		assertEquals("车友之家", text(about, R.id.txt_about_app_name));
		assertEquals("v1.0 for", text(about, R.id.about_row12));
		// The right-menu button checks for an update; the stub offers version 1.1.
		about.findViewById(R.id.btn_plug__rightmenu).performClick();
		until(() -> message().startsWith("有新版本(1.1)，是否下载？"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(UpdateService.class.getName(), start.getComponent().getClassName());
		// The service the dialog started is built and given onStartCommand here, as the system
		// would do.
		final UpdateService service = Robolectric.buildService(UpdateService.class, start).create().get();
		service.onStartCommand(start, 0, 1);
		until(() -> shadowOf(service).isStoppedBySelf());
		Notification n = shadowOf(nm()).getNotification(UpdateService.NOTIFY_ID);
		assertEquals("下载完成，点击安装", n.extras.getString(Notification.EXTRA_TEXT));
		Intent install = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The notification's install Intent must point at a file with the same bytes as the stub's
		// apk.
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/data/core/files/qiye-1.1.apk")),
				Files.readAllBytes(Paths.get(install.getData().getPath())));

		// With the installed versionCode raised to 2, the same check is expected to toast that
		// there is no update.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
		about.findViewById(R.id.btn_plug__rightmenu).performClick();
		until(() -> "无更新".equals(ShadowToast.getTextOfLatestToast()));
	}

	NotificationManager nm() {
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** runs the advert service as the system would for this Intent, until it stops itself */
	static void pull(Intent start) throws Exception {
		// create() and onStartCommand run as they would for a service started with this Intent;
		// until then waits for it to call stopSelf.
		final AdvertisePullService s = Robolectric.buildService(AdvertisePullService.class, start).create().get();
		s.onStartCommand(start, 0, 1);
		until(() -> shadowOf(s).isStoppedBySelf());
	}

	@Test
	public void advertAlarmNotifiesOnceAndOpensThePromotions() throws Exception {
		shell();
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// Sending the alarm's PendingIntent starts the advert service, which the test then runs by
		// hand.
		shadowOf(am).getNextScheduledAlarm().operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(AdvertisePullService.class.getName(), start.getComponent().getClassName());
		pull(start);
		// The first run posts one notification for two new offers. After cancelAll, a second run
		// with the same Intent posts nothing, so offers already notified are not announced again.
		assertEquals(1, shadowOf(nm()).size());
		Notification n = shadowOf(nm()).getAllNotifications().get(0);
		assertEquals("您有2条新的优惠信息", n.extras.getString(Notification.EXTRA_TEXT));
		nm().cancelAll();
		pull(start);
		assertEquals(0, shadowOf(nm()).size());

		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		IndexActivity index = (IndexActivity) tab.getCurrentActivity();
		PullToRefreshListView p = (PullToRefreshListView) index.findViewById(R.id.index_pull_refresh_list);
		final ListView list = p.getRefreshableView();
		until(() -> list.getCount() == 10);
		// Loading page 2 (12 rows) and then moving to About sets up the tap: it must switch back
		// to the same IndexActivity and reload page 1, giving 10 rows.
		ScreenSteps.pull(p, false);
		until(() -> list.getCount() == 12);
		choose(8, -1);
		shell.newIntent(tap);
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(index, tab.getCurrentActivity());
		until(() -> list.getCount() == 10);
		// again while the promotions show
		ScreenSteps.pull(p, false);
		until(() -> list.getCount() == 12);
		shell.newIntent(tap);
		until(() -> list.getCount() == 10);
	}

	@Test
	public void menuControlAndMenuViewOpenTheTappedEntry() throws Exception {
		shell();
		// An entry without a "code" key keeps its name as given.
		MenuModle bare = new MenuModle(app);// no code key
		bare.setValues(new JSONObject("{\"type\":2,\"name\":\"节日营业时间\"}"));
		assertEquals("节日营业时间", bare.getName());

		// A separate MenuControl on the same tab: its taps start activities through the
		// application with the entry's name, article id or category id as extras.
		ExpandableListView list = (ExpandableListView) new MenuControl(tab).getView().findViewById(R.id.menucontrol_expandableListView);
		list.expandGroup(1);
		list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 2)), 0);
		Intent article = shadowOf(app).getNextStartedActivity();
		assertEquals("节日营业时间", article.getStringExtra("name"));
		assertEquals("109", article.getStringExtra("article_id"));
		list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 1)), 0);
		assertEquals("3", shadowOf(app).getNextStartedActivity().getStringExtra("category_id"));
		list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(0)), 0);
		assertEquals("最新优惠", shadowOf(app).getNextStartedActivity().getStringExtra("name"));

		// The MenuView button with id 401 opens the question list, named in the Intent's "name"
		// extra.
		View wenda = new MenuView(tab).getView().findViewById(401);
		wenda.performClick();
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(WendaQuestionListActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("问答", open.getStringExtra("name"));
	}
}
