/*
 * Finishes binding a platform account after authorization. Each platform method runs on its own
 * thread: it fetches the account profile with the access token and takes the platform user id from
 * the response. It then calls saveBinding. saveBinding stores the token, its lifetime and issue
 * time under the given platform number for user_id, and posts BIND_SUCCESS or BIND_FIALE to the
 * Handler, which is the only result the caller gets.
 */
package com.welnetro.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import com.welnetro.thirdparty.Http;
import com.welnetro.thirdparty.L;
import com.welnetro.thirdparty.ThirdPartyDBManager;
import com.welnetro.thirdparty.Tools;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 授权后取得平台账号信息，保存绑定，结果发给handler
 */
public class PlatformGetUserInfo {
	private static final int BIND_SUCCESS = 10005;
	private static final int BIND_FIALE = 10006;

	public static void sinaGetInfo(final Handler handler, final Activity activity, Intent intent, final String token,
			final String uid, final long life, final long time, final String user_id) {
		new Thread() {
			public void run() {
				String rs = Http.http_get(activity, "https://api.weibo.com/2/users/show.json?access_token="
						+ URLEncoder.encode(token) + "&uid=" + uid);
				String id = null;
				try {
					// A failed request returns an empty string, which makes the JSONObject
					// constructor throw, so id stays null and binding fails.
					id = new JSONObject(rs).getString("id");
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Platform number 0 is stored for this account; the other methods store 3, 4 and
				// 2.
				saveBinding(handler, activity, 0, token, id, life, time, user_id, rs);
			}
		}.start();
	}

	public static void tencentGetInfo(final Handler handler, final Activity activity, Intent intent,
			final String token, final String uid, final long life, final long time, final String user_id) {
		new Thread() {
			public void run() {
				String rs = Http.http_get(activity, "https://open.t.qq.com/api/user/info?format=json&access_token="
						+ URLEncoder.encode(token) + "&oauth_consumer_key=YOUR_TENCENT_APP_KEY&openid=" + uid
						+ "&clientip=" + getClentIp.GetHostIp() + "&oauth_version=2.a&scope=all");
				String openid = null;
				try {
					// The response gives no id to use; a ret of 0 confirms the token works for the
					// openid passed in, and that openid is what gets stored.
					if (new JSONObject(rs).getInt("ret") == 0) {
						openid = uid;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				saveBinding(handler, activity, 3, token, openid, life, time, user_id, rs);
			}
		}.start();
	}

	public static void wangyiGetInfo(final Handler handler, final Activity activity, Intent intent,
			final String token, final long life, final long time, final String user_id) {
		new Thread() {
			public void run() {
				String rs = Http.http_get(activity, "https://api.t.163.com/users/show.json?access_token="
						+ URLEncoder.encode(token));
				String id = null;
				try {
					id = new JSONObject(rs).getString("id");
				} catch (Exception e) {
					e.printStackTrace();
				}
				saveBinding(handler, activity, 4, token, id, life, time, user_id, rs);
			}
		}.start();
	}

	public static void renrenGetInfo(final Handler handler, final Activity activity, Intent intent,
			final String token, final long life, final long time, final String user_id) {
		new Thread() {
			public void run() {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("access_token", token));
				params.add(new BasicNameValuePair("format", "JSON"));
				params.add(new BasicNameValuePair("v", "1.0"));
				params.add(new BasicNameValuePair("method", "users.getInfo"));
				// The signature is computed over the four parameters already in the list and is
				// added last, so it is not part of its own input.
				params.add(new BasicNameValuePair("sig", Tools.getRR_sig(params, "YOUR_RENREN_APP_SECRET")));
				String rs = Http.http_post_only_text(activity, "http://api.renren.com/restserver.do", params);
				String id = null;
				try {
					// The response is a JSON array; the uid of its first element is the account
					// id.
					id = new JSONArray(rs).getJSONObject(0).getString("uid");
				} catch (Exception e) {
					e.printStackTrace();
				}
				saveBinding(handler, activity, 2, token, id, life, time, user_id, rs);
			}
		}.start();
	}

	private static void saveBinding(Handler handler, Activity activity, int id, String token, String uid, long life,
			long time, String user_id, String rs) {
		L.d("userinfo", rs + "");
		// A null uid means the lookup failed; nothing is stored and the Handler gets only the
		// failure code.
		if (uid == null) {
			handler.sendEmptyMessage(BIND_FIALE);
		} else {
			ThirdPartyDBManager.getInstance(activity).bind(id, token, time, life, uid, user_id);
			handler.sendEmptyMessage(BIND_SUCCESS);
		}
	}
}
