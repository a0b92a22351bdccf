package com.vallavex.qiye.view;

import java.util.ArrayList;
import java.util.List;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.vallavex.qiye.syzx.R;

/**
 * 列表选择对话框
 */
public class CaculatorDialog extends Dialog {

	public interface OnListItemClickListener {
		public void onListItemClick(int position);
	}

	public CaculatorDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.caculator_dialog);
		findViewById(R.id.btn_dialog_cancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	public void setDialogTitle(String title) {
		((TextView) findViewById(R.id.dialogTitle)).setText(title);
	}

	/** 弹出标题为 title 的列表 */
	public static void show(Context context, String title, String[] items, OnListItemClickListener listener) {
		CaculatorDialog dialog = new CaculatorDialog(context);
		dialog.setDialogTitle(title);
		dialog.setItems(items, listener);
		dialog.show();
	}

	/** 空项不显示；回调的 position 是 items 里的下标 */
	public void setItems(String[] items, final OnListItemClickListener listener) {
		final List<Integer> positions = new ArrayList<Integer>();
		List<String> names = new ArrayList<String>();
		for (int i = 0; items != null && i < items.length; i++) {
			if (items[i] != null) {
				positions.add(i);
				names.add(items[i]);
			}
		}
		ListView list = (ListView) findViewById(R.id.caculator_listview);
		list.setAdapter(new ArrayAdapter<String>(getContext(), R.layout.caculator_item, names));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dismiss();
				if (listener != null) {
					listener.onListItemClick(positions.get(position));
				}
			}
		});
	}
}
