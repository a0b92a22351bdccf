/*
 * Shows web images in ImageViews with a disk cache: loadImgBy names the cache file by the URL's
 * MD5 plus .png or .jpg, returns a cached bitmap at once, or else records the view in a static
 * URL-keyed map and downloads on a new thread. That thread decodes the image, writes it to the
 * cache and posts it to loaderImageHandler, which gives it to the recorded view only if the view's
 * tag still holds that URL. The map is shared by all instances, while mUrl, mImageView and tv are
 * overwritten on each call.
 */
package com.vallavex.qiye.task;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallavex.qiye.syzx.R;
import com.vallavex.qiye.util.CommonTool;
import com.vallavex.qiye.util.FileTool;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ImageLoader {
	/* 图片读取成功 */
	public static final int LOAD_SUCCESS = 0;
	/* 图片缓存成功 */
	public static final int SAVE_SUCCESS = 1;
	/* 图片路径 */
	public final static String IMAGE_URL = "IMAGE_URL";
	private static Map<String, ImageView> map = Collections.synchronizedMap(new HashMap<String, ImageView>());
	private String mUrl;
	private ImageView mImageView;
	private TextView tv;

	public Bitmap loadImg(String url, ImageView v, boolean isSmall) {
		return loadImgBy(url, v, false);
	}

	public Bitmap loadImg(String url, ImageView v) {
		return loadImgBy(url, v, true);
	}
	
	public Bitmap loadImg(String url, ImageView v,TextView tv){
		this.tv=tv;
		return loadImgBy(url, v, true);
	}

	/**
	 * url 为 null 或空字符串时直接返回 null；
	 * 有缓存时返回缓存图片，否则在后台线程下载并返回 null
	 * */
	private Bitmap loadImgBy(final String url, final ImageView v, final boolean isHeader) {
		mUrl = url;
		mImageView = v;

		if (TextUtils.isEmpty(mUrl)) {
			return null;
		}
		String fileNameReal = CommonTool.getMD5Str(url);
		// Picks .png only when the lowercased URL ends in png: "x.PNG" gives lastIndexOf 2 == 5 -
		// 3, while "x.png?v=2" gives 2 against 6 and falls to .jpg.
		if (url.toLowerCase().lastIndexOf("png") == url.length() - 3) {
			fileNameReal += ".png";
		} else {
			fileNameReal += ".jpg";
		}
		Bitmap cached = (Bitmap) FileTool.readCacheFile(1, fileNameReal,
				v.getContext(), 1);
		if (cached != null) {
			// The tag under R.layout.index records the URL this view currently wants, and the
			// handler checks it.
			mImageView.setTag(R.layout.index, mUrl);
			return cached;
		} else {
			mImageView.setTag(R.layout.index, mUrl);
			// Only the first view registered for a pending URL is kept; later requests for that
			// URL don't replace it.
			if (!map.containsKey(mUrl)) {
				map.put(mUrl, mImageView);
			}
			new Thread() {
				@Override
				public void run() {
					HttpURLConnection conn = null;
					InputStream is = null;
					Bitmap bmp = null;
					try {
						URL imgUrl = new URL(url);

						/* 从网络读取图片 */
						conn = (HttpURLConnection) imgUrl.openConnection();
						conn.setDoInput(true);
						if (conn.getResponseCode() == 200) {

							is = conn.getInputStream();
							
							BitmapFactory.Options opt = new BitmapFactory.Options();
						    // RGB_565 stores 2 bytes per pixel instead of 4.
						    opt.inPreferredConfig = Bitmap.Config.RGB_565;
						    opt.inPurgeable = true;
						    opt.inInputShareable = true;
						    
						    bmp = BitmapFactory.decodeStream(is,null,opt);
							/* 保存缓存 */
							String fileNameReal = CommonTool.getMD5Str(url);
							if (url.toLowerCase().lastIndexOf("png") == url
									.length() - 3) {
								fileNameReal += ".png";
							} else {
								fileNameReal += ".jpg";
							}
							FileTool.write2CacheFile(1,
									fileNameReal, bmp, v.getContext(), 1);
							is.close();
							is = null;
						}
						// A non-200 response leaves bmp null, so the map entry is dropped.
						if (bmp != null) {
							// The message carries this download's own URL and bitmap.
							Message msg = loaderImageHandler.obtainMessage(LOAD_SUCCESS, bmp);
							Bundle data = new Bundle();
							data.putString(IMAGE_URL, url);
							msg.setData(data);
							msg.sendToTarget();
						} else {
							// Dropping the entry lets a later call for this URL register a view
							// again.
							map.remove(url);
						}
					} catch (Exception e) {

						map.remove(url);
						e.printStackTrace();

					} catch (OutOfMemoryError e) {

						System.gc();

					} finally {
						try {
							if (is != null)
								is.close();
						} catch (IOException e) {
						}
						if (conn != null)
							conn.disconnect();
					}

				}
			}.start();
		}
		return null;
	}

	/**
	 * Built without a Looper, so it runs on the thread that constructs the ImageLoader, which must
	 * be the UI thread for the view updates.
	 */
	private Handler loaderImageHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_SUCCESS:
				String url = msg.getData().getString(IMAGE_URL);
				if (map.containsKey(url)) {
					ImageView iv = map.get(url);
					map.remove(url);
					// Skips the bitmap if the view has since been tagged with another URL, as when
					// a list reuses it.
					if (iv.getTag(R.layout.index).equals(url)) {
						iv.setImageBitmap((Bitmap) msg.obj);
						if (tv!=null) {
							tv.setVisibility(View.VISIBLE);
						}
					}
				}
				break;
			default:
				break;

			}
		}
	};

	class ImageObj {
		ImageView imageView;
		boolean isSmall;
	}
}
