/*
 * Shows a paged, pull-to-refresh list of questions for one baike id read from resources, and lets
 * the user post a new question. A pull from the top or reloadUI resets the page index to 1 and
 * marks the load as a refresh. A pull from the bottom asks for the next page. Both paths go
 * through onPageChanging, which starts LoadWendaListDataTask: its background step calls getData
 * and advances mPageIndexGlobal after a non-empty page, and its post step merges results into the
 * list the adapter wraps. Posting and the phone button run on plain threads and report through
 * handler: what 1 carries an error text, or an empty bundle for success, and what 2 opens the
 * phone page.
 */
package com.vallavex.qiye.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.vallavex.qiye.adapter.WendaQuestionListAdapter;
import com.vallavex.qiye.model.ContactInfo;
import com.vallavex.qiye.model.WendaQuestion;
import com.vallavex.qiye.syzx.R;
import com.vallavex.qiye.task.WeakAsyncTask;
import com.vallavex.qiye.util.CommonTool;
import com.vallavex.qiye.util.DealDataTool;
import com.vallavex.qiye.view.HeadView;
import com.vallavex.qiye.view.PullToRefreshBase;
import com.vallavex.qiye.view.PullToRefreshListView;
import com.mobclick.android.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *专业问答列表 
 */
public class WendaQuestionListActivity extends BaseActivity {

	private PullToRefreshListView mPullRefreshListView;
	protected String mCookieHDUserValue;
	/**
	 * Next page to request, counted from 1. reloadUI resets it to 1, and the background task adds
	 * one only after a non-empty page, so after pages 1 and 2 load it holds 3.
	 */
	private int mPageIndexGlobal;
	private int mPagePerCount;
	/**标识是否是下拉刷新操作*/
	private boolean mIsRefresh;
	/**
	 * Request code handed to CommonTool.checkNetWorkStatus on every network check in this
	 * activity.
	 */
	final int mRequestCode = 10004;
	private int mBaikeId;
	private String mBaikeName = null;
	
