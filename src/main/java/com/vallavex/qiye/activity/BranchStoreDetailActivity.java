/*
 * Shows one branch store's details. onCreate reads the shop id, name, currentId and fromFlag from
 * the intent, builds the query URL and starts a JsonAsyncTask that parses the JSON reply into a
 * BranchStoreInfo. onPostExecute stores the result in mBranchStoreInfo, and changeInfo swaps the
 * loading view for the details, a no-data text or a failure toast. The phone and booking rows read
 * mBranchStoreInfo, so they act only after a download finishes. A branch picked on the map screen
 * comes back through onActivityResult and starts a new download.
 */
package com.vallavex.qiye.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.vallavex.qiye.model.BranchStoreInfo;
import com.vallavex.qiye.syzx.R;
import com.vallavex.qiye.util.ApplicationEx;
import com.vallavex.qiye.util.CommonTool;
import com.vallavex.qiye.util.OverrideGestureListener;
import com.vallavex.qiye.view.CaculatorDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 
 * 分店信息详情
 *
 */
public class BranchStoreDetailActivity extends Activity implements View.OnClickListener,
		View.OnTouchListener 
{
	private String shopId, shopName;
	private int currentId;
	/**
	 * Base query. baike_id, shop_id and datatype are appended at each call site.
	 */
	private static final String URL = "http://www1.shop-api.example/api.php?m=baike&a=get_shop_info";
	private static final int NODATA = 1;
	private GestureDetector mGestureDetector;

	/** 此页面的数据是通过哪里传进来的 */
	private int fromFlag = 0;
	/**
	 * Values compared with fromFlag. FROMMAP hides the address arrow and leaves the address row
	 * without an action.
	 */
	public static final int FROMMAP = 2;
	public static final int FROMLIST = 3;

	TextView tv_name;
	TextView tv_address;
	TextView tv_tel;
	TextView tv_opening;
	TextView tv_bus;
	TextView tv_character;
	TextView tv_noData;
	ImageView iv_address;
	
	View layout_loading;
	View layout_address;
	View layout_tel;
	View layout_other;
	View layout_yuyue;
	View scrollView;
	JsonAsyncTask task;

	/**
	 * Set by onPostExecute. It stays null until a download has parsed, and the click handlers
	 * check that.
	 */
	BranchStoreInfo mBranchStoreInfo = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.branchstore_detail);

		shopId = getIntent().getStringExtra("shop_id");
		shopName = getIntent().getStringExtra("shop_name");
		currentId = getIntent().getIntExtra("currentId", 0);
		fromFlag = getIntent().getIntExtra("fromFlag", 0);
		String baikeId = getString(R.string.app_baike_id);
		// With shopId "12" the URL ends in "&shop_id=12&datatype=json". A missing extra gives the
		// text "null" in its place.
		String url = URL + "&baike_id=" +baikeId+"&shop_id=" + shopId + "&datatype=json";
		Log.d("url", "url=" + url);
		init();
		
		downloadData(url);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// A cancelled AsyncTask skips onPostExecute, so a result arriving after onStop does not
		// update the views; onResume downloads again while the loading view still shows.
		if(task != null) {
			task.cancel(true);
			task = null;
		}
		// Dropped here and rebuilt lazily by onResume, onTouchEvent or onTouch, whichever runs
		// first.
		mGestureDetector = null;
	}

	@Override
	protected void onResume() 
	{
		super.onResume();
		if (mGestureDetector == null) 
		{
			mGestureDetector = new GestureDetector(
					new OverrideGestureListener(BranchStoreDetailActivity.this));
		}
		// The loading view is still visible only when no result has been shown, so a download cut
		// off by onStop is repeated here.
		if (task == null && layout_loading.getVisibility() == View.VISIBLE) {
			downloadData(URL + "&baike_id=" + getString(R.string.app_baike_id) + "&shop_id=" + shopId + "&datatype=json");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads only for request 1 with result code 1, and only when the returned id differs
		// from the id shown now.
		if(data != null) {
			if(requestCode == 1 && resultCode == 1) 
			{
				String id = data.getStringExtra("shopId");
				if(id != null && !id.equals(shopId)) 
				{
					String baikeId = getString(R.string.app_baike_id);
					shopId = id;
					shopName = data.getStringExtra("shopName");
					currentId = data.getIntExtra("currentId", currentId);
					String url = URL + "&baike_id=" + baikeId + "&shop_id=" + id + "&datatype=json";
					downloadData(url);
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean result;
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			// closeAnimation runs after finish so the exit transition applies to this activity
			// leaving.
			finish();
			CommonTool.closeAnimation(this);
			result = true;
		} else
		{
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{
		if (mGestureDetector == null) 
		{
			mGestureDetector = new GestureDetector(
					new OverrideGestureListener(BranchStoreDetailActivity.this));
		}
		return mGestureDetector.onTouchEvent(event);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) 
	{
		if (mGestureDetector == null) 
		{
			mGestureDetector = new GestureDetector(
					new OverrideGestureListener(BranchStoreDetailActivity.this));
		}
		return mGestureDetector.onTouchEvent(event);
	}

	@Override
	public void onClick(View v) 
	{
		Intent intent;
		switch (v.getId()) 
		{
		case R.id.branchstore_detail_btn_back:
			finish();
			CommonTool.closeAnimation(this);
			break;
		case R.id.branchstore_detail_layout_address:
			if (fromFlag == FROMMAP) 
			{
			} else {
				// The map screen reads the store from ApplicationEx, not from the intent. Request
				// code 1 is the one onActivityResult checks for a returned branch.
				ApplicationEx app = (ApplicationEx) getApplication();
				app.setmBranchStoreInfo(mBranchStoreInfo);
				
				intent = new Intent();
				intent.setClass(this, QiyeMapByServerActivity.class);
				intent.putExtra("currentId", currentId);
				intent.putExtra("fromFlag", fromFlag);
				startActivityForResult(intent, 1);

			}
			break;
		case R.id.branchstore_detail_layout_tel:
			// The same toast covers both a download that has not finished and a store with an
			// empty phone list.
			if (mBranchStoreInfo != null) 
			{
				if (mBranchStoreInfo.getBranchTel() != null
						&& mBranchStoreInfo.getBranchTel().length > 0) 
				{
					
					showTelDialog(mBranchStoreInfo.getBranchTel(), mBranchStoreInfo.getBranchTel_des());
					
				} else {
					Toast.makeText(BranchStoreDetailActivity.this, "正在初始化分店电话",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(BranchStoreDetailActivity.this, "正在初始化分店电话",
						Toast.LENGTH_SHORT).show();
			}

			break;
		case R.id.branchstore_detail_layout_yuyue:
			// 数据尚未加载完成时不跳转
			if (mBranchStoreInfo == null) 
			{
				break;
			}
			intent = new Intent();
			
			intent.setClass(this, BookQiyeActivity.class);
			// The id comes from the downloaded record rather than the intent's shop_id, which is
			// why this row waits for mBranchStoreInfo.
			intent.putExtra("shop_id", mBranchStoreInfo.getId());
			intent.putExtra("shop_name", shopName);
			intent.putExtra("currentId", currentId);
			intent.putExtra("fromyuyue", 2);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	private void init() 
	{
		tv_name = (TextView) findViewById(R.id.branchstore_detail_name);
		tv_address = (TextView) findViewById(R.id.branchstore_detail_address_value);
		tv_tel = (TextView) findViewById(R.id.branchstore_detail_tel_value);
		tv_opening = (TextView) findViewById(R.id.branchstore_detail_open_value);
		tv_bus = (TextView) findViewById(R.id.branchstore_detail_bus_value);
		tv_character = (TextView) findViewById(R.id.branchstore_detail_character_value);
		tv_noData = (TextView) findViewById(R.id.branchstore_detail_nodata);
		iv_address = (ImageView) findViewById(R.id.branchstore_detail_address_iv01);
		if (fromFlag == FROMMAP) 
		{
			iv_address.setVisibility(View.GONE);
		}
		layout_address = findViewById(R.id.branchstore_detail_layout_address);
		layout_tel = findViewById(R.id.branchstore_detail_layout_tel);
		layout_other = findViewById(R.id.branchstore_detail_layout_other);
		layout_yuyue = findViewById(R.id.branchstore_detail_layout_yuyue);
		// fromFlag 1 hides the booking row. Its click handler is still attached but unreachable
		// while hidden.
		if (fromFlag == 1) 
		{
			layout_yuyue.setVisibility(View.GONE);
		}
		scrollView = findViewById(R.id.branchstore_detail_scrollview);
		// Touches on the scroll view reach the gesture detector through onTouch.
		scrollView.setOnTouchListener(this);
		layout_loading = findViewById(R.id.branchstore_detail_loading);
		

		layout_address.setOnClickListener(this);
		layout_tel.setOnClickListener(this);
		layout_other.setOnClickListener(this);
		layout_yuyue.setOnClickListener(this);
		findViewById(R.id.branchstore_detail_btn_back).setOnClickListener(this);
	}

	/**
	 * state NODATA takes priority: the no-data text shows even if a record is passed. Otherwise a
	 * null record means the download or status check failed, and only the loading view is hidden.
	 */
	private void changeInfo(BranchStoreInfo mBranchStoreInfo, int state) 
	{
		if (state == NODATA) 
		{
			layout_loading.setVisibility(View.GONE);
			tv_noData.setVisibility(View.VISIBLE);
		} else if(mBranchStoreInfo == null)
		{
			layout_loading.setVisibility(View.GONE);
			Toast.makeText(getApplicationContext(), "下载数据失败", Toast.LENGTH_SHORT).show();
		}
		else {
			layout_loading.setVisibility(View.GONE);
			scrollView.setVisibility(View.VISIBLE);
			if(shopName != null)
				tv_name.setText(shopName);
			String address = mBranchStoreInfo.getAddress();
			String opening = mBranchStoreInfo.getOpeninghours();
			String bus = mBranchStoreInfo.getTransit();
			String character = mBranchStoreInfo.getCharacteristic();
			// org.json's getString returns the text "null" for a JSON null, so each field is
			// checked for it.
			tv_address.setText((address==null || address.equals("null"))? "":address);
			tv_opening.setText((opening==null || opening.equals("null"))? "":opening);
			tv_bus.setText((bus==null || bus.equals("null"))?"":bus);
			tv_character.setText((character==null || character.equals("null"))?"":character);
			
			String[] tel = mBranchStoreInfo.getBranchTel(); // 完整电话数组
			String[] telDes = mBranchStoreInfo.getBranchTel_des(); // 电话描述数组
			StringBuilder telText = new StringBuilder();
			// Builds one line per non-empty number. For example, tel {"0101234","0105678"} with
			// telDes {"front desk service","fax"} gives "0101234(front...)" and "0105678(fax)"
			// separated by a newline.
			if (tel != null) 
			{
				int telLen = tel.length;
				for (int i = 0; i < telLen; i++) 
				{
					String telItem = tel[i];
					if (telItem != null && telItem.length() > 0) 
					{
						telText.append(telItem);
						if (telDes != null) 
						{
							// telDes is indexed by the same i, which relies on both arrays having
							// the same length; doInBackground builds them that way.
							String telDesItem = telDes[i];
							if (telDesItem != null && telDesItem.length() > 0) 
							{
								telText.append("(");
								// 如果长度超过5则截取前5位
								if (telDesItem.length() > 5) 
								{
									String str = telDesItem.substring(0, 5);
									str += "...";
									telText.append(str);
								} else 
								{
									telText.append(telDesItem);
								}
								telText.append(")");
								// The newline is added only before a following index, so the text
								// has no trailing break after the last entry.
								if (i < telLen - 1) 
								{
									telText.append("\n");
								}

							} else {
								if (i < telLen - 1) 
								{
									telText.append("\n");
								}
							}
						} else {
							if (i < telLen - 1) 
							{
								telText.append("\n");
							}
						}
					}

				}
				String str = telText.toString();
				tv_tel.setText(str);
			}
		}
	}
	
	/**
	 * Any earlier task is cancelled first, so only the newest request can update the views. The
	 * details and no-data views are hidden until the new result arrives.
	 */
	private void downloadData(String url) 
	{
		if(task != null) 
		{
			task.cancel(true);
			task = null;
		}
		if(url != null) 
		{
			layout_loading.setVisibility(View.VISIBLE);
			scrollView.setVisibility(View.GONE);
			tv_noData.setVisibility(View.GONE);
			task = new JsonAsyncTask();
			task.execute(url);
		}
	}

	/**
	 * 获取数据的异步任务
	 * 
	 */
	private class JsonAsyncTask extends
			AsyncTask<String, Void, BranchStoreInfo> {
		/**
		 * Stays 0 unless the reply cannot be parsed. onPostExecute passes it to changeInfo, where
		 * NODATA selects the no-data text.
		 */
		private int state = 0;

		public JsonAsyncTask() {

		}

		@Override
		protected BranchStoreInfo doInBackground(String... params) {
			BranchStoreInfo mBranchStoreInfo;
			if (params == null) {
				mBranchStoreInfo = null;
			} else {
				String url = params[0];
				String downloadData = CommonTool.getDataFromUrl(url, getApplicationContext());
				// Null when the download returns null or status is not 1, so changeInfo shows the
				// "download failed" toast.
				mBranchStoreInfo = downloadData == null ? null : new BranchStoreInfo();
				if (downloadData != null) {
					try {
						JSONObject jsonObject = new JSONObject(downloadData);
						// getInt throws JSONException when "status" is missing or not a number,
						// which ends in the catch below. Any status other than 1 yields a null
						// record.
						int status = jsonObject.getInt("status");
						if (status == 1) {
							JSONObject json = jsonObject
									.getJSONObject("value");
							if (json == null) {
								state = NODATA;
							} else {
								mBranchStoreInfo.setId(json.getString("id"));
								mBranchStoreInfo.setAddress(json
										.getString("address"));
								JSONArray telArray = json
										.getJSONArray("telephone");
								// tel and telDes are parallel: index j holds a number and its type
								// from the same array element.
								String tel[] = new String[telArray.length()];
								String telDes[] = new String[telArray.length()];
								for (int j = 0; j < telArray.length(); j++) 
								{
									tel[j] = telArray.getJSONObject(j)
											.getString("telephone");
									telDes[j] = telArray.getJSONObject(j)
											.getString("telephonetype");
								}
								mBranchStoreInfo.setBranchTel(tel);
								mBranchStoreInfo.setBranchTel_des(telDes);
								mBranchStoreInfo.setOpeninghours(json
										.getString("openinghours"));
								mBranchStoreInfo.setTransit(json
										.getString("transit"));
								mBranchStoreInfo.setCharacteristic(json
										.getString("characteristic"));
								mBranchStoreInfo.setLatitude(json
										.getDouble("latitude"));
								mBranchStoreInfo.setLongitude(json
										.getDouble("longitude"));
							}
						} else {
							mBranchStoreInfo = null;
						}
					} catch (JSONException e) 
					{
						e.printStackTrace();
						state = NODATA;
						mBranchStoreInfo = null;
					}
				}
			}
			return mBranchStoreInfo;
		}

		@Override
		protected void onPostExecute(BranchStoreInfo result) 
		{
			// Writes the activity's field, not a local one, so the click handlers see the new
			// record. The name comes from shopName because the parser does not read it.
			mBranchStoreInfo = result;
			if(mBranchStoreInfo!=null){
				mBranchStoreInfo.setName(shopName);
			}
			changeInfo(mBranchStoreInfo, state);
		}

	}
	
	/**
	 * 输出电话对话框
	 */
	public void showTelDialog(final String tels[], String telDes[]) 
	{
		// Labels use full-width parentheses and the whole description, unlike the truncated text
		// shown in changeInfo. Empty numbers leave a null label at their index.
		if (tels != null) 
		{
			int len = tels.length;
			String[] tel = new String[len];
			for (int i = 0; i < len; i++) 
			{
				String telItem = tels[i];
				if (telItem != null && telItem.length() > 0) 
				{
					StringBuilder telText = new StringBuilder();
					telText.append(telItem);
					if (telDes != null) 
					{
						String telDesItem = telDes[i];
						if (telDesItem != null && telDesItem.length() > 0) 
						{
							telText.append("（");
							telText.append(telDesItem);
							telText.append("）");
						}
					}
					tel[i] = telText.toString();
				}
			}
			
			
			//创建一个Dialog实例
			CaculatorDialog caculatorDialog = new CaculatorDialog(BranchStoreDetailActivity.this);

			//设置一个title
			caculatorDialog.setDialogTitle("拨打电话");

			//设置列表项点击事件
			caculatorDialog.setItems(tel, new CaculatorDialog.OnListItemClickListener() {
				@Override
				public void onListItemClick(int position) {
					// position indexes the original tels array, so the number dialled matches the
					// label at the same index. The number is trimmed before forming the tel: URI.
					if (tels[position] != null) {
						Intent intent = new Intent(Intent.ACTION_CALL, Uri
								.parse("tel:" + tels[position].trim()));
						startActivity(intent);
					}			
				}
			});

			caculatorDialog.show();
			
		}

	}
	
}
