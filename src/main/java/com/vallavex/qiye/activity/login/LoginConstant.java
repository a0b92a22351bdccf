/*
 * Holds the shared static values and helpers for the login, registration and password-recovery
 * screens. These include endpoint URLs, the phone pattern, toast texts, and static references to
 * open activities so one screen can finish another. It also provides request signing, form-pair
 * building, JSON response parsing and two dialog builders. The static fields live as long as the
 * process, so screens null each reference after use.
 */
package com.vallavex.qiye.activity.login;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.vallavex.qiye.activity.LoginActivity;
import com.vallavex.qiye.syzx.R;
import com.vallavex.qiye.util.CommonTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 登录相关静态变量,类
 */
public class LoginConstant {
	public static final String URL_GETCODE = "http://passport.example/mobile/mobilecapcha.do";
	public static final String URL_CHANGEPWD = "http://passport.example/mobile/getPwd.do";

	/**
	 * Default value for codeTime.
	 */
	public static final int ALLTIME = 60;

	/**
	 * Checked with Matcher.matches(), so the whole input must fit: eleven characters beginning
	 * with "1", as in "13812345678".
	 */
	public static final String strPhone = "^1[3,4,5,8]\\d{9}$";

	public static final String PWD_NOT_MATCH = "两次密码不匹配";
	public static final String TEL_TOAST_01 = "请输入手机号码";
	public static final String TEL_TOAST_02 = "请输入正确的手机号码";
	public static final String CODE_TOAST = "请输入验证码";
	public static final String NICK_TOAST = "请输入昵称";
	public static final String PWD_TOAST_01 = "请输入密码";
	public static final String PWD_TOAST_02 = "请确认密码";

	// 手机注册时间判断
	public static long out_RegisterForPhoneActivity = 0;
	// 获取验证码限定时间
	public static int codeTime = ALLTIME;
	// 定义全局控制activity finish
	public static RegisterControlActivity mRegisterControlActivity;
	/**
	 * FindPwd02Activity calls finish() on each non-null reference here after a successful password
	 * change and then sets it to null.
	 */
	public static RegisterForPhoneActivity mRegisterForPhoneActivity;
	public static FindPwd01Activity mFindPwd01Activity;
	public static LoginActivity mLoginActivity;

	/**
	 * 组合nvps
	 * 
	 * @param params
	 * @param values
	 * @return
	 */
	public static List<NameValuePair> getNvps(String[] params, String[] values) {
		// Pairs entries by index: keys {"a","b"} with values {"1","2"} give a=1 and b=2. Null
		// arrays, empty arrays or unequal lengths give an empty list, not null.
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		if (params != null && values != null) {
			int len = params.length;
			if (len != 0 && len == values.length) {
				for (int i = 0; i < len; i++) {
					nvps.add(new BasicNameValuePair(params[i], values[i]));
				}
			}
		}
		return nvps;
	}

	/**
	 * 获取MD5加密sign
	 * 
	 * @param url
	 * @param keys
	 * @param values
	 * @return sign
	 */
	public static String getSign(String url, String[] keys, String[] values) {
		// Builds url?k1=v1&k2=v2 in array order and returns its MD5 from CommonTool. For example,
		// "U" with {"id","phone"} and {"7","138"} hashes "U?id=7&phone=138". The result is null
		// for any null argument, empty arrays or unequal lengths.
		String sign = null;
		if (url != null && keys != null && values != null) {
			if (keys.length >= 1 && values.length >= 1) {
				if (keys.length != values.length)
					return null;
				int length = keys.length;
				StringBuffer sbURLCheck = new StringBuffer(url);
				sbURLCheck.append("?");
				for (int i = 0; i < length; i++) {
					sbURLCheck.append(keys[i]);
					sbURLCheck.append("=");
					sbURLCheck.append(values[i]);
					sbURLCheck.append("&");
				}
				// Removes the "&" added after the last pair; at least one pair always exists at
				// this point.
				sbURLCheck.deleteCharAt(sbURLCheck.length() - 1);
				sign = CommonTool.getMD5Str(sbURLCheck.toString());
				Log.d("sign", sign);
			}
		}
		return sign;
	}
	
