package com.vallavex.qiye.view;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.SimpleExpandableListAdapter;

import com.vallavex.qiye.model.City;
import com.vallavex.qiye.syzx.R;

/**
 * 天气城市选择：热门城市 + 省份/城市列表，选中后把 City 发给 handler
 */
public class CityListLayout {
	private View mView;
	private Handler mHandler;
	private int mWhat;

	public CityListLayout(Context context, Handler handler, int what) {
		mHandler = handler;
		mWhat = what;
		mView = LayoutInflater.from(context).inflate(R.layout.citylist, null);
		String[] from = { "name" };
		int[] to = { android.R.id.text1 };

		final List<Map<String, String>> hot = parse(context.getResources().getStringArray(R.array.citylist_hot));
		GridView grid = (GridView) mView.findViewById(R.id.citylist_hotcity_listview);
		grid.setAdapter(new SimpleAdapter(context, hot, android.R.layout.simple_list_item_1, from, to));
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				sendCity(hot.get(position));
			}
		});

		List<Map<String, String>> provinces = new ArrayList<Map<String, String>>();
		final List<List<Map<String, String>>> cities = new ArrayList<List<Map<String, String>>>();
		for (String line : context.getResources().getStringArray(R.array.citylist_data)) {
			String[] parts = line.split("\\|");
			Map<String, String> province = new HashMap<String, String>();
			province.put("name", parts[0]);
			provinces.add(province);
			cities.add(parse(parts[1].split(",")));
		}
		ExpandableListView list = (ExpandableListView) mView.findViewById(R.id.citylist_expandableListView);
		list.setAdapter(new SimpleExpandableListAdapter(context, provinces,
				android.R.layout.simple_expandable_list_item_1, from, to, cities,
				android.R.layout.simple_list_item_1, from, to));
		list.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				sendCity(cities.get(groupPosition).get(childPosition));
				return true;
			}
		});
	}

	/** "城市:代码" */
	private static List<Map<String, String>> parse(String[] items) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (String item : items) {
			Map<String, String> city = new HashMap<String, String>();
			city.put("name", item.substring(0, item.indexOf(':')));
			city.put("code", item.substring(item.indexOf(':') + 1));
			list.add(city);
		}
		return list;
	}

	private void sendCity(Map<String, String> item) {
		City city = new City();
		city.setCityName(item.get("name"));
		city.setCityCode(item.get("code"));
		mHandler.obtainMessage(mWhat, city).sendToTarget();
	}

	public View getView() {
		return mView;
	}
}
