/*
 * Posts a share message to Weibo on a background thread with the account's access token. When the
 * picture file exists, the message and picture go as multipart to the upload endpoint; otherwise
 * only the text goes to the update endpoint. The result goes to the Handler as SHARE_SUCCESS or
 * SHARE_FAILED with the platform name, followed by SHARE_SUCCESS_COUNT.
 */
package com.welnetro.share;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.welnetro.thirdparty.F;
import com.welnetro.thirdparty.Http;
import com.welnetro.thirdparty.ThirdPartyShowObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * @Description 新浪分享线程，有图片时带图发送
 */
public class SinaThread extends Thread {
	private static final int SHARE_SUCCESS_COUNT = 100010;
	private static final int SHARE_SUCCESS = 10000;
	private static final int SHARE_FAILED = 10001;
	private String mPlatformMessage;
	private Context context;
	private ThirdPartyShowObject obj;
	private String filePath;
	private Handler handler;

	public SinaThread(String mPlatformMessage, Context context, ThirdPartyShowObject obj, String filePath,
			Handler handler) {
		this.mPlatformMessage = mPlatformMessage;
		this.context = context;
		this.obj = obj;
		this.filePath = filePath;
		this.handler = handler;
	}

	@Override
	public void run() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("access_token", obj.getAccess_token()));
		params.add(new BasicNameValuePair("status", mPlatformMessage));
		String result;
		// An empty path or a missing file falls back to a text-only post instead of failing.
		if (!TextUtils.isEmpty(filePath) && new File(filePath).exists()) {
			result = Http.http_post_with_pic(context, "https://api.weibo.com/2/statuses/upload.json", params, "pic",
					filePath);
		} else {
			result = Http.http_post_only_text(context, "https://api.weibo.com/2/statuses/update.json", params);
		}
		F.out("新浪结果：" + result);
		boolean ok = false;
		try {
			// Success means the reply is JSON with an "id" field; an empty string from a failed
			// request throws here and counts as failure.
			ok = new JSONObject(result).has("id");
		} catch (Exception e) {
			e.printStackTrace();
		}
		handler.sendMessage(handler.obtainMessage(ok ? SHARE_SUCCESS : SHARE_FAILED, obj.getName()));
		// Sent after both success and failure, so the receiver can count finished platforms
		// whatever the outcome.
		handler.sendEmptyMessage(SHARE_SUCCESS_COUNT);
	}
}
