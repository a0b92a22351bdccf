/*
 * Adapts the two-level menu lists into rows of an ExpandableListView, inflating a new row view on
 * every request. Groups and children are read by position from the lists passed in, and child list
 * i belongs to group i. A selected group and child pair, stored through setCurrentItem, decides
 * which row gets the highlighted background. The rows pick up that selection the next time they
 * are built.
 */
package com.vallavex.qiye.menu;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallavex.qiye.syzx.R;

import java.util.List;

public class MenuAdapter extends BaseExpandableListAdapter {
	Context parentContext;
	List<MenuModle> group;
	List<List<MenuModle>> child;

	/**
	 * -1 means nothing is selected, so no row matches and none is highlighted.
	 */
	private int currentGroupItem = -1;
	private int currentChildItem = -1;

	public MenuAdapter(Context context, List<MenuModle> group, List<List<MenuModle>> child) {
		this.parentContext = context;
		this.group = group;
		this.child = child;

	}

	
	/**
	 * This only stores the indices and does not refresh the list; rows show the new highlight when
	 * they are next rebuilt.
	 */
	public void setCurrentItem(int currentGroupItem,int currentChildItem){
		this.currentGroupItem = currentGroupItem;
		this.currentChildItem = currentChildItem;
	}
	// child
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return child.get(groupPosition).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// IDs are just positions, which matches hasStableIds reporting false.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		String childName = child.get(groupPosition).get(childPosition).getName();
		return getGenericChildView(groupPosition, childPosition, childName);
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		List<MenuModle> childList = child.get(groupPosition);
		// A missing child list counts as no children, which makes the group a plain leaf entry.
		return childList != null ? childList.size() : 0;
	}

	// group
	@Override
	public Object getGroup(int groupPosition) {
		return (group == null ? null : group.get(groupPosition));
	}

	@Override
	public int getGroupCount() {
		return group == null ? 0 : group.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		String groupName = group.get(groupPosition).getName();
		return getGenericGroupView(groupName, isExpanded, groupPosition);
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	public View getGenericChildView(int groupPosition, int childPosition, String text) {
		View childView = null;
		try {
			childView = LayoutInflater.from(parentContext).inflate(R.layout.menucontrol_list_child, null);
			TextView childText = (TextView) childView.findViewById(R.id.childText);
			// A child is highlighted only when both its group and child positions match the stored
			// selection.
			if(currentGroupItem==groupPosition&&currentChildItem==childPosition){
				childView.setBackgroundResource(R.drawable.menu_button_3);
			}else{
				childView.setBackgroundResource(R.drawable.article_category_chrild_bg);
			}
			childText.setText(text);			
		} catch (Exception e) {
			Log.e(this.getClass().getName(), e.getMessage(), e);
		}
		return childView;
	}

	public View getGenericGroupView(String text, boolean isExpanded, int groupPosition) {
		View groupView = null;
		try {
			groupView = LayoutInflater.from(parentContext).inflate(R.layout.menucontrol_list_group, null);
			TextView groupText = (TextView) groupView.findViewById(R.id.groupText);
			ImageView groupIndicator = (ImageView) groupView.findViewById(R.id.groupIndicator);
			// Leaf groups get the selection highlight and a no-arrow icon; groups with children
			// keep the layout background and show a down or right arrow depending on whether they
			// are expanded.
			if (getChildrenCount(groupPosition) == 0) {
				if (currentGroupItem == groupPosition) {
					groupView.setBackgroundResource(R.drawable.menu_button_3);
				} else {
					groupView.setBackgroundResource(R.drawable.public_menu_button);	
				}
				groupIndicator.setImageResource(R.drawable.arrow_no);				
			} else {
				if (isExpanded) {
					groupIndicator.setImageResource(R.drawable.arrow_blue_down);
				} else {
					groupIndicator.setImageResource(R.drawable.arrow_blue_right);
				}
			}
			setGroupTextView(groupText, groupView, text, groupPosition);
		} catch (Exception e) {
			Log.e(this.getClass().getName(), e.getMessage(), e);
		}
		return groupView;
	}

	private void setGroupTextView(TextView groupText, View groupView, String text, int groupPosition) throws Exception {
		groupText.setText(text);
	}

}
