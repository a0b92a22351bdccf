/*
 * Shows one question with its answers in a pull-to-refresh list and lets the user post a reply.
 * The question id from the launching intent drives everything. reloadUI resets paging and
 * onPageChanging starts LoadAnswerListDataTask. That task's background step calls getData, and its
 * UI step parses the stored raw JSON through dealAnswerTotal and fills the item list shared with
 * the adapter. The list holds one question row (item_type 0) first, then answer rows (item_type
 * 1). Replies are posted on a plain thread and report back through handler, which reloads the list
 * on success.
 */
package com.vallavex.qiye.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.vallavex.qiye.adapter.WendaAnswerListAdapter;
import com.vallavex.qiye.model.ListItemModel;
import com.vallavex.qiye.model.WendaAnswer;
import com.vallavex.qiye.model.WendaQuestion;
import com.vallavex.qiye.syzx.R;
import com.vallavex.qiye.task.WeakAsyncTask;
import com.vallavex.qiye.util.CommonTool;
import com.vallavex.qiye.util.DealDataTool;
import com.vallavex.qiye.util.OverrideGestureListener;
import com.vallavex.qiye.view.PullToRefreshBase;
import com.vallavex.qiye.view.PullToRefreshListView;
import com.mobclick.android.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also receives touches for its root view and the list, so swipes on any of them reach the same
 * gesture detector.
 */
