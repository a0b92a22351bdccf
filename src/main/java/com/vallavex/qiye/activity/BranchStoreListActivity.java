/*
 * Shows the branch store list and its map for the current city. onCreate shares one BMapManager
 * through ApplicationEx, builds a BranchStoreListView from the list URL and wires its MapView with
 * a location overlay. onResume starts location updates and the map manager, and onPause stops
 * them. The static mHandler, reaching this activity through this_, reloads the list when a city is
 * chosen and hides the map on later menu messages.
 */
package com.vallavex.qiye.activity;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.LocationListener;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.MyLocationOverlay;
import com.vallavex.qiye.model.BranchStoreCity;
import com.vallavex.qiye.syzx.R;
import com.vallavex.qiye.util.ApplicationEx;
import com.vallavex.qiye.util.Constant;
import com.vallavex.qiye.view.BranchStoreListView;

/**
 * 分店列表
 * 
 */
public class BranchStoreListActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baikeId = getString(R.string.app_baike_id);
		
		this_ = this;
		
        mContext = getApplicationContext();
        mApplication = (ApplicationEx)getApplication();
		// The map manager lives in the application object and is created and initialised only
		// once, on the first activity that needs it.
		if (mApplication.mBMapMan == null)
		{
			mApplication.mBMapMan = new BMapManager(getApplication());
			mApplication.mBMapMan.init(mApplication.mStrKey, new ApplicationEx.MyGeneralListener());
		}
		
		mPopView = getLayoutInflater().inflate(R.layout.map_popup_view, null);
		popView_Iv = (ImageView) mPopView.findViewById(R.id.iv_popup_icon);
		popView_tv = (TextView) mPopView.findViewById(R.id.tv_popup_title);
		super.setMenuTitle("分店信息");

		String cityName = "";
		// With no known location the city name is empty, so the first request carries an empty
		// city_name.
		if (Constant.currentLocation != null) {
			cityName = Constant.currentLocation.city;
		}

		String url = URL_LIST + "&baike_id=" +baikeId+ "&city_name=" + cityName
				+ "&datatype=json";

		mBranchStoreListView = new BranchStoreListView(this, url,menuName);
		
		View contentView = mBranchStoreListView.getView();
		setContentView(contentView);
        // Called after the list view exists and before its MapView is fetched and configured
        // below.
        super.initMapActivity(mApplication.mBMapMan);
		
		mMapView = mBranchStoreListView.getMapView();
        mLocationOverlay = new MyLocationOverlay(mContext , mMapView);
		mMapView.setBuiltInZoomControls(true);
		mMapView.setDrawOverlayWhenZooming(true);
		mMapView.getController().setZoom(16);
		mMapView.setDoubleClickZooming(false);
		mMapView.getOverlays().add(mLocationOverlay);
		
		mLocationListener = new LocationListener(){
			
			@Override
			public void onLocationChanged(Location location){
				//每当经纬度发生变化时会调用
			}
		};		
	}
	

	@Override
	public void onResume() {
		super.onResume();
        mApplication.mBMapMan.getLocationManager().requestLocationUpdates(mLocationListener);
        
        mLocationOverlay.enableMyLocation();
        mLocationOverlay.enableCompass();
        mApplication.mBMapMan.start();
		// Flipping of the sliding view is turned off while the list is in map mode; onPause always
		// turns it back on.
		if (mBranchStoreListView.isMapModel()) {
			TabActivity.slidingView.setCanFlip(false);
		} else {
			TabActivity.slidingView.setCanFlip(true);
		}
	}
	
	@Override
	protected void onPause(){
		super.onPause();
		TabActivity.slidingView.setCanFlip(true);
		mApplication.mBMapMan.getLocationManager().removeUpdates(mLocationListener);
		
		mLocationOverlay.disableMyLocation();
		mLocationOverlay.disableCompass();
		mApplication.mBMapMan.stop();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	public static final int msgWhat = 1;
	public static final int menuWhat = 2;
	private boolean createActivity = true;
	/**
	 * Set in onCreate and read by the static handler to reach the application object and the
	 * createActivity flag.
	 */
	static BranchStoreListActivity this_;

	private static BranchStoreListView mBranchStoreListView;
	public ApplicationEx mApplication;
	public Context mContext;
	public LocationListener mLocationListener = null;//onResume时注册此listener，onPause时需要Remove
	public MyLocationOverlay mLocationOverlay = null;
	public MapView mMapView;
	public View mPopView = null;

	public ImageView popView_Iv;
	public TextView popView_tv;
	private static final String URL_LIST = "http://www1.shop-api.example/api.php?m=baike&a=get_shop_list";
	private static String baikeId = null;


	/**
	 * Handles two messages. msgWhat carries a BranchStoreCity whose name is saved and used to
	 * reload the list. menuWhat runs the delayed check below.
	 */
	public static Handler mHandler = new Handler() 
	{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case msgWhat:
				TabActivity.slidingView.showMain();
				BranchStoreCity city = (BranchStoreCity) msg.obj;
				String cityName = city.getCityName();
				this_.mApplication.saveCityInfo(cityName);
				String url = URL_LIST + "&baike_id=" + baikeId + "&city_name=" + cityName
						+ "&datatype=json";
				mBranchStoreListView.goneMapView();
				mBranchStoreListView.clearList();
				mBranchStoreListView.downloadData(url);
				mBranchStoreListView.changeCityText(cityName);
				break;
			case menuWhat:
				// Retries every 20 ms until this_ is set. The first menu message after creation
				// only clears createActivity, and later ones hide the map view.
				mHandler.postDelayed(new Runnable() 
				{
					@Override
					public void run() {
						if (this_ == null) {
							mHandler.postDelayed(this, 20);
						} else {
							mHandler.removeCallbacks(this);
							if (!this_.createActivity) {
								mBranchStoreListView.goneMapView();
							} else {
								this_.createActivity = false;
							}

						}
					}
				}, 20);
				break;
			default:
				break;
			}
		}
	};
}
