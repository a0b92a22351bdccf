/*
 * Prepares an article share and opens PlatformShareActivity. The text is built at once. When there
 * is an image URL, a background thread first downloads the image and writes it to the cache file
 * the share screen reads, then starts the activity on the UI thread with a picok flag saying
 * whether the file was written.
 */
package com.welnetro.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;

import com.vallavex.qiye.syzx.R;
import com.vallavex.qiye.util.CommonTool;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 文章分享：组织分享内容，打开分享界面
 */
public class PlatformContentTool {

	/**
	 * 内容为"【标题】摘要 链接"；有图片地址时先把图片存入分享界面读取的缓存(与LoadLocalPicThread同一路径)，存好了picok为true
	 */
	public static void shareEvent(final Activity activity, View v, String title, String summary, String url,
			int articleId, final String imgUrl) {
		final Intent intent = new Intent(activity, PlatformShareActivity.class);
		intent.putExtra("content", "【" + title + "】" + summary + " " + url);
		intent.putExtra("imgurl", imgUrl);
		// With no image there is nothing to cache, so the share screen opens at once without a
		// picok extra.
		if (TextUtils.isEmpty(imgUrl)) {
			activity.startActivity(intent);
			return;
		}
		new Thread() {
			public void run() {
				boolean ok = false;
				Bitmap bmp = CommonTool.getBitmapFromUrl(imgUrl, activity);
				if (bmp != null) {
					// True only when the URL ends in "png" in any case, e.g. "a.PNG" gives 2 == 5
					// − 3; everything else is saved as JPEG.
					boolean png = imgUrl.toLowerCase().lastIndexOf("png") == imgUrl.length() - 3;
					// The file name is the MD5 of the URL plus the extension, so the same URL
					// always maps to the same cache file.
					File f = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
							+ activity.getString(R.string.appSDDataRootDir) + activity.getPackageName() + "/cache"
							+ activity.getString(R.string.appSDDataImageCacheDir) + CommonTool.getMD5Str(imgUrl)
							+ (png ? ".png" : ".jpg"));
					try {
						f.getParentFile().mkdirs();
						FileOutputStream out = new FileOutputStream(f);
						// Quality 90 applies to JPEG; PNG compression is lossless and ignores it.
						ok = bmp.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
						out.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// picok is false when the download returned null or writing failed, and the
				// activity is still started in both cases.
				intent.putExtra("picok", ok);
				activity.runOnUiThread(new Runnable() {
					public void run() {
						activity.startActivity(intent);
					}
				});
			}
		}.start();
	}
}
