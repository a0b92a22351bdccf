/*
 * Shows the company's name, introduction and address, and links to the company phone page and a
 * map. A background thread in loadData fetches the ContactInfo through DealDataTool.
 * setEnterPriseView then posts the UI update to mHandler, so the views are changed on the main
 * thread. The address button sends the ContactInfo to the map screen if it has coordinates.
 */
package com.vallavex.qiye.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.vallavex.qiye.model.AppParcelable;
import com.vallavex.qiye.model.ContactInfo;
import com.vallavex.qiye.syzx.R;
import com.vallavex.qiye.util.CommonTool;
import com.vallavex.qiye.util.DealDataTool;
import com.vallavex.qiye.view.HeadView;

//企业介绍
public class EnterpriseIntroActivity extends BaseActivity {

	private int mBaikeId;
	private ScrollView enterpriseIntoScrollerView;	
	Button btn_test;
	private TextView mTextEnterPriseName;
	private TextView mTextEnterPriseIntro;
	private Button mBtnEnterPriseTele;
	private LinearLayout mLayoutTele;
	
	private TextView mTextEnterPriseAddress;
	private Button mBtnEnterPriseAddress;

	/**
	 * The handler is created while the activity is being constructed on the main thread, so
	 * Runnables posted to it from the loader thread run there.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Integer.parseInt throws NumberFormatException if the app_baike_id resource is not a
		// plain integer.
		mBaikeId = Integer.parseInt(getString(R.string.app_baike_id));
		super.setMenuTitle("企业介绍");
		View mainView = LayoutInflater.from(this).inflate(R.layout.enterprise_intro, null);
		setContentView(mainView);
		// setContentView must run first, because initView looks up every view on the activity
		// itself with findViewById.
		initView(mainView);
	}
	/**
	 * 初始化
	 */
	private void initView(View aView){
		initViewNar();
		enterpriseIntoScrollerView = (ScrollView) findViewById(R.id.enterpriseIntoScrollerView);
		mTextEnterPriseName = (TextView) findViewById(R.id.text_enterprise_name);
		mTextEnterPriseIntro = (TextView) findViewById(R.id.text_enterprise_intro);
		
		mLayoutTele = (LinearLayout) findViewById(R.id.layout_enterprise_tele);
		mBtnEnterPriseTele = (Button) findViewById(R.id.btn_enterprise_tele);
		
		mTextEnterPriseAddress = (TextView) findViewById(R.id.text_enterprise_address);
		mBtnEnterPriseAddress = (Button) findViewById(R.id.btn_enterprise_address);
	
		loadData();
		
	}
	private void initViewNar() {
		HeadView headView = (HeadView) findViewById(R.id.layout_nav);
		headView.setVisibility(View.VISIBLE);
		headView.setTitle(menuName, "Introduction");
	}
	/***
	 * 请求数据
	 */
	private void loadData() {
		new Thread() {
			public void run() {
				// This network call blocks, so it runs on a separate thread and not on the UI
				// thread.
				final ContactInfo ci =DealDataTool.getQiyeContactInfo(mBaikeId, EnterpriseIntroActivity.this);
				//将信息显示到view
				setEnterPriseView(ci);
			}
		}.start();
	}
	/**
	 * 设置企业介绍view
	 */
	protected void setEnterPriseView(final ContactInfo ci) {
		/*通过Handler在主线程更新UI*/
		mHandler.post(new Runnable() {
			public void run() {
				// Each field is set only when non-empty, so missing values keep the text from the
				// layout.
				if(ci != null){
					enterpriseIntoScrollerView.setVisibility(View.VISIBLE);
					if(!CommonTool.isEmpty(ci.name)){
						mTextEnterPriseName.setText(ci.name);
					}	
					if(!CommonTool.isEmpty(ci.intro))
						mTextEnterPriseIntro.setText(ci.intro);	
					if(!CommonTool.isEmpty(ci.address))
						mTextEnterPriseAddress.setText("地址："+ci.address);	
				}else{
					// When loading fails, the phone button is still shown, so the user can reach
					// the phone page.
					mBtnEnterPriseTele.setVisibility(View.VISIBLE);
					CommonTool.showToastTip(getBaseContext(), "获取企业信息失败");
				}
				
				// Both listeners are attached whether or not loading succeeded; the address
				// listener handles a null ci itself.
				mBtnEnterPriseTele.setOnClickListener(new View.OnClickListener() {		
					@Override
					public void onClick(View v) {
						Intent enterprisephone = new Intent(EnterpriseIntroActivity.this,EnterpriseTelPageActivity.class);
						EnterpriseIntroActivity.this.startActivity(enterprisephone);
					}
				});
				
				mBtnEnterPriseAddress.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v) {
						
						dealMap(ci);	
					}
				});
				findViewById(R.id.layout_loading_progress).setVisibility(View.GONE);
			}
			
		});		
	}
	/**
	 * 创建TextView文本电话
	 * @param aStr
	 */
	public TextView createTextView(String aStr){
		TextView textPhone = new TextView(this);
		// The view is added before getLayoutParams is called, because addView gives it
		// LinearLayout default params; without that the cast would get null.
		mLayoutTele.addView(textPhone);
		//设置布局
		LinearLayout.LayoutParams params =(android.widget.LinearLayout.LayoutParams) textPhone.getLayoutParams();
		textPhone.setText(aStr);
		params.leftMargin = 10;
		textPhone.setLayoutParams(params);
		textPhone.setTextColor(EnterpriseIntroActivity.this.getResources().getColor(R.color.white));
	
		return textPhone;
	}
	/**
	 * 处理地图事件
	 * @param ci
	 */
	private void dealMap(ContactInfo ci) {
		if(ci == null){
			CommonTool.showToastTip(EnterpriseIntroActivity.this, "未获取到公司地址");
		}else if(!CommonTool.isEmpty(ci.address)) {
			// A latitude or longitude of exactly 0 is taken to mean the company has no map
			// position.
			if(ci.lat == 0 || ci.lon == 0){
				CommonTool.showToastTip(getApplicationContext(),"该企业无地图标注:(");	
				return;
			}	

			/**
			 * 唤醒地图
			 */
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			// The ContactInfo is wrapped as a Parcelable so it can travel in the intent's extras
			// to QiyeMapByServerActivity.
			AppParcelable parcelable = new AppParcelable(ci);
			bundle.putParcelable("CONTACT_INFO_PARCELABLE", parcelable);
			intent.putExtras(bundle);		
			intent.setClass(this, QiyeMapByServerActivity.class);		
			startActivity(intent);	
					
		}else{
			CommonTool.showToastTip(EnterpriseIntroActivity.this, "未获取到公司地址");
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
}
