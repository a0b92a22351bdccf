/*
 * Shows an About screen with the app logo, name, description and version, and offers a manual
 * update check from the header's right button. onCreate reads a numeric id from resources and
 * closes the screen when it is missing or zero; otherwise it fills the views. The check shows a
 * progress dialog and runs LoadBindData to fetch a response off the main thread. handleJsonData
 * then parses that response and stores version, link, message and name in fields that updateDialog
 * and its download button read later. Choosing download copies those fields into static
 * ApkUpdateInfo fields and starts UpdateService.
 */
package com.vallavex.qiye.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallavex.qiye.model.ApkUpdateInfo;
import com.vallavex.qiye.service.UpdateService;
import com.vallavex.qiye.syzx.R;
import com.vallavex.qiye.util.CommonTool;
import com.vallavex.qiye.util.DealDataTool;
import com.vallavex.qiye.view.HeadView;
import com.mobclick.android.MobclickAgent;

import org.json.JSONObject;

public class About extends BaseActivity{
	   @Override  
	    public void onCreate(Bundle savedInstanceState)  
	    {  
	        super.onCreate(savedInstanceState);  
	        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	        View mainView = LayoutInflater.from(this).inflate(R.layout.about, null);
	        setContentView(mainView);    
	        super.setMenuTitle("关于");
	        initViewNar();
	        // A resource string that is not a number becomes 0. The check below treats that the
	        // same as an explicit zero, showing a toast and finishing before any view is filled.
	        try{
	        	app_baike_id = Integer.parseInt(getString(R.string.app_baike_id));
	        }catch(NumberFormatException e){
	        	app_baike_id = 0;
	        }
	        if(app_baike_id == 0){
	        	CommonTool.showToastTip(getBaseContext(),"参数传递失败");
	        	this.finish();
	        }else{
	        	setAboutView();
	        }

	    }
	   
	 
		private void initViewNar()
		{
			//获取导航view
			HeadView headView = (HeadView)findViewById(R.id.layout_nav);
			headView.setVisibility(View.VISIBLE);
			headView.setTitle(menuName,"About");
			headView.showBothMenu();
			headView.setRightButtonText("版本检测");
			// The button is looked up inside the header view's own subtree, where the header
			// layout places it.
			Button btn=(Button)headView.findViewById(R.id.btn_plug__rightmenu);
			btn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					checkUpdate();
				}
			});
		}	   	   
	   	   
		 /** 
		       * 此方法用来检测是否更新apk 
		       */  
		     protected void checkUpdate()  
		     {  
		         // The dialog is built by onCreateDialog on first show. onPostExecute later calls
		         // removeDialog, so the next check builds a fresh dialog instead of reusing a
		         // cached one.
		         showDialog(CHECK_UPDATE_DIALOG);  
		         LoadBindData loadBindData = new LoadBindData();
		 		// Each click creates a new task, because an AsyncTask instance can be executed
		 		// only once.
		 		loadBindData.execute((Void[])null);
		     }  
		     

		     /** 
		       * 当切换到该Activity时候调用 
		       */  
		     public void onResume()  
		     {  
		         super.onResume();  
		         MobclickAgent.onResume(this);       //友盟统计
		     }  
		   
		     /** 
		       * 当离开当前Activity的时候 
		       */  
		     public void onPause()  
		     {  
		         super.onPause();  
		         MobclickAgent.onPause(this);//友盟统计
		     }  
		     
		     
	     /** 检测更新对话框的id*/  
	     private static final int CHECK_UPDATE_DIALOG = 0;  
	     
	     @Override  
	     public Dialog onCreateDialog(int id)  
	     {  
	         // Any id other than CHECK_UPDATE_DIALOG skips the switch and returns null.
	         Dialog dialog = null;  
	         switch (id)  
	         {  
	             case CHECK_UPDATE_DIALOG:  
	                 ProgressDialog prog_dialog = new ProgressDialog(this);  
	                 prog_dialog.setMessage("正在检测新版本……");  
	                 prog_dialog.setIndeterminate(true);  
	                 // Cancelling only closes the dialog. The task keeps running, and
	                 // onPostExecute still shows its outcome.
	                 prog_dialog.setOnCancelListener(new DialogInterface.OnCancelListener()  
	                 {  
	                     public void onCancel(DialogInterface cancelledDialog)  
	                     {  
	                     }  
	                 });  
	                 dialog = prog_dialog;  
	                 break;  
	         }  
	         return dialog;  
	     }  
	     
	    protected void setAboutView(){
	    	ImageView image_about_logo = (ImageView)this.findViewById(R.id.image_about_logo);
	    	image_about_logo.setImageResource(R.drawable.icon);
	    	
	    	TextView txt_about_app_name =(TextView)this.findViewById(R.id.txt_about_app_name);
	    	txt_about_app_name.setText(this.getString(R.string.app_name));
	    	
	    	TextView txt_about_desc =(TextView)this.findViewById(R.id.txt_about_desc);
	    	// The app name is joined directly to the description string with no separator.
	    	String desc  = this.getString(R.string.app_name)+this.getString(R.string.app_about_desc);
	    	txt_about_desc.setText(desc);
	    	setAboutRow12();
	    }
	    
	    
		//设置版本号文本
		TextView aboutRow12;
		private void setAboutRow12() {
			aboutRow12 = (TextView) this.findViewById(R.id.about_row12);
			
			String appVer = this.getResources().getString(R.string.app_ver);
			// For an appVer of "2.1" the text becomes "v2.1 for".
			String verText = "v"+appVer+" for";
		    aboutRow12.setText(verText);
		}
	
	private String server_version;  
	private String download_url;        
	private String update_message;
	private String appName;
	private int app_baike_id;
	final int mRequestCode = 10008;
	
		/**
		 * Returns 1 when status is 1 and all four fields are parsed, and 2 when status is 2. It
		 * returns 0 for any other status and for invalid JSON or a missing key, because every
		 * exception is swallowed.
		 */
		private int handleJsonData(String response) {
			try {
				JSONObject jsonResp = new JSONObject(response);
				if (jsonResp != null && jsonResp.getString("status") != null && jsonResp.getInt("status") == 1) {
					//updatecontent,appversion,downloadurl
					String value = jsonResp.getString("value");
					// The "value" entry holds JSON as a string, so it is parsed a second time.
					JSONObject valuesJson = new JSONObject(value);
					// If a later key is missing, the fields already assigned keep their new values
					// even though 0 is returned.
					update_message = valuesJson.getString("updatecontent");
					server_version = valuesJson.getString("appversion"); 
					download_url = valuesJson.getString("downloadurl");
					appName = valuesJson.getString("appname");
					return 1;
				}
				
				else if (jsonResp != null && jsonResp.getString("status") != null && jsonResp.getInt("status") == 2) {
					return 2;
				}	
			} catch (Exception ex) {
				// 返回处理错误
			}
			return 0;
		}
	private void updateDialog(){
		
		try { 
			AlertDialog.Builder ad = new AlertDialog.Builder(this); 
			ad.setTitle("新版提示");
			// A null or blank update message leaves only the version question in the dialog.
			if(update_message!=null && !"".equals(update_message.trim())){
				ad.setMessage("有新版本("+server_version+")，是否下载？\n"+update_message);
			}else{
				ad.setMessage("有新版本("+server_version+")，是否下载？");
			}
			
			

			ad.setPositiveButton("下载", new DialogInterface.OnClickListener() { 
				public void onClick(DialogInterface dialog, int i) { 
					// The values are handed over through static ApkUpdateInfo fields rather than
					// intent extras, so they are all set before startService is called.
					ApkUpdateInfo.downloadURL = download_url;
					
					ApkUpdateInfo.packageName = getPackageName();
					ApkUpdateInfo.serverVersionName = server_version;                                          
					ApkUpdateInfo.appName = appName;
					ApkUpdateInfo.downloadDir = "/temp/";
					ApkUpdateInfo.updateIntent = new Intent(About.this,UpdateService.class);                                           
					startService(ApkUpdateInfo.updateIntent);// 运行更新服务
				} 
			}); 
			ad.setNegativeButton("下次再说", new DialogInterface.OnClickListener() { 
				public void onClick(DialogInterface dialog, int i) { 
 
				} 
			}); 
			
			ad.show(); 
		} catch (Exception e) { 
		} 
		
	}
	public class LoadBindData extends AsyncTask<Void, Integer, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String result) {
			// The progress dialog is removed before any branch runs, so it closes for every
			// outcome.
			removeDialog(CHECK_UPDATE_DIALOG);
			if (CommonTool.isEmpty(result)) {
				CommonTool.showToastTip(getApplicationContext(), "联网失败");
			} else {
				// A non-null tip means the response is a network error. The tip is shown instead
				// of parsing the response.
				String info_tip = CommonTool.dealNetworkError(result);
				if (info_tip != null) {
					CommonTool.showToastTip(getApplicationContext(), info_tip);
				} else {
					//1、有更新包  2、无更新 其他、更新失败
					int status = handleJsonData(result);
					if(status == 1){
						updateDialog();
					}else if(status == 2){
						CommonTool.showToastTip(getApplicationContext(), "无更新");
					}else{
						CommonTool.showToastTip(getApplicationContext(), "更新失败");
					}
					
				}
			}
			
		}

		@Override
		protected String doInBackground(Void... params) {
			// Runs on a background thread, and the returned string is passed to onPostExecute on
			// the main thread.
			return DealDataTool.checkUpdateByManual(About.this);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}

	}
}
