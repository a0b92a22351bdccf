/*
 * Shows two paged, pull-to-refresh lists of offers on one screen, current offers and past offers,
 * with only one of the two views visible at a time; each header's right button switches to the
 * other list. For each list, a reload method resets its page counter and refresh flag and calls a
 * page loader. The page loader starts an AsyncTask that fetches one page on a background thread
 * and then, on the UI thread, replaces or appends the rows and advances the page. The mIsload pair
 * decides whether showing a list fetches again or only shows what it already has; a top pull, the
 * static handler and a "tab_isRefresh" intent extra set it back. Tapping a row opens an in-app
 * article or an external link.
 */
package com.vallavex.qiye.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.vallavex.qiye.adapter.IndexTuiguangItemImageAdapter;
import com.vallavex.qiye.adapter.IndexTuiguangOverDueItemImageAdapter;
import com.vallavex.qiye.model.AppParcelable;
import com.vallavex.qiye.model.Article;
import com.vallavex.qiye.syzx.R;
import com.vallavex.qiye.util.CommonTool;
import com.vallavex.qiye.util.DealDataTool;
import com.vallavex.qiye.view.HeadView;
import com.vallavex.qiye.view.PullToRefreshBase;
import com.vallavex.qiye.view.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 最新优惠页面，加载待优惠界面和往期优惠界面
 *
 */
public class IndexActivity extends BaseActivity {