public class WendaAnswerListActivity extends Activity implements
		View.OnTouchListener {

	/**
	 * Built lazily in onResume, onTouchEvent and onTouch and dropped in onDestroy, so each of
	 * those checks for null first.
	 */
	private GestureDetector mGestureDetector;
	/**
	 * Page size, read from a string resource in initViews.
	 */
	private int mPagePerCount;
	/**
	 * Next page number to fetch; reloadUI resets it to 1, and the background task raises it only
	 * after a non-empty page.
	 */
	private int mPageIndexGlobal;
	/**
	 * True for a pull from the top (full reload), false for loading more at the bottom; it picks
	 * the retry hint in error toasts and decides whether page 1 clears the list.
	 */
	protected boolean mIsRefresh;
	/**
	 * Cleared by the background task when a page comes back empty; while false, onPageChanging
	 * only stops the refresh indicator until reloadUI sets it again.
	 */
	private boolean mCanLoad;
	private WendaAnswerListAdapter mAdapter;
	/**
	 * Shared with the adapter, so changes show only after notifyDataSetChanged.
	 */
	List<ListItemModel> mWendaAnswerListItemData;
	protected String mCookieHDUserValue;
	/**
	 * Passed to the network check in onPageChanging; a result returning with this code triggers
	 * reloadUI.
	 */
	final int mRequestCode = 40002;
	/**
	 * Copy of mQuestionId, sent as questionid when posting a reply.
	 */
	public int mItemId = 0;
	public int mQuestionId = 0;
	/**
	 * Set from the first page's JSON by dealAnswerTotal and reset to 0 when that JSON is empty or
	 * not status 1.
	 */
	private int mReplyTotal = 0;
	private int mAcceptTotal = 0;
	/**
	 * Question shown as the header row, built by dealAnswerTotal from the page-1 response.
	 */
	private WendaQuestion mWendaQuestion = null;
	/**
	 * Raw response of the latest getData call, written on the background thread and read
	 * afterwards in onPostExecute and dealAnswerTotal.
	 */
	private String mWendaAnswerListJsonData;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View viewRootLayout = LayoutInflater
				.from(getApplicationContext()).inflate(
						R.layout.wenda_answer_list, null);
		setContentView(viewRootLayout);
		viewRootLayout.setOnTouchListener(this);
		
		Intent intent = this.getIntent();
		// With no intent, or a question_id of 0 (also the value when the extra is absent), a tip
		// is shown and the activity finishes without building views or loading.
		if(intent==null){
			CommonTool.showToastTip(getBaseContext(), "问答参数传递失败!");
			this.finish();
		}else{
			mQuestionId = intent.getIntExtra("question_id", 0);		//问答id
			if(mQuestionId==0){
				CommonTool.showToastTip(getBaseContext(), "问答参数传递失败!");
				this.finish();
			}else{
				mItemId = mQuestionId;
				initViews();
				reloadUI();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// onDestroy nulls the detector, so it is rebuilt here when the activity comes back.
		if (mGestureDetector == null) {
			mGestureDetector = new GestureDetector(new OverrideGestureListener(
					this));
		}
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onDestroy() {
		// Empties the shared list and the adapter before the activity goes away.
		if (mWendaAnswerListItemData != null) {
			mWendaAnswerListItemData.clear();
		}
		if (mAdapter != null) {
			mAdapter.clear();
		}
		mGestureDetector = null;

		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results with other request codes are ignored.
		if (requestCode == mRequestCode) {
			reloadUI();
		}
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {

		PullToRefreshListView mPullRefreshListView = (PullToRefreshListView) this
				.findViewById(R.id.listview_answer_list);
		// Touch listeners on both the inner list and its wrapper feed gestures into onTouch.
		final ListView mListView = mPullRefreshListView.getRefreshableView();
		mListView.setOnTouchListener(this);
		mPullRefreshListView.setOnTouchListener(this);
		mWendaAnswerListItemData = new ArrayList<ListItemModel>();
		mAdapter = new WendaAnswerListAdapter(this, mWendaAnswerListItemData);
		mListView.setAdapter(mAdapter);
		// A pull from the top reloads from page 1. A pull from the bottom sets mIsRefresh false
		// and requests mPageIndexGlobal, which the last successful load already advanced.
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

			@Override
			public void onRefresh() {
				if (mPullRefreshListView.hasPullFromTop()) {
					reloadUI();
				} else {
					mIsRefresh = false;
					onPageChanging();
				}
			}
		});

		// Throws NumberFormatException if the resource is not a plain integer.
		mPagePerCount = Integer.parseInt(getString(R.string.wenda_answer_list_per_count));

		TextView txtPageTitle = (TextView) findViewById(R.id.page_title);
		txtPageTitle.setText(getString(R.string.page_title_yuyuezixun));
		TextView txtPageTitleEnglish = (TextView) findViewById(R.id.page_title_english);
		txtPageTitleEnglish
				.setText(getString(R.string.page_title_english_yuyuezixun));
		final EditText edittxtAnswer = (EditText)findViewById(R.id.edit_answer_content);
		edittxtAnswer.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Hides the soft keyboard whenever the reply box loses focus.
				if(hasFocus==false){
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);    
					imm.hideSoftInputFromWindow(edittxtAnswer.getWindowToken(), 0); 
				}
			}
		});
		Button btnBack = (Button)findViewById(R.id.btn_nav_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				WendaAnswerListActivity.this.finish();
				CommonTool.closeAnimation(WendaAnswerListActivity.this);
			}
		});
	}

	/**
	 * 重新加载 UI
	 */
	protected void reloadUI() {
		// When offline, only the refresh indicator is stopped, so the current rows and the page
		// counter stay as they were.
		if (CommonTool.checkNetWorkStatusWithoutNetSetting(this)) {
			PullToRefreshListView mPullRefreshListView = (PullToRefreshListView) this
					.findViewById(R.id.listview_answer_list);
			// Puts the list into its refreshing state; onPostExecute ends it.
			mPullRefreshListView.setRefreshing();
			mPullRefreshListView.setOnTouchListener(this);
			mIsRefresh = true;
			mCanLoad = true;
			// Starting over at page 1 makes the task fetch the question header along with the
			// first answers.
			mPageIndexGlobal = 1;
			onPageChanging();
		} else {
			((PullToRefreshListView) findViewById(R.id.listview_answer_list)).onRefreshComplete();
		}
	}

	public void onPageChanging() {
		// 首先去网络看是否可以加载更多
		if (mCanLoad) {
			// Each branch here that starts no task ends the refresh indicator itself.
			if (CommonTool.checkNetWorkStatus(this, mRequestCode)) {
				LoadAnswerListDataTask load = new LoadAnswerListDataTask(this);
				// Page size and page index arrive in doInBackground as params[0] and params[1].
				load.execute(mPagePerCount, mPageIndexGlobal);
			} else {
				((PullToRefreshListView) findViewById(R.id.listview_answer_list)).onRefreshComplete();
			}
		} else {
			((PullToRefreshListView) findViewById(R.id.listview_answer_list)).onRefreshComplete();
		}
	}

	/**
	 * Loads one page off the UI thread; WeakAsyncTask passes the activity to both steps as target.
	 */
	private static class LoadAnswerListDataTask
			extends
			WeakAsyncTask<Integer, Integer, ArrayList<ListItemModel>, WendaAnswerListActivity> {
		/**
		 * Both are copied from the execute arguments in doInBackground, so onPostExecute knows
		 * which page arrived.
		 */
		protected int pageSize;
		protected int pageIndex;
		protected WeakReference<PullToRefreshListView> mPullToRefreshListView;

		public LoadAnswerListDataTask(WendaAnswerListActivity target) {
			super(target);
		}

		@Override
		protected void onPostExecute(final WendaAnswerListActivity target,
				ArrayList<ListItemModel> limList) {
			// The list view is looked up again from the target each time the task finishes.
			mPullToRefreshListView = new WeakReference<PullToRefreshListView>(
					(PullToRefreshListView) target
							.findViewById(R.id.listview_answer_list));
			if (mPullToRefreshListView != null) {
				PullToRefreshListView ptrlv = mPullToRefreshListView.get();
				if(ptrlv != null){
					ptrlv.onRefreshComplete();
					// A non-null tip from dealNetworkError stops all list changes; the added hint
					// depends on whether the user pulled down (refresh) or up (load more).
					String info_tip = CommonTool.dealNetworkError(target.mWendaAnswerListJsonData);
					if(info_tip!=null){
						if(!target.mIsRefresh){
							CommonTool.showToastTip(target, info_tip+"，请稍后上拉加载更多重试");
						}else {
							CommonTool.showToastTip(target, info_tip+"，请稍后下拉刷新重试");
						}
					}else{
						// For page 1, the question header is parsed from the same response and
						// placed at the top.
						if (pageIndex == 1) {
							target.dealAnswerTotal();
							// Without a parsed question, nothing is added and the old rows stay.
							if (target.mWendaQuestion==null) {
								CommonTool.showToastTip(target, "获取咨询内容出错，请下拉刷新重试");
								return ;
							}
							// Clearing only after new data has arrived keeps the old rows visible
							// while loading.
							if (target.mIsRefresh && target.mWendaAnswerListItemData != null) {
								target.mWendaAnswerListItemData.clear();
							}
							ListItemModel limQuestion = new ListItemModel();
							limQuestion.item_obj = target.mWendaQuestion;
							limQuestion.item_type = 0;
							
							target.mWendaAnswerListItemData.add(limQuestion);
						} 
						
						// Answers follow the header; on page 1 the view jumps back to the first
						// row.
						if (limList != null && !limList.isEmpty()) {
							if (target.mWendaAnswerListItemData != null) {
								target.mWendaAnswerListItemData.addAll(limList);
							}
							target.mAdapter.notifyDataSetChanged();
							if (pageIndex == 1){
								ptrlv.getRefreshableView().setSelection(0);
							}
								
						}else if (limList!=null && limList.isEmpty()) {
							// A size of at most 1 means only the question header is present, so
							// the question has no answers yet, and notifying still shows the
							// header. A larger size means earlier pages are loaded and this page
							// was past the end.
							if (target.mWendaAnswerListItemData != null && target.mWendaAnswerListItemData.size()<=1) {
								CommonTool.showToastTip(target, "没有找到预约咨询回复列表");
								target.mAdapter.notifyDataSetChanged();
							} else if (target.mWendaAnswerListItemData != null && target.mWendaAnswerListItemData.size()>1) {
								CommonTool.showToastTip(target, "没有更多预约咨询回复列表");
							} 
						} else {
							if (target.mWendaAnswerListItemData != null && target.mWendaAnswerListItemData.size()<=1) {
								CommonTool
										.showToastTip(
												target,
												"获取更多预约咨询回复列表出错，请上拉更多重试");
							} else {
								CommonTool
										.showToastTip(target,
												"获取预约咨询列表出错，请下拉刷后重试");
							}
						}
					} 
				}
			}
			
		}

		@Override
		protected ArrayList<ListItemModel> doInBackground(final WendaAnswerListActivity target,final Integer... params) {
			// Runs on a background thread: network access happens here, and the activity's paging
			// fields are updated before onPostExecute runs.
			pageSize = params[0];
			pageIndex = params[1];
			ArrayList<ListItemModel> limList = target.getData(pageIndex, pageSize);
			// Example: page 1 returns 10 answers, so mPageIndexGlobal becomes 2 and mCanLoad stays
			// true. If page 2 then returns none, mCanLoad turns false, and later bottom pulls only
			// stop the indicator.
			if (limList != null && limList.size() > 0) {
				target.mCanLoad = true;
				target.mPageIndexGlobal++;
			} else {
				target.mCanLoad = false;
			}
			return limList;
		}

	}

	/**
	 * Reads the question and its totals from the page-1 response; called on the UI thread from
	 * onPostExecute.
	 */
	private void dealAnswerTotal() {
		if (!TextUtils.isEmpty(mWendaAnswerListJsonData)) {
			try {
				JSONObject jsonAnswerListObj = new JSONObject(mWendaAnswerListJsonData);
				// An empty response, a status other than 1 or a missing value object sets both
				// totals to 0 without building a new question.
				if (jsonAnswerListObj.getInt("status") == 1
						&& jsonAnswerListObj.has("value")
						&& jsonAnswerListObj.getJSONObject("value") != null) {
					JSONObject jsonValueObj = jsonAnswerListObj.getJSONObject("value");
					mWendaQuestion =  new WendaQuestion();
					mWendaQuestion.id = mQuestionId;
					mWendaQuestion.question = jsonValueObj.getString("question");
					mAcceptTotal = jsonValueObj.getInt("accept_total");
					mReplyTotal = jsonValueObj.getInt("reply_total");
					mWendaQuestion.usernick = jsonValueObj.getString("question_usernick");
					mWendaQuestion.referer = jsonValueObj.getString("referer");
					mWendaQuestion.sid = jsonValueObj.getString("sid");
					mWendaQuestion.isedit = jsonValueObj.getString("isedit");
					// Tags arrive as one comma-separated string: "a, b" becomes two maps, {TAG=a}
					// and {TAG=b}, after trimming. An empty string yields no parts, so tags stays
					// unset.
					final String[] tags = TextUtils.split(
							jsonValueObj.getString("tags"), ",");
					if (tags.length > 0) {
						List<Map<String, String>> lstTags = new ArrayList<Map<String, String>>();
						for (int j = 0, n = tags.length; j < n; j++) {
							Map<String, String> m = new HashMap<String, String>();
							m.put("TAG", tags[j].trim());
							lstTags.add(m);
						}
						mWendaQuestion.tags = lstTags;
					}
					// question_time is optional, unlike the keys above, whose absence throws and
					// sends control to the catch, which zeroes both totals.
					if (jsonValueObj.has("question_time")) {
						mWendaQuestion.question_time = jsonValueObj.getString("question_time");
					} 
					
				} else {
					mReplyTotal = 0;
					mAcceptTotal = 0;
				}
			} catch (JSONException e) {
				Log.e(WendaAnswerListActivity.class.getName(), e.getMessage(), e);
				mReplyTotal = 0;
				mAcceptTotal = 0;
			}

		} else {
			mReplyTotal = 0;
			mAcceptTotal = 0;
		}
	}

	/**
	 * Returns a list, possibly empty, in every case. Page 1 and later pages use different requests
	 * and parsers, and both store the raw text in mWendaAnswerListJsonData for the UI step.
	 */
	public ArrayList<ListItemModel> getData(int pageIndex, int pageSize) {
		ArrayList<ListItemModel> lstLIM = new ArrayList<ListItemModel>();
		if (pageIndex == 1) {
			//获取问答基本数据
			String url = "http://www1.wiki-api.example/api.php?m=ask&a=qa_info" + "&questionid=" + mQuestionId
					+ "&datatype=json";
			mWendaAnswerListJsonData = CommonTool.getDataFromUrl(url, this);
			List<WendaAnswer> lstAnswer = DealDataTool.getBaikeWendaAnswerPageOneListFromJsonData(mWendaAnswerListJsonData);
			if (lstAnswer != null && !lstAnswer.isEmpty()) {
				for (int i = 0, n = lstAnswer.size(); i < n; i++) {
					ListItemModel lim = new ListItemModel();
					lim.item_obj = lstAnswer.get(i);
					lim.item_type = 1;
					lstLIM.add(lim);
				}
			}
		} else {
			// Uses mPageIndexGlobal, which equals the pageIndex argument here because the task
			// increments it only after this call returns.
			mWendaAnswerListJsonData = DealDataTool.getBaikeWendaAnswerListJsonData(this, this.mPageIndexGlobal, mQuestionId);
			List<WendaAnswer> lstAnswer = DealDataTool.getBaikeWendaAnswerListFromJsonData(mWendaAnswerListJsonData);
			if (lstAnswer != null && !lstAnswer.isEmpty()) {
				for (int i = 0, n = lstAnswer.size(); i < n; i++) {
					ListItemModel lim = new ListItemModel();
					lim.item_obj = lstAnswer.get(i);
					lim.item_type = 1;
					lstLIM.add(lim);
				}
			}
		}
		
		return lstLIM;
	}
	/**
	 * With true, shows the reply panel, installs the send handler, focuses the input and forces
	 * the keyboard open. With false, hides the panel, clears the text and closes the keyboard.
	 */
	public void dealSoftKeyboard(final boolean flag){
		//键盘加载编辑
		final View layoutKeyboard = findViewById(R.id.layout_reply_keyboard);
		final EditText edittxtReply = (EditText)findViewById(R.id.edit_answer_content);
		final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if(flag){
			if(layoutKeyboard.getVisibility()!=View.VISIBLE){
				layoutKeyboard.setVisibility(View.VISIBLE);
			}
			//处理发表回复/点评
			final Button btnAnswer = (Button)findViewById(R.id.btn_answer);
			btnAnswer.setOnClickListener(new View.OnClickListener() {
				// Holds the stored user id, filled only when the user is logged in.
				String strUserId ;
				@Override
				public void onClick(final View v) {
					final EditText edittxtAnswer = (EditText)findViewById(R.id.edit_answer_content);
					String type = "回复";
					if(TextUtils.isEmpty(edittxtAnswer.getText())){
						CommonTool.showToastTip(v.getContext(), "请输入" + type + "内容！");
					}else{
						// Blocks a second send while this one runs; handler makes the button
						// clickable again when the post finishes.
						btnAnswer.setClickable(false);	//禁用按钮
						// The post does network I/O, so it runs on a new thread; results return
						// through handler on the UI thread.
						new Thread(new Runnable() {
							@Override
							public void run() {
									final String sid = CommonTool.getUUID(WendaAnswerListActivity.this);
									mCookieHDUserValue = CommonTool.getGlobal("User", "hduser", getApplicationContext());
									final String strInputContent = edittxtAnswer.getText().toString().trim();
									// The button has no listener from here until
									// dealSoftKeyboard(true) runs again.
									btnAnswer.setOnClickListener(null);

									//拼接用于签名的参数串
									final StringBuffer sbURL = new StringBuffer("");
									// The sign covers this exact string, so names, order and
									// values must match the pairs posted below; the logged-in
									// variant only adds userid.
									sbURL.append("http://www1.wiki-api.example/api.php?");
									sbURL.append("m=ask");
									sbURL.append("&a=answering");
									if(!CommonTool.isLogin(WendaAnswerListActivity.this)){
										sbURL.append("&sid="+sid);
										sbURL.append("&product_code=3003");
										sbURL.append("&content=" + strInputContent);
										sbURL.append("&questionid="+mItemId);
										sbURL.append("&datatype=json");
									}else{
										strUserId = CommonTool.getGlobal("User", "userId", getApplicationContext());
										sbURL.append("&userid="+strUserId);
										sbURL.append("&sid="+sid);
										sbURL.append("&product_code=3003");
										sbURL.append("&content=" + strInputContent);
										sbURL.append("&questionid="+mItemId);
										sbURL.append("&datatype=json");
									}
									
									// The MD5 of the query string with a constant appended becomes
									// the sign field.
									final String sign = CommonTool.getMD5Str(sbURL.toString() + "SIGN_SALT_PLACEHOLDER");
									final List<NameValuePair> nvps = new ArrayList<NameValuePair>();
									nvps.add(new BasicNameValuePair("m", "ask"));
									nvps.add(new BasicNameValuePair("a", "answering"));
									if(CommonTool.isLogin(WendaAnswerListActivity.this)){
										nvps.add(new BasicNameValuePair("userid", strUserId));
									}
									nvps.add(new BasicNameValuePair("sid", sid));
									nvps.add(new BasicNameValuePair("product_code", "3003"));
									nvps.add(new BasicNameValuePair("content", strInputContent));
									nvps.add(new BasicNameValuePair("questionid", String.valueOf(mItemId)));
									nvps.add(new BasicNameValuePair("datatype", "json"));		//json 数据返回
									nvps.add(new BasicNameValuePair("sign", sign));
									// Every message sent below uses what = 1; an error_info entry
									// marks failure, and its absence marks success.
									final Message message = handler.obtainMessage();
									final String strRet = CommonTool.postDataToUrl("http://www1.wiki-api.example/api.php", WendaAnswerListActivity.this, nvps,null);
									// postDataToUrl reports transport problems as these two marker
									// strings instead of a JSON body.
									if("NETWORK_ERROR".equals(strRet)){
										message.what = 1;
										Bundle bundle = new Bundle();
										bundle.putString("error_info","网络错误，提交出现异常，请重试");
										message.setData(bundle);
										handler.sendMessage(message);
									}else if("NETWORK_NOT_CONNECT".equals(strRet)){
										message.what = 1;
										Bundle bundle = new Bundle();
										bundle.putString("error_info", "没有网络连接，请设置网络后重试");
										message.setData(bundle);
										handler.sendMessage(message);
									}else{
										try {
											final JSONObject jsonobjSaveNoLogin = new JSONObject(strRet);
											if(jsonobjSaveNoLogin!=null && !jsonobjSaveNoLogin.isNull("status")){
												String strMsg = jsonobjSaveNoLogin.getString("msg");
												int intFlag = jsonobjSaveNoLogin.getInt("status");
												// Any status other than 1 passes the server's msg on
												// as the error text.
												if (intFlag != 1) {
													message.what = 1;
													Bundle bundle = new Bundle();
													bundle.putString("error_info", strMsg);
													message.setData(bundle);
													handler.sendMessage(message);
													runOnUiThread(new Runnable() {
														@Override
														public void run() {
															edittxtAnswer.requestFocus();
														}
													});
												} else if (intFlag == 1) {
													message.what = 1;
													handler.sendMessage(message);
												}
											}
										} catch (JSONException e) {
											// A response that is not valid JSON is reported with a
											// generic busy message.
											Log.e(WendaQuestionListActivity.class.getName(), e.getMessage(),e);
											message.what = 1;
											Bundle bundle = new Bundle();
											bundle.putString("error_info", "系统忙，请稍候再试");
											message.setData(bundle);
											handler.sendMessage(message);
										}
									}
								

							}
						}).start();
					}
				}
			});
			// Focus plus the forced keyboard make the panel ready for typing at once.
			edittxtReply.requestFocus();
			
			imm.showSoftInput(edittxtReply, InputMethodManager.SHOW_FORCED);
			
		}else{
			if(layoutKeyboard.getVisibility()!=View.GONE){
				layoutKeyboard.setVisibility(View.GONE);
			}
			edittxtReply.setText("");
			imm.hideSoftInputFromWindow(edittxtReply.getWindowToken(),0);
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Back closes the reply panel while it is showing; otherwise it finishes the activity with
		// the close animation. Other keys get default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			final View layoutKeyboard = findViewById(R.id.layout_reply_keyboard);
			if(layoutKeyboard.getVisibility()==View.VISIBLE){	//如果键盘可见
				dealSoftKeyboard(false);	
				result = true;
			}else{
				WendaAnswerListActivity.this.finish();
				CommonTool.closeAnimation(this);
				result = true;
			}
		}else{
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Handles back before onKeyDown, on both press and release, whenever the reply panel is
		// visible.
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
			final View layoutKeyboard = findViewById(R.id.layout_reply_keyboard);
			if(layoutKeyboard.getVisibility() == View.VISIBLE){	//如果按下了返回键同时键盘是可见的
				dealSoftKeyboard(false);
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}
	/**
	 * Created with the activity on the UI thread, so messages from the reply thread are handled
	 * there.
	 */
	private final Handler handler = new Handler() {

		@Override
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			case 1: {
				final Bundle bundle = msg.getData(); // 获取message中的数据
				// Message.getData creates an empty bundle when none was set, so a success message
				// arrives empty and takes the else branch.
				if (bundle != null && !bundle.isEmpty()) {
					final String info = bundle.getString("error_info");
					if (!TextUtils.isEmpty(info)) {
						CommonTool.showToastTip(getApplicationContext(), info);
						final EditText edittxtAnswer = (EditText) findViewById(R.id.edit_answer_content);
						edittxtAnswer.requestFocus();
					}
					dealSoftKeyboard(true); // 提交时去掉了监听，失败后重新挂上以便重试
				} else {
					//发表成功，清空并隐藏输入框后刷新
					CommonTool.showToastTip(getApplicationContext(), "发表回复成功");
					dealSoftKeyboard(false);
					reloadUI();
				}
				// Runs after both outcomes, so the send button is always clickable again.
				final Button btnAnswer = (Button) findViewById(R.id.btn_answer);
				btnAnswer.setClickable(true);

			}
				break;
			default:
				break;
			}
		}

	};
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The same detector serves activity-level touches and the views registered in initViews.
		if (mGestureDetector == null) {
			mGestureDetector = new GestureDetector(new OverrideGestureListener(
					this));
		}
		return mGestureDetector.onTouchEvent(event);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (mGestureDetector == null) {
			mGestureDetector = new GestureDetector(new OverrideGestureListener(
					this));
		}
		return mGestureDetector.onTouchEvent(event);
	}

}
