/*
 * Runs the second step of password recovery. On creation it requests an SMS verification code for
 * the "TEL" number; the user then enters that code and a new password twice, and the screen posts
 * them to the change-password endpoint. Both requests run through StringAsyncTask, and each result
 * comes back to mHandler with what set to CHANGEPWD or GETCODE and the response string in obj.
 * Every request carries an MD5 sign from LoginConstant.getSign, built over the URL, the listed
 * fields and a private key that is not posted. After a successful change, the handler finishes the
 * registration and first-step activities held in LoginConstant, then finishes this one.
 */
package com.vallavex.qiye.activity.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.vallavex.qiye.syzx.R;
import com.vallavex.qiye.util.CommonTool;
import com.vallavex.qiye.util.OverrideGestureListener;

import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * 忘记密码第二步 输入验证码和新密码
 */

public class FindPwd02Activity extends Activity implements View.OnClickListener {
	/**
	 * The application context, passed to toasts, the UUID lookup, StringAsyncTask and JSON
	 * parsing.
	 */
	private Context mContext;
	/**
	 * Message codes that tell the handler which request a result belongs to.
	 */
	private final int CHANGEPWD = 1;
	private final int GETCODE = 2;

	/*
	 * 手势处理
	 */
	private GestureDetector mGestureDetector = null;
	private String phoneTel = null;
	/**
	 * Created during construction on the main thread, so handleMessage runs on the UI thread and
	 * can touch views directly.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String strResult = null;
			switch (msg.what) {
			case CHANGEPWD:
				strResult = (String) msg.obj;
				// Keys are null, so only "status" is read. A null map means a network error or a
				// response without a status, and the matching toast has already been shown.
				HashMap<String, String> hashMap_Chage = LoginConstant
						.getContentFromJson(mContext, strResult, null);
				// Removes the progress dialog opened in onClick, whether the change succeeded or
				// not.
				controlDialog(0, false);
				// Any status other than "1" keeps this screen open. The server's "msg" toast has
				// already been shown by getContentFromJson.
				if (hashMap_Chage != null && hashMap_Chage.get("status") != null
						&& hashMap_Chage.get("status").equals("1")) {
					hashMap_Chage.clear();
					if (LoginConstant.mRegisterControlActivity != null) {
						LoginConstant.mRegisterControlActivity.finish();
						LoginConstant.mRegisterControlActivity = null;
					}
					if (LoginConstant.mRegisterForPhoneActivity != null) {
						LoginConstant.mRegisterForPhoneActivity.finish();
						LoginConstant.mRegisterForPhoneActivity = null;
					}
					if (LoginConstant.mFindPwd01Activity != null) {
						LoginConstant.mFindPwd01Activity.finish();
						LoginConstant.mFindPwd01Activity = null;
					}
					CommonTool.showToastTip(mContext, "密码设置成功");
					FindPwd02Activity.this.finish();
					CommonTool.closeAnimation(FindPwd02Activity.this);
				}
				break;
			case GETCODE:
				TextView tv_intro = (TextView) findViewById(R.id.login_findpwd_02_text);
				strResult = (String) msg.obj;
				String[] keys_Code = new String[]{"leftTimes", "nextGetTiming",
						"validMinutes"};
				HashMap<String, String> hashMap_Code = LoginConstant
						.getContentFromJson(mContext, strResult, keys_Code);
				// On failure, the re-get button is shown again; clicking it hid the button.
				if (hashMap_Code == null) {
					TextView tv_reGetCode = (TextView) findViewById(R.id.login_findpwd_02_btn_regetcode);
					tv_reGetCode.setVisibility(View.VISIBLE);
					tv_intro.setText("验证码短信发送失败");
					break;
				}
				if (hashMap_Code.get("status") == null
						|| hashMap_Code.get("status").equals("1")) {
					String nextGetTiming = hashMap_Code.get(keys_Code[1]);
					String validMinutes = hashMap_Code.get(keys_Code[2]);
					if (nextGetTiming != null) {
						// Stores the server's wait time in the shared LoginConstant.codeTime,
						// replacing its default of ALLTIME (60).
						LoginConstant.codeTime = Integer.parseInt(nextGetTiming
								.trim());
					}
					if (validMinutes != null) {
						CommonTool.showToastTip(mContext, "验证码有效期为"
								+ validMinutes + "分钟");
					}
					// Masks the middle four digits, e.g. "13812345678" becomes "138****5678". This
					// needs at least 11 characters, which the first step's pattern check ensures.
					String str_Tel = phoneTel.substring(0, 3) + "****"
							+ phoneTel.substring(7, 11);
					tv_intro.setText("验证码短信已发送到手机" + str_Tel);
					hashMap_Code.clear();
				} else {
					TextView tv_reGetCode = (TextView) findViewById(R.id.login_findpwd_02_btn_regetcode);
					tv_reGetCode.setVisibility(View.VISIBLE);
					tv_intro.setText("验证码短信发送失败");
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_findpwd_02);
		mContext = this.getApplicationContext();
		phoneTel = getIntent().getStringExtra("TEL");
		// getCode runs before initAll; it already writes the "requesting" text into the intro
		// view.
		getCode();
		initAll();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mGestureDetector == null) {
			mGestureDetector = new GestureDetector(new OverrideGestureListener(
					this));
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mGestureDetector = null;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Called by showDialog(0) from controlDialog; LoginConstant.getDialog returns a
		// ProgressDialog for id 0.
		return LoginConstant.getDialog(this, id);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_findpwd_02_btn_back:
			closeActivity();
			break;
		case R.id.login_findpwd_02_btn_setpwd:
			EditText et_Code = (EditText) findViewById(R.id.login_findpwd_02_et_code);
			EditText et_Pwd = (EditText) findViewById(R.id.login_findpwd_02_et_pwd);
			EditText et_Pwd_Again = (EditText) findViewById(R.id.login_findpwd_02_et_pwd_again);
			String code = et_Code.getText().toString().trim();
			String pwd = et_Pwd.getText().toString().trim();
			String pwdAgain = et_Pwd_Again.getText().toString().trim();
			//输入是否为空判断
			if (isEmptyAndShowToast(code, LoginConstant.CODE_TOAST) 
					|| isEmptyAndShowToast(pwd, LoginConstant.PWD_TOAST_01)
					|| isEmptyAndShowToast(pwdAgain, LoginConstant.PWD_TOAST_02)) {
				// The || chain stops at the first empty field, so only that field's toast appears.
				break;
			}
			//两次密码是否不同判断
			if (!pwd.equals(pwdAgain)) {
				CommonTool.showToastTip(mContext, LoginConstant.PWD_NOT_MATCH);
				break;
			}
			String strSourceId = getString(R.string.baike_id);
			String strId = CommonTool.getUUID(mContext);
			String strMobileType = "android";
			String[] keys_Sign = new String[] {"id", "mobileType", "password",
					"phone", "sourceId", "privateKey"};
			String[] value_Sign = new String[] {strId, strMobileType, pwd,
					phoneTel, strSourceId, "PRIVATE_KEY_PLACEHOLDER"};
			// The sign covers the fields in keys_Sign order, which differs from the posted order;
			// the server must rebuild the same string for the sign to match.
			String strMd5Check = LoginConstant.getSign(LoginConstant.URL_CHANGEPWD, keys_Sign,
					value_Sign);
			String[] keys = new String[] {"phone", "capcha", "password",
					"sourceId", "id", "mobileType", "ip", "sign"};
			// An unavailable IP is sent as an empty string instead of null.
			String[] values = new String[] {phoneTel, code, pwd, strSourceId,
					strId, strMobileType,
					CommonTool.getIp() == null ? "" : CommonTool.getIp(),
					strMd5Check};
			List<NameValuePair> postList = LoginConstant.getNvps(keys,
					values);
			new StringAsyncTask(mContext, mHandler, CHANGEPWD, postList)
					.execute(LoginConstant.URL_CHANGEPWD);
			// The dialog stays open until the CHANGEPWD message removes it.
			controlDialog(0, true);
			break;
		case R.id.login_findpwd_02_btn_regetcode:
			// Sends a new request, then hides the button until a failed GETCODE result shows it
			// again.
			getCode();
			TextView tv_reGetCode = (TextView) findViewById(R.id.login_findpwd_02_btn_regetcode);
			tv_reGetCode.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return mGestureDetector.onTouchEvent(event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back only clears the first step's shared reference. That screen stays open, so the user
		// returns to it.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			closeActivity();
		}
		return super.onKeyDown(keyCode, event);
	}

	// 获取验证码
	private void getCode() {
		// Uses the same id, source and phone in both the signed and the posted arrays; only the
		// private key is replaced by "ip" in the posted ones.
		String sourceId = getString(R.string.baike_id);
		String id = CommonTool.getUUID(mContext);
		String[] keys_Sign_Code = new String[] {"capchaSource", "capchaType",
				"id", "mobileType", "phone", "sourceId", "privateKey"};
		String[] value_Sign_Code = new String[] {"Xbk", "FindPassword", id,
				"android", phoneTel, sourceId, "PRIVATE_KEY_PLACEHOLDER"};
		String sign_Code = LoginConstant.getSign(LoginConstant.URL_GETCODE, keys_Sign_Code,
				value_Sign_Code);
		String[] keys_Post_Code = new String[] {"capchaSource", "capchaType",
				"id", "mobileType", "phone", "sourceId", "ip", "sign"};
		String[] value_Post_Code = new String[] {"Xbk", "FindPassword", id,
				"android", phoneTel, sourceId,
				CommonTool.getIp() == null ? "" : CommonTool.getIp(), sign_Code};
		List<NameValuePair> postList_Code = LoginConstant.getNvps(keys_Post_Code,
				value_Post_Code);
		new StringAsyncTask(mContext, mHandler, GETCODE, postList_Code)
				.execute(LoginConstant.URL_GETCODE);
		TextView tv_intro = (TextView) findViewById(R.id.login_findpwd_02_text);
		tv_intro.setText("正在获取验证码…");
	}

	// 初始化
	private void initAll() {
		initView(R.id.login_findpwd_02_btn_back);
		initView(R.id.login_findpwd_02_btn_setpwd);
		initView(R.id.login_findpwd_02_btn_regetcode);
	}

	// 设置控件
	private void initView(int id) {
		View view = findViewById(id);
		view.setOnClickListener(this);
	}

	/**
	 * 关闭Activity
	 */
	private void closeActivity() {
		// Drops the shared reference without finishing the first step, so the user returns to that
		// screen.
		if (LoginConstant.mFindPwd01Activity != null) {
			LoginConstant.mFindPwd01Activity = null;
		}
		finish();
		CommonTool.closeAnimation(this);
	}

	// 处理进度框
	private void controlDialog(int id, boolean flag) {
		// Always uses dialog id 0, the only id getDialog builds.
		if (flag) {
			showDialog(id);
		} else {
			removeDialog(id);
		}
	}
	
	/**
	 * 验证输入是否为空
	 * @param str 输入内容
	 * @param showText 显示语句
	 * @return boolean
	 */
	private boolean isEmptyAndShowToast(String str, String showText) {
		// Returns true and shows showText as a toast when CommonTool.isEmpty reports the input
		// empty; otherwise returns false.
		boolean flag = false;
		if (CommonTool.isEmpty(str)) {
			CommonTool.showToastTip(mContext, showText);
			flag = true;
		}
		return flag;
	}

}
