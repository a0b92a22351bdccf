/*
 * Exercises the booking screen under Robolectric against ReplacementServer. Each test opens it
 * through open, drives its dialogs and wheels, submits through book, and checks the latest toast
 * and the last form the server recorded under app_reserve. BOOKINGS is shared by every test in the
 * class, so tests measure it by its size before and after, or read its last entry, rather than
 * relying on absolute counts. Follow-on screens are built from the intents the booking screen
 * starts.
 */
package com.vallavex.qiye.activity;

import static com.vallavex.qiye.activity.ScreenSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.vallavex.qiye.datapicker.WheelView;
import com.vallavex.qiye.model.CityShops;
import com.vallavex.qiye.model.ShopsInCity;
import com.vallavex.qiye.syzx.R;
import com.vallavex.qiye.view.PullToRefreshListView;

import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.ReplacementServer;

/** Jobs 8-10: booking (menu 402), its history and its type help, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class BookingTest {
	/**
	 * Read once when the class loads; the tests look at it after posting, so they depend on it
	 * showing later posts.
	 */
	static final List<Map<String, String>> BOOKINGS = ReplacementServer.posted("app_reserve");

	@BeforeClass
	public static void server() {
		ReplacementServer.ensureStarted();
	}

	/** the booking screen as TabActivity hosts it for menu 402, its types and shops loaded */
	static BookQiyeActivity open() throws Exception {
		final BookQiyeActivity a = Robolectric.buildActivity(BookQiyeActivity.class,
				tab(BookQiyeActivity.class, "我要预约", "402")).setup().get();
		// These defaults are what the history row check later expects for bookings made without
		// picking a type or shop.
		until(() -> text(a, R.id.txt_book_type).equals("保养") && text(a, R.id.txt_book_fendian).equals("北京朝阳旗舰店"));
		return a;
	}

	/** fills name and phone, submits, and waits for the server's answer */
	static void book(final BookQiyeActivity a, String name, String tel) throws Exception {
		((EditText) a.findViewById(R.id.edittxt_book_name)).setText(name);
		((EditText) a.findViewById(R.id.edittxt_book_tel)).setText(tel);
		// Clears the last toast so the wait below needs a new one; otherwise a second call would
		// return on the previous call's text.
		ShadowToast.reset();
		a.findViewById(R.id.btn_book_submit).performClick();
		// A toast ends the wait both for the screen's own field checks and for the server's reply.
		until(() -> ShadowToast.getTextOfLatestToast() != null);
	}

	static void pickType(BookQiyeActivity a, int which) {
		a.findViewById(R.id.table_yuyue_type).performClick();
		ListView l = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.caculator_listview);
		// which is used as both the position and the id.
		l.performItemClick(null, which, which);
	}

	@Test
	public void bookingIsCheckedSignedAndSent() throws Exception {
		BookQiyeActivity a = open();
		int before = BOOKINGS.size();
		book(a, "", "");
		assertEquals("必须填写姓名", ShadowToast.getTextOfLatestToast());
		book(a, "张三", "");
		assertEquals("必须填写手机号", ShadowToast.getTextOfLatestToast());
		// Failed field checks must not post anything.
		assertEquals(before, BOOKINGS.size());

		((EditText) a.findViewById(R.id.edittxt_book_person_count)).setText("3");
		((EditText) a.findViewById(R.id.edittxt_book_note)).setText("带朋友");
		pickType(a, 2);
		assertEquals("试驾", text(a, R.id.txt_book_type));
		a.findViewById(R.id.table_choose_shop).performClick();
		((WheelView) a.findViewById(R.id.wheelCity)).setCurrentItem(1);
		((WheelView) a.findViewById(R.id.wheelShop)).setCurrentItem(0);
		// City wheel 1 with shop wheel 0 selects the shop whose id 201 the posted form must carry.
		a.findViewById(R.id.btn_cityshop_sure).performClick();
		assertEquals("上海浦东店", text(a, R.id.txt_book_fendian));

		// next February's last day: the day wheel holds that month's days whatever today's date is
		a.findViewById(R.id.table_yuyue_date).performClick();
		WheelView year = (WheelView) a.findViewById(R.id.year);
		// Assumes the year wheel starts on the current year, matching y below. Month index 1 is
		// February, and day -1 is expected to land on its last day.
		year.setCurrentItem(year.getCurrentItem() + 1);
		((WheelView) a.findViewById(R.id.month)).setCurrentItem(1);
		((WheelView) a.findViewById(R.id.day)).setCurrentItem(-1);
		((WheelView) a.findViewById(R.id.hour)).setCurrentItem(9);
		((WheelView) a.findViewById(R.id.mins)).setCurrentItem(30);
		a.findViewById(R.id.btn_datetime_sure).performClick();
		int y = Calendar.getInstance().get(Calendar.YEAR) + 1;
		// For a leap year this reads -02-29 09:30, otherwise -02-28 09:30.
		String time = y + "-02-" + YearMonth.of(y, 2).lengthOfMonth() + " 09:30";
		assertEquals(time, text(a, R.id.txt_book_date));

		book(a, "张三", "13800000000");
		assertEquals("发布预约成功", ShadowToast.getTextOfLatestToast());
		Map<String, String> b = BOOKINGS.get(BOOKINGS.size() - 1);
		// The expected values line up with the keys read in the next line: count and remark as
		// typed, time as shown, shopid from the picked shop.
		assertEquals(Arrays.asList("张三", "13800000000", "3", "带朋友", "13", time, "201"), Arrays.asList(b.get("name"),
				b.get("telephone"), b.get("count"), b.get("remark"), b.get("id"), b.get("time"), b.get("shopid")));
		// A successful booking goes on to the history list.
		assertEquals(YuyueHistroyListActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void historyListsTheBookingsJustMadePaged() throws Exception {
		BookQiyeActivity a = open();
		for (int i = 1; i <= 11; i++)
			book(a, "客户" + i, "13900000000");
		// Drains the activities started by the successful bookings, so the next
		// getNextStartedActivity returns the screen opened by the menu button.
		while (shadowOf(a).getNextStartedActivity() != null)
			;
		a.findViewById(R.id.btn_plug__rightmenu).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		YuyueHistroyListActivity h = Robolectric.buildActivity(YuyueHistroyListActivity.class, next).setup().get();
		PullToRefreshListView p = (PullToRefreshListView) h.findViewById(R.id.listview_histroy_list);
		final ListView list = p.getRefreshableView();
		// Eleven bookings were made, but the first page holds ten.
		until(() -> list.getCount() == 10);
		View row = list.getAdapter().getView(0, null, list);
		// Every booking here used open's defaults, so the first row shows that shop and type, the
		// pending status and the date field's time.
		assertEquals("北京朝阳旗舰店 保养 待确认 " + text(a, R.id.txt_book_date), text(row, R.id.histroy_shop_name) + " "
				+ text(row, R.id.histroy_shop_type) + " " + text(row, R.id.histroy_shop_status) + " " + text(row, R.id.histroy_shop_time));

		// a pull from the bottom brings the oldest booking on the second page
		list.setSelection(9);
		// Runs the pending layout so the list is scrolled to its end before the drag starts.
		shadowOf(Looper.getMainLooper()).idle();
		long t = SystemClock.uptimeMillis();
		// Down at y 250 and up at y 100 drag the finger 150 pixels upward, the pull that asks for
		// the next page.
		p.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 250, 0));
		p.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 100, 0));
		p.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 100, 0));
		until(() -> list.getCount() == 11);
	}

	@Test
	public void typeHelpShowsTheTipsWithTheChosenTypeOpen() throws Exception {
		BookQiyeActivity a = open();
		// The help screen opens with the picked type's group, index 3, expanded and the first
		// group closed.
		pickType(a, 3);
		a.findViewById(R.id.image_type_help).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		YuyueTypeHelpActivity h = Robolectric.buildActivity(YuyueTypeHelpActivity.class, next).setup().get();
		final ExpandableListView l = (ExpandableListView) h.findViewById(R.id.citylist_expandableListView);
		until(() -> l.getExpandableListAdapter() != null);
		assertEquals(5, l.getExpandableListAdapter().getGroupCount());
		assertEquals("钣金喷漆", ((com.vallavex.qiye.model.YuyueTypeHelp) l.getExpandableListAdapter().getGroup(3)).category);
		assertTrue(l.isGroupExpanded(3));
		assertFalse(l.isGroupExpanded(0));
		// a type without its own tip shows the next one
		assertTrue(((String) l.getExpandableListAdapter().getChild(3, 0)).startsWith("钣金喷漆与保险理赔"));
	}

	@Test
	public void shoplessCityAndBookingWithoutType() throws Exception {
		final BookQiyeActivity a = open();
		// a first city without shops: no shop chosen, the picker refuses it and takes the next city's shop
		CityShops empty = new CityShops(), full = new CityShops();
		empty.city_name = "天津";
		full.city_name = "上海";
		ShopsInCity s = new ShopsInCity();
		s.shop_id = "201";
		s.shop_name = "上海浦东店";
		full.cityshops = new ArrayList<ShopsInCity>(Arrays.asList(s));
		// The shopless city comes first, so loading this list leaves no shop chosen.
		a.setShopView(Arrays.asList(empty, full));
		until(() -> text(a, R.id.txt_book_fendian).isEmpty());
		a.findViewById(R.id.table_choose_shop).performClick();
		// Confirming with the first city still selected keeps the shop field empty.
		a.findViewById(R.id.btn_cityshop_sure).performClick();
		assertEquals("", text(a, R.id.txt_book_fendian));
		((WheelView) a.findViewById(R.id.wheelCity)).setCurrentItem(1);
		a.findViewById(R.id.btn_cityshop_sure).performClick();
		assertEquals("上海浦东店", text(a, R.id.txt_book_fendian));

		// with no booking type the booking is still signed, and the server takes it
		a.mCurrentYuyueTypeId = "";
		book(a, "李四", "13700000000");
		assertEquals("发布预约成功", ShadowToast.getTextOfLatestToast());
		Map<String, String> b = BOOKINGS.get(BOOKINGS.size() - 1);
		assertEquals("李四", b.get("name"));
		assertNotNull(b.get("sign"));
	}

	@Test
	public void formKeptOnReturnFromHistoryUntilABookingIsSent() throws Exception {
		final BookQiyeActivity a = open();
		((EditText) a.findViewById(R.id.edittxt_book_name)).setText("王五");
		a.findViewById(R.id.btn_plug__rightmenu).performClick();
		// Coming back from history before any booking keeps the typed name.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, null);
		assertEquals("王五", text(a, R.id.edittxt_book_name));

		book(a, "王五", "13600000000");
		final Intent[] history = new Intent[1];
		// The array lets the lambda keep the intent it found, since getNextStartedActivity takes
		// it off the queue.
		until(() -> (history[0] = shadowOf(a).getNextStartedActivity()) != null);
		shadowOf(a).receiveResult(history[0], Activity.RESULT_OK, null);
		// After a booking was sent, the same return clears the form.
		assertEquals("", text(a, R.id.edittxt_book_name));
	}
}
