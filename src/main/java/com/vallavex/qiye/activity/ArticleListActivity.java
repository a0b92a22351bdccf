/*
 * Shows a paged list of articles in a pull-to-refresh list beside an expandable tree of article
 * categories, and opens an article or a category's article list on click. onCreate loads page zero
 * through reloadUI, and each later pull either reloads or fetches the next page through
 * onPageChanging. onPageChanging builds the paged URL and runs LoadBindData, whose background step
 * fetches and parses and whose onPostExecute appends rows to the adapter's list. Categories load
 * on a plain thread into the shared Constant.right_group and Constant.right_child lists, which
 * hold one child slot per group. The handler then binds them on the UI thread.
 */
package com.vallavex.qiye.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The article list and the category tree come from two separately inflated layouts, and only the
 * article layout becomes the content view here.
 */
public class ArticleListActivity extends BaseActivity implements View.OnClickListener
{	
	/**
	 * Request code passed to each CommonTool.checkNetWorkStatus call in this activity.
	 */
	private int mRequestCode = 10003;
	/**
	 * Backing list of the article adapter; it is cleared and appended in place, because the
	 * adapter holds this same instance.
	 */
	private ArrayList<Article> mArtListNewData = new ArrayList<Article>();
	/**
	 * Ids of the loaded rows, kept without duplicates and handed to the article screen together
	 * with the tapped position.
	 */
	List<ArticleId> mArtListIdData = new ArrayList<ArticleId>();
	/**
	 * Last paged query string, built from the template plus start and limit by initPageDepartPara.
	 */
	private String artListPara = null;
	/**
	 * Base query holding only baike_id; both the category URL and each paged URL start from it.
	 */
	private String artListParaTemplet = null;
	
	private String app_baike_id = null;
	/**
	 * Rows per page, parsed from a string resource in onCreate.
	 */
	private int pagePerCount = 0;
	/**
	 * Index of the next page to request; LoadBindData moves it to the loaded page plus one, but
	 * only when rows come back.
	 */
	private int pageIndexGlobal = 0;
	private ListView articleListView = null;
	SiteArticleListAdapter articleListAdapter = null;
	// 缺省页面控件  
	LinearLayout defaultC = null;
	HeadView headView = null;
	// 覆盖下拉刷新控件
	private PullToRefreshListView mPullToRefreshListVeiw;		
	// 是否下拉刷新
	private boolean mIsRefresh;		
	// progress footer view	
	View footerView;	
	// 是否发生错误
	private boolean isNetWorkError;
	
	//***********************右侧分类部分***************************** 
	// 分类加载等待布局
	private LinearLayout right_layout_Progress = null;
	// 右侧目录加载进度条
	private ProgressBar right_progressBar = null;
	// 右侧目录加载等待显示文字
	private TextView right_progressBar_Tip = null;	
	// 右侧分类的可扩展列表控件
	private ExpandableListView right_expandCatList = null;	
			
	ProgressBar main_progressBar = null;
	Button main_btn_loadMore = null;
	
	private String articleList_Url = null;
	/**
	 * Raw response of the last page request, written on the background thread and read again in
	 * onPostExecute for its error text.
	 */
	String jsonArtListData = null;
	/**
	 * Total article count parsed from value.count, or zero on any failure; zero makes
	 * onPostExecute show the empty page.
	 */
	private int artAllCount = 0;	

	/**
	 * Created with the activity on the UI thread, so posted runnables run on that thread.
	 */
	Handler handler = new Handler();
	
	/**
	 * Category adapter, assigned on the UI thread before it is attached; the expand listener reads
	 * its group count.
	 */
	protected SiteCategoryListApater apater;
	/**
	 * Raw category response, written by initData on a worker thread and checked for error strings
	 * in setCatExpandableListLV.
	 */
	String jsonDataCatList = null;
	String category_Url = null;
	String mBaikeName = null;
	/**
	 * Group currently expanded by a group click, or -1 when none is.
	 */
	private int sign = -1;
	
