/*
 * Shows the cities that have branch stores as a pull-to-refresh list. A tapped city goes to the
 * caller as a Message on mHandler, with what=msgWhat and the BranchStoreCity in obj. Data comes
 * from the application-wide cache in ApplicationEx when present; otherwise a JsonAsyncTask
 * downloads and parses the cities and their shops. The adapter wraps the branchStroeCityData list
 * itself, so each load clears and refills that one list in place and then notifies the adapter. A
 * successful download puts a 全部 entry first and stores a copy of the list in the cache.
 */
package com.vallavex.qiye.view;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.vallavex.qiye.model.BranchStoreCity;
import com.vallavex.qiye.syzx.R;
import com.vallavex.qiye.util.ApplicationEx;
import com.vallavex.qiye.util.CommonTool;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 显示分店的城市列表
 */
public class BranchStoreCityView {

    public final static String URL_CITY =
            "http://api.shopcity.example/api.php?m=baike&a=get_shop_city_list";

    private View mView = null;
    private Context mContext = null;
    private Handler mHandler = null;
    private int msgWhat;
    /**
     * Request URL. The first constructor builds it from URL_CITY with baike_id and datatype=json
     * appended; the second takes it as given.
     */
    private String mUrl = null;

    private PullDownToRefreshListView mPullToRefreshListVeiw;
    private ListView mListView = null;
    private ListAdapter adapter = null;
    private JsonAsyncTask task;
    /**
     * From setPullToRefreshListVeiw on, this is the same object as the adapter's data. Assigning a
     * new list here instead of clearing would leave the adapter showing the old one.
     */
    ArrayList<BranchStoreCity> branchStroeCityData = null;

    public BranchStoreCityView(Context context, Handler handler, int what) {
        this.mContext = context;
        this.mHandler = handler;
        msgWhat = what;
        mUrl = URL_CITY;
        mUrl += "&baike_id=" + context.getString(R.string.app_baike_id);
        mUrl += "&datatype=json";

        this.mView = LayoutInflater.from(mContext).inflate(
                R.layout.branchstore_city, null);

        // Must run before downloadData, because it creates the list and adapter that downloadData
        // fills.
        setPullToRefreshListVeiw();

        downloadData();
    }

    public BranchStoreCityView(Context context, Handler handler, int what, String url) {
        this.mContext = context;
        this.mHandler = handler;
        msgWhat = what;
        mUrl = url;

        this.mView = LayoutInflater.from(mContext).inflate(
                R.layout.branchstore_city, null);

        setPullToRefreshListVeiw();

        downloadData();
    }

    public View getView() {
        return mView;
    }

    /**
     * Clears the shown list and downloads again, bypassing the cache.
     */
    private void downloadData_refresh() {
        if (branchStroeCityData == null) {
            branchStroeCityData = new ArrayList<BranchStoreCity>();
        }
        if (branchStroeCityData.size() > 0) {
            branchStroeCityData.clear();
        }

        // cancel(true) may interrupt the running thread. A cancelled AsyncTask calls onCancelled
        // instead of onPostExecute, so its cities are not appended to the refilled list.
        if (task != null) {
            task.cancel(true);
            task = null;
        }
        if (mUrl != null) {
            mPullToRefreshListVeiw.showHeadView();
            task = new JsonAsyncTask();
            task.execute(mUrl);
        }
    }

