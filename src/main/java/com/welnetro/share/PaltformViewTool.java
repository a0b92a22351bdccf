/*
 * Helpers for the share screen. One fills the message box and keeps a remaining-characters counter
 * for the 140 limit, telling the Handler when the text first goes over it. The other sizes a
 * ListView inside a ScrollView to the sum of its rows.
 */
package com.welnetro.share;

import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 分享界面的输入框与列表工具
 */
public class PaltformViewTool {
	private static final int OUT_OF_MAX_TEXT = 100018;
	private static final int MAX = 140;

	/**
	 * 填入分享内容，计数显示剩余字数，超过140字时通知handler
	 */
	public static String editTextView(final Handler handler, String content, EditText input, final TextView counter) {
		input.setText(content);
		// Shows remaining against the limit and can go negative, e.g. 150 characters show
		// "-10/140".
		counter.setText(MAX - input.getText().length() + "/" + MAX);
		// Each call adds another watcher to the same EditText.
		input.addTextChangedListener(new TextWatcher() {
			int before = 0;

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				before = s.length();
			}

			public void onTextChanged(CharSequence s, int start, int b, int count) {
			}

			public void afterTextChanged(Editable s) {
				counter.setText(MAX - s.length() + "/" + MAX);
				// The length before the edit is compared, so the message is sent once when the
				// text crosses the limit and not on every later keystroke; its obj is the new
				// length.
				if (s.length() > MAX && before <= MAX) {
					handler.sendMessage(handler.obtainMessage(OUT_OF_MAX_TEXT, s.length()));
				}
			}
		});
		return input.getText().toString();
	}

	/**
	 * ScrollView中的ListView按子项高度设置总高度
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			// measure(0, 0) passes UNSPECIFIED for both sides, so each row reports its natural
			// height.
			item.measure(0, 0);
			totalHeight += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Row heights plus one divider between each pair, e.g. 3 rows of 60 with 1 px dividers
		// give 182; getLayoutParams() must not be null.
		params.height = totalHeight + listView.getDividerHeight() * (adapter.getCount() - 1);
		listView.setLayoutParams(params);
	}
}
