/*
 * One dialog class serves two modes chosen by constructor: built with a URL it offers view and
 * delete image buttons; built with MBLOG_UNBIND, a platform, a user id and the adapter it offers
 * an unbind button. Delete only posts IMAGE_DELETE back to the share screen's handler, which asks
 * for confirmation. Unbind writes to the database, updates the platform object, lowers the
 * adapter's bound and selected counts and redraws the list, so the share screen's completion check
 * uses the new selected count.
 */
package com.welnetro.share;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;

import com.vallavex.qiye.syzx.R;
import com.vallavex.qiye.util.CommonTool;
import com.welnetro.thirdparty.L;
import com.welnetro.thirdparty.ThirdPartyDBManager;
import com.welnetro.thirdparty.ThirdPartyShowObject;

/**
 * @Description 平台分享弹窗，用来显示或删除图片，或解绑平台
 */

public class PlatformTipDialog extends AlertDialog implements View.OnClickListener {

	/**
	 * Must equal the codes of the same name in PlatformShareActivity, whose handler receives them.
	 */
	private static final int IMAGE_DELETE = 100016;
	private static final int MBLOG_UNBIND = 100017;
	private Context context;
	private Button imgShow;
	private Button delete;
	private Button cancle;
	private Button mblog_unbind;

	private ThirdPartyShowObject sendobject;
	private String url;
	static boolean isUnbind = false;
	private int flag;
	private String userId;
	private Handler handler;
	/**
	 * Copies of the adapter's counts taken when the dialog is built; unbinding adjusts these
	 * copies and writes them back.
	 */
	private int beUsedCount = 0;
	private int be_Bind_Count = 0;
	private PaltformCountAdapter sendAdapter;

	public PlatformTipDialog(Context context) {
		super(context);
		this.context = context;
	}

	public PlatformTipDialog(Context context, Handler handler, int flag, ThirdPartyShowObject sendobject,
			String userId, PaltformCountAdapter sendAdapter) {
		super(context);
		this.context = context;
		this.handler = handler;
		this.flag = flag;
		this.sendobject = sendobject;
		this.userId = userId;
		this.sendAdapter = sendAdapter;
		beUsedCount = sendAdapter.be_Used_PlatformCount;
		be_Bind_Count = sendAdapter.be_Bind_Count;
		L.d("beUsedCount", beUsedCount + "");
	}

	/**
	 * Leaves flag at 0, so onCreate takes the default branch and shows the image buttons.
	 */
	public PlatformTipDialog(Context context, String url, Handler handler) {
		super(context);
		this.context = context;
		this.url = url;
		this.handler = handler;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.platform_tip_dialog);
		imgShow = (Button) findViewById(R.id.btn_img_show);
		delete = (Button) findViewById(R.id.btn_img_delete);
		cancle = (Button) findViewById(R.id.btn_img_cancel);
		mblog_unbind = (Button) findViewById(R.id.btn_mblog_unbind);
		// Only flag MBLOG_UNBIND shows the unbind button; every other value shows the view and
		// delete buttons.
		switch (flag) {
		case MBLOG_UNBIND:
			mblog_unbind.setVisibility(View.VISIBLE);
			mblog_unbind.setText("解绑" + sendobject.getName());
			imgShow.setVisibility(View.GONE);
			delete.setVisibility(View.GONE);
			break;

		default:
			mblog_unbind.setVisibility(View.GONE);
			imgShow.setVisibility(View.VISIBLE);
			delete.setVisibility(View.VISIBLE);
			break;
		}
		imgShow.setOnClickListener(this);
		delete.setOnClickListener(this);
		cancle.setOnClickListener(this);
		mblog_unbind.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_img_show:
			dismiss();
			PaltformImageTool.showImg(context, url);
			break;
		case R.id.btn_img_delete: {
			dismiss();
			handler.sendEmptyMessage(IMAGE_DELETE);
			break;
		}
		case R.id.btn_mblog_unbind:
			//存储解绑，bind为0
			dismiss();
			// The database row is unbound first, then the in-memory object gets binding state 0,
			// so list and storage agree.
			ThirdPartyDBManager.getInstance(context).updateUnBindingDBItem(sendobject.getId(), userId);
			sendobject.setBinding_state(0);
			--be_Bind_Count;
			// Clamped so unbinding with a bound count already at 0 leaves 0 rather than -1.
			if(be_Bind_Count<0){
				be_Bind_Count = 0;
			}
			// 如果已经被选中
			if (ThirdPartyDBManager.getInstance(context).updateBe_UsedState(sendobject.getId(), 0, userId)) {
				sendobject.setBe_used(0);
				--beUsedCount;
			}
			if (beUsedCount < 0) {
				beUsedCount = 0;
			}
			L.d("dialog_count", beUsedCount + "");
				// Writing both counts back before notifyDataSetChanged lets the redraw and later
				// sends use the new values.
				sendAdapter.be_Bind_Count = be_Bind_Count;
				sendAdapter.be_Used_PlatformCount = beUsedCount;
				L.d("getBeusedCount=", "" + sendAdapter.be_Used_PlatformCount);
				sendAdapter.notifyDataSetChanged();
				CommonTool.showToastTip(context, "解绑" + sendobject.getName() + "成功");
			break;
		case R.id.btn_img_cancel:
			dismiss();
			break;
		default:
			break;
		}

	}

	private void startToCameraActivity() {
		// The camera opens only when external storage is mounted; otherwise a toast is shown.
		if (this.hasSDCardMounted()) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			((Activity) context).startActivityForResult(intent, 10001);
		} else {
			CommonTool.showToastTip(context, "sd卡不可用");
		}
	}

	private void startToMediaActivity() {
		// Picks from the internal image store with request code 10000.
		Uri localUri = MediaStore.Images.Media.INTERNAL_CONTENT_URI;
		Intent localIntent = new Intent(Intent.ACTION_PICK, localUri);
		((Activity) context).startActivityForResult(localIntent, 10000);
	}

	/**
	 *判断SDCard是否可用
	 * @return
	 */
	public boolean hasSDCardMounted() {
		// A read-only mount reports a different state string, so only fully mounted storage
		// returns true.
		boolean state = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		return state;
	}
}
