/*
 * Posts a share message to NetEase Weibo on a background thread in up to two requests. When the
 * picture file exists, it is uploaded first and the returned image URL is added to the end of the
 * message; the text is then posted to the update endpoint. Any failure in either step leaves ok
 * false, and the Handler gets the same two messages as the other share threads.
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
 * @Description 网易分享线程，有图片时先上传图片，再把图片地址附在微博后
 */
public class WangYiThread extends Thread {
	private static final int SHARE_SUCCESS_COUNT = 100010;
	private static final int SHARE_SUCCESS = 10000;
	private static final int SHARE_FAILED = 10001;
	private String mPlatformMessage;
	private Context context;
	private ThirdPartyShowObject obj;
	private String filePath;
	private Handler handler;

	public WangYiThread(String mPlatformMessage, Context context, ThirdPartyShowObject obj, String filePath,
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
		String status = mPlatformMessage;
		boolean ok = false;
		try {
			if (!TextUtils.isEmpty(filePath) && new File(filePath).exists()) {
				String up = Http.http_post_with_pic(context, "https://api.t.163.com/statuses/upload.json", params,
						"pic", filePath);
				// If the upload reply has no upload_image_url, getString throws and the text is
				// not posted at all, so the share fails as a whole.
				status = status + " " + new JSONObject(up).getString("upload_image_url");
			}
			// status is added after the upload, so the upload request sends only the access token
			// and the picture.
			params.add(new BasicNameValuePair("status", status));
			String result = Http.http_post_only_text(context, "https://api.t.163.com/statuses/update.json", params);
			F.out("网易结果：" + result);
			// Success means the update reply has an "id" field.
			ok = new JSONObject(result).has("id");
		} catch (Exception e) {
			e.printStackTrace();
		}
		handler.sendMessage(handler.obtainMessage(ok ? SHARE_SUCCESS : SHARE_FAILED, obj.getName()));
		handler.sendEmptyMessage(SHARE_SUCCESS_COUNT);
	}
}
