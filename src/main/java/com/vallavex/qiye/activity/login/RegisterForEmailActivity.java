/*
 * Runs an email registration form whose email field suggests addresses built from a fixed list of
 * domains. The register button validates the input, builds a signed parameter list and sends it
 * with StringAsyncTask, passing handler and REGISTER. handler parses the reply. When status is
 * "1", it saves the user fields and the submitted email as globals and returns a success flag. It
 * then finishes the selection and login screens recorded in LoginConstant, or opens the main
 * screen when no login screen is recorded, and closes itself. publicEmail carries the submitted
 * email from the button click to handler.
 */
package com.vallavex.qiye.activity.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.vallavex.qiye.activity.TabActivity;
import com.vallavex.qiye.adapter.EmailShowAdapter;
import com.vallavex.qiye.model.VipInfo;
import com.vallavex.qiye.syzx.R;
import com.vallavex.qiye.util.CommonTool;
import com.vallavex.qiye.util.OverrideGestureListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;

public class RegisterForEmailActivity extends Activity implements View.OnClickListener
{

	private static final String TAG = "RegisterForEmailActivity";
	// 验证邮箱的正则表达式
	private final String emailRegex = "^\\s*\\w+(?:\\.{0,1}[\\w-]+)*@[a-zA-Z0-9]+(?:[-.][a-zA-Z0-9]+)*\\.[a-zA-Z]+\\s*$";
	/**
	 * Compiled in onCreate before registerPage attaches the register button listener that uses it.
	 */
	private Pattern regex;
	private ListView listview;
	VipInfo vipInfo;
	boolean vipFlag = false;
	private LinearLayout ll;
	/**
	 * 常用邮箱
	 */
	private final String[] emails =
		{"@163.com", "@sina.com", "@qq.com", "@126.com", "@yahoo.com.cn", "@gmail.com", "@hotmail.com"};
	// 装载填充软显示补全器的集合；
	private List<String> list = new ArrayList<String>();
	/**
	 * Replaced by a new adapter each time the suggestion list is rebuilt.
	 */
	private EmailShowAdapter adapter;

	String mHDUserCookie = null;
	String mUserId = null;
	String mUserIdEn = null;
	String mUserNick = null;

	/**
	 * 屏幕高度
	 */
	private int height;
	/**
	 * 登陆模式 
	 */
	private static final int LOGIN = 0;
	/**
	 * 注册模式 
	 */
	private static final int REGISTER = 1;

	/**
	 * Natural width of the email label, passed to each EmailShowAdapter.
	 */
	private int tv_email_name_width;

	/**
	 * Set only when a form passes validation, just before the request starts; handler saves it as
	 * userEmail.
	 */
	private String publicEmail = null;
	/**
	 * 用来监听手势
	 */
	private GestureDetector mGestureDetector = null;

