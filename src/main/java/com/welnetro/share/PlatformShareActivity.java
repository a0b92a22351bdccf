/*
 * Builds a share screen that takes text and an optional image from the launching Intent, lists the
 * user's third-party platforms read from a local database, and starts a background send thread
 * from the send button. All UI reactions go through one Handler: worker threads post message
 * codes, and handleMessage shows toasts and dialogs, displays the loaded picture, or counts
 * finished sends and closes the screen once that count reaches the adapter's selected-platform
 * count. initData must run before initView, because initView hands mHandler, list and the counts
 * to its helpers. Picture path, bitmap, deletion flag and counters are static, so they outlive one
 * instance and are reset in initData, onDestroy or after a completed send.
 */
package com.welnetro.share;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.vallavex.qiye.syzx.R;
import com.vallavex.qiye.util.CommonTool;
import com.welnetro.thirdparty.L;
import com.welnetro.thirdparty.ThirdPartyDBManager;
import com.welnetro.thirdparty.ThirdPartyShowObject;

import java.util.List;

/**
 * @Description 平台分享主界面
 */

public class PlatformShareActivity extends Activity implements View.OnClickListener {

	protected static final int CONTENT_EMPTY = 100012;//发送内容为空
	/**
	 * These values are the msg.what codes mHandler switches on; PlatformTipDialog repeats
	 * IMAGE_DELETE and MBLOG_UNBIND, and RenRenThread repeats SHARE_SUCCESS, SHARE_FAILED and
	 * SHARE_SUCCESS_COUNT, so a number changed here must change there too.
	 */
	private static final int SHARE_SUCCESS = 10000; //分享成功
	private static final int SHARE_FAILED = 10001; //分享失败
	private static final int PALTFORM_UNABLE = 10003; //没有可用微博
	private static final int PALTFORM_UNOPEN = 10004;//没有可打开的微博
	private static final int SHARE_SUCCESS_COUNT = 100010;//成功分享的条数
	private static final int SHARE_PROGRESS_DIALOG = 100011;//progress Dialog显示
	private static final int IMAGE_PATH = 100013;//图片显示
	private static final int IMAGE_PATH_EMPTY = 100014;
	private static final int IMAGE_BMP = 100015;
	private static final int IMAGE_DELETE = 100016;
	private static final int MBLOG_UNBIND = 100017;
	private static final int OUT_OF_MAX_TEXT = 100018;//输入框引发的
	private static final int PALTFORM_UNBIND_UNABLE = 100019;

