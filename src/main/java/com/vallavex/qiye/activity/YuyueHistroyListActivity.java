/*
 * Shows a paged list of appointment history with pull-to-refresh and pull-up-to-load-more.
 * reloadUI resets to page 1 and marks the load as a refresh. onPageChanging checks the network and
 * starts LoadHistroyListDataTask. On a worker thread the task calls getData, which stores the raw
 * JSON and parses it into rows. On the UI thread the task checks that stored JSON for a network
 * error, then replaces or appends rows in mHistroyListData, the list behind the adapter, or shows
 * the empty view or a toast. Touches on the list views and on the activity all go to one gesture
 * detector that is created on demand.
 */
package com.vallavex.qiye.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.vallavex.qiye.adapter.YuyueHistroyListAdapter;
import com.vallavex.qiye.model.YuyueHistroy;
import com.vallavex.qiye.syzx.R;
import com.vallavex.qiye.task.WeakAsyncTask;
import com.vallavex.qiye.util.CommonTool;
import com.vallavex.qiye.util.DealDataTool;
import com.vallavex.qiye.util.OverrideGestureListener;
import com.vallavex.qiye.view.PullToRefreshBase;
import com.vallavex.qiye.view.PullToRefreshListView;
import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 预约历史列表
 * 
 */
public class YuyueHistroyListActivity extends Activity implements
		View.OnTouchListener {


	// 刷新或加载获取请求码
	final int mRequestCode = 10004;
	/**
	 * Page size read from a string resource in initViews; it is passed as the first task
	 * parameter.
	 */
	private int mPagePerCount;

	private PullToRefreshListView mPullRefreshListView;
	private Button histroy_btn_back;

	// 手势监听
	private GestureDetector mGestureDetector;

	// 预约列表
	List<YuyueHistroy> mHistroyListData;
	private YuyueHistroyListAdapter mAdapter;

	/**
	 * Raw response of the last request, written by getData on the worker thread and read by
	 * onPostExecute to detect network errors.
	 */
	private String mYuyueHistroyListJsonData;


	/**
	 * Next page to request: reloadUI sets it to 1, and the background task increments it only when
	 * a page returns at least one row, so an empty or failed page is requested again on the next
	 * pull-up.
	 */
	private int mPageIndexGlobal;
	/**
	 * True when the current load is a full reload; onPostExecute uses it to clear old rows first
	 * and to pick the retry hint in error toasts.
	 */
	private boolean mIsRefresh;

	private int mBaikeId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		try {
			// The id comes from a string resource; a non-numeric value is treated as 0, which
			// closes the screen before any view is built.
			mBaikeId = Integer.parseInt(getString(R.string.app_baike_id));
		} catch (NumberFormatException e) {
			mBaikeId = 0;
		}

		if (mBaikeId == 0) {
			CommonTool.showToastTip(getBaseContext(), "参数传递失败!");
			finish();
		} else {
			setContentView(R.layout.yuyue_histroy_list);
			initViews();
			reloadUI();
		}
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
		MobclickAgent.onPause(this);   

	} 
	@Override
	public void onDestroy() {
		if (mHistroyListData != null) {
			mHistroyListData.clear();
		}
		if (mAdapter != null) {
			mAdapter.clear();
		}
		mGestureDetector = null;
		super.onDestroy();
	}

	/**
	 * 初始化界面
	 */
	private void initViews() {

		mPullRefreshListView = (PullToRefreshListView) this
				.findViewById(R.id.listview_histroy_list);
		ListView mListView = mPullRefreshListView
				.getRefreshableView();
		mListView.setOnTouchListener(this);
		mPullRefreshListView.setOnTouchListener(this);

		mHistroyListData = new ArrayList<YuyueHistroy>();
		mAdapter = new YuyueHistroyListAdapter(this,
				mHistroyListData);
		mListView.setAdapter(mAdapter);


		// 下拉刷新，加载更多
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// Pulling down from the top restarts at page 1; pulling from the bottom
						// keeps the current page index, so the new rows are appended.
						if (mPullRefreshListView
								.hasPullFromTop()) {
							reloadUI();
						} else {
							mIsRefresh = false;
							onPageChanging();
						}
					}
				});

		// 获取分页每页条数
		mPagePerCount = Integer.parseInt(getString(R.string.wenda_question_list_per_count));

		histroy_btn_back = (Button) this.findViewById(R.id.histroy_btn_back);
		histroy_btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setResult(RESULT_OK);
				finish();
				CommonTool.closeAnimation(YuyueHistroyListActivity.this);
				
			}
		});
	}

	/**
	 * 重新加载页面数据
	 */
	protected void reloadUI() {
		// When offline, the refresh indicator is closed and no request is made.
		if (!CommonTool.checkNetWorkStatus(this, mRequestCode)) {

			mPullRefreshListView.onRefreshComplete();
			return;
		} else {
			mPullRefreshListView.setRefreshing();

			mIsRefresh = true;
			mPageIndexGlobal = 1;
			onPageChanging();
		}

	} 

	/**
	 * 向服务器获取预约历史数据
	 */
	public void onPageChanging() {
		if (!CommonTool.checkNetWorkStatus(this, mRequestCode)) {
			mPullRefreshListView.onRefreshComplete();
			return;
		} else {
			LoadHistroyListDataTask load = new LoadHistroyListDataTask(
					YuyueHistroyListActivity.this);
			load.execute(mPagePerCount, mPageIndexGlobal);
		}
	}


	/**
	 * Loads one page off the UI thread and applies the result; the activity is passed to both
	 * callbacks as target, and pageIndex is kept so onPostExecute knows whether page 1 was loaded.
	 */
	static private class LoadHistroyListDataTask
			extends
			WeakAsyncTask<Integer, Integer, ArrayList<YuyueHistroy>, YuyueHistroyListActivity> {

		protected int pageSize;
		protected int pageIndex;

		public LoadHistroyListDataTask(YuyueHistroyListActivity target) {
			super(target);
		}

		@Override
		protected ArrayList<YuyueHistroy> doInBackground(
				YuyueHistroyListActivity target, Integer... params) {
			pageSize = params[0];
			pageIndex = params[1];

			ArrayList<YuyueHistroy> histroyList = target
					.getData(pageIndex, pageSize);
			if (histroyList != null && histroyList.size() > 0) {
				// Example: page 1 returns 10 rows, so the next pull-up asks for page 2; if page 2
				// returns no rows, the index stays 2.
				target.mPageIndexGlobal += 1;
			}

			return histroyList;
		}

		@Override
		protected void onPostExecute(YuyueHistroyListActivity target,
				ArrayList<YuyueHistroy> histroyList) {
			target.findViewById(R.id.layout_no_content).setVisibility(View.GONE);
			 PullToRefreshListView refreshListView = target.mPullRefreshListView ;
			if (refreshListView != null) {
				refreshListView.onRefreshComplete();
				// 判断网络错误
				String info_tip = CommonTool.dealNetworkError(target.mYuyueHistroyListJsonData);
				if (info_tip != null) {
					if (!target.mIsRefresh) {
						CommonTool.showToastTip(target, info_tip
								+ "，请稍后上拉加载更多重试");
					} else {
						CommonTool.showToastTip(target, info_tip
								+ "，请稍后下拉刷新重试");
					}
				} else {
					// 设置列表内容
					if (histroyList != null && !histroyList.isEmpty()) {
						// 判断是否下拉刷新，刷新时先清空原有数据
						if (target.mIsRefresh && target.mHistroyListData != null) {
						target.mHistroyListData.clear();
						}
						if (target.mHistroyListData != null)
							target.mHistroyListData.addAll(histroyList);
						target.mAdapter.notifyDataSetChanged();
						// 如果是第一页,定位到listview的最上边
						if (pageIndex == 1) {
							refreshListView.getRefreshableView().setSelection(0);
						}
					} else if (histroyList != null && histroyList.isEmpty()) {
						// an empty first page on refresh drops the old rows too
						if (target.mIsRefresh && target.mHistroyListData != null) {
							target.mHistroyListData.clear();
							target.mAdapter.notifyDataSetChanged();
						}
						if (target.mHistroyListData != null && target.mHistroyListData.isEmpty()) {
							target.findViewById(R.id.layout_no_content)
									.setVisibility(View.VISIBLE);
						} else if (target.mHistroyListData != null && !target.mHistroyListData.isEmpty()) {
							CommonTool
									.showToastTip(target, "没有更多预约咨询列表");
						}
					} else {
						// A null list means the response gave no rows; the hint depends on whether
						// rows are already shown.
						if (target.mHistroyListData != null && !target.mHistroyListData.isEmpty()) {
							 CommonTool.showToastTip(target, "获取更多预约咨询列表出错，请上拉更多重试");
						} else {
							CommonTool.showToastTip(target, "获取预约咨询列表出错，请下拉刷后重试");
						}
					}
				}

			}
		}
	}

	/**
	 * 加载预约历史数据
	 * 
	 * @param pageIndex
	 *            第几页
	 * @param pageSize
	 *            每页多少条
	 * @return 预约历史列表
	 */
	public ArrayList<YuyueHistroy> getData(int pageIndex, int pageSize) {
		

			// Runs on the task's worker thread; both the fetch and the parse are done by
			// DealDataTool.
			mYuyueHistroyListJsonData = DealDataTool
					.getHistroyListJsonData(this, pageIndex, pageSize, mBaikeId);
			List<YuyueHistroy> lstHistroy = DealDataTool
					.getHistroyListFromJsonData(mYuyueHistroyListJsonData);
		
		return (ArrayList<YuyueHistroy>) lstHistroy;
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
		// Created on demand because onDestroy clears the detector; this method and onTouch feed
		// the same detector.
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
