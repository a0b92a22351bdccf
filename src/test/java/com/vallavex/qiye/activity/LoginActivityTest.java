/*
 * Drives the login, registration and password screens against the stub server. A test types into
 * fields, clicks, idles the looper, then reads toasts, the e-mail suggestion list and the values
 * saved in the "User" globals. next() follows the Intent a click started and builds that activity
 * with it, so a test walks from login to the register choice to a form as a user would. Phone
 * codes are read back from the stub server's record of "mobilecapcha" posts, so a code must be
 * requested before it is typed. requests() hooks the app's shared HttpClient so a test can check
 * the URL of each call made after the hook.
 */
package com.vallavex.qiye.activity;

import static com.vallavex.qiye.activity.ScreenSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.vallavex.qiye.activity.login.*;
import com.vallavex.qiye.menu.MenuModle;
import com.vallavex.qiye.syzx.R;
import com.vallavex.qiye.util.ApplicationEx;
import com.vallavex.qiye.util.CommonTool;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import org.apache.http.HttpHost;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.protocol.ExecutionContext;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import stubserver.ReplacementServer;

/** Jobs 18-20: login with e-mail suggestions, registration by e-mail and by phone, finding a password. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	/**
	 * Runs once before these tests so that login and registration requests are answered.
	 */
	@BeforeClass
	public static void server() {
		ReplacementServer.ensureStarted();
	}

	/**
	 * Results that need a server round trip show their toast later, so the test polls for the text
	 * rather than asserting at once.
	 */
	static void untilToast(final String text) throws Exception {
		until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * Reads a key saved under "User"; the tests treat null from "hduser" as "not logged in".
	 */
	static String user(String key) {
		return CommonTool.getGlobal("User", key, RuntimeEnvironment.getApplication());
	}

	static void type(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	/**
	 * Idling after the click runs what the click posted to the main looper; network results still
	 * need until.
	 */
	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** clicks a view and starts the activity that the click asked for */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T next(Activity a, int id) throws Exception {
		// The Intent is passed on to the new activity unchanged, so its extras reach the next
		// screen as they would on a device.
		click(a, id);
		Intent i = shadowOf(a).getNextStartedActivity();
		return Robolectric.buildActivity((Class<T>) Class.forName(i.getComponent().getClassName()), i).setup().get();
	}

	/**
	 * A fresh login screen as tab entry code "700"; each call builds a new instance.
	 */
	static LoginActivity open() {
		return Robolectric.buildActivity(LoginActivity.class, tab(LoginActivity.class, "登录", "700")).setup().get();
	}

	/**
	 * Scans from the newest post backwards, so the latest code sent to that phone wins; null if
	 * none was sent.
	 */
	static String lastCode(String phone) {
		List<Map<String, String>> sent = ReplacementServer.posted("mobilecapcha");
		for (int i = sent.size() - 1; i >= 0; i--)
			if (phone.equals(sent.get(i).get("phone")))
				return sent.get(i).get("code");
		return null;
	}

	static LoginActivity login(String account, String pwd) throws Exception {
		LoginActivity a = open();
		type(a, R.id.login_email_edittext, account);
		type(a, R.id.login_pass_edittext, pwd);
		click(a, R.id.login_button);
		return a;
	}

	@Test
	public void logsInWithSuggestionsAndRemembersEmail() throws Exception {
		// Empty fields are rejected at once, without a request.
		LoginActivity a = login("", "");
		assertEquals("请输入账号或密码", ShadowToast.getTextOfLatestToast());
		type(a, R.id.login_email_edittext, "abc");
		ListView list = (ListView) a.findViewById(R.id.emaillist);
		assertEquals(View.VISIBLE, list.getVisibility());
		// Suggestions start with the typed text itself, followed by it with a domain appended.
		assertEquals("abc", list.getAdapter().getItem(0));
		assertEquals("abc@163.com", list.getAdapter().getItem(1));
		type(a, R.id.login_pass_edittext, "123456");
		click(a, R.id.login_button);
		// "abc" is neither an e-mail address nor a phone number, so it is refused before any
		// request.
		assertEquals("账号必须是邮箱或者手机号，请重新输入", ShadowToast.getTextOfLatestToast());
		type(a, R.id.login_email_edittext, "driver@");
		// "driver@" gives seven suggestions; tapping the first fills in the full address and hides
		// the list.
		assertEquals(7, list.getAdapter().getCount());
		shadowOf(list).performItemClick(0);
		assertEquals("driver@163.com", ((TextView) a.findViewById(R.id.login_email_edittext)).getText().toString());
		assertEquals(View.GONE, list.getVisibility());
		type(a, R.id.login_email_edittext, "driver");
		// Typing plain "driver" shows the ll_tianchong panel; the back key below hides both the
		// panel and the list.
		assertEquals(View.VISIBLE, a.findViewById(R.id.ll_tianchong).getVisibility());
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(View.GONE, list.getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.ll_tianchong).getVisibility());

		login("driver@163.com", "654321");
		untilToast("账号或密码错误");
		// A wrong password saves no "hduser".
		assertNull(user("hduser"));

		a = open();
		type(a, R.id.login_email_edittext, "driver@163.com");
		type(a, R.id.login_pass_edittext, "123456");
		((TextView) a.findViewById(R.id.cb_email_remember)).performClick();
		click(a, R.id.login_button);
		until(() -> user("hduser") != null);
		assertEquals("101", user("userId"));
		assertEquals("老司机", user("userNick"));
		// Once logged in, menu entry "700" is named after the saved nickname.
		MenuModle m = new MenuModle(a);
		m.setValues(new JSONObject("{\"code\":\"700\",\"name\":\"登录\",\"type\":1}"));
		assertEquals("注销(老司机)", m.getName());
		a = open();
		assertEquals("driver@163.com", ((TextView) a.findViewById(R.id.login_email_edittext)).getText().toString());
	}

	@Test
	public void offlineLoginSaysNoNetwork() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the app must show the offline toast rather than try the request.
		shadowOf(cm).setActiveNetworkInfo(null);
		login("driver@163.com", "123456");
		untilToast("无网络连接，请稍后再登录！");
	}

	@Test
	public void registersByEmailAndByPhone() throws Exception {
		RegisterControlActivity control = next(open(), R.id.register_button);
		RegisterForEmailActivity e = next(control, R.id.login_register_control_email);
		type(e, R.id.reg_email_edittext, "newdriver@qq.com");
		type(e, R.id.reg_nick_edittext, "新车主");
		type(e, R.id.reg_pass_edittext, "pass01");
		click(e, R.id.reg_button);
		until(() -> "新车主".equals(user("userNick")));
		assertEquals("newdriver@qq.com", user("userEmail"));
		// After a successful e-mail registration, both the form and the screen that chose it are
		// finishing.
		assertTrue(e.isFinishing() && control.isFinishing());

		final String phone = "13700001111";
		RegisterForPhoneActivity p = next(next(open(), R.id.register_button), R.id.login_register_control_phone);
		type(p, R.id.login_register_phone_et_tel, phone);
		click(p, R.id.login_register_phone_btn_getcode);
		final TextView getCode = (TextView) p.findViewById(R.id.login_register_phone_btn_getcode);
		// Requesting a code starts a countdown on the button; the test waits for its first text.
		until(() -> getCode.getText().toString().equals("60秒后重新获取"));
		phoneRegister(p, phone);
		// A phone registration saves the phone number as "userEmail".
		until(() -> phone.equals(user("userEmail")));
		assertEquals("手机车主", user("userNick"));
		// Registering the same number a second time must bring up the "already registered" dialog.
		// Its second button leads to password recovery with the number in "TEL".
		p = next(next(open(), R.id.register_button), R.id.login_register_control_phone);
		phoneRegister(p, phone);
		// The test checks for the text view, not just for any dialog, so it waits until the latest
		// dialog is this one.
		until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.login_register_dialog_text) != null);
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("该号码已注册", ((TextView) d.findViewById(R.id.login_register_dialog_text)).getText().toString());
		assertEquals("登录", ((TextView) d.findViewById(R.id.login_register_dialog_button01)).getText().toString());
		d.findViewById(R.id.login_register_dialog_button02).performClick();
		Intent next = shadowOf(p).getNextStartedActivity();
		assertEquals(FindPwd01Activity.class.getName(), next.getComponent().getClassName());
		assertEquals(phone, next.getStringExtra("TEL"));
	}

	/** the requests the app's HttpClient makes from now on, as scheme://host/path, ending in " (main)" when made on the main thread */
	static List<String> requests() {
		// The interceptor runs on whichever thread sends the request while the test thread reads
		// the list, hence a CopyOnWriteArrayList.
		final List<String> seen = new CopyOnWriteArrayList<String>();
		((AbstractHttpClient) ((ApplicationEx) RuntimeEnvironment.getApplication()).getHttpClient()).addRequestInterceptor((q, c) -> seen.add(
				((HttpHost) c.getAttribute(ExecutionContext.HTTP_TARGET_HOST)).toURI() + q.getRequestLine().getUri()
						+ (Looper.getMainLooper().isCurrentThread() ? " (main)" : "")));
		// The list grows live as requests go out; the hook stays on the app's client for the rest
		// of the run.
		return seen;
	}

	@Test
	public void registersOverHttps() throws Exception {
		// The hook is added before any screen opens, so every registration request is recorded.
		List<String> seen = requests();
		RegisterForEmailActivity e = next(next(open(), R.id.register_button), R.id.login_register_control_email);
		type(e, R.id.reg_email_edittext, "safe@qq.com");
		type(e, R.id.reg_nick_edittext, "安全车主");
		type(e, R.id.reg_pass_edittext, "pass03");
		click(e, R.id.reg_button);
		until(() -> "safe@qq.com".equals(user("userEmail")));
		final String phone = "13700002222";
		RegisterForPhoneActivity p = next(next(open(), R.id.register_button), R.id.login_register_control_phone);
		type(p, R.id.login_register_phone_et_tel, phone);
		click(p, R.id.login_register_phone_btn_getcode);
		until(() -> lastCode(phone) != null);
		phoneRegister(p, phone);
		until(() -> phone.equals(user("userEmail")));
		// Three requests are expected: e-mail registration, the code request and phone
		// registration. Each must go to an https passport host.
		assertEquals(3, seen.size());
		for (String r : seen)
			assertTrue(r, r.startsWith("https://passport."));
	}

	/**
	 * Retypes every field, including the phone number, and takes the code from the stub's record,
	 * so requestCode must have run before this.
	 */
	static void phoneRegister(Activity p, String phone) {
		type(p, R.id.login_register_phone_et_tel, phone);
		type(p, R.id.login_register_phone_et_code, lastCode(phone));
		type(p, R.id.login_register_phone_et_nickName, "手机车主");
		type(p, R.id.login_register_phone_et_pwd, "pass02");
		type(p, R.id.login_register_phone_et_pwd_again, "pass02");
		click(p, R.id.login_register_phone_btn_register);
	}

	@Test
	public void findsPasswordInTwoSteps() throws Exception {
		FindPwd01Activity one = next(open(), R.id.login_forgetpwd);
		// With no phone number the first step refuses at once.
		click(one, R.id.login_findpwd_01_btn_next);
		assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
		type(one, R.id.login_findpwd_01_et_tel, "13912345678");
		FindPwd02Activity two = next(one, R.id.login_findpwd_01_btn_next);
		final TextView intro = (TextView) two.findViewById(R.id.login_findpwd_02_text);
		// The second step shows the number masked, with its middle four digits hidden.
		until(() -> intro.getText().toString().equals("验证码短信已发送到手机139****5678"));
		type(two, R.id.login_findpwd_02_et_code, lastCode("13912345678"));
		type(two, R.id.login_findpwd_02_et_pwd, "newpass");
		// Mismatched passwords are refused locally, before any request.
		type(two, R.id.login_findpwd_02_et_pwd_again, "newpas");
		click(two, R.id.login_findpwd_02_btn_setpwd);
		assertEquals("两次密码不匹配", ShadowToast.getTextOfLatestToast());
		type(two, R.id.login_findpwd_02_et_pwd_again, "newpass");
		click(two, R.id.login_findpwd_02_btn_setpwd);
		untilToast("密码设置成功");
		// Success finishes both steps, and a login with the new password gives user "102".
		assertTrue(two.isFinishing() && one.isFinishing());
		login("13912345678", "newpass");
		until(() -> "102".equals(user("userId")));
	}
}
