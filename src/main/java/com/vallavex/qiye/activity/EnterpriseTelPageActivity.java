/*
 * Shows a city-filtered list of enterprise shops, each a group whose children are its phone
 * numbers, in a pull-to-refresh expandable list, and dials a number after the user confirms.
 * onCreate picks the city, builds the header and list, then starts a download; downLoadData runs
 * getData_AsyncTask, which fetches and parses JSON off the main thread, and onPostExecute builds
 * shoptel from each shop's telephones in result order before attaching a new adapter. The static
 * mHandler reacts to a city-switch message through the static this_ reference by clearing the
 * lists and downloading again. setEnterpriseTelView must run before any download, because
 * downLoadData drives pullToRefreshExpandListView.
 */
package com.vallavex.qiye.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.vallavex.qiye.adapter.EnterpriseTelAdapter;
import com.vallavex.qiye.model.BranchStoreCity;
import com.vallavex.qiye.model.EnterpriseShopInfo;
import com.vallavex.qiye.model.EnterpriseShopTel;
import com.vallavex.qiye.syzx.R;
import com.vallavex.qiye.util.CommonTool;
import com.vallavex.qiye.util.Constant;
import com.vallavex.qiye.util.DealDataTool;
import com.vallavex.qiye.view.BranchStoreCityView;
import com.vallavex.qiye.view.HeadView;
import com.vallavex.qiye.view.PullToRefreshBase;
import com.vallavex.qiye.view.PullToRefreshExpandListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 企业电话
 */
public class EnterpriseTelPageActivity extends BaseActivity {

	/**
	 * Message.what value that mHandler treats as a city switch; msg.obj must then be a
	 * BranchStoreCity, or the cast throws ClassCastException.
	 */
	public static final int msgWhat 	= 1000010;

	/**
	 * Set in onCreate, so mHandler always acts on the most recently created instance of this
	 * screen.
	 */
	private static EnterpriseTelPageActivity this_ = null;

