/*
 * Adapter that shows a list of strings, one per row, in a recycled layout whose inner container is
 * left-padded by a fixed width.
 */
package com.vallavex.qiye.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallavex.qiye.syzx.R;

import java.util.List;

/**
 * 邮箱输入框下的邮箱后缀提示列表，每行左边留出标签的宽度，与输入框对齐
 */
public class EmailShowAdapter extends BaseAdapter {

	private Context mContext;
	private List<String> list;
	private int labelWidth;

	public EmailShowAdapter(Context context, List<String> list, int labelWidth) {
		this.mContext = context;
		this.list = list;
		this.labelWidth = labelWidth;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated without a parent, so layout parameters declared on the layout's root are
			// not applied, and the list supplies its own.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.email_text_show, null);
		}
		LinearLayout ll = (LinearLayout) convertView.findViewById(R.id.ll_email_item_show);
		// labelWidth is in pixels, because setPadding takes pixels, and only the left edge is
		// padded.
		ll.setPadding(labelWidth, 0, 0, 0);
		TextView tv = (TextView) convertView.findViewById(R.id.tv_email_item_show);
		tv.setText(list.get(position));
		return convertView;
	}
}
