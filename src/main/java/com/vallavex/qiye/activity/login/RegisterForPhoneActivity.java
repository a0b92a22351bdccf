/*
 * Registers an account by phone number in two steps: the user first requests an SMS verification
 * code, then submits phone, code, nickname and password. Each request is signed with
 * LoginConstant.getSign and posted by a StringAsyncTask. The reply comes back to mHandler under
 * the GETCODE or REGISTER what-code. The resend countdown is kept in LoginConstant.codeTime and
 * LoginConstant.out_RegisterForPhoneActivity, so initAll can resume it from the elapsed wall-clock
 * time when the screen is reopened. On success the returned user fields are stored through
 * CommonTool.setGlobal, the earlier login and registration screens held statically in
 * LoginConstant are finished, and this screen ends with RESULT_OK.
 */
package com.vallavex.qiye.activity.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneNumberUtils;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;

import com.vallavex.qiye.activity.TabActivity;
import com.vallavex.qiye.syzx.R;
import com.vallavex.qiye.util.CommonTool;
import com.vallavex.qiye.util.OverrideGestureListener;

import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;

/**
 * <p>标题: 01使用手机号码进行注册</p>
 * <p>类名: RegisterForPhoneActivity.java</p>
 * 
 */
public class RegisterForPhoneActivity extends Activity implements View.OnClickListener, View.OnTouchListener{

	private Context mContext;
	
	/**
	 * Labels for the three states of the code button: idle, counting down (appended to the seconds
	 * left, e.g. "59秒后重新获取"), and waiting for the server.
	 */
	private final String CODE_N = "免费获取验证码";
	private final String CODE_WAIT = "秒后重新获取";
	private final String CODE_LOADING = "获取中…";
	
	//EditText
	EditText et_Tel, et_Code, et_NickName, et_Pwd, et_Pwd_Again;
	//Button
	Button btn_GetCode;
	//ScrollView
	ScrollView scrollView;
	/**
	 * 连接网络线程
	 */
	private final int REGISTER = 1;//注册
	/**
	 * These what-codes are passed to StringAsyncTask and come back as Message.what, which selects
	 * the branch in mHandler.
	 */
	private final int GETCODE = 2;//获取验证吗

	/**
	 * move gesture
	 */
	private GestureDetector mGestureDetector = null;
	/**
	 * 获取验证码倒计时
	 */
	int time = 0;
	