	/**
	 * 消息派发器
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Only REGISTER messages are handled; any other what value is ignored.
			switch (msg.what)
			{
				case REGISTER:
				{
					String strReg = (String) msg.obj;
					String[] keys_Register =
						{"hduser", "userId", "userIden", "userNick"};

					HashMap<String, String> hashMap =
						LoginConstant.getContentFromJson(RegisterForEmailActivity.this.getApplicationContext(),
							strReg, keys_Register);

					// A null map, a missing status or any status other than "1" leaves the screen
					// open and does nothing here.
					if (hashMap != null && hashMap.get("status") != null
						&& hashMap.get("status").equals("1"))
					{
						// 账号有效，注册或登陆成功
						for (int i = 0; i < keys_Register.length; i++)
						{
							// Each of the four reply keys is stored in the "User" group; a key
							// missing from the map is stored as whatever get returns for it.
							CommonTool.setGlobal("User", keys_Register[i], hashMap.get(keys_Register[i]),
								getApplicationContext());
						}

						// 以下是增加用户的邮箱
						CommonTool.setGlobal("User", "userEmail", publicEmail, RegisterForEmailActivity.this);

						CommonTool.showToastLongTip(RegisterForEmailActivity.this, "注册成功！");

						CommonTool.setIsRefreshIndex(true, RegisterForEmailActivity.this);

						// 返回注册成功标识
						Intent intentR = new Intent();
						intentR.putExtra("NewRegister_ok", true);
						// The result is set before finish() so the screen that started this one
						// receives the NewRegister_ok flag.
						setResult(RESULT_OK, intentR);

						// This is the reference RegisterControlActivity stored when the user chose
						// email, so the choice screen closes together with this one.
						if (LoginConstant.mRegisterControlActivity != null)
						{
							// 关闭注册方式（手机和邮箱）选择页面
							LoginConstant.mRegisterControlActivity.finish();
							LoginConstant.mRegisterControlActivity = null;
						}

						if (LoginConstant.mLoginActivity != null)
						{
							// 关闭登陆页面
							LoginConstant.mLoginActivity.finish();
							LoginConstant.mLoginActivity = null;
						}
						else
						{
							// 前往主页面
							TabActivity.goMainActivity();
						}

						// 个人中心登陆页响应
						TabActivity.notifyOnChange();

						// Runs last, after the other screens are finished and TabActivity has been
						// notified.
						finish();
						CommonTool.closeAnimation(RegisterForEmailActivity.this);
					}
				}
					break;
				default:
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.register);
		regex = Pattern.compile(emailRegex);
		registerPage();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		if (mGestureDetector == null)
		{
			mGestureDetector = new GestureDetector(new OverrideGestureListener(this));
		}
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		mGestureDetector = null;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent e)
	{
		boolean handled = true;
		// With suggestions showing, back only hides the list and its filler and returns true, so
		// the screen stays open.
		if (keyCode == KeyEvent.KEYCODE_BACK && listview.getVisibility() == View.VISIBLE)
		{
			listview.setVisibility(View.GONE);
			ll.setVisibility(View.GONE);
		}
		else
		{
			handled = super.onKeyDown(keyCode, e);
		}
		return handled;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		return mGestureDetector.onTouchEvent(event);
	}

	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.register_btn_back:
				finish();
				CommonTool.closeAnimation(this);
				break;
			// Besides closing itself, this closes the choice screen if it is still recorded,
			// unlike the back button.
			case R.id.register_btn_menu:
				// 关闭注册页面
				if (LoginConstant.mRegisterControlActivity != null)
				{
					LoginConstant.mRegisterControlActivity.finish();
					LoginConstant.mRegisterControlActivity = null;
				}

				finish();
				CommonTool.closeAnimation(this);
				break;
			default:
				break;
		}

	}

	private void initView(int id)
	{
		View view = findViewById(id);
		view.setOnClickListener(this);
	}

	/**
	 * 邮箱注册方式
	 */
	private void registerPage()
	{
		initView(R.id.register_btn_back);
		initView(R.id.register_btn_menu);

		// 得到邮箱输入框
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Read before the filler layout below is sized from it.
		height = dm.heightPixels;

		final EditText reg_edittextEmail = (EditText) findViewById(R.id.reg_email_edittext);
		final EditText reg_edittextNick = (EditText) findViewById(R.id.reg_nick_edittext);

		TextView reg_email_textview = (TextView) findViewById(R.id.reg_email_textview);
		// Measuring with UNSPECIFIED gives the label's natural width during onCreate, before any
		// layout pass has assigned real sizes.
		int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		reg_email_textview.measure(w, h);
		tv_email_name_width = reg_email_textview.getMeasuredWidth();
		listview = (ListView) findViewById(R.id.reg_emaillist);
		ll = (LinearLayout) findViewById(R.id.reg_ll_tianchong);
		// The filler is 50.4% of screen height, e.g. a 1920 px screen gives (int) 967.68 = 967 px.
		LinearLayout.LayoutParams params =
			new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, (int) (height * 0.504f));
		ll.setLayoutParams(params);

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Picking a suggestion replaces the whole field text with that address.
				reg_edittextEmail.setText(list.get(position));
				listview.setVisibility(View.GONE);
				ll.setVisibility(View.GONE);
			}
		});

		if (publicEmail != null)
		{
			reg_edittextEmail.setText(publicEmail);
		}

		// 为邮箱输入框添加点击监听器
		reg_edittextEmail.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				String content = reg_edittextEmail.getText().toString();
				list.clear();
				if (!content.contains("@"))
				{
					for (int i = 0; i < emails.length; i++)
						list.add(content + emails[i]);
				}
				else
				{
					String end = content.substring(content.indexOf("@"));
					for (int i = 0; i < emails.length; i++)
					{
						if (emails[i].startsWith(end))
						{
							list.add(content.substring(0, content.indexOf("@")) + emails[i]);
						}
					}
				}

				if (list.size() != 0)
				{
					adapter = new EmailShowAdapter(RegisterForEmailActivity.this, list, tv_email_name_width);
					listview.setAdapter(adapter);
					listview.setVisibility(View.VISIBLE);
					ll.setVisibility(View.VISIBLE);
				}
				else
				{
					listview.setVisibility(View.GONE);
					ll.setVisibility(View.GONE);
				}
			}
		});

		// Rebuilds the suggestions with the same rules as the click listener, but while the user
		// types.
		reg_edittextEmail.addTextChangedListener(new TextWatcher()
		{
			int lengthBefore = 0;
			/**
			 * 获取用户点击位置
			 */
			int location = 0;

			public void onTextChanged(CharSequence s, int start, int before, int count)
			{

			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
				// The length is taken before the edit so afterTextChanged can tell whether the
				// length changed.
				lengthBefore = s.length();
				location = reg_edittextEmail.getSelectionStart();
			}

			public void afterTextChanged(Editable s)
			{
				String content = s.toString();
				// Only a length change refreshes the list, so replacing one selected character
				// with one typed character keeps the old suggestions.
				if (lengthBefore != content.length())
				{
					list.clear();
					if (!content.contains("@"))
					{
						for (int i = 0; i < emails.length; i++)
							list.add(content + emails[i]);
					}
					else
					{
						String end = content.substring(content.indexOf("@"));
						for (int i = 0; i < emails.length; i++)
						{
							if (emails[i].startsWith(end))
							{
								list.add(content.substring(0, content.indexOf("@")) + emails[i]);
							}
						}
					}

					if (list.size() != 0)
					{
						adapter = new EmailShowAdapter(RegisterForEmailActivity.this, list, tv_email_name_width);
						listview.setAdapter(adapter);
						listview.setVisibility(View.VISIBLE);
						ll.setVisibility(View.VISIBLE);
					}
					else
					{
						listview.setVisibility(View.GONE);
						ll.setVisibility(View.GONE);
					}
				}
			}
		});

		reg_edittextNick.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The cursor appears only once the field is tapped; the password field below works
				// the same way.
				reg_edittextNick.setCursorVisible(true);
			}
		});

		final EditText edittextPass = (EditText) findViewById(R.id.reg_pass_edittext);
		edittextPass.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				edittextPass.setCursorVisible(true);
			}
		});

		Button buttonNewRegister = (Button) findViewById(R.id.reg_button);
		buttonNewRegister.setOnClickListener(new View.OnClickListener()
		{
			private String strInputEmail;

			public void onClick(View v)
			{
				// isEmpty checks the untrimmed text, so a nickname or password made only of spaces
				// passes here and is sent as an empty string after trim.
				if (TextUtils.isEmpty(reg_edittextEmail.getText()) || TextUtils.isEmpty(reg_edittextNick.getText())
					|| TextUtils.isEmpty(edittextPass.getText()))
				{
					CommonTool.showToastLongTip(RegisterForEmailActivity.this, "请输入邮箱、昵称或密码");
				}
				else
				{
					// Trimmed before matching, although the pattern itself would also accept
					// surrounding spaces.
					strInputEmail = reg_edittextEmail.getText().toString().trim();
					Matcher matcher = regex.matcher(strInputEmail);

					if (!matcher.matches())
					{
						Toast.makeText(RegisterForEmailActivity.this, "邮箱格式不正确，请重新输入", Toast.LENGTH_SHORT).show();
					}
					else
					{
						String strInputNick = reg_edittextNick.getText().toString().trim();
						String strInputPass = edittextPass.getText().toString().trim();
						String strSourceId = getString(R.string.baike_id);
						String strId = CommonTool.getUUID(RegisterForEmailActivity.this);
						String strMobileType = "android";

						// 需要MD5验证的参数
						String[] keys_Sign =
							new String[]
							{"email", "password", "nick", "id", "mobileType", "sourceId", "privateKey"};
						String[] value_Sign =
							new String[]
							{strInputEmail, strInputPass, strInputNick, strId, strMobileType, strSourceId,
								"PRIVATE_KEY_PLACEHOLDER"};

						// getSign receives parallel key and value arrays paired by index. The
						// signed set includes privateKey and leaves out ip, while the request set
						// below adds ip and the resulting sign.
						String strMd5Check = LoginConstant.getSign("https://passport.example/mobile/registerAndLogin.do",
							keys_Sign, value_Sign);

						// 发起请求参数
						String[] keys =
							new String[]
							{"email", "password", "nick", "sourceId", "id", "mobileType", "ip", "sign"};
						// Each value lines up index by index with keys; ip falls back to an empty
						// string when getIp returns null.
						String[] values =
							new String[]
							{strInputEmail, strInputPass, strInputNick, strSourceId, strId, strMobileType,
								CommonTool.getIp() == null ? "" : CommonTool.getIp(), strMd5Check};

						List<NameValuePair> nvps = LoginConstant.getNvps(keys, values);

						// publicEmail保存注册邮箱
						publicEmail = strInputEmail;

						// The task gets handler and REGISTER, which is the case handleMessage acts
						// on when the reply comes back.
						new StringAsyncTask(getApplicationContext(), handler, REGISTER, nvps)
							.execute("https://passport.example/mobile/registerAndLogin.do");
					}
				}
			}

		});
	}

}
