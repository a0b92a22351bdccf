/*
 * Shows a membership-card screen whose content depends on two server lookups: the member type for
 * the app's baike id, then, for logged-in users, the user's card application record. Each request
 * runs in a JsonAsyncTask whose result is posted as a Message to the Handler built in setHandler.
 * handleMessage dispatches on the message code and swaps the whole content view, through
 * initSliding, to a loading, not-applied, apply-form, pending, failed or passed layout. Clicks on
 * those layouts go to onClick, which either submits a signed application or offers to call the
 * company phone stored in the "qiye" global. setHandler must run before any task is created,
 * because each task keeps the handler it was given.
 */
package com.vallavex.qiye.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallavex.qiye.model.VipInfo;
import com.vallavex.qiye.syzx.R;
import com.vallavex.qiye.util.CommonTool;
import com.vallavex.qiye.util.DealDataTool;
import com.vallavex.qiye.view.HeadView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用  途：查询会员卡是否申请审核通过
 */

public class VipActivity extends BaseActivity implements View.OnClickListener{
	/**
     * 标题  中文、英文
     */
    private String TITLE_CN = "会员卡";
    /**
     * Passed as the English title to every header; it stays null, so headView.setTitle always
     * receives null for it.
     */
    private static final  String TITLE_EN =null;
    
    /**
     * handler数据的标识
     */
    private static final int MSG_MEMBERTYPE = 0x00; 
    /**
     * Message.what codes; handleMessage checks each with its own if block, so the values must stay
     * distinct.
     */
    private static final int MSG_INFO 		= 0x01;
    private static final int MSG_APPLY 		= 0x02;
    private static final int MSG_LOADING    = 0x03;
    /**
     * 标识 成功、失败
     */
    private static final int FAIL 			= 0x00;
    /**
     * Compared with vipInfo.getVip_Status(); UNKNOW is only the starting value of apply_State, and
     * NO_APPLY stands for a missing or unreadable record.
     */
    private static final int UNKNOW 		= -1;
    private static final int PASS           = 0x01;
    private static final int DEAL_NO        = 0x02;
    private static final int DEAL_ING       = 0x03;
    private static final int NO_APPLY       = 0x04;
    
    // 会员状态
    private final static int MEMBERTYPE_UNLOGIN  	= 0x01;     // 未登录
    /**
     * Values of the "type" field in the member-type response.
     */
    private final static int MEMBERTYPE_UNVERIFY 	= 0x02;     // 未审核
    private final static int MEMBERTYPE_VERIFY  	= 0x03;		// 已审核
    
    // dialog的标识
    private final static int DIALOG_DOWNLOADING 	= 0;
    /**
     * Ids for showDialog, onCreateDialog and removeDialog.
     */
    private final static int DIALOG_NOTIFY_NOTICE 	= 1;
    
    /**
     * 接口
     */
    private static final String URL_NOTIFY = "http://api.example/api.php?m=baike&a=get_qiye_vip_type&datatype=json";
    /**
     * Query parameters are appended to these two URLs before the GET; URL_APPLY is the bare
     * endpoint that submitApply both extends for signing and posts to.
     */
    private static final String URL_VIPINFO= "http://api.example/api.php?m=app_car&a=get_member_info";
    
    private static final String URL_APPLY 	= "http://api.example/api.php";
    
    // View
    HeadView headView = null;
    /**
     * Assigned only by initVip_Apply and read by the submit click, which exists only on the apply
     * layout.
     */
    EditText et_Name,et_Tel,et_Note; 
    // 会员对象
    VipInfo vipInfo;
    //handler
    Handler handler   = null;
    // 会员状态
    private int memberType = MEMBERTYPE_UNLOGIN;
    // 会员卡申请的状态码
    private int apply_State=UNKNOW;
    /**
     * 公共参数
     */
    String baikeId 	= null;
    /**
     * Read from the "User" global on every full resume; getVIPInfo replaces null with an empty
     * string.
     */
    String userId	= null;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
		// The baike id resource is later passed to Integer.parseInt, so it must be a decimal
		// number.
		baikeId = this.getString(R.string.app_baike_id);
		