	/**
	 * 进度框信息显示
	 * @param c
	 * @param id
	 * @return
	 */
	public static Dialog getDialog(Context c, int id) {
		// Only id 0 builds a dialog; any other id, or a null context, returns null. The cancel
		// listener is empty, so cancelling only closes the dialog and stops nothing else.
		ProgressDialog dialog = null;
		if (c != null) {
			switch (id) {
			case 0:
				dialog = new ProgressDialog(c);
				dialog.setMessage("正在处理……");
				dialog.setIndeterminate(true);
				dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
					}
				});
				break;
			}
		}
		return dialog;
	}

	// 获取JSON解析后的参数, 返回
	public static HashMap<String, String> getContentFromJson(Context context,
			String downContent, String[] keys) {
		// Returns null on a network error (after a toast), on a response without "status", or when
		// parsing fails before the map is created. Otherwise "status" is stored as text. For
		// status 1 with keys given, each listed key found in "value", and then in "value.value",
		// is copied; the nested value wins. For example,
		// {"status":1,"value":{"leftTimes":3,"value":{"leftTimes":2}}} with {"leftTimes"} gives
		// status "1" and leftTimes "2". Any other status toasts "msg" and returns only the status.
		// An exception after creation returns the partly filled map.
		HashMap<String, String> hashMap = null;
		int keyLen = 0;
		if (keys != null) {
			keyLen = keys.length;
		}
		try {
			if (CommonTool.judgeNetworkError(downContent) == null) {
				JSONObject jsonobjReply = new JSONObject(downContent);
				if (jsonobjReply != null
						&& (!jsonobjReply.isNull("status"))) {
					int intStatus = jsonobjReply.getInt("status");
					Log.d("ssss" , jsonobjReply.toString());
					hashMap = new HashMap<String, String>();
					hashMap.put("status", String.valueOf(intStatus));
					if (intStatus == 1) {
						if (keyLen != 0 && (!jsonobjReply.isNull("value"))) {
							JSONObject jsonobjValue = jsonobjReply
									.getJSONObject("value");
							if (jsonobjValue != null) {
								String value;
								String key;
								for (int i = 0; i < keyLen; i++) {
									key = keys[i];
									if (!jsonobjValue.isNull(key)) {
										value = jsonobjValue
												.getString(keys[i]);
										hashMap.put(keys[i], value);
									}
								}
								if (!jsonobjValue.isNull("value")) {
									JSONObject jsonobjValue_Value = jsonobjValue
											.getJSONObject("value");
									for (int i = 0; i < keyLen; i++) {
										key = keys[i];
										if (!jsonobjValue_Value.isNull(key)) {
											value = jsonobjValue_Value
													.getString(keys[i]);
											hashMap.put(keys[i], value);
										}
									}
								}
							} else {
								CommonTool.showToastLongTip(context,
										"系统忙，请稍后再试！");
								hashMap = null;
							}
						}
					} else {
						if (!jsonobjReply.isNull("msg")) {
							String strMsg = jsonobjReply.getString("msg");
							CommonTool.showToastLongTip(context, strMsg);
						}
					}
				}
			} else {
				// Tells a missing connection apart from other failures by comparing the content
				// with CommonTool.NETWORK_NOT_CONNECT_TIP.
				if (TextUtils.equals(CommonTool.NETWORK_NOT_CONNECT_TIP, downContent)) {
					CommonTool.showToastLongTip(context, "无网络连接，请稍后再试！");
				} else {
					CommonTool.showToastLongTip(context, "网络连接错误，请稍后再试！");
				}
				hashMap = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return hashMap;
	}
	
	/**
	 * 显示注册提示对话框
	 *
	 * @param context
	 * @param text
	 * @param button01Text
	 * @param listener01
	 * @param button02Text
	 * @param listener02
	 * @return
	 */
	public static AlertDialog showRegisterDialog(Context context, String text,
			String button01Text, View.OnClickListener listener01, String button02Text,
			View.OnClickListener listener02) {
		// show() runs before setContentView, so the custom layout replaces the builder's content;
		// the views are looked up only afterwards.
		AlertDialog ad = new AlertDialog.Builder(context).show();
		ad.setContentView(R.layout.login_register_dialog);
		TextView textView = (TextView) ad
				.findViewById(R.id.login_register_dialog_text);
		if (text != null) {
			textView.setText(text);
		}
		Button button01 = (Button) ad
				.findViewById(R.id.login_register_dialog_button01);
		Button button02 = (Button) ad
				.findViewById(R.id.login_register_dialog_button02);
		button01.setTextColor(Color.WHITE);
		button02.setTextColor(Color.WHITE);
		// Each button stays hidden unless it has a listener; a null text keeps the label from the
		// layout.
		button01.setVisibility(View.GONE);
		button02.setVisibility(View.GONE);
		if (listener01 != null) {
			button01.setVisibility(View.VISIBLE);
			if (button01Text != null) {
				button01.setText(button01Text);
			}
			button01.setOnClickListener(listener01);
		}
		if (listener02 != null) {
			button02.setVisibility(View.VISIBLE);
			if (button02Text != null) {
				button02.setText(button02Text);
			}
			button02.setOnClickListener(listener02);
		}
		return ad;
	}
}
