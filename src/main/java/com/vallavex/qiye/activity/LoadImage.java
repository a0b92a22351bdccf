/*
 * Startup screen that saves the screen size into the application object and fills the global
 * calculation settings from stored data, writing defaults first when none exist. Off the UI
 * thread, it then fetches enterprise contact info, builds the menu tree from an asset file, and
 * opens TabActivity before finishing itself. The two worker threads run in sequence: the first
 * starts the second only after the contact-info call returns. Whether the advertising service
 * starts depends on TabActivity.indexTab, which setMenuInfo sets when a menu or submenu has code
 * "100".
 */
package com.vallavex.qiye.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.vallavex.qiye.menu.MenuControl;
import com.vallavex.qiye.menu.MenuModle;
import com.vallavex.qiye.syzx.R;
import com.vallavex.qiye.util.ApplicationEx;
import com.vallavex.qiye.util.CommonTool;
import com.vallavex.qiye.util.Constant;
import com.vallavex.qiye.util.DealDataTool;
import com.vallavex.qiye.util.UITool;
import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * 加载页面，进行计算
 *
 */
public class LoadImage extends Activity {

	private String caculationJson;
	private int mBaikeId;
	private ApplicationEx app;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.load_image);
		mBaikeId = Integer.parseInt(getString(R.string.app_baike_id));
		MobclickAgent.updateOnlineConfig(this);
		MobclickAgent.onError(this);
		app = (ApplicationEx) this.getApplication();
		app.initMapLocation();
		// 保存当前分辨率
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		app.screenWidth = dm.widthPixels;
		app.screenHeight = dm.heightPixels;
		// 初始化数据
		getEnterpriseInformation();
		caculatator();
	}

	/**
	 * Runs on the UI thread: if nothing is stored under caculation_json, default data is written
	 * first, then the stored JSON is read back and parsed into Constant.caculation.
	 */
	private void caculatator() {
		// 是否已经存入sp
		caculationJson = CommonTool.getGlobal("Caculation", "caculation_json",
				this);
		if (CommonTool.isEmpty(caculationJson)) {
			CommonTool.writeCaculationData(this);
		}

		caculationJson = CommonTool.getGlobal("Caculation", "caculation_json",
				this);
		// 从sp取值，并取值到变量中
		Constant.caculation = DealDataTool
				.getCaculationFromJsonData(caculationJson);
	}

	private void getEnterpriseInformation() {
		new Thread() {
			@Override
			public void run() {
				DealDataTool.getQiyeContactInfo(mBaikeId, LoadImage.this);
				switchActivityBySpecialOffers();
			}
		}.start();
	}

	/**
	 * Called from the contact-info thread; a further thread keeps the menu parse and the activity
	 * start off the UI thread as well.
	 */
	private void switchActivityBySpecialOffers() {
		new Thread() {
			@Override
			public void run() {
				// UI广播
				UITool.sendBroadCastToService(LoadImage.this, false);
				// 初始化菜单
				setMenuInfo(app);
				// 启动广告服务
				if (TabActivity.indexTab >= 0) {
					// 处理广告服务
					CommonTool.handleAdvertisePullService(LoadImage.this);
					CommonTool.setGlobal("service", "startService",
							"startService", getApplicationContext());
				} else
					CommonTool.setGlobal("service", "startService", "",
							getApplicationContext());
				// Passes 1 to TabActivity as the "flag" extra, then this activity finishes.
				startSpacialActivity(TabActivity.class, 1);
			}
		}.start();
	}

	/**
	 * 
	 * 初始化菜单
	 *
	 */
	private void setMenuInfo(ApplicationEx app) {
		// Each call builds new group and child lists, so menus from an earlier run are dropped.
		app.menuGroup = null;
		app.menuChild = null;
		if (app.menuGroup == null)
			app.menuGroup = new ArrayList<MenuModle>();
		if (app.menuChild == null)
			app.menuChild = new ArrayList<List<MenuModle>>();
		app.menuGroup.clear();
		app.menuChild.clear();
		try {
			// 从assets读取菜单信息
			JSONObject json = MenuControl.readAssetsFile(
					getApplicationContext(), "menulist.json");
			JSONObject value = json.getJSONObject("value");
			JSONArray array = value.getJSONArray("value");
			int len = array.length();
			for (int i = 0; i < len; i++) {
				JSONObject valueJson = array.getJSONObject(i);
				// 菜单
				MenuModle mm = new MenuModle(getApplicationContext());
				mm.setValues(valueJson);
				// A top-level item with code 100 always sets indexTab, even if an earlier child
				// set it; for example, groups ordered A, B(100) give indexTab 1.
				if (mm.getCode().equals("100")) {
					// 优惠菜单所在Tab中index
					TabActivity.indexTab = i;
				}
				// 添加菜单
				app.menuGroup.add(mm);
				// 子菜单项
				JSONArray childArray;
				// Items with missing or null children still get an empty child list, so menuChild
				// keeps one entry per group index.
				if (valueJson.has("children") && !valueJson.isNull("children"))
					childArray = valueJson.getJSONArray("children");
				else
					childArray = new JSONArray();
				int lenC = childArray.length();
				List<MenuModle> childItem = new ArrayList<MenuModle>();
				for (int j = 0; j < lenC; j++) {
					JSONObject childJson = childArray.getJSONObject(j);
					MenuModle mmc = new MenuModle(getApplicationContext());
					mmc.setValues(childJson);
					// A child with code 100 is used only while indexTab is -1; for example, child
					// 0 of group 2 gives indexTab 2 and indexChildTab 0.
					if (TabActivity.indexTab == -1
							&& mmc.getCode().equals("100")) {
						// 优惠菜单所在Tab中index
						TabActivity.indexTab = i;
						TabActivity.indexChildTab = j;
					}
					childItem.add(mmc);
				}
				app.menuChild.add(childItem);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 启动指定界面并结束当前界面
	 * 
	 * @param aClass
	 *            界面名称
	 * @param aflag
	 *            标志
	 */
	public void startSpacialActivity(Class aClass, int aflag) {
		Intent intent = new Intent();
		intent.setClass(this, aClass);
		intent.putExtra("flag", aflag);
		this.startActivity(intent);
		finish();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(LoadImage.this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(LoadImage.this);
	}

}
