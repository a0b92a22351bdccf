/*
 * Shows a paged, pull-to-refresh list of articles for one category of a site and opens a detail
 * screen when an article is tapped. onCreate builds a filter string from the intent. reloadUI
 * clears the lists and resets the page index, then onPageChanging adds start and limit to the
 * filter and runs a LoadBindData task. Its doInBackground fetches through getData, which also sets
 * artAllCount, isNetWorkError and jsonArtListData for onPostExecute to read. A static Handler
 * reaches the activity through currentInstance, which is set in onResume and cleared in onStop, to
 * switch category or re-read the intent.
 */
package com.vallavex.qiye.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.vallavex.qiye.adapter.SiteArticleListAdapter;
import com.vallavex.qiye.adapter.SiteCategoryListApater;
import com.vallavex.qiye.model.AppParcelable;
import com.vallavex.qiye.model.Article;
import com.vallavex.qiye.model.ArticleId;
import com.vallavex.qiye.syzx.R;
import com.vallavex.qiye.util.CommonTool;
import com.vallavex.qiye.util.Constant;
import com.vallavex.qiye.util.DealDataTool;
import com.vallavex.qiye.view.HeadView;
import com.vallavex.qiye.view.PullToRefreshBase;
import com.vallavex.qiye.view.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SiteCategoryArticleListActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Message codes for mHandler; MSG_CHANGE_CATEGORY carries the category id in arg1 and its
	 * title in obj.
	 */
	public static final int MSG_CHANGE_CATEGORY = 1;
	public static final int MSG_RECHECK_INTENT = 2;
	@SuppressWarnings("deprecation")
	public static Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case MSG_CHANGE_CATEGORY:
				// 隐藏菜单
				TabActivity.slidingView.showMain();
				String name = (String) msg.obj;
				// Replaces title and filter, then reloads from the first page.
				currentInstance.changeViewContent(msg.arg1, name);
				break;
			case MSG_RECHECK_INTENT:

				/**
				 * 延迟执行，等待currentInstance可用后再处理
				 */
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (currentInstance == null) {
							mHandler.postDelayed(this, 20);
						} else {
							mHandler.removeCallbacks(this);
							if (!currentInstance.createActivity) {
								Intent intent = currentInstance.getIntent();
								String title = intent.getExtras().getString(
										"artCatName");
								// Only intents without "artCatName" are rechecked. The list
								// reloads only when "name" differs from the current title. The filter
								// is built from the intent's type and category_id, as in onCreate.
								if (title == null) {
									String str = intent
											.getStringExtra("name");
									if (null != str
											&& !str.equals(currentInstance.artCatName)) {
										currentInstance.artCatName = str;
										// Type 1 drops the category filter, leaving only the site
										// id. For example, type 0 with category_id "7" and
										// baike_id 3 gives "category_id=7&baike_id=3".
										currentInstance.artListParaTemplet = (1 == intent.getIntExtra("type", 0) ? ""
												: "category_id=" + intent.getStringExtra("category_id"))
												+ "&baike_id=" + currentInstance.app_baike_id;
										currentInstance.headView
												.setTitle(
														currentInstance.artCatName,
														null);
										currentInstance.reloadUI();
									}
								}
							} else {
								currentInstance.createActivity = false;
							}
						}
					}
				}, 20);
				break;
			}
		}
	};

	/**
	 * The only route from the static handler to a live activity.
	 */
	private static SiteCategoryArticleListActivity currentInstance;
	private SiteCategoryListApater apater;
	// 文章列表的布局
	View mainView;

	View footerView;

	// 网络请求码
	private int mRequestCode = 10003;

	// 上拉列表
	private PullToRefreshListView mPullToRefreshListVeiw;

	// 数据源
	private ArrayList<Article> mArtListNewData = new ArrayList<Article>();
	/**
	 * Ids of loaded articles, kept in load order, which the detail screen uses to step to
	 * neighbouring articles; an id already present is not added again.
	 */
	List<ArticleId> mArtListIdData = new ArrayList<ArticleId>();

	/**
	 * Filter query without paging, such as "category_id=7&baike_id=3"; initPageDepartPara appends
	 * start and limit to it.
	 */
	private String artListParaTemplet = null;
	private int app_baike_id = 0;
	private String artCatName = null;

	/**
	 * Page size, parsed from a string resource in onCreate.
	 */
	private int pagePerCount = 0;
	// 下一次请求的页码
	private int pageIndexGlobal = 0;

	private ListView articleListView = null;
	private boolean mIsRefresh;
	SiteArticleListAdapter articleListAdapter = null;
	LinearLayout defaultC = null;
	HeadView headView = null;

	private LinearLayout right_layout_Progress = null;
	private ProgressBar right_progressBar = null;
	private TextView right_progressBar_Tip = null;
	private ExpandableListView right_expandCatList = null;
	ProgressBar main_progressBar = null;
	Button main_btn_loadMore = null;
	private String articleList_Url = null;
	String jsonArtListData = null;

	/**
	 * Total reported by the server under value.count. It is 0 on a network error or a parse
	 * failure, and onPostExecute treats 0 as an empty list.
	 */
	private int artAllCount = 0;
	String jsonDataCatList = null;
	String mBaikeName = null;
	private int sign = -1;
	/**
	 * Stays true until the first MSG_RECHECK_INTENT run consumes it.
	 */
	private boolean createActivity = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mainView = LayoutInflater.from(this).inflate(
				R.layout.baike_site_category_article_list, null);
		String artCountStr = getString(R.string.site_article_list_per_count);
		// 每页显示的文章列表条目数
		pagePerCount = Integer.parseInt(artCountStr);

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// Without extras no filter can be built, so the activity closes with a toast before any
		// request is made.
		if (intent == null || bundle == null) {
			CommonTool.showToastTip(this, "百科站点参数传递错误!");
			this.finish();
			return;
		}

		// A non-numeric resource leaves the site id at 0.
		String id = getString(R.string.app_baike_id);
		if (null != id) {
			try {
				app_baike_id = Integer.parseInt(id);
			} catch (Exception e) {
				app_baike_id = 0;
			}
		}
		// 当前的分组名称
		artCatName = bundle.getString("artCatName");

		// There are two intent forms: without "artCatName" the filter comes from "name", "type"
		// and "category_id"; with it, the filter comes from "artListPara".
		if (null == artCatName) {
			artCatName = intent.getStringExtra("name");
			if (1 == intent.getIntExtra("type", 0)) {
				artListParaTemplet = "&baike_id=" + app_baike_id;
			} else {
				String catID = intent.getStringExtra("category_id");
				artListParaTemplet = "category_id=" + catID + "&baike_id="
						+ app_baike_id;
			}

		} else {
			// A caller that names the category hands its filter in "artListPara" ("category_id=N").
			artListParaTemplet = bundle.getString("artListPara") + "&baike_id="
					+ app_baike_id;
		}

		// The widgets must be wired before reloadUI, which uses the pull-to-refresh view.
		this.initMainWidge(mainView);
		this.setContentView(mainView);
		this.reloadUI();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Also lets a pending recheck runnable stop polling.
		currentInstance = this;
		Log.d("onResume", "this_=" + currentInstance);
	}

	private void initMainWidge(View view) {
		// The null check keeps the listeners from being wired twice.
		if (defaultC == null) {
			defaultC = (LinearLayout) view.findViewById(R.id.layout_no_data);
			mPullToRefreshListVeiw = (PullToRefreshListView) view
					.findViewById(R.id.article_list_listview);
			articleListView = mPullToRefreshListVeiw.getRefreshableView();
			if (articleListAdapter == null) {
				articleListAdapter = new SiteArticleListAdapter(
						this.getApplicationContext(), mArtListNewData);
			}
			articleListView.setAdapter(articleListAdapter);

			mPullToRefreshListVeiw
					.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
						@Override
						public void onRefresh() {
							// A pull from the top restarts at page 0. A pull from the bottom
							// clears mIsRefresh so that onPostExecute appends the next page
							// instead of replacing the list.
							if (mPullToRefreshListVeiw.hasPullFromTop()) {
								reloadUI();
							} else {
								mIsRefresh = false;
								// 上拉加载下一页
								onPageChanging();
							}

						}
					});
			// 点击listview事件
			articleListView
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							if (null != mArtListNewData
									&& mArtListNewData.size() > 0) {
								int artId = mArtListNewData.get(position)
										.getArt_id();
								// An id of -1 marks an entry that cannot be opened.
								if (artId != -1) {
									String artPara = "baike_id="
											+ app_baike_id + "&article_id="
											+ artId;
									DealDataTool.getSiteIntefaceURL(3, artPara);
									// The detail screen opens only when the network check passes.
									if (CommonTool.checkNetWorkStatus(
											SiteCategoryArticleListActivity.this,
											mRequestCode)) {
										goToArtShow(
												mArtListNewData.get(position),
												position);
									}
								}
							}

						}
					});

			headView = (HeadView) view.findViewById(R.id.layout_nav);
			headView.showBothMenu();
			headView.setTitle(artCatName, null);

			// 右侧显示文章目录按钮
			headView.updateRightStyle(R.drawable.article_directory);

			// 返回按钮
			Button backButton = (Button) (view.findViewById(R.id.bottom_back));
			backButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SiteCategoryArticleListActivity.this.finish();
				}
			});

		}
	}

	private void changeViewContent(int catId, String title) {

		// Clears the list right away so old rows are gone even if reloadUI skips the request.
		// Example: catId 12 with site 3 gives "category_id=12&baike_id=3".
		artCatName = title;
		headView.setTitle(artCatName, null);

		if (mArtListNewData == null) {
			mArtListNewData = new ArrayList<Article>();
		} else {
			mArtListNewData.clear();
		}

		artListParaTemplet = "category_id=" + catId + "&baike_id="
				+ app_baike_id;

		reloadUI();

	}

	// 重新初使化与页面相关的请求参数
	private void initPageDepartPara() {
		// Example: template "category_id=7&baike_id=3", pagePerCount 10 and pageIndexGlobal 2 give
		// "category_id=7&baike_id=3&start=20&limit=10".
		String artListPara = artListParaTemplet + "&start="
				+ (pagePerCount * pageIndexGlobal) + "&limit=" + pagePerCount;
		// Code 2 is the same one goToArtList uses for list requests.
		articleList_Url = DealDataTool.getSiteIntefaceURL(2, artListPara);

	}

	private LoadBindData load;
	private boolean isNetWorkError;

	// 加载当前页码的数据
	private void onPageChanging() {
		// The URL uses the current pageIndexGlobal; only doInBackground advances it, after a
		// non-empty page.
		this.initPageDepartPara();

		if (CommonTool.checkNetWorkStatus(this.getApplicationContext(),
				mRequestCode)) {
			// 取消正在执行的任务
			if (load != null) {
				// cancel(true) marks the older task cancelled, so its isCancelled checks keep it
				// from fetching or counting a page.
				load.cancel(true);
				load = null;
			}
			// The task records the page index it started at, so onPostExecute can tell whether it
			// loaded the first page.
			load = new LoadBindData(pagePerCount, pageIndexGlobal);
			load.execute();
		}

	}

	/**
	 * 跳转到文章详情
	 */
	private void goToArtShow(Article art, int position) {
		Intent intent = new Intent();
		intent.setClass(SiteCategoryArticleListActivity.this,
				SiteArticleViewActivity.class);
		Bundle bundle = new Bundle();
		// 传递当前的信息
		AppParcelable parcelable = new AppParcelable(art);
		// The detail screen gets the tapped article, the full id list and its position within that
		// list.
		bundle.putParcelable("ART_PARCELABLE", parcelable);

		// 传递数据源
		AppParcelable parcelable1 = new AppParcelable(mArtListIdData);
		bundle.putParcelable("ART_ID_LIST", parcelable1);

		// 传递位置
		bundle.putInt("ART_POSITION", position);
		// 启用导航上下条文章按钮
		bundle.putBoolean("DISABLE_NAV_BUTTON", false);
		// 当前的站点
		intent.putExtra("baike_id", app_baike_id);

		intent.putExtras(bundle);
		startActivityForResult(intent, 0);

	}

	/**
	 * 跳转到文章列表
	 */
	private void goToArtList(int catID, String catName) {
		String artCountStr = getString(R.string.site_article_list_per_count);
		int artCount = Integer.parseInt(artCountStr);
		String artListCheckPara = "category_id=" + catID + "&baike_id="
				+ app_baike_id + "&start=0&limit=" + artCount;
		// The URL built here is discarded. Only the network check below decides whether to switch.
		DealDataTool.getSiteIntefaceURL(2, artListCheckPara);
		boolean isCanOpen = CommonTool
				.checkNetWorkStatusWithoutNetSetting(this);
		// Starts a new list activity in the "artCatName"/"artListPara" form and finishes this one.
		if (isCanOpen) {
			String artListPara = "category_id=" + catID;
			Intent articleListIntent = new Intent();
			Bundle bundle = new Bundle();
			articleListIntent.setClass(this,
					SiteCategoryArticleListActivity.class);
			bundle.putString("artListPara", artListPara);
			bundle.putString("artCatName", catName);
			articleListIntent.putExtra("baike_id", app_baike_id);
			articleListIntent.putExtra("baike_name", mBaikeName);
			articleListIntent.putExtras(bundle);
			this.startActivity(articleListIntent);
			this.finish();
		}

	}

	protected void dealArtAllCount(String jsonDataArtList) {
		// A null or empty response, or the text "NETWORK_ERROR", counts as a network error with
		// count 0. A JSON failure also gives count 0 but is not flagged as a network error.
		if (jsonDataArtList == null
				|| TextUtils.isEmpty(jsonDataArtList)
				|| TextUtils.equals(jsonDataArtList, "NETWORK_ERROR")) {
			isNetWorkError = true;
			artAllCount = 0;
		} else {
			try {
				JSONObject jsonData = new JSONObject(jsonDataArtList);
				// 服务器返回的文章列表总数
				artAllCount = jsonData.getJSONObject("value").getInt("count");
			} catch (JSONException e) {
				artAllCount = 0;
				e.printStackTrace();
			}
			isNetWorkError = false;
		}
	}

	public List<Article> getData(int pageSize, int pageIndex) {
		// Runs on the worker thread. The page comes from articleList_Url, which onPageChanging
		// built before starting the task, not from the arguments.
		jsonArtListData = CommonTool.getDataFromUrl(articleList_Url,
				this.getApplicationContext());
		Log.d("jsonArtListData", jsonArtListData.toString());
		dealArtAllCount(jsonArtListData);
		List<Article> artList = DealDataTool
				.getSiteArtListData(jsonArtListData);

		// 返回组装的数据
		return artList;
	}

	/**
	 * 重新加载页面
	 */
	protected void reloadUI() {
		// If the network check fails, the current list and page index are left as they are.
		if (CommonTool.checkNetWorkStatus(this, mRequestCode)) {
			if (defaultC != null) {
				defaultC.setVisibility(View.GONE);
			}
			mPullToRefreshListVeiw.setRefreshing();
			// This makes onPostExecute clear both lists again before adding the first page.
			mIsRefresh = true;

			if (mArtListIdData == null) {
				mArtListIdData = new ArrayList<ArticleId>();
			}
			mArtListIdData.clear();
			if (mArtListNewData == null) {
				mArtListNewData = new ArrayList<Article>();
			}
			mArtListNewData.clear();

			// 刷新已清空的列表
			if (null != articleListAdapter) {
				articleListAdapter.notifyDataSetChanged();
			}
			pageIndexGlobal = 0;
			// 从第一页重新加载
			onPageChanging();
		}
	}

	/**
	 * Selectors for setProgressBar: left_view shows the category list, right_view shows the
	 * progress views in its place.
	 */
	final static int left_view = 0;
	final static int right_view = 1;

	protected void setProgressBar(int i) {
		switch (i) {
		case left_view: {
			right_progressBar.setVisibility(View.GONE);
			right_progressBar_Tip.setVisibility(View.GONE);
			right_layout_Progress.setVisibility(View.GONE);
			right_expandCatList.setVisibility(View.VISIBLE);

			break;
		}

		case right_view: {
			right_progressBar.setVisibility(View.VISIBLE);
			right_progressBar_Tip.setVisibility(View.VISIBLE);
			right_layout_Progress.setVisibility(View.VISIBLE);
			right_expandCatList.setVisibility(View.GONE);

			break;
		}
		}

	}

	/**
	 * CommonTool.initArray runs before the adapter reads Constant.right_group and right_child. The
	 * category list is then shown in place of the progress views.
	 */
	protected void setCatExpandableListLV() {
		CommonTool.initArray();
		apater = new SiteCategoryListApater(this, this.getApplicationContext(),
				Constant.right_group, Constant.right_child);
		// 单选
		right_expandCatList.setChoiceMode(ExpandableListView.CHOICE_MODE_SINGLE);
		right_expandCatList.setAdapter(apater);
		setProgressBar(left_view);
	}

	@Override
	public void onStop() {
		super.onStop();
		// With this cleared, a pending recheck runnable keeps polling until the next onResume.
		currentInstance = null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent e) {

		return super.onKeyDown(keyCode, e);
	}

	/**
	 * 加载数据
	 */
	private class LoadBindData extends AsyncTask<Void, Integer, String> {

		/**
		 * Set in doInBackground under the activity lock and read back in onPostExecute.
		 */
		private List<Article> artList;
		private int pageSize;
		private int pageIndex;

		public LoadBindData(int pageSize, int pageIndex) {
			this.pageSize = pageSize;
			this.pageIndex = pageIndex;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected void onPostExecute(String result) {
			// The tip is derived from the shared jsonArtListData, not from result. When it is
			// non-null only a toast is shown and the list is left as it is.
			String info_tip = CommonTool
					.dealNetworkError(jsonArtListData);
			mPullToRefreshListVeiw.onRefreshComplete();
			if (null != info_tip) {
				CommonTool.showToastTip(getApplicationContext(), info_tip);
			} else {
				// A zero total shows the empty view and clears the rows.
				if (artAllCount == 0) {
					defaultC.setVisibility(View.VISIBLE);
					if (null != mArtListNewData) {
						mArtListNewData.clear();
					}
					// 刷新列表
					articleListAdapter.notifyDataSetChanged();
					// 告诉用户，没有取到数据
					CommonTool.showToastTip(getApplicationContext(),
							"文章列表为空!");
				} else {

					defaultC.setVisibility(View.GONE);
					// A positive total with no rows means either the end of the list or a failed
					// request, told apart by isNetWorkError.
					if (artList == null || artList.isEmpty()) {
						if (!isNetWorkError) {
							CommonTool.showToastTip(getApplicationContext(),
									"没有更多数据!");
						} else {
							CommonTool.showToastTip(getApplicationContext(),
									"获取更多分类文章列表出错，请点击菜单键刷新后重试!");
						}

					} else {
						// 下拉刷新动作中
						if (mIsRefresh) {
							if (null != mArtListNewData) {
								mArtListNewData.clear();
							}
							if (null != mArtListIdData) {
								mArtListIdData.clear();
							}
						}

						int intArtListLength = artList.size();

						// 记录文章id，供详情页翻页使用
						for (int i = 0; i < intArtListLength; i++) {
							Article art = artList.get(i);
							art.setArt_is_fav_show(0);
							ArticleId artid = new ArticleId();
							artid.setArt_id(art.getArt_id());
							// contains compares by ArticleId.equals, so an id repeated across
							// pages is kept once. The id list can therefore be shorter than the
							// article list.
							if (!mArtListIdData.contains(artid)) {
								mArtListIdData.add(artid);
							}

						}
						mArtListNewData.addAll(artList);

						// 刷新列表
						articleListAdapter.notifyDataSetChanged();

						int artCurListCount = artList.size();
						// pageIndex为0(第一页)时回到列表顶部
						if (pageIndex == 0) {
							articleListView.setSelection(0);
						}
						if (pageIndex > 0) {
							if (artAllCount == articleListView.getCount() - 1) {

							}
						}
						if (artAllCount >= pagePerCount) {
							if (artCurListCount < pagePerCount) {

							}
						}
					}

				}
			}
		}

		@Override
		protected String doInBackground(Void... params) {
			String result = null;
			// Runs on the worker thread. The returned page is kept in artList for onPostExecute.
			// Loads take turns, and one cancelled by a newer load neither fetches nor counts its
			// page, so it cannot move the index or overwrite the response fields after a reset.
			synchronized (SiteCategoryArticleListActivity.this) {
				// Holding the activity lock makes loads run one at a time.
				if (isCancelled()) {
					return null;
				}
				artList = getData(pageSize, pageIndex);

				// The index moves only after a non-empty page that was not cancelled. An empty
				// page leaves it in place, so the next bottom pull asks for the same start again.
				// With pages of 10, after two pages the index is 2 and the next start is 20.
				if (artList != null && artList.size() > 0 && !isCancelled()) {
					// 更新本地页码
					pageIndexGlobal++;
					result = "OK";
				}
			}
			return result;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {

		}

	}

}
