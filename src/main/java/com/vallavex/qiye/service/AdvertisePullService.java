package com.vallavex.qiye.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.vallavex.qiye.activity.TabActivity;
import com.vallavex.qiye.model.Advertise;
import com.vallavex.qiye.syzx.R;
import com.vallavex.qiye.util.CommonTool;
import com.vallavex.qiye.util.DealDataTool;

import java.util.List;

/**
 * 拉取优惠消息，有新消息时发通知，点击通知打开最新优惠
 */
public class AdvertisePullService extends Service {
	public static final int NOTIFY_ID = 10086;
	/** histroyid.txt 中保留的id个数 */
	private static final int HISTORY_COUNT = 50;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		new Thread() {
			public void run() {
				pull();
				stopSelf(startId);
			}
		}.start();
		return START_NOT_STICKY;
	}

	private void pull() {
		String json = DealDataTool.getAdvertisingMessageJsonData(this);
		if (CommonTool.judgeNetworkError(json) != null) {
			return;
		}
		List<Advertise> advertises = DealDataTool.getAdvertiseFromJsonData(json);
		if (advertises == null || advertises.isEmpty()) {
			return;
		}
		Advertise advertise = CommonTool.getAdvertise(this, CommonTool.getAdvertiseIds(advertises));
		if (advertise == null) {// 都已通知过
			return;
		}
		String text = "您有" + advertise.count + "条新的优惠信息";
		for (Advertise a : advertises) {
			if (advertise.count == 1 && a.noticeID == advertise.noticeID) {
				text = a.title;
			}
		}
		Intent tab = new Intent(this, TabActivity.class);
		tab.putExtra("notify", true);
		tab.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Notification notification = new Notification.Builder(this).setSmallIcon(R.drawable.icon)
				.setContentTitle(getString(R.string.app_name)).setContentText(text).setTicker(text)
				.setAutoCancel(true).setContentIntent(PendingIntent.getActivity(this, 0, tab, 0))
				.getNotification();
		((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(NOTIFY_ID, notification);
		CommonTool.saveHistoryId(this, advertise);
		CommonTool.handlerExceed(this, HISTORY_COUNT);
	}
}
