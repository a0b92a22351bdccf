/*
 * Fetches a URL on a background thread and hands the response string to a Handler as a Message.
 * The request is a GET when no name-value pairs were supplied and a POST carrying them otherwise.
 * The Message's what is the code given at construction.
 */
package com.vallavex.qiye.activity.login;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.vallavex.qiye.util.CommonTool;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * 通过GET或POST获取String，并把结果发送给Handler
 */
public class StringAsyncTask extends AsyncTask<String, Void, String> {

	//定义变量
	private Handler mHandler = null;
	//消息what
	private int msgWhat = -1;
	List<NameValuePair> mNvp = null;
	Context mContext;
	
	/**
	 * 构造函数
	 * @param context
	 * @param mHandler
	 * @param what		消息what
	 */
	public StringAsyncTask(Context context, Handler mHandler, int what) {
		this.mHandler = mHandler;
		this.msgWhat = what;
		this.mContext = context;
		this.mNvp = null;
	}
	
	public StringAsyncTask(Context context, Handler mHandler, int what, List<NameValuePair> nvps) {
		this.mHandler = mHandler;
		this.msgWhat = what;
		this.mNvp = nvps;
		this.mContext = context;
	}

	/**
	 * 在后台线程获取数据
	 */
	@Override
	protected String doInBackground(String... params) {
		String down_data = null;
		
		//如果参数为空，也就是说没有获取到
		if(params == null){
			// A null parameter array skips the request, and the Handler still receives a message
			// with a null obj.
			return down_data;
		}else{
			// Only the first URL is used; any further arguments are ignored.
			String url = params[0];
			
			//如果post形式参数为空，就用get形式发送
			if(mNvp == null){
				down_data = CommonTool.getDataFromUrl(url, mContext);
			}else{//否则采用post的形式发送
				down_data = CommonTool.postDataToUrl(url, mContext, mNvp, null);
			}
		}
		
		return down_data;
	}
	
	/**
	 * 在doInBackground后执行
	 */
	@Override
	protected void onPostExecute(String result) {
		
		// Runs on the thread that executed the task, and sends even a null result, so the
		// receiving Handler must accept a null obj.
		Message message = new Message();
		message.what = msgWhat;
		message.obj = result;
		mHandler.sendMessage(message);	
	}

}
