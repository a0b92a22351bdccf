/*
 * Works out a cache file path on external storage for an image URL and reports it to a Handler.
 * The file name is the MD5 of the URL plus .png or .jpg. Only one message is sent per run. It is
 * 100014 when there is no path, 100015 for a URL ending in "bmp", and otherwise 100013 with the
 * path as obj. Nothing here checks that the file exists.
 */
package com.welnetro.share;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.vallavex.qiye.syzx.R;
import com.vallavex.qiye.util.CommonTool;

class LoadLocalPicThread extends Thread {
	
	Handler handler;
	Context context;
	String filePath = null;
	String imgUrl = null;
	
	/**
	 * 发表评论与微博分享转发图片拼接，将发送图片位置
	 */
	private static final int IMAGE_PATH = 100013;
	private static final int IMAGE_PATH_EMPTY = 100014;
	private static final int IMAGE_BMP = 100015;
	
    public LoadLocalPicThread(Context context , Handler handler ,String imgUrl) {  
    	this.context = context;
    	this.handler = handler;
    	this.imgUrl = imgUrl;
    }  
   
    @Override  
    public void run() {
		if(!TextUtils.isEmpty(imgUrl)){
			String fileName = CommonTool.getMD5Str(imgUrl);
			// Matches when the URL ends in "png", case-insensitive. For example "a/b.PNG" has
			// length 7 and lastIndexOf("png") 4 = 7-3, so ".png" is chosen; every other ending,
			// "bmp" and "gif" included, gets ".jpg".
			if (imgUrl.toLowerCase().lastIndexOf("png") == imgUrl.length() -3){
				fileName += ".png";
			}
			else{
				fileName += ".jpg";
			}

			StringBuffer sbFilePath = new StringBuffer("");
			// The path is storage root + appSDDataRootDir + package name + "/cache" +
			// appSDDataImageCacheDir + file name. No separators are added, so the string resources
			// must carry their own slashes.
			sbFilePath.append(Environment.getExternalStorageDirectory().getAbsolutePath());
			sbFilePath.append(context.getString(R.string.appSDDataRootDir));
			sbFilePath.append(context.getPackageName());
			sbFilePath.append("/cache");
			sbFilePath.append(context.getString(R.string.appSDDataImageCacheDir));
			sbFilePath.append(fileName);
			filePath = sbFilePath.toString();
		}
		// filePath is set only inside the block above, so an empty or null imgUrl leaves it null
		// here.
		if(TextUtils.isEmpty(filePath)){
			handler.sendEmptyMessage(IMAGE_PATH_EMPTY);
		}
		else{
			if(imgUrl.toLowerCase().endsWith("bmp")){
				handler.sendEmptyMessage(IMAGE_BMP);
			}else{
				Message m=handler.obtainMessage(IMAGE_PATH, filePath);
				handler.sendMessage(m);
			}
		}
    }

}