	//从布局文件中获取视图
	View rightView = null;
	
	/** Called when the activity is first created. */
    @Override  
	public void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        super.setMenuTitle("信息咨询");
		
        LayoutInflater layoutInflater = LayoutInflater.from(this);		
		//从布局文件中获取视图
		View mainView = layoutInflater.inflate(R.layout.article_list, null);
		rightView = layoutInflater.inflate(R.layout.article_category_list, null);
		
		// Widgets are bound before reloadUI runs, because it uses the pull-to-refresh view and the
		// empty-page layout.
		initMainWidge(mainView);
		initRightWidge(rightView);
		
        setContentView(mainView);                
        // 企业百科ID		
        app_baike_id= getString(R.string.app_baike_id);
        // 每页显示条目数
        String artCountStr = getString(R.string.site_article_list_per_count);
        // Throws NumberFormatException if the resource is not a plain integer.
        pagePerCount = Integer.parseInt(artCountStr);
        
        artListParaTemplet = "baike_id="+app_baike_id;
        // The category URL depends only on baike_id, so it is built once here.
        this.category_Url = DealDataTool.getSiteIntefaceURL(1,artListParaTemplet);
        
        // 企业名称
        mBaikeName = getString(R.string.app_name);
        
		// step1、请求第一页数据
        reloadUI();	
        
