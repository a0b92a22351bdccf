/*
 * Shows a two-level category tree for the id read from the app_baike_id string resource and opens
 * the article list for the category the user taps. onCreate builds the title bar, derives the list
 * URL in initSystemPara and calls reloadUI. When the network check passes, reloadUI shows the
 * progress views and starts a worker thread. That thread fills group and child in initData, then
 * setCatExpandableListLV posts back to the main thread to attach the adapter and hide the progress
 * views. The click listeners read group and child, which must line up one slot per group, with a
 * null slot meaning the group has no sub-items.
 */
package com.vallavex.qiye.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ExpandableListView.OnGroupExpandListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallavex.qiye.adapter.SiteCategoryListApater;
import com.vallavex.qiye.adapter.SiteCategoryListApater.TreeNode;
import com.vallavex.qiye.syzx.R;
import com.vallavex.qiye.util.CommonTool;
import com.vallavex.qiye.util.DealDataTool;
import com.vallavex.qiye.util.UITool;
import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 企业内容子分类列表
 * @see ExpandableListView
 */
public class SiteCategoryListActivity extends Activity{

	/**适配器*/
	private SiteCategoryListApater apater;
	
	/**父*/
	List<TreeNode> group = null;  
    /**子列表*/  
    List<List<TreeNode>> child = null;
    /**分类列表*/
    ExpandableListView expandCatList;
    /***ProgressBar*/
    private View progressBar;
    /**进度条文字提示*/
    private View progressBarTip;
    /**ProgressBar父view*/
    private View layout_progress;
    /**
     * Request code passed to the network check in reloadUI; when a result with this code comes
     * back, onActivityResult runs reloadUI again.
     */
    final int mRequestCode=10002;
    /**分类检索参数*/
    String catListPara;
    /**
     * Created while onCreate runs on the main thread, so runnables posted from the loading thread
     * run on the main thread.
     */
    Handler handler=new Handler();
    /*分类列表接口地址*/
    String urlCatList=null;
    /* 数据json格式*/
    String jsonDataCatList=null;
    /**缓存周期，168小时，7天*/
    int cacheCatListHours=7*24;
    /**百科ID*/
    int app_baike_id;
    /**百科名称*/
    String mBaikeName;
    /*广告图像*/
	ImageView mIVAd = null;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.article_category_list);
        try{
        	// A non-numeric resource value is treated like 0, which stops onCreate below.
        	app_baike_id = Integer.parseInt(getString(R.string.app_baike_id));
        } catch(NumberFormatException ex) {
        	app_baike_id = 0;
        }
        // Returning here leaves the title bar, listeners and loading unset, so the screen keeps
        // only its bare layout.
        if(app_baike_id == 0) {
        	CommonTool.showToastTip(getBaseContext(), "参数传递失败");
        	return;
        }
        mBaikeName = getString(R.string.app_name);
		/*导航栏*/
        LinearLayout viewNavbarLayout = (LinearLayout) findViewById(R.id.layout_nav);
        viewNavbarLayout.setVisibility(android.view.View.VISIBLE);
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout layout = (LinearLayout) layoutInflater.inflate(
				R.layout.nav_bar, null);
        
		 /*********************************无按钮导航栏及标题*************************************************/
        View viewNavbarIndexLayout = layout.findViewById(R.id.layout_nav_no_button);
    	// The view is detached from the inflated bar first because a view can have only one
    	// parent; adding it while still attached would throw IllegalStateException.
    	layout.removeView(viewNavbarIndexLayout);
    	viewNavbarLayout.addView(viewNavbarIndexLayout);
    	TextView titleView = (TextView) viewNavbarIndexLayout.findViewById(R.id.txt_nav_title);
    	titleView.setText("企业介绍");
   	 	/*********************************无按钮导航栏及标题*************************************************/
        
        expandCatList = (ExpandableListView) findViewById(R.id.article_category_expandableListView);
        progressBar=findViewById(R.id.article_category_loading_pb);
        progressBarTip=findViewById(R.id.article_category_loading_tip);
        layout_progress=findViewById(R.id.article_category_layout_progress);
        // Must run before reloadUI, because initData reads the urlCatList that this sets.
        initSystemPara();
        // The list listeners are registered whatever the network; with none, reloadUI offers the
        // network settings (request mRequestCode, see onActivityResult).
        reloadUI();
        
        expandCatList.setOnGroupClickListener(new OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				parent.setSelector(R.drawable.group_selected);
				boolean isClicked=false;
				//没有子项的组直接进入文章列表
				if(child.get(groupPosition)==null){
					isClicked=true;
				}
				if(isClicked){
					int catID=group.get(groupPosition).id;
					String catName=group.get(groupPosition).catname;
					goToArtList(catID,catName);
					
				}
				return isClicked;  
			}  
        });  
  
        expandCatList.setOnChildClickListener(new OnChildClickListener() {  
  
            //点击二级列表  
            @Override  
            public boolean onChildClick(ExpandableListView parent, View v,  
                    int groupPosition, int childPosition, long id) {  
            	// Sub-items with an id of 0 or less do nothing; returning false leaves the default
            	// handling.
            	int catID=child.get(groupPosition).get(childPosition).id;
            	if(catID>0){
	            	String catName=child.get(groupPosition).get(childPosition).catname;
	            	goToArtList(catID,catName);
            	}
                return false;  
            }  
        });  
        
        //分组展开时
        expandCatList.setOnGroupExpandListener(new OnGroupExpandListener() {
			
			@Override
			public void onGroupExpand(int groupPosition) {
				//关闭其它所有组
				int count=apater.getGroupCount();
				for(int i=0;i<count;i++){
					if(groupPosition!=i){
						expandCatList.collapseGroup(i);
					}
				}
				
			}
		});
    }//end onCreate(Bundle savedInstanceState)
    @Override
	public void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause in onPause, so each visible period of the screen is
		// reported.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {

		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	/**
	 * 设置进度条和列表
	 * @param type 0，完成，1正在加载
	 */
	protected void setProgressBar(int type){
		// Any other type value leaves all the views unchanged.
		switch(type){
		//完成
		case 0:
			progressBar.setVisibility(android.view.View.GONE);
			progressBarTip.setVisibility(android.view.View.GONE);
			layout_progress.setVisibility(android.view.View.GONE);
			expandCatList.setVisibility(android.view.View.VISIBLE);
			break;
		//正在加载
		case 1:
			progressBar.setVisibility(android.view.View.VISIBLE);
			progressBarTip.setVisibility(android.view.View.VISIBLE);
			layout_progress.setVisibility(android.view.View.VISIBLE);
			expandCatList.setVisibility(android.view.View.GONE);
			break;
		}
	}
	/**
	 * 跳转到文章列表页面
	 * @param catID
	 * @param catName
	 */
	private void goToArtList(int catID,String catName){
		String artCountStr=getString(R.string.site_article_list_per_count);
		// The page size comes from a string resource; a non-numeric value throws
		// NumberFormatException here, which is not caught.
		int artCount=Integer.parseInt(artCountStr);
		String artListCheckPara="category_id="+catID+"&baike_id="+app_baike_id+"&start="+0+"&limit="+artCount;
		DealDataTool.getSiteIntefaceURL(2, artListCheckPara);
		// The activity only starts when this check passes.
		if(CommonTool.checkNetWorkStatusWithoutNetSetting(this)){
			// Only the category id goes into artListPara; the id and name read in onCreate go as
			// separate extras. Request code 0 differs from mRequestCode, so returning from the
			// article list does not reload.
			String artListPara="category_id="+catID;
			Intent articleListIntent = new Intent();
			Bundle bundle=new Bundle();
			articleListIntent.setClass(this, SiteCategoryArticleListActivity.class);
			bundle.putString("artListPara", artListPara);
			//设置分类名称
			bundle.putString("artCatName", catName);
			//设置百科ID
	        articleListIntent.putExtra("baike_id", app_baike_id);
	        //百科名称
	        articleListIntent.putExtra("baike_name",mBaikeName);
			articleListIntent.putExtras(bundle);
			startActivityForResult(articleListIntent,0);
		}
	}
	/**
	 * 设置适配器
	 * @param expandList
	 */
	protected void setCatExpandableListLV(final ExpandableListView expandList) {
		//设置适配器。
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Null data, empty data and either error marker all skip the adapter; the progress
				// views are hidden on every path.
				if(jsonDataCatList!=null&&!TextUtils.isEmpty(jsonDataCatList)){
					if(TextUtils.equals(jsonDataCatList,"NETWORK_ERROR")||TextUtils.equals(jsonDataCatList,"NETWORK_NOT_CONNECT")){
						CommonTool.showToastTip(SiteCategoryListActivity.this,CommonTool.dealNetworkError(jsonDataCatList));	
					}
					else{
						apater=new SiteCategoryListApater(SiteCategoryListActivity.this, SiteCategoryListActivity.this, group, child);
						expandCatList.setChoiceMode(ExpandableListView.CHOICE_MODE_SINGLE);
						expandCatList.setAdapter(apater);
						expandCatList.setGroupIndicator(getResources().getDrawable(R.drawable.icon_group_indicator_blue));
				     	// This later call overrides the drawable set just before it, so groups
				     	// show no indicator.
				     	expandCatList.setGroupIndicator(null); 
				     	expandCatList.setSelector(R.drawable.group_selected);
					}
				}
				setProgressBar(0);
			}
		});	
	}
    private void initData() {
        // Each load builds new lists, and the adapter created afterwards is given these lists.
        group = new ArrayList<TreeNode>();
        child=new ArrayList<List<TreeNode>>();
        jsonDataCatList=CommonTool.getDataFromUrl(urlCatList, this);
        try{
        	// Only the "NETWORK_ERROR" marker is filtered here. Any other text that is not a JSON
        	// object makes the constructor throw JSONException, which is handled by the catch
        	// below.
        	if(jsonDataCatList!=null&&!TextUtils.equals(jsonDataCatList, "NETWORK_ERROR")){
		        JSONObject jobject = new JSONObject(jsonDataCatList); 
		        if(jobject!=null){
		        	// getJSONArray throws JSONException when "value" is missing or is not an
		        	// array.
		        	JSONArray articleClassArray = jobject.getJSONArray("value");
		        	
		        	// Two passes. The first collects items whose parent_id is "0" as groups and
		        	// maps each group's id to its position. The second attaches every item whose
		        	// parent_id is a group id. Example: items {id 5, parent 0}, {id 9, parent 5},
		        	// {id 7, parent 0} give group [5, 7], the map {5→0, 7→1} and child [[9],
		        	// null].
		        	if(articleClassArray!=null&&articleClassArray.length()>0){
		        		//组 ID
		        		int groupIndex=-1;
		        		//存放分类ID和组别索引
		        		Map<String,String> hmGroupIndex=new HashMap<String,String>();
		        		Map<String,String> hmClassArrayIndex=new HashMap<String,String>();

		        		//解析组别数据
		        		for(int i=0;i<articleClassArray.length();++i){ 
		        			//处理分类子项
			        		JSONObject articleClassParent = (JSONObject) articleClassArray.get(i);
			        		// getInt throws JSONException when a field is missing or not numeric,
			        		// which ends parsing at that item.
			        		int catParentID=articleClassParent.getInt("parent_id");
			        		String catName=articleClassParent.getString("category_name");
			        		int catID=articleClassParent.getInt("id");
			        		int catBaikeID=articleClassParent.getInt("baike_id");
			        		int catStatus=articleClassParent.getInt("status");
			        		//parentId为0的为组别
			        		if(articleClassParent.getString("parent_id").equals("0")){	

				        		//更新组别索引值
		        				++groupIndex;
		        				//处理组别数据
		        				TreeNode treeNodeGroup = new TreeNode();
		        				treeNodeGroup.catname=catName;
		        				treeNodeGroup.baikeId=catBaikeID;
		        				treeNodeGroup.id=catID;
		        				treeNodeGroup.parentId=catParentID;
		        				treeNodeGroup.status=catStatus;
				        		//更新组别列表数据
	        					group.add(treeNodeGroup);
		        				// A repeated group id overwrites the earlier entry, so its
		        				// sub-items attach to the later group.
		        				hmGroupIndex.put(String.valueOf(catID), String.valueOf(groupIndex));
		        				hmClassArrayIndex.put(String.valueOf(catID), String.valueOf(i));
			        		}
		        		}//end for
		        		//初始化组子项
		        		for(int j=0;j<hmGroupIndex.size();++j){
		        			// One slot per mapped group id, each starting as null; the group click
		        			// listener treats null as "no sub-items".
		        			child.add(null);
		        		}
		        		//解析分类子项
		        		for(int i=0;i<articleClassArray.length();++i){ 
		        			//处理分类子项
			        		JSONObject articleClassChild = (JSONObject) articleClassArray.get(i);
			        		int catParentID=articleClassChild.getInt("parent_id");
			        		String catName=articleClassChild.getString("category_name");
			        		int catID=articleClassChild.getInt("id");
			        		int catBaikeID=articleClassChild.getInt("baike_id");
			        		int catStatus=articleClassChild.getInt("status");
			        		//根据parentId查找组别
			        		//取ID
			        		String strCatParentID=String.valueOf(catParentID);
		        			//拿到组别索引值
		        			String strNumGroupIndex=hmGroupIndex.get(strCatParentID);
		        			// Items whose parent is not a group are skipped, including the groups
		        			// themselves (parent 0) and any deeper levels, so the tree has only
		        			// two levels.
		        			if(strNumGroupIndex!=null){	
		        				groupIndex=Integer.parseInt(strNumGroupIndex);
		        				List<TreeNode> itemChild=child.get(groupIndex);
			        			//处理二级列表数据
		        				TreeNode treeNodeChild = new TreeNode();
		        				treeNodeChild.catname=catName;
			        			treeNodeChild.baikeId=catBaikeID;
			        			treeNodeChild.id=catID;
			        			treeNodeChild.parentId=catParentID;
			        			treeNodeChild.status=catStatus;
			        			//子项列表为空，进行初始化
			        			if(itemChild==null){
			        				List<TreeNode> newItemChild = new ArrayList<TreeNode>();
			        				newItemChild.add(treeNodeChild);
			        				child.set(groupIndex, newItemChild);
			        			}
			        			//子项列表不为空，更新
			        			else{
			        				//更新二级列表数据
			        				itemChild.add(treeNodeChild);
			        			}
		        			}
		        		}//end for
		        	}
		        	else{
		        		//根据数据判断是返回错误信息还是没有数据
						String info_tip=CommonTool.dealNetworkError(jsonDataCatList);
		        		if(info_tip!=null)
		        			CommonTool.showToastTip(getApplicationContext(), info_tip); 
		        		else
		        			CommonTool.showToastTip(getApplicationContext(), "获取分类出错，请点击菜单键刷新后重试"); 
		        	}
		        }
        	}
        }
        catch(JSONException ex){
        	// Groups parsed before the error keep one child slot each, as the clicks index child by
        	// group.
        	while(child.size()<group.size()){
        		child.add(null);
        	}
			// Logs the parse failure; the toast after it tells the user to refresh from the menu
			// key.
			Log.e(SiteCategoryListActivity.class.getName(), ex.getMessage(),ex.fillInStackTrace());
        	CommonTool.showToastTip(getApplicationContext(), "获取分类出错，请点击菜单键刷新后重试"); 
        }
		
    }

	/**
	 * 由其它界面返回至本界面的内容处理
	 * @param requestCode 在哪个界面发出的请求
	 * @param resultCode 是否处理成功的标志
	 * @param data 参数
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//网络连接设置界面
		if(requestCode == mRequestCode) {
			//刷新UI
			reloadUI();
		}
	}
	/**
	 * 重装载应用逻辑及UI
	 */
	public void reloadUI() {
		// When the check fails, nothing is loaded and the progress views keep their current state.
		if(CommonTool.checkNetWorkStatus(this, mRequestCode)) {
			//对UI进行清空或还原
			if (expandCatList.getChildCount()>0) {
				// Clears the rows of any earlier load before the progress views replace the list.
				expandCatList.removeAllViewsInLayout();
			}			
			setProgressBar(1);
			// Fetching and parsing run off the main thread. Any exception from initData is logged,
			// and setCatExpandableListLV is still called so the progress views are hidden.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						SiteCategoryListActivity.this.initData();
					} catch (Exception ex) {
						Log.e(this.getClass().getName(),ex.getMessage(),ex);
					}
					SiteCategoryListActivity.this.setCatExpandableListLV(expandCatList);
				}
			}).start();
		}
	}
	/**
	 * 初始化应用所需系统变量
	 */
	private void initSystemPara() {
		// Interface type 1 is the category list; goToArtList uses type 2 with the same baike_id
		// parameter.
		catListPara="baike_id="+app_baike_id;
		urlCatList=DealDataTool.getSiteIntefaceURL(1,catListPara);
	}
	/**
	 * 系统按键的处理
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is handed to UITool, and its return value decides whether the event counts
		// as handled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return UITool.onBackButtonPressedAtTabIndex(this);
		}
		return super.onKeyDown(keyCode, event);
	}
}
