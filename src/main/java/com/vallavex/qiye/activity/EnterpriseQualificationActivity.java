/*
 * Shows the company's qualification page inside a WebView. loadData runs on a background thread
 * and takes the document id from the stored global "qiye"/"doc" value, or from the fetched
 * ContactInfo's docidcn when that is empty. setEnterQuaView(String) then posts to mHandler, so
 * that on the main thread it either shows a failure toast or loads the page for that id.
 * setWebView sets up the WebView and its clients before loading begins, and both clients hide the
 * progress bar. A second setEnterQuaView overload fills text fields from a Qualification object
 * instead.
 */
package com.vallavex.qiye.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.vallavex.qiye.model.ContactInfo;
import com.vallavex.qiye.model.Qualification;
import com.vallavex.qiye.syzx.R;
import com.vallavex.qiye.util.CommonTool;
import com.vallavex.qiye.util.DealDataTool;
import com.vallavex.qiye.view.HeadView;
import com.welnetro.thirdparty.L;

/**
 * 企业资质
 * 采用webview请求数据
 */
public class EnterpriseQualificationActivity extends BaseActivity
{
	protected static final String TAG = "EnterpriseQualificationActivity";
	
	private int mBaikeId; 
	Button btn_test;
	private TextView mTvEndtime;
	private TextView mTvAuthorities;
	private TextView mTvCapital;
	private TextView mTvProperty;
	private TextView mTvBusiness;
	private TextView mTvOperatingStatus;
	private TextView mTvRepresentative;
	private TextView mTvRegistrationAddress;
	private TextView mTvRegistrationNumber;
	private TextView mTvChineseName;
	private TextView mTvRegisterTime;
	private ProgressBar mProgress;
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};
	private WebView mWebView = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View mainView = LayoutInflater.from(this).inflate(R.layout.enterprise_qualification, null);
		setContentView(mainView);
		// Integer.parseInt throws NumberFormatException if the app_baike_id resource is not a
		// plain integer.
		mBaikeId = Integer.parseInt(getString(R.string.app_baike_id));
		super.setMenuTitle("企业资质");
		initView(mainView);
	}
	
	
	/**
	 * 初始化
	 *
	 */
	private void initView(View aView){
		initViewNar();
		mWebView = (WebView) findViewById(R.id.wv_enterprise_qualification);
		mProgress = (ProgressBar) findViewById(R.id.layout_loading_progress);
		// The clients are installed before loadData so the first page load already reports
		// progress, completion and errors.
		setWebView(mWebView,mProgress);
		loadData();
	}
	private void initViewNar() {
		HeadView headView = (HeadView) findViewById(R.id.layout_nav);
		headView.setVisibility(View.VISIBLE);
		headView.setTitle(menuName, "Offical Certification");
		
	}
	
	protected void setWebView(WebView webview,final ProgressBar progressbar) {
		webview.getSettings().setAllowFileAccess(true);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setLoadsImagesAutomatically(true);
		webview.getSettings().setPluginsEnabled(true);
		webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		// Cached content is used whenever it exists, even if it is out of date, and the network is
		// used only when nothing is cached.
		webview.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		webview.setWebViewClient(new WebViewClient(){
			/**
			 * 将该链接用WebView打开
			 */
			public boolean shouldOverrideUrlLoading(WebView view, String url){
				// Loading the link here and returning true keeps every followed link inside this
				// WebView rather than opening it in another app.
				view.loadUrl(url);
				return true;
			}
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);		
			}		
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);	
				// Hiding the bar here also covers pages whose progress never goes above 80.
				progressbar.setVisibility(View.GONE);
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// Each failed load shows a toast and logs the error code, the failing URL and the
				// description.
				CommonTool.showToastTip(EnterpriseQualificationActivity.this, "系统忙，请稍后访问!");
				Log.e(TAG, "错误[" + errorCode + " - " + failingUrl + "]： " + description);
			}
		});
		webview.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onProgressChanged(WebView view, int progress) {
				super.onProgressChanged(view, progress);
				L.d("progress", progress +"");
				// The bar is hidden once progress passes 80, that is at 81 or more of 100, before
				// the page has fully finished.
				if(progressbar!= null && progress > 80){					
					progressbar.setVisibility(View.GONE);	
				}
				
			}
		});
		
	}

	/**
	 *请求加载数据
	 */
	private void loadData() {
		new Thread() {
			public void run() {
				String strDocidcn = CommonTool.getGlobal("qiye", "doc",EnterpriseQualificationActivity.this);
				// The stored global value takes priority, and the contact info request is made
				// only when that value is empty.
				if (CommonTool.isEmpty(strDocidcn)) {
					ContactInfo ci =DealDataTool.getQiyeContactInfo(mBaikeId,EnterpriseQualificationActivity.this);
					if (ci != null) {
						strDocidcn = ci.docidcn;
					}
				}
				// strDocidcn has the static type String, so this calls the String overload even
				// when its value is null.
				setEnterQuaView(strDocidcn);
			}
		}.start();

	}
	/**
	 * 设置资质
	 * 使用webview连接方式
	 * @param strDocidcn
	 */
	protected void setEnterQuaView(final String strDocidcn) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// An empty or null id shows a failure toast and loads nothing.
				if (CommonTool.isEmpty(strDocidcn)) {
					CommonTool.showToastTip(EnterpriseQualificationActivity.this, "获取企业资质失败");
				} else {
					// The document id is appended directly as the dociden query parameter.
					String url = "http://data.example/dataModuleApiByDocIden.do?dociden=" + strDocidcn;
					mWebView.loadUrl(url);
				}
			}
		});
	}
	
	/**
	 * 设置资质view
	 * 使用json从后台获取数据
	 * @param qualification
	 */
	protected void setEnterQuaView(final Qualification qualification) {
		/*通过Handler在主线程更新UI*/
		mHandler.post(new Runnable() {
			public void run() {
				// A null object means the request failed, while isQualification false means the
				// company has no certification; each case shows its own toast.
				if(qualification != null){
					
					if(qualification.isQualification){
						/**
						 * 显示资质
						 */
						if(!CommonTool.isEmpty(qualification.chinese_name))
							mTvChineseName.setText(qualification.chinese_name);
					
						if(!CommonTool.isEmpty(qualification.registration_number))
							mTvRegistrationNumber.setText(qualification.registration_number);
						
						if(!CommonTool.isEmpty(qualification.address))
							mTvRegistrationAddress.setText(qualification.address);
						
						if(!CommonTool.isEmpty(qualification.representative))
							mTvRepresentative.setText(qualification.representative);
						
						if(!CommonTool.isEmpty(qualification.manage_scope))
							mTvBusiness.setText(qualification.manage_scope);
						
						if(!CommonTool.isEmpty(qualification.property))
							mTvProperty.setText(qualification.property);
						
						if(!CommonTool.isEmpty(qualification.capital))
							mTvCapital.setText(qualification.capital);
							
						if(!CommonTool.isEmpty(qualification.register_time))
							mTvRegisterTime.setText(qualification.register_time);
						
						if(!CommonTool.isEmpty(qualification.endtime))
							mTvEndtime.setText(qualification.endtime);
						
						if(!CommonTool.isEmpty(qualification.authorities))
							mTvAuthorities.setText(qualification.authorities);

						if(!CommonTool.isEmpty(qualification.operating_status))
							mTvOperatingStatus.setText(qualification.operating_status);
					}	
					else{
						
						CommonTool.showToastTip(getBaseContext(), "该企业暂无认证");
					}
				}else{
					CommonTool.showToastTip(getBaseContext(), "获取企业资质失败");
				}	
				
				// The loading indicator is hidden in every branch, including both failure toasts.
				findViewById(R.id.layout_loading_progress).setVisibility(View.GONE);
			}
			
		});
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
