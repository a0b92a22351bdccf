/*
 * Feeds an ExpandableListView with shops as group rows and each shop's telephone entries as child
 * rows. The two lists are parallel: child.get(i) holds the phones of group.get(i), so they must
 * share order and the child list must reach every group index that is drawn. Every row is built by
 * inflating its layout again, filling its text and returning it. The group row also picks an arrow
 * icon from its child count and expanded state. Inflation or lookup errors are logged, and
 * whatever view exists at that point, possibly null, is returned.
 */
package com.vallavex.qiye.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallavex.qiye.model.EnterpriseShopInfo;
import com.vallavex.qiye.model.EnterpriseShopTel;
import com.vallavex.qiye.syzx.R;

import java.util.List;

public class EnterpriseTelAdapter extends BaseExpandableListAdapter {

	Context parentContext;
	/**
	 * Shops shown as group rows; null is allowed and getGroupCount turns it into zero groups.
	 */
	List<EnterpriseShopInfo> group;
	/**
	 * Phone entries per shop, indexed like group; a null inner list counts as zero children.
	 */
	List<List<EnterpriseShopTel>> child;
	int viewHeight = 50;
	float textSize;
	
	public EnterpriseTelAdapter() {
		
	}
	
	public EnterpriseTelAdapter(Context context, List<EnterpriseShopInfo> group, List<List<EnterpriseShopTel>> child){
		this.parentContext = context;
		this.group = group;
		this.child = child;
	}
	
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		
		return this.child.get(groupPosition).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
	
		// Ids are plain positions, which matches hasStableIds reporting false.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
	    
		// convertView is not reused here; each call inflates a new child row.
		return getGenericChildView(this.child.get(groupPosition).get(childPosition));
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		int count = 0;
		// A null or empty outer list gives zero for any group, so every group then shows the
		// arrow_no icon.
		if (this.child != null && this.child.size() != 0){
			List<EnterpriseShopTel> list = this.child.get(groupPosition);
			if (list != null){
				count = list.size();
			}
		}
		return count;

	}

	@Override
	public Object getGroup(int groupPosition) {
		
		if (this.group == null){
			return null;
		}
		return this.group.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		if (this.group == null){
			return 0;
		}
		return this.group.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// Called only for positions below getGroupCount, which is 0 when group is null, so
		// shop_name is read from a real entry.
		String name = this.group.get(groupPosition).shop_name;
		return getGenericGroupView(name, isExpanded, groupPosition);
	}

	@Override
	public boolean hasStableIds() {
		
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		
		return true;
	}
	
    public View getGenericChildView(EnterpriseShopTel child){

    	View view = null;
    	try {
    		view = LayoutInflater.from(this.parentContext).inflate(R.layout.enterprise_tel_list_child, null);
            TextView  text_type =(TextView)view.findViewById(R.id.TV_child_type);
            TextView text_tel =(TextView)view.findViewById(R.id.TV_child_tel);
            // The type is shown with a trailing colon, e.g. a type "Office" renders as "Office:"
            // next to the number.
            text_type.setText(child.telephone_type + ":");
            text_tel.setText(child.telephone);
	    } catch (Exception ex) {
	        Log.e(getClass().getName(), ex.getMessage(), ex);
	    }
	    return view;
	}
	
	public View getGenericGroupView(String text, boolean isExpanded, int groupPosition) {
	    View view = null;
	    try {
	        view = LayoutInflater.from(this.parentContext).inflate(R.layout.enterprise_tel_list_group, null);
	        TextView lblListHeader = (TextView)view.findViewById(R.id.TV_enterprise_tel_group);
	        ImageView ivGroupIndicator = (ImageView)view.findViewById(R.id.IV_enterprise_tel_groupIndicator);
	        // Three icons: arrow_no when the shop has no phones, otherwise down when expanded and
	        // right when collapsed; e.g. a collapsed shop with 2 phones gets arrow_blue_right.
	        if(getChildrenCount(groupPosition) == 0) { 
	        	ivGroupIndicator.setImageResource(R.drawable.arrow_no);
	        } else {
	            ivGroupIndicator.setImageResource(isExpanded ? R.drawable.arrow_blue_down:R.drawable.arrow_blue_right);
	        }
		    setGroupTextView(lblListHeader, view, text, groupPosition);
        } catch (Exception ex) {
            Log.e(getClass().getName(), ex.getMessage(), ex);
        }
        return view;
	}
	
	/**
	 * Puts the shop name passed from getGroupView into the header label.
	 */
	private void setGroupTextView(TextView lblListHeader, View listParent,String groupName, int groupPosition) throws Exception {
	    lblListHeader.setText(groupName);
	}
}