	private WendaQuestionListAdapter mAdapter;
	/**
	 * The adapter is built on this same list instance, so clearing or adding here changes the rows
	 * once notifyDataSetChanged runs.
	 */
	List<WendaQuestion> mWendaQuestionListData;			//通过返回的jsonData格式
	/**
	 * Raw response of the latest page fetch, written by getData on the task thread; onPostExecute
	 * reads it to detect network error replies.
	 */
	private String mWendaQuestionListJsonData;			//返回的Json数据
	private AlertDialog popupWaringInfo;
	/**企业联系信息*/
	ContactInfo mQiyeContactInfo;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The id comes from a string resource. A value that does not parse becomes 0, which the
		// next check treats as missing and closes the screen.
		try {
			mBaikeId = Integer.parseInt(
					getString(R.string.app_baike_id));
		} catch (NumberFormatException e1) {
			mBaikeId = 0;
		}
		// finish() does not return, so all view setup sits in the else branch.
		if (mBaikeId == 0) {
			CommonTool.showToastTip(
					getBaseContext(), "参数传递失败!");
			finish();
		} else {
			super.setMenuTitle("讨论区");
			//获取baikename
			mBaikeName = getString(R.string.app_name);
			LayoutInflater mInflater = LayoutInflater.from(this);
			View mainView = mInflater.inflate(
					R.layout.wenda_question_list, null);
			setContentView(mainView);
			initViews();
			// Loads the first page as soon as the views exist.
			reloadUI();
			
			// After 100 ms the ask button takes focus instead of the question field, and the field
			// is enabled.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					btnAsk.requestFocus();
					edittxtQuestion.setEnabled(true);
				}
			}, 100);
		}
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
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
		if (mWendaQuestionListData != null) {
			mWendaQuestionListData.clear();
		}
		if (mAdapter != null) {
			mAdapter.clear();
		}
		//需要确保popupWaringInfo变量在UI线程中创建的
		if (popupWaringInfo != null && popupWaringInfo.isShowing()) {
			// Closes the dialog if it is still open, so it is not left attached to a finished
			// activity.
			popupWaringInfo.dismiss();
		}
		super.onDestroy();
	}

	/**
	 * 初始化控件内容
	 */
	private void initViews() {
		
		//list
		mPullRefreshListView = (PullToRefreshListView)
				findViewById(R.id.listview_question_list);
		ListView mListView = mPullRefreshListView.getRefreshableView();
		mWendaQuestionListData = new ArrayList<WendaQuestion>();
		mAdapter = new WendaQuestionListAdapter(this, mWendaQuestionListData);				
		mListView.setAdapter(mAdapter);
		mPullRefreshListView.setOnRefreshListener(
				new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A top pull reloads from page 1. A bottom pull keeps mPageIndexGlobal, so it
				// requests the page after the last non-empty one.
				if (mPullRefreshListView.hasPullFromTop()) {
					//顶部刷新
					reloadUI();
				} else {
					//获取更多内容
					mIsRefresh = false;
					onPageChanging();
				}
			}
		});
		
		// Page size comes from a resource. Unlike the baike id, a parse failure here is not
		// caught.
		mPagePerCount = 
				Integer.parseInt(this.getString(R.string.wenda_question_list_per_count));
		HeadView headView = (HeadView) findViewById(R.id.layout_nav);
		headView.setVisibility(View.VISIBLE);
		headView.setTitle(
				super.menuName, null);
		//bottom
		btnAsk = (Button) findViewById(R.id.btn_ask);
		btnAsk.setOnClickListener(new Button.OnClickListener() {
			private String strUserId;

			@Override
			public void onClick(View v) {
				// An empty field only shows a toast and does not start the post.
				if (TextUtils.isEmpty(edittxtQuestion.getText())) {
					CommonTool.showToastTip(v.getContext(), "请输入要咨询的问题！");
				} else {
					// The button stays unclickable until handler case 1 turns it back on.
					btnAsk.setClickable(false);
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							// The text is read inside the worker thread, at the moment the post
							// starts.
							String strInputQuestionContent = 
									edittxtQuestion.getText().toString().trim();
							String sid = CommonTool.getUUID(WendaQuestionListActivity.this);
							StringBuffer sbURL = new StringBuffer("");
							// This query string is used only to compute the sign. The request
							// itself is posted as the form fields in nvps to the same endpoint.
							sbURL.append("http://api.example/api.php?");
							sbURL.append("m=ask");
							sbURL.append("&a=question_add");
							sbURL.append("&question="+strInputQuestionContent);
							sbURL.append("&tags="+mBaikeName);
							sbURL.append("&baikeid="+mBaikeId);
							
							List<NameValuePair> nvps = new ArrayList<NameValuePair>();
							//发表未登录用户的提问
							if (!CommonTool.isLogin(WendaQuestionListActivity.this)) {
								sbURL.append("&sid="+sid);
								sbURL.append("&product_code=3003");
								sbURL.append("&datatype=json");
							} else {
								//true发表已登录用户的提问
								strUserId = CommonTool.getGlobal("User", "userId", 
										getApplicationContext());
								sbURL.append("&userid="+strUserId);
								sbURL.append("&sid="+sid);
								sbURL.append("&product_code=3003");
								sbURL.append("&datatype=json");
							}
							// sign is the MD5 of the assembled query string plus a fixed suffix.
							// The form fields repeat the same values, so any parameter change must
							// be made in both the URL and the nvps list.
							String sign = CommonTool.getMD5Str(sbURL.toString()+"SIGN_SALT_PLACEHOLDER");
							sbURL.append("&sign="+sign);
							nvps.add(new BasicNameValuePair("m", "ask"));
							nvps.add(new BasicNameValuePair("a", "question_add"));
							nvps.add(new BasicNameValuePair("question", strInputQuestionContent));
							nvps.add(new BasicNameValuePair("tags", mBaikeName));
							nvps.add(new BasicNameValuePair("baikeid", 
									String.valueOf(mBaikeId)));
							// strUserId is only assigned in the logged-in branch above, and that
							// branch uses the same isLogin test.
							if (CommonTool.isLogin(WendaQuestionListActivity.this)) {
								nvps.add(new BasicNameValuePair("userid", strUserId));
							}
							nvps.add(new BasicNameValuePair("sid", sid));
							nvps.add(new BasicNameValuePair("product_code", "3003"));
							nvps.add(new BasicNameValuePair("datatype", "json"));
							nvps.add(new BasicNameValuePair("sign", sign));
							
							Message message = handler.obtainMessage();
							
							String strRet = CommonTool.postDataToUrl(
									"http://api.example/api.php",
									WendaQuestionListActivity.this, nvps, null);
							// postDataToUrl returns these sentinel strings instead of a body when
							// the network fails or is absent.
							if ("NETWORK_ERROR".equals(strRet)) {
								message.what = 1;
								Bundle bundle = new Bundle();
								bundle.putString("error_info", "网络错误，提交出现异常，请重试");
								message.setData(bundle);
								handler.sendMessage(message);
							} else if ("NETWORK_NOT_CONNECT".equals(strRet)) {
								message.what = 1;
								Bundle bundle = new Bundle();
								bundle.putString("error_info", "没有网络连接，请设置网络后重试");
								message.setData(bundle);
								handler.sendMessage(message);
							} else {
								try {
									JSONObject jsonobjSaveNoLogin = 
											new JSONObject(strRet);
									if (jsonobjSaveNoLogin != null
											&& !jsonobjSaveNoLogin.isNull("status")) {
										String strMsg = jsonobjSaveNoLogin.getString("msg");
										int intFlag = jsonobjSaveNoLogin.getInt("status");
										// Status 1 is sent with an empty bundle, which the handler
										// reads as success. Any other status passes the server's
										// msg as the error text.
										if (intFlag != 1) {
											// 提交失败
											message.what = 1;
											Bundle bundle = new Bundle();
											bundle.putString("error_info", strMsg);
											message.setData(bundle);
											handler.sendMessage(message);
										} else if (intFlag == 1) {
											// 提交成功
											message.what = 1;
											handler.sendMessage(message);
										} 
									}
								} catch (JSONException e) {
									Log.e(WendaQuestionListActivity.class.getName(), 
											e.getMessage(), 
											e.fillInStackTrace());
									// A reply that is not valid JSON is reported as a busy-system
									// error.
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
		edittxtQuestion = (EditText) findViewById(R.id.edit_question_content);
		//在线咨询
		Button btnZaiXianZiXun = (Button) findViewById(R.id.btnZaiXianZiXun);
		btnZaiXianZiXun.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dealSoftKeyboard(true);
			}
		});
		//我要预约
		Button btnWoYaoYuYue = (Button) findViewById(R.id.btnWoYaoYuYue);
		btnWoYaoYuYue.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.setClass(WendaQuestionListActivity.this, BookQiyeActivity.class);
				startActivity(i);
			}
		});
		//电话预约
		Button btnDianHuaYuYue = (Button) findViewById(R.id.btnDianHuaYuYue);
		btnDianHuaYuYue.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						// Contact info is fetched once and cached in the field, so later clicks
						// skip the fetch. Either way, message 2 opens the phone page.
						if (mQiyeContactInfo == null) {
							mQiyeContactInfo = DealDataTool.getQiyeContactInfo(
									mBaikeId, 
									WendaQuestionListActivity.this);
						}
						Message message = handler.obtainMessage();
						message.what = 2;
						handler.sendMessage(message);
					}
				}).start();
			}
		});
	}


	/**
	 * 加载最新内容，for 顶部刷新
	 */
	protected void reloadUI() {
		// With no network, only the refresh indicator is stopped and the current data stays.
		if (!CommonTool.checkNetWorkStatus(this, mRequestCode)) {
			mPullRefreshListView.onRefreshComplete();
		} else {
			mPullRefreshListView.setRefreshing();
			//标识是刷新操作
			mIsRefresh = true;
			// A refresh always asks for page 1, and mIsRefresh tells onPostExecute to replace the
			// list instead of appending to it.
			mPageIndexGlobal = 1;
			onPageChanging();
		}
	}
	
	
	/**
	 * 实现分页获取数据
	 */
	public void onPageChanging(){
		if (!CommonTool.checkNetWorkStatus(this, mRequestCode)) {
			mPullRefreshListView.onRefreshComplete();
		} else {
			// A new task is made on each call because an AsyncTask can execute only once.
			LoadWendaListDataTask load = new LoadWendaListDataTask(this);
			load.execute(mPagePerCount, mPageIndexGlobal);
		}
	}
	
	

	/**
	 * A static nested class keeps no implicit activity reference. WeakAsyncTask passes the
	 * activity in as target for each step.
	 */
	private static class LoadWendaListDataTask 
	extends WeakAsyncTask<Integer, Integer, ArrayList<WendaQuestion>, WendaQuestionListActivity> {
		
		protected int pageSize;
		protected int pageIndex;
		
		protected WeakReference<PullToRefreshListView> mPullToRefreshListView;
		
		public LoadWendaListDataTask(WendaQuestionListActivity target) {
			super(target);
		}

		@Override
		protected void onPostExecute(WendaQuestionListActivity target,
				ArrayList<WendaQuestion> questionList) {
			
			// The empty view is hidden first and shown again only when the result and the list are
			// both empty.
			target.findViewById(R.id.layout_no_content).setVisibility(View.GONE);			//no_content
			
			// The list view is looked up again from target on each run rather than held across the
			// task.
			mPullToRefreshListView = new WeakReference<PullToRefreshListView>(
					(PullToRefreshListView) target.findViewById(R.id.listview_question_list));
			if (mPullToRefreshListView != null) {
				PullToRefreshListView ptrlv = mPullToRefreshListView.get();
				if (ptrlv != null) {
					ptrlv.onRefreshComplete();
					
					// A non-null result means the raw reply was a network error. The retry hint
					// depends on the direction: pull up for load-more, pull down for refresh.
					String info_tip = CommonTool.dealNetworkError(target.mWendaQuestionListJsonData);  
					if (info_tip!=null) {
						if (!target.mIsRefresh) {
							CommonTool.showToastTip(target, info_tip+"，请稍后上拉加载更多重试");
						} else {
							CommonTool.showToastTip(target, info_tip+"，请稍后下拉刷新重试");
						}
					} else {
						// A refresh clears the old rows so page 1 replaces them. A load-more
						// appends, and only page 1 scrolls back to the top.
						if (questionList != null && !questionList.isEmpty()) {
							if (target.mIsRefresh) {
								if (target.mWendaQuestionListData != null) {
									target.mWendaQuestionListData.clear();	//如果是刷新，则清除原有数据
								}
							} 
							if(target.mWendaQuestionListData != null) {
								target.mWendaQuestionListData.addAll(questionList);
							}
							target.mAdapter.notifyDataSetChanged();
							//滚动条默认的跳转区域
							if (pageIndex == 1) {
								//总是翻到第1页，自动跳转到list的指定位置
								ptrlv.getRefreshableView().setSelection(0);
							}
						} else if (questionList != null && questionList.isEmpty()) {
							//无最新数据
							if (target.mWendaQuestionListData != null 
									&& target.mWendaQuestionListData.isEmpty()) {
								// An empty page with no rows shows the empty view. An empty page
								// after earlier rows means there is no more data.
								target.findViewById(R.id.layout_no_content).setVisibility(View.VISIBLE);			//no_content
							} else if (target.mWendaQuestionListData != null 
									&& !target.mWendaQuestionListData.isEmpty()) {
								//无更多数据
								CommonTool.showToastTip(target, "没有更多预约咨询列表");
							}
						} else {
							//获取数据出错
							if (target.mWendaQuestionListData != null 
									&& !target.mWendaQuestionListData.isEmpty()) {
								//获取更多内容出错
								CommonTool.showToastTip(target, "获取更多预约咨询列表出错，请上拉更多重试");
							} else {
								//获取最新内容出错
								CommonTool.showToastTip(target, "获取预约咨询列表出错，请下拉刷后重试");
							}
						}
					}
				}
				
			}
		}

		@Override
		protected ArrayList<WendaQuestion> doInBackground(
				WendaQuestionListActivity target, Integer... params) {
			// The order matches execute(mPagePerCount, mPageIndexGlobal): size first, then index.
			pageSize = params[0];
			pageIndex = params[1];
			ArrayList<WendaQuestion> questionList = 
					target.getData(pageIndex, pageSize);
			if (questionList != null 
					&& questionList.size() > 0) {
				// A null or empty page leaves the index unchanged, so the next pull-up asks for
				// the same page again.
				target.mPageIndexGlobal += 1;
			}
			return questionList;
		}
	}
	
	
	
	/**
	 * Besides returning the parsed page, getData stores the raw JSON in
	 * mWendaQuestionListJsonData. The cast assumes the parser returns an ArrayList.
	 */
	public ArrayList<WendaQuestion> getData(int pageIndex, int pageSize){
		//获取详细值，显示
		mWendaQuestionListJsonData = 
				DealDataTool.getBaikeWendaQuestionListJsonData(this, 
						pageIndex, pageSize,
						mBaikeId);
		List<WendaQuestion> lstQuestion = DealDataTool
				.getBaikeWendaQuestionListFromJsonData(mWendaQuestionListJsonData);
		return (ArrayList<WendaQuestion>) lstQuestion;
	}
	
	
	Button btnAsk;
	EditText edittxtQuestion;
	
	/**
	 * true focuses the field and forces the keyboard open. false clears the text and hides the
	 * keyboard, which is what a successful post does.
	 */
	public void dealSoftKeyboard(boolean flag) {
		InputMethodManager imm = (InputMethodManager)getSystemService(
				Context.INPUT_METHOD_SERVICE);
		if (flag) {
			//请求焦点，并且弹出软键盘
			edittxtQuestion.requestFocus();
			imm.showSoftInput(edittxtQuestion, InputMethodManager.SHOW_FORCED);
		} else {
			//清空内容，隐藏软键盘
			edittxtQuestion.setText("");
			imm.hideSoftInputFromWindow(edittxtQuestion.getWindowToken(), 0);
		}
	}
	
	/**
	 * The handler is created together with the activity on the main thread, so messages sent from
	 * the worker threads run on the UI thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle;
			switch (msg.what) {
			case 1:
				bundle = msg.getData();
				// A missing or empty bundle means the post succeeded. The success path clears the
				// input and reloads from page 1 so the new question can appear.
				if (bundle != null && !bundle.isEmpty()) {
					String info = bundle.getString("error_info");
					if (!TextUtils.isEmpty(info)) {
						CommonTool.showToastTip(getApplicationContext(), info);
						edittxtQuestion.requestFocus();
					}
				} else {
					CommonTool.showToastTip(getApplicationContext(), "发表咨询成功");
					dealSoftKeyboard(false);
					
					reloadUI();
				}
				// Runs for both error and success, so a later post can be submitted.
				btnAsk.setClickable(true);
				break;
			case 2:
				//进行电话咨询，同电话咨询活动
				Intent tel = new Intent(WendaQuestionListActivity.this, 
						EnterpriseTelPageActivity.class);
				startActivity(tel);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}

	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		return super.dispatchKeyEvent(event);
	}
	
}
