/*
 * Hosts a slide-out menu (an expandable list on the left) and a TabHost of embedded activities on
 * the right, both placed inside a SlidingView. init turns the application's menu groups and
 * children into tabs, each launching the activity class chosen from the menu item's type and code.
 * Group and child click handlers pick the tab by a computed tag, swap the sliding view's
 * right-hand panel according to the item's code, and slide the main panel back into view. Static
 * references set during onCreate let the static methods goMainActivity, goIndexActivity and
 * notifyOnChange drive the menu by simulating clicks; they do nothing until init has set
 * mExpandableListView.
 */
package com.vallavex.qiye.activity;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;

import com.vallavex.qiye.menu.MenuAdapter;
import com.vallavex.qiye.menu.MenuModle;
import com.vallavex.qiye.syzx.R;
import com.vallavex.qiye.tools.AppConnect;
import com.vallavex.qiye.tools.AppLog;
import com.vallavex.qiye.util.ApplicationEx;
import com.vallavex.qiye.util.CommonTool;
import com.vallavex.qiye.util.UITool;
import com.vallavex.qiye.view.ArticleListMuluView;
import com.vallavex.qiye.view.BranchStoreCityView;
import com.vallavex.qiye.view.CityListLayout;
import com.vallavex.qiye.view.SlidingView;
import com.feedback.UMFeedbackService;
import com.feedback.ui.SendFeedback;
import com.welnetro.share.MoreActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TabActivity extends ActivityGroup {

	/**
	 * Numeric forms of the menu codes; menu items carry their code as a string, so the matching
	 * keys in activityMap are these same values written as text.
	 */
	public static final int Index_Activity = 100;

	public static final int ArticleList_Activity = 200;

	public static final int QiyeMapByServer_Activity = 300;

	public static final int WendaQuestionList_Activity = 401;

	public static final int BookQiye_Activity = 402;

	public static final int EnterpriseTelPage_Activity = 403;

	public static final int EnterpriseIntro_Activity = 501;

	public static final int BranchStoreList_Activity = 502;

	public static final int EnterpriseQualification_Activity = 503;

	public static final int Vip_Activity = 600;
	
	public static final int Login_Activity = 700;
	
	public static final int Fankui = 800;
	
	public static final int About = 900;
	public static final int More_Activity = 1000;
	public static final int Weather_Activity = 1101;
	
	public static final int CalculatorPage=1102;
	public static final int CarPhones_Activity=1103;
	
	
	
	/**
	 * Milliseconds before the first panel toggle after launch, since sendMessageDelayed takes its
	 * delay in milliseconds.
	 */
	private static final long FLIPTIME = 1000;

	/**
	 * Resolves type-1 menu items by their string code; a code with no entry yields null, so init
	 * adds no tab for that item.
	 */
	private static final HashMap<String, Class> activityMap = new HashMap<String, Class>() {
		{
			put("100", IndexActivity.class);
			put("200", SiteCategoryArticleListActivity.class);
			put("300", QiyeMapByServerActivity.class);
			put("401", WendaQuestionListActivity.class);
			put("402", BookQiyeActivity.class);
			put("403", EnterpriseTelPageActivity.class);
			put("501", EnterpriseIntroActivity.class);
			put("502", BranchStoreListActivity.class);
			put("503", EnterpriseQualificationActivity.class);
			put("600", VipActivity.class);
			put("700", LoginActivity.class);
			put("800",SendFeedback.class);//反馈
			put("900",About.class);//关于
			put("1000", MoreActivity.class);//更多
			put("1101", WeatherActivity.class);
			put("1102", CalculatorPage.class);
			put("1103", CarPhonesActivity.class);
		}
	};
	/**
	 * The live instance, kept so the static methods can set the instance flags startApp and
	 * refreshIndex.
	 */
	private static TabActivity this_;
	private static TabHost tabHost;
	/**
	 * Toggles the sliding view on the main thread; the click handlers post to it once, delayed by
	 * FLIPTIME, on the first navigation after launch.
	 */
	private static Handler mHandler;
	public static SlidingView slidingView;
	private static View leftView;
	/**
	 * Group and child opened at startup; goMainActivity passes firstTab straight to
	 * performItemClick as a flat list position, which for the default 0 is the first group row.
	 */
	public static int firstTab = 0, childTab = 0;// 默认每一个组里面的都是0
	/**
	 * Group and child of the index page; an indexTab of -1 means unset, and goIndexActivity then
	 * does nothing.
	 */
	public static int indexTab = -1, indexChildTab = -1;
	private static ExpandableListView mExpandableListView = null;
	/**
	 * Every generated tag in creation order, including tags for items whose activity class was
	 * null and so got no tab.
	 */
	private ArrayList<String> tabTags = null;
	private Context mContext = null;
	List<MenuModle> menuGroup = null;
	List<List<MenuModle>> menuChild = null;

	/**
	 * Set by goIndexActivity and cleared by the next click handler that consumes it, which also
	 * sends message 1 to IndexActivity's handler.
	 */
	private boolean refreshIndex = false;
	/** 标识是否需要跳转到默认Tab */
	private boolean startApp = true;

	/** 标识是否是第一次启动这个APP */
	private boolean firstStartApp = true;

	/** 当前执行的组 */
	private int nowGroupPositon = -1;

	/** 当前执行的儿子 */
	private int nowChildPositon = -1;

	// 当前选择的菜单
	MenuModle currentMenu = null;

	boolean isPerform = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Must exist before init, because init ends in goMainActivity, whose simulated click posts
		// a delayed message to this handler.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				slidingView.showLeftOrMain();
			}
		};
		mContext = this.getApplicationContext();
		// Assigned before init for the same reason: goMainActivity writes this_.startApp during
		// init.
		this_ = this;
		ApplicationEx app = (ApplicationEx) getApplication();
		// The menu lists are read before init, which builds both the adapter and the tabs from
		// them.
		menuGroup = app.getMenuGroup();
		menuChild = app.getMenuChild();
		init();
		AppLog.enableLogging(true);
		String identifier = CommonTool.getGlobal("User", "userId", this);
		AppConnect.getInstance(this, identifier);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A "notify" extra of true reroutes a relaunch of this activity to the index page.
		if (intent != null) {
			boolean flag = intent.getBooleanExtra("notify", false);
			if (flag) {
				goIndexActivity();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back is always consumed: in sliding state 0 it toggles the panels instead of leaving,
		// and in any other state UITool handles it; other keys go to the default handling.
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			if (slidingView.getNowState() == 0) {
				slidingView.showLeftOrMain();
				flag = true;
			} else {
				flag = true;
				UITool.onBackButtonPressedAtTabIndex(this);
			}
		} else {
			flag = super.onKeyDown(keyCode, event);
		}

		return flag;
	}

	/**
	 * Tags follow the formula groupIndex*100 + childIndex + 1, or groupIndex*100 for a childless
	 * group; for example, group 2 with three children gives "201", "202" and "203", and childless
	 * group 3 gives "300". The click handlers recompute the same formula to select a tab.
	 */
	private void init() {

		tabHost = (TabHost) LayoutInflater.from(mContext).inflate(R.layout.tabhost_main, null);
		// TabHost tabs whose content is an Intent need the ActivityGroup's local activity manager;
		// without this setup, adding such tabs fails.
		tabHost.setup(this.getLocalActivityManager());

		leftView = LayoutInflater.from(mContext).inflate(R.layout.menucontrol, null);
		mExpandableListView = (ExpandableListView) leftView.findViewById(R.id.menucontrol_expandableListView);
		mExpandableListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		MenuAdapter adapter = new MenuAdapter(mContext, menuGroup, menuChild);
		mExpandableListView.setAdapter(adapter);

		setListener_ExpandableListView(adapter);

		Display display = getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();
		// Sized to the full display so the main and left panels can each take the screen.
		slidingView = new SlidingView(mContext, width, height);

		// The tab host becomes the main panel and the menu the left panel; the right panel starts
		// empty and is set later per menu item.
		slidingView.initScreenSize(tabHost, leftView, null, 1);

		setContentView(slidingView);
		tabTags = new ArrayList<String>();
		int size = menuGroup.size();
		// Assumes menuChild holds at least as many lists as menuGroup, since each group index is
		// looked up in it.
		for (int i = 0; i < size; i++) {
			List<MenuModle> menu = menuChild.get(i);

			int ix = i * 100;
			// A null or empty child list makes the group itself a tab.
			if (null != menu && menu.size() > 0) {
				int menusize = menu.size();
				for (int j = 0; j < menusize; j++) {
					int x = ix + j + 1;
					tabTags.add(x + "");

					MenuModle rightMenu = menu.get(j);
					if (null != getActivityClass(rightMenu)) {
						// These extras are what each embedded activity receives; "TabActivity" set
						// to true marks that it runs inside this host.
						Intent intent = new Intent();
						intent.setClass(mContext, getActivityClass(rightMenu));
						intent.putExtra("name", rightMenu.getName());
						intent.putExtra("category_id", rightMenu.getCategory_id());
						intent.putExtra("article_id", rightMenu.getArticle_id());
						intent.putExtra("type", rightMenu.getType());
						intent.putExtra("code", rightMenu.getCode());
						intent.putExtra("TabActivity", true);
						tabHost.addTab(buildTabSpec(x + "", 0, 0, intent));
					}
				}
			} else {
				MenuModle rightMenu = menuGroup.get(i);
				tabTags.add(ix + "");
				if (null != getActivityClass(rightMenu)) {
					Intent intent = new Intent();
					intent.setClass(mContext, getActivityClass(rightMenu));
					intent.putExtra("name", rightMenu.getName());
					intent.putExtra("category_id", rightMenu.getCategory_id());
					intent.putExtra("article_id", rightMenu.getArticle_id());
					intent.putExtra("type", rightMenu.getType());
					intent.putExtra("code", rightMenu.getCode());
					intent.putExtra("TabActivity", true);
					tabHost.addTab(buildTabSpec(ix + "", 0, 0, intent));
				}
			}
		}

		// 跳转到默认Tab
		goMainActivity();
	}

	/**
	 * rs and ri are ignored; the indicator is blank because tabs are switched from the side menu,
	 * not from a tab bar.
	 */
	private TabSpec buildTabSpec(String tag, int rs, int ri, Intent content) {
		return tabHost.newTabSpec(tag).setIndicator("").setContent(content);
	}

	private void setListener_ExpandableListView(final MenuAdapter adapter) {
		mExpandableListView.setOnGroupClickListener(new OnGroupClickListener() {

			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

				MenuModle menu = (MenuModle) parent.getExpandableListAdapter().getGroup(groupPosition);

				// Childless groups behave like leaf items and navigate directly.
				if (menuChild.get(groupPosition).size() == 0) {
					final MenuAdapter adapter = (MenuAdapter) parent.getExpandableListAdapter();

					// Code "700" while logged in asks to log out instead of navigating.
					if (menu.getCode().equals("700") && CommonTool.isLogin(mContext)) {
						showCancelDialog(adapter);
					} else if (nowGroupPositon == groupPosition && !refreshIndex) {

						// Re-clicking the current group with no pending refresh only slides the
						// main panel back.
						slidingView.showMain();

					} else {

						isPerform = true;
						currentMenu = menu;
						// The right-hand panel depends on the code: "502" and "403" get a city
						// picker wired to their activity's handler, "1101" a city list for
						// weather, and "200" or type 3 an article directory. Codes "300" and "800"
						// open a separate screen and return early without changing tab or
						// selection state.
						if (null != menu && !TextUtils.isEmpty(menu.getCode()) && menu.getCode().equals("502")) {//集团店
							BranchStoreCityView mBranchStoreCityView = new BranchStoreCityView(mContext, BranchStoreListActivity.mHandler, 1);
							slidingView.initRightView(mBranchStoreCityView.getView());
							BranchStoreListActivity.mHandler.sendEmptyMessage(BranchStoreListActivity.menuWhat);

						} else if (null != menu && !TextUtils.isEmpty(menu.getCode()) && menu.getCode().equals("403")) {
							BranchStoreCityView mBranchStoreCityView = new BranchStoreCityView(mContext, EnterpriseTelPageActivity.mHandler, EnterpriseTelPageActivity.msgWhat);
							slidingView.initRightView(mBranchStoreCityView.getView());

						}else if (null != menu && !TextUtils.isEmpty(menu.getCode()) && menu.getCode().equals("1101")) {
							//天气
							CityListLayout cityList = new CityListLayout(mContext, WeatherActivity.mHandler, WeatherActivity.CITY_SELECTED);
							slidingView.initRightView(cityList.getView());
						}
						// 切换到地图
						else if (null != menu && !TextUtils.isEmpty(menu.getCode()) && menu.getCode().equals("300")){
							Intent intent = new Intent();
							intent.setClass(TabActivity.this, QiyeMapByServerActivity.class);
							startActivity(intent);
							return true;
						}
						else if (null != menu && !TextUtils.isEmpty(menu.getCode()) && menu.getCode().equals("800")){
							UMFeedbackService.openUmengFeedbackSDK(TabActivity.this);
							return true;
						
						}
						else if ((null != menu && !TextUtils.isEmpty(menu.getCode()) && menu.getCode().equals("200")) || menu.getType() == 3) {
							SiteCategoryArticleListActivity.mHandler.sendEmptyMessage(SiteCategoryArticleListActivity.MSG_RECHECK_INTENT);
							ArticleListMuluView mulu = new ArticleListMuluView(mContext, SiteCategoryArticleListActivity.mHandler, 1);
							slidingView.initRightView(mulu.getView());
						}
						else {
							slidingView.initRightView(null);
						}

						// A pending index refresh is consumed by any ordinary navigation, not only
						// by navigation to the index.
						if (refreshIndex) {
							refreshIndex = false;
							IndexActivity.mHandler.sendEmptyMessage(1);
						}

						nowGroupPositon = groupPosition;
						nowChildPositon = -1;
						// The first navigation after launch toggles the panels after FLIPTIME
						// instead of immediately; later ones only return to main when the panel is
						// not in state 0.
						if (firstStartApp) {
							mHandler.sendMessageDelayed(mHandler.obtainMessage(), FLIPTIME);
							firstStartApp = false;
						} else if (slidingView.getNowState() != 0) {
							slidingView.showMain();
						}

						adapter.setCurrentItem(groupPosition, -1);
						adapter.notifyDataSetChanged();
						// A childless group's tag is its index times 100, e.g. group 3 selects
						// "300".
						tabHost.setCurrentTabByTag("" + (groupPosition * 100));
					}
				} else {
					// Startup path reached through goMainActivity: opens child childTab of
					// firstTab. With both at 0 the tag is 0*100+0+1 = "1".
					if (groupPosition == firstTab && startApp) {
						nowGroupPositon = groupPosition;
						nowChildPositon = childTab;
						// Cleared before the nested performItemClick below, so that click falls
						// through to return false and the list expands the group instead of
						// repeating this branch.
						startApp = false;

						final MenuAdapter adapter = (MenuAdapter) parent.getExpandableListAdapter();
						MenuModle rightMenu = (MenuModle) adapter.getChild(nowGroupPositon, nowChildPositon);
						if (rightMenu.getCode().equals("200") || rightMenu.getType() == 3) {
							SiteCategoryArticleListActivity.mHandler.sendEmptyMessage(SiteCategoryArticleListActivity.MSG_RECHECK_INTENT);
							ArticleListMuluView mulu = new ArticleListMuluView(mContext, SiteCategoryArticleListActivity.mHandler, 1);
							slidingView.initRightView(mulu.getView());
						} else if (rightMenu.getCode().equals("502")) {
							slidingView.initRightView(new BranchStoreCityView(mContext, BranchStoreListActivity.mHandler, 1).getView());
							BranchStoreListActivity.mHandler.sendEmptyMessage(BranchStoreListActivity.menuWhat);
						} else if (rightMenu.getCode().equals("403")) {
							slidingView.initRightView(new BranchStoreCityView(mContext, EnterpriseTelPageActivity.mHandler, EnterpriseTelPageActivity.msgWhat).getView());
						} else if (rightMenu.getCode().equals("1101")) {
							slidingView.initRightView(new CityListLayout(mContext, WeatherActivity.mHandler, WeatherActivity.CITY_SELECTED).getView());
						} else {
							slidingView.initRightView(null);
						}

						if (firstStartApp) {
							mHandler.sendMessageDelayed(mHandler.obtainMessage(), FLIPTIME);
							firstStartApp = false;
						} else {

							slidingView.showMain();
						}
						adapter.setCurrentItem(firstTab, childTab);
						mExpandableListView.performItemClick(null, firstTab, 0);
						adapter.notifyDataSetChanged();
						tabHost.setCurrentTabByTag("" + (groupPosition * 100 + childTab + 1));
						return true;
					} else if (groupPosition == indexTab && refreshIndex) {
						refreshIndex = false;
						nowGroupPositon = groupPosition;
						nowChildPositon = indexChildTab;

						slidingView.initRightView(null);

						adapter.setCurrentItem(indexTab, indexChildTab);
						adapter.notifyDataSetChanged();
						tabHost.setCurrentTabByTag("" + (groupPosition * 100 + indexChildTab + 1));

						// The group's row is located through its packed position because other
						// expanded groups shift the flat positions.
						mExpandableListView.performItemClick(null, mExpandableListView.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(groupPosition)), 0);
						IndexActivity.mHandler.sendEmptyMessage(1);

						if (slidingView.getNowState() != 0) {
							slidingView.showMain();
						}
						return true;
					}
					// Returning false lets ExpandableListView apply its default expand or
					// collapse.
					return false;
				}

				// Consuming the click keeps childless groups from expanding.
				return true;
			}
		});
		mExpandableListView.setOnChildClickListener(new OnChildClickListener() {

			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
					long id) {
				MenuModle rightMenu = (MenuModle) parent.getExpandableListAdapter().getChild(
						groupPosition, childPosition);

				final MenuAdapter adapter = (MenuAdapter) parent.getExpandableListAdapter();

				// Same logout prompt as for groups, for a child item with code "700".
				if (rightMenu.getCode().equals("700") && CommonTool.isLogin(mContext)) {
					showCancelDialog(adapter);
				} else if (nowGroupPositon == groupPosition && nowChildPositon == childPosition) {
					slidingView.showMain();

				} else {
					// Same per-code choice of right-hand panel as for childless groups; "300" and
					// "800" again leave early and keep the previous selection.
					if (null != rightMenu && !TextUtils.isEmpty(rightMenu.getCode()) && rightMenu.getCode().equals("502")) {
						BranchStoreCityView mBranchStoreCityView = new BranchStoreCityView(mContext, BranchStoreListActivity.mHandler, 1);
						slidingView.initRightView(mBranchStoreCityView.getView());
						BranchStoreListActivity.mHandler.sendEmptyMessage(BranchStoreListActivity.menuWhat);

					}else if (null != rightMenu && !TextUtils.isEmpty(rightMenu.getCode()) && rightMenu.getCode().equals("403")) {
						BranchStoreCityView mBranchStoreCityView = new BranchStoreCityView(mContext, EnterpriseTelPageActivity.mHandler, EnterpriseTelPageActivity.msgWhat);
						slidingView.initRightView(mBranchStoreCityView.getView());

					}  else if (null != rightMenu && !TextUtils.isEmpty(rightMenu.getCode()) && rightMenu.getCode().equals("1101")) {
						//天气
						CityListLayout cityList = new CityListLayout(mContext, WeatherActivity.mHandler, WeatherActivity.CITY_SELECTED);
						slidingView.initRightView(cityList.getView());
					
					}else {
						if (null != rightMenu && !TextUtils.isEmpty(rightMenu.getCode()) && rightMenu.getCode().equals("300")) {
							// 切换到地图
							Intent intent = new Intent();
							intent.setClass(TabActivity.this, QiyeMapByServerActivity.class);
							startActivity(intent);
							return true;
						} else if(null != rightMenu && !TextUtils.isEmpty(rightMenu.getCode()) && rightMenu.getCode().equals("800")){
							UMFeedbackService.openUmengFeedbackSDK(TabActivity.this);
							return true;
						} else if ((null != rightMenu && !TextUtils.isEmpty(rightMenu.getCode()) && rightMenu.getCode().equals("200"))
								|| rightMenu.getType() == 3) {
							SiteCategoryArticleListActivity.mHandler.sendEmptyMessage(SiteCategoryArticleListActivity.MSG_RECHECK_INTENT);
							ArticleListMuluView mulu = new ArticleListMuluView(mContext, SiteCategoryArticleListActivity.mHandler, 1);
							slidingView.initRightView(mulu.getView());
						} else {
							slidingView.initRightView(null);
						}
					}

					if (refreshIndex) {
						refreshIndex = false;
						IndexActivity.mHandler.sendEmptyMessage(1);
					}
					// Recorded before switching tabs so a repeat click on this child takes the
					// slide-back shortcut.
					nowGroupPositon = groupPosition;
					nowChildPositon = childPosition;

					if (firstStartApp) {
						mHandler.sendMessageDelayed(mHandler.obtainMessage(), FLIPTIME);
						firstStartApp = false;
					} else if (slidingView.getNowState() != 0) {
						slidingView.showMain();
					}

					adapter.setCurrentItem(groupPosition, childPosition);
					adapter.notifyDataSetChanged();
					// For example, group 1 child 2 selects tag 1*100+2+1 = "103".
					tabHost.setCurrentTabByTag(""
							+ (groupPosition * 100 + childPosition + 1));
				}

				return true;
			}
		});

		mExpandableListView
				.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
					// Keeps only one group expanded by collapsing all the others.
					public void onGroupExpand(int groupPosition) {

						for (int i = 0, count = adapter.getGroupCount(); i < count; i++) {
							if (groupPosition != i) {
								mExpandableListView.collapseGroup(i);
							}
						}

					}
				});
	}

	/**
	 * Type 1 looks the code up in activityMap, type 2 opens a single article and type 3 an article
	 * list; any other type returns null, and init then adds no tab.
	 */
	private Class<?> getActivityClass(MenuModle menu) {
		Class c = null;
		switch (menu.getType()) {
		case 1:// 功能页面
			c = activityMap.get(menu.getCode());
			break;
		case 2:// 单篇文章
			c = SiteArticleViewActivity.class;
			break;
		case 3:// 文章列表
			c = SiteCategoryArticleListActivity.class;
			break;
		}
		return c;
	}

	/**
	 * Confirming the logout removes the five stored user keys, flags the index for refresh and
	 * redraws the menu; Cancel closes the dialog with no change.
	 */
	private void showCancelDialog(final MenuAdapter adapter) {
		String message = "确定要注销?";
		AlertDialog.Builder mDialog = new AlertDialog.Builder(this);
		mDialog.setTitle("提示");
		mDialog.setMessage(message);
		mDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				CommonTool.removeGlobal("User", "hduser", mContext);
				CommonTool.removeGlobal("User", "userNick", mContext);
				CommonTool.removeGlobal("User", "userEmail", mContext);
				CommonTool.removeGlobal("User", "userId", mContext);
				CommonTool.removeGlobal("User", "userIden", mContext);
				CommonTool.setIsRefreshIndex(true, TabActivity.this);

				adapter.notifyDataSetChanged();
			}
		});
		mDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

			}
		});

		mDialog.create().show();

	}

	/**
	 * Sets startApp so the simulated click on row firstTab takes the startup branch of the group
	 * handler; once init has run, this_ is set whenever mExpandableListView is.
	 */
	public static void goMainActivity() {
		if (null != mExpandableListView) {
			this_.startApp = true;
			mExpandableListView.performItemClick(null, firstTab, 0);
			mExpandableListView.setSelectedGroup(firstTab);
		}
	}

	/**
	 * Sets refreshIndex so the simulated click takes the refresh branch; the click goes to the
	 * group's flat position computed from indexTab.
	 */
	public static void goIndexActivity() {
		if (null != mExpandableListView && indexTab != -1) {
			this_.refreshIndex = true;
			mExpandableListView.performItemClick(null, mExpandableListView.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(indexTab)), 0);
			mExpandableListView.setSelectedGroup(indexTab);
		}
	}

	/**
	 * Redraws the menu from its adapter; it does nothing before init or if no adapter is attached.
	 */
	public static void notifyOnChange() {
		if (null != mExpandableListView) {
			MenuAdapter adapter = (MenuAdapter) mExpandableListView.getExpandableListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}

}
