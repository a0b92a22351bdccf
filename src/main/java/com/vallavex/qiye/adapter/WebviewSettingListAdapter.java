/*
 * Shows font-size choices as checkable rows, one per map, using each map's "text" entry as the
 * label. Rows are recycled through an ItemViewCache stored in the view tag. The row whose position
 * equals the integer saved under ART_FONT_SIZE in the Config store is checked and the others are
 * unchecked, so the list order must match the stored numbers.
 */
package com.vallavex.qiye.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import com.vallavex.qiye.syzx.R;
import com.vallavex.qiye.util.CommonTool;

import java.util.List;
import java.util.Map;

public class WebviewSettingListAdapter
		extends ArrayAdapter<Map<String, String>> {

	public WebviewSettingListAdapter(Context context, List<Map<String, String>> appListData) {
		super(context, 0, appListData);
	}

	@Override
	public int getCount() {
		return super.getCount();
	}

	@Override
	public Map<String, String> getItem(int position) {
		return super.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return super.getItemId(position);
	}

	@Override
	public View getView(int position, View convertview, ViewGroup parent) {

		// The context given to the constructor must be an Activity, since its layout inflater is
		// used; any other context makes this cast throw.
		Activity mActivity = (Activity) getContext();
		View view = null;
		ItemViewCache viewCache = null;

		if (convertview == null) {
			view = mActivity.getLayoutInflater().inflate(
					R.layout.site_article_view_font_size_setting_listview_item, null);
			viewCache = new ItemViewCache();
			viewCache.mCheckTextView = (CheckedTextView) view.findViewById(R.id.art_fontsize_setting_item_textview);
			view.setTag(viewCache);
		} else {
			view = convertview;
			viewCache = (ItemViewCache) convertview.getTag();
		}

		dealListItemView(view, viewCache, position);

		return view;
	}

	private void dealListItemView(View convertView, ItemViewCache cache, int position) {
		String title = this.getItem(position).get("text");
		cache.mCheckTextView.setText(title);
		String fontValue = CommonTool.getGlobal("Config", "ART_FONT_SIZE", convertView.getContext());
		// With no saved value only the label is set.
		if(fontValue == null) return;
		int intFontValue = Integer.parseInt(fontValue);
		// Positions start at 0, so a stored "2" checks the third row.
		if (position == intFontValue) {
			cache.mCheckTextView.setChecked(true);
		} else {
			cache.mCheckTextView.setChecked(false);
		}
	}
	public static void main(String[] args) {
		
		
	}
	/**
	 * Holds the row's CheckedTextView, found once when the row is inflated.
	 */
	private static class ItemViewCache {

		public CheckedTextView mCheckTextView = null;

		public ItemViewCache() {
		}

	}
}
