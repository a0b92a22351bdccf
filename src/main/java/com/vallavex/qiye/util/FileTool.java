package com.vallavex.qiye.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 图片缓存文件：应用缓存目录下 images/，文件名为 url 的 md5 加 .png 或 .jpg
 */
public class FileTool {

	private static File getCacheDir(int type, Context context) {
		File dir = new File(context.getCacheDir(), "images");
		dir.mkdirs();
		return dir;
	}

	public static File getCacheFilePathName(String url, int type, Context context, int fileType,
			String fileName) {
		if (fileName == null) {
			fileName = CommonTool.getMD5Str(url)
					+ (url.toLowerCase().endsWith("png") ? ".png" : ".jpg");
		}
		return new File(getCacheDir(type, context), fileName);
	}

	public static Object readCacheFile(int type, String fileName, Context context, int fileType) {
		File f = new File(getCacheDir(type, context), fileName);
		return f.exists() ? BitmapFactory.decodeFile(f.getAbsolutePath()) : null;
	}

	public static void write2CacheFile(int type, String fileName, Bitmap bmp, Context context,
			int fileType) {
		if (bmp == null) {
			return;
		}
		OutputStream out = null;
		try {
			File tmp = new File(getCacheDir(type, context), fileName + ".tmp");
			out = new FileOutputStream(tmp);
			bmp.compress(fileName.endsWith(".png") ? Bitmap.CompressFormat.PNG
					: Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			tmp.renameTo(new File(getCacheDir(type, context), fileName));
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (out != null)
					out.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 缓存文件不存在或超过 cacheHours 小时则重新下载，返回缓存的图片（失败为 null）
	 */
	public static Object getUpdatedFileCache(String url, int cacheHours, int type, Context context,
			int fileType, int resultType) {
		File f = getCacheFilePathName(url, type, context, fileType, null);
		if (!f.exists() || System.currentTimeMillis() - f.lastModified() > cacheHours * 3600000L) {
			HttpURLConnection conn = null;
			try {
				conn = (HttpURLConnection) new URL(url).openConnection();
				if (conn.getResponseCode() == 200) {
					InputStream is = conn.getInputStream();
					File tmp = new File(f.getPath() + ".tmp");
					OutputStream out = new FileOutputStream(tmp);
					byte[] buffer = new byte[4096];
					int len;
					while ((len = is.read(buffer)) != -1) {
						out.write(buffer, 0, len);
					}
					out.close();
					is.close();
					tmp.renameTo(f);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (conn != null)
					conn.disconnect();
			}
		}
		return f.exists() ? BitmapFactory.decodeFile(f.getAbsolutePath()) : null;
	}
}
