/*
 * Starts the in-app OAuth screen for one of four microblog platforms. Each public method passes
 * that platform's authorize endpoint, client id, redirect page, display mode and scope to
 * authorize(). authorize() packs them into a Bundle and opens AuthorzationActivity with it.
 */
package com.welnetro.share;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * 各平台的OAuth授权参数，打开授权页面
 */
public class PaltformAuthorize {

	public static void sinaAuthorize(Context context) {
		// The int codes 10001 to 10004 are different for each platform, so the receiving activity
		// can tell which platform the request is for.
		authorize(context, 10003, "https://api.weibo.com/oauth2/authorize", "YOUR_WEIBO_APP_KEY",
				"https://api.weibo.com/oauth2/default.html", "mobile", "all");
	}

	public static void renrenAuthorize(Context context) {
		authorize(context, 10002, "https://graph.renren.com/oauth/authorize", "YOUR_RENREN_APP_KEY",
				"http://graph.renren.com/oauth/login_success.html", "touch", "status_update publish_share");
	}

	public static void tencentAuthorize(Context context) {
		authorize(context, 10004, "https://open.t.qq.com/cgi-bin/oauth2/authorize", "YOUR_TENCENT_APP_KEY",
				"http://open.t.qq.com/cgi-bin/oauth2/default.html", "mobile", "all");
	}

	public static void wangyiAuthorize(Context context) {
		authorize(context, 10001, "https://api.t.163.com/oauth2/authorize", "YOUR_163_APP_KEY",
				"http://api.t.163.com/oauth2/default.html", "mobile", "all");
	}

	private static void authorize(Context context, int type, String oauth_uri, String client_id, String redirect_uri,
			String display, String scope) {
		Bundle b = new Bundle();
		b.putInt("type", type);
		b.putString("oauth_uri", oauth_uri);
		b.putString("client_id", client_id);
		// response_type "token" asks the server to return the access token on the redirect,
		// without a separate code exchange.
		b.putString("response_type", "token");
		b.putString("redirect_uri", redirect_uri);
		// The redirect address is also stored under callback_uri, so the receiving activity can
		// find it under either key.
		b.putString("callback_uri", redirect_uri);
		b.putString("display", display);
		b.putString("scope", scope);
		Intent i = new Intent(context, AuthorzationActivity.class);
		i.putExtras(b);
		// The Context must be able to start an activity; with a non-Activity context Android needs
		// FLAG_ACTIVITY_NEW_TASK, which is not set here.
		context.startActivity(i);
	}
}