	/**
	 * 处理城市切换消息
	 */
	public static Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			switch(msg.what) {
				case msgWhat:
					TabActivity.slidingView.showLeftOrMain();
					BranchStoreCity city = (BranchStoreCity) msg.obj;
					String cityName = city.getCityName();
					
					// 清除之前的数据
					this_.clearData();
					// 加载新数据
					this_.mCityName = cityName;
					// downLoadData cancels any running task first, so results for the previous
					// city are not shown.
					this_.downLoadData();

					this_.headView.setRightButtonText(cityName);
					break;	
				
				default:
					break;								
			}
		}
	};

	/**
	 * Stays -1 until onCreate parses the app_baike_id string resource; parseInt throws
	 * NumberFormatException if that resource is not an integer.
	 */
	private int app_baike_id = -1;
	
	private ExpandableListView mExpandableListView = null;

	private Button btn_nav_back;

	private HeadView headView = null;

	private AlertDialog popupWaringInfo = null;
	
	/**
	 * One inner list per shop, index-aligned with shopinfos: shoptel.get(i) holds the phones of
	 * shopinfos.get(i).
	 */
	private List<List<EnterpriseShopTel>> shoptel = null;

	private List<EnterpriseShopInfo> shopinfos = null;
	
	private boolean isFirst = true;

	BranchStoreCityView cityList;

	private getData_AsyncTask task = null;
	
	private EnterpriseTelAdapter teladapter = null;
	
	private String mCityName = null;
	
	private String TAG = "EnterpriseTelPageActivity";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		HandleMessage();
		this_ = this;
		app_baike_id = Integer.parseInt(this.getString(R.string.app_baike_id));

		View mainView = LayoutInflater.from(this).inflate(R.layout.enterprise_telephone, null);
		setContentView(mainView);
		super.setMenuTitle("电话咨询");
		
		// Falls back to "全部" when there is no current location or its city is null or blank, for
		// example "  ", and that name is sent with the request.
		if(Constant.currentLocation != null){
			mCityName = Constant.currentLocation.city;
		}
		if(mCityName == null || mCityName.trim().length() <= 0){
			mCityName = "全部";
		}
		initHeadView(mCityName);
		
		// Must come before download(), since downLoadData calls setRefreshing on the list view
		// created here.
		setEnterpriseTelView();
		
		download();
		
	}

	@Override
	protected void onResume() {
		super.onResume();

	}
	
	/**
	 * At onCreate teladapter is still null, so the first call always downloads; later calls only
	 * refresh the existing adapter.
	 */
	private void download(){
		
		if(shopinfos == null){
			shopinfos = new ArrayList<EnterpriseShopInfo>();			
		}
		if(shoptel == null){
			shoptel = new ArrayList<List<EnterpriseShopTel>>();
		}
		if(teladapter != null){
			teladapter.notifyDataSetChanged();
		}
		else{
			downLoadData();
		}
	}
	
	/**
	 * 从服务器新下载
	 */
	private void downLoadData() {
		
		if(shopinfos == null){
			shopinfos = new ArrayList<EnterpriseShopInfo>();
		}
		if(shoptel == null){
			shoptel = new ArrayList<List<EnterpriseShopTel>>();
		}
		// cancel(true) keeps the old task's onPostExecute from running, so only the newest request
		// fills the list.
		if(task != null && task.getStatus() != AsyncTask.Status.FINISHED){
			task.cancel(true);
			task = null;
		}
		
		// Shows the refresh indicator, which onPostExecute hides in every case.
		pullToRefreshExpandListView.setRefreshing();
		
		// Hidden here and shown again only when a load returns an empty list.
		findViewById(R.id.TV_nodata).setVisibility(View.GONE);
		
        task = new getData_AsyncTask();
        task.execute();
	}
	
	/**
	 * 清除数据
	 */
	private void clearData(){
		if(shopinfos != null || shoptel != null){
			if(shopinfos != null){
				shopinfos.clear();
			}
			if(shoptel != null){
				shoptel.clear();
			}

			// Notifying the adapter empties the visible list at once while the new city's data
			// loads.
			if(teladapter != null){
				teladapter.notifyDataSetChanged();
			}
		}
	}
	
	private void HandleMessage() {
	}


	/**
	 * Replaced after each non-empty load: expanding one group collapses every other group, with
	 * the count taken from the adapter, so at most one shop is open.
	 */
	protected void setListener_ExpandableListView(final EnterpriseTelAdapter adapter) {
		mExpandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			@Override
			public void onGroupExpand(int groupPosition) {
				int count = adapter.getGroupCount();
				for (int i = 0; i < count; i++) {
					if (groupPosition != i) // 关闭其他分组
					{
						mExpandableListView.collapseGroup(i);
                    }

				}
			}
		});
		
		mExpandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView,
                                        View view, int parent, int children, long l) {
                // Group index parent matches shopinfos and shoptel, because onPostExecute refills
                // shoptel in result order.
                dealTelDialog(shoptel.get(parent).get(children).telephone
                		,shoptel.get(parent).get(children).telephone_type
                		,shopinfos.get(parent).shop_name);
                // Returning true consumes the click so the list does no default handling.
                return true;
            }
        });
		
	}

	/**
	 * A null number gives an error toast, an empty one a "no phone" toast, and any other number
	 * opens a confirm dialog showing the shop name, type and number.
	 */
	protected void dealTelDialog(final String tel,String telType,String shopName) {
		
		if(tel == null || TextUtils.isEmpty(tel)){
			// TextUtils.isEmpty is also true for null, so this inner test tells an empty number
			// apart from a null one.
			if(tel != null && TextUtils.isEmpty(tel)){
				CommonTool.showToastTip(getApplicationContext(), "该企业暂无联系电话");
			}
			else{
				CommonTool.showToastLongTip(getApplicationContext(), "获得企业电话号码出错:(");
			}
		}
		else{
			// Skips the dialog while the activity is finishing, since showing a window then can
			// fail.
			if (!EnterpriseTelPageActivity.this.isFinishing()) {
				popupWaringInfo = new android.app.AlertDialog.Builder(
						EnterpriseTelPageActivity.this).create();
				popupWaringInfo.show();

				// The custom layout is set only after show(), so the dialog's own content setup
				// does not replace it; findViewById works only after that.
				popupWaringInfo.getWindow().setContentView(R.layout.popup_warning_window);

				TextView txtWariningTitle = (TextView) popupWaringInfo.findViewById(R.id.txt_waring_title);
				txtWariningTitle.setText(shopName);

				TextView txtWariningInfo = (TextView) popupWaringInfo.findViewById(R.id.txt_waring_info);
				txtWariningInfo.setText("是否拨打" + telType + "：\n" + tel
						+ "？");

				Button btnOk = (Button) popupWaringInfo.findViewById(R.id.btn_ok);
				Button btnCancel = (Button) popupWaringInfo.findViewById(R.id.btn_cancel);

				/**
				 * 打电话按钮动作
				 */
				btnOk.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// ACTION_CALL dials directly without the dialer screen, which needs the
						// CALL_PHONE permission.
						Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:" + tel));
						startActivity(intent);
						popupWaringInfo.dismiss();
					}
				});

				/**
				 * 取消电话按钮动作
				 */
				btnCancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						popupWaringInfo.dismiss();
					}
				});
			}
		}
		
	}
	
	private void initHeadView(String cityName){
		headView = (HeadView) findViewById(R.id.layout_nav);
		headView.setVisibility(View.VISIBLE);
		headView.showBothMenu();
		headView.setTitle(super.menuName, null);
		// The right button shows the city name; mHandler updates it on each city switch.
		headView.setRightButtonText(cityName);
	}

	private PullToRefreshExpandListView pullToRefreshExpandListView;
	
	/**
	 * 设置电话列表及返回按钮
	 */
	private void setEnterpriseTelView() {
		
		pullToRefreshExpandListView = (PullToRefreshExpandListView) findViewById(R.id.enterprise_tel_listview);
		pullToRefreshExpandListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// 判断滑动方向
						if (pullToRefreshExpandListView.hasPullFromTop()) {
							// 刷新动作
							downLoadData();
						} else {
							pullToRefreshExpandListView.onRefreshComplete();
						}
					}
				});

		mExpandableListView = pullToRefreshExpandListView.getRefreshableView();
		mExpandableListView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);

		btn_nav_back = (Button)findViewById(R.id.btn_nav_back);
		btn_nav_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
				
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// An exception thrown while restoring saved state is printed and ignored, so the screen
		// still opens.
		try {
			super.onRestoreInstanceState(savedInstanceState);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private class getData_AsyncTask extends AsyncTask<String, Void, List<EnterpriseShopInfo>>{

		public getData_AsyncTask() {
			
		}

		@Override
		protected List<EnterpriseShopInfo> doInBackground(String... params) {
			
			// Runs on a worker thread with the current mCityName and app_baike_id.
			String strShopsJsonData = DealDataTool.getShopsTelJsonData(EnterpriseTelPageActivity.this, app_baike_id, mCityName);
			
			// Replaces the shopinfos field with the parsed list, so child clicks read shop names
			// from this new list.
			shopinfos = DealDataTool.getShopsTelFromJsonData(strShopsJsonData);
			
			return shopinfos;
		}

		@Override
		protected void onPostExecute(List<EnterpriseShopInfo> result) {
			pullToRefreshExpandListView.onRefreshComplete();

			// Three outcomes: a non-empty list fills and expands the list, an empty list shows the
			// no-data text, and null shows an error toast.
			if (result != null && result.size() != 0) {
				shoptel.clear();
				for(EnterpriseShopInfo eTel : result){
					shoptel.add(eTel.telephones);
				}
				teladapter = new EnterpriseTelAdapter(EnterpriseTelPageActivity.this, result, shoptel);
				mExpandableListView.setAdapter(teladapter);
				
				// Group 0 is expanded only if its phone list is non-null and non-empty; otherwise
				// a "no phone numbers" toast appears.
				int expandposition = 0;
				if (mExpandableListView.getCount() > 0 && shoptel.get(expandposition) != null && shoptel.get(expandposition).size()!= 0){
					mExpandableListView.expandGroup(expandposition);
				}
				else{
					CommonTool.showToastLongTip(getApplicationContext(), "暂无相关电话号码:(");
				}
				
				// Listeners are installed only on this branch, so clicks on empty or failed
				// results set nothing new.
				setListener_ExpandableListView(teladapter);
			}
			
			else if(result != null && result.size() == 0){
				teladapter = new EnterpriseTelAdapter(EnterpriseTelPageActivity.this, result, shoptel);
				mExpandableListView.setAdapter(teladapter);
				findViewById(R.id.TV_nodata).setVisibility(View.VISIBLE);
			}
			else{
				teladapter = new EnterpriseTelAdapter(EnterpriseTelPageActivity.this, result, shoptel);
				mExpandableListView.setAdapter(teladapter);
				CommonTool.showToastLongTip(getApplicationContext(), "获得企业电话号码出错:(");
			}
		}
		
	}
	
	
	@Override
	public void onDestroy() {
		// Dismissing the dialog here keeps its window from outliving the activity.
		if(popupWaringInfo != null && popupWaringInfo.isShowing()){
			popupWaringInfo.dismiss();
		}
		if (mHandler != null) {
			// mHandler is static, so this drops every pending message for any instance.
			mHandler.removeCallbacksAndMessages(null);
		}
		if(task != null && task.getStatus() != AsyncTask.Status.FINISHED){
			task.cancel( true);
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent e) {// 监听按键
		// dispatchKeyEvent handles Back first, so this Back branch runs only while the list view
		// is not visible.
		boolean eat = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			View telView = findViewById(R.id.enterprise_tel_listview);
			if (telView.getVisibility() == View.VISIBLE) {
				eat = true;

			} else {
				finish();
				eat = false;
			}

		} else {
			eat = super.onKeyDown(keyCode, e);
		}

		return eat;
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// While the list is visible, every Back event closes the screen and is consumed here,
		// before onKeyDown sees it.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			View telView = findViewById(R.id.enterprise_tel_listview);
			if (telView.getVisibility() == View.VISIBLE) {
				finish();
				return true;
			}
		}

		return super.dispatchKeyEvent(event);
	}

}
