/*
 * Shows help entries for appointment types in an expandable list that keeps at most one group
 * open. onCreate checks the app id, reads which group to open first, and builds the views.
 * initData then fetches and parses the JSON on a separate thread. setView builds the child lists
 * on that thread and posts the adapter setup to mHandler, so view work happens on the UI thread.
 * Once the adapter is set, the chosen group is expanded. A gesture detector handles touches; it is
 * dropped on pause and rebuilt on resume or on the next touch.
 */
package com.vallavex.qiye.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.vallavex.qiye.adapter.YuyueTypeHelpAdapter;
import com.vallavex.qiye.model.YuyueTypeHelp;
import com.vallavex.qiye.syzx.R;
import com.vallavex.qiye.util.CommonTool;
import com.vallavex.qiye.util.DealDataTool;
import com.vallavex.qiye.util.OverrideGestureListener;
import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class YuyueTypeHelpActivity extends Activity implements View.OnTouchListener {

	private GestureDetector mGestureDetector;
	private TextView helpTitle;

	private ExpandableListView mExpandableListView;

	private int app_baike_id;

	/**
	 * Created while the activity is constructed on the main thread, so runnables posted from the
	 * loader thread run on the UI thread.
	 */
	Handler mHandler = new Handler();
	/**
	 * Group to expand once data arrives, read from the "mWhich" intent extra, or 0 if the extra is
	 * absent.
	 */
	private int mWhich = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yuyue_help_list);

		try {
			app_baike_id = Integer.parseInt(getString(R.string.app_baike_id));
		} catch (NumberFormatException e) {
			app_baike_id = 0;
		}
		if (app_baike_id == 0) {
			CommonTool.showToastTip(getBaseContext(), "参数传递失败");
			finish();
		} else {
			mWhich =getIntent().getIntExtra("mWhich", 0);
			initUI();
			initData();
		}
	}

	private void initData() {

		// The fetch and parse run on a plain thread; setView is called from that thread and posts
		// its view work through mHandler.
		new Thread() {

			public void run() {
				String strYuyueTypeHelpJsonData = DealDataTool
						.getYuyueTypeHelpJsonData(YuyueTypeHelpActivity.this);
				List<YuyueTypeHelp> yuyueTypeHelps = DealDataTool
						.getYuyueTypeHelpFromJsonData(strYuyueTypeHelpJsonData);

				setView(yuyueTypeHelps);
			}
		}.start();

	}

	protected void setView(final List<YuyueTypeHelp> yuyueTypeHelps) {
		// With no data nothing is posted, so the list never gets an adapter.
		if (yuyueTypeHelps == null || yuyueTypeHelps.isEmpty()) {
			return;
		}

		// 每个分组的子项：从当前项起第一个非空的描述
		List<List<String>> child = new ArrayList<List<String>>();
		// Each group gets one child at most, the first non-empty desc at or after its own index.
		// Example: descs "", "a", "", "b" give children a, a, b, b; a group with no non-empty desc
		// after it gets an empty list.
		for (int i = 0; i < yuyueTypeHelps.size(); i++) {
			List<String> childItem = new ArrayList<String>();
			for (int j = i; j < yuyueTypeHelps.size(); j++) {
				String desc = yuyueTypeHelps.get(j).desc;
				if (!CommonTool.isEmpty(desc)) {
					childItem.add(desc);
					break;
				}
			}
			child.add(childItem);
		}

		mHandler.post(new Runnable() {
			public void run() {
				YuyueTypeHelpAdapter yuyueTypeHelpAdapter = new YuyueTypeHelpAdapter(
						YuyueTypeHelpActivity.this, yuyueTypeHelps,
						child);
				mExpandableListView.setAdapter(yuyueTypeHelpAdapter);
				setListener_ExpandableListView(yuyueTypeHelpAdapter);

			}
		});

	}

	private void initUI() {

		helpTitle = (TextView) findViewById(R.id.helpTitle);
		helpTitle.setText("帮助");
		mExpandableListView = (ExpandableListView) findViewById(R.id.citylist_expandableListView);
		mExpandableListView.setChoiceMode(ExpandableListView.CHOICE_MODE_SINGLE);
		mExpandableListView.setOnTouchListener(this);

		btn_nav_back = (Button) findViewById(R.id.btn_nav_back);
		btn_nav_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				CommonTool.closeAnimation(YuyueTypeHelpActivity.this);

			}
		});

	}

	private Button btn_nav_back;

	private void setListener_ExpandableListView(
			final YuyueTypeHelpAdapter adapter) {
		// 使listview同时只展开一个group,设置展开事件监听
		mExpandableListView
				.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

					@Override
					public void onGroupExpand(int groupPosition) {
						// Expanding one group collapses every other group, so at most one stays
						// open.
						int count = adapter.getGroupCount();
						for (int i = 0; i < count; i++) {
							if (groupPosition != i) {
								mExpandableListView.collapseGroup(i);
							}
						}
					}
				});
		// Runs after the adapter is set, so the requested group index refers to loaded data.
		mExpandableListView.expandGroup(mWhich);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mGestureDetector == null) {
			mGestureDetector = new GestureDetector(new OverrideGestureListener(
					this));
		}
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Cleared here and rebuilt in onResume or on the next touch.
		mGestureDetector = null;
		MobclickAgent.onPause(this);
	}

	// -----------------------------------公共动作监听------------------------------------------------------
	/**
	 * 返回键监听
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			CommonTool.closeAnimation(this);
			break;
		default:
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/**
	 * 屏幕上触摸事件
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mGestureDetector == null) {
			mGestureDetector = new GestureDetector(new OverrideGestureListener(
					this));
		}
		return mGestureDetector.onTouchEvent(event);
	}

	/**
	 * 视图上触摸事件
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (mGestureDetector == null) {
			mGestureDetector = new GestureDetector(new OverrideGestureListener(
					this));
		}
		return mGestureDetector.onTouchEvent(event);
	}

}
