/*
 * Adapter that binds each YuyueHistroy to a recycled row by copying its shop name, time, type,
 * status and remarks into five text views.
 */
package com.vallavex.qiye.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.vallavex.qiye.model.YuyueHistroy;
import com.vallavex.qiye.syzx.R;

import java.util.List;

/**
 * 预约历史列表：分店、时间、类型、状态、备注
 */
public class YuyueHistroyListAdapter extends ArrayAdapter<YuyueHistroy> {
	private LayoutInflater inflater;

	public YuyueHistroyListAdapter(Context context, List<YuyueHistroy> list) {
		super(context, 0, list);
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated with the parent but not attached, so the row's own layout parameters apply
			// and the list attaches it itself.
			convertView = inflater.inflate(R.layout.yuyue_histroy_list_item, parent, false);
		}
		// Every field is set on each bind, overwriting what a recycled row showed before.
		YuyueHistroy histroy = getItem(position);
		((TextView) convertView.findViewById(R.id.histroy_shop_name)).setText(histroy.shop_name);
		((TextView) convertView.findViewById(R.id.histroy_shop_time)).setText(histroy.time);
		((TextView) convertView.findViewById(R.id.histroy_shop_type)).setText(histroy.type);
		((TextView) convertView.findViewById(R.id.histroy_shop_status)).setText(histroy.status);
		((TextView) convertView.findViewById(R.id.histroy_shop_remarks)).setText(histroy.remarks);
		return convertView;
	}
}