	private TextView title;
	private Button btn_back;
	private Button btn_send;
	private EditText ui_forward_input;
	private TextView forwardcount;
	/**
	 * Static, so the bitmap survives the instance; the IMAGE_PATH case replaces it with what
	 * showPicture returns, and onDestroy recycles it.
	 */
	private static Bitmap current_bmp;
	private static ImageView iv_send_pic;
	private ProgressDialog dialog;
	private ListView platformList;
	private Handler mHandler;
	private PaltformCountAdapter mblogCountAdapter;
	private List<ThirdPartyShowObject> list;
	private static String mMessage = null;
	private String content = null;
	private String mImgUrl;
	private static String mFilePath = null;
	/**
	 * Grows by one per SHARE_SUCCESS_COUNT message and returns to 0 once it equals the adapter's
	 * selected-platform count.
	 */
	private static int sendSuccessCount = 0;
	private static String user_id = null;
	private static int usedPlatformCount = 0;//被选中要用来分享的平台数量
	private static int boundPlatformCount = 0;//已经绑定了平台数量
	private PlatformSendThread sendThread;
	private final static int PIC_WIDTH = 765;
	/**
	 * When the "picok" extra is false, initData nulls mImgUrl, so initView hides the image view
	 * instead of loading a picture.
	 */
	private boolean isPicOK = false;
	/**
	 * Set by the OK button of the delete confirmation (flag 1); the send button then leaves the
	 * picture out.
	 */
	private static boolean isImgDeleted = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(R.style.Theme_Foo);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.baike_site_article_share_view);
		// Order matters: initView reads mHandler, list, user_id and the counts that initData sets.
		initData();
		initView();
	}

	/**
	 * 
	 * @desc 初始化需要的数据:接收Intent，得到用户id，初始化数据库
	 */
	private void initData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle == null) {
			CommonTool.showToastTip(this, "界面跳转失败");
			this.finish();
		} else {
			content = bundle.getString("content");
			mImgUrl = bundle.getString("imgurl");
			isPicOK = bundle.getBoolean("picok");
			if (isPicOK == false) {
				mImgUrl = null;
			}
			// Platform rows are keyed by the logged-in user id, or by the device UUID when nobody
			// is logged in.
			if (CommonTool.isLogin(this)) {
				user_id = CommonTool.getGlobal("User", "userId", this);
			} else {
				user_id = CommonTool.getUUID(this);
			}
			ThirdPartyDBManager.getInstance(this).insertBasic(user_id);
			// The counters are static, so they are zeroed here before the tally below rather than
			// carrying totals from an earlier screen.
			usedPlatformCount = 0;
			boundPlatformCount = 0;
			list = ThirdPartyDBManager.getInstance(this).getInforDBList(user_id);
			// Tallies entries with be_used == 1 as selected and binding_state == 1 as bound; both
			// counts feed the adapter and the no-platform prompt.
			for (int i = 0; i < list.size(); i++) {
				//去掉id为1的平台
				if (list.get(i).getId() == 1) {
					list.remove(i);
				}
				ThirdPartyShowObject obj = list.get(i);
				L.d("on_create_used", "" + obj.getBe_used());
				L.d("on_create_bind", "" + obj.getBinding_state());
				if (obj.getBe_used() == 1) {
					++usedPlatformCount;
				}
				if (obj.getBinding_state() == 1) {
					++boundPlatformCount;
				}
			}
			initHandler();
		}
	}

	private void initHandler() {
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Worker threads post from their own threads, while this handler runs on the
				// thread that created it, so every view change happens here.
				switch (msg.what) {
				case SHARE_SUCCESS:
					CommonTool.showToastTip(PlatformShareActivity.this, "分享到" + msg.obj + "成功:)");
					break;
				// For both results msg.obj carries the platform name shown in the toast.
				case SHARE_FAILED: {
					CommonTool.showToastTip(PlatformShareActivity.this, "分享到" + msg.obj + "失败:(");
					break;
				}
				case CONTENT_EMPTY:
					CommonTool.showToastTip(PlatformShareActivity.this, "请添加文本信息后再分享吧:D");
					break;
				case PALTFORM_UNABLE: {
					dialog.dismiss();
					CommonTool.showToastTip(PlatformShareActivity.this, "还没有绑定微博，请绑定后再分享吧:）");
					break;
				}
				case PALTFORM_UNOPEN: {
					dialog.dismiss();
					CommonTool.showToastTip(PlatformShareActivity.this, "没有打开要分享的微博，请打开后再分享吧:D");
					break;
				}
				case SHARE_PROGRESS_DIALOG: {
					dialog.show();
					break;
				}
				// Example: with two platforms selected, the first message raises the count to 1
				// and nothing closes; the second reaches 2, so the progress dialog hides, the
				// counter resets to 0, the keyboard closes and the screen finishes.
				case SHARE_SUCCESS_COUNT:
					//完成分享的微博数量+1
					++sendSuccessCount;
					//如果完成分享的微博数等于需要分享的微博条数，隐藏进度条，清空分享的微博条数计算
					if (sendSuccessCount == mblogCountAdapter.be_Used_PlatformCount) {
						dialog.hide();
						sendSuccessCount = 0;
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(ui_forward_input.getWindowToken(), 0);
						finish();
					}
					break;
				case IMAGE_PATH: {
					// msg.obj is the local path the loader thread produced; it is kept in
					// mFilePath so the send button can pass it on.
					mFilePath = (String) msg.obj;
					L.d("\tmFilePath", mFilePath);
					current_bmp = PaltformImageTool.showPicture(mImgUrl, mFilePath, iv_send_pic, current_bmp, PIC_WIDTH);
					break;
				}
				case IMAGE_PATH_EMPTY: {
					CommonTool.showToastTip(PlatformShareActivity.this, "没有获取到图片:(");
					break;
				}
				case IMAGE_BMP: {
					CommonTool.showToastTip(PlatformShareActivity.this, "对不起，该功能不支持bmp格式图片:(");
					break;
				}
				// Arrives from the image dialog's delete button; flag 1 makes the confirmation's
				// OK hide the picture and set isImgDeleted.
				case IMAGE_DELETE: {
					showTipDialog(mHandler, PlatformShareActivity.this, "", "确定删除这张图片？", 1);
					break;
				}
				case MBLOG_UNBIND: {
					// Opens the unbind dialog with the adapter so that dialog can lower the
					// adapter's bound and selected counts itself.
					ThirdPartyShowObject platform = (ThirdPartyShowObject) msg.obj;
					PlatformTipDialog tipDialog = new PlatformTipDialog(PlatformShareActivity.this, mHandler, MBLOG_UNBIND,
							platform, user_id, mblogCountAdapter);
					tipDialog.show();
					break;
				}
				case PALTFORM_UNBIND_UNABLE: {
					ThirdPartyShowObject platform = (ThirdPartyShowObject) msg.obj;
					CommonTool.showToastTip(PlatformShareActivity.this, "还没有绑定" + platform.getName());
					break;
				}
				// 字数超过限制
				case OUT_OF_MAX_TEXT:
					dialog.dismiss();
					// msg.obj holds the current count; flag 0 means OK only closes the dialog.
					showTipDialog(mHandler, PlatformShareActivity.this, "", "已超过140个字符，目前统计:" + msg.obj, 0);
					break;
				default:
					break;
				}

			}
		};

	}

	private void initView() {
		title = (TextView) findViewById(R.id.title_tv);
		title.setText("分享");
		btn_back = (Button) findViewById(R.id.title_btn_back);
		btn_back.setBackgroundResource(R.drawable.art_tb_back);
		btn_send = (Button) findViewById(R.id.btn_send);
		ui_forward_input = (EditText) findViewById(R.id.ui_forward_input);
		forwardcount = (TextView) findViewById(R.id.ui_forward_words_count);
		platformList = (ListView) findViewById(R.id.lv_mblog_count);
		// The returned string is kept in mMessage and handed to the send thread when the send
		// button is pressed.
		mMessage = PaltformViewTool.editTextView(mHandler, content, ui_forward_input, forwardcount);
		iv_send_pic = (ImageView) findViewById(R.id.iv_send_pic);
		// With an image URL the picture loads on a background thread that reports through
		// mHandler; without one the image view is removed from layout.
		if (!TextUtils.isEmpty(mImgUrl)) {
			LoadLocalPicThread thread = new LoadLocalPicThread(PlatformShareActivity.this, mHandler, mImgUrl);
			thread.start();
		} else {
			iv_send_pic.setVisibility(View.GONE);
		}
		dialog = new ProgressDialog(this);
		dialog.setMessage("正在发送...");
		iv_send_pic.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		btn_send.setOnClickListener(this);
		// Posted only after the ProgressDialog exists, because the PALTFORM_UNABLE case calls
		// dialog.dismiss().
		if (boundPlatformCount == 0) { // 没有已绑定的平台时提示
			mHandler.sendEmptyMessage(PALTFORM_UNABLE);
		}
		mblogCountAdapter = new PaltformCountAdapter(this, user_id, mHandler);
		// The SHARE_SUCCESS_COUNT case compares finished sends against this field, so it must hold
		// the selected count before any send starts.
		mblogCountAdapter.be_Used_PlatformCount = usedPlatformCount;
		mblogCountAdapter.setList(list);
		platformList.setAdapter(mblogCountAdapter);
		//重新设置listview
		PaltformViewTool.setListViewHeightBasedOnChildren(platformList);
	}

	/*
	 * 重新读取平台列表并刷新计数
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Runs after onCreate as well as on every return to the screen, recounting from the
		// database so the adapter matches the stored binding and selection states.
		usedPlatformCount = 0;
		boundPlatformCount = 0;
		list = ThirdPartyDBManager.getInstance(PlatformShareActivity.this).getInforDBList(user_id);
		for (int i = 0; i < list.size(); i++) {
			//去掉id为1的平台
			if (list.get(i).getId() == 1) {
				list.remove(i);
			}
			ThirdPartyShowObject obj = list.get(i);
			L.d("used", "" + obj.getBe_used());
			L.d("bind", "" + obj.getBinding_state());
			if (obj.getBe_used() == 1) {
				++usedPlatformCount;
			}
			if (obj.getBinding_state() == 1) {
				++boundPlatformCount;
			}
		}
		L.d("ShareActivity.onResume.be_used_count=", "" + usedPlatformCount);
		mblogCountAdapter.be_Used_PlatformCount = usedPlatformCount;
		// Unlike initView, this also sets the adapter's bound count, which PlatformTipDialog reads
		// when it unbinds.
		mblogCountAdapter.be_Bind_Count = boundPlatformCount;
		// The adapter's old list is cleared before the freshly read list is set and the view is
		// redrawn.
		mblogCountAdapter.getList().clear();
		mblogCountAdapter.setList(list);
		mblogCountAdapter.notifyDataSetChanged();
	}

	/**
	 * 
	 * @desc 弹窗提示
	 * @param handler
	 * @param context
	 * @param title
	 * @param info
	 * @param flag
	 *            0,1代表是否需要删除图片操作
	 */
	public static void showTipDialog(Handler handler, final Context context, final String title, final String info,
			final int flag) {
		// Posting to the handler builds the dialog on the handler's thread, and the isFinishing
		// check stops a dialog from opening on a closing activity.
		handler.post(new Runnable() {
			public void run() {
				if (!((Activity) context).isFinishing()) {
					final AlertDialog popupWaringInfo = new AlertDialog.Builder(context).create();
					popupWaringInfo.show();
					// The custom layout is set after show(), because showing an AlertDialog
					// installs its default content, which would otherwise replace this layout.
					popupWaringInfo.getWindow().setContentView(R.layout.popup_warning_window);
					TextView txtWariningTitle = (TextView) popupWaringInfo.findViewById(R.id.txt_waring_title);
					txtWariningTitle.setText(title);
					TextView txtWariningInfo = (TextView) popupWaringInfo.findViewById(R.id.txt_waring_info);
					txtWariningInfo.setGravity(Gravity.CENTER);
					txtWariningInfo.setText(info);
					Button btnOk = (Button) popupWaringInfo.findViewById(R.id.btn_ok);
					Button btnCancel = (Button) popupWaringInfo.findViewById(R.id.btn_cancel);
					btnOk.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Only flag 1 treats OK as deleting the picture; the static fields are
							// used because this method has no instance.
							if (flag == 1) {
								iv_send_pic.setVisibility(View.GONE);
								isImgDeleted = true;
							}
							popupWaringInfo.dismiss();
						}
					});
					btnCancel.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							popupWaringInfo.dismiss();

						}
					});
				}
			}
		});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consumed = false;
		// Back while the progress dialog shows hides it, interrupts a running send thread and
		// consumes the key, so the screen stays open; any other key gets the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && dialog.isShowing()) {
			dialog.hide();
			if (sendThread != null && sendThread.isAlive()) {
				sendThread.interrupt();
			}
			consumed = true;
		} else {
			consumed = super.onKeyDown(keyCode, event);
		}
		return consumed;
	}

	@Override
	protected void onDestroy() {
		// Static state is cleared so the next instance starts without the old path or deletion
		// flag.
		if (mFilePath != null) {
			mFilePath = null;
		}
		if (isImgDeleted) {
			isImgDeleted = false;
		}
		if (dialog != null) {
			dialog.dismiss();
			if (sendThread != null) {
				if (sendThread.isAlive()) {
					sendThread.interrupt();
				}
			}
		}
		//当前的图片
		if (current_bmp != null) {
			if (!current_bmp.isRecycled()) {
				current_bmp.recycle();
			}
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_btn_back: {
			this.finish();
			break;
		}
		case R.id.iv_send_pic: {//图片操作
			PlatformTipDialog tipDialog = new PlatformTipDialog(this, mImgUrl, mHandler);
			tipDialog.show();
			break;
		}
		case R.id.btn_send: {
			String imgUrl = null;
			String filePath = null;
			L.d("isImgDeleted", "" + isImgDeleted);
			// Image data goes with the send only when a bitmap was loaded; if the user deleted it,
			// the bitmap is recycled and both image arguments stay null.
			if (current_bmp != null) {
				if (isImgDeleted)
				{
					imgUrl = null;
					filePath = null;
					if (current_bmp != null) {
						if (!current_bmp.isRecycled()) {
							current_bmp.recycle();
							System.gc();
						}
					}
					// The flag stays set, so a second press of send also goes out without the
					// picture.
					isImgDeleted = true;
				} else {
					imgUrl = mImgUrl;
					filePath = mFilePath;
				}
			}
			sendThread = new PlatformSendThread(PlatformShareActivity.this, mHandler, ui_forward_input, mMessage,
					imgUrl, filePath, mblogCountAdapter);
			sendThread.start();
			break;
		}
		default:
			break;
		}
	}

}
