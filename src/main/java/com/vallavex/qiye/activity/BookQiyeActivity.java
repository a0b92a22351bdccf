/*
 * Runs a booking form where the user enters name, phone, party size and a note, and picks a
 * date-time, a city and shop, and a booking type, then posts the booking to a server. Two worker
 * threads in initData load the booking types and the city/shop lists, fill parallel arrays, and
 * post back to the main thread to set defaults and click handlers. Slide-up panels in the same
 * layout hold the wheel pickers for date-time and city/shop, and dealShowDateTimePickerLayout
 * switches between them and the soft keyboard. On submit the chosen shop is saved to shared config
 * and the form is sent on a worker thread with an MD5 sign. After a successful send the history
 * screen opens, and the form is cleared when it returns. The "fromyuyue" extra value 2 fixes the
 * shop from the intent and turns off shop choice.
 */
package com.vallavex.qiye.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.vallavex.qiye.datapicker.OnWheelChangedListener;
import com.vallavex.qiye.datapicker.OnWheelScrollListener;
import com.vallavex.qiye.datapicker.WheelView;
import com.vallavex.qiye.datapicker.adapter.ArrayWheelAdapter;
import com.vallavex.qiye.datapicker.adapter.NumericWheelAdapter;
import com.vallavex.qiye.model.BookQiyeInfo;
import com.vallavex.qiye.model.CityShops;
import com.vallavex.qiye.model.YuyueType;
import com.vallavex.qiye.syzx.R;
import com.vallavex.qiye.util.ApplicationEx;
import com.vallavex.qiye.util.CommonTool;
import com.vallavex.qiye.util.Constant;
import com.vallavex.qiye.util.DealDataTool;
import com.vallavex.qiye.view.CaculatorDialog;
import com.vallavex.qiye.view.CaculatorDialog.OnListItemClickListener;
import com.vallavex.qiye.view.HeadView;
import com.mobclick.android.MobclickAgent;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class BookQiyeActivity extends BaseActivity implements OnClickListener {
	private String mBaikeName;
	private EditText editName;
	private EditText editTel;
	private EditText editPersonCount;
	private EditText editNote;
	private ImageView image_shop_help;
	private TextView txtBookDate;
	private View table_choose_shop;
	private View layout_book_shop;
	private View layout_book_type;

	private TextView txt_book_shop;
	private ImageView image_type_help;
	private TextView txt_book_type;
	private Handler handler = new Handler();

	/**
	 * Passed to the network status check in submitUI before any request is started.
	 */
	final int mRequestCode = 10003;

	/**
	 * Filled by setView together with strArrayYuyueTypeId, so index i of one array matches index i
	 * of the other; both stay empty when no types load.
	 */
	public String[] strArrayYuyueTypeName = new String[] {};
	public String[] strArrayYuyueTypeId = new String[] {};

	private int app_baike_id;

	Handler mHandler = new Handler();

	/**
	 * Selected booking type, set to the first loaded type by setView and changed by the type
	 * dialog; its id is sent as the "id" field.
	 */
	protected String mCurrentYuyueTypeName = "";
	protected String mCurrentYuyueTypeId = "";
	/**
	 * Index of the chosen type in the type arrays, passed to the type help screen.
	 */
	protected int mWhich = 0;

	protected String mCurrentCity;
	private String mCityName = null;
	private int mCityId = 0;

	/**
	 * These two arrays are never filled here; the city/shop picker reads cities, cityShops and
	 * cityShopIds instead.
	 */
	private String[] strArrayYuyueShopName = new String[] {};
	private String[] strArrayYuyueShopId = new String[] {};

	protected String mCurrentShopId;
	protected String mCurrentShopName;

	private String mCurrentYuyueShopId = "", mCurrentYuyueShopName = "";

	private String mCurrentYuyueCityName = "";
	private Animation mAnimationPushUpIn;
	private Animation mAnimationPushUpOut;
	/**
	 * Set while the city wheel is being dragged so that per-item change events are skipped and the
	 * shop wheel is rebuilt once, when the drag ends.
	 */
	protected boolean scrolling = false;
	String[] cities = new String[] {};
	/**
	 * One row per city, parallel to cities; cityShopIds has the same shape, so [city][shop] gives
	 * a shop's name here and its id there. A row is empty when a city has no shops.
	 */
	String[][] cityShops = new String[][] {};
	private String[] citieIds;
	String[][] cityShopIds = new String[][] {};
	/**
	 * Index into cities of the selected city; setShopView sets it from mCurrentCity, and the shop
	 * picker's confirm button updates it.
	 */
	protected int mCurrentCityItem = 0;

	protected int mShopWhich;

	ScrollView scrollView = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The whole view is inflated by hand so that initUI can look up its children from the same
		// root.
		final View view = LayoutInflater.from(this).inflate(R.layout.woyaoyuyue, null);
		setContentView(view);

		mAnimationPushUpIn = AnimationUtils.loadAnimation(this, R.anim.slide_up_in);
		mAnimationPushUpOut = AnimationUtils.loadAnimation(this, R.anim.slide_down_out);

		// 获得系统ID
		try {
			// The id comes from a string resource; a value that is not a number, or is zero, ends
			// the screen before any UI or data is set up.
			app_baike_id = Integer.parseInt(getString(R.string.app_baike_id));
		} catch (NumberFormatException e) {
			app_baike_id = 0;
		}
		if (app_baike_id == 0) {
			CommonTool.showToastTip(getBaseContext(), "参数传递失败");
			BookQiyeActivity.this.finish();
		} else {
			super.setMenuTitle("我要预约");
			// 显示预约分店
			flagFromYuyue = getIntent().getIntExtra("fromyuyue", 0);
			if (flagFromYuyue == 2) {
				// In fixed-shop mode the city comes from the last known location if there is one,
				// and the shop id, name and wheel index come from the intent extras.
				if (Constant.currentLocation != null) {
					mCurrentCity = Constant.currentLocation.city;
				}
				mCurrentShopId = getIntent().getStringExtra("shop_id");
				mCurrentShopName = getIntent().getStringExtra("shop_name");
				mCurrentShopItem = getIntent().getIntExtra("currentId", 0);
			} else {
				// Otherwise the city saved by saveSubmitShop on an earlier submit is restored; the
				// shop itself is restored later in setShopView once the lists load.
				String strmCurrentCity = CommonTool.getGlobal(Constant.SHARED_CONFIG, "mCurrentCity", this);
				if (!CommonTool.isEmpty(strmCurrentCity)) {
					mCurrentCity = strmCurrentCity;
				}
			}

			// 初始化界面
			initUI(view);
			// 初始化数据
			initData();
		}

	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// The two loads run in parallel and each posts its own UI update, so their results can
		// reach the screen in either order.
		new Thread() {
			public void run() {
				// 获取预约类型列表
				String strYuyueTypeJsonData = DealDataTool.getYuyueTypeJsonData(BookQiyeActivity.this);
				List<YuyueType> yuyueTypes = DealDataTool.getYuyueTypeFromJsonData(strYuyueTypeJsonData);
				// 更新界面
				setView(yuyueTypes);
			}
		}.start();

		new Thread() {
			public void run() {
				String strYuyueShopJsonData = DealDataTool.getCityShopsJsonData(BookQiyeActivity.this);
				List<CityShops> yuyueShops = DealDataTool.getCityShopsFromJsonData(strYuyueShopJsonData);
				// 更新界面
				setShopView(yuyueShops);
			};
		}.start();
	}

	/**
	 * 设置预约分店
	 * 
	 * @param yuyueShops
	 */
	protected void setShopView(final List<CityShops> yuyueShops) {
		// Runs on a worker thread. It builds the arrays here and touches views only in the
		// runnable posted to mHandler.
		if (yuyueShops != null && !yuyueShops.isEmpty()) {
			cities = new String[yuyueShops.size()];

			citieIds = new String[yuyueShops.size()];

			cityShops = new String[yuyueShops.size()][];
			cityShopIds = new String[yuyueShops.size()][];
			for (int i = 0; i < yuyueShops.size(); i++) {
				cities[i] = yuyueShops.get(i).city_name;
				citieIds[i] = yuyueShops.get(i).city_id;
				// Finds the index of the current city by name; if several entries share that name
				// the last one wins, and with no match the index stays at its old value (0 at
				// start).
				if (!CommonTool.isEmpty(mCurrentCity)) {
					if (cities[i].equals(mCurrentCity)) {
						mCurrentCityItem = i;
					}
				}
				// A city whose shop list is null gets empty name and id rows instead of a null, so
				// the picker code can read .length without a null check.
				int shopLength = yuyueShops.get(i).cityshops == null ? 0 : yuyueShops.get(i).cityshops.size();
				cityShops[i] = new String[shopLength];
				cityShopIds[i] = new String[shopLength];
				for (int j = 0; j < shopLength; j++) {
					cityShops[i][j] = yuyueShops.get(i).cityshops.get(j).shop_name;
					cityShopIds[i][j] = yuyueShops.get(i).cityshops.get(j).shop_id;
				}
			}

			mHandler.post(new Runnable() {

				@Override
				public void run() {
					// Outside fixed-shop mode the defaults are the saved city and shop, or else
					// the first city and its first shop, or null when that city has no shops.
					if (flagFromYuyue != 2) {// 设置默认分店
						if (CommonTool.isEmpty(mCurrentCity)) {
							mCurrentCity = cities[0];
						}
						String strmCurrentShopId = CommonTool.getGlobal(Constant.SHARED_CONFIG, "mCurrentShopId", BookQiyeActivity.this);
						if (CommonTool.isEmpty(strmCurrentShopId)) {
							mCurrentShopId = cityShopIds[0].length > 0 ? cityShopIds[0][0] : null;
						} else {
							mCurrentShopId = strmCurrentShopId;
						}

						String strmCurrentShopName = CommonTool.getGlobal(Constant.SHARED_CONFIG, "mCurrentShopName", BookQiyeActivity.this);
						if (CommonTool.isEmpty(strmCurrentShopName)) {
							mCurrentShopName = cityShops[0].length > 0 ? cityShops[0][0] : null;
						} else {
							mCurrentShopName = strmCurrentShopName;
						}
					}
					txt_book_shop.setText(mCurrentShopName);

					table_choose_shop.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							if (flagFromYuyue != 2) {// 可选分店
								showCityShop();
							}
						}
					});

					// Before opening the shop detail screen, the branch store data for that screen
					// is put on the application object: the app-wide data in fixed-shop mode,
					// otherwise the data of the selected city.
					image_shop_help.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {

							ApplicationEx app = (ApplicationEx) getApplication();
							if (flagFromYuyue == 2) {
								app.setBranchStoreData_yuyue(app.getBranchStoreData());
							} else {
								// Uses mCurrentCityItem, which follows the picker's confirmed
								// choice, so the help screen shows the shops of the city last
								// confirmed.
								app.setBranchStoreData_yuyue(yuyueShops.get(mCurrentCityItem).branchStoreData);
							}
							String shopId = mCurrentShopId;
							String shopName = mCurrentShopName;
							int currentId = mCurrentShopItem;
							int fromFlag = 1;

							Intent intent = new Intent();
							intent.setClass(BookQiyeActivity.this, BranchStoreDetailActivity.class);
							intent.putExtra("shop_id", shopId);
							intent.putExtra("shop_name", shopName);
							intent.putExtra("currentId", currentId);
							intent.putExtra("fromFlag", fromFlag);

							startActivity(intent);
						}
					});

				}

			});

		} else {
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					// With no shop list the shop row shows a placeholder, its help icon is hidden
					// and no click handler is attached, so the picker cannot be opened.
					txt_book_shop.setText("暂无分店");
					((View) image_shop_help.getParent()).setVisibility(View.GONE); // the help dot with its word
				}
			});
		}
	}

	/**
	 * 设置预约类型
	 * 
	 * @param yuyueTypes
	 */
	protected void setView(final List<YuyueType> yuyueTypes) {
		// Runs on a worker thread like setShopView. The id and name arrays are filled in the same
		// order, and the first type becomes the default on the main thread.
		if (yuyueTypes != null && !yuyueTypes.isEmpty()) {
			strArrayYuyueTypeId = new String[yuyueTypes.size()];
			strArrayYuyueTypeName = new String[yuyueTypes.size()];
			for (int i = 0; i < yuyueTypes.size(); i++) {
				strArrayYuyueTypeId[i] = yuyueTypes.get(i).id;
				strArrayYuyueTypeName[i] = yuyueTypes.get(i).type;
			}
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					mCurrentYuyueTypeName = strArrayYuyueTypeName[0];
					mCurrentYuyueTypeId = strArrayYuyueTypeId[0];
					txt_book_type.setText(mCurrentYuyueTypeName);
					layout_book_type.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							showYuyueTypeDialog();
						}
					});
					image_type_help.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(BookQiyeActivity.this, YuyueTypeHelpActivity.class);
							intent.putExtra("mWhich", mWhich);
							startActivity(intent);
						}
					});
				}
			});
		} else {
			// With no types the type row shows a placeholder and gets no click handler, so
			// mCurrentYuyueTypeId stays empty and the "id" field is left out of the request.
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					txt_book_type.setText("暂无预约类型");
					((View) image_type_help.getParent()).setVisibility(View.GONE); // the help dot with its word
				}
			});

		}
	}

	/**
	 * 初始化界面
	 */
	private void initUI(View view) {
		HeadView headView = (HeadView) this.findViewById(R.id.layout_nav);
		headView.setVisibility(View.VISIBLE);
		headView.setTitle(menuName, null);
		headView.showBothMenu();
		// The right header button and the history button both open the booking history.
		headView.getRightButton(R.drawable.histroy_zixun).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startHistroyActivity();
			}
		});
		if (flagFromYuyue == 2) {
			headView.getLeftButton(R.drawable.icon_btn_back).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					BookQiyeActivity.this.finish();
					CommonTool.closeAnimation(BookQiyeActivity.this);
				}
			});
		}

		scrollView = (ScrollView) view.findViewById(R.id.layout_scrollview);

		mBaikeName = getString(R.string.app_name);

		txtBookDate = (TextView) view.findViewById(R.id.txt_book_date);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		// The date row starts at the current time, formatted as "yyyy-MM-dd HH:mm";
		// showDateTimePicker parses this same text back, so the two patterns must match.
		txtBookDate.setText(sdf.format(new Date(System.currentTimeMillis())));
		// The date text is where focus is parked when the keyboard is hidden, and getting focus
		// also hides the keyboard.
		txtBookDate.requestFocus();
		View table_yuyue_date = view.findViewById(R.id.table_yuyue_date);
		table_yuyue_date.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showDateTimePicker();
				dealShowKeyboard(false, v);
			}
		});
		txtBookDate.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					dealShowKeyboard(false, v);
				}
			}
		});

		editName = (EditText) view.findViewById(R.id.edittxt_book_name);
		editTel = (EditText) view.findViewById(R.id.edittxt_book_tel);
		editPersonCount = (EditText) view.findViewById(R.id.edittxt_book_person_count);
		editNote = (EditText) view.findViewById(R.id.edittxt_book_note);

		// Shared by all four edit fields. Getting focus closes any open picker panel and shows the
		// keyboard for the field, then scrolls the form.
		final OnFocusChangeListener onEditTextFocusChangeListener = new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					dealShowDateTimePickerLayout(false, v, 0);

					// 计算组件高度
					final int w = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
					final int h = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
					editName.measure(w, h);
					editTel.measure(w, h);
					editPersonCount.measure(w, h);
					editNote.measure(w, h);
					// The scroll offset grows with each field. For example, if each field measures
					// 48 and density is 1.5, a focused phone field gives h1+h2+h3 = 68+48+48 =
					// 164, and dip2px turns that into 246.
					final int h1 = editName.getMeasuredHeight() + 20;
					final int h2 = editTel.getMeasuredHeight();
					final int h3 = editPersonCount.getMeasuredHeight();
					final int h4 = editNote.getMeasuredHeight();

					// The note field has no case here, so focusing it does not scroll.
					switch (v.getId()) {
					case R.id.edittxt_book_name:
						// The scroll is posted 200 ms later instead of running at once.
						mHandler.postDelayed(new Runnable() {

							@Override
							public void run() {
								scrollView.scrollTo(0, dip2px(getApplicationContext(), h1 + h2));
							}
						}, 200);

						break;
					case R.id.edittxt_book_tel:
						mHandler.postDelayed(new Runnable() {

							@Override
							public void run() {
								scrollView.scrollTo(0, dip2px(getApplicationContext(), h1 + h2 + h3));
							}
						}, 200);
						break;
					case R.id.edittxt_book_person_count:
						mHandler.postDelayed(new Runnable() {

							@Override
							public void run() {
								scrollView.scrollTo(0, dip2px(getApplicationContext(), h1 + h2 + h3 + h4));
							}
						}, 200);
						break;
					}
				}

			}
		};
		editName.setOnClickListener(this);
		editName.setOnFocusChangeListener(onEditTextFocusChangeListener);
		editName.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The IME "next" action moves focus name, phone, party size, note in that order.
				// Returning false lets the editor go on with its own handling as well.
				switch (actionId) {
				case EditorInfo.IME_ACTION_NEXT:
					editTel.requestFocus();
					break;
				}
				return false;
			}
		});

		editTel.setOnClickListener(this);

		editTel.setOnFocusChangeListener(onEditTextFocusChangeListener);
		editTel.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				switch (actionId) {
				case EditorInfo.IME_ACTION_NEXT:
					editPersonCount.requestFocus();
					break;
				}
				return false;
			}
		});

		editPersonCount.setOnClickListener(this);

		editPersonCount.setOnFocusChangeListener(onEditTextFocusChangeListener);
		editPersonCount.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				switch (actionId) {
				case EditorInfo.IME_ACTION_NEXT:
					editNote.requestFocus();
					break;
				}
				return false;
			}
		});

		editNote.setOnFocusChangeListener(onEditTextFocusChangeListener);
		table_choose_shop = view.findViewById(R.id.table_choose_shop);
		layout_book_shop = view.findViewById(R.id.layout_book_fendian);
		txt_book_shop = (TextView) view.findViewById(R.id.txt_book_fendian);
		image_shop_help = (ImageView) view.findViewById(R.id.image_fendian_help);

		// Looked up from the activity rather than the inflated root; this works because that root
		// is already the content view.
		tvFenDianTip = (TextView) findViewById(R.id.tvFenDianTip);
		if (flagFromYuyue == 2) {
			((View) image_shop_help.getParent()).setVisibility(View.GONE); // the help dot with its word
			tvFenDianTip.setText("分店名称：");
			this.findViewById(R.id.image_fendian_arrow).setVisibility(View.GONE);
		}

		layout_book_type = view.findViewById(R.id.table_yuyue_type);
		txt_book_type = (TextView) view.findViewById(R.id.txt_book_type);
		image_type_help = (ImageView) view.findViewById(R.id.image_type_help);

		Button btnSubmit = (Button) view.findViewById(R.id.btn_book_submit);
		btnSubmit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				String name = editName.getText().toString().trim();
				String tel = editTel.getText().toString().trim();
				String person_count = editPersonCount.getText().toString().trim();
				String note = editNote.getText().toString().trim();

				// 进行本地合法性检测
				if (TextUtils.isEmpty(name)) {
					CommonTool.showToastTip(getApplicationContext(), "必须填写姓名");
					editName.requestFocus();
				} else if (TextUtils.isEmpty(tel)) {
					CommonTool.showToastTip(getApplicationContext(), "必须填写手机号");
					editTel.requestFocus();
				} else {

					BookQiyeInfo bqi = new BookQiyeInfo();
					bqi.baikeid = app_baike_id;
					bqi.name = name;
					bqi.time = txtBookDate.getText().toString().trim();
					bqi.telephone = tel;
					// An empty party size leaves bqi.count at whatever BookQiyeInfo starts it at,
					// and that value is still sent as "count".
					if (!TextUtils.isEmpty(person_count)) {
						bqi.count = Integer.parseInt(person_count);
					}
					bqi.remark = note;
					submitUI(bqi);
				}

			}
		});

		Button btnBack = (Button) view.findViewById(R.id.btn_nav_back);
		btnBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				BookQiyeActivity.this.finish();
				startExitAnimation();
			}
		});
		Button btnHistroy = (Button) view.findViewById(R.id.btn_nav_histroy);
		btnHistroy.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startHistroyActivity();
			}
		});
	}

	public void startHistroyActivity() {
		Intent intent = new Intent(BookQiyeActivity.this, YuyueHistroyListActivity.class);
		// Started for a result (request code 0) so that onActivityResult runs when the user comes
		// back; there, the form is cleared only after a send that succeeded.
		startActivityForResult(intent, 0);
	}

	/**
	 * Converts dp to pixels, rounding to the nearest pixel: at density 2.0, 37.3 dp gives 74.6 +
	 * 0.5 = 75.1, truncated to 75.
	 */
	private int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	protected void startExitAnimation() {

	}

	@Override
	public void onResume() {
		super.onResume();
		// Each resume is paired with the pause below in the analytics agent's session tracking.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Holds the last runnable given to a thread or posted to handler; submitUI and setBookQiyeView
	 * both overwrite it, and onDestroy removes it if it is still queued.
	 */
	Runnable runnable;

	/**
	 * Volatile because the worker thread in submitUI sets it and the main thread reads and resets
	 * it in onActivityResult.
	 */
	private volatile boolean mBookSent = false;

	@Override
	public void onDestroy() {
		// Only handler's queue is searched; runnables posted to mHandler are not removed here.
		if (handler != null && runnable != null) {
			handler.removeCallbacks(runnable);
		}
		super.onDestroy();
	}

	public void saveSubmitShop() {
		// Saves the city and shop on every submit, even when the network check then fails, and
		// onCreate and setShopView read them back on the next visit.
		CommonTool.setGlobal(Constant.SHARED_CONFIG, "mCurrentCity", mCurrentCity, this);
		CommonTool.setGlobal(Constant.SHARED_CONFIG, "mCurrentShopId", mCurrentShopId, this);
		CommonTool.setGlobal(Constant.SHARED_CONFIG, "mCurrentShopName", mCurrentShopName, this);
	}

	private void submitUI(final BookQiyeInfo bqi) {
		saveSubmitShop();
		// The request thread starts only when the network check returns true; otherwise nothing
		// more happens after the shop is saved.
		if (CommonTool.checkNetWorkStatus(this, mRequestCode)) {
			runnable = new Runnable() {

				@Override
				public void run() {

					// The posted form fields; the same fields are added, in a similar order, to
					// sbURL below for signing.
					List<NameValuePair> nvps = new ArrayList<NameValuePair>();
					nvps.add(new BasicNameValuePair("m", "app_reserve"));
					nvps.add(new BasicNameValuePair("a", "save"));
					nvps.add(new BasicNameValuePair("datatype", "json"));
					nvps.add(new BasicNameValuePair("baikeid", String.valueOf(bqi.baikeid)));
					nvps.add(new BasicNameValuePair("name", bqi.name));
					nvps.add(new BasicNameValuePair("telephone", bqi.telephone));
					nvps.add(new BasicNameValuePair("count", String.valueOf(bqi.count)));
					if (!TextUtils.isEmpty(bqi.remark)) {
						nvps.add(new BasicNameValuePair("remark", bqi.remark));
					}
					if (!TextUtils.isEmpty(mCurrentYuyueTypeId)) {
						nvps.add(new BasicNameValuePair("id", mCurrentYuyueTypeId));
					}
					nvps.add(new BasicNameValuePair("time", bqi.time));
					if (!TextUtils.isEmpty(mCurrentShopId)) {
						nvps.add(new BasicNameValuePair("shopid", mCurrentShopId));
					}

					// 拼接签名用的字符串 (the server checks the sign over this http address; the form goes over https)
					StringBuffer sbURL = new StringBuffer("");
					sbURL.append("http://www1.reserve-api.example/api.php?");
					sbURL.append("m=app_reserve");
					sbURL.append("&a=save");
					sbURL.append("&datatype=json");
					sbURL.append("&baikeid=" + String.valueOf(bqi.baikeid));
					sbURL.append("&name=" + bqi.name);
					sbURL.append("&telephone=" + bqi.telephone);
					sbURL.append("&count=" + String.valueOf(bqi.count));
					if (!TextUtils.isEmpty(bqi.remark)) {
						sbURL.append("&remark=" + bqi.remark);
					}
					if (!TextUtils.isEmpty(mCurrentYuyueTypeId)) {
						sbURL.append("&id=" + mCurrentYuyueTypeId);
					}
					// The sign is the MD5 of the string built so far plus a fixed suffix. Only the
					// fields appended above are covered; time, shopid, userid and uuid are
					// appended afterwards and are not part of the signed text.
					String sign = CommonTool.getMD5Str(sbURL.toString() + "YOUR_SIGN_SALT");
					sbURL.append("&time=" + bqi.time);
					if (!TextUtils.isEmpty(mCurrentShopId)) {
						sbURL.append("&shopid=" + mCurrentShopId);
					}
					String strUserId = CommonTool.getGlobal("User", "userId", BookQiyeActivity.this);
					// A missing stored user id is sent as an empty string, so the "userid" field
					// is always present.
					if (strUserId == null) {
						strUserId = "";
					}
					sbURL.append("&userid=" + strUserId);
					nvps.add(new BasicNameValuePair("userid", strUserId));
					String strUUID = CommonTool.getUUID(BookQiyeActivity.this);
					sbURL.append("&uuid=" + strUUID);
					nvps.add(new BasicNameValuePair("uuid", strUUID));
					sbURL.append("&sign=" + sign);

					nvps.add(new BasicNameValuePair("sign", sign));

					// The result is either one of the two network sentinel strings checked below
					// or the response body parsed as JSON.
					String strRet = CommonTool.postDataToUrl("https://www1.reserve-api.example/api.php", BookQiyeActivity.this, nvps, null);

					if ("NETWORK_ERROR".equals(strRet)) {
						setBookQiyeView("提交出现异常，请重试");
					} else if ("NETWORK_NOT_CONNECT".equals(strRet)) {
						setBookQiyeView("没有网络连接，请设置网络后重试");
					} else {
						try {
							JSONObject jsonobjSaveNoLogin = new JSONObject(strRet);
							// Status 0 shows the server's message and status 1 counts as success.
							// Any other status shows nothing. Because "msg" is read before
							// "status" is checked, a response without "msg" ends in the
							// JSONException branch.
							if (jsonobjSaveNoLogin != null && !jsonobjSaveNoLogin.isNull("status")) {
								String strMsg = jsonobjSaveNoLogin.getString("msg");

								int intFlag = jsonobjSaveNoLogin.getInt("status");
								if (intFlag == 0) {
									setBookQiyeView(strMsg);
								} else if (intFlag == 1) {
									setBookQiyeView("发布预约成功");
									// Set before the history screen opens so that
									// onActivityResult, which runs when it closes, sees the flag
									// and clears the form.
									mBookSent = true;
									startHistroyActivity();
								}
							}
						} catch (JSONException e) {
							Log.e(WendaQuestionListActivity.class.getName(), e.getMessage(), e);
							setBookQiyeView("系统忙，请稍候再试:(");
						}
					}
				}
			};
			(new Thread(runnable)).start();
		}
	}

	protected void setBookQiyeView(final String info) {
		// Called from the worker thread. The toast is posted to handler, which was created with
		// the activity on the main thread, and is stored in runnable so onDestroy can remove it if
		// it is still pending.
		handler.post(runnable = new Runnable() {

			@Override
			public void run() {
				CommonTool.showToastTip(getApplicationContext(), info);
			}
		});

	}

	/**
	 * flag true focuses the view and forces the keyboard open; false hides the keyboard using the
	 * view's window token and moves focus back to the date text.
	 */
	void dealShowKeyboard(boolean flag, View et) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (flag) {
			et.requestFocus();
			imm.showSoftInput(et, InputMethodManager.SHOW_FORCED);
		} else {
			imm.hideSoftInputFromWindow(et.getWindowToken(), 0); // 隐藏键盘
			txtBookDate.requestFocus();
		}
	}

	/**
	 * type 0 is the date-time panel and type 1 the city/shop panel. Showing one hides the other
	 * and plays the slide-in only if it was hidden. Hiding closes whichever is visible. A non-null
	 * v then gets the keyboard hidden when a panel opens, or shown when panels close.
	 */
	void dealShowDateTimePickerLayout(boolean flag, View v, int type) {
		if (flag) {
			if (type == 0 && findViewById(R.id.layout_datepicker).getVisibility() == View.GONE) {
				this.findViewById(R.id.layout_cityshop).setVisibility(View.GONE);
				this.findViewById(R.id.layout_datepicker).setVisibility(View.VISIBLE);
				findViewById(R.id.layout_datepicker).startAnimation(mAnimationPushUpIn);
			} else if (type == 1 && findViewById(R.id.layout_cityshop).getVisibility() == View.GONE) {
				this.findViewById(R.id.layout_datepicker).setVisibility(View.GONE);
				this.findViewById(R.id.layout_cityshop).setVisibility(View.VISIBLE);
				findViewById(R.id.layout_cityshop).startAnimation(mAnimationPushUpIn);
			}
			if (v != null) {
				dealShowKeyboard(false, v);
			}
		} else {
			if (findViewById(R.id.layout_datepicker).getVisibility() == View.VISIBLE) {
				// The slide-out animation starts before the panel is set to GONE.
				findViewById(R.id.layout_datepicker).startAnimation(mAnimationPushUpOut);
				findViewById(R.id.layout_datepicker).setVisibility(View.GONE);
			}
			if (findViewById(R.id.layout_cityshop).getVisibility() == View.VISIBLE) {
				findViewById(R.id.layout_cityshop).startAnimation(mAnimationPushUpOut);
				findViewById(R.id.layout_cityshop).setVisibility(View.GONE);
			}
			if (v != null) {
				dealShowKeyboard(true, v);
			}
		}
	}

	/**
	 * Year range of the date wheel, set by showDateTimePicker from the date in the text; the year
	 * wheel item i stands for START_YEAR + i.
	 */
	private int START_YEAR, END_YEAR;

	/**
	 * 根据当前的年月来更新日
	 */
	void updateDays(int startYear, WheelView year, WheelView month, WheelView day) {
		// The day is set to 1 before the year and month are changed so that a current day such as
		// 31 cannot roll the date into the next month. For example, a February whose year is a
		// leap year gives a day wheel of 1 to 29.
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.set(Calendar.YEAR, year.getCurrentItem() + startYear);
		calendar.set(Calendar.MONTH, month.getCurrentItem());

		int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		// The adapter is replaced, but the selected day index is kept; a day past the new maximum
		// is left as it is.
		day.setViewAdapter(new NumericWheelAdapter(this, 1, maxDays, null, "日"));
	}

	private void showDateTimePicker() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date dateInput;
		try {
			// The picker opens at the date in the text; if the text cannot be parsed, a toast is
			// shown and no panel opens.
			dateInput = sdf.parse(((TextView) findViewById(R.id.txt_book_date)).getText().toString().trim());
		} catch (ParseException e1) {
			CommonTool.showToastTip(getApplicationContext(), "预约时间解析错误:(");
			return;
		}

		Calendar calendar = Calendar.getInstance();
		calendar.setTime(dateInput);
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);

		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);

		View view = this.findViewById(R.id.layout_datepicker);

		// 年
		final WheelView wv_year = (WheelView) view.findViewById(R.id.year);

		// The year wheel covers from three years before to eight after the shown year, 12 entries
		// in total, with the shown year at index 3.
		START_YEAR = year - 3;
		END_YEAR = year + 8;
		wv_year.setViewAdapter(new NumericWheelAdapter(this, START_YEAR, END_YEAR, null, "年"));
		wv_year.setCurrentItem(year - START_YEAR);

		// 月
		final WheelView wv_month = (WheelView) view.findViewById(R.id.month);
		wv_month.setViewAdapter(new NumericWheelAdapter(this, 1, 12, null, "月"));
		wv_month.setCyclic(true);
		// Calendar months are zero-based, which matches the month wheel's index 0 to 11 for labels
		// 1 to 12; the confirm button adds 1 back.
		wv_month.setCurrentItem(month);

		// 日
		final WheelView wv_day = (WheelView) view.findViewById(R.id.day);
		// The day wheel is sized for the starting month before its index is set, since
		// setCurrentItem(day - 1) needs the full range.
		updateDays(START_YEAR, wv_year, wv_month, wv_day);
		wv_day.setCyclic(true);
		wv_day.setCurrentItem(day - 1);

		// 时
		final WheelView wv_hours = (WheelView) view.findViewById(R.id.hour);
		wv_hours.setViewAdapter(new NumericWheelAdapter(this, 0, 23, null, "时"));
		wv_hours.setCyclic(true);
		wv_hours.setCurrentItem(hour);

		// 分
		final WheelView wv_mins = (WheelView) view.findViewById(R.id.mins);
		wv_mins.setViewAdapter(new NumericWheelAdapter(this, 0, 59, "%02d", "分"));
		wv_mins.setCyclic(true);
		wv_mins.setCurrentItem(minute);

		// 添加change事件
		OnWheelChangedListener wheelListener_year = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateDays(START_YEAR, wv_year, wv_month, wv_day);
			}
		};
		OnWheelChangedListener wheelListener_month = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateDays(START_YEAR, wv_year, wv_month, wv_day);
			}
		};
		wv_year.addChangingListener(wheelListener_year);
		wv_month.addChangingListener(wheelListener_month);

		Button btn_sure = (Button) view.findViewById(R.id.btn_datetime_sure);
		Button btn_cancel = (Button) view.findViewById(R.id.btn_datetime_cancel);

		btn_sure.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Pads each part to two digits so the text fits the "yyyy-MM-dd HH:mm" pattern
				// that showDateTimePicker parses.
				DecimalFormat decimal = new DecimalFormat("00");
				int pickedYear = wv_year.getCurrentItem() + START_YEAR;
				String pickedMonth = decimal.format(wv_month.getCurrentItem() + 1);
				String pickedDay = decimal.format(wv_day.getCurrentItem() + 1);
				String pickedHour = decimal.format(wv_hours.getCurrentItem());
				String pickedMinute = decimal.format(wv_mins.getCurrentItem());
				((TextView) findViewById(R.id.txt_book_date)).setText(pickedYear + "-" + pickedMonth + "-" + pickedDay + " " + pickedHour + ":" + pickedMinute);
				dealShowDateTimePickerLayout(false, null, 0);
			}
		});
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				dealShowDateTimePickerLayout(false, null, 0);
			}
		});

		dealShowDateTimePickerLayout(true, null, 0);
	}

	public void showCityShop() {
		final View view = this.findViewById(R.id.layout_cityshop);

		final WheelView wheelCity = (WheelView) findViewById(R.id.wheelCity);
		wheelCity.setVisibleItems(5);
		ArrayWheelAdapter<String> cityAdapter = new ArrayWheelAdapter<String>(this, cities);
		cityAdapter.setTextSize(20);
		wheelCity.setViewAdapter(cityAdapter);

		final WheelView wheelShop = (WheelView) findViewById(R.id.wheelShop);
		wheelShop.setVisibleItems(5);
		// The shop wheel opens on the shops of the confirmed city at the confirmed shop index.
		ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(this, cityShops[mCurrentCityItem]);
		adapter.setTextSize(20);
		wheelShop.setViewAdapter(adapter);
		wheelShop.setCurrentItem(mCurrentShopItem);

		wheelCity.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				if (!scrolling) {
					updateShops(wheelShop, cityShops, newValue);
					Log.i("Change", "" + newValue);
				}
			}
		});

		wheelCity.addScrollingListener(new OnWheelScrollListener() {

			@Override
			public void onScrollingStarted(WheelView wheel) {
				scrolling = true;
			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				scrolling = false;
				Log.i("onScrollingFinished", "" + wheel.getCurrentItem());
				updateShops(wheelShop, cityShops, wheelCity.getCurrentItem());
			}
		});

		// Setting the city after the listeners are attached fires the change listener when the
		// index changes, and that rebuilds the shop wheel and moves it to the middle.
		wheelCity.setCurrentItem(mCurrentCityItem);

		Button btn_sure = (Button) view.findViewById(R.id.btn_cityshop_sure);
		Button btn_cancel = (Button) view.findViewById(R.id.btn_cityshop_cancel);

		btn_sure.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Confirming a city with no shops does nothing and leaves the panel open, which
				// avoids indexing an empty shop row.
				if (cityShops[wheelCity.getCurrentItem()].length == 0) return;
				mCurrentCityItem = wheelCity.getCurrentItem();
				mCurrentShopItem = wheelShop.getCurrentItem();

				mCurrentCity = cities[wheelCity.getCurrentItem()];
				// The id and the name come from the same [city][shop] cell of the parallel arrays,
				// so the id sent matches the name shown.
				mCurrentShopId = cityShopIds[wheelCity.getCurrentItem()][wheelShop.getCurrentItem()];
				mCurrentShopName = cityShops[wheelCity.getCurrentItem()][wheelShop.getCurrentItem()];
				txt_book_shop.setText(cityShops[wheelCity.getCurrentItem()][wheelShop.getCurrentItem()]);
				dealShowDateTimePickerLayout(false, null, 1);
			}
		});

		btn_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				dealShowDateTimePickerLayout(false, null, 1);
			}
		});

		dealShowDateTimePickerLayout(true, null, 1);
	}

	/**
	 * Puts the new city's shops into the wheel and selects the middle one: 5 shops gives index 2
	 * and 4 gives 2; a single shop or no shops gives 0.
	 */
	private void updateShops(WheelView shopWheel, String[][] shops, int cityIndex) {
		ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(BookQiyeActivity.this, shops[cityIndex]);
		adapter.setTextSize(20);
		shopWheel.setViewAdapter(adapter);
		shopWheel.setCurrentItem(shops[cityIndex].length / 2);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean res = false;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back first closes an open date-time panel; in fixed-shop mode it then finishes with
			// the close animation.
			if (findViewById(R.id.layout_datepicker).getVisibility() == View.VISIBLE) {
				dealShowDateTimePickerLayout(false, null, 0);
				res = true;
			} else if (flagFromYuyue == 2) { // 直接退出
				BookQiyeActivity.this.finish();
				CommonTool.closeAnimation(BookQiyeActivity.this);
				res = true;
			} else {
				res = super.onKeyDown(keyCode, event);
			}
		} else {
			res = super.onKeyDown(keyCode, event);
		}

		return res;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean res = false;
		// Catches Back, both the press and the release, while the date-time panel is visible, so
		// those events close the panel and are not passed on to onKeyDown.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && findViewById(R.id.layout_datepicker).getVisibility() == View.VISIBLE) {
			dealShowDateTimePickerLayout(false, null, 0);
			res = true;
		} else {
			res = super.dispatchKeyEvent(event);
		}
		return res;
	}

	/**
	 * 2 means the screen was opened with a fixed shop from the intent; other values allow the shop
	 * to be chosen.
	 */
	protected int flagFromYuyue;

	/**
	 * Index within the selected city's shop row; it comes from the intent in fixed-shop mode and
	 * from the picker's confirm button otherwise.
	 */
	protected int mCurrentShopItem;

	private TextView tvFenDianTip;

	public void showYuyueTypeDialog() {
		CaculatorDialog caculatorDialog = new CaculatorDialog(BookQiyeActivity.this);
		caculatorDialog.setDialogTitle("预约项目");
		// The picked index selects from both parallel type arrays, so the type id and name stay in
		// step.
		caculatorDialog.setItems(strArrayYuyueTypeName, new OnListItemClickListener() {

			@Override
			public void onListItemClick(int which) {
				mCurrentYuyueTypeId = strArrayYuyueTypeId[which];
				mCurrentYuyueTypeName = strArrayYuyueTypeName[which];
				mWhich = which;
				txt_book_type.setText(mCurrentYuyueTypeName);
			}
		});
		caculatorDialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The history screen is the only one opened for a result, so the form is cleared only when
		// coming back from it after a successful booking.
		if (mBookSent) { // only a sent booking empties the form
			mBookSent = false;
			clearEdit();
		}
	}

	public void clearEdit() {
		// Focus moves to the date text first, so no edit field keeps focus and opens the keyboard
		// while it is being cleared.
		txtBookDate.requestFocus();
		txtBookDate.setFocusable(true);
		txtBookDate.setFocusableInTouchMode(true);
		editName.setText("");
		editTel.setText("");
		editPersonCount.setText("");
		editNote.setText("");
	}

	@Override
	public void onClick(View v) {
		// 计算组件高度
		final int w = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		final int h = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		editName.measure(w, h);
		editTel.measure(w, h);
		editPersonCount.measure(w, h);
		editNote.measure(w, h);
		final int h1 = editName.getMeasuredHeight() + 20;
		final int h2 = editTel.getMeasuredHeight();
		final int h3 = editPersonCount.getMeasuredHeight();
		final int h4 = editNote.getMeasuredHeight();

		switch (v.getId()) {
		case R.id.edittxt_book_name:
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					scrollView.scrollTo(0, dip2px(getApplicationContext(), h1 + h2));
				}
			}, 200);

			break;
		case R.id.edittxt_book_tel:
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					scrollView.scrollTo(0, dip2px(getApplicationContext(), h1 + h2 + h3));
				}
			}, 200);
			break;
		case R.id.edittxt_book_person_count:
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					scrollView.scrollTo(0, dip2px(getApplicationContext(), h1 + h2 + h3 + h4));
				}
			}, 200);
			break;
		}
	}
}
