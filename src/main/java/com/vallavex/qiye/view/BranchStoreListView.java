/*
 * Shows a city's branch stores either as a pull-to-refresh list sorted by distance or as markers
 * on a Baidu map, and switches between the two from the header. The constructor inflates the
 * layout, wires the header, resolves the city label, binds the adapter and enters list mode. It
 * then loads data from the application cache or from a background JSON fetch. The branchStoreData
 * list backs the adapter, so it is cleared and refilled in place and then followed by
 * notifyDataSetChanged. Entering map mode rebuilds the overlays from that list, and the store at
 * index 0 becomes the main marker used by the company-position button, the popup and the route
 * button.
 */
package com.vallavex.qiye.view;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.CoordinateConvert;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.MyLocationOverlay;
import com.baidu.mapapi.OverlayItem;
import com.vallavex.qiye.activity.BranchStoreDetailActivity;
import com.vallavex.qiye.activity.BranchStoreListActivity;
import com.vallavex.qiye.activity.TabActivity;
import com.vallavex.qiye.map.MapOverItemOverlay;
import com.vallavex.qiye.model.BranchStoreInfo;
import com.vallavex.qiye.model.ContactInfo;
import com.vallavex.qiye.syzx.R;
import com.vallavex.qiye.tools.LocationUtil;
import com.vallavex.qiye.util.ApplicationEx;
import com.vallavex.qiye.util.CommonTool;
import com.vallavex.qiye.util.Constant;
import com.vallavex.qiye.util.MapUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the fixed buttons (back, left menu, my position, company
 * position). The map toggle and the right button get their own listeners, which are replaced on
 * every mode switch.
 */
public class BranchStoreListView implements OnClickListener {

	LinearLayout headView = null;
	Button leftButton = null;
	Button rightButton = null;
	Button otherButton = null;
	TextView tv_Title = null;
	LinearLayout bottomLayout = null;
	TextView tv_nodata = null;
	String cityName = "";
	private ListView mListView = null;
	private ListAdapter adapter = null;
	/**
	 * This is the same instance handed to ListAdapter in setPullToRefreshListVeiw, so replacing it
	 * with a new object would detach the adapter from the data. It is only ever cleared and
	 * refilled.
	 */
	ArrayList<BranchStoreInfo> branchStoreData = null;
	/**
	 * Together with mOverlayItem and mMapOverItemOverlay, this is set only by
	 * setTelConsultationView for index 0. All three stay null until map mode has been entered with
	 * a first store that has nonzero coordinates.
	 */
	BranchStoreInfo firstBranchStoreInfo = null;
	private OverlayItem mOverlayItem = null;
	private MapOverItemOverlay mMapOverItemOverlay = null;
	BranchStoreListActivity mActivity;
	/**
	 * Holds at most one running fetch; downloadData cancels the previous task before starting
	 * another.
	 */
	private JsonAsyncTask task;
	String mUrl;
	View mView;
	FrameLayout mMapLayout;
	private PullDownToRefreshListView mPullToRefreshListVeiw;
	MapView mMapView;
	/**
	 * Route target for the map-mode right button. It stays null until setTelConsultationView has
	 * handled index 0, so tapping the route button before that does nothing.
	 */
	protected ContactInfo qyCI;