    private void downloadData() {
        // 优先使用缓存的城市列表，没有缓存时再下载
        ApplicationEx app = (ApplicationEx) mContext.getApplicationContext();
        ArrayList<BranchStoreCity> data = app.getBranchStroeCityData();
        // A null cache means nothing has been stored yet. A cached list already starts with the 全部
        // entry added in onPostExecute, so it is copied as is.
        if (data == null) {
            downloadData_refresh();
        } else {
            if (branchStroeCityData == null) {
                branchStroeCityData = new ArrayList<BranchStoreCity>();
            }
            if (branchStroeCityData.size() > 0) {
                branchStroeCityData.clear();
            }
            branchStroeCityData.addAll(data);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void setPullToRefreshListVeiw() {
        mPullToRefreshListVeiw = (PullDownToRefreshListView) mView
                .findViewById(R.id.branchstore_city_listview);

        mListView = mPullToRefreshListVeiw.getRefreshableView();

        branchStroeCityData = new ArrayList<BranchStoreCity>();
        adapter = new ListAdapter(branchStroeCityData);
        mListView.setAdapter(adapter);

        mPullToRefreshListVeiw
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Only a pull from the top reloads; any other refresh gesture just ends
                        // the refresh state.
                        if (mPullToRefreshListVeiw.hasPullFromTop()) {
                            downloadData_refresh();
                        } else {
                            mPullToRefreshListVeiw.onRefreshComplete();
                        }
                    }
                });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // After a download, position 0 is the 全部 entry, which has only a name set, so the
                // receiver gets a city with no id or shops.
                BranchStoreCity city = (BranchStoreCity) parent.getAdapter().getItem(position);
                Message msg = new Message();
                msg.what = msgWhat;
                msg.obj = city;
                mHandler.sendMessage(msg);
            }
        });
    }

    private class JsonAsyncTask extends
            AsyncTask<String, Void, ArrayList<BranchStoreCity>> {

        public JsonAsyncTask() {
            super();
        }

        @Override
        protected ArrayList<BranchStoreCity> doInBackground(String... params) {
            // Only params[0] is used.
            if (params == null) {
                return null;
            } else {
                String url = params[0];
                Log.d("url", url);
                String downloadData = CommonTool.getDataFromUrl(url, mContext);
                ArrayList<BranchStoreCity> cityList = new ArrayList<BranchStoreCity>();
                // A null download yields an empty list rather than null, so onPostExecute shows
                // the "none" toast instead of the failure one. A status other than 1 gives the
                // same result.
                if (downloadData != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(downloadData);
                        int status = jsonObject.getInt("status");

                        if (status == 1) {
                            JSONArray array = jsonObject.getJSONArray("value");

                            int len = array.length();
                            for (int i = 0; i < len; i++) {
                                JSONObject json = array.getJSONObject(i);
                                BranchStoreCity city = new BranchStoreCity();

                                city.setCityId(json.getString("cityid"));
                                city.setCityName(json.getString("cityname"));

                                JSONArray shopArray = json.getJSONArray("cityshop");
                                int shopLen = shopArray.length();
                                // shopId and shopName are parallel arrays: index j in both comes
                                // from the j-th cityshop entry.
                                String[] shopId = new String[shopLen];
                                String[] shopName = new String[shopLen];
                                for (int j = 0; j < shopLen; j++) {
                                    shopId[j] = shopArray.getJSONObject(j).getString("shopid");
                                    shopName[j] = shopArray.getJSONObject(j).getString("shopname");
                                }
                                city.setShopId(shopId);
                                city.setShopName(shopName);
                                cityList.add(city);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Any parse error drops the cities parsed so far and returns null, which
                        // onPostExecute reports as a failure.
                        return null;
                    }
                }
                return cityList;
            }
        }

        @Override
        protected void onPostExecute(ArrayList<BranchStoreCity> result) {

            // Runs on the main thread and ends the pull-to-refresh state whatever the result.
            mPullToRefreshListVeiw.onRefreshComplete();

            if (result != null && result.size() > 0) {
                branchStroeCityData.addAll(result);
                BranchStoreCity city = new BranchStoreCity();
                city.setCityName("全部");
                // 全部 is inserted after the downloaded cities so that it sits at index 0; for
                // example, cities [A, B] become [全部, A, B].
                branchStroeCityData.add(0, city);
                adapter.notifyDataSetChanged();

                // 保存到缓存数据 (a copy: a later refresh empties this view's list in place)
                ApplicationEx app = (ApplicationEx) mContext
                        .getApplicationContext();
                app.setBranchStroeCityData(new ArrayList<BranchStoreCity>(branchStroeCityData));
            } else {
                // Notified even though nothing was added, because downloadData_refresh already
                // cleared the list.
                adapter.notifyDataSetChanged();
                if (result == null) {
                    Toast.makeText(mContext, "获取城市列表失败",
                            Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mContext, "没有获取城市列表",
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
    }


    private class ListAdapter extends BaseAdapter {
        private LayoutInflater inflater = LayoutInflater.from(mContext);
        ArrayList<BranchStoreCity> data;

        public ListAdapter(ArrayList<BranchStoreCity> city) {
            data = city;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are simply positions.
            return position;
        }

        @Override
        public View getView(int position, View convertView,
                            ViewGroup parent) {
            View view = null;
            ViewHolder viewHolder = null;
            // Rows are recycled: a new row is inflated only when convertView is null, and its
            // ViewHolder is kept as the tag so later binds skip findViewById.
            if (convertView == null) {
                view = inflater.inflate(R.layout.city_item, null);
                viewHolder = new ViewHolder();
                viewHolder.cityName = (TextView) view.findViewById(R.id.cityName);
                view.setTag(viewHolder);
            } else {
                view = convertView;
                viewHolder = (ViewHolder) view.getTag();
            }

            viewHolder.cityName.setText(data.get(position).getCityName());
            return view;
        }
    }

    class ViewHolder {
        TextView cityName;
    }
}
