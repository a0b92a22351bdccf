/*
 * Expandable-list adapter whose groups are YuyueTypeHelp entries shown by their category, and
 * whose children are plain strings. It reuses the group and child layouts of the category list.
 * child must hold one non-null list per group, in the same order, because counts and rows index
 * into it directly.
 */
package com.vallavex.qiye.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.vallavex.qiye.model.YuyueTypeHelp;
import com.vallavex.qiye.syzx.R;

import java.util.List;

/**
 * 预约类型帮助：类型为组，说明为子项
 */
public class YuyueTypeHelpAdapter extends BaseExpandableListAdapter {
	private LayoutInflater inflater;
	private List<YuyueTypeHelp> group;
	private List<List<String>> child;

	public YuyueTypeHelpAdapter(Context context, List<YuyueTypeHelp> group, List<List<String>> child) {
		this.inflater = LayoutInflater.from(context);
		this.group = group;
		this.child = child;
	}

	public int getGroupCount() {
		return group.size();
	}

	public int getChildrenCount(int groupPosition) {
		return child.get(groupPosition).size();
	}

	public Object getGroup(int groupPosition) {
		return group.get(groupPosition);
	}

	public Object getChild(int groupPosition, int childPosition) {
		return child.get(groupPosition).get(childPosition);
	}

	/**
	 * Ids are plain positions, and hasStableIds reports that they are not stable.
	 */
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	public boolean hasStableIds() {
		return false;
	}

	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.baike_site_category_list_group, parent, false);
		}
		((TextView) convertView.findViewById(R.id.groupText)).setText(group.get(groupPosition).category);
		return convertView;
	}

	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.baike_site_category_list_child, parent, false);
		}
		((TextView) convertView.findViewById(R.id.childText)).setText(child.get(groupPosition).get(childPosition));
		return convertView;
	}

	/**
	 * Children are not selectable, so the help lines are read-only text.
	 */
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}
}