	/**
	 * Phone number most recently used for a code request or a registration. After success it is
	 * stored as userEmail, and it is passed as TEL to the password-recovery screen.
	 */
	private String phoneTel = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.login_register_phone);
		this.mContext = getApplicationContext();
		// Must run after setContentView, because initAll looks up its views in the inflated
		// layout.
		initAll();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Built only once per instance. onTouch and onTouchEvent use it without a null check, so
		// they rely on onResume having run before any touch.
		if (mGestureDetector == null) {
			mGestureDetector = new GestureDetector(new OverrideGestureListener(this));//onTouch的时候有用
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing every pending callback stops the countdown runnable. The last tick has already
		// written codeTime and its timestamp to LoginConstant, so initAll resumes from there.
		mGestureDetector = null;
		//倒计时停在此处，再次进入时按LoginConstant中的剩余时间继续
		mHandler.removeCallbacksAndMessages(null);
	}

	/**** OnClickListener ****/
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.login_register_phone_btn_back:
				
				this.finish();
				CommonTool.closeAnimation(this);
				break;
			// Unlike the back button, this also finishes the earlier registration screen kept in
			// LoginConstant.
			case R.id.login_register_phone_btn_menu:
				
				//结束前两个页面
				if(LoginConstant.mRegisterControlActivity != null){
					LoginConstant.mRegisterControlActivity.finish();
					LoginConstant.mRegisterControlActivity = null;
				}
				finish();
				CommonTool.closeAnimation(this);
				break;
			case R.id.login_register_phone_btn_getcode:{
				phoneTel = et_Tel.getText().toString().trim();
				//验证合法性
				if(!isEmptyAndShowToast(phoneTel, "请输入手机号码")){
					// The whole trimmed input must match LoginConstant.strPhone; a partial match
					// counts as invalid.
					Pattern regex = Pattern.compile(LoginConstant.strPhone);
					Matcher matcher = regex.matcher(phoneTel);
					if(matcher.matches()){
						String sourceId = this.getString(R.string.baike_id);
						String id = CommonTool.getUUID(mContext);
						String ip = CommonTool.getIp() == null?"":CommonTool.getIp();
						
						// Keys and values are paired by index, so both arrays must stay the same
						// length and order. privateKey enters only the signature: the posted list
						// drops it and adds ip and the resulting sign.
						String[] keys_Sign_Code = {"capchaSource", "capchaType", "id", "mobileType", "phone", "sourceId","privateKey"};
						String[] value_Sign_Code = {"Xbk", "Register", id, "android", phoneTel, sourceId, "PRIVATE_KEY_PLACEHOLDER"};
						String sign_Code = LoginConstant.getSign("https://passport.service.example/mobile/mobilecapcha.do", keys_Sign_Code, value_Sign_Code);
						String[] keys_Post_Code = {"phone", "capchaSource", "capchaType", "id", "mobileType", "sourceId", "ip", "sign"};
						String[] value_Post_Code = {phoneTel, "Xbk", "Register", id, "android", sourceId, ip, sign_Code};
						
						List<NameValuePair> postList_Code = LoginConstant.getNvps(keys_Post_Code, value_Post_Code);
						new StringAsyncTask(mContext, mHandler, GETCODE, postList_Code).execute("https://passport.service.example/mobile/mobilecapcha.do");
						
						// The button stays disabled until mHandler receives GETCODE. It then
						// either starts the countdown or restores the idle label.
						btn_GetCode.setClickable(false);
						btn_GetCode.setText(CODE_LOADING);
					}else{
						CommonTool.showToastTip(mContext, "请输入正确的手机号码");
						break;
					}
				}else{
					// An empty number clears phoneTel, so a later dialog does not carry an old
					// number.
					phoneTel = null;
				}
				break;
			}
			case R.id.login_register_phone_btn_register:{
				//获取用户输入信息
				String tel = et_Tel.getText().toString().trim();
				String code = et_Code.getText().toString().trim();
				String nickName = et_NickName.getText().toString().trim();
				String pwd = et_Pwd.getText().toString().trim();
				String pwdAgain = et_Pwd_Again.getText().toString().trim();
				
				phoneTel = tel;
				//验证合法性
				if(!isEmptyAndShowToast(tel, "请输入手机号码")){
					// Registration checks the number differently from the code request: it uses
					// PhoneNumberUtils.isGlobalPhoneNumber plus a length of exactly 11, not the
					// strPhone regex. For example, a 10-digit number is rejected here.
					if(!PhoneNumberUtils.isGlobalPhoneNumber(phoneTel) || phoneTel.length() != 11){
						CommonTool.showToastTip(mContext, "请输入正确的手机号码");
						break;
					}
				}else{
					break;
				}
				// Fields are checked in screen order. The first empty one shows its toast and
				// stops the click, so only one prompt appears at a time.
				if (isEmptyAndShowToast(code, "请输入验证码")) {
					break;
				}
				if (isEmptyAndShowToast(nickName, "请输入昵称")) {
					break;
				}
				if (isEmptyAndShowToast(pwd, "请输入密码")) {
					break;
				}
				if (isEmptyAndShowToast(pwdAgain, "请确认密码")) {
					break;
				}
				//密码一致？
				if (!pwd.equals(pwdAgain)) {
					CommonTool.showToastTip(mContext, "两次密码不匹配");
				}else{
					String strSourceId = getString(R.string.baike_id);
					String strId = CommonTool.getUUID(this);
					String strMobileType = "android";
					
					// 签名验证
					String[] keys_Sign = {"email", "password", "nick", "id", "mobileType", "sourceId", "privateKey"};
					// The phone number is signed under the key "email", and the posted list below
					// uses the same key, so the two must stay consistent.
					String[] value_Sign = {tel, pwd, nickName, strId, strMobileType, strSourceId, "PRIVATE_KEY_PLACEHOLDER"};
					String strMd5Check = LoginConstant.getSign("https://passport.service.example/mobile/registerAndLogin.do", keys_Sign, value_Sign);

					//注册-调用服务获取信息
					String[] keys = {"email", "password", "nick", "sourceId", "id", "mobileType", "ip", "sign", "capcha"};
					// A null IP is sent as an empty string, and the verification code is posted as
					// capcha without being part of the signature.
					String[] values = {tel, pwd, nickName, strSourceId, strId, strMobileType, CommonTool.getIp() == null?"":CommonTool.getIp(), strMd5Check, code};
					
					List<NameValuePair> postList = LoginConstant.getNvps(keys, values);
					new StringAsyncTask(mContext, mHandler,	REGISTER, postList).execute("https://passport.service.example/mobile/registerAndLogin.do");
					
					// Dialog id 0 is built by LoginConstant.getDialog through onCreateDialog and
					// is removed when the REGISTER reply arrives.
					controlDialog(0, true);
					break;
				}
				break;
			}
		}
	}

	/**** OnTouchListener/Event ****/
	/**
	 * onTouch move to finish 
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return mGestureDetector.onTouchEvent(event);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return mGestureDetector.onTouchEvent(event);
	}
	
	/**
	 * onClick exit
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The screen is finished with its closing animation before the key is passed on to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			CommonTool.closeAnimation(this);
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 获取msg获取请求的HttpClient返回的String对象
	 */
	private Handler mHandler = new Handler() {
		// Created during field initialisation on the main thread, so replies and countdown ticks
		// run on the UI thread and may touch views directly.
		@Override
		public void handleMessage(Message msg) {
			String strReg = "";
			String strCode = "";
			HashMap<String, String> hashMap = null;
			// Fields read from the JSON reply. The code also reads a "status" entry from the same
			// map, and a missing status is treated as success.
			String[] keys_Register = {"hduser", "userId", "userIden", "userNick"};
			String[] keys_Code = {"leftTimes", "nextGetTiming", "validMinutes"};
			
			switch (msg.what) {
				case REGISTER:
					strReg = (String) msg.obj;
					hashMap = LoginConstant.getContentFromJson(getApplicationContext(), strReg, keys_Register);
					
					// The progress dialog is removed before the reply is inspected, so it also
					// disappears when the reply could not be parsed (null map).
					controlDialog(0, false);
					if (hashMap != null) {
						//解析获取的用户信息 -1：已经注册   1：登陆成功
						if(hashMap.get("status") != null && hashMap.get("status").equals("-1")){
							//自定义dialog...【注：该号码已注册。】
							RegisterForPhoneActivity.this.showDialog(1);
						}else if(hashMap.get("status") == null || hashMap.get("status").equals("1")){
							//写入SP，然后finish注册时的两个Activity
							for(int i = 0; i < keys_Register.length; i ++){
							    // Each of the four user fields is written under the "User" group,
							    // including null for any field the reply lacked.
							    CommonTool.setGlobal( "User", keys_Register[i],
										hashMap.get(keys_Register[i]), getApplicationContext());
							}
							CommonTool.setGlobal( "User", "userEmail", phoneTel, mContext);
							CommonTool.showToastLongTip(mContext, "注册成功！");
							CommonTool.setIsRefreshIndex(true, RegisterForPhoneActivity.this);
							//传递一个boolean参数”是否是新注册“
							Intent intentR = new Intent();
							// Tells the caller that this result comes from a fresh registration.
							intentR.putExtra("NewRegister_ok", true);
							setResult(RESULT_OK, intentR);
							hashMap.clear();
							
							if(LoginConstant.mRegisterControlActivity != null){
								LoginConstant.mRegisterControlActivity.finish();
								LoginConstant.mRegisterControlActivity = null;
							}
							// If a login screen is open it is closed, which uncovers whatever lies
							// beneath it. Otherwise TabActivity is asked to go to the main screen.
							if(LoginConstant.mLoginActivity != null){
								LoginConstant.mLoginActivity.finish();
								LoginConstant.mLoginActivity = null;
							}else{
								TabActivity.goMainActivity();
							}
							//通知其他Activity改变
							TabActivity.notifyOnChange();
							finish();
							CommonTool.closeAnimation(RegisterForPhoneActivity.this);
						}
					}
					break;
				case GETCODE:
					strCode = (String) msg.obj;
					hashMap = LoginConstant.getContentFromJson(mContext, strCode, keys_Code);
					
					if (hashMap != null) {
						// Status -8 opens the already-registered dialog. Since -8 is not "1", the
						// else branch below then also restores the idle button.
						if(hashMap.get("status") != null && hashMap.get("status").equals("-8")){
							//自定义dialog...【注：该号码已注册。】
							RegisterForPhoneActivity.this.showDialog(1);
						}
						//解析获取的用户信息 1：获取成功
						if(hashMap.get("status") == null || hashMap.get("status").equals("1")){
							// Indexes 1 and 2 of keys_Code are nextGetTiming and validMinutes, so
							// reordering that array changes what is read here.
							String s_Next = hashMap.get(keys_Code[1]);
							String s_effective = hashMap.get(keys_Code[2]);
							// If nextGetTiming is missing, codeTime keeps its previous value and
							// the countdown below starts from it. A non-numeric value makes
							// parseInt throw NumberFormatException.
							if(s_Next != null){
								LoginConstant.codeTime = Integer.parseInt(s_Next.trim());
							}
							if(s_effective != null){
								CommonTool.showToastTip(mContext, "验证码有效期为" + s_effective + "分钟");
							}
							
							//倒计时
							getCodeTime();
							hashMap.clear();
						}else{
							// Any other status re-enables the button so the user can request a
							// code again.
							btn_GetCode.setClickable(true);
							btn_GetCode.setText(CODE_N);
						}
					}else{
						btn_GetCode.setClickable(true);
						btn_GetCode.setText(CODE_N);
					}
					break;
			}
		}
	};
	
	@Override
	protected Dialog onCreateDialog(int id) {
		// Dialog 1 reports an already registered number. "登录" closes the registration screens to
		// return to login. "找回密码" opens FindPwd01Activity with the number as TEL and stores this
		// activity in LoginConstant.
		if(id == 1){
			return LoginConstant.showRegisterDialog(this, "该号码已注册", "登录", new View.OnClickListener() {
				public void onClick(View v) {
					if(LoginConstant.mRegisterControlActivity != null){
						LoginConstant.mRegisterControlActivity.finish();
						LoginConstant.mRegisterControlActivity = null;
					}
					
					removeDialog(1);
					finish();
					CommonTool.closeAnimation(RegisterForPhoneActivity.this);
				}
			}, "找回密码", new View.OnClickListener() {
				public void onClick(View v) {
					removeDialog(1);
					
					LoginConstant.mRegisterForPhoneActivity = RegisterForPhoneActivity.this;
					
					Intent in = new Intent();
					in.putExtra("TEL", phoneTel);
					in.setClass(RegisterForPhoneActivity.this, FindPwd01Activity.class);
					RegisterForPhoneActivity.this.startActivity(in);
				}
			});
		}
		// Every other id, including the progress dialog 0, is built by LoginConstant.getDialog.
		return LoginConstant.getDialog(this, id);
	}
	
	/****** method ******/
	private void initAll(){
		initView(R.id.login_register_phone_btn_back);
		initView(R.id.login_register_phone_btn_menu);
		initView(R.id.login_register_phone_btn_register);
		//再次进入界面获取验证码判断
		btn_GetCode = (Button) initView(R.id.login_register_phone_btn_getcode);
		long lg_ms = System.currentTimeMillis();
		// Example: codeTime 60 and the last tick 20 s ago gives total_s 20. Since 20 > 59 is
		// false, codeTime becomes 40 and the countdown resumes at 40. After a finished countdown
		// the timestamp is 0, total_s is huge and the idle label is shown.
		int total_s = (int) ((lg_ms - LoginConstant.out_RegisterForPhoneActivity) / 1000);
		//已经超过剩余时间
		if(total_s > LoginConstant.codeTime - 1){
			btn_GetCode.setText(CODE_N);
		}else{
			LoginConstant.codeTime -= total_s;
			getCodeTime();
		}
		
		//scrollView
		scrollView = (ScrollView) findViewById(R.id.login_register_phone_scrollview);
		// Touches on the scroll view go to onTouch and then to the gesture detector.
		scrollView.setOnTouchListener(this);
		
		//EditText
		et_Tel = (EditText) findViewById(R.id.login_register_phone_et_tel);
		et_Code = (EditText) findViewById(R.id.login_register_phone_et_code);
		et_NickName = (EditText) findViewById(R.id.login_register_phone_et_nickName);
		et_Pwd = (EditText) findViewById(R.id.login_register_phone_et_pwd);
		et_Pwd_Again = (EditText) findViewById(R.id.login_register_phone_et_pwd_again);
	}
	
	/**
	 * 初始化控件
	 * @param id
	 */
	private View initView(int id){
		View view = findViewById(id);
		// Every view set up here reports clicks to onClick. Each id must exist in the layout,
		// otherwise setOnClickListener is called on null.
		view.setOnClickListener(this);
		return view;
	}
	
	/**
	 * 验证字符串是否为空，如为空则弹出toast提示
	 * @param str			输入字符串
	 * @param promptText	空字符串提示语 如：请输入密码
	 * @return
	 */
	private boolean isEmptyAndShowToast(String str, String promptText){
		boolean isEmpty = false;
		
		// Returns true after showing the prompt, so callers can use a single if as a guard.
		if(CommonTool.isEmpty(str)){
			CommonTool.showToastTip(mContext, promptText);
			isEmpty = true;
		}
		
		return isEmpty;
	}

	/**
	 * 展示或隐藏dialog
	 * @param i_id		dialog id
	 * @param isShowHide	展示或隐藏
	 */
	private void controlDialog(int i_id, boolean isShowHide){
		
		// removeDialog discards the cached dialog rather than hiding it, so onCreateDialog builds
		// it again the next time the id is shown.
		if(isShowHide){
			showDialog(i_id);
		}else{
			removeDialog(i_id);
		}
	}
	
	/**
	 * 获取验证码倒计时
	 */
	private void getCodeTime(){
		// Example: codeTime 3 shows "3秒…", then "2秒…" and "1秒…" one second apart, and after the
		// third second the idle label returns. Each tick saves the remaining time and a timestamp
		// to LoginConstant. The final tick resets codeTime to ALLTIME and the timestamp to 0.
		time = LoginConstant.codeTime;
		btn_GetCode.setClickable(false);
		btn_GetCode.setText(time + CODE_WAIT);
		// The ticks are posted on mHandler so that onDestroy's removeCallbacksAndMessages cancels
		// them.
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if(time > 1){
					time --;
					LoginConstant.codeTime = time;
					LoginConstant.out_RegisterForPhoneActivity = System.currentTimeMillis();
					btn_GetCode.setText(time + CODE_WAIT);
					mHandler.postDelayed(this, 1000);
				}else{
					btn_GetCode.setClickable(true);
					btn_GetCode.setText(CODE_N);
					LoginConstant.codeTime = LoginConstant.ALLTIME;
					LoginConstant.out_RegisterForPhoneActivity = 0;
				}
			}
		}, 1000);
	}
}
