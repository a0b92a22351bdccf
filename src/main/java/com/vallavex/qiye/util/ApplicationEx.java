/*
 * Holds process-wide state as an Application subclass. It starts the map SDK and one shared,
 * pooled HTTP client in onCreate, and keeps menu lists and branch-store lists that other screens
 * read and write through plain getters and setters. Location runs as a fixed chain:
 * initMapLocation seeds the city from the "Config" preferences, registers a listener and starts
 * updates; each fix stores coordinates and asks for a reverse geocode; the address callback
 * derives a city name, saves it through saveCityInfo and stops updates. onCreate must run before
 * initMapLocation, since the search and location calls use mBMapMan.
 */
package com.vallavex.qiye.util;

import android.app.Application;
import android.location.Location;
import android.util.Log;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.LocationListener;
import com.baidu.mapapi.MKAddrInfo;
import com.baidu.mapapi.MKBusLineResult;
import com.baidu.mapapi.MKDrivingRouteResult;
import com.baidu.mapapi.MKGeneralListener;
import com.baidu.mapapi.MKGeocoderAddressComponent;
import com.baidu.mapapi.MKPoiResult;
import com.baidu.mapapi.MKSearch;
import com.baidu.mapapi.MKSearchListener;
import com.baidu.mapapi.MKSuggestionResult;
import com.baidu.mapapi.MKTransitRouteResult;
import com.baidu.mapapi.MKWalkingRouteResult;
import com.vallavex.qiye.menu.MenuModle;
import com.vallavex.qiye.model.BranchStoreCity;
import com.vallavex.qiye.model.BranchStoreInfo;
import com.vallavex.qiye.model.CurrentLocation;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class ApplicationEx extends Application {
	/**
	 * Set to the running instance in onCreate so the static MyGeneralListener can reach a Context
	 * and the key flag; it is null until then.
	 */
	static ApplicationEx mQiyeApp;
	protected CurrentLocation currentLocation;
	/**
	 * Created in onCreate and set back to null in onTerminate; startLocation, stopLocation and the
	 * search setup all dereference it.
	 */
	public BMapManager mBMapMan = null;
	public int screenWidth = 0;
	public int screenHeight = 0;
	public String mStrKey = "YOUR_BAIDU_MAP_KEY";
	/**
	 * Starts true, and only MyGeneralListener turns it false, when the permission callback reports
	 * 300.
	 */
	boolean m_bKeyRight = true;
	LocationListener mLocationListener = null;
	MKSearch mSearch = null;
	MySearchListener mySearchListener = null;
	
	/**
	 * Static, so every caller shares one client and one connection pool.
	 */
	private static HttpClient httpClient;
	
	public List<MenuModle> menuGroup = null;
	public List<List<MenuModle>> menuChild = null;

	
	public List<MenuModle> getMenuGroup() {
		return menuGroup;
	}

	public List<List<MenuModle>> getMenuChild() {
		return menuChild;
	}
	
	@Override
	public void onCreate() {
		mQiyeApp = this;
		mBMapMan = new BMapManager(this);
		mBMapMan.init(this.mStrKey, new MyGeneralListener());
	    mBMapMan.getLocationManager().setNotifyInternal(10, 5); // 尝试设置定位sdk的位置更新频率
		// Built eagerly here, so getHttpClient only builds a client itself when this field is
		// null.
		httpClient = createHttpClient();
		super.onCreate();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	@Override
	public void onTerminate() {
		if (mBMapMan != null) {
			mBMapMan.destroy();
			mBMapMan = null;
		}
		super.onTerminate();
	}
	
	
	/**
	 * Both timeouts are 10000 ms, one for connecting and one for waiting on socket data. Expect:
	 * 100-continue is off, so a request body is sent without waiting for an interim reply, and
	 * redirects are followed.
	 */
	private HttpClient createHttpClient() { 
		HttpParams params = new BasicHttpParams();
		// 设置一些基本参数
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, "UTF-8");
		HttpProtocolParams.setUseExpectContinue(params, false);
		
		int timeoutConnection = 10000;

		int timeoutSocket = 10000;
		HttpConnectionParams.setConnectionTimeout(params, timeoutConnection);
		HttpConnectionParams.setSoTimeout(params, timeoutSocket);
		
		final int SOCKET_BUFFER_SIZE = 8192; 
		HttpConnectionParams.setSocketBufferSize(params, SOCKET_BUFFER_SIZE);
		HttpClientParams.setRedirecting(params, true);

		// 设置我们的HttpClient支持HTTP和HTTPS两种模式
		SchemeRegistry schReg = new SchemeRegistry();
		schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(),80));
		schReg.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

		// 使用线程安全的连接管理来创建HttpClient
		ClientConnectionManager conMgr = new ThreadSafeClientConnManager(params, schReg);
		
		// The thread-safe manager lets several threads share this one client, each borrowing a
		// pooled connection.
		return new DefaultHttpClient(conMgr, params);
	}
	
	/**
	 * Returns the shared static client, building it first if the field is null.
	 */
	public HttpClient getHttpClient() { 
		if(null == httpClient) {
			httpClient = this.createHttpClient();
		}
		
		return httpClient;
	}
	
	/**
	 * Shuts down the pooled connections of the shared client's manager; the field keeps its
	 * reference.
	 */
	private void shutdownHttpClient() {
		if(null != httpClient && null != httpClient.getConnectionManager()) {
			httpClient.getConnectionManager().shutdown();
		}
	}
	
	
	/**
	 * Receives the SDK status callbacks registered in onCreate; both methods log the code and show
	 * a toast through the static mQiyeApp.
	 */
	public static class MyGeneralListener implements MKGeneralListener {
		@Override
		public void onGetNetworkState(int iError) {
			Log.d("MyGeneralListener", "onGetNetworkState error is "+ iError);
			Toast.makeText(mQiyeApp.getApplicationContext(), "您的网络出错啦！",
					Toast.LENGTH_LONG).show();
		}

		@Override
		public void onGetPermissionState(int iError) {
			Log.d("MyGeneralListener", "onGetPermissionState error is "+ iError);
			// Any other non-zero code is only logged and toasted; 300 also clears m_bKeyRight.
			if (iError == 300) {
				// 授权Key错误：
				Toast.makeText(mQiyeApp.getApplicationContext(), 
						"请在BMapApiDemoApp.java文件输入正确的授权Key！",
						Toast.LENGTH_LONG).show();
				mQiyeApp.m_bKeyRight = false;
			}
		}
	}
	
	/**
	 * 初始化地图服务获取定位信息
	 */
	public void initMapLocation(){
		// A city saved earlier under key "cityname" takes priority: currentLocation is created
		// with it, and onGetAddrResult later skips overwriting it.
		String cityName = CommonTool.getGlobal("Config", "cityname", this);
		if(!CommonTool.isEmpty(cityName)){
			currentLocation = new CurrentLocation();
			if(currentLocation != null){
				currentLocation.city = cityName;
			}
		}
		// The search object is bound to mBMapMan, so it needs the manager created in onCreate.
		mSearch = new  MKSearch();
        mySearchListener = new MySearchListener();
		mSearch.init(this.mBMapMan, mySearchListener);
		
		mLocationListener = new LocationListener() {
		 		@Override
				public void onLocationChanged(Location location) {
		     		if(null != location) {
		     			if(currentLocation == null){
		     	 			currentLocation = new CurrentLocation();
		     	 		}
		     	 		currentLocation.latitude = location.getLatitude(); 
		     	 		currentLocation.longitude = location.getLongitude();
		     	 		// The geocoder takes integer micro-degrees: a latitude of 31.2304 becomes
		     	 		// 31230400 after multiplying by 1E6 and truncating.
		     	 		mSearch.reverseGeocode(new GeoPoint((int)(location.getLatitude()*1E6), (int)(location.getLongitude()*1E6)));
		     		}
		 	}
		};
		startLocation();        
			
		}
		
	/**
	 * Inner, not static, so it can read currentLocation and call saveCityInfo on the enclosing
	 * instance; only the address callback does any work.
	 */
	public class MySearchListener implements MKSearchListener {
		@Override
		public void onGetPoiResult(MKPoiResult res, int type, int error) {
		}
			
		@Override
		public void onGetDrivingRouteResult(MKDrivingRouteResult res, int error) {
	    }
		@Override
	    public void onGetTransitRouteResult(MKTransitRouteResult res, int error) {
	    }
		@Override
	    public void onGetWalkingRouteResult(MKWalkingRouteResult res, int error) {
	    }
		@Override
	    public void onGetAddrResult(MKAddrInfo res, int error) {
			String cityName = CommonTool.getGlobal("Config", "cityname", ApplicationEx.this);
			// The geocoded city is used only when no city has been saved yet and the search
			// reported error 0.
			if(CommonTool.isEmpty(cityName) && error == 0){
				MKGeocoderAddressComponent addressComponent = res.addressComponents;
				String city = addressComponent.city;
				if(currentLocation != null){
					// 去掉城市名末尾的“市”，没有则保留原名
					int suffixIndex = city.lastIndexOf("市");
					// Cuts at the last "市": for "上海市" lastIndexOf gives 2 and the result is "上海";
					// anything after that character is dropped as well.
					currentLocation.city = suffixIndex >= 0 ? city.substring(0, suffixIndex) : city;
				}
			}
			// Runs whether or not the branch above changed the city, so the saved or seeded name
			// is written back and updates stop after the first address result.
			saveCityInfo(currentLocation.city);
			stopLocation();
		}
		@Override
		public void onGetBusDetailResult(MKBusLineResult result, int iError) {
		}
			
		@Override
		public void onGetSuggestionResult(MKSuggestionResult res, int error) {
		}			
	}
	
	/**
	 * Updates the instance and shares it through Constant.currentLocation for other classes. It
	 * also persists the name under "Config"/"cityname" so the next initMapLocation finds it.
	 */
	public void saveCityInfo(String cityName){
		if(currentLocation == null){
			currentLocation = new CurrentLocation();
 		}
		currentLocation.city = cityName;
		Constant.currentLocation = currentLocation;
		CommonTool.setGlobal("Config", "cityname", cityName, this);
	}
		
	/**
	 * Registers mLocationListener and then starts the manager; initMapLocation must have created
	 * the listener before this call.
	 */
	private void startLocation(){
		mBMapMan.getLocationManager().requestLocationUpdates(mLocationListener);
		mBMapMan.start();
	}
		
	/**
	 * Removes the listener and stops the manager, undoing startLocation.
	 */
	private void stopLocation(){
		mBMapMan.getLocationManager().removeUpdates(mLocationListener);
		mBMapMan.stop();
	}
	
	/**
	 * Cached city list for branch stores; it stays null until the setter runs.
	 */
	private ArrayList<BranchStoreCity> branchStroeCityData = null;
	
	public ArrayList<BranchStoreCity> getBranchStroeCityData() {
		return branchStroeCityData;
	}
	
	public void setBranchStroeCityData(ArrayList<BranchStoreCity> cityData) {
		this.branchStroeCityData = cityData;
	}
	
	private ArrayList<BranchStoreInfo> branchStoreData = null;
	/**
	 * A separate list from branchStoreData, with its own getter and setter.
	 */
	private ArrayList<BranchStoreInfo> branchStoreData_yuyue = null;
	private BranchStoreInfo mBranchStoreInfo = null;
	public ArrayList<BranchStoreInfo> getBranchStoreData() {
		return branchStoreData;
	}

	public void setBranchStoreData(ArrayList<BranchStoreInfo> branchStoreData) {
		this.branchStoreData = branchStoreData;
	}

	
	public ArrayList<BranchStoreInfo> getBranchStoreData_yuyue() {
		return branchStoreData_yuyue;
	}

	public void setBranchStoreData_yuyue(
			ArrayList<BranchStoreInfo> branchStoreData) {
		this.branchStoreData_yuyue = branchStoreData;
	}

	public BranchStoreInfo getmBranchStoreInfo() {
		return mBranchStoreInfo;
	}

	public void setmBranchStoreInfo(BranchStoreInfo mBranchStoreInfo) {
		this.mBranchStoreInfo = mBranchStoreInfo;
	}
}