		super.setMenuTitle("会员卡");
		// The title comes from the inherited menuName after setMenuTitle, so headers show that
		// value rather than the literal default.
		TITLE_CN=this.menuName;
    }
    
    /**
     * onResume  启动会员审核查询
     */
    @Override
	protected void onResume() {
		super.onResume();
		// 申请表填写中离开又回来：保留已填写的内容，不重新查询
		if (findViewById(R.id.vip_apply_et_name) != null)
			return;
		
		// 用户Id
		userId 	= CommonTool.getGlobal("User", "userId", getApplicationContext());
		
		// A new Handler is made on each full resume; tasks started earlier still hold the previous
		// one.
		setHandler();
		initLoading();
		
		boolean fromFlag=false;
		try
		{
		   // Any exception while reading the extra counts as false, which leads to the member-type
		   // query.
		   fromFlag=getIntent().getBooleanExtra("fromVIP", false);
		}
		catch (Exception e) {
			fromFlag=false;
		}
		if (fromFlag)
		{
			// With fromVIP set, the member-type step is skipped and the application record is
			// fetched directly.
			getVIPInfo();
		}else
		{
			String url =URL_NOTIFY+"&baike_id="+baikeId;
		    JsonAsyncTask task = new JsonAsyncTask(handler, MSG_MEMBERTYPE);
		    task.execute(url);	
		}
	}
	 
    /**
     * onActivityResult：登录成功后，回到本页面执行重启查询接口操作
     */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data!=null)
		{
			// Any non-null result data restarts the flow from the loading layout, whatever the
			// request and result codes are.
			initLoading();
			String url =URL_NOTIFY+"&baike_id="+baikeId;
		    JsonAsyncTask task = new JsonAsyncTask(handler, MSG_MEMBERTYPE);
		    task.execute(url);	
		}
		
	}
	
	
	/**
	 * 设置handler
	 */
	private void setHandler(){
		handler = new Handler(){
        	@Override
        	public void handleMessage(Message msg) {
        		Object obj = msg.obj;
           	 	
        		// 关闭加载对话框
        		if(msg.what == MSG_LOADING)
        			removeDialog(DIALOG_DOWNLOADING);
        		
        		// 第一次查询，会员类型
        		if(msg.what == MSG_MEMBERTYPE){
        			JSONObject jSONObject 		= (JSONObject)obj;
        			// A null object means the download failed or its text was not valid JSON.
        			if(jSONObject == null){
        				CommonTool.showToastTip(VipActivity.this, "获取数据失败");
        				return;
        			}
        			
        			try {
        				// A missing "value" or "type" key throws JSONException, which is only
        				// printed, so the loading layout stays on screen.
        				JSONObject value = jSONObject.getJSONObject("value");
        				if(value == null){
        					CommonTool.showToastTip(VipActivity.this, "获取数据失败");
        					return ;
        				}
        				
        				memberType = value.getInt("type");
        				// Type 1 shows the plain card, types 2 and 3 go on to the record, and any
        				// other value leaves the loading layout.
        				if(memberType == MEMBERTYPE_UNLOGIN){                    // 未登录
        					initVip_info_Pass(R.drawable.vip_card_login_no);
        				}else if(memberType == MEMBERTYPE_UNVERIFY
        						|| memberType == MEMBERTYPE_VERIFY){	// 已登录则查看是否申请，否则去登录
        					if(CommonTool.isLogin(getApplicationContext()))
        					    getVIPInfo();
        					else
        					{
        						Intent intent =new Intent();
        						intent.setClass(VipActivity.this,LoginActivity.class);
        						intent.putExtra("fromVIP", true);
        						// Started with startActivity, not startActivityForResult, so this
        						// launch does not return to onActivityResult.
        						startActivity(intent);
        					}
        				}
        			} catch (JSONException e) {
        				e.printStackTrace();
        			}
        		}
        		
        		// 用户申请了，返回结果
        		if(msg.what ==MSG_APPLY){
        			JSONObject jSONObject = (JSONObject)obj;
        			if(jSONObject != null){
	        			try {
	        				int state = jSONObject.getInt("status");
	        				// Status 1 means the application was accepted; the record is fetched
	        				// again so the screen shows the new state.
	        				if(state == 1){
	        					getVIPInfo();
	        				}else{
	        					CommonTool.showToastTip(VipActivity.this, jSONObject.getString("msg"));
	        				}
	        			} catch (Exception e) {
	        				e.printStackTrace();
	        				CommonTool.showToastTip(VipActivity.this, "申请失败，请重新申请");
	        			}
        			}else{
        				CommonTool.showToastTip(VipActivity.this, "申请失败，请重新申请");
        			}
        		}
        		
        		// 查询 申请数据
        		if(msg.what == MSG_INFO){
        			JSONObject jSONObject = (JSONObject)obj;
        			// Starts as NO_APPLY so that a response without a usable "value" shows the
        			// not-applied layout.
        			int status = NO_APPLY;
        			if(jSONObject == null){
        				apply_State = NO_APPLY ;
        			}else{
	        			try {
	        				JSONObject value = jSONObject.getJSONObject("value");
	        				
	        				if(value != null){
	        					vipInfo = new VipInfo();
	        					// If setMemberData throws, the half-filled vipInfo still supplies
	        					// the status in the catch block; if getJSONObject throws first, a
	        					// vipInfo from an earlier message is used instead.
	        					vipInfo.setMemberData(value);
	        					status = vipInfo.getVip_Status();
	        				}
	        			} catch (Exception e) {
	        				e.printStackTrace();
	        				if(vipInfo != null){
	        					status = vipInfo.getVip_Status();
	        				}
	        			}
	        			apply_State = status;
        			}
        			// 判断申请状态
        			String strTel 	= CommonTool.getGlobal("qiye", "tel", VipActivity.this);
        			switch(apply_State){
	        			case DEAL_ING:                                  // 审核中
	        			// DEAL_NO shares this path; it passes DEAL_ING to downloadTelphone but
	        			// still gets its own text, because initVip_info_Deal reads apply_State.
	        			case DEAL_NO:
	        				if(strTel  == null){
	        					downloadTelphone(DEAL_ING);
	        					break;
	        				}else{
	        					initVip_info_Deal();
	        					break;
	        				}
	        			
	        			case FAIL:										// 审核失败
	        				if(strTel  == null){
	        					downloadTelphone(FAIL);
	        					break;
	        				}else{
	        					initVip_info_Fail();
	        					break;
	        				}
	        				
	        			case PASS:										// 审核通过
	        				initVip_info_Pass(R.drawable.vip_card_login_yes);
	        				break;
	        				
	        			// A status that matches no case leaves the current layout unchanged.
	        			case UNKNOW:
	        			case NO_APPLY:									// 没有申请过
	        			    initVip_Notify();
	        				break;
	        		}
        		}
        	}
        };
	}
	
	
	/**
	 *  
	 * ****************************************有关 初始化界面的  部分 *********************************************************
	 * 
	 */
	
	/**
	 * 查询界面数据
	 */
	private void initLoading(){
		
		// Each init method replaces the entire content view, so views from the previous layout,
		// including the EditTexts, are detached.
		initSliding(R.layout.vip_info_loading,TITLE_CN);
		
    }
	
	/**
	 * 未申请 界面
	 */
	private void initVip_Notify(){
		
		// 初始化界面
		View mainView = initSliding(R.layout.vip_notify,TITLE_CN);
        setView(mainView, R.id.vip_notify_btn_apply);
	}
	
	/**
	 * 申请 界面
	 */
	private void initVip_Apply(){
		
		// 初始化界面
		View mainView = initSliding(R.layout.vip_apply,"会员申请");
        // 按钮
        setView(mainView, R.id.vip_apply_btn_submit);
        // 输入框
        et_Name = (EditText)mainView.findViewById(R.id.vip_apply_et_name);
        et_Tel	= (EditText)mainView.findViewById(R.id.vip_apply_et_tel);
        et_Note	= (EditText)mainView.findViewById(R.id.vip_apply_et_note);
	}
	
	/**
	 * 通过申请 界面
	 */
	private void initVip_info_Pass(int cardDrawableId){
    	
		// 初始化界面
    	View mainView = initSliding(R.layout.vip_info_pass, TITLE_CN);
    	// 会员卡 样式
    	BitmapDrawable  bd =  (BitmapDrawable) getResources().getDrawable(cardDrawableId);
    	if(bd == null)
    		return ;
    	Bitmap bit = bd.getBitmap();
    	
    	Bitmap mBitmap = null;
    	// Without a record the card shows a fixed card name and the app name in black, and no
    	// expiry date or number.
    	if(vipInfo == null){
	    	int colorType 	= Color.rgb(0, 0, 0) ;
			int colorName 	= Color.rgb(0, 0, 0) ;
			int colorTime 	= Color.rgb(0, 0, 0) ;
			int colorNum 	= Color.rgb(0, 0, 0) ;
	    	// 添加文字
	    	mBitmap = drawVIPCard(bit,"移动通卡", colorType
			    		,this.getString(R.string.app_name), colorName
			    		,null, colorTime
			    		,null,colorNum);
    	}else{
	    	int colorType 	= Color.rgb(154, 114, 37) ;
			int colorName 	= Color.rgb(154, 114, 37) ;
			int colorTime 	= Color.rgb(185, 147, 75) ;
			int colorNum 	= Color.rgb(185, 147, 75) ;
			String endTime = vipInfo.getVip_EndTime();
			// Prefixes are added only to non-blank values; null stays null, so drawVIPCard skips
			// that text.
			if(endTime != null && endTime.trim().length() > 0){
				endTime = "有效期："+endTime;
			}
			String cardNum = vipInfo.getCardnum();
			if(cardNum != null && cardNum.trim().length() > 0){
				cardNum = "NO."+vipInfo.getCardnum();
			}
	    	// 添加文字
	    	mBitmap = drawVIPCard(bit,"移动通"+vipInfo.getCardname(), colorType
			    		,this.getString(R.string.app_name), colorName
			    		,endTime, colorTime
			    		,cardNum,colorNum);
    	}
    	
    	ImageView iv_card = (ImageView)mainView.findViewById(R.id.vip_info_pass_iv_image);
    	// FIT_XY stretches the rotated bitmap to the bounds of the ImageView.
    	iv_card.setScaleType(ImageView.ScaleType.FIT_XY);
    	iv_card.setImageBitmap(mBitmap);
	}
	
	/**
	 * 审核失败 界面
	 */
	private void initVip_info_Fail(){
		
    	// 初始化界面
    	View mainView = initSliding(R.layout.vip_info_fail, TITLE_CN);
    	// 失败理由
    	TextView tv_failreason_text     = (TextView)mainView.findViewById(R.id.vip_info_fail_tv_reason_text);
    	TextView tv_failreason_content 	= (TextView)mainView.findViewById(R.id.vip_info_fail_tv_reason_content);
    	// The reason views are made visible only for a non-blank reason; otherwise they keep their
    	// visibility from the layout.
    	if(vipInfo != null && vipInfo.getFailReason() != null){
    		
    		String reason = vipInfo.getFailReason();
    		// 如果为空，失败理由不显示
    		if(reason.trim().length() > 0){
    			tv_failreason_text.setVisibility(View.VISIBLE);
    			tv_failreason_content.setVisibility(View.VISIBLE);
    			tv_failreason_content.setText(reason);
    		}
    	}
        // 按钮
        setView(mainView, R.id.vip_info_fail_btn_call);
        // Both buttons go to onClick: the call button shares the phone logic, and reapply opens
        // the apply form.
        setView(mainView, R.id.vip_info_fail_btn_reapply);
	}
	
	/**
	 * 审核中 界面
	 */
	private void initVip_info_Deal(){
		
		// 初始化界面
    	View mainView = initSliding(R.layout.vip_info_deal, TITLE_CN);
    	// 申请审核内容说明
    	TextView tv_explain = (TextView)mainView.findViewById(R.id.vip_info_deal_tv_explain);
    	// DEAL_NO and the other pending states share this layout and differ only in this text.
    	if(apply_State == DEAL_NO){
    		tv_explain.setText(R.string.vip_info_fail_deal_no);
    	}else{
    		tv_explain.setText(R.string.vip_info_fail_deal_ing);
    	}
        // 按钮
        setView(mainView, R.id.vip_info_deal_btn_call);
	}
	
	/*********************************** over ****************************************/
	
	
	/**
	 * 监听 手机按键
	 */
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent e) {
		// Delegates to the superclass and adds no behaviour.
		return super.onKeyDown(keyCode, e);
	}
	
	/**
	 * 获取 用户申请信息
	 */
	private void getVIPInfo(){
		if(userId == null)
			userId ="";
		// With userId null this sends "userid=" with an empty value rather than the word null.
		String url =URL_VIPINFO+"&baikeid="+baikeId+"&userid="+userId+"&datatype=json";
		JsonAsyncTask task = new JsonAsyncTask(handler, MSG_INFO);
		task.execute(url);	
	}
	

	/**
	 * 设置当前界面的控件 onclickListener
	 * @param parentView
	 * @param id
	 * @return
	 */
	private View setView(View parentView, int id) {
        // The id must exist in parentView, because the listener is set on the result without a
        // check.
        View view = parentView.findViewById(id);
        view.setOnClickListener(this);
        return view;
    }
	
	
	/**
	 * 绘制图片
	 * @return Bitmap
	 */
	private Bitmap drawVIPCard(Bitmap bit,String cardType,int colorType
			        ,String name,int colorName
			        ,String endTime,int colorTime
			        ,String number,int colorNum){
		
        // Each text is drawn twice, first in white and then in its colour shifted by one pixel,
        // which gives it a shadow edge.
        int width   = bit.getWidth();
        int height  = bit.getHeight();
        //数字绘制参数
        int left = 20;
        int right= 20;
        int top = 25;
        int bottom = 35;
        //数字偏移 大小
        int shadowOffset = 1;
  
        Paint mPaint= new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setTypeface(Typeface.DEFAULT_BOLD);  
        // Drawing goes into a new ARGB_8888 bitmap of the same size, so the bitmap from the
        // resource is left unchanged.
        Bitmap mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        
        Canvas canvas = new Canvas(mBitmap);
       
        canvas.drawBitmap (bit, 0, 0, mPaint);
        
        // 卡名
        Rect cardTypeBounds = new Rect();
        if(cardType != null){
	        int len1 = cardType.length();
	        mPaint.setTextSize(22);
	        mPaint.setColor(Color.WHITE);
	        mPaint.getTextBounds(cardType, 0, len1, cardTypeBounds);
	        // The card name sits at the top left, with its baseline at top+22 = 47.
	        canvas.drawText(cardType, left,top+22, mPaint);
	        mPaint.setColor(colorType);
	        canvas.drawText(cardType, left+shadowOffset,top+22+shadowOffset, mPaint);
        }
        // 卡号
        if(number != null){
	        mPaint.setTextSize(18);
	        mPaint.setColor(Color.WHITE);
	        // The number starts 15 px after the measured card name; with no card name the bounds
	        // stay empty and it starts at x = 35.
	        canvas.drawText(number, left+15+cardTypeBounds.right,top+22, mPaint);
	        mPaint.setColor(colorNum);
	        canvas.drawText(number, left+15+cardTypeBounds.right+shadowOffset,top+22+shadowOffset, mPaint);
        }
        // 过期时间
        int len2 = 0 ;
        int endTimeRect = 0;
        Rect endTimeBounds  = new Rect();
        if(endTime != null){
        	len2 = endTime.length();
	        mPaint.setTextSize(18);
	        mPaint.setColor(Color.WHITE);
	        mPaint.getTextBounds   (endTime, 0, len2, endTimeBounds);
	        // The expiry date is right-aligned 20 px from the edge: with a width of 600 and text
	        // bounds ending at 150, endTimeRect is 170 and x is 430.
	        endTimeRect = endTimeBounds.right+right;
	        canvas.drawText(endTime, width-endTimeRect,height-bottom, mPaint);
	        mPaint.setColor(colorTime);
	        canvas.drawText(endTime, width-endTimeRect+shadowOffset,height-bottom+shadowOffset, mPaint);
        }
         
        // 名字
        mPaint.setTextSize(27);
        mPaint.setColor(Color.WHITE);
        
        // name must be non-null; both callers pass the app name resource.
        int len = name.length();
        Rect nameBounds = new Rect();
        mPaint.getTextBounds   (name, 0, len, nameBounds);
        // The name ends 20 px left of the expiry date: with a width of 600, name bounds ending at
        // 200 and endTimeRect 170, x = 600 − 200 − 170 − 20 = 210.
        canvas.drawText(name, width-nameBounds.right-endTimeRect-right,height-bottom, mPaint);
        mPaint.setColor(colorName);
        canvas.drawText(name, width-nameBounds.right-endTimeRect-right+shadowOffset,height-bottom+shadowOffset, mPaint);
        // 向右旋转
        Matrix matrix = new Matrix();
        matrix.setRotate(90);
        // Rotating by 90 degrees turns the card clockwise and swaps its size, so a 600×380 card
        // becomes 380×600.
        mBitmap = Bitmap.createBitmap(mBitmap,0,0,width,height,matrix,true);
        return mBitmap;
	}
	
	/*
	 * **********************************有关 网络连接 **********************************************
	 */
	private class JsonAsyncTask extends AsyncTask<String, Void, JSONObject>{
		
		private Handler mHandler 	= null;
		private int msgWhat 		= -1;
		/**
		 * Set only by the three-argument constructor; it holds name, phone and note in that order,
		 * for MSG_APPLY tasks.
		 */
		private String[] mApplyFields;

		public JsonAsyncTask(Handler mHandler,int msgWhat){
			this.mHandler = mHandler;
			this.msgWhat  = msgWhat;
		}
		
		public JsonAsyncTask(Handler mHandler,int msgWhat,String[] applyFields){
			this.mHandler = mHandler;
			this.msgWhat  = msgWhat;
			this.mApplyFields = applyFields;
		}
		
		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject result = null;
			
			if(params == null)
				return result;
			// Only the first URL is used.
			String url = params[0];
			Log.d("ss'",url);
			String strData=null;
			// Apply requests are POSTed through submitApply; every other request is a GET.
			if(msgWhat == MSG_APPLY){
				strData = submitApply(url,mApplyFields[0],mApplyFields[1],mApplyFields[2]);
			}else{
				strData = CommonTool.getDataFromUrl(url, getApplicationContext());
			}
			// No text or text that is not valid JSON both give a null result, which each handler
			// branch treats as a failure.
			if (strData != null) {
				try {
					result = new JSONObject(strData);
				} catch (JSONException e) {
					Log.e(CommonTool.class.getName(), e.getMessage(),e.fillInStackTrace());
					Log.e(CommonTool.class.getName(), "JSONData is Null: "+ result);
					result = null;
				}
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(JSONObject result) {
			// Runs on the main thread and tags the result with the task's code, so one handler
			// serves every request.
			Message msg = new Message();
			msg.what = msgWhat;
			msg.obj = result;
			mHandler.sendMessage(msg);
		}
	}
	
	/*
	 ***********************************有关 点击事件 **********************************************
	 */

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.vip_notify_btn_apply:					// notify页面  申请
				initVip_Apply();
				break;
				
			// 审核失败
			case R.id.vip_info_fail_btn_reapply:            // 重新申请
				initVip_Apply();
				break;
			// This case has no break and falls through, so the fail screen's call button uses the
			// same logic as the pending one.
			case R.id.vip_info_fail_btn_call:               // 电话
				
		    // 审核中	
			case R.id.vip_info_deal_btn_call:
				String telphone 	= CommonTool.getGlobal("qiye", "tel", this);
				// A null phone offers to download it, a non-blank phone opens the call dialog, and
				// a blank one shows a toast.
				if(telphone == null){
					showDialog(DIALOG_NOTIFY_NOTICE);
				}else if(telphone.trim().length() > 0 && !telphone.equals("")){
					showCallDialog(telphone);
				}else{
					CommonTool.showToastTip(getApplicationContext(), "暂时没有企业电话");
				}
				break;
				
			// 申请	
			case R.id.vip_apply_btn_submit:                 // 申请提交
				
				// Input is trimmed before checking; name and phone are required, and the note is
				// optional.
				String name 	= et_Name.getText().toString().trim();
				String tel 		= et_Tel.getText().toString().trim();
				String note 	= et_Note.getText().toString().trim();
				if (TextUtils.isEmpty(name)){
					CommonTool.showToastTip(getApplicationContext(),"必须填写姓名");
				} else if (TextUtils.isEmpty(tel)){
					CommonTool.showToastTip(getApplicationContext(),"必须填写手机号");
				}else{
					String[] applyFields ={name,tel,note};
					// The reply comes back as MSG_APPLY; status 1 then refreshes the record.
					JsonAsyncTask task = new JsonAsyncTask(handler, MSG_APPLY,applyFields);
					task.execute(URL_APPLY);
				}
				break;
		}
	}
	
	
	/*
     * *****************************实现 dialog 的不同逻辑及内容*****************************
     */
    // 创建 Dialog
    @Override
    public Dialog onCreateDialog(int id) {
    	// Dialogs made here are kept by the Activity per id, which is why the handler uses
    	// removeDialog to close the progress dialog.
    	Dialog dialog = null;
        switch (id) {
			case DIALOG_DOWNLOADING:
				ProgressDialog progressDialog = new ProgressDialog(this);
				progressDialog.setMessage("正在加载……");
				progressDialog.setIndeterminate(true);
				dialog = progressDialog;
				break;
				
			case DIALOG_NOTIFY_NOTICE:
				dialog = new AlertDialog.Builder(this)
						.setMessage("没有获取到企业客服电话，是否网络获取")
						.setPositiveButton("是", new DialogInterface.OnClickListener() {
			                 @Override
							public void onClick(DialogInterface dialog, int which) {
			                	 // The download runs on a worker thread, and MSG_LOADING only
			                	 // closes the progress dialog afterwards.
			                	 showDialog(DIALOG_DOWNLOADING);
			                	 new Thread(){
			    	         		public void run(){
			    	         			DealDataTool.getQiyeContactInfo(Integer.parseInt(baikeId), VipActivity.this);
			    	         			handler.sendEmptyMessage(MSG_LOADING);
			    	         		}
			    	         	}.start();
			                 }
						 })
						 .setNegativeButton("否", new DialogInterface.OnClickListener() {
			                 @Override
							public void onClick(DialogInterface dialog, int which) {
			                 }
						 })
						.create();
        }
        return dialog;
    }
    
    /**
     * Downloads the contact info off the main thread, then uses handler.post to build the layout
     * on the main thread: FAIL shows the failure screen and any other value the pending one.
     */
    private  void downloadTelphone(final int stateToShow){
    	
    	new Thread(){
    		public void run(){
    			DealDataTool.getQiyeContactInfo(Integer.parseInt(baikeId),VipActivity.this);
    			handler.post(new Runnable(){
    				@Override
    				public void run() {
    					if(stateToShow == FAIL){
    						initVip_info_Fail();
    					}else{
    						initVip_info_Deal();
    					}
    				}
    			});
    		}
    	}.start();
    } 
    /**
     * 拨打企业电话
     * @param telphone
     */
	private void showCallDialog(final String telphone) {
		if (telphone != null){
			String message = "是否拨付客服电话\n"+telphone;
			AlertDialog.Builder mDialog = new AlertDialog.Builder(this);
			mDialog.setTitle("提示");
			mDialog.setMessage(message);
			mDialog.setPositiveButton("是", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// ACTION_CALL places the call directly rather than opening the dialer, so the
					// app needs the call permission.
					Intent intent = new Intent(Intent.ACTION_CALL, Uri
							.parse("tel:" + telphone));
					startActivity(intent);
				}
			});
			mDialog.setNegativeButton("否", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			mDialog.create().show();
		}
	}
	
	
	/**
	 * Returns null when name or phone is null; otherwise returns the response text of the POST.
	 */
	private String submitApply(String url,String name,String tel,String note){
		
		List<NameValuePair> nvps = null;
		String sign 			 = null;
		String strRet 			 = null;
		if(name != null && tel !=null){
			StringBuilder sb = new StringBuilder(url);
			// The signature covers the full URL and the fields in fixed order, with remark always
			// present and empty when the note is blank, followed by a constant; the POST pairs
			// below repeat the same values in the same order.
			sb.append("?m=app_car&a=apply_member&datatype=json");
			sb.append("&baikeid=");
			sb.append(baikeId);
			sb.append("&name=");
			sb.append(name);
			sb.append("&userid=");
			sb.append(userId);
			sb.append("&telephone=");
			sb.append(tel);
			if(note != null && note.trim().length() > 0){
				sb.append("&remark=");
				sb.append(note);
			}else{
				sb.append("&remark=");
				sb.append("");
			}
			sb.append("YOUR_SIGN_SALT");
			// The MD5 of that string is sent as the "sign" pair.
			sign = CommonTool.getMD5Str(sb.toString());
			
			nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("m", "app_car"));
			nvps.add(new BasicNameValuePair("a", "apply_member"));
			nvps.add(new BasicNameValuePair("datatype", "json"));
			nvps.add(new BasicNameValuePair("baikeid", baikeId));
			nvps.add(new BasicNameValuePair("name", name));
			nvps.add(new BasicNameValuePair("userid", userId));
			nvps.add(new BasicNameValuePair("telephone", tel));
			if(note != null && note.trim().length() > 0){
				nvps.add(new BasicNameValuePair("remark", note));
			}else{
				nvps.add(new BasicNameValuePair("remark", ""));
			}
			nvps.add(new BasicNameValuePair("sign", sign));
			// The fields go in the POST body, and the query string built above is used only for
			// the hash.
			strRet = CommonTool.postDataToUrl(url, this, nvps, null);
		}
		
		return strRet;
	}
	
	private View initSliding(int viewId, String title_cn) {
		View mainView = LayoutInflater.from(this).inflate(viewId, null);
		setContentView(mainView);
		// Every layout passed here must contain a HeadView with id layout_nav; its title is reset
		// and the left menu is shown.
		headView = (HeadView) mainView.findViewById(R.id.layout_nav);
		headView.setTitle(title_cn, TITLE_EN);
		headView.showLeftMenu();
		return mainView;
	}
}
