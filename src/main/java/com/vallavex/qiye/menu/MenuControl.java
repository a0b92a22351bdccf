/*
 * Builds the side menu view from the menu group and child lists held by the application object and
 * turns clicks into screen changes. The constructor inflates the layout, fetches the lists and
 * then attaches a MenuAdapter and listeners to the ExpandableListView; callers embed the result
 * through getView. Each click resolves to a MenuModle whose type picks the target: an activity
 * looked up by code, an article page or a category list. A static helper loads a JSON object from
 * an asset file.
 */
package com.vallavex.qiye.menu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.vallavex.qiye.activity.About;
import com.vallavex.qiye.activity.ArticleListActivity;
import com.vallavex.qiye.activity.BookQiyeActivity;
import com.vallavex.qiye.activity.BranchStoreListActivity;
import com.vallavex.qiye.activity.CalculatorPage;
import com.vallavex.qiye.activity.CarPhonesActivity;
import com.vallavex.qiye.activity.EnterpriseIntroActivity;
import com.vallavex.qiye.activity.EnterpriseQualificationActivity;
import com.vallavex.qiye.activity.EnterpriseTelPageActivity;
import com.vallavex.qiye.activity.IndexActivity;
import com.vallavex.qiye.activity.LoginActivity;
import com.vallavex.qiye.activity.QiyeMapByServerActivity;
import com.vallavex.qiye.activity.SiteArticleViewActivity;
import com.vallavex.qiye.activity.SiteCategoryArticleListActivity;
import com.vallavex.qiye.activity.VipActivity;
import com.vallavex.qiye.activity.WeatherActivity;
import com.vallavex.qiye.activity.WendaQuestionListActivity;
import com.vallavex.qiye.syzx.R;
import com.vallavex.qiye.util.ApplicationEx;
import com.feedback.UMFeedbackService;
import com.welnetro.share.MoreActivity;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class MenuControl {
	
	/**
	 * Maps type-1 menu codes to the activity they open; "800" is kept with a null class because
	 * gotoOtherActivity handles it separately.
	 */
	private static final HashMap<String, Class> activityMap = new HashMap<String, Class>() {
        {
            put("100", IndexActivity.class);
            put("200", ArticleListActivity.class);
            put("300", QiyeMapByServerActivity.class);

            put("401", WendaQuestionListActivity.class);            
            put("402", BookQiyeActivity.class);
            put("403", EnterpriseTelPageActivity.class);
            
            put("501", EnterpriseIntroActivity.class);
            put("502", BranchStoreListActivity.class);
        	put("503", EnterpriseQualificationActivity.class);
        	            
            put("600", VipActivity.class);    
            
            put("700", LoginActivity.class);
            put("800", null);//意见反馈
            
            put("900", About.class);
            put("1000", MoreActivity.class);
            
            put("1101", WeatherActivity.class);
            put("1102", CalculatorPage.class);
            put("1103", CarPhonesActivity.class);            
        }
	};	
	LayoutInflater mInflater;
	private ExpandableListView mExpandableListView = null;
	List<MenuModle> menuGroup = null;
	List<List<MenuModle>> menuChild = null;
	Activity mContext;
	View menuView;
	public MenuControl(Activity context){
		mContext = context;
		menuView= LayoutInflater.from(context).inflate(R.layout.menucontrol, null);
		// The lists must be read before initWidget, which hands them to the adapter.
		ApplicationEx app = (ApplicationEx)mContext.getApplication();
		menuGroup = app.getMenuGroup();
		menuChild = app.getMenuChild();
		initWidget();
	}
	
	private void initWidget() {
		mExpandableListView =  (ExpandableListView) menuView.findViewById(R.id.menucontrol_expandableListView);
		mExpandableListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// Rows are inflated with the application context rather than the activity.
		MenuAdapter adapter = new MenuAdapter(mContext.getApplicationContext(), menuGroup, menuChild);
		mExpandableListView.setAdapter(adapter);
		setListener_ExpandableListView(adapter);
	}

	private void setListener_ExpandableListView(final MenuAdapter adapter) {
		mExpandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				boolean returnValue = false;
				// A group with no children acts as a menu entry itself: it navigates and returns
				// true so the list does not try to expand it. Otherwise it returns false, which
				// lets the default expand or collapse happen.
				if (menuChild.get(groupPosition).size() == 0) {
					MenuAdapter adapter = (MenuAdapter) parent.getExpandableListAdapter();
					MenuModle group = (MenuModle) adapter.getGroup(groupPosition);
					gotoOtherActivity(group);
					returnValue = true;
				}
				return returnValue;
			}

		});
		
		mExpandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				MenuAdapter adapter = (MenuAdapter) parent.getExpandableListAdapter();
				MenuModle child = (MenuModle) adapter.getChild(groupPosition, childPosition);
				gotoOtherActivity(child);
				return true;
			}
		});
		// keep only one group expanded at a time
		mExpandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			@Override
			public void onGroupExpand(int groupPosition) {
				int count = adapter.getGroupCount();
				for (int i = 0; i < count; i++) {
					if (groupPosition != i) {
						mExpandableListView.collapseGroup(i);
					}
				}
			}
		});
		// Opens the group at position 5 at start-up, and the expand listener collapses the rest;
		// this needs the menu to have at least six groups.
		mExpandableListView.expandGroup(5);
	}

	public View getView(){
		
		return menuView;
	}
	
	/**
	 * Type 1 opens the activity mapped to the code and passes the menu name, or opens the feedback
	 * screen for "800"; codes that are unmapped or mapped to null do nothing. Type 2 opens one
	 * article by article_id and type 3 opens an article list by category_id, both with the name.
	 * Any other type, such as a sub-menu group, is ignored.
	 */
	private void gotoOtherActivity(MenuModle menu){
		switch(menu.getType()){
		case 1:
			// Type-1 entries need a non-null code, since equals is called on it.
			if(menu.getCode().equals("800")){
				UMFeedbackService.openUmengFeedbackSDK(mContext);
			}else{			
				if(activityMap.get(menu.getCode())!=null){
					Intent intent=new Intent();  
		        	intent.setClass(mContext, activityMap.get(menu.getCode()));              
		        	intent.putExtra("name", menu.getName());
		        	mContext.startActivity(intent);			
				}
			}
			break;
		case 2:
    		Intent intent2=new Intent();
    		intent2.setClass(mContext, SiteArticleViewActivity.class);              
    		intent2.putExtra("name", menu.getName());
    		intent2.putExtra("article_id", menu.getArticle_id());
    		mContext.startActivity(intent2);
			break;
		case 3:
        	Intent intent3=new Intent();
        	intent3.setClass(mContext, SiteCategoryArticleListActivity.class);              
        	intent3.putExtra("name", menu.getName());
        	intent3.putExtra("category_id", menu.getCategory_id());
        	mContext.startActivity(intent3);
			break;
		default:
			break;
		}
	}
	
    /**
     * Reads the whole asset, joining lines without separators, and parses it as one JSON object. A
     * missing file, a read error or invalid JSON yields null rather than an exception.
     */
    public static JSONObject readAssetsFile(Context context,String fileName){
    	StringBuilder buffer=new StringBuilder();
    	JSONObject json=null;
        try {
            InputStream is = context.getAssets().open(fileName);
            // InputStreamReader uses the platform default charset, which is UTF-8 on Android.
            BufferedReader reader=new BufferedReader(new InputStreamReader(is));
            String line="";
            while((line=reader.readLine())!=null){
            	buffer.append(line);
            }
            is.close(); 
            json = new JSONObject(buffer.toString());
        } catch (Exception e) {
        	json = null;
            e.printStackTrace();
        }
        return json;
    } 	
}
