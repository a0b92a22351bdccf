/*
 * Helpers for the share screen's picture: one decodes a cached image file scaled down to the
 * display width and shows it in an ImageView, the other opens the app's article image viewer for a
 * URL.
 */
package com.welnetro.share;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import java.io.File;

/**
 * 分享图片的显示
 */
public class PaltformImageTool {

	/**
	 * 按宽度解码缓存的图片并显示，回收之前的图片；没有图片时隐藏
	 */
	public static Bitmap showPicture(String imgUrl, String filePath, ImageView iv, Bitmap previous, int width) {
		Bitmap bmp = null;
		if (filePath != null && new File(filePath).exists()) {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(filePath, opts);
			opts.inSampleSize = 1;
			// Doubles the sample size while half the current result would still be at least width
			// wide, e.g. a 2000 px image at width 480 stops at 4 and decodes to 500 px.
			while (opts.outWidth / (opts.inSampleSize * 2) >= width) {
				opts.inSampleSize *= 2;
			}
			opts.inJustDecodeBounds = false;
			bmp = BitmapFactory.decodeFile(filePath, opts);
		}
		// The previous bitmap is recycled only when it differs from the new one, so the caller
		// should pass the returned bitmap back as previous on the next call.
		if (previous != null && previous != bmp && !previous.isRecycled()) {
			previous.recycle();
		}
		if (bmp == null) {
			iv.setVisibility(View.GONE);
		} else {
			iv.setImageBitmap(bmp);
			iv.setVisibility(View.VISIBLE);
		}
		return bmp;
	}

	/**
	 * 用文章图片浏览界面查看大图
	 */
	public static void showImg(Context context, String url) {
		Intent intent = new Intent();
		// The target activity is named by a string, so renaming or moving that class would break
		// this call without a compile error.
		intent.setClassName(context, "com.vallavex.qiye.activity.SiteArticleImageShowActivity");
		intent.putExtra("imgURL", url);
		context.startActivity(intent);
	}
}
