package com.welnetro.share;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

/**
 * 文章分享：组织分享内容，打开分享界面
 */
public class PlatformContentTool {

	/**
	 * 内容为"【标题】摘要 链接"，有图片地址时一并分享图片
	 */
	public static void shareEvent(Activity activity, View v, String title, String summary, String url,
			int articleId, String imgUrl) {
		Intent intent = new Intent(activity, PlatformShareActivity.class);
		intent.putExtra("content", "【" + title + "】" + summary + " " + url);
		intent.putExtra("imgurl", imgUrl);
		intent.putExtra("picok", !TextUtils.isEmpty(imgUrl));
		activity.startActivity(intent);
	}
}
