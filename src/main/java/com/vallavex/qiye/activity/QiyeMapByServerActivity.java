/*
 * Shows one company or store location on a Baidu map. It offers buttons to move to the user's
 * position or back to the store marker, and one that hands the coordinates to a navigation
 * chooser. onCreate prepares the shared BMapManager held by the application object, builds the map
 * and a popup bubble, then picks the location source. That source is an intent parcel, the
 * application's stored store info, or a background fetch posted back through the Handler.
 * setTelConsultationView places the marker and records qyOverlayItem, qyOverlay, currentInfo and
 * qyCI, which the click handlers and the navigation button read later. onResume starts and onPause
 * stops the manager, location updates and the my-location overlay as a pair.
 */
package com.vallavex.qiye.activity;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.CoordinateConvert;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.LocationListener;
import com.baidu.mapapi.MapActivity;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.MyLocationOverlay;
import com.baidu.mapapi.OverlayItem;
import com.vallavex.qiye.model.AppParcelable;
import com.vallavex.qiye.model.BranchStoreInfo;
import com.vallavex.qiye.model.ContactInfo;
import com.vallavex.qiye.syzx.R;
import com.vallavex.qiye.tools.LocationUtil;
import com.vallavex.qiye.util.ApplicationEx;
import com.vallavex.qiye.util.CommonTool;
import com.vallavex.qiye.util.DealDataTool;
import com.vallavex.qiye.util.MapUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 企业百科->基本信息->显示服务器获取的地图
 * 
 */
public class QiyeMapByServerActivity extends MapActivity implements View.OnClickListener {
  // baidu map init start
  static View mPopView = null;
  MapView mMapView = null;
  Resources mRes;

  Drawable markerMyLocation; // 我的位置标注
  private OverlayItem qyOverlayItem = null; // 企业地点标注
  /**
   * Set together with qyOverlayItem in setTelConsultationView; both stay null until a location
   * with non-zero coordinates has been shown, which onClick checks before moving to the store.
   */
  OverItemT qyOverlay = null;

  // 界面中需要展现的选项
  private static final int FROMFLAG = 2;
  /**
   * Read from the intent extra "fromFlag"; the default 2 makes onCreate fetch the company's own
   * contact info in the background when no parcel is passed, and 1 hides the popup icon.
   */
  private int fromFlag = FROMFLAG;

  // 按钮
  Button btn_pos;
  boolean isBtnMyPos = true;
  private ImageView popView_Iv = null;
  // 定位
  LocationListener mLocationListener = null;
  MyLocationOverlay mLocationOverlay = null;

  private String app_baike_id = null;
  private BranchStoreInfo currentInfo = null; // 当前商家

  /**
   * Holds the latitude and longitude before the GCJ to Baidu conversion, for MapUtils.selectMap;
   * it stays null until a location is shown, so the navigation button does nothing before then.
   */
  protected ContactInfo qyCI = null;

  /**
   * Created during construction on the UI thread, so runnables posted from the background fetch in
   * onCreate run on the main thread, where views may be touched.
   */
  private Handler handler = new Handler();
  final int mRequestCode = 10003;
  private String menuName = null;

