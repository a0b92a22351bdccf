/*
 * Posts a status text to a REST endpoint on a background thread and reports the outcome through
 * the share screen's handler. run builds the request parameters, appends a signature, sends the
 * POST and passes the response to resultHandleMethod. That method posts SHARE_SUCCESS or
 * SHARE_FAILED with the platform name, then SHARE_SUCCESS_COUNT, so the share screen counts this
 * platform as finished whether it succeeded or failed.
 */
package com.welnetro.share;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.welnetro.thirdparty.F;
import com.welnetro.thirdparty.Http;
import com.welnetro.thirdparty.ThirdPartyShowObject;
import com.welnetro.thirdparty.Tools;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description 人人分享线程
 */
public class RenRenThread extends Thread {
	/**
	 * Same numbers as in PlatformShareActivity, whose handler switches on them.
	 */
	private static final int SHARE_SUCCESS_COUNT = 100010;//成功分享的条数
	private static final int SHARE_SUCCESS = 10000; //分享成功
	private static final int SHARE_FAILED = 10001; //分享失败
	private Context context;
	private ThirdPartyShowObject obj;
	private Handler handler;
	private String mPlatformMessage;
	private String imgurl;
	private String filePath;

	public RenRenThread(String mPlatformMessage, Context context, ThirdPartyShowObject obj, Handler handler,
			String imgurl, String filePath) {
		this.mPlatformMessage = mPlatformMessage;
		this.context = context;
		this.obj = obj;
		this.handler = handler;
		this.imgurl = imgurl;
		this.filePath = filePath;
	}

	@Override
	public void run() {
		List<NameValuePair> mparams = new ArrayList<NameValuePair>();
		mparams.add(new BasicNameValuePair("access_token", obj.getAccess_token()));
		mparams.add(new BasicNameValuePair("format", "JSON"));
		mparams.add(new BasicNameValuePair("v", "1.0"));
		mparams.add(new BasicNameValuePair("method", "status.set"));
		mparams.add(new BasicNameValuePair("status", mPlatformMessage));
		// The signature is computed from the five parameters already in the list, so it goes last;
		// a parameter added after it would not be covered.
		mparams.add(new BasicNameValuePair("sig", Tools.getRR_sig(mparams, "YOUR_RENREN_APP_SECRET")));

		String result = "";
		if (imgurl != null && !(TextUtils.isEmpty(imgurl))) {
			result = Http.http_post_only_text(context, "https://api.renren.com/restserver.do", mparams);
		} else {
			result = Http.http_post_only_text(context, "https://api.renren.com/restserver.do", mparams);
		}
		F.out("人人结果：" + result);
		//1.文本处理 2.统计归档
		resultHandleMethod(mparams, result);
	}

	/**
	 * @desc 人人处理结果
	 * @param mparams
	 * @param result
	 */
	private void resultHandleMethod(List<NameValuePair> mparams, String result) {
		// An empty response counts as a failure.
		if (!TextUtils.isEmpty(result)) {
			try {
				JSONObject jsonobj = new JSONObject(result);
				// getString throws JSONException when the "result" key is missing or the body is
				// not JSON, and the catch below reports that as a failure.
				String resultCode = jsonobj.getString("result");
				F.out("result****" + resultCode);
				if (resultCode != null) {
					Message m = handler.obtainMessage(SHARE_SUCCESS, obj.getName());
					handler.sendMessage(m);
				} else {
					Message m = handler.obtainMessage(SHARE_FAILED, obj.getName());
					handler.sendMessage(m);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Message m = handler.obtainMessage(SHARE_FAILED, obj.getName());
				handler.sendMessage(m);
			}
		} else {
			Message m = handler.obtainMessage(SHARE_FAILED, obj.getName());
			handler.sendMessage(m);
		}
		//统计归档
		handler.sendEmptyMessage(SHARE_SUCCESS_COUNT);
		mparams.clear();
	}
}
