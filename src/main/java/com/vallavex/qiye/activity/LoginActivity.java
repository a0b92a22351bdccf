/*
 * Runs a login screen that takes an email or phone account and a password, offers email-address
 * completions in a list under the account field, and handles the server's reply on a Handler.
 * onCreate reads the fromVIP flag before loginPage builds the views, because the back button and
 * where the user goes after login both depend on it. onClick checks the input, hashes the password
 * with MD5, shows the LOGIN progress dialog and starts a StringAsyncTask. That task posts its
 * reply string back to the handler with what equal to LOGIN. handleMessage parses the JSON, stores
 * the user fields with CommonTool.setGlobal under "User", saves the remember-email choice in the
 * "emailset" preferences and removes the dialog; loginPage later reads those same preferences to
 * prefill the field and checkbox.
 */
package com.vallavex.qiye.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.vallavex.qiye.activity.login.FindPwd01Activity;
import com.vallavex.qiye.activity.login.LoginConstant;
import com.vallavex.qiye.activity.login.RegisterControlActivity;
import com.vallavex.qiye.activity.login.StringAsyncTask;
import com.vallavex.qiye.adapter.EmailShowAdapter;
import com.vallavex.qiye.model.VipInfo;
import com.vallavex.qiye.syzx.R;
import com.vallavex.qiye.util.CommonTool;
import com.vallavex.qiye.view.HeadView;
import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
	static final String TAG = "LoginActivity";

	/**
	 * The same value serves as the Handler message code passed to StringAsyncTask and as the
	 * managed dialog id for showDialog and removeDialog.
	 */
	private static final int LOGIN = 0;

	private EditText edittextEmail = null;
	private EditText edittextPass = null;
	private Button buttonLogin = null;
	private Button buttonregister = null;

	private Handler handler = null;// 提示信息机制

	VipInfo vipInfo;

	// 传递参数的标识
	boolean vipFlag = false;

	private CheckBox cb_remember_email;

	private LinearLayout ll;

	private ListView listview;

	private int height;

	private TextView tv_email_name;

	private int tv_email_name_width;

	private EmailShowAdapter adapter;

	/**
	 * Domain suffixes offered as completions, listed in this order after any typed text.
	 */
	private final String[] emails = { "@163.com", "@sina.com", "@qq.com",
			"@126.com", "@yahoo.com.cn", "@gmail.com", "@hotmail.com" };

	private Pattern regex;

	/**
	 * Backing list for the suggestion ListView, shared by the field's click listener, the
	 * TextWatcher and the item click. It is cleared and refilled in place, and a new adapter is
	 * made each time.
	 */
	private List<String> list = new ArrayList<String>();

	private final String emailRegex = "^\\s*\\w+(?:\\.{0,1}[\\w-]+)*@[a-zA-Z0-9]+(?:[-.][a-zA-Z0-9]+)*\\.[a-zA-Z]+\\s*$";

	/**
	 * 导航头
	 */
	HeadView headView = null;

	/** 用户登录身份标识cookie */
	String mHDUserCookie = null;

	/** 用户识别ID */
	String mUserId = null;

	/** 用户加密识别ID */
	String mUserIdEn = null;

	/** 用户昵称 */
	String mUserNick = null;

	/**
	 * Set to the trimmed account just before the request starts, so the handler can store it as
	 * userEmail and in the "emailset" preferences when the reply arrives.
	 */
	private String publicEmail = null;// 公用邮件

	/**
	 * Read by onCreateDialog, so it has to be set before showDialog is called.
	 */
	private String loadingMessage = null;// 加载提示信息

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		regex = Pattern.compile(emailRegex);

		// A missing extra gives false; any exception also resets the flag to false.
		try {
			/**
			 * 是否从VIP页面进入登录页
			 */
			vipFlag = getIntent().getBooleanExtra("fromVIP", false);
		} catch (Exception e) {
			e.printStackTrace();
			vipFlag = false;
		}

		// The handler has to exist before any click can start a request that posts to it.
		setHandler();
		loginPage();
	}

	private void setHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case LOGIN:
					String strRet = (String) msg.obj;

					// A null result means strRet is not a network error and is parsed as JSON;
					// otherwise the else branch picks a toast by comparing strRet with
					// NETWORK_NOT_CONNECT_TIP.
					String strStatus = CommonTool.judgeNetworkError(strRet);
					if (strStatus == null) {
						JSONObject jsonobjLogin = null;
						try {
							jsonobjLogin = new JSONObject(strRet);
							// If "status" or "msg" is missing, the generic busy toast is shown
							// instead.
							if (null != jsonobjLogin
									&& !jsonobjLogin.isNull("status")
									&& !jsonobjLogin.isNull("msg")) {
								String strMsg = jsonobjLogin.getString("msg");
								int intStatus = jsonobjLogin.getInt("status");
								// status = 0：登录失败，提示服务器返回的信息
								if (intStatus == 0) {
									CommonTool.showToastLongTip(
											LoginActivity.this, strMsg);

									removeDialog(LOGIN);
									break;
								}
								JSONObject jsonobjValue = null;
								if (!jsonobjLogin.isNull("value")) {
									jsonobjValue = jsonobjLogin.getJSONObject("value");
									if (null != jsonobjValue) {
										// Only a present hduser leads to reading the other fields.
										// getString on a missing userId, userIden or userNick
										// throws JSONException, which lands in the catch below;
										// fields already written before the throw stay stored.
										if (!jsonobjValue.isNull("hduser")) {
											mHDUserCookie = jsonobjValue
													.getString("hduser");
											CommonTool.setGlobal("User",
													"hduser", mHDUserCookie,
													LoginActivity.this);
											CommonTool.setGlobal("User",
													"userId", jsonobjValue
															.getString("userId"),
													LoginActivity.this);
											CommonTool.setGlobal(
													"User",
													"userIden",
													jsonobjValue
															.getString("userIden"),
													LoginActivity.this);
											CommonTool.setGlobal(
													"User",
													"userNick",
													jsonobjValue
															.getString("userNick"),
													LoginActivity.this);
											CommonTool.setGlobal("User",
													"userEmail", publicEmail,
													LoginActivity.this);
											// commit writes synchronously; the next loginPage
											// prefills the account from "email" only when
											// "checkedstate" is true.
											getSharedPreferences("emailset", MODE_PRIVATE).edit().putBoolean("checkedstate",
													cb_remember_email.isChecked()).putString("email", publicEmail).commit();

											CommonTool.showToastLongTip(
													LoginActivity.this, "登录成功！");

											removeDialog(LOGIN);

											// When opened from the VIP page, TabActivity is
											// notified and this screen closes; otherwise the main
											// tab is shown.
											if (vipFlag) {
												TabActivity.notifyOnChange();
												finish();
											} else {
												TabActivity.goMainActivity();
											}

										} else {
											removeDialog(LOGIN);
											CommonTool.showToastLongTip(
													LoginActivity.this,
													"系统忙，请稍后再试！");
											Log.e(LoginActivity.TAG,
													"jsonobjValue From Login Inteface: hduser Cookie is null!");
										}
									} else {
										CommonTool.showToastLongTip(
												LoginActivity.this, "系统忙，请稍后再试！");

										removeDialog(LOGIN);
										Log.e(LoginActivity.TAG,
												"jsonobjValue From Login Inteface: jsonobjValue is null!");
									}
								} else {
									removeDialog(LOGIN);
									CommonTool.showToastLongTip(LoginActivity.this, "系统忙，请稍后再试！");
								}
							} else {
								removeDialog(LOGIN);
								CommonTool.showToastLongTip(LoginActivity.this, "系统忙，请稍后再试！");
							}
						} catch (JSONException e) {
							Log.e(LoginActivity.TAG, e.getMessage(), e);
							CommonTool.showToastLongTip(LoginActivity.this,
									"系统忙，请稍后再试！");

							removeDialog(LOGIN);
						}
					} else {
						if (TextUtils.equals(CommonTool.NETWORK_NOT_CONNECT_TIP,
								strRet)) {
							CommonTool.showToastLongTip(LoginActivity.this,
									"无网络连接，请稍后再登录！");
						} else {
							CommonTool.showToastLongTip(LoginActivity.this,
									"网络连接错误，请稍后再登录！");
						}
						removeDialog(LOGIN);
					}
					break;
				// Codes 100 and 101 only show a toast and leave any dialog as it is.
				case 100:
					Toast.makeText(LoginActivity.this, "昵称已存在，请重新填写",
							Toast.LENGTH_SHORT).show();
					break;
				case 101:
					Toast.makeText(LoginActivity.this, "登录失败，请重新登录",
							Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
			}
		};
	}

	private void loginPage() {
		View mainView = LayoutInflater.from(this).inflate(R.layout.login, null);
		setContentView(mainView);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		height = dm.heightPixels;
		tv_email_name = (TextView) mainView.findViewById(R.id.tv_email_name);
		// Measuring with UNSPECIFIED gives the label's natural width before layout; the adapter
		// receives that width.
		int w = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		tv_email_name.measure(w, h);
		tv_email_name_width = tv_email_name.getMeasuredWidth();
		listview = (ListView) findViewById(R.id.emaillist);
		ll = (LinearLayout) findViewById(R.id.ll_tianchong);
		// The filler layout's height is 50.4% of the screen height, for example 800 px gives (int)
		// 403.2 = 403.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, (int) (height * 0.504f));
		ll.setLayoutParams(params);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// setText fires the TextWatcher at once, which can show the list again. The two
				// hide calls below must therefore come after it.
				edittextEmail.setText(list.get(position));
				listview.setVisibility(View.GONE);
				ll.setVisibility(View.GONE);
			}
		});
		// 获得登录页面需要输入邮箱账号的EditText
		edittextEmail = (EditText) mainView
				.findViewById(R.id.login_email_edittext);
		final SharedPreferences settings = getSharedPreferences("emailset",
				MODE_PRIVATE);
		boolean check = settings.getBoolean("checkedstate", false);
		if (check) {
			edittextEmail.setText(settings.getString("email", ""));
		}
		// A non-null publicEmail overrides the remembered address.
		if (publicEmail != null) {
			edittextEmail.setText(publicEmail);
		}
		edittextEmail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				edittextEmail.setCursorVisible(true);
				// Suggestions on tap depend on the saved "checkedstate", not on the checkbox's
				// current state.
				if (!settings.getBoolean("checkedstate", false)) {
					String content = edittextEmail.getText().toString();
					list.clear();
					if (!content.contains("@")) {
						if (!CommonTool.isEmpty(content)) {
							list.add(content);
						}
						for (int i = 0; i < emails.length; i++) {
							list.add(content + emails[i]);

						}
					} else {
						String end = content.substring(content.indexOf("@"));
						for (int i = 0; i < emails.length; i++) {
							if (emails[i].startsWith(end)) {
								list.add(content.substring(0,
										content.indexOf("@")) + emails[i]);
							}
						}
					}
					// The list is empty only when the part after "@" matches no suffix, for
					// example "a@x"; the popup is then hidden.
					if (list.size() != 0) {
						adapter = new EmailShowAdapter(LoginActivity.this,
								list, tv_email_name_width);
						listview.setAdapter(adapter);
						listview.setVisibility(View.VISIBLE);
						ll.setVisibility(View.VISIBLE);
					} else {
						listview.setVisibility(View.GONE);
						ll.setVisibility(View.GONE);
					}
				}

			}
		});
		edittextEmail.addTextChangedListener(new TextWatcher() {
			int lengthBefore = 0;
			int location = 0;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// Captured before every edit so afterTextChanged can tell whether the length
				// changed.
				lengthBefore = s.length();
				location = edittextEmail.getSelectionStart();
			}

			@Override
			public void afterTextChanged(Editable s) {
				String content = s.toString();
				// The list is rebuilt only when the length changes, so replacing a selection with
				// text of equal length leaves the suggestions as they were.
				if (lengthBefore != content.length()) {
					list.clear();
					if (!content.contains("@")) {
						if (!CommonTool.isEmpty(content)) {
							list.add(content);
						}
						for (int i = 0; i < emails.length; i++) {
							list.add(content + emails[i]);

						}
					} else {
						String end = content.substring(content.indexOf("@"));
						for (int i = 0; i < emails.length; i++) {
							if (emails[i].startsWith(end)) {
								list.add(content.substring(0,
										content.indexOf("@")) + emails[i]);
							}
						}
					}
					if (list.size() != 0) {
						adapter = new EmailShowAdapter(LoginActivity.this,
								list, tv_email_name_width);
						listview.setAdapter(adapter);
						listview.setVisibility(View.VISIBLE);
						ll.setVisibility(View.VISIBLE);
					} else {
						listview.setVisibility(View.GONE);
						ll.setVisibility(View.GONE);
					}
				}
			}
		});
		// 获得登录页面中输入密码的EditText
		edittextPass = (EditText) mainView.findViewById(R.id.login_pass_edittext);
		edittextPass.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				edittextPass.setCursorVisible(true);

			}
		});

		buttonLogin = (Button) mainView.findViewById(R.id.login_button);
		buttonregister = (Button) mainView.findViewById(R.id.register_button);
		cb_remember_email = (CheckBox) mainView.findViewById(R.id.cb_email_remember);
		// The checkbox starts from the saved state; its value is only saved again after a
		// successful login.
		cb_remember_email.setChecked(check);

		/**
		 * 获取导航条
		 */
		headView = (HeadView) mainView.findViewById(R.id.layout_nav);
		headView.setTitle("登录", "Login");
		headView.showLeftMenu();
		// Only the VIP entry path gets a back button, which goes to the main tab instead of just
		// closing.
		if (vipFlag) {
			Button btnBack = headView.getLeftButton(R.drawable.icon_btn_back);
			btnBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					TabActivity.goMainActivity();
					finish();
					CommonTool.closeAnimation(LoginActivity.this);
				}
			});
		}

		// 为登录按钮和注册按钮注册点击事件
		buttonLogin.setOnClickListener(this);
		buttonregister.setOnClickListener(this);
		// Next on the account field moves focus to the password field; the password field has no
		// next target.
		setEditorActionListener(edittextEmail, edittextPass);
		setEditorActionListener(edittextPass, null);

		TextView login_forgetpwd = (TextView) mainView
				.findViewById(R.id.login_forgetpwd);
		login_forgetpwd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(LoginActivity.this, FindPwd01Activity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * onResume
	 */
	@Override
	public void onResume() {
		super.onResume();
		// 友盟分析SDK
		MobclickAgent.onResume(this);
	}

	/**
	 * onPause
	 */
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * 显示加载动画
	 * 
	 * @param message
	 */
	private void showLoadingDialog(String message) {
		loadingMessage = message;
		// A managed dialog is built by onCreateDialog only on its first show. Because every
		// handler path calls removeDialog, the next show rebuilds it with the current message.
		showDialog(LOGIN);
	}

	/**
	 * onActivityResult
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 创建动画Dialog
	 */
	public Dialog onCreateDialog(int id) {
		// Any id other than LOGIN returns null.
		ProgressDialog dialog = null;
		if (id == LOGIN) {
			String msg = "正在加载……";
			if (null != loadingMessage) {
				msg = loadingMessage;
			}
			dialog = new ProgressDialog(this);
			dialog.setMessage(msg);
			dialog.setIndeterminate(true);
			// Cancelling only closes the dialog; the request keeps running and its reply is still
			// handled.
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
				}
			});
		}
		return dialog;
	}

	/**
	 * 设置状态栏按钮监听事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent e) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back first closes an open suggestion list and consumes the key.
			if (listview.getVisibility() == View.VISIBLE) {
				listview.setVisibility(View.GONE);
				ll.setVisibility(View.GONE);
				return true;
			}
			if (vipFlag) {
				TabActivity.goMainActivity();
				finish();
				CommonTool.closeAnimation(LoginActivity.this);
				return true;
			}
		}
		return super.onKeyDown(keyCode, e);
	}

	/**
	 * 实现按钮点击事件，点击事件处理函数
	 */
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.login_button:
			// 进行非空验证
			String content = edittextEmail.getText().toString().trim();
			// Both fields must be non-empty after trimming.
			if (!TextUtils.isEmpty(content)
					&& !TextUtils.isEmpty(edittextPass.getText().toString()
							.trim())) {
				Matcher matcher = regex.matcher(content);
				boolean isMatcher = matcher.matches();
				// Input that is not an email is checked against LoginConstant.strPhone.
				if (!isMatcher) {
					// 不是邮箱时按手机号校验
					Pattern p = Pattern.compile(LoginConstant.strPhone);
					Matcher m = p.matcher(content);
					isMatcher = m.matches();
				}
				if (isMatcher) {
					String strInputEmail = edittextEmail.getText().toString()
							.trim();
					String strInputPass = edittextPass.getText().toString()
							.trim();

					String strSourceId = getString(R.string.baike_id);
					String strId = CommonTool.getUUID(LoginActivity.this);
					String strMobileType = "android";

					// Keys and values are matched by position; the password is sent as the MD5 of
					// the trimmed input.
					List<NameValuePair> nvps = LoginConstant.getNvps(new String[] {
							"email", "password", "sourceId", "id", "mobileType" },
							new String[] { strInputEmail,
									CommonTool.getMD5Str(strInputPass),
									strSourceId, strId, strMobileType });

					// The dialog and publicEmail are set up before execute, so they are ready when
					// the reply comes back.
					showLoadingDialog("正在登录……");
					publicEmail = strInputEmail;
					new StringAsyncTask(getApplicationContext(), handler,
							LoginActivity.LOGIN, nvps)
							.execute(new String[] { "https://passport.company.example/mobile/login.do" });
				} else {
					CommonTool.showToastLongTip(getApplicationContext(),
							"账号必须是邮箱或者手机号，请重新输入");
				}
			} else {
				CommonTool.showToastTip(this, "请输入账号或密码");
			}
			break;
		case R.id.register_button:
			// 友盟统计用户点击"注册"的次数
			MobclickAgent.onEvent(v.getContext(), "BUTTON_REG_CLICK");
			if (vipFlag) {
				// The activity is kept in the static field only for the VIP entry path; otherwise
				// the field is cleared.
				LoginConstant.mLoginActivity = this;
			} else {
				LoginConstant.mLoginActivity = null;
			}
			intent = new Intent();
			intent.setClass(v.getContext(), RegisterControlActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * 设置回车监听事件
	 */
	private void setEditorActionListener(final EditText et1, final EditText et2) {
		if (et1 != null) {
			et1.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId,
						KeyEvent event) {
					Log.d("ssss", "actionId==" + actionId);
					switch (actionId) {
					case EditorInfo.IME_ACTION_NEXT:
						if (et2 != null) {
							et2.requestFocus();
						}
						break;
					case EditorInfo.IME_ACTION_DONE:
						// Done hides the soft keyboard for the field that sent the action.
						InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(et1.getWindowToken(), 0);
						break;
					default:
						break;
					}
					// Returning false lets the default editor-action handling run too.
					return false;
				}
			});
		}
	}
}
