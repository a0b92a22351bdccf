package com.vallavex.qiye.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;

import com.vallavex.qiye.model.ApkUpdateInfo;
import com.vallavex.qiye.syzx.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本安装包：通知栏显示进度，完成后点击通知安装
 */
public class UpdateService extends Service {
	public static final int NOTIFY_ID = 10010;
	private NotificationManager mNotificationManager;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		final String title = ApkUpdateInfo.appName + " " + ApkUpdateInfo.serverVersionName;
		notify(title, "正在下载……", 0, null);
		new Thread() {
			public void run() {
				File file = download();
				if (file != null) {
					Intent install = new Intent(Intent.ACTION_VIEW);
					install.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
					install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					UpdateService.this.notify(title, "下载完成，点击安装", 100,
							PendingIntent.getActivity(UpdateService.this, 0, install, 0));
				} else {
					UpdateService.this.notify(title, "下载失败", -1, null);
				}
				stopSelf(startId);
			}
		}.start();
		return START_NOT_STICKY;
	}

	private File download() {
		try {
			File dir = new File(Environment.getExternalStorageDirectory(), ApkUpdateInfo.downloadDir);
			dir.mkdirs();
			File file = new File(dir, ApkUpdateInfo.packageName + "_" + ApkUpdateInfo.serverVersionName + ".apk");
			HttpURLConnection conn = (HttpURLConnection) new URL(ApkUpdateInfo.downloadURL).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			int total = conn.getContentLength(), done = 0, last = 0;
			InputStream in = conn.getInputStream();
			FileOutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
				done += len;
				if (total > 0 && done * 100 / total >= last + 10) {
					last = done * 100 / total;
					notify(ApkUpdateInfo.appName + " " + ApkUpdateInfo.serverVersionName, "已下载" + last + "%", last, null);
				}
			}
			out.close();
			in.close();
			conn.disconnect();
			return file;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** progress 0..99 显示进度条, 100 完成, -1 失败 */
	private void notify(String title, String text, int progress, PendingIntent content) {
		Notification.Builder builder = new Notification.Builder(this).setSmallIcon(R.drawable.icon)
				.setContentTitle(title).setContentText(text).setAutoCancel(progress >= 100 || progress < 0)
				.setOngoing(progress >= 0 && progress < 100);
		if (progress >= 0 && progress < 100) {
			builder.setProgress(100, progress, false);
		}
		if (content != null) {
			builder.setContentIntent(content);
		}
		mNotificationManager.notify(NOTIFY_ID, builder.getNotification());
	}
}
