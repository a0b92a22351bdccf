/*
 * A worker thread that posts a follow request to the friends/add endpoint with the given token and
 * openid. It sends the request through Http.http_post_only_text and parses the reply as JSON. On
 * success it reports the reply's msg to the caller's Handler. The raw reply is logged in every
 * case that reaches the end of run.
 */
package com.welnetro.share;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.welnetro.thirdparty.Http;
import com.welnetro.thirdparty.L;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * run() does a blocking network call, so the thread must be started with start() rather than
 * calling run() directly.
 */
class CreateFriend_tengxun extends Thread{
	private Context context;
	private Handler handler;
	private String uid;
	private String token;
	private static final int NATICE_TENCENT=100020;
	public CreateFriend_tengxun(Context context,String uid,String token,Handler handler) {
		this.context=context;
		this.uid=uid;
		this.token=token;
		this.handler=handler;
	}
	@Override
	public void run() {
		super.run();
		List<NameValuePair> params=new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("access_token", token));
		params.add(new BasicNameValuePair("oauth_consumer_key", "YOUR_TENCENT_APP_KEY"));
		params.add(new BasicNameValuePair("openid",uid));
		// The client IP comes from getClentIp.GetHostIp() at the time the thread runs.
		params.add(new BasicNameValuePair("clientip",getClentIp.GetHostIp()));
		params.add(new BasicNameValuePair("oauth_version", "2.a"));
		params.add(new BasicNameValuePair("scope", "all"));
		params.add(new BasicNameValuePair("format", "json"));
		params.add(new BasicNameValuePair("name", "sample_account"));
		// Blocks this thread until the reply text returns; it is then parsed as a JSON object.
		String rs=Http.http_post_only_text(context, "https://open.t.qq.com/api/friends/add", params);
		try {
			JSONObject j=new JSONObject(rs);
			// A message is posted only when errcode is 0 and msg is non-empty. A missing field
			// throws JSONException, which is only printed, so nothing is sent.
			if(j.getInt("errcode")==0){
				String msg=j.getString("msg");
				Log.d("errordes", msg);
				if(!TextUtils.isEmpty(msg)){
					// The message has what 100020 and carries the msg text as obj.
					handler.sendMessage(handler.obtainMessage(NATICE_TENCENT,msg));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// Logged after the try, whether or not parsing succeeded.
		L.d("关注", ""+rs);
	}
}
