/*
 * A worker thread that posts a follow request for a fixed screen_name with the given access token.
 * It parses the JSON reply and sends message 100021 to the Handler when the reply holds a
 * non-empty id. The raw reply is always logged at the end of run.
 */
package com.welnetro.share;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.welnetro.thirdparty.Http;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

class CreateFriend_wangyi extends Thread{
	
	private Context context;
	private Handler handler;
	private String token;
	private static final int NATICE_163=100021;
	
	public CreateFriend_wangyi(Context context,String token,Handler handler) {
		this.context=context;
		this.token=token;
		this.handler=handler;
	}
	
	@Override
	public void run() {
		super.run();
		
		List<NameValuePair> params=new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("access_token", token));
		// Both the followed account and the token are the only parameters sent.
		params.add(new BasicNameValuePair("screen_name","demo_account"));
		// Blocking call on this thread; the returned text is parsed below.
		String rs=Http.http_post_only_text(context, "https://api.t.163.com/friendships/create.json", params);
		try {
			JSONObject j=new JSONObject(rs);
			// A reply with a non-empty "id" counts as success and sends the empty message 100021. A
			// reply without "id" throws JSONException and sends nothing.
			String id=j.getString("id");
			if(!TextUtils.isEmpty(id)){
				handler.sendEmptyMessage(NATICE_163);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// Logged after the try, even when the JSON could not be read.
		Log.d("关注", ""+rs);
	}
}