	public BranchStoreListView(BranchStoreListActivity activity, String url,
			String title) {
		this.mActivity = activity;
		this.mUrl = url;
		this.mView = LayoutInflater.from(mActivity).inflate(
				R.layout.branchstore_list, null);
		mView.findViewById(R.id.branchstore_btn_back).setOnClickListener(this);
		mView.findViewById(R.id.btn_map_mypos).setOnClickListener(this);
		mView.findViewById(R.id.btn_map_qiyepos).setOnClickListener(this);
		// init views
		bottomLayout = (LinearLayout) mView
				.findViewById(R.id.branchstore_layout_bottom);
		mMapLayout = (FrameLayout) mView
				.findViewById(R.id.branchstor_list_layout_map);
		headView = (LinearLayout) mView.findViewById(R.id.layout_nav);
		leftButton = (Button) headView.findViewById(R.id.brachstore_list_leftmenu);
		leftButton.setOnClickListener(this);
		tv_Title = (TextView) headView.findViewById(R.id.brachstore_list_title_text);
		rightButton = (Button) headView.findViewById(R.id.brachstore_list_rightmenu);
		otherButton = (Button) headView.findViewById(R.id.brachstore_list_othermenu);
		tv_Title.setText(title);
		otherButton.setBackgroundResource(R.drawable.brachstore_map);
		// Uses the list's visibility as the mode flag: a gone list means the map is showing, so
		// the tap returns to list mode. Otherwise it refuses with a toast when there is no data to
		// plot.
		otherButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mPullToRefreshListVeiw.getVisibility() == View.GONE) {
					goneMapView();
				} else {
					if(branchStoreData == null||branchStoreData.size() == 0){
						CommonTool.showToastTip(mActivity,"数据为空，不能切换到地图模式");
					}else{
						// Keeps the sliding container from flipping while the map is shown;
						// goneMapView turns flipping back on.
						TabActivity.slidingView.setCanFlip(false);
						rightButton.setText("路线"); // the word over the route icon
						rightButton
								.setBackgroundResource(R.drawable.map_line);
						// Turns the city button into a route button for map mode; goneMapView
						// installs a fresh city-menu listener when leaving.
						rightButton.setOnClickListener(new OnClickListener() {
	
							@Override
							public void onClick(View v) { // 路线按钮
								if(qyCI != null){
									MapUtils.selectMap(mActivity, qyCI);
								}
							}
						});
						mPullToRefreshListVeiw.setVisibility(View.GONE);
						mMapLayout.setVisibility(View.VISIBLE);
						otherButton.setBackgroundResource(R.drawable.brachstore_list);
						// Clears the overlays before the store markers are added again, so
						// repeated toggles do not stack duplicate markers; the location overlay is
						// put back first.
						mActivity.mMapView.getOverlays().clear();
						mActivity.mMapView.getOverlays().add(mActivity.mLocationOverlay);
						setTelConsultationView(branchStoreData);
					}

				}
			}
		});
		mMapView = (MapView) mView.findViewById(R.id.bmapsView);
		// The label falls back to "全部" when there is no current location or its city is null or
		// blank.
		if (Constant.currentLocation != null) {
			cityName = Constant.currentLocation.city;
		}
		if (cityName == null || cityName.trim().length()<=0) {
			cityName = "全部";
		}
		changeCityText(cityName);
		
		tv_nodata = (TextView) mView.findViewById(R.id.branchstore_list_nodata);
		tv_nodata.setText("您当前所在城市尚无分支机构，\n请选择其他城市");
		// This must run before goneMapView and download, because both touch
		// mPullToRefreshListVeiw, and download needs the adapter and may call setRefreshing.
		setPullToRefreshListVeiw();
		goneMapView();
		download(mUrl);

	}

	/**
	 * Ignores a null city, and updates the button text whichever mode is showing.
	 */
	public void changeCityText(String city) {
		if (city != null) {
			if(headView != null){
				cityName = city;
				rightButton.setText(cityName);
			}
		}
	}

	public boolean isMapModel() {
		if (mMapLayout.getVisibility() == View.VISIBLE) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Works cache first: when the application already holds a list, it is copied without any
	 * network call, refresh spinner or change to the no-data text. Only a missing cache triggers
	 * downloadData.
	 */
	private void download(String url) {
		ApplicationEx app = mActivity.mApplication;
		// try to get cache data
		ArrayList<BranchStoreInfo> data = app.getBranchStoreData();
		if (branchStoreData == null) {
			branchStoreData = new ArrayList<BranchStoreInfo>();
		}
		if (data != null) {
			branchStoreData.clear();
			branchStoreData.addAll(data);
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		} else {
			downloadData(url);

		}
	}
	
	/**
	 * Entry point for the initial load and for pull-to-refresh. It stores the url in mUrl so later
	 * pulls reuse it; a null url only cancels any running task.
	 */
	public void downloadData(String url) {
		if (branchStoreData == null) {
			branchStoreData = new ArrayList<BranchStoreInfo>();
		}
		// 判断先前是否已经有异步线程在执行
		if (task != null) {
			// Interrupts the old task, and because it is cancelled AsyncTask calls onCancelled
			// instead of onPostExecute, so its results never reach the list.
			task.cancel(true);
			task = null;
		}
		if (url != null) {
			mUrl = url;
			mPullToRefreshListVeiw.setRefreshing();
			task = new JsonAsyncTask();
			task.execute(url);
		}
	}
	
	public void clearList() {
		if (branchStoreData != null) {
			branchStoreData.clear();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	private class JsonAsyncTask extends
			AsyncTask<String, Void, ArrayList<BranchStoreInfo>> {

		public JsonAsyncTask() {
		}

		@Override
		protected ArrayList<BranchStoreInfo> doInBackground(String... params) {
			// A null result here and on a failed download reaches onPostExecute as a failure
			// toast.
			if (params == null) {
				return null;
			}
			String url = params[0];
			String downloadData = CommonTool.getDataFromUrl(url, mActivity.getApplicationContext());
			ArrayList<BranchStoreInfo> infoList = new ArrayList<BranchStoreInfo>();
			if (downloadData != null) {
				try {
					JSONObject jsonObject = new JSONObject(downloadData);
					// Any status other than 1 yields an empty, non-null list. For example, status
					// 0 leads onPostExecute to show the no-data text rather than the failure
					// toast.
					int status = jsonObject.getInt("status");
					if (status == 1) {
						JSONArray array = jsonObject.getJSONArray("value");
						int len = array.length();
						for (int i = 0; i < len; i++) {
							JSONObject json = array.getJSONObject(i);
							BranchStoreInfo info = new BranchStoreInfo();
							info.setId(json.getString("id"));
							info.setName(json.getString("name"));
							info.setCity(json.getString("cityname"));
							info.setAddress(json.getString("address"));
							String longitude = json.getString("longitude");
							String latitude = json.getString("latitude");
							// Empty coordinate strings leave the info's coordinates as
							// BranchStoreInfo initialises them, and a non-numeric one aborts the
							// whole parse via the catch below.
							if(longitude !=null && latitude !=null && longitude.length()>0 && latitude.length()>0){
								info.setLongitude(Double.parseDouble(longitude));
								info.setLatitude(Double.parseDouble(latitude));
							}
							// Only latitude is range-checked. Without a current location the
							// distance keeps its initial value, which decides both the sort
							// position and the "unknown" label.
							if(info.getLatitude() >= -90 && info.getLatitude() <= 90){
								if (Constant.currentLocation != null ) {
									// calculate distance between the current location and the branch store.
									float dis = distanceBetween(
											Constant.currentLocation.latitude,
											Constant.currentLocation.longitude,
											info.getLatitude(),
											info.getLongitude());
									info.setDistance(dis);
								}
							}
							JSONArray telArray = json.getJSONArray("telephone"); // 电话
							int telLen = telArray.length();
							// tel and telDes are parallel arrays: index j holds a number and its
							// type from the same telephone entry.
							String[] tel = new String[telLen];
							String[] telDes = new String[telLen];
							for (int j=0; j<telArray.length();j++){				
								tel[j]=telArray.getJSONObject(j).getString("telephone");
								telDes[j]=telArray.getJSONObject(j).getString("telephonetype");
							}
							info.setBranchTel(tel);
							info.setBranchTel_des(telDes);
							infoList.add(info);
						}
						// Nearest first.
						Collections.sort(infoList, new DistanceComparator());
		
					}
				} catch (JSONException | NumberFormatException e) {
					// One malformed field (or coordinate) discards the whole response, which is
					// reported as a download failure.
					e.printStackTrace();
					return null;
				}
			} else {
				return null;
			}
			return infoList;
		}

		@Override
		protected void onPostExecute(ArrayList<BranchStoreInfo> result) {
			// The spinner stops first. The old rows are then cleared whatever the outcome, so a
			// failed refresh leaves an empty list with a toast.
			mPullToRefreshListVeiw.onRefreshComplete();
			if (branchStoreData.size() >0) {
				branchStoreData.clear();
				adapter.notifyDataSetChanged();
			}
			if (result != null && result.size()>0) {
				if(tv_nodata != null){
					tv_nodata.setVisibility(View.GONE);
				}				
				branchStoreData.addAll(result);
				adapter.notifyDataSetChanged();
			} else if(result != null){
				// Shows the no-data text only for a well-formed empty result; the text is hidden
				// again on the next non-empty one.
				tv_nodata.setVisibility(View.VISIBLE);
			} else {
				Toast.makeText(mActivity, "下载数据失败",
						Toast.LENGTH_SHORT).show();
			}
		}

	}

	/**
	 * Float.compare sorts ascending, places NaN after every number and -0.0 before 0.0.
	 */
	private class DistanceComparator implements Comparator<BranchStoreInfo> {
		@Override
		public int compare(BranchStoreInfo first, BranchStoreInfo second) {

			float firstDistance = first.getDistance();
			float secondDistance = second.getDistance();

			return Float.compare(firstDistance, secondDistance);
		}
	}

	private class ListAdapter extends BaseAdapter {

		/**
		 * Holds the outer branchStoreData reference, so getCount reflects changes to it after
		 * notifyDataSetChanged.
		 */
		private ArrayList<BranchStoreInfo> data = null;
		private LayoutInflater inflater = null;

		public ListAdapter(ArrayList<BranchStoreInfo> mData) {
			inflater = LayoutInflater.from(mActivity.getApplicationContext());
			data = mData;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is simply the position; no stable ids are reported.
			return position;
		}

		class ViewHolder {
			TextView name;
			TextView adress;
			TextView distance;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Rows are recycled: a new row inflates and caches its three TextViews in a ViewHolder
			// tag, and a reused row fetches them back instead of calling findViewById.
			ViewHolder holder = null;
			BranchStoreInfo mBranchStroeInfo = (BranchStoreInfo) getItem(position);
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.branchstore_list_item,
						null);
				holder.name = (TextView) convertView
						.findViewById(R.id.brachstore_list_item_tv_name);
				holder.adress = (TextView) convertView
						.findViewById(R.id.brachstore_list_item_tv_adress);
				holder.distance = (TextView) convertView
						.findViewById(R.id.brachstore_list_item_tv_distance);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.name.setText(mBranchStroeInfo.getName());
			holder.adress.setText("地址：" + mBranchStroeInfo.getAddress());
			// Distance is truncated to whole metres. For example, 99.9 becomes 99 and shows
			// "<100m"; 1549.7 becomes 1549, and 1549/1000 formatted with "0.0" gives "1.5km". Any
			// negative value shows as unknown.
			int dis = (int)mBranchStroeInfo.getDistance();
			if (dis < 0) {
				holder.distance.setText("距离未知");
			} else if (dis < 100) {
				holder.distance.setText("<100m");
			}else{
				String text;
				DecimalFormat df = new DecimalFormat("0.0");
				text=df.format((float)dis/1000);
				holder.distance.setText(text+"km");
			}

			return convertView;
		}
	}

	private void setPullToRefreshListVeiw() {
		mPullToRefreshListVeiw = (PullDownToRefreshListView) mView
				.findViewById(R.id.branchstore_list_listview);
		mListView = mPullToRefreshListVeiw.getRefreshableView();
		// Creates the list the adapter is bound to; from here on branchStoreData must keep this
		// identity.
		branchStoreData = new ArrayList<BranchStoreInfo>();
		adapter = new ListAdapter(branchStoreData);
		mListView.setAdapter(adapter);

		// Set a listener to be invoked when the list should be refreshed.
		mPullToRefreshListVeiw
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

					@Override
					public void onRefresh() {
						// Only a pull from the top reloads; any other pull just ends the refresh
						// indicator at once.
						if (mPullToRefreshListVeiw.hasPullFromTop()) {
							downloadData(mUrl);
						} else {
							mPullToRefreshListVeiw.onRefreshComplete();
						}
					}
				});
		mListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Opens the detail screen for the tapped store with fromFlag 3, through
				// startActivityForResult with request code 0.
				BranchStoreInfo info = (BranchStoreInfo) parent.getAdapter()
						.getItem(position);
				Intent intent = new Intent();
				intent.setClass(mActivity, BranchStoreDetailActivity.class);
				intent.putExtra("shop_id", info.getId());
				intent.putExtra("shop_name", info.getName());
				intent.putExtra("currentId", position);
				intent.putExtra("fromFlag", 3);
				mActivity.startActivityForResult(intent, 0);
			}
		});
	}

	public View getView() {
		return mView;
	}

	public MapView getMapView() {
		return mMapView;
	}

	/**
	 * Restores list mode: it hides the map, shows the list, re-enables flipping and turns the
	 * right button back into the city menu. The constructor also calls it to set the initial
	 * state.
	 */
	public void goneMapView() {
		if (mMapLayout.getVisibility() == View.VISIBLE) {
			mMapLayout.setVisibility(View.GONE);
		}
		if (mPullToRefreshListVeiw.getVisibility() == View.GONE) {
			mPullToRefreshListVeiw.setVisibility(View.VISIBLE);
		}
		otherButton.setBackgroundResource(R.drawable.brachstore_map);
		TabActivity.slidingView.setCanFlip(true);
		rightButton.setText(cityName);
		rightButton.setBackgroundResource(R.drawable.article_list_mulu);
		rightButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				TabActivity.slidingView.showRightOrMain();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.brachstore_list_leftmenu:
			TabActivity.slidingView.showLeftOrMain();
			break;
		// An IllegalArgumentException from LocationUtil.isEnabled is treated as a device without
		// location support, and the click ends there.
		case R.id.btn_map_mypos:
			boolean enable;
			try {
				enable = LocationUtil.isEnabled(mActivity.mContext);
			} catch (IllegalArgumentException e) {
				CommonTool.showToastTip(mActivity.mContext, "您的设备不支持定位功能:(");
				return;
			}
			if (enable) {
				// Creates the location overlay lazily on first use. If it has no location yet, the
				// map does not move, but the popup is still hidden.
				if (mActivity.mLocationOverlay == null)
				{
					mActivity.mLocationOverlay = new MyLocationOverlay(
							mActivity, mMapView);
					mMapView.getOverlays().add(mActivity.mLocationOverlay); 
				}
				GeoPoint gpMy = mActivity.mLocationOverlay.getMyLocation();
				if (gpMy != null) {
					mMapView.getController().animateTo(gpMy); // 转动到我的位置
					CommonTool.showToastTip(mActivity.mContext, "我的位置");
				}
				if (mActivity.mPopView != null) {
					mActivity.mPopView
							.setVisibility(View.GONE);
				}
			} else {
				CommonTool.showToastTip(mActivity.mContext,
						"请打开定位设备：GPS、WIFI或者移动网络");
			}
			break;
		case R.id.btn_map_qiyepos:
			// Works only after map mode has set up the main store; otherwise it just shows a
			// toast.
			if (mOverlayItem == null || mMapOverItemOverlay == null) {
				CommonTool.showToastTip(mActivity.mContext, "企业定位失败，请返回重试");
				return;
			}
			mMapView.getController().animateTo(mOverlayItem.getPoint());
			if (mActivity.mPopView != null) {
				mActivity.mPopView.setVisibility(View.GONE);
			}
			mMapOverItemOverlay.setFocus(mOverlayItem);

			if (firstBranchStoreInfo != null) {
				displayQYPopup(mOverlayItem.getPoint(),
						mOverlayItem.getSnippet(), firstBranchStoreInfo);
			}
			break;
		case R.id.branchstore_btn_back:
			mActivity.finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Location.distanceBetween writes the distance in metres into result[0]; only that first slot
	 * is requested.
	 */
	private float distanceBetween(double startLatitude, double startLongitude,
			double endLatitude, double endLongitude) {
		float[] result = new float[1];
		Location.distanceBetween(startLatitude, startLongitude, endLatitude,
				endLongitude, result);
		return result[0];
	}

	// 多个分公司
	private void setTelConsultationView(ArrayList<BranchStoreInfo> dataList) {

		if (null != dataList) {
			ArrayList<BranchStoreInfo> infoList = dataList;
			MapOverItemOverlay itemT;
			int len = infoList.size();
			// Iterates from the last store down to index 0, so the main store's overlay is added
			// last and its point is the last centre set.
			for (int i = len - 1; i >= 0; i--) {
				List<OverlayItem> geoList = new ArrayList<OverlayItem>(1);
				BranchStoreInfo info = infoList.get(i);
				if (info != null) {
					double lat = info.getLatitude();
					double lon = info.getLongitude();
					// Degrees are scaled to microdegrees and truncated toward zero, e.g.
					// 39.9151234 gives 39915123.
					GeoPoint gpQY = new GeoPoint((int) (lat * 1E6),
							(int) (lon * 1E6));
					if (gpQY != null) {
						// With a single store, a zero coordinate aborts map setup with a toast; with
						// several stores, such entries are only skipped.
						if(len==1&&((gpQY.getLatitudeE6()==0.0)||(gpQY.getLongitudeE6()==0.0))){							
							CommonTool.showToastTip(mActivity.mContext,
									"商家地理信息有误无法显示商家地图!");
							return;
						}
						if (gpQY.getLatitudeE6() != 0.0&&gpQY.getLongitudeE6() != 0.0) {
							// Coordinates are converted from GCJ to Baidu before being placed on
							// the map; qyCI still uses the raw values.
							GeoPoint gpBaiduQY = CoordinateConvert.bundleDecode(CoordinateConvert.fromGcjToBaidu(gpQY));
							OverlayItem qyOverlayI = new OverlayItem(
									gpBaiduQY, "",
									info.getName());
							geoList.add(qyOverlayI);
							
							// Index 0 becomes the main store: its item backs the company-position
							// button and popup, and qyCI keeps its unconverted coordinates for
							// the route button.
							if (i == 0) {
								
								Drawable d = mActivity.getResources()
										.getDrawable(R.drawable.ic_qiye_position);
								// Each store gets its own one-item overlay carrying the store and
								// its list index i.
								itemT = new MapOverItemOverlay(d, geoList, info, i, mActivity);
								mOverlayItem = qyOverlayI;
								mMapOverItemOverlay = itemT;
								firstBranchStoreInfo = info;
								
								qyCI = new ContactInfo();
								qyCI.lat = lat;
								qyCI.lon = lon;
								qyCI.name = info.getName();

								mMapView.getController().setCenter(
										gpBaiduQY);

							} else {

								Drawable d = mActivity.getResources()
										.getDrawable(R.drawable.ic_qiye_position);
								itemT = new MapOverItemOverlay(d, geoList,info,i, mActivity);
								
							}
							// Each overlay is added to the map immediately, so stores with zero
							// coordinates simply get no marker.
							if ((mMapView != null)&& (mMapView.getOverlays() != null)&& (itemT != null)) {
								mMapView.getOverlays().add(itemT);
							}
						}

					}
				}
			}
			// no store with usable coordinates leaves no main overlay item
			if (mOverlayItem != null) {
				mMapView.getController().animateTo(mOverlayItem.getPoint());
			}
			// The shared popup view is removed before being added again so it is never attached
			// twice. It starts hidden at TOP_LEFT with no point, and displayQYPopup later anchors
			// it.
			if (mActivity.mPopView != null) {
				mMapView.removeView(mActivity.mPopView);
			}
			
			mMapView.addView(mActivity.mPopView,
					new MapView.LayoutParams(
							LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT,
							null,
							MapView.LayoutParams.TOP_LEFT));
			// Focuses the main store's item whenever its overlay exists.
			if (mMapOverItemOverlay != null) {
				mMapOverItemOverlay.setFocus(mOverlayItem);
			}
			mActivity.mPopView.setVisibility(View.GONE);
		}
	}

	/**
	 * Anchors the shared popup at the given point with BOTTOM_CENTER gravity, fills it with the
	 * snippet (the store name from the overlay item) and makes its image open the detail screen
	 * with fromFlag 2. That screen is opened with plain startActivity, not for a result.
	 */
	private void displayQYPopup(GeoPoint point, String snippet,BranchStoreInfo info) { // 点击最主要的图标，泡泡位置调整

		final BranchStoreInfo mInfo = info;

		// create a new layout params for update.
		MapView.LayoutParams mapParam = new MapView.LayoutParams(
				MapView.LayoutParams.WRAP_CONTENT,
				MapView.LayoutParams.WRAP_CONTENT, point,
				MapView.LayoutParams.BOTTOM_CENTER);
		mMapView.updateViewLayout(mActivity.mPopView, mapParam);

		LinearLayout ll = (LinearLayout) mActivity.mPopView.findViewById(R.id.layout_popup);
		Drawable marker = mActivity.getResources().getDrawable(R.drawable.ic_qiye_position);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		// A bottom margin equal to the marker icon's height lifts the bubble above the icon
		// instead of over it.
		params.setMargins(0, 0, 0, marker.getIntrinsicHeight());
		ll.setLayoutParams(params);

		mActivity.mPopView.setVisibility(View.VISIBLE);

		mActivity.popView_tv.setText(snippet);
		mActivity.popView_Iv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mActivity, BranchStoreDetailActivity.class);
				intent.putExtra("shop_id", mInfo.getId());
				intent.putExtra("shop_name", mInfo.getName());
				intent.putExtra("currentId", 0);
				intent.putExtra("fromFlag", 2);
				mActivity.startActivity(intent);
			}
		});
	}
}