		CommonTool.initArray();
		// initData appends to these shared static lists, so entries left from an earlier screen
		// are removed first; otherwise group positions would no longer match the new tree.
		if(Constant.right_group != null && Constant.right_group.size() > 0)
		{
			Constant.right_group.clear();
			if(Constant.right_child != null)
			{
				Constant.right_child.clear();
			}
		}
		loadCategoryList();		
	}
    
	/**
	 * @Description 初始化文章列表
	 * @return void
	 */
	private void initMainWidge(View view)
	{
		// 缺省页面
		defaultC = (LinearLayout) view.findViewById(R.id.layout_no_data);
		// 覆盖下拉刷新控件
		mPullToRefreshListVeiw = (PullToRefreshListView) view.findViewById(R.id.article_list_listview);
		// The adapter and the item click listener go on the inner ListView, not on the
		// pull-to-refresh wrapper.
		articleListView = mPullToRefreshListVeiw.getRefreshableView();
		// prepare data
        // 填充文章列表
		articleListAdapter = new SiteArticleListAdapter(this.getApplicationContext(),mArtListNewData); 
		// 加入listView
		articleListView.setAdapter(articleListAdapter);
		
		// 实现下拉刷新接口回调
		mPullToRefreshListVeiw.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener ()
		{
			@Override
			public void onRefresh() 
			{
				// A pull from the top restarts at page zero; any other refresh asks for the page
				// at pageIndexGlobal and appends it.
				if(mPullToRefreshListVeiw.hasPullFromTop())		
				{
					// 下拉刷新					
					reloadUI();	
				}
				else
				{
					// 第一次加载或下一页  
					// 非下拉刷新
					mIsRefresh = false;
					onPageChanging();
				}		
			}			
		});
		
		articleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{  
            public void onItemClick(AdapterView<?> parent, View view,  
                    int position, long id) 
            {
            	// Guards the get below while the list has no rows yet.
            	if(mArtListNewData==null || mArtListNewData.size()<=0)
            	{
            		return;            		
            	}
                int artId = mArtListNewData.get(position).getArt_id();
                // Rows whose id is -1 do not open.
                if(artId!=-1)
                {
                	String artPara = "baike_id="+app_baike_id+"&article_id="+artId;
                	DealDataTool.getSiteIntefaceURL(3,artPara);
    				// 检查网络状态，未连接时可进入网络设置页面   
    				if(CommonTool.checkNetWorkStatus(ArticleListActivity.this, mRequestCode))
    				{
    					goToArtShow(mArtListNewData.get(position), position);
    				}                	
                }
            }
        });  
		
        headView = (HeadView)view.findViewById(R.id.layout_nav);
        headView.setTitle(menuName, "Article");
        headView.showBothMenu();
        headView.updateRightStyle(R.drawable.article_directory);
	}
	
	/**
	 * @Description 初始化右侧列表
	 * @return void
	 */
	private void initRightWidge(View view)
	{		
		right_layout_Progress = (LinearLayout)view.findViewById(R.id.article_category_layout_progress);
		right_expandCatList = (ExpandableListView)view.findViewById(R.id.article_category_expandableListView );
		right_progressBar = (ProgressBar)view.findViewById(R.id.article_category_loading_pb);
		right_progressBar_Tip = (TextView)view.findViewById(R.id.article_category_loading_tip);
		
		// 点击一级分类：无子分类时跳转，有子分类时展开或收起
		right_expandCatList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() 
		{			
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				/*expandableListViewItem选中时的背景色*/
				parent.setSelector(R.drawable.group_selected);
				// A null child slot marks a group without subcategories, so the click opens that
				// category's articles and returns true to stop any expansion.
				if(Constant.right_child.get(groupPosition)==null)
				{
					// 获取id
					int catID = Constant.right_group.get(groupPosition).id; 
					String catName = Constant.right_group.get(groupPosition).catname;
					goToArtList(catID,catName);
					return true;
				}
				// Returning true below skips the default expand handling, and sign drives it
				// instead. With sign -1, a click on group 3 expands it and sets sign to 3. A
				// second click on 3 collapses it and resets sign to -1. A click on 5 while 3 is
				// open collapses 3 and expands 5.
				int count = Constant.right_child.size();
				if (groupPosition <count) 
				{
					if (sign == -1) 
					{
						right_expandCatList.expandGroup(groupPosition);
						right_expandCatList.setSelectedGroup(groupPosition);
						sign = groupPosition;
					}
					else if(sign == groupPosition)
					{
						right_expandCatList.collapseGroup(sign);
						sign = -1;
					} 
					else 
					{
						right_expandCatList.collapseGroup(sign);
						right_expandCatList.expandGroup(groupPosition);
						right_expandCatList.setSelectedGroup(groupPosition);
						sign = groupPosition;
					}
					return true;
				}
				return false;
			}			
		});
		
		// 点击子分类时跳转到该分类的文章列表
		right_expandCatList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() 
		{			
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) 
			{
				// 获取id
				int catID = Constant.right_child.get(groupPosition).get(childPosition).id;
				// Only ids above zero navigate; returning false leaves the click to the list's
				// default handling.
				if(catID>0)
				{
					// 获取名标题
					String catName = Constant.right_child.get(groupPosition).get(childPosition).catname;
					goToArtList(catID,catName);
				}
				return false;
			}
		});
		
	    // 展开一组时收起其他组	
		right_expandCatList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener(){ 		  
			@Override 			
			public void onGroupExpand(int groupPosition) { 
				// Collapses every other group so only this one stays open, whether the expansion
				// came from a group click or from elsewhere.
				final int count = apater.getGroupCount();
				for (int i = 0; i < count; i++) 
				{
					if(groupPosition != i)
					{
						 right_expandCatList.collapseGroup(i);
					}
				}
			} 		
		});
	}
	
	
	/**
	 * @Description 修改当前控件的页码参数
	 * @return void
	 */
	private void initPageDepartPara()
	{
		// 拼接分页参数
		artListPara = artListParaTemplet +"&start="+pagePerCount * pageIndexGlobal+"&limit="+pagePerCount;
		// For 10 rows per page and pageIndexGlobal 2, the query built above ends in
		// start=20&limit=10; getData later fetches the URL built from it.
		articleList_Url = DealDataTool.getSiteIntefaceURL(2,artListPara);	
	}

	private void onPageChanging()
	{		
		// The URL is built on the calling thread before the task starts, so getData reads the
		// value set by this call.
		initPageDepartPara();
		if(CommonTool.checkNetWorkStatus(getApplicationContext(), mRequestCode))
		{
				// The task keeps its own copy of the page index, which decides the scrolling and
				// the next index when it finishes.
				LoadBindData load = new LoadBindData(pagePerCount, pageIndexGlobal);
				load.execute();
		}					
	}
	
	/**
	 * @Description 跳转到文章展示
	 * @return void
	 */
	private void goToArtShow(Article art,int position)
	{	
		// Passes the tapped article, the id list of all rows loaded so far and the tapped
		// position, each wrapped as needed in AppParcelable.
		Intent intent = new Intent();
        intent.setClass(this,SiteArticleViewActivity.class);      
        Bundle bundle = new Bundle(); 
        AppParcelable parcelable = new AppParcelable(art);
        bundle.putParcelable("ART_PARCELABLE", parcelable);
        // 加入列表当前已经显示的ID
        AppParcelable parcelable1 = new AppParcelable(mArtListIdData);
        bundle.putParcelable("ART_ID_LIST",parcelable1);
        // 保存当前文章位置
        bundle.putInt("ART_POSITION", position);
        bundle.putBoolean("DISABLE_NAV_BUTTON", false);			
        intent.putExtra("baike_id",app_baike_id);
        intent.putExtras(bundle); 
        startActivityForResult(intent, 0);     	
	}
	
	/**
	 * @Description 跳转到分类下的文章列表
	 * @return void
	 */
	private void goToArtList(int catID,String catName)
	{	
		// 每页显示条目数
        String artCountStr = getString(R.string.site_article_list_per_count);
        int artCount = Integer.parseInt(artCountStr);		
		String artListCheckPara = "category_id="+catID+"&baike_id="+app_baike_id+"&start=0"+"&limit="+artCount;
		DealDataTool.getSiteIntefaceURL(2,artListCheckPara);
		// Uses the network check that takes no request code; when it reports offline, nothing
		// opens.
		if (CommonTool.checkNetWorkStatusWithoutNetSetting(this))
		{
			// Only the category id goes in this query; baike_id and the app name travel as
			// separate extras.
			String artListPara = "category_id="+catID;
			Intent articleListIntent = new Intent();
			Bundle bundle = new Bundle();
			articleListIntent.setClass(this, SiteCategoryArticleListActivity.class);
			bundle.putString("artListPara", artListPara);
			bundle.putString("artCatName", catName);
			articleListIntent.putExtra("baike_id",app_baike_id);
			articleListIntent.putExtra("baike_name",mBaikeName);
			articleListIntent.putExtras(bundle);
			startActivityForResult(articleListIntent, 0); 
			
		}
	}
	
	/**
	 * @Description 解析文章总数，并记录是否发生网络错误
	 * @return void
	 */
	protected void dealArtAllCount(
			String jsonDataArtList) 
	{
		// An empty body or the NETWORK_ERROR string counts as a network failure and zeroes the
		// total.
		if(jsonDataArtList==null || TextUtils.isEmpty(jsonDataArtList) || 
				TextUtils.equals(jsonDataArtList,"NETWORK_ERROR"))
		{
			isNetWorkError=true;
			artAllCount=0;
			return;
		}
		try {			
			JSONObject jobject = new JSONObject(jsonDataArtList);			
			artAllCount = jobject.getJSONObject("value").getInt("count");
		} catch (JSONException e) 
		{
			// A malformed response zeroes the total without counting as a network error, so it
			// leads to the empty page unless dealNetworkError returns a tip.
			artAllCount=0;
			e.printStackTrace();
		}
		isNetWorkError=false;
	}
	
	/**
	 * Runs on the LoadBindData worker thread. It fetches articleList_Url as last set by
	 * initPageDepartPara and keeps the raw body in jsonArtListData. It updates artAllCount and
	 * isNetWorkError before the rows are parsed.
	 */
	public List<Article> getData(int pageSize, int pageIndex) 
	{	
		Log.d("ssssssss",articleList_Url);
		jsonArtListData = CommonTool.getDataFromUrl(articleList_Url,this.getApplicationContext());
		// 处理总数
		dealArtAllCount(jsonArtListData);
		// 处理列表
		List<Article> artList = DealDataTool.getSiteArtListData(jsonArtListData);
		return artList;
	}
    
	/**
	 * @Description 下拉刷新，从第一页重新加载数据
	 * @return void
	 */
	protected void reloadUI()
	{
		// When offline, the spinner is stopped at once so the list does not stay in the refreshing
		// state.
		if(!CommonTool.checkNetWorkStatus(this, mRequestCode))
		{
			mPullToRefreshListVeiw.onRefreshComplete();
			return;
		}
		defaultC.setVisibility(View.GONE);
		// The mIsRefresh flag set next makes onPostExecute clear the old rows before adding page
		// zero.
		mPullToRefreshListVeiw.setRefreshing();
		//下拉刷新
		mIsRefresh = true;
		
		//获取第一页参数
		int shownPages = pageIndexGlobal;
		// Zero only while onPageChanging builds the URL and the task, so the request asks for
		// start=0.
		pageIndexGlobal = 0;
		onPageChanging();
		// The pages on screen stay counted until the first page comes back with rows.
		pageIndexGlobal = shownPages;
	}
	
    // 异步加载文章列表
	private class LoadBindData extends AsyncTask<Void, Integer, String> 
	{
		private int pageSize,pageIndex;
		public LoadBindData(int pageSize, int pageIndex) 
		{
			this.pageSize = pageSize;
			this.pageIndex = pageIndex;
		}	
		private List<Article> artList;		
		//后台执行，指的是运行在子线程中
		@Override
		protected String doInBackground(Void... params) 
		{
			/**
			 * pageIndex=0，第一次加载数据
			 * 否则加载下一页
			 */
			artList = getData(pageSize, pageIndex);
			String rest = null;
			// An empty or failed page leaves pageIndexGlobal unchanged, so the next pull asks for
			// the same page again; page 1 with rows sets it to 2.
			if (artList == null || artList.size() <= 0) 
			{				
				rest = null;
			} else 
			{
				// 加载成功后页码为已加载页的下一页
				pageIndexGlobal = pageIndex + 1;
				rest = "OK";
			}
			return rest;
		}
		
		//运行在UI线程中，所以可以直接操作UI元素  
		@Override
		protected void onPostExecute(String result) 
		{
			// Any error text from the raw response takes precedence and stops all list changes.
			String info_tip = CommonTool.dealNetworkError(jsonArtListData);		
	        // 停止刷新ui
	        mPullToRefreshListVeiw.onRefreshComplete();	
			if(info_tip!=null)
			{
				// 始终显示		
				CommonTool.showToastTip(getApplicationContext(),info_tip);
			}
			else
			{
		        // artAllCount comes from dealArtAllCount in getData, and it is also zero when the
		        // response could not be parsed.
		        if(artAllCount==0)
		        {
		        	// 显示缺省页面
		        	defaultC.setVisibility(View.VISIBLE);
		        	CommonTool.showToastTip(getApplicationContext(),"分类文章列表为空!");
		        	return ;
		        }	        
		        defaultC.setVisibility(View.GONE);
				// isNetWorkError separates a server that has no further rows from a failed fetch.
				if(artList == null || artList.isEmpty())
				{
					// No more data
					// 服务器上无数据
					if(!isNetWorkError)
					{
						CommonTool.showToastTip(getApplicationContext(),"没有更多数据!");				
		        	}
					else
					{
						//网络错误
						CommonTool.showToastTip(getApplicationContext(),"获取更多分类文章列表出错，请点击菜单键刷新后重试!");
					}
					return;
				}
				// On refresh both lists are emptied, so page zero replaces the rows instead of
				// extending them.
				if(mIsRefresh)
				{
					// 下拉刷新 先清空
					if(mArtListNewData!=null)
					{
						mArtListNewData.clear();			
					}
					if(mArtListIdData!=null)
					{
						mArtListIdData.clear();			
					}
				}
				// Each article's favorite flag is reset to 0. Its id is added only when contains,
				// which relies on ArticleId's equals, finds no match.
				int intArtListLength = artList.size();
				for(int i=0;i<intArtListLength;i++)
				{
					Article art = artList.get(i);
					art.setArt_is_fav_show(0);
					// 存id
					ArticleId artid = new ArticleId();
					artid.setArt_id(art.getArt_id());
					if(!mArtListIdData.contains(artid))
					{
						mArtListIdData.add(artid);						
					}
				}
				// Appending to the adapter's own list and notifying it shows the new rows without
				// creating a new adapter.
				mArtListNewData.addAll(artList);//将artList加入到mArtListNewData中
				articleListAdapter.notifyDataSetChanged();	
				int artCurListCount = artList.size();
				// pageIndex为0(第一页)时滚动到第一条
				if(pageIndex==0)
				{
					// A first page scrolls to the top; later pages keep the current scroll
					// position.
					articleListView.setSelection(0);
				}
				if(pageIndex>0)
				{
					if(artAllCount==articleListView.getCount()-1)
					{
						// 不做处理
					}						
				}
				
				if(artAllCount>=pagePerCount && artCurListCount<pagePerCount)
				{
					// 不做处理
				}
			}
		}
		
		//运行在UI线程中，所以可以直接操作UI元素  
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
		}

		//运行在UI线程中，所以可以直接操作UI元素   
		@Override
		protected void onProgressUpdate(Integer... values) 
		{
		}
	}
	
	protected void setProgressBar(int progressState)
	{
		// 0 hides the loading layout and shows the tree, 1 does the reverse, and other values
		// change nothing.
		switch(progressState)
		{
			case 0:
				
				right_progressBar.setVisibility(View.GONE);
				right_progressBar_Tip.setVisibility(View.GONE);	
				right_layout_Progress.setVisibility(View.GONE);
				right_expandCatList.setVisibility(View.VISIBLE);
		 
				break;
			case 1:
				
				right_progressBar.setVisibility(View.VISIBLE);
				right_progressBar_Tip.setVisibility(View.VISIBLE);	
				right_layout_Progress.setVisibility(View.VISIBLE);
				right_expandCatList.setVisibility(View.GONE);
				break;
			default:
				break;
		}
	}
	
	protected void setCatExpandableListLV(ExpandableListView expandList) {
		// Posted through handler because callers run on the loading thread and views must be
		// changed on the UI thread.
		handler.post(new Runnable()
		{						
			@Override							
			public void run() 
			{								
				// The two error strings only produce a toast; any other non-empty body binds an
				// adapter over the shared lists.
				if (jsonDataCatList != null
				&& !TextUtils.isEmpty(jsonDataCatList) ) 
				{
					if (TextUtils.equals(jsonDataCatList, "NETWORK_ERROR")
							|| TextUtils.equals(jsonDataCatList, "NETWORK_NOT_CONNECT")) 
					{
						// 网络错误
						CommonTool.showToastTip(ArticleListActivity.this, CommonTool.dealNetworkError(jsonDataCatList));
					}
					else
					{
						Log.d("fresh", "fresh 目录");
						apater = new SiteCategoryListApater(ArticleListActivity.this,ArticleListActivity.this.getApplicationContext(), Constant.right_group,Constant.right_child);
						right_expandCatList.setChoiceMode(ExpandableListView.CHOICE_MODE_SINGLE);
						right_expandCatList.setAdapter(apater);//设置adapter				
					}
				}		
				
				// The tree is rebound whenever groups exist, and the loading bar below is hidden
				// in every case, errors included.
				if(Constant.right_group != null 
				&& Constant.right_group.size() > 0) 
				{
					Log.d("fresh", "fresh 目录");
					apater = new SiteCategoryListApater(ArticleListActivity.this,ArticleListActivity.this.getApplicationContext(), Constant.right_group,Constant.right_child);
					right_expandCatList.setChoiceMode(ExpandableListView.CHOICE_MODE_SINGLE);
					right_expandCatList.setAdapter(apater);//设置adapter
					
				}		
				// 隐藏等待条，显示目录
				setProgressBar(0);
			}						
		}); 
	}
	
	/**
	 * Runs on the worker thread from loadCategoryList and fills Constant.right_group and
	 * Constant.right_child in two passes over the value array. The first pass collects the groups,
	 * those with parent_id 0, and the second puts each child into its parent's slot. For example,
	 * A with id 7 and parent 0, B with id 9 and parent 7, and C with id 4 and parent 0 give groups
	 * A at 0 and C at 1 with slots [null, null]. B then lands in slot 0 as [B], while C keeps
	 * null.
	 */
	private void initData()
	{
		jsonDataCatList = CommonTool.getDataFromUrl(this.category_Url,this);
		try 
		{
			// A null body or NETWORK_ERROR adds nothing to either list.
			if(jsonDataCatList == null || TextUtils.equals(jsonDataCatList, "NETWORK_ERROR"))
			{
				// 网络错误
				return ;
			}
			JSONObject jobject = new JSONObject(jsonDataCatList);					
			if(jobject!=null)
			{
				JSONArray articleClassArray = jobject.getJSONArray("value");	
				// An empty value array means no categories; dealNetworkError decides between its
				// own tip and the generic one.
				if(articleClassArray==null || articleClassArray.length()<=0)
				{
					String info_tip = CommonTool.dealNetworkError(jsonDataCatList);
					if(info_tip!=null)
					{
						CommonTool.showToastTip(getApplicationContext(),info_tip);
					}
					else
					{
						// 数据有（网络正常），但是没有分类
						CommonTool.showToastTip(getApplicationContext(),"获取分类出错，请点击菜单键刷新后重试");
					}
					return;
				}
				
				int groupindex = -1; 
				//存放一级分类id和分组顺序号（index）
				Map<String,String> hmGroupIndex = new HashMap<String, String>();
				Map<String,String> hmClassArrayIndex = new HashMap<String, String>();
				
				//创建父集
				for(int i=0;i<articleClassArray.length();i++)
				{
					JSONObject articleClassParent =(JSONObject) articleClassArray.get(i);
										
					int catParentID = articleClassParent.getInt("parent_id");
					String catName = articleClassParent.getString("category_name");
					int catID = articleClassParent.getInt("id");
					int catBaikeID = articleClassParent.getInt("baike_id");
					int catStatus = articleClassParent.getInt("status");
					
					// parent_id为0的是一级分类
					if(articleClassParent.getString("parent_id").equals("0"))
					{
						// groupindex counts groups only, so it differs from the array position i
						// once a child sits between groups.
						groupindex++;
						
						/**=============group树节点赋值==============*/
						 SiteCategoryListApater.TreeNode gtNode = new SiteCategoryListApater.TreeNode();
						 gtNode.catname = catName;
						 gtNode.baikeId = catBaikeID;
						 gtNode.id = catID;
						 // 父id正常应该等于0
						 gtNode.parentId = catParentID;
						 gtNode.status = catStatus;
						 
						 Constant.right_group.add(gtNode);
						 // Keys are the group's id as a string, so the second pass can look up a
						 // child's parent_id.
						 hmGroupIndex.put(String.valueOf(catID), String.valueOf(groupindex));       
						 hmClassArrayIndex.put(String.valueOf(catID), String.valueOf(i));    
					}
				}
				// 每个父集对应一个子集
				int childSize = hmGroupIndex.size();
				// One null slot per group, so set(groupindex, ...) in the second pass never goes out of
				// range. Groups that end up with no children keep the null.
				for(int labelIndex=0;labelIndex<childSize;labelIndex++)
				{
					Constant.right_child.add(null);            	 
				}	
				 
				
				// 	创建子集
				for(int i=0;i<articleClassArray.length();i++)
				{
					JSONObject articleClassChild =(JSONObject) articleClassArray.get(i);
										
					int catParentID = articleClassChild.getInt("parent_id");
					String catName = articleClassChild.getString("category_name");
					int catID = articleClassChild.getInt("id");
					int catBaikeID = articleClassChild.getInt("baike_id");
					int catStatus = articleClassChild.getInt("status");
														 
					 //二级分类
					 // index字符串
					 String key2= String.valueOf(catParentID);
					 // A null lookup means parent_id names no group. Entries whose parent is
					 // itself a child are skipped, and so are the groups themselves unless some
					 // group has id 0.
					 String groupPos = hmGroupIndex.get(key2);
					 if(groupPos!=null)
					 {
						//匹配到子集，将子集放入数组的对应父节点中
						groupindex = Integer.parseInt(groupPos);
						List<SiteCategoryListApater.TreeNode> itemChild = Constant.right_child.get(groupindex);//已有的儿子
			        	 
						 // 子类别
						 SiteCategoryListApater.TreeNode tb = new SiteCategoryListApater.TreeNode();
						 tb.catname = catName;
						 tb.baikeId = catBaikeID;
						 tb.id = catID;
						 // 父id
						 tb.parentId = catParentID;
						 tb.status = catStatus;
	            	 
		            // A group's first child replaces the null slot with a new list, and later
		            // children append to it in array order.
		            if (itemChild == null) 
		            {
		            	List<SiteCategoryListApater.TreeNode> itemChild1 = new ArrayList<SiteCategoryListApater.TreeNode>();
		            	//第一次进来itemChild为空，所以新建一个list，用来存放tb这个子集。
	            	 
		            	if(itemChild1.size() == 0)
		            	{
		            		itemChild1.add(tb);
		            	}	            	 	            	 
	            	 
	            	 //把每个二级菜单加入到父集的list集合中
		            	Constant.right_child.set(groupindex, itemChild1);
		            } 
		            else 
		            {
		            	//itemChild不为空，说明同父id已经存在有一个或多个，直接添加元素tb到这个list即可。
		            	itemChild.add(tb);
		            }
		        }
	        }
		}
		
		}
		catch (JSONException e) 
		{
			// Only JSON errors are caught here. Other exceptions reach the catch in
			// loadCategoryList.
			// Groups parsed before the error keep one child slot each, as the clicks index
			// right_child by group.
			while(Constant.right_child.size() < Constant.right_group.size())
			{
				Constant.right_child.add(null);
			}
			Log.e(SiteCategoryListActivity.class.getName(), e.getMessage(), e.fillInStackTrace());// 打印错误日志
		    CommonTool.showToastTip(getApplicationContext(),"获取分类出错，请点击菜单键刷新后重试");			
		}

	}
      
  	private void loadCategoryList() 
  	{
  		// Clears leftover row views before the tree is hidden and refilled.
  		if(right_expandCatList.getChildCount()>0)
  		{
  			right_expandCatList.removeAllViewsInLayout();
  		}
  		
		//1 首先隐藏可扩展分类的ListView，显示正在加载条
  		setProgressBar(1);
  		
  		new Thread(new Runnable() 
  		{
			@Override
			public void run() 
			{
				try
				{
					initData();
				}
				catch (Exception e) 
				{
					Log.e(this.getClass().getName(), e.getMessage(), e);// 打印错误日志
				} 
				// Reached after success or after any exception caught above, so the loading bar is
				// swapped for the tree either way.
				setCatExpandableListLV(right_expandCatList);						
			}
		}).start();		
	}

	@Override
	public void onClick(View v) 
	{
		
	}
	
	@Override
	public void onResume() 
	{
		super.onResume();
		// Stores this instance in mArticleListActivity on each resume.
		mArticleListActivity = this;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent e) 
	{
		return super.onKeyDown(keyCode, e);
	}

	@Override
	public void onStop() 
	{
		super.onStop();
	}

	@Override
	public void onDestroy() 
	{
		super.onDestroy();
	}

}
