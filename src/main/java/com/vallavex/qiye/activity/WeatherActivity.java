/*
 * Shows a three-day weather and car-wash forecast plus today's and tomorrow's driving restriction
 * text for one city. onCreate restores the saved city, binds the views, then starts two
 * getDataTask fetches, one for weather and one for restrictions. Each task shows loading dialog 0,
 * hides the panels, fetches off the main thread, fills its panel and reports its kind to the
 * static mHandler. The handler turns each report into a completion message and removes the dialog
 * once both kinds have arrived. A CITY_SELECTED message sent to mHandler repeats both fetches for
 * the new city and saves it to the preferences that onCreate reads.
 */
package com.vallavex.qiye.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.vallavex.qiye.model.City;
import com.vallavex.qiye.model.WeatherObject;
import com.vallavex.qiye.model.XianxingInfo;
import com.vallavex.qiye.syzx.R;
import com.vallavex.qiye.util.CommonTool;
import com.vallavex.qiye.util.DealDataTool;
import com.vallavex.qiye.view.CityListLayout;
import com.vallavex.qiye.view.HeadView;

import java.text.SimpleDateFormat;

public class WeatherActivity extends BaseActivity {
	/**
	 * Set in onCreate; the static handler reaches views, dialogs and preferences only through it,
	 * so it must be set before a CITY_SELECTED message arrives.
	 */
	static WeatherActivity instance;
	/**
	 * Public message code whose obj must be a City; the handler casts it without a check.
	 */
	public static final int CITY_SELECTED = 100010;

	/**
	 * The weather and restriction codes each serve three roles: task kind, report code sent by a
	 * task, and completion marker in arg1 or arg2.
	 */
	private static final int GET_WEATHER_DATA = 100020;
	private static final int GET_XIANXING_DATA = 100030;
	private static final int LOAD_DATA_COMPLETE = 100040;
	private TextView tv_nodata, tv_today_desc, tv_today_date, tv_today_week,
			tv_today_temp, tv_today_xiche, tv_tomorrow_date, tv_tomorrow_week,
			tv_tomorrow_desc, tv_tomorrow_temp, tv_third_week, tv_third_date,
			tv_third_desc, tv_third_temp, tv_today_xianxing,
			tv_tomorrow_xianxing;
	private ImageView iv_today_img1, iv_today_img2, iv_tomorrow_img1,
			iv_tomorrow_img2, iv_third_img1, iv_third_img2;
	private ScrollView sv_weather;
	private LinearLayout ll_xianxing;
	private int app_baike_id = 0;
	private HeadView headView = null;
	private View mainView;
	private boolean isFirst = true;
	private String mCityId = "101010100";
	private String mCityName = "北京";
	CityListLayout cityList = null;
	/**
	 * Shared by every task and by city selection, and static, so it outlives any one activity and
	 * always acts on the latest instance.
	 */
	public static Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case CITY_SELECTED:
				TabActivity.slidingView.showMain();
				City city = (City) msg.obj;
				String cityId = city.getCityCode();
				String cityName = city.getCityName();
				// Both fetches restart for the new city; the restriction fetch uses the name only,
				// while the weather fetch needs the id.
				instance.new getDataTask(mHandler, GET_WEATHER_DATA, cityId,
						cityName).execute();
				instance.new getDataTask(mHandler, GET_XIANXING_DATA,
						cityName).execute();
				instance.headView.setRightButtonText(cityName);
				// Written to the same preference file and keys that onCreate reads, so the chosen
				// city is restored on the next launch.
				SharedPreferences.Editor sp = instance.getSharedPreferences(
						"weather", 0).edit();
				sp.putString("weather_id", cityId);
				sp.putString("city_name", cityName);
				sp.commit();
				break;
			// A weather task has finished, with or without data; it is reposted as a completion
			// carrying its marker in arg1 with arg2 left zero, so the restriction flag is
			// untouched.
			case GET_WEATHER_DATA:
				Message msgweather = new Message();
				msgweather.arg1 = GET_WEATHER_DATA;
				msgweather.what = LOAD_DATA_COMPLETE;
				mHandler.sendMessage(msgweather);
				break;

