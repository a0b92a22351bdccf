/*
 * Loads a bitmap in the background for the ImageView passed to execute, using the URL held in its
 * plain tag and FileTool's cache, then shows it on the UI thread or the index_no_pic drawable when
 * no bitmap came back.
 */
package com.vallavex.qiye.task;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.vallavex.qiye.syzx.R;
import com.vallavex.qiye.util.FileTool;

public class ImageDownloadTask extends AsyncTask<ImageView, Void, Bitmap> {

	private ImageView view;

	@Override
	protected Bitmap doInBackground(ImageView... params) {
		view = params[0];
		Bitmap bmp = null;

		if (view.getTag() != null) {
			String imgURL = (String) view.getTag();// 获取URL
			// 720 hours, that is 30 days.
			int cacheImageHours = 24 * 30;
			try {
				bmp = (Bitmap) FileTool.getUpdatedFileCache(imgURL,
						cacheImageHours, 1, view.getContext(), 1, 1);// 获取图片缓存
			}
			catch (Exception e) {

			}
		}
		return bmp;
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		if (result != null) {
			view.setImageBitmap(result);

		} else {
			view.setImageResource(R.drawable.index_no_pic);
		}

		view = null;
	}

}
