package com.vallavex.qiye.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.vallavex.qiye.util.CommonTool;
import com.vallavex.qiye.util.Constant;

/**
 * 定时检查消息推送服务，没有运行则启动
 */
public class AlarmReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (Constant.HD_MSG_ACTION_JUDGE_NAME.equals(intent.getAction())
				&& !CommonTool.isServiceRunning(context)) {
			Intent service = new Intent();
			service.setClassName(context, Constant.HD_MSG_SERVICE_CLASS_NAME);
			context.startService(service);
		}
	}
}