			// Mirror of the weather case: the marker goes in arg2 and arg1 stays zero.
			case GET_XIANXING_DATA:
				Message msgxianxing = new Message();
				msgxianxing.arg2 = GET_XIANXING_DATA;
				msgxianxing.what = LOAD_DATA_COMPLETE;
				mHandler.sendMessage(msgxianxing);
				break;

			// The loading dialog waits for both requests. arg1 carries the weather marker and arg2
			// the restriction marker, and a zero leaves that side's flag as it was. The flags
			// start one above their markers, so neither matches until its request reports, and
			// go back there when the dialog is removed, so the next pair of requests is waited for
			// again.
			case LOAD_DATA_COMPLETE:
				if (msg.arg1 != 0) {
					weather_complete = msg.arg1;
				}
				if (msg.arg2 != 0) {
					xianxing_complete = msg.arg2;
				}
				// Example: weather reports first and sets weather_complete to 100020 while
				// xianxing_complete is still 100031, so nothing happens; the restriction report
				// then sets 100030 and the dialog is removed.
				if (weather_complete == GET_WEATHER_DATA
						&& xianxing_complete == GET_XIANXING_DATA) {
					instance.removeDialog(0);
					weather_complete = GET_WEATHER_DATA + 1;
					xianxing_complete = GET_XIANXING_DATA + 1;
				}
				break;

			}
		}
	};
	// The loading dialog is removed only once both requests have reported back
	private static int weather_complete = GET_WEATHER_DATA + 1;
	private static int xianxing_complete = GET_XIANXING_DATA + 1;

	/**
	 * Order matters: instance is set and the views are bound before the tasks start, because
	 * execute runs onPreExecute at once on this thread and that touches sv_weather, ll_xianxing
	 * and tv_nodata.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MessageHandler();
		instance = this;
		mainView = LayoutInflater.from(this)
				.inflate(R.layout.weatherview, null);
		setContentView(mainView);
		super.setMenuTitle("洗车指数");
		// The resource string must hold a decimal integer, or parseInt throws
		// NumberFormatException and the activity fails to start.
		app_baike_id = Integer.parseInt(getString(R.string.app_baike_id));
		// With nothing saved, the built-in default id and name are used, matching the field
		// defaults.
		SharedPreferences shared = getSharedPreferences("weather", 0);
		mCityName = shared.getString("city_name", "北京");
		mCityId = shared.getString("weather_id", "101010100");
		initViewNar();
		setLimitWeatherView(mainView);
		if (isFirst) {
			new getDataTask(mHandler, GET_WEATHER_DATA, mCityId, mCityName)
					.execute();
			new getDataTask(mHandler, GET_XIANXING_DATA, mCityName).execute();
			isFirst = false;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		ProgressDialog loading_progress = null;
		if (id == 0) {
			loading_progress = new ProgressDialog(this);
			loading_progress.setMessage("数据加载中,请稍后..");
		}
		return loading_progress;
	}

	private void MessageHandler() {
	}

	/**
	 * Binds every field that setWeatherData and setXianxingData write, looked up in the activity's
	 * content view, and sets the two restriction captions; must run before either fill method.
	 */
	private void setLimitWeatherView(View view) {
		this.tv_today_xianxing = (TextView) findViewById(R.id.TV_today_xianxing);
		this.tv_tomorrow_xianxing = (TextView) findViewById(R.id.TV_tomorrow_xianxing);
		((TextView) findViewById(R.id.TV_today)).setText("今日\n限行");
		((TextView) findViewById(R.id.TV_tomorrow)).setText("明日\n限行");
		this.ll_xianxing = (LinearLayout) findViewById(R.id.LL_xianxing);
		this.sv_weather = ((ScrollView) findViewById(R.id.SV_Weather));
		this.tv_nodata = ((TextView) findViewById(R.id.TV_nodata));
		this.tv_today_date = ((TextView) findViewById(R.id.tv_toady_date));
		this.tv_today_week = ((TextView) findViewById(R.id.tv_toady_week));
		this.tv_today_desc = ((TextView) findViewById(R.id.tv_today_desc));
		this.tv_today_temp = ((TextView) findViewById(R.id.tv_today_temp));
		this.tv_today_xiche = ((TextView) findViewById(R.id.tv_today_xiche));
		this.iv_today_img1 = ((ImageView) findViewById(R.id.iv_today_img1));
		this.iv_today_img2 = ((ImageView) findViewById(R.id.iv_today_img2));
		this.tv_tomorrow_date = ((TextView) findViewById(R.id.tv_tomorrow_date));
		this.tv_tomorrow_week = ((TextView) findViewById(R.id.tv_tomorrow_week));
		this.tv_tomorrow_desc = ((TextView) findViewById(R.id.tv_tomorrow_desc));
		this.tv_tomorrow_temp = ((TextView) findViewById(R.id.tv_tomorrow_temp));
		this.iv_tomorrow_img1 = ((ImageView) findViewById(R.id.iv_tomorrow_img1));
		this.iv_tomorrow_img2 = ((ImageView) findViewById(R.id.iv_tomorrow_img2));
		this.tv_third_date = ((TextView) findViewById(R.id.tv_third_date));
		this.tv_third_week = ((TextView) findViewById(R.id.tv_third_week));
		this.tv_third_desc = ((TextView) findViewById(R.id.tv_third_desc));
		this.tv_third_temp = ((TextView) findViewById(R.id.tv_third_temp));
		this.iv_third_img1 = ((ImageView) findViewById(R.id.iv_third_img1));
		this.iv_third_img2 = ((ImageView) findViewById(R.id.iv_third_img2));
	}

	/**
	 * The right header button shows the current city name; the CITY_SELECTED case rewrites it when
	 * the city changes.
	 */
	private void initViewNar() {
		headView = (HeadView) findViewById(R.id.layout_nav);
		headView.setVisibility(View.VISIBLE);
		headView.showBothMenu();
		headView.setTitle(super.menuName, "Car wash Index");
		headView.setRightButtonText(mCityName);

	}

	/**
	 * A null object leaves the panel as it was. An empty day shows the no-restriction text;
	 * otherwise each comma becomes a spaced joiner, so "1,6" is shown as "1 和 6".
	 */
	private void setXianxingData(XianxingInfo xianxing) {
		if (xianxing != null) {
			if (TextUtils.isEmpty(xianxing.today)) {
				this.tv_today_xianxing.setText("不限行");
			} else {
				this.tv_today_xianxing.setText(xianxing.today.replace(",", " 和 "));
			}
			if (TextUtils.isEmpty(xianxing.tomorrow)) {
				this.tv_tomorrow_xianxing.setText("不限行");
			} else {
				this.tv_tomorrow_xianxing.setText(xianxing.tomorrow.replace(",",
						" 和 "));
			}
		}
	}

	/**
	 * Each view is written only when its source value is non-empty, so a missing value keeps
	 * whatever the view showed before. All three dates come from the single weather.date at
	 * offsets 0, 1 and 2 through CommonTool.getdate; today's weekday is weather.week as given,
	 * while the other two are computed from the shifted dates.
	 */
	private void setWeatherData(WeatherObject weather) {
		if (weather != null) {
			if (!CommonTool.isEmpty(weather.date)) {
				this.tv_today_date.setText(new SimpleDateFormat("yyyy年MM月dd日")
						.format(CommonTool.getdate(weather.date, 0)));
				this.tv_tomorrow_date.setText(new SimpleDateFormat(
						"yyyy年MM月dd日").format(CommonTool.getdate(weather.date,
						1)));
				this.tv_tomorrow_week.setText(CommonTool.getWeekOfDate(CommonTool
						.getdate(weather.date, 1)));
				this.tv_third_date.setText(new SimpleDateFormat("yyyy年MM月dd日")
						.format(CommonTool.getdate(weather.date, 2)));
				this.tv_third_week.setText(CommonTool.getWeekOfDate(CommonTool
						.getdate(weather.date, 2)));
			}
			if (!CommonTool.isEmpty(weather.week)) {
				this.tv_today_week.setText(weather.week);
			}
			if (!CommonTool.isEmpty(weather.desc1)) {
				this.tv_today_desc.setText(weather.desc1);
				subString2Img(weather.desc1, this.iv_today_img1,
						this.iv_today_img2);
			}
			if (!CommonTool.isEmpty(weather.temp1)) {
				this.tv_today_temp.setText(CommonTool.tempsub(weather.temp1));
			}
			if (!CommonTool.isEmpty(weather.xiche)) {
				this.tv_today_xiche.setText(weather.xiche + "洗车");
			}
			if (!CommonTool.isEmpty(weather.desc2)) {
				this.tv_tomorrow_desc.setText(weather.desc2);
				subString2Img(weather.desc2, this.iv_tomorrow_img1,
						this.iv_tomorrow_img2);
			}
			if (!CommonTool.isEmpty(weather.temp2)) {
				this.tv_tomorrow_temp.setText(CommonTool.tempsub(weather.temp2));
			}
			if (!CommonTool.isEmpty(weather.desc3)) {
				this.tv_third_desc.setText(weather.desc3);
				subString2Img(weather.desc3, this.iv_third_img1,
						this.iv_third_img2);
			}
			if (!CommonTool.isEmpty(weather.temp3)) {
				this.tv_third_temp.setText(CommonTool.tempsub(weather.temp3));
			}
		}
	}

	/**
	 * Picks two icons for one day. A description containing a separator is split: the first icon
	 * uses the text before the first separator and the second the text from the last separator to
	 * the end, both as day icons. For "多云转晴", indexOf gives 2, so the parts are "多云" and "转晴",
	 * which match the cloudy and clear day icons. Without a separator the whole text gives a day
	 * icon and a night icon.
	 */
	private void subString2Img(String desc, ImageView img1, ImageView img2) {
		if (desc != null) {
			if (desc.contains("转")) {
				int first = desc.indexOf("转");
				int last = desc.lastIndexOf("转");
				String firstDesc = desc.substring(0, first);
				String lastDesc = desc.substring(last, desc.length());
				img1.setImageBitmap(getWeatherBitmap_Day(firstDesc));
				img2.setImageBitmap(getWeatherBitmap_Day(lastDesc));
			} else if (desc.contains("到")) {
				int first = desc.indexOf("到");
				int last = desc.lastIndexOf("到");
				String firstDesc = desc.substring(0, first);
				String lastDesc = desc.substring(last, desc.length());
				img1.setImageBitmap(getWeatherBitmap_Day(firstDesc));
				img2.setImageBitmap(getWeatherBitmap_Day(lastDesc));
			} else {
				img1.setImageBitmap(getWeatherBitmap_Day(desc));
				img2.setImageBitmap(getWeatherBitmapNight(desc));
			}
		}
	}

	/**
	 * Returns the night drawable for the first listed term the description contains, or the
	 * no-data night drawable when none matches; null only for null input. The first match wins,
	 * which is why "雷阵雨伴有冰雹" is tested before "雷阵雨" and "冰雹", and "沙尘暴" before "沙尘".
	 */
	public Bitmap getWeatherBitmapNight(String desc) {
		if (desc != null) {
			if (desc.contains("大暴雨")) {
				return ((BitmapDrawable) getResources().getDrawable(
						R.drawable.weather_dabaoyu_night)).getBitmap();
			}
			if (desc.contains("大暴雪")) {
				return ((BitmapDrawable) getResources().getDrawable(
						R.drawable.weather_dabaoxue_night)).getBitmap();
			}
			if (desc.contains("暴雪")) {
				return ((BitmapDrawable) getResources().getDrawable(
						R.drawable.weather_baoxue_night)).getBitmap();
			}
			if (desc.contains("晴")) {
				return ((BitmapDrawable) getResources().getDrawable(
						R.drawable.weather_qing_night)).getBitmap();
			}
			if (desc.contains("暴雨")) {
				return ((BitmapDrawable) getResources().getDrawable(
						R.drawable.weather_baoyu_night)).getBitmap();
			}
			if (desc.contains("大雪")) {
				return ((BitmapDrawable) getResources().getDrawable(
						R.drawable.weather_daxue_night)).getBitmap();
			}
			if (desc.contains("大雨")) {
				return ((BitmapDrawable) getResources().getDrawable(
						R.drawable.weather_dayu_night)).getBitmap();
			}
			if (desc.contains("多云")) {
				return ((BitmapDrawable) getResources().getDrawable(
						R.drawable.weather_duoyun_night)).getBitmap();
			}
			if (desc.contains("浮尘")) {
				return ((BitmapDrawable) getResources().getDrawable(
						R.drawable.weather_fuchen_night)).getBitmap();
			}
			if (desc.contains("沙尘暴")) {
				return ((BitmapDrawable) getResources().getDrawable(
						R.drawable.weather_shachenbao_night)).getBitmap();
			}
			if (desc.contains("沙尘")) {
				return ((BitmapDrawable) getResources().getDrawable(
						R.drawable.weather_shachen_night)).getBitmap();
			}
			if (desc.contains("扬沙")) {
				return ((BitmapDrawable) getResources().getDrawable(
						R.drawable.weather_yangsha_night)).getBitmap();
			}
			if (desc.contains("雷阵雨伴有冰雹")) {
				return ((BitmapDrawable) getResources().getDrawable(
						R.drawable.weather_leizhenyubanyoubingbao_night))
						.getBitmap();
			}
			if (desc.contains("小雨伴有冰雹")) {
				return ((BitmapDrawable) getResources().getDrawable(
						R.drawable.weather_xiaoyubanyoubingbao_night))
						.getBitmap();
			}
			if (desc.contains("雷阵雨")) {
				return ((BitmapDrawable) getResources().getDrawable(
						R.drawable.weather_leizheyu_night)).getBitmap();
			}
			if (desc.contains("冰雹")) {
				return ((BitmapDrawable) getResources().getDrawable(
						R.drawable.weather_bingbao_night)).getBitmap();
			}
			if (desc.contains("雾")) {
				return ((BitmapDrawable) getResources().getDrawable(
						R.drawable.weather_wu_night)).getBitmap();
			}
			if (desc.contains("小雪")) {
				return ((BitmapDrawable) getResources().getDrawable(
						R.drawable.weather_xiaoxue_night)).getBitmap();
			}
			if (desc.contains("小雨")) {
				return ((BitmapDrawable) getResources().getDrawable(
						R.drawable.weather_xiaoyu_night)).getBitmap();
			}
			if (desc.contains("阴")) {
				return ((BitmapDrawable) getResources().getDrawable(
						R.drawable.weather_yin_night)).getBitmap();
			}
			if (desc.contains("雨夹雪")) {
				return ((BitmapDrawable) getResources().getDrawable(
						R.drawable.weather_yujiaxue_night)).getBitmap();
			}
			if (desc.contains("阵雪")) {
				return ((BitmapDrawable) getResources().getDrawable(
						R.drawable.weather_zhenxue_night)).getBitmap();
			}
			if (desc.contains("阵雨")) {
				return ((BitmapDrawable) getResources().getDrawable(
						R.drawable.weather_zhenyu_night)).getBitmap();
			}
			if (desc.contains("中雪")) {
				return ((BitmapDrawable) getResources().getDrawable(
						R.drawable.weather_zhongxue_night)).getBitmap();
			}
			if (desc.contains("中雨")) {
				return ((BitmapDrawable) getResources().getDrawable(
						R.drawable.weather_zhongyu_night)).getBitmap();
			} else {
				return ((BitmapDrawable) getResources().getDrawable(
						R.drawable.weather_nodata_night)).getBitmap();
			}
		}
		return null;
	}

	/**
	 * Same first-match lookup as getWeatherBitmapNight but with day drawables; the two lists test
	 * the same terms in the same order except that the first two are swapped, which changes a
	 * result only when a description contains both.
	 */
	public Bitmap getWeatherBitmap_Day(String desc) {
		if (desc != null) {
			if (desc.contains("大暴雪")) {
				return ((BitmapDrawable) getResources().getDrawable(
						R.drawable.weather_dabaoxue_day)).getBitmap();
			}
			if (desc.contains("大暴雨")) {
				return ((BitmapDrawable) getResources().getDrawable(
						R.drawable.weather_dabaoyu_day)).getBitmap();
			}
			if (desc.contains("暴雪")) {
				return ((BitmapDrawable) getResources().getDrawable(
						R.drawable.weather_baoxue_day)).getBitmap();
			}
			if (desc.contains("晴")) {
				return ((BitmapDrawable) getResources().getDrawable(
						R.drawable.weather_qing_day)).getBitmap();
			}
			if (desc.contains("暴雨")) {
				return ((BitmapDrawable) getResources().getDrawable(
						R.drawable.weather_baoyu_day)).getBitmap();
			}
			if (desc.contains("大雪")) {
				return ((BitmapDrawable) getResources().getDrawable(
						R.drawable.weather_daxue_day)).getBitmap();
			}
			if (desc.contains("大雨")) {
				return ((BitmapDrawable) getResources().getDrawable(
						R.drawable.weather_dayu_day)).getBitmap();
			}
			if (desc.contains("多云")) {
				return ((BitmapDrawable) getResources().getDrawable(
						R.drawable.weather_duoyun_day)).getBitmap();
			}
			if (desc.contains("浮尘")) {
				return ((BitmapDrawable) getResources().getDrawable(
						R.drawable.weather_fuchen_day)).getBitmap();
			}
			if (desc.contains("沙尘暴")) {
				return ((BitmapDrawable) getResources().getDrawable(
						R.drawable.weather_shachenbao_day)).getBitmap();
			}
			if (desc.contains("沙尘")) {
				return ((BitmapDrawable) getResources().getDrawable(
						R.drawable.weather_shachen_day)).getBitmap();
			}
			if (desc.contains("扬沙")) {
				return ((BitmapDrawable) getResources().getDrawable(
						R.drawable.weather_yangsha_day)).getBitmap();
			}
			if (desc.contains("雷阵雨伴有冰雹")) {
				return ((BitmapDrawable) getResources().getDrawable(
						R.drawable.weather_leizhenyubanyoubingbao_day))
						.getBitmap();
			}
			if (desc.contains("小雨伴有冰雹")) {
				return ((BitmapDrawable) getResources().getDrawable(
						R.drawable.weather_xiaoyubanyoubingbao_day))
						.getBitmap();
			}
			if (desc.contains("雷阵雨")) {
				return ((BitmapDrawable) getResources().getDrawable(
						R.drawable.weather_leizhenyu_day)).getBitmap();
			}
			if (desc.contains("冰雹")) {
				return ((BitmapDrawable) getResources().getDrawable(
						R.drawable.weather_bingbao_day)).getBitmap();
			}
			if (desc.contains("雾")) {
				return ((BitmapDrawable) getResources().getDrawable(
						R.drawable.weather_wu_day)).getBitmap();
			}
			if (desc.contains("小雪")) {
				return ((BitmapDrawable) getResources().getDrawable(
						R.drawable.weather_xiaoxue_day)).getBitmap();
			}
			if (desc.contains("小雨")) {
				return ((BitmapDrawable) getResources().getDrawable(
						R.drawable.weather_xiaoyu_day)).getBitmap();
			}
			if (desc.contains("阴")) {
				return ((BitmapDrawable) getResources().getDrawable(
						R.drawable.weather_yin_day)).getBitmap();
			}
			if (desc.contains("雨夹雪")) {
				return ((BitmapDrawable) getResources().getDrawable(
						R.drawable.weather_yujiaxue_day)).getBitmap();
			}
			if (desc.contains("阵雪")) {
				return ((BitmapDrawable) getResources().getDrawable(
						R.drawable.weather_zhenxue_day)).getBitmap();
			}
			if (desc.contains("阵雨")) {
				return ((BitmapDrawable) getResources().getDrawable(
						R.drawable.weather_zhenyu_day)).getBitmap();
			}
			if (desc.contains("中雪")) {
				return ((BitmapDrawable) getResources().getDrawable(
						R.drawable.weather_zhongxue_day)).getBitmap();
			}
			if (desc.contains("中雨")) {
				return ((BitmapDrawable) getResources().getDrawable(
						R.drawable.weather_zhongyu_day)).getBitmap();
			} else {
				return ((BitmapDrawable) getResources().getDrawable(
						R.drawable.weather_nodata_day)).getBitmap();
			}
		}
		return null;
	}

	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	/**
	 * Runs one fetch whose kind is fixed by msgWhat. Weather needs the city id; restrictions need
	 * the name and app_baike_id. onPostExecute tells the kinds apart by comparing the result with
	 * the task's own fields by reference.
	 */
	private class getDataTask extends AsyncTask<String, Void, Object> {
		private int msgWhat = -1;
		private String mcityId;
		private String mCityName;
		private Handler mHandler;
		/**
		 * Pre-filled so the reference checks in onPostExecute never match the kind that was not
		 * fetched: that field keeps its own fresh object, which is never the result.
		 */
		WeatherObject weatherobj = new WeatherObject();
		XianxingInfo xianxingobj = new XianxingInfo();

		public getDataTask(Handler mHandler, int msgWhat, String mcityId,
				String mCityName) {
			this.mHandler = mHandler;
			this.msgWhat = msgWhat;
			this.mcityId = mcityId;
			this.mCityName = mCityName;
		}

		/**
		 * Restriction-only constructor; mcityId stays null, which that kind never reads.
		 */
		public getDataTask(Handler mHandler, int msgWhat, String mCityName) {
			this.msgWhat = msgWhat;
			this.mCityName = mCityName;
			this.mHandler = mHandler;
		}

		/**
		 * Each task hides all three panels on start, so they reappear only as results arrive; with
		 * two tasks started together, both run this before either finishes.
		 */
		protected void onPreExecute() {
			super.onPreExecute();
			showDialog(0);
			sv_weather.setVisibility(View.GONE);
			ll_xianxing.setVisibility(View.GONE);
			tv_nodata.setVisibility(View.GONE);
		}

		@Override
		protected Object doInBackground(String... params) {
			// params are ignored because the kind was fixed in the constructor; an unknown kind
			// returns null, which onPostExecute treats as no data.
			if (msgWhat == GET_WEATHER_DATA) {
				weatherobj = DealDataTool.getWeatherInfo(WeatherActivity.this,
						mcityId);
				return weatherobj;
			} else if (msgWhat == GET_XIANXING_DATA) {
				xianxingobj = DealDataTool
						.getXianxingInfo(WeatherActivity.this, app_baike_id,
								mCityName);
				return xianxingobj;
			} else {
				return null;
			}
		}

		/**
		 * Runs on the main thread after the fetch. A non-null result fills its panel; then, in
		 * every case, the task kind is reported to mHandler.
		 */
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			if (result != null) {
				if (weatherobj == result) {
					sv_weather.setVisibility(View.VISIBLE);
					setWeatherData(weatherobj);
				}
				// Restriction data is shown only when cityType is 1; any other value keeps the
				// panel hidden.
				if (xianxingobj == result && 1 == xianxingobj.cityType) {
					ll_xianxing.setVisibility(View.VISIBLE);
					setXianxingData(xianxingobj);
				}
			} else if (msgWhat == GET_WEATHER_DATA) {
				// A failed weather fetch shows the no-data text; a failed restriction fetch only
				// leaves its panel hidden. The completion message is still sent, so the dialog
				// logic always hears back.
				tv_nodata.setVisibility(View.VISIBLE);

			}
			// what is the task kind, which the handler maps to arg1 or arg2 of a completion
			// message; obj carries the result, possibly null.
			Message msgdata = new Message();
			msgdata.what = msgWhat;
			msgdata.obj = result;
			mHandler.sendMessage(msgdata);
		}
	}

}
