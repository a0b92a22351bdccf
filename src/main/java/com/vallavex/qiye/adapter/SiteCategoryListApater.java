/*
 * Expandable-list adapter over two parallel lists: group i is a header row, and child.get(i) holds
 * its rows. The child count copes with a missing or null inner list by showing that group with no
 * rows. Header and child views are recycled, and only their text is rebound.
 */
package com.vallavex.qiye.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.vallavex.qiye.syzx.R;

import java.util.List;

/**
 * 分类目录：一级分类为组，二级分类为子项（没有子分类的组，child 中对应为 null）
 */
public class SiteCategoryListApater extends BaseExpandableListAdapter {
	private LayoutInflater inflater;
	private List<TreeNode> group;
	private List<List<TreeNode>> child;

	/**
	 * A category node; the rows show only catname, and the other fields are carried for whoever
	 * reads the selected node.
	 */
	public static class TreeNode {
		public int id;
		public int parentId;
		public int baikeId;
		public int status;
		public String catname;
	}

	/**
	 * The Activity argument is ignored, and this form forwards to the Context constructor.
	 */
	public SiteCategoryListApater(Activity activity, Context context, List<TreeNode> group,
			List<List<TreeNode>> child) {
		this(context, group, child);
	}

	public SiteCategoryListApater(Context context, List<TreeNode> group, List<List<TreeNode>> child) {
		this.inflater = LayoutInflater.from(context);
		this.group = group;
		this.child = child;
	}

	public int getGroupCount() {
		return group.size();
	}

	public int getChildrenCount(int groupPosition) {
		// A group index past the end of child, or a null entry, counts as zero children, so such a
		// group expands to nothing.
		List<TreeNode> c = groupPosition < child.size() ? child.get(groupPosition) : null;
		return c == null ? 0 : c.size();
	}

	public Object getGroup(int groupPosition) {
		return group.get(groupPosition);
	}

	public Object getChild(int groupPosition, int childPosition) {
		return child.get(groupPosition).get(childPosition);
	}

	/**
	 * Ids are plain positions and hasStableIds is false, so an id follows the position, not the
	 * node.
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
		((TextView) convertView.findViewById(R.id.groupText)).setText(group.get(groupPosition).catname);
		return convertView;
	}

	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.baike_site_category_list_child, parent, false);
		}
		((TextView) convertView.findViewById(R.id.childText)).setText(child.get(groupPosition).get(childPosition).catname);
		return convertView;
	}

	/**
	 * Returning true lets child rows receive clicks through the list's child-click listener.
	 */
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