  // baidu map init end
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.map_layout);
    this.app_baike_id = getString(R.string.app_baike_id);

    /*
     * set baidu map key
     */
    ApplicationEx app = (ApplicationEx) this.getApplication();
    // Only the first map screen creates and initialises the manager with the application's key;
    // later screens reuse it, and initMapActivity receives that shared manager, so this check has
    // to run first.
    if (app.mBMapMan == null) {
      app.mBMapMan = new BMapManager(getApplication());
      app.mBMapMan.init(app.mStrKey, new ApplicationEx.MyGeneralListener());
    }
    super.initMapActivity(app.mBMapMan);

    // If reading the extras throws, the screen falls back to the company map.
    try {
      this.fromFlag = getIntent().getIntExtra("fromFlag", FROMFLAG);
      this.menuName = getIntent().getStringExtra("name");
    } catch (Exception e) {
      this.fromFlag = FROMFLAG;// 默认显示企业地图
    }
    // OnClick start
    Button btn_back = (Button) findViewById(R.id.btnNavBack);
    btn_back.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {// 返回按钮
        QiyeMapByServerActivity.this.finish();
        CommonTool.closeAnimation(QiyeMapByServerActivity.this);
      }
    });
    Button btn_map_nav = (Button) findViewById(R.id.btnViewBusLine);
    // OnClick end

    mMapView = (MapView) findViewById(R.id.bmapView);
    mLocationOverlay = new MyLocationOverlay(this, mMapView);
    // The popup is inflated once and kept in the static mPopView; setTelConsultationView attaches
    // it to the map, and the tap and button handlers only re-anchor it and show or hide it.
    mPopView = super.getLayoutInflater().inflate(R.layout.map_popup_view, null);
    this.popView_Iv = (ImageView) mPopView.findViewById(R.id.iv_popup_icon);
    if (fromFlag == 1) {
      this.popView_Iv.setVisibility(View.GONE);
    }

    // The listener ignores updates; it gives onResume and onPause one object to register and
    // remove with the location manager.
    this.mLocationListener = new LocationListener() {
      @Override
      public void onLocationChanged(Location location) {
      }
    };

    // 初始化百度MapView
    mMapView.setBuiltInZoomControls(true);
    mMapView.setDrawOverlayWhenZooming(true);
    mMapView.getController().setZoom(16);

    // API模式 资源文件的获取
    mRes = getResources();

    // 加载MyLocationOverlay
    mMapView.getOverlays().add(mLocationOverlay);

    // 企业与我的位置标注
    findViewById(R.id.btn_map_mypos).setOnClickListener(this);
    findViewById(R.id.btn_map_qiyepos).setOnClickListener(this);

    btn_map_nav.setOnClickListener(new View.OnClickListener() { // 导航
          @Override
          public void onClick(View v) {
            if (QiyeMapByServerActivity.this.qyCI != null) {
              MapUtils.selectMap(QiyeMapByServerActivity.this, qyCI);
            }
          }
        });
    // The company location handed over by the intro comes first, else the store the branch detail
    // saved; the company map (menu, no fromFlag) fetches the company's location. Can finish the
    // activity when the coordinates are zero.
    currentInfo = app.getmBranchStoreInfo();
    AppParcelable ciParcel = getIntent().getParcelableExtra("CONTACT_INFO_PARCELABLE");
    if (ciParcel != null) {
      currentInfo = companyInfo((ContactInfo) ciParcel.getInfo());
    } else if (fromFlag == FROMFLAG) {
      currentInfo = null;
      // The lookup runs off the UI thread and its result is posted back through handler; a null
      // result leaves the map without a marker, and the store button then shows the failure toast.
      new Thread() {
        public void run() {
          final ContactInfo ci = DealDataTool.getQiyeContactInfo(Integer.parseInt(app_baike_id), QiyeMapByServerActivity.this);
          handler.post(new Runnable() {
            public void run() {
              if (ci != null)
                setTelConsultationView(companyInfo(ci));
            }
          });
        }
      }.start();
    }
    // On the fetch path currentInfo is null here, so this call returns at once and the marker
    // appears only when the posted runnable runs.
    setTelConsultationView(currentInfo);
  }

  /**
   * Copies only the name and coordinates from a contact record into a store record, so both
   * sources take the same path through setTelConsultationView; ci must be non-null.
   */
  private BranchStoreInfo companyInfo(ContactInfo ci) {
    BranchStoreInfo info = new BranchStoreInfo();
    info.setName(ci.name);
    info.setLatitude(ci.lat);
    info.setLongitude(ci.lon);
    return info;
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      // An IllegalArgumentException from LocationUtil.isEnabled counts as no location support;
      // when location is on, the map moves only if the overlay already has a fix, and the popup is
      // hidden even without one.
      case R.id.btn_map_mypos: {
        // 定位我的位置
        boolean enabled = false;
        try {
          enabled = LocationUtil.isEnabled(getApplicationContext());
        } catch (IllegalArgumentException e) {
          CommonTool.showToastTip(getApplicationContext(), "您的设备不支持定位功能:(");
          break;
        }
        if (enabled) {
          if (mLocationOverlay == null) {
            mLocationOverlay = new MyLocationOverlay(this, mMapView);
            mMapView.getOverlays().add(mLocationOverlay);
          }
          GeoPoint gpMy = mLocationOverlay.getMyLocation();
          if (gpMy != null) {
            mMapView.getController().animateTo(gpMy);
            CommonTool.showToastTip(getApplicationContext(), "我的位置");
          }
          if (mPopView != null)
            mPopView.setVisibility(View.GONE);
          break;
        } else {
          CommonTool.showToastTip(getApplicationContext(), "请打开定位设备：GPS、WIFI或者移动网络");
          break;
        }
      }
      case R.id.btn_map_qiyepos: {
        // 定位商家位置
        if (qyOverlayItem == null || qyOverlay == null) {
          CommonTool.showToastTip(getApplicationContext(), "企业定位失败，请返回重试");
          break;
        }
        mMapView.getController().animateTo(qyOverlayItem.getPoint());
        if (mPopView != null)
          mPopView.setVisibility(View.GONE);
        qyOverlay.setFocus(qyOverlayItem);
        if (currentInfo != null) {
          // The snippet is the store name given when the item was built, so the bubble title shows
          // that name above the marker.
          displayQYPopup(qyOverlayItem.getPoint(), qyOverlayItem.getSnippet(), currentInfo);
        }
        break;
      }
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    ApplicationEx app = ((ApplicationEx) getApplication());
    // Undoes what onResume started; both methods assume onCreate has created the shared manager
    // and mLocationOverlay.
    app.mBMapMan.getLocationManager().removeUpdates(mLocationListener);
    mLocationOverlay.disableMyLocation();
    mLocationOverlay.disableCompass();
    app.mBMapMan.stop();
  }

  @Override
  protected void onResume() {
    super.onResume();
    ApplicationEx app = ((ApplicationEx) this.getApplication());
    app.mBMapMan.getLocationManager().requestLocationUpdates(mLocationListener);
    mLocationOverlay.enableMyLocation();
    mLocationOverlay.enableCompass();
    app.mBMapMan.start();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Back is consumed here so that the closing animation from CommonTool runs, as it does for the
    // on-screen back button.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      finish();
      CommonTool.closeAnimation(this);
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  protected boolean isRouteDisplayed() {
    return false;
  }

  /**
   * 定位我的位置
   */
  private void drawMyPos() {
    // Follows the same steps as the my-position branch of onClick, but also clears isBtnMyPos and
    // swaps btn_pos to the store-position background.
    boolean enabled = false;
    try {
      enabled = LocationUtil.isEnabled(getApplicationContext());
    } catch (IllegalArgumentException e) {
      CommonTool.showToastTip(getApplicationContext(), "您的设备不支持定位功能:(");
      this.isBtnMyPos = false;
      btn_pos.setBackgroundResource(R.drawable.btn_qiye_pos);
      return;
    }
    if (enabled) {
      if (mLocationOverlay == null) {
        mLocationOverlay = new MyLocationOverlay(this, mMapView);
        mMapView.getOverlays().add(mLocationOverlay);
      }
      GeoPoint gpMy = mLocationOverlay.getMyLocation();
      if (gpMy != null) {
        mMapView.getController().animateTo(gpMy);
        CommonTool.showToastTip(getApplicationContext(), "我的位置");
      }
      if (mPopView != null)
        mPopView.setVisibility(View.GONE);
      this.isBtnMyPos = false;
      btn_pos.setBackgroundResource(R.drawable.btn_qiye_pos);
    } else {
      CommonTool.showToastTip(getApplicationContext(), "请打开定位设备：GPS、WIFI或者移动网络");
    }
  }

  /**
   * BOTTOM_CENTER puts the bubble's bottom centre on the point; the bottom margin of one marker
   * height lifts it clear of the icon. A marker 40 px tall puts the bubble 40 px above the point.
   */
  public void displayQYPopup(GeoPoint point, String str, BranchStoreInfo info) {
    // Re-anchors the popup at point; this works only once setTelConsultationView has added
    // mPopView as a child of the map.
    mMapView.updateViewLayout(mPopView, new MapView.LayoutParams(
        MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT, point,
        MapView.LayoutParams.BOTTOM_CENTER));

    LinearLayout ll = (LinearLayout) mPopView.findViewById(R.id.layout_popup); // 泡泡布局
    Drawable marker = mRes.getDrawable(R.drawable.ic_qiye_position);
    LinearLayout.LayoutParams params =
        new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT);
    params.setMargins(0, 0, 0, marker.getIntrinsicHeight());
    ll.setLayoutParams(params);
    mPopView.setVisibility(View.VISIBLE);

    ((TextView) mPopView.findViewById(R.id.tv_popup_title)).setText(str);
    // 设置图片
    if (this.popView_Iv == null) {
      this.popView_Iv = (ImageView) mPopView.findViewById(R.id.iv_popup_icon);
    }
    popView_Iv.setVisibility(View.GONE);
  }


  /**
   * 提供重新加载UI的方法
   */
  private void reloadUI() {
  }


  /**
   * 显示企业百科商家BranchStoreInfo类型的地址信息
   */
  @SuppressWarnings("rawtypes")
  protected void setTelConsultationView(BranchStoreInfo data) {
    if (data == null)
      return;
    // Holds exactly one item; OverItemT reads this same list for size and createItem.
    List<OverlayItem> geoList = new ArrayList<OverlayItem>(1);

    double lat = -1;
    double lon = -1;
    BranchStoreInfo info = data;
    if (info != null) {
      lat = info.getLatitude();
      lon = info.getLongitude();
      // Degrees are scaled to integer microdegrees, so 39.915 becomes 39915000, and the cast drops
      // any digits beyond the sixth decimal place.
      GeoPoint gpQY = new GeoPoint((int) (lat * 1E6), (int) (lon * 1E6));
      if (gpQY == null) {
        return;
      }
      // 无效定位
      if (gpQY.getLatitudeE6() == 0 || gpQY.getLongitudeE6() == 0) {
        CommonTool.showToastTip(getApplicationContext(), "商家地理信息有误无法显示商家地图!");
        finish();
        return;
      }
      // 国测局坐标转换为百度坐标
      if (gpQY.getLatitudeE6() != 0 && gpQY.getLongitudeE6() != 0) {
        // The stored coordinates are converted from GCJ-02 to Baidu's offset system before being
        // shown, while qyCI below keeps the values as they were stored.
        gpQY = CoordinateConvert.bundleDecode(CoordinateConvert.fromGcjToBaidu(gpQY));
      }

      mMapView.getController().setCenter(gpQY);
      OverlayItem qyOverlayI = new OverlayItem(gpQY, "", info.getName());
      geoList.add(qyOverlayI);
      Drawable marker = mRes.getDrawable(R.drawable.ic_qiye_position);
      // 单例绑定标注
      OverItemT itemT = new OverItemT(marker, geoList, info, 0, this);
      this.qyOverlayItem = qyOverlayI;
      this.qyOverlay = itemT;
      this.currentInfo = info;
      this.qyCI = new ContactInfo();
      qyCI.lat = lat;
      qyCI.lon = lon;
      qyCI.name = info.getName();
      if (this.mMapView != null && this.mMapView.getOverlays() != null) {
        if (itemT != null)
          this.mMapView.getOverlays().add(itemT);
      }
    }

    // qyOverlayItem is always set by this point, because data was checked for null at the top.
    mMapView.getController().animateTo(qyOverlayItem.getPoint());
    // Removing the popup before adding it keeps it a single child of the map if this method runs
    // again; it starts hidden at the top left until displayQYPopup or onTap anchors it to a point.
    if (mPopView != null)
      mMapView.removeView(mPopView);
    mMapView.addView(mPopView, new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT,
        MapView.LayoutParams.WRAP_CONTENT, null, MapView.LayoutParams.TOP_LEFT));
    qyOverlay.setFocus(qyOverlayItem);
    mPopView.setVisibility(View.GONE);
  }

  /**
   * 添加标记
   * 
   */
  class OverItemT extends ItemizedOverlay<OverlayItem> {
    private Drawable marker;
    List<OverlayItem> mGeoList;
    int cId;
    BranchStoreInfo mInfo = null;
    Context mContext = null;

    /**
     * @param context 传入当前Activity对象
     */
    public OverItemT(Drawable marker, List<OverlayItem> geoList, BranchStoreInfo info, int cId,
        Context context) {
      // boundCenterBottom sets the marker bounds so that its bottom centre sits on the item's geo
      // point.
      super(boundCenterBottom(marker));
      this.marker = marker;
      mGeoList = geoList;
      mInfo = info;
      this.cId = cId;
      this.mContext = context;
      populate();
    }

    public void updateOverlay() {
      populate();
    }

    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
      // Adjust the center bottom
      super.draw(canvas, mapView, shadow);
      boundCenterBottom(this.marker);
    }

    @Override
    protected OverlayItem createItem(int i) {
      return mGeoList.get(i);
    }

    @Override
    public int size() {
      return mGeoList.size();
    }

    @Override
    protected boolean onTap(int i) {
      setFocus(mGeoList.get(i));
      GeoPoint pt = mGeoList.get(i).getPoint();
      mMapView.updateViewLayout(mPopView, new MapView.LayoutParams(
          MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT, pt,
          MapView.LayoutParams.BOTTOM_CENTER));

      mPopView.setVisibility(View.VISIBLE);
      LinearLayout ll = (LinearLayout) mPopView.findViewById(R.id.layout_popup); // 泡泡布局
      Drawable marker = mRes.getDrawable(R.drawable.ic_qiye_position);
      LinearLayout.LayoutParams params =
          new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
              ViewGroup.LayoutParams.MATCH_PARENT);
      params.setMargins(0, 0, 0, marker.getIntrinsicHeight());
      ll.setLayoutParams(params);

      // 根据i实现PopView的显示
      ((TextView) mPopView.findViewById(R.id.tv_popup_title)).setText(mGeoList.get(i).getSnippet());

      // 设置图片
      if (popView_Iv == null) {
        popView_Iv = (ImageView) mPopView.findViewById(R.id.iv_popup_icon);
      }
      popView_Iv.setVisibility(View.GONE);

      return true;
    }
    
    @Override
    public boolean onTap(GeoPoint p, MapView mapView) {
      mPopView.setVisibility(View.GONE);
      return super.onTap(p, mapView);
    }

  }
}
