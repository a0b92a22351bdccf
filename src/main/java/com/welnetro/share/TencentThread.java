/*
 * Posts a share message to Tencent Weibo on a background thread, using the stored token and
 * openid. With an image URL it calls the add_pic_url endpoint, passing the URL for the server to
 * fetch; otherwise it posts text only. The outcome goes to the Handler with the platform name,
 * then SHARE_SUCCESS_COUNT, as in the other share threads.
 */
package com.welnetro.share;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.welnetro.thirdparty.F;
import com.welnetro.thirdparty.Http;
import com.welnetro.thirdparty.ThirdPartyShowObject;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * @Description 腾讯分享线程，有图片地址时带图发送
 */
public class TencentThread extends Thread {
	private static final int SHARE_SUCCESS_COUNT = 100010;
	private static final int SHARE_SUCCESS = 10000;
	private static final int SHARE_FAILED = 10001;
	private String mPlatformMessage;
	private Context context;
	private ThirdPartyShowObject obj;
	private Handler handler;
	private String filePath;
	private String imgUrl;

	public TencentThread(String mPlatformMessage, Context context, ThirdPartyShowObject obj, Handler handler,
			String filePath, String imgUrl) {
		this.mPlatformMessage = mPlatformMessage;
		this.context = context;
		this.obj = obj;
		this.handler = handler;
		this.filePath = filePath;
		this.imgUrl = imgUrl;
	}

	@Override
	public void run() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("access_token", obj.getAccess_token()));
		params.add(new BasicNameValuePair("oauth_consumer_key", "YOUR_TENCENT_APP_KEY"));
		// The stored uid is sent as openid, the account id that binding saved.
		params.add(new BasicNameValuePair("openid", obj.getUid()));
		// clientip falls back to a loopback address when no local IP is found.
		params.add(new BasicNameValuePair("clientip", getClentIp.GetHostIp()));
		params.add(new BasicNameValuePair("oauth_version", "2.a"));
		params.add(new BasicNameValuePair("scope", "all"));
		params.add(new BasicNameValuePair("format", "json"));
		params.add(new BasicNameValuePair("content", mPlatformMessage));
		String result;
		// Only imgUrl decides the picture path; filePath is kept but not read in run().
		if (!TextUtils.isEmpty(imgUrl)) {
			params.add(new BasicNameValuePair("pic_url", imgUrl));
			result = Http.http_post_only_text(context, "https://open.t.qq.com/api/t/add_pic_url", params);
		} else {
			result = Http.http_post_only_text(context, "https://open.t.qq.com/api/t/add", params);
		}
		F.out("腾讯结果：" + result);
		boolean ok = false;
		try {
			// The API reports success as ret 0; a reply that is missing or not JSON throws and is
			// treated as failure.
			ok = new JSONObject(result).getInt("ret") == 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
		handler.sendMessage(handler.obtainMessage(ok ? SHARE_SUCCESS : SHARE_FAILED, obj.getName()));
		// Sent after success and after failure, so the receiver can count finished platforms.
		handler.sendEmptyMessage(SHARE_SUCCESS_COUNT);
	}
}
