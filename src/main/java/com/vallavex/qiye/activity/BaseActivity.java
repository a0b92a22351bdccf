/*
 * Base for the app's map activities. It routes the back key through the shared sliding view in
 * TabActivity and gives subclasses a menu title taken from the launching intent.
 */
package com.vallavex.qiye.activity;

import android.view.KeyEvent;

import com.baidu.mapapi.MapActivity;
import com.vallavex.qiye.util.UITool;

/**
 * activity的基类
 * 
 */
public abstract class BaseActivity extends MapActivity {
	public static ArticleListActivity mArticleListActivity = null;
	public String menuName = null;

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {// 返回键
			// When the sliding view reports state 0, back goes to showLeftOrMain and the activity
			// stays. Any other state goes to UITool's tab back handling.
			if (TabActivity.slidingView.getNowState() == 0) {
				TabActivity.slidingView.showLeftOrMain();
				return true;
			}
			UITool.onBackButtonPressedAtTabIndex(BaseActivity.this);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
		
	}

	public static void closeArticleList() {
	}

	public void setMenuTitle(String def) {
		// The intent extra "name" wins, and def is used only when that extra is absent.
		menuName = getIntent().getStringExtra("name");
		if (menuName == null) {
			menuName = def;
		}

	}
}
