/*
 * This activity lets the user edit a share text that is prefilled for the platform named by the
 * "type" extra, shows how many of 140 characters remain, and starts that platform's share thread.
 * onCreate reads the token extras, fetches user info through PlatformGetUserInfo, and builds the
 * dialog and obj that onClick later needs. If the follow toggle is on, onClick also starts a
 * follow request alongside the share. Worker threads report back through mHandler, which shows
 * toasts and, on a share result or a bind failure, dismisses the dialog and closes the activity.
 * The toggle button sits right when on and left when off, and it can also be dragged inside the
 * track.
 */
package com.welnetro.share;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallavex.qiye.syzx.R;
import com.vallavex.qiye.util.CommonTool;
import com.welnetro.thirdparty.Http;
import com.welnetro.thirdparty.L;
import com.welnetro.thirdparty.ThirdPartyShowObject;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 第三方分享activity
 */
public class PlatformNaticeActivity extends Activity implements View.OnClickListener,View.OnTouchListener{
	private Button back,share,fenxiang,control;
	private EditText et;
	private ImageView iv;
	private FrameLayout fl;
	private TextView tv_wordNum,blognatice_textview;
	/**
	 * onCreate handles 10001 to 10004; any other value shows a toast and finishes the activity.
	 */
	private int type ; //确定是哪个平台：
	private String uid;
	private long access_token_time;
	private Handler mHandler;
	/**
	 * These are the message codes that mHandler's switch handles; a message with any other what is
	 * ignored.
	 */
	private static final int SHARE_SUCCESS = 10000;
	private static final int SHARE_FAILED = 10001;
	private static final int NATICE_SINA = 100018;
	private static final int NATICE_SINA_SUCCESS = 100019;
	private static final int NATICE_TENCENT = 100020;
	private static final int NATICE_163 = 100021;
	private String access_token,user_id;
	private long access_token_life;
	private ProgressDialog dialog;
	private ThirdPartyShowObject obj;
	private int  layout_left;
	/**
	 * Because this field is static, every instance of the activity shares it, so onCreate sets it
	 * back to true each time.
	 */
	private static boolean isChecked = true;
	/**
	 * This is set once in onCreate and is the right-hand limit when onTouch drags the button.
	 */
	private int trackWidth;// 开关背景的宽度
	private static final int BIND_SUCCESS =10005;
	private static final int BIND_FIALE = 10006;
	  /**
     * 创建分享内容
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.Theme_Foo);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.blognatice);
        
        back = (Button) findViewById(R.id.title_left_back_button);
        share = (Button) findViewById(R.id.title_right_share_button);
        fenxiang = (Button) findViewById(R.id.b_blognatice_share);
        //分享编辑输入
        et = (EditText) findViewById(R.id.et_blognatice);
        iv = (ImageView) findViewById(R.id.iv_control_back);
        fl = (FrameLayout) findViewById(R.id.fl_bolgnatice);
        control = (Button) findViewById(R.id.b_control_button);
        tv_wordNum = (TextView) findViewById(R.id.tv_wordnum);
        blognatice_textview = (TextView) findViewById(R.id.blognatice_textview);
        
        
        control.setOnTouchListener(this);
        control.setOnClickListener(this);
        back.setOnClickListener(this);
        share.setOnClickListener(this);
        fenxiang.setOnClickListener(this);
        et.addTextChangedListener(new MyTextWatcher());
      //控制键初始化位置
        int w = View.MeasureSpec.makeMeasureSpec(0,
    			View.MeasureSpec.UNSPECIFIED);
    	int h = View.MeasureSpec.makeMeasureSpec(0,
    			View.MeasureSpec.UNSPECIFIED);
    	// 测量控件的宽、高
    	iv.measure(w, h);
    	// 获取控件的宽、高
    	trackWidth = iv.getMeasuredWidth();
    	layout_left = fl.getWidth();
    	// Placing the button at the right matches the checked state that the next lines set.
    	FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
		lp.rightMargin = 1;
		control.setLayoutParams(lp);
		isChecked = true;
	
    	// The handler is created on the UI thread, so handleMessage runs there even when a worker
    	// thread posts to it, and it can show toasts and dismiss the dialog.
    	mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case SHARE_SUCCESS:
					dialog.dismiss();
					CommonTool.showToastTip(PlatformNaticeActivity.this,
							"分享成功");
					PlatformNaticeActivity.this.finish();
					break;
				case SHARE_FAILED:
					dialog.dismiss();
					CommonTool.showToastTip(PlatformNaticeActivity.this, 
									"分享失败");
					PlatformNaticeActivity.this.finish();
					break;
				case NATICE_SINA:
					CommonTool.showToastTip(PlatformNaticeActivity.this, (String)msg.obj);
					break;
				case NATICE_SINA_SUCCESS:
					CommonTool.showToastTip(PlatformNaticeActivity.this, "关注示例网站账号成功");
					break;
				case NATICE_TENCENT:
					CommonTool.showToastTip(PlatformNaticeActivity.this, msg.obj+",收听示例网站成功");
					break;
				case  NATICE_163:
					CommonTool.showToastTip(PlatformNaticeActivity.this, "关注示例知识站成功");
					break;
				case BIND_SUCCESS:
					 CommonTool.showToastTip(PlatformNaticeActivity.this, "绑定成功");
					break;
				case BIND_FIALE:
					CommonTool.showToastTip(PlatformNaticeActivity.this, "绑定失败");
					PlatformNaticeActivity.this.finish();
					break;
				}
			}
    		
    	};
    	// user_id is the logged-in user's id or, when nobody is logged in, the device UUID, and it
    	// is passed to each PlatformGetUserInfo call.
    	if(CommonTool.isLogin(this)){
			this.user_id =  CommonTool.getGlobal("User", "userId",PlatformNaticeActivity.this);
		}else{
			this.user_id = CommonTool.getUUID(PlatformNaticeActivity.this);
		}
        Intent intent = getIntent();
        if(intent == null){
        	CommonTool.showToastTip(this, "授权失败，请重新授权");
        }
        access_token = intent.getStringExtra("access_token");
        // expires_in arrives as a string, so a missing or non-numeric value makes Long.valueOf
        // throw.
        access_token_life = Long.valueOf(intent.getStringExtra("expires_in"));
        // This is -1 when the intent does not carry the extra.
        access_token_time = intent.getLongExtra("access_token_time", -1);
        type = intent.getIntExtra("type",0);
        switch (type) {
		case 10001: //网易
			et.setText("我刚刚安装了@示例知识站客户端，真不错！推荐给大家:)");
			blognatice_textview.setText("同时关注示例知识站官方微博");
			// The counter shows the characters left, for example 140 - 30 = "110/140" for a
			// 30-character text.
			tv_wordNum.setText(140-et.getText().toString().length() +"/140");
			PlatformGetUserInfo.wangyiGetInfo(mHandler, PlatformNaticeActivity.this, intent, access_token, access_token_life, access_token_time, user_id);
			break;
		case 10002: //人人
			et.setText("我刚刚安装了@示例知识站(000000000) 客户端，真不错！推荐给大家:)");
			blognatice_textview.setText("同时关注示例知识站公共主页");
			tv_wordNum.setText(140-et.getText().toString().length() +"/140");
			access_token = URLDecoder.decode(access_token); //解码
			PlatformGetUserInfo.renrenGetInfo(mHandler, PlatformNaticeActivity.this, intent, access_token, access_token_life, access_token_time, user_id);
			break;
		case 10003: //新浪
			et.setText("我刚刚安装了@示例网站账号客户端，真不错！推荐给大家:)");
			blognatice_textview.setText("同时关注示例知识站官方微博");
			tv_wordNum.setText(140-et.getText().toString().length() +"/140");
			// Sina takes its uid from the "uid" extra and Tencent from "openid"; the other
			// platforms leave uid null, so obj carries a null uid for them.
			uid = intent.getStringExtra("uid");
			PlatformGetUserInfo.sinaGetInfo(mHandler, PlatformNaticeActivity.this, intent, access_token, uid, access_token_life, access_token_time,user_id);
			break;
		case 10004: //腾讯
			et.setText("我刚刚安装了@example_site123客户端，真不错！推荐给大家:)");
			blognatice_textview.setText("同时收听示例网站账号");
			tv_wordNum.setText(140-et.getText().toString().length() +"/140");
			uid = intent.getStringExtra("openid");
			PlatformGetUserInfo.tencentGetInfo(mHandler, PlatformNaticeActivity.this, intent, access_token, uid, access_token_life, access_token_time,user_id);
			break;
		default: //未知平台
			CommonTool.showToastTip(this, "授权失败，请重新授权");
	   		finish();
			break;
		}
        // 分享的平台信息
        obj = new ThirdPartyShowObject();
        obj.setAccess_token(access_token);
        obj.setName("");
        obj.setUid(uid);
        
        dialog = new ProgressDialog(this);
        dialog.setMessage("正在发送...");
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_back_button:
			this.finish();
			break;
		case R.id.title_right_share_button:
		case R.id.b_blognatice_share:
			
			// The dialog stays up until a SHARE_SUCCESS or SHARE_FAILED message dismisses it.
			dialog.show();
			switch (type) {
			case 10001: //网易
				// The follow thread and the share thread run at the same time, so their toasts can
				// appear in either order; Renren has no follow step.
				if(isChecked){ //是否选中关注百科
					new CreateFriend_wangyi(PlatformNaticeActivity.this,access_token,mHandler).start();
				}	
				new WangYiThread(et.getText().toString(), this, obj, null, mHandler).start();
				break;
			case 10002: //人人
				new RenRenThread(et.getText().toString(), this, obj,mHandler,null,null).start();
				break;
			case 10003: //新浪
				if(isChecked){ //是否选中关注百科
					// CreatFriend_Sina makes a blocking HTTP call, so it runs on its own thread.
					new Thread(new Runnable() {
						@Override
						public void run() {
							CreatFriend_Sina();
						}
					}).start();
				}	
				new SinaThread(et.getText().toString(), this, obj, null, mHandler).start();
				break;
			case 10004: //腾讯
				if(isChecked){ //是否选中关注百科
					new CreateFriend_tengxun(this, uid,access_token, mHandler).start();
				}	
				new TencentThread(et.getText().toString(),this,obj,mHandler,null,null).start();
				break;
			}
			break;
		case R.id.b_control_button:
			L.d("isChecked1", isChecked+"");
			// Each click moves the button to the other side and flips isChecked, which decides
			// whether the next share also follows the account.
			if(isChecked){
				FrameLayout.LayoutParams lpl = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
				lpl.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
				lpl.leftMargin = 1;
				control.setLayoutParams(lpl);
				isChecked = false;
			}else{
				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
				lp.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
				lp.rightMargin = 1;
				control.setLayoutParams(lp);
				isChecked = true;
			}
			L.d("isChecked2", isChecked+"");
			break;

		}
	}
	
	/**
	 * 创建关注官方微博的好友关系
	 */
	private void CreatFriend_Sina(){
		// The request result is read as JSON. Only error_code 20508 is reported as refused; optInt
		// returns 0 when the key is absent, so any other reply counts as success. If the reply
		// cannot be parsed, the exception is only printed and no message is sent.
		String url = "https://api.weibo.com/2/friendships/create.json" ;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("access_token",access_token));
		params.add(new BasicNameValuePair("screen_name","示例网站账号"));
		params.add(new BasicNameValuePair("uid","YOUR_WEIBO_UID"));
		String result = Http.http_post_only_text(this, url, params);
		try {
			JSONObject jo = new JSONObject(result);
			// 成功时返回内容不含error_code
			if (jo.optInt("error_code") == 20508) {
				mHandler.sendMessage(mHandler.obtainMessage(NATICE_SINA, "根据对方的设置，你不能进行关注操作"));
			} else {
				mHandler.sendEmptyMessage(NATICE_SINA_SUCCESS);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		L.d("关注", result + "");
		
	}
    	    
    /*
     * 拖动控制键，位置限制在背景宽度之内
     */
    int layoutLeft = 0;
    int viewLeft = 0;
    int lastX = 0;
    @Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()){
		case MotionEvent.ACTION_DOWN: {
			lastX = (int) event.getRawX();
			break;
		}
		case MotionEvent.ACTION_MOVE: {
			int dx = (int) event.getRawX() - lastX;
			if (layoutLeft == 0) {
				layoutLeft = layout_left;
			}
			int l = v.getLeft() + dx;
			int b = v.getBottom();
			int r = v.getRight() + dx;
			int t = v.getTop();
			// Clamp to [0, trackWidth]. With width 60, a left edge of -5 becomes 0..60, and a
			// right edge of 220 with trackWidth 200 becomes 140..200.
			if (l < 0) {
				l = 0;
				r = l + v.getWidth();
			}

			if (r > trackWidth) {
				r = trackWidth;
				l = r - v.getWidth();
			}
			viewLeft = l;
			// Dragging only changes the view's bounds; it does not change isChecked.
			v.layout(l, t, r, b);
			lastX = (int) event.getRawX();
			break;
		}

		}
    	// Returning false leaves the event unconsumed, so the button's click listener still fires
    	// when it is released, and a drag that ends on the button also toggles the state.
    	return false;
	}

    /**
     *关闭对话框
     */
    @Override
    protected void onDestroy() {
    	// Dismissing a dialog that is still showing keeps it from outliving the activity's window.
    	if (dialog != null
				&& dialog.isShowing()) {
			dialog.dismiss();
		}
    	super.onDestroy();
    }
    
	/**
	 * 微博字数的实时监听
	 */
	private class MyTextWatcher implements TextWatcher {
		/**
		 * beforeTextChanged records the length before each edit so that afterTextChanged can tell
		 * whether the length changed.
		 */
		int previousLength = 0;

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			previousLength = s.length();
		}

		@Override
		public void afterTextChanged(Editable s) {
			// An edit that keeps the length, such as replacing one character with another, leaves
			// the counter as it is, and the counter is still correct.
			if (previousLength != s.toString().length()) {
				String text = s.toString();
				// Only text over 140 is set again, so an edit within 140 keeps its cursor. This
				// setText re-enters the watcher: after truncating 145 characters to 140, the second
				// pass sees 145 then 140 and only updates the counter.
				if (text.length() > 140) {
					et.setText(text.substring(0, 140));
					// setText之后s不再是输入框当前的内容
					et.setSelection(et.getText().length());
				}
				tv_wordNum.setText((text.length() > 140) ? ("0/140")
						: (140 - text.length() + "/140"));
			}
		}

	}
}
