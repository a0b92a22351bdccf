/*
 * Drives the weather screen opened from the 1101 tab against the stub server and checks the loaded
 * forecast, car-wash advice and plate digits. It then picks a city from the city panel and checks
 * that the screen reloads and stores the choice. Expected plate digits come from the same
 * plate_rule.json fixture and today's weekday, so the assertions hold on any day. The second test
 * presets a stored city whose plate rule answers with status 0 and runs the async loads inline.
 */
package com.vallavex.qiye.activity;

import static com.vallavex.qiye.activity.ScreenSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import com.vallavex.qiye.syzx.R;
import com.vallavex.qiye.view.CityListLayout;
import com.vallavex.qiye.view.SlidingView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubserver.Api;
import stubserver.ReplacementServer;

/** Job 25: weather, car-wash index and plate restriction as menu 1101 opens them, with the city panel. */
@RunWith(RobolectricTestRunner.class)
public class WeatherTest {

	@BeforeClass
	public static void server() {
		ReplacementServer.ensureStarted();
	}

	@Before
	public void shell() {
		// A fresh 480 by 800 SlidingView goes into the static TabActivity.slidingView before each
		// test, so no test reuses one built for an earlier test.
		TabActivity.slidingView = new SlidingView(RuntimeEnvironment.getApplication(), 480, 800);
	}

	/** the city's barred digits on the day so many days from now, as the screen shows them */
	static String plates(String city, int days) throws Exception {
		JSONArray rule = Api.dataObject("weather", "plate_rule.json").getJSONArray(city);
		// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting 1 makes index 0
		// Sunday's entry, and adding days wraps with % 7; on a Saturday with days 1 that gives (7
		// - 1 + 1) % 7 = 0, Sunday's entry.
		String d = rule.getString((Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1 + days) % 7);
		// An empty entry means no restriction; otherwise the commas become " 和 ", so "1,6" is
		// shown as "1 和 6".
		return d.isEmpty() ? "不限行" : d.replace(",", " 和 ");
	}

	static String day(int days) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, days);
		// Gives the date so many days from now with a zero-padded month and day and 年, 月 and 日
		// after year, month and day, matching the date labels on screen.
		return new SimpleDateFormat("yyyy年MM月dd日").format(c.getTime());
	}

	@Test
	public void showsDefaultCityThenReloadsForPickedCity() throws Exception {
		final Activity a = Robolectric.buildActivity(WeatherActivity.class, tab(WeatherActivity.class, "洗车指数", "1101")).setup().get();
		// Both the forecast scroll view and the plate row must be visible, so both the weather
		// answer and the plate-rule answer have come back before anything is read.
		until(() -> a.findViewById(R.id.SV_Weather).getVisibility() == View.VISIBLE
				&& a.findViewById(R.id.LL_xianxing).getVisibility() == View.VISIBLE);
		assertEquals(day(0), text(a, R.id.tv_toady_date));
		assertEquals(day(2), text(a, R.id.tv_third_date));
		assertEquals("晴转多云", text(a, R.id.tv_today_desc));
		assertEquals("8~-3℃", text(a, R.id.tv_today_temp));
		assertEquals("适宜洗车", text(a, R.id.tv_today_xiche));
		assertEquals("阴转小雪", text(a, R.id.tv_third_desc));
		assertEquals(plates("北京", 0), text(a, R.id.TV_today_xianxing));
		assertEquals(plates("北京", 1), text(a, R.id.TV_tomorrow_xianxing));
		assertEquals(View.GONE, a.findViewById(R.id.TV_nodata).getVisibility());

		// the right panel as TabActivity builds it for 1101; 成都 from the hot cities
		CityListLayout panel = new CityListLayout(a, WeatherActivity.mHandler, WeatherActivity.CITY_SELECTED);
		GridView hot = (GridView) panel.getView().findViewById(R.id.citylist_hotcity_listview);
		// Position and id 5 are taken as 成都 in the hot-city grid; no row view is passed.
		hot.performItemClick(null, 5, 5);
		// The new description 阴 together with a visible plate row marks that the reload for the
		// picked city has finished.
		until(() -> "阴".equals(text(a, R.id.tv_today_desc)) && a.findViewById(R.id.LL_xianxing).getVisibility() == View.VISIBLE);
		assertEquals("不宜洗车", text(a, R.id.tv_today_xiche));
		assertEquals(plates("成都", 0), text(a, R.id.TV_today_xianxing));
		assertEquals(plates("成都", 1), text(a, R.id.TV_tomorrow_xianxing));
		// The pick is kept in the "weather" preferences as both id and name.
		assertEquals("101270101", a.getSharedPreferences("weather", 0).getString("weather_id", null));
		assertEquals("成都", a.getSharedPreferences("weather", 0).getString("city_name", null));
	}

	@Test
	public void missingPlateRuleKeepsWeatherWithoutNoDataText() throws Exception {
		// commit writes synchronously, so the activity finds 广州 as its stored city when it starts.
		RuntimeEnvironment.getApplication().getSharedPreferences("weather", 0).edit()
				.putString("city_name", "广州").putString("weather_id", "101280101").commit();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // both requests (plate rule: status 0 for 广州) answer in setup
		final Activity a = Robolectric.buildActivity(WeatherActivity.class, tab(WeatherActivity.class, "洗车指数", "1101")).setup().get();
		// Idling runs what the inline loads posted to the main looper, so the views hold their
		// final state without polling.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("晴", text(a, R.id.tv_today_desc));
		assertEquals(View.VISIBLE, a.findViewById(R.id.SV_Weather).getVisibility());
		// The plate row stays hidden for a status-0 rule, while the no-data text must stay hidden
		// as well because the weather itself did load.
		assertEquals(View.GONE, a.findViewById(R.id.LL_xianxing).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.TV_nodata).getVisibility());
	}
}