	private List<Article> mNewsLstTuiguangData;
	/**
	 * True when the load in flight started from page 1 and must replace the rows; a bottom pull
	 * sets it false so that results are appended.
	 */
	private boolean mNewsIsRefresh;
	/**
	 * Next page to ask for: reloadUI sets it to 1 and each non-empty page adds one, so after two
	 * pages of results it is 3.
	 */
	private int mNewsPageIndexGlobal;
	private IndexTuiguangItemImageAdapter mNewsImageAdapter;
	/**
	 * Raw response of the last current-offers fetch. getData writes it on the background thread,
	 * and onPostExecute reads it to find a network error message.
	 */
	private String mNewsLstTuiguangDatajsonData;
	private View mNewView;
	private View mNewsViewNoSpecialOffers;
	private PullToRefreshListView mNewsPullRefreshListView;
	private ListView mNewsListView;
	private boolean isTuiGuangRefresh = false;
	private ViewGroup mIndex;
	private View mOverDueView;
	private View mOverDueViewNoSpecialOffers;
	private ListView mOverDueListView;
	private PullToRefreshListView mOverDuePullRefreshListView;
	/**
	 * The mOverDue fields below play the same roles as the mNews fields above, for the past-offers
	 * list.
	 */
	private IndexTuiguangOverDueItemImageAdapter mOverDueImageAdapter;
	private List<Article> mOverDueLstTuiguangData;
	private int mOverDuePageIndexGlobal;
	private boolean mOverDueIsRefresh;
	private String mOverDueLstTuiguangDatajsonData;
	/**
	 * Parsed from a string resource in onCreate and sent with every fetch; parseInt throws if the
	 * resource value is not numeric.
	 */
	private int mBaikeId;
	/**
	 * This is set in onCreate and points at the most recently created instance until its
	 * onDestroy. It lets the static mHandler reach the activity.
	 */
	private static IndexActivity this_;
	/**
	 * Any message, whatever its content, ends in a forced reload of the current-offers list.
	 */
	public static Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The runnable checks every 20 ms until an instance exists, so a message sent before
			// onCreate still reloads once one does; removeCallbacks then drops any other queued
			// copy of this runnable.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (this_ == null) {
						mHandler.postDelayed(this, 20);
					} else {
						mHandler.removeCallbacks(this);
						// Forcing the flag gets past reloadUI's early return, which would
						// otherwise only end the refresh animation.
						this_.mIsload[0] = true;
						this_.reloadUI();
					}
				}
			}, 20);
		}
	};
	// 数据 0：待优惠，1：往期优惠
	private boolean[] mIsload = { true, true };

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before any view setup so that the handler's runnable can reach this instance.
		this_ = this;
		super.setMenuTitle("最新优惠");
		mBaikeId = Integer.parseInt(getString(R.string.app_baike_id));
		setContentView(R.layout.index);
		mIndex = (ViewGroup) findViewById(R.id.index);
		// The past-offers view is set up first because initNewsView ends in reloadUI, which hides
		// mOverDueView and needs that field set.
		initOverDueView();
		initNewsView();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// A message after this no longer reaches the dead instance, nor keeps it in memory.
		if (this_ == this) {
			this_ = null;
			mHandler.removeCallbacksAndMessages(null);
		}
	}

	/**
	 * 初始化“最新优惠”界面
	 */
	private void initNewsView() {
		mNewView = findViewById(R.id.newsSpecialOffers);
		HeadView headView = (HeadView) mNewView.findViewById(R.id.layout_nav);
		headView.setVisibility(View.VISIBLE);
		headView.setTitle(menuName, "Special Offers");

		headView.showBothMenu();
		headView.setRightButtonText("往期优惠");
		Button btn = (Button) headView.findViewById(R.id.btn_plug__rightmenu);
		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Shows the past-offers list. Since mIsload[1] starts true, the first press
				// fetches it; later presses only show the rows already loaded.
				reloadOverDueUI();
				return;
			}
		});
		mNewsViewNoSpecialOffers = mNewView
				.findViewById(R.id.layout_no_special_offers);
		mNewsPullRefreshListView = (PullToRefreshListView) mNewView
				.findViewById(R.id.index_pull_refresh_list);
		mNewsPullRefreshListView.invalidate();
		mNewsListView = mNewsPullRefreshListView.getRefreshableView();
		// 设置适配器
		mNewsLstTuiguangData = new ArrayList<Article>();
		mNewsImageAdapter = new IndexTuiguangItemImageAdapter(
				mNewsLstTuiguangData, this);
		mNewsListView.setAdapter(mNewsImageAdapter);

		mNewsPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
					public void onRefresh() {
						if (mNewsPullRefreshListView.hasPullFromTop()) {
							// 顶部下拉刷新
							mIsload[0] = true;
							reloadUI();
						} else {
							// 底部加载更多
							mNewsIsRefresh = false;
							onPageChanging();
						}
					}
				});
		mNewsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long arg3) {
				Article art = mNewsImageAdapter.getItem(position);
				dealItemClick(position, view, art);
			}
		});
		// The first fetch happens here, since mIsload[0] starts true.
		reloadUI();
	}

	/**
	 * 点击列表项进入详细页面
	 *
	 * @param position
	 *            点击列表的位置
	 * @param view
	 *            触发View
	 * @param art
	 *            文章实体
	 */
	protected void dealItemClick(int position, View view, Article art) {
		if (art != null) {
			// Type 0 opens the article in-app, wrapped in a Parcelable along with the offers flag.
			// Any other type opens advertise_url in whatever app handles VIEW for it, and nothing
			// happens when the URL is empty.
			if (art.type == 0) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				AppParcelable parcelable = new AppParcelable(art);
				bundle.putParcelable("ART_PARCELABLE", parcelable);
				intent.setClass(view.getContext(),
						SiteArticleViewActivity.class);
				// 添加标识
				intent.putExtra("is_special_offers", true);
				intent.putExtras(bundle);
				startActivity(intent);
			} else {
				if (art.advertise_url != null
						&& !TextUtils.isEmpty(art.advertise_url)) {
					try {// BROWSABLE/VIEW
						Intent myIntent = new Intent(
								"android.intent.action.VIEW", Uri
										.parse(art.advertise_url));
						startActivity(myIntent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * 重新加载“最新优惠”界面
	 */
	public void reloadUI() {
		mNewView.setVisibility(View.VISIBLE);
		mOverDueView.setVisibility(View.GONE);
		// 如果不加载，直接退出
		if (mIsload[0] == false) {
			this.mNewsPullRefreshListView.onRefreshComplete();
			return;
		}
		// 检查网络
		boolean isnet = CommonTool.checkNetWorkStatus(this, 10001);
		// With no network the flag stays true, so the next time the list is shown it tries again.
		if (!isnet) {
			this.mNewsPullRefreshListView.onRefreshComplete();
			return;
		}
		mIsload[0] = false;
		// Shows the pull header as if the list had been pulled, then loads page 1 as a refresh
		// that will replace the rows.
		mNewsPullRefreshListView.showHeadView();
		mNewsIsRefresh = true;
		mNewsPageIndexGlobal = 1;
		onPageChanging();
	}

	/**
	 * 加载更多，加载“最新优惠”界面
	 */
	public void onPageChanging() {
		// 检查网络
		boolean isnet = CommonTool.checkNetWorkStatus(this, 10001);
		if (!isnet) {
			this.mNewsPullRefreshListView.onRefreshComplete();
		} else {
			// The task takes pageIndex now and reads mNewsIsRefresh into isRefresh as it is built,
			// so both must be set before this call.
			LoadBindData load = new LoadBindData(mNewsPageIndexGlobal);
			load.execute();
		}
	}

	/**
	 * 启动线程加载数据，
	 */
	public class LoadBindData extends AsyncTask<Void, Integer, String> {
		/**
		 * Set on the background thread in doInBackground and read in onPostExecute, which
		 * AsyncTask runs afterwards on the UI thread.
		 */
		private List<Article> LstTuiguangData;
		private int pageIndex;
		private boolean isRefresh = mNewsIsRefresh;

		public LoadBindData(int pageIndex) {
			this.pageIndex = pageIndex;
		}

		@Override
		protected void onPostExecute(String result) {
			// A page other than the one awaited, or a load-more page come back after a top refresh
			// began, is stale: the refresh has restarted the pages.
			if (pageIndex != mNewsPageIndexGlobal || isRefresh != mNewsIsRefresh) {
				return;
			}
			// 完成下拉刷新
			mNewsPullRefreshListView.onRefreshComplete();
			// 检查出错提示
			String info_tip = CommonTool
					.dealNetworkError(mNewsLstTuiguangDatajsonData);
			// An error message from the raw response takes priority: the rows are left untouched
			// and the page does not advance.
			if (info_tip != null) {
				CommonTool.showToastTip(getApplicationContext(), info_tip);
			} else {
				// 检查是否是顶部下拉刷新
				if (mNewsIsRefresh) {
					// Clearing happens even when the page came back empty, so a top refresh with
					// no results empties the list and shows the empty view.
					mNewsLstTuiguangData.clear();
				}
				// Example: a reload asks for page 1, gets 10 articles, clears the list, adds them
				// and sets the page to 2. A bottom pull then asks for page 2; an empty reply
				// leaves the page at 2 and shows the no-more toast.
				if ((null != LstTuiguangData) && (!LstTuiguangData.isEmpty())) {
					mNewsLstTuiguangData.addAll(LstTuiguangData);
					// 更新索引页
					mNewsPageIndexGlobal += 1;
					mNewsImageAdapter.notifyDataSetChanged();
					CommonTool.setIsRefreshIndex(false, IndexActivity.this);
				} else if ((null != mNewsLstTuiguangData)
						&& (mNewsLstTuiguangData.isEmpty())) {
					CommonTool
							.showToastTip(IndexActivity.this, "暂无优惠信息!");
				} else if ((null != LstTuiguangData)
						&& (LstTuiguangData.isEmpty())) {
					CommonTool.showToastTip(IndexActivity.this,
							"没有更多优惠信息!");
				} else if ((null == LstTuiguangData)) {
					CommonTool.showToastTip(IndexActivity.this,
							"获取更多优惠信息出错，请稍候重试!");
				}
				// 加载为空时显示
				if (mNewsImageAdapter.getCount() == 0) {
					mNewsViewNoSpecialOffers.setVisibility(View.VISIBLE);
				} else {
					mNewsViewNoSpecialOffers.setVisibility(View.GONE);
				}
			}
		}

		@Override
		protected String doInBackground(Void... params) {
			LstTuiguangData = getData(pageIndex);
			// The string only separates an empty reply from a non-empty one; onPostExecute ignores
			// it and reads LstTuiguangData instead.
			return ((LstTuiguangData == null) || (LstTuiguangData.size() <= 0)) ? null
					: "OK";
		}
	}
	
	/**
	 * 获取“最新优惠”数据
	 * @param pageIndex 页数
	 * @return
	 */
	public List<Article> getData(int pageIndex) {
		// Stores the raw reply in the shared field before parsing it; getOverDueData makes the
		// same call with true as its last argument.
		mNewsLstTuiguangDatajsonData = DealDataTool
				.getJsonIndexTuiguangImageList(mBaikeId, pageIndex, this,
						false);
		List<Article> lstTuiguangData = DealDataTool
				.getIndexTuiguangImageList(mNewsLstTuiguangDatajsonData, this);
		return lstTuiguangData;
	}

	/**
	 * 初始化“往期优惠”界面
	 */
	private void initOverDueView() {
		// Mirrors initNewsView for the past-offers list but does not fetch; the first load waits
		// until reloadOverDueUI is called.
		mOverDueView = findViewById(R.id.overdueSpecialOffers);
		HeadView headView = (HeadView) mOverDueView.findViewById(R.id.layout_nav);
		headView.setVisibility(View.VISIBLE);
		headView.setTitle("往期优惠", "Special Offers");
		headView.showBothMenu();
		headView.setRightButtonText(menuName);
		Button btn = (Button) headView.findViewById(R.id.btn_plug__rightmenu);
		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				reloadUI();// 最新优惠重新加载UI
				return;
			}
		});
		mOverDueViewNoSpecialOffers = mOverDueView
				.findViewById(R.id.layout_no_special_offers);
		mOverDuePullRefreshListView = (PullToRefreshListView) mOverDueView
				.findViewById(R.id.index_pull_refresh_grid);
		mOverDuePullRefreshListView.invalidate();
		mOverDueListView = mOverDuePullRefreshListView.getRefreshableView();
		// 设置适配器
		mOverDueLstTuiguangData = new ArrayList<Article>();
		mOverDueImageAdapter = new IndexTuiguangOverDueItemImageAdapter(
				mOverDueLstTuiguangData, this);
		mOverDueListView.setAdapter(mOverDueImageAdapter);
		// 实现下拉刷新
		mOverDuePullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
					public void onRefresh() {
						if (mOverDuePullRefreshListView.hasPullFromTop()) {
							// 顶部下拉刷新
							mIsload[1] = true;
							reloadOverDueUI();
						} else {
							// 底部加载更多
							mOverDueIsRefresh = false;
							onPageOverDueChanging();
						}
					}
				});
		// 实现行点击
		mOverDueListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long arg3) {
				Article art = mOverDueImageAdapter.getItem(position);
				dealItemClick(position, view, art);
			}
		});
	}

	/**
	 * 重新加载“往期优惠”界面
	 */
	public void reloadOverDueUI() {
		mNewView.setVisibility(View.GONE);
		mOverDueView.setVisibility(View.VISIBLE);
		// 如果不加载，直接退出
		if (mIsload[1] == false) {
			this.mOverDuePullRefreshListView.onRefreshComplete();
			return;
		}
		// Here the flag is cleared before the network check, so with no network this list is not
		// fetched again until a top pull sets the flag.
		mIsload[1] = false;
		// 检查网络
		boolean isnet = CommonTool.checkNetWorkStatus(this, 10001);
		if (!isnet) {
			this.mOverDuePullRefreshListView.onRefreshComplete();
			return;
		}
		mOverDuePullRefreshListView.showHeadView();
		mOverDueIsRefresh = true;
		mOverDuePageIndexGlobal = 1;
		onPageOverDueChanging();
	}

	/**
	 * Past-offers counterpart of onPageChanging, starting LoadOverDueBindData for
	 * mOverDuePageIndexGlobal.
	 */
	public void onPageOverDueChanging() {
		// 检查网络
		boolean isnet = CommonTool.checkNetWorkStatus(this, 10001);
		if (!isnet) {
			this.mOverDuePullRefreshListView.onRefreshComplete();
		} else {
			LoadOverDueBindData load = new LoadOverDueBindData(
					mOverDuePageIndexGlobal);
			load.execute();
		}
	}

	/**
	 * 启动线程加载数据，
	 */
	public class LoadOverDueBindData extends AsyncTask<Void, Integer, String> {
		private List<Article> LstTuiguangData;
		private int pageIndex;
		/**
		 * Captured at construction, as in LoadBindData, so reloadOverDueUI and the bottom pull set
		 * mOverDueIsRefresh before building the task.
		 */
		private boolean isRefresh = mOverDueIsRefresh;

		public LoadOverDueBindData(int pageIndex) {
			this.pageIndex = pageIndex;
		}

		@Override
		protected void onPostExecute(String result) {
			// A page other than the one awaited, or a load-more page come back after a top refresh
			// began, is stale: the refresh has restarted the pages.
			if (pageIndex != mOverDuePageIndexGlobal || isRefresh != mOverDueIsRefresh) {
				return;
			}
			// 完成下拉刷新
			mOverDuePullRefreshListView.onRefreshComplete();
			// 检查出错提示
			String info_tip = CommonTool
					.dealNetworkError(mOverDueLstTuiguangDatajsonData);
			if (info_tip != null) {
				CommonTool.showToastTip(getApplicationContext(), info_tip);
			} else {
				// 检查是否是顶部下拉刷新
				if (mOverDueIsRefresh) {
					// As in LoadBindData, a top refresh clears the rows even when the new page is
					// empty.
					mOverDueLstTuiguangData.clear();
				}
				if ((null != LstTuiguangData) && (!LstTuiguangData.isEmpty())) {
					mOverDueLstTuiguangData.addAll(LstTuiguangData);
					// 更新索引页
					mOverDuePageIndexGlobal += 1;
					mOverDueImageAdapter.notifyDataSetChanged();
					CommonTool.setIsRefreshIndex(false, IndexActivity.this);
				} else if ((null != mOverDueLstTuiguangData)
						&& (mOverDueLstTuiguangData.isEmpty())) {
					CommonTool.showToastTip(IndexActivity.this,
							"暂无往期优惠信息!");
				} else if ((null != LstTuiguangData)
						&& (LstTuiguangData.isEmpty())) {
					CommonTool.showToastTip(IndexActivity.this,
							"没有更多往期优惠信息!");
				} else if ((null == LstTuiguangData)) {
					CommonTool.showToastTip(IndexActivity.this,
							"获取更多往期优惠信息出错，请稍候重试!");
				}
				// 适配器为空显示
				if (mOverDueImageAdapter.getCount() == 0) {
					mOverDueViewNoSpecialOffers.setVisibility(View.VISIBLE);
				} else {
					mOverDueViewNoSpecialOffers.setVisibility(View.GONE);
				}

			}
		}

		@Override
		protected String doInBackground(Void... params) {
			LstTuiguangData = getOverDueData(pageIndex);
			return ((LstTuiguangData == null) || (LstTuiguangData.size() <= 0)) ? null
					: "OK";
		}
	}

	/**
	 * 获取“往期优惠”数据
	 * @param pageIndex 页数
	 * @return
	 */
	public List<Article> getOverDueData(int pageIndex) {
		// Same two-step fetch as getData with true as the last argument, storing the raw reply in
		// the past-offers field that LoadOverDueBindData reads.
		mOverDueLstTuiguangDatajsonData = DealDataTool
				.getJsonIndexTuiguangImageList(mBaikeId, pageIndex, this,
						true);
		List<Article> LstTuiguangData = DealDataTool
				.getIndexTuiguangImageList(mOverDueLstTuiguangDatajsonData, this);
		return LstTuiguangData;
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The new intent must be stored first, because noticeRefresh reads its extra through
		// getIntent.
		this.setIntent(intent);
		noticeRefresh();
	}

	@Override
	protected void onStart() {
		// Runs before super.onStart. The extra stays on the intent, so every start with an intent
		// whose tab_isRefresh is true forces another reload.
		noticeRefresh();
		super.onStart();
	}

	public void noticeRefresh() {
		// When true, the flag is forced so that reloadUI fetches page 1 again instead of returning
		// early.
		isTuiGuangRefresh = getIntent().getBooleanExtra("tab_isRefresh", false);
		if (isTuiGuangRefresh) {
			mIsload[0] = true;
			reloadUI();
			isTuiGuangRefresh = false;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent e) {
		return super.onKeyDown(keyCode, e);
	}

}
