/*
 * Shows a pull-to-refresh list of phone contacts and offers to call the one the user taps.
 * onCreate binds a ListViewAdapter to the shared `data` list and starts a first fetch. Each fetch
 * runs in a JsonAsyncTask, which downloads and parses JSON off the UI thread and hands the result
 * to mHandler as message 0. The handler stops the refresh indicator, appends parsed TelModel
 * entries to `data` and refreshes the adapter. A tap opens a confirmation dialog that starts an
 * ACTION_CALL intent for the chosen number.
 */
package com.vallavex.qiye.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.vallavex.qiye.syzx.R;
import com.vallavex.qiye.util.CommonTool;
import com.vallavex.qiye.view.HeadView;
import com.vallavex.qiye.view.PullToRefreshBase;
import com.vallavex.qiye.view.PullToRefreshListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 常用电话
 */
public class CarPhonesActivity extends BaseActivity  {
	private static final String URL = "http://api.example/api.php?m=app_car&a=get_insurance_phone";
	HeadView headView = null;
	ListViewAdapter adapter = null;
	Handler mHandler;
	/**
	 * Read from the app_baike_id string resource in onCreate and sent as the baikeid query
	 * parameter on every fetch.
	 */
	String baikeId = null;
	/**
	 * The adapter keeps this same list object, so whatever the handler adds or the refresh
	 * listener clears shows up on the next notifyDataSetChanged.
	 */
	ArrayList<TelModel> data = new ArrayList<TelModel>();
	PullToRefreshListView mPullToRefreshListVeiw = null;
	ListView xialaList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baikeId = getString(R.string.app_baike_id);
		// The handler must exist before any JsonAsyncTask is created, because each task keeps the
		// handler it was given and posts its result there.
		setHandler();
		View mainView = LayoutInflater.from(this).inflate(R.layout.carphone,
				null);
		setContentView(mainView);
		super.setMenuTitle("常用电话");
		headView = (HeadView) mainView.findViewById(R.id.layout_nav);
		headView.setTitle(menuName, "Telephone");
		headView.showLeftMenu();
		
		adapter = new ListViewAdapter(getApplicationContext(), data);
		mPullToRefreshListVeiw = (PullToRefreshListView) mainView.findViewById(R.id.carphone_listview1);
		xialaList = mPullToRefreshListVeiw.getRefreshableView();
		xialaList.setAdapter(adapter);

		mPullToRefreshListVeiw
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

