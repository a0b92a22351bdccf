/*
 * Backs the platform list on the share screen. Each row shows a platform's name, a toggle that
 * turns sharing to it on or off, and an unbind button. Toggles are saved through
 * ThirdPartyDBManager for user_id and reflected in be_Used_PlatformCount. Rows that need the
 * hosting screen (sharing to an unbound platform, unbinding) are handed to the Handler as messages
 * carrying the row's ThirdPartyShowObject.
 */
package com.welnetro.share;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vallavex.qiye.syzx.R;
import com.welnetro.thirdparty.ThirdPartyDBManager;
import com.welnetro.thirdparty.ThirdPartyShowObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 分享界面的平台列表：开关选择要分享的平台，解绑
 */
public class PaltformCountAdapter extends BaseAdapter {
	private static final int MBLOG_UNBIND = 100017;
	private static final int PALTFORM_UNBIND_UNABLE = 100019;
	/**
	 * Starts at 0 and changes only by ±1 after a toggle that the database accepted; a starting
	 * count has to be set on this public field from outside.
	 */
	public int be_Used_PlatformCount = 0; //被选中要用来分享的平台数量
	public int be_Bind_Count = 0; //已经绑定了平台数量
	private Context context;
	private String user_id;
	private Handler handler;
	private List<ThirdPartyShowObject> list = new ArrayList<ThirdPartyShowObject>();

	public PaltformCountAdapter(Context context, String user_id, Handler handler) {
		this.context = context;
		this.user_id = user_id;
		this.handler = handler;
	}

	public List<ThirdPartyShowObject> getList() {
		return list;
	}

	public void setList(List<ThirdPartyShowObject> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public ThirdPartyShowObject getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		final ThirdPartyShowObject obj = getItem(position);
		if (view == null) {
			// The cast requires the adapter's Context to be an Activity, or a ClassCastException
			// is thrown.
			view = ((Activity) context).getLayoutInflater().inflate(R.layout.paltform_listitem, null);
		}
		RelativeLayout rl = (RelativeLayout) view.findViewById(R.id.sharetoitem);
		// Rounded row backgrounds: the first row gets the top shape, the last the bottom shape,
		// the rest the middle one; a list with one row gets the top shape, because position 0 is
		// checked first.
		rl.setBackgroundResource(position == 0 ? R.drawable.table_top
				: position == list.size() - 1 ? R.drawable.table_bottom : R.drawable.table_center);
		((TextView) view.findViewById(R.id.mblog_count_name)).setText(obj.getName());
		((FrameLayout) view.findViewById(R.id.fl)).setVisibility(View.VISIBLE);
		Button b = (Button) view.findViewById(R.id.b);
		Button b_unbind = (Button) view.findViewById(R.id.b_unbind);
		boolean bound = obj.getBinding_state() == 1;
		// Label and background follow two flags: unbound rows read "not bound", bound rows read
		// "on" or "off" from be_used, and only bound rows with be_used 1 get the open background.
		b.setText(!bound ? "未绑定" : obj.getBe_used() == 1 ? "已开启" : "已关闭");
		b.setBackgroundResource(bound && obj.getBe_used() == 1 ? R.drawable.mblog_btn_bind_open
				: R.drawable.mblog_btn_bind_close);
		b_unbind.setVisibility(bound ? View.VISIBLE : View.GONE);
		b_unbind.setText("解绑");
		b_unbind.setBackgroundResource(R.drawable.mblog_btn_bind_close);
		// Listeners are set again on every call, so a recycled row view acts on the object now at
		// its position and not on the one it first showed.
		b.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the toggle on an unbound platform does not toggle it; the host is told
				// through PALTFORM_UNBIND_UNABLE instead.
				if (obj.getBinding_state() != 1) {
					handler.sendMessage(handler.obtainMessage(PALTFORM_UNBIND_UNABLE, obj));
					return;
				}
				int state = obj.getBe_used() == 1 ? 0 : 1;
				// The in-memory flag and the count change only when the database update reports
				// success, so they stay in line with what was stored.
				if (ThirdPartyDBManager.getInstance(context).updateBe_UsedState(obj.getId(), state, user_id)) {
					obj.setBe_used(state);
					be_Used_PlatformCount += state == 1 ? 1 : -1;
				}
				notifyDataSetChanged();
			}
		});
		b_unbind.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handler.sendMessage(handler.obtainMessage(MBLOG_UNBIND, obj));
			}
		});
		return view;
	}
}