					@Override
					public void onRefresh() {
						// Only a pull from the top reloads; a pull from the bottom just ends the
						// refresh state, because no paging is done.
						if (mPullToRefreshListVeiw.hasPullFromTop()) {
							if (data == null)
								data = new ArrayList<TelModel>();
							// Emptying the list before the new request means the reply replaces
							// the old entries instead of being appended after them.
							data.clear();
							adapter.notifyDataSetChanged();
							// With a baikeId of 12 the request is URL +
							// "&baikeid=12&datatype=json".
							String url = URL + "&baikeid=" + baikeId + "&datatype=json";
							new JsonAsyncTask(mHandler, 0).execute(url);
						} else {
							mPullToRefreshListVeiw.onRefreshComplete();
						}
					}
				});
		xialaList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The item comes from the adapter and not straight from `data`, so it matches the
				// row that was drawn at that position.
				TelModel model = (TelModel) parent.getAdapter().getItem(position);
				showDailog(model);
			}
			
		});
		// 刷新, 重要
		mPullToRefreshListVeiw.setRefreshing();

		// setRefreshing above only shows the indicator, so the first load is started explicitly
		// here.
		String url = URL + "&baikeid=" + baikeId + "&datatype=json";
		new JsonAsyncTask(mHandler, 0).execute(url);

	}

	private void setHandler() {
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:
					// The indicator is stopped before parsing so it also stops when the reply is
					// null or malformed.
					mPullToRefreshListVeiw.onRefreshComplete();
					JSONObject obj = (JSONObject) msg.obj;

					try {
						// The expected response is {"value":[{"unit":...,"telephone":...}]}. A
						// null result or a missing key throws and is caught below, where the user is
						// told. Entries added before a bad element stay in the list.
						JSONArray array = obj.getJSONArray("value");
						if (array != null) {
							int len = array.length();
							for (int i = 0; i < len; i++) {
								TelModel model = new TelModel();
								model.setName(array.getJSONObject(i).getString("unit"));
								model.setTel(array.getJSONObject(i).getString("telephone"));
								data.add(model);
							}
							adapter.notifyDataSetChanged();
							Log.d("", "shit");
						}
					} catch (Exception e) {
						e.printStackTrace();
						adapter.notifyDataSetChanged();
						CommonTool.showToastTip(CarPhonesActivity.this, "获取数据失败");
					}

					break;
				}
			}
		};
	}

	/**
	 * 拨打电话
	 */
	private void showDailog(final TelModel model) {
		// A null model does nothing, and no dialog is shown.
		if (model != null) {
			String message = "是否拨付" + model.getName() + "的电话";
			AlertDialog.Builder mDialog = new AlertDialog.Builder(
					CarPhonesActivity.this);
			mDialog.setTitle("提示");
			mDialog.setMessage(message);
			mDialog.setPositiveButton("是", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// A row with no number closes the dialog without dialing. ACTION_CALL dials at
					// once rather than opening the dialer.
					if (model.getTel() != null) {
						// 用intent启动拨打电话
						Intent intent = new Intent(Intent.ACTION_CALL, Uri
								.parse("tel:" + model.getTel()));
						CarPhonesActivity.this.startActivity(intent);
					}
				}
			});
			// The empty listener still gives the dialog a cancel button, which closes it without
			// doing anything.
			mDialog.setNegativeButton("否", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

				}
			});
			mDialog.create().show();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent e) {
		return super.onKeyDown(keyCode, e);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Carries a request for one URL. The network read and parsing happen in doInBackground on a
	 * worker thread; onPostExecute runs on the UI thread and passes the result on as a Message
	 * whose `what` is the value given here.
	 */
	private class JsonAsyncTask extends AsyncTask<String, Void, JSONObject> {
		private Handler mHandler = null;
		private int msgWhat = -1;

		public JsonAsyncTask(Handler mHandler, int what) {
			this.mHandler = mHandler;
			this.msgWhat = what;
		}

		protected JSONObject doInBackground(String... params) {

			// A null result reaches the handler, which reports it as a failed load.
			if (params == null)
				return null;
			String strUrl = params[0];

			JSONObject jsonObject = null;
			String strJsonData = CommonTool.getDataFromUrl(strUrl,
					getApplicationContext());
			if (strJsonData != null) {
				try {
					jsonObject = new JSONObject(strJsonData);
				} catch (JSONException e) {
					// A reply that is not valid JSON is logged and turned into a null result
					// instead of an exception.
					Log.e(CommonTool.class.getName(), e.getMessage(), e
							.fillInStackTrace());
					jsonObject = null;
					Log.e(CommonTool.class.getName(), "JSONData is Null: "
							+ jsonObject);
					return null;
				}
			}
			Log.d("jsonObject", "jsonObject=" + jsonObject);
			return jsonObject;
		}

		protected void onPostExecute(JSONObject result) {
			Message message = new Message();
			message.what = msgWhat;
			message.obj = result;
			mHandler.sendMessage(message);
		}
	}

	private class TelModel {
		private String name;
		private String tel;

		public void setName(String str) {
			name = str;
		}
		public void setTel(String str) {
			tel = str;
		}
		public String getName() {
			return name;
		}
		public String getTel() {
			return tel;
		}
	}
	
	/**
	 * Reads the list it was given directly rather than copying it, so it reflects every change to
	 * `data`. getItemId returns the row position.
	 */
	class ListViewAdapter extends BaseAdapter {
		Context mContext;
		ArrayList<TelModel> models;
		LayoutInflater inflater;

		public ListViewAdapter(Context context,
				ArrayList<TelModel> models) {
			mContext = context;
			this.models = models;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return models.size();
		}

		@Override
		public Object getItem(int position) {
			return models.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView,
				ViewGroup parent) {
			final HoldView holder;
			// A recycled row already holds its TextViews in its tag, so findViewById runs only
			// when a row is first inflated.
			if (convertView == null) {
				holder = new HoldView();
				convertView = inflater
						.inflate(R.layout.carphone_item, null);
				holder.tv_name = (TextView) convertView
						.findViewById(R.id.carphone_item_name);
				holder.tv_tel = (TextView) convertView
						.findViewById(R.id.carphone_item_tel);
				convertView.setTag(holder);
			} else {
				holder = (HoldView) convertView.getTag();
			}
			holder.tv_name.setText(models.get(position).getName());
			holder.tv_tel.setText(models.get(position).getTel());
			return convertView;
		}

		public class HoldView {
			TextView tv_name;
			TextView tv_tel;
		}
	}

}
