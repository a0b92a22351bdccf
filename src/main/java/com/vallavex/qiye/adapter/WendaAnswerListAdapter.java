/*
 * List adapter for a question-and-answers screen: each ListItemModel's item_type picks a question
 * row or an answer row, and item_obj carries the WendaQuestion or WendaAnswer to show. Both kinds
 * of row have a reply control wired to one shared listener, which asks the owning activity to open
 * the soft keyboard.
 */
package com.vallavex.qiye.adapter;

import java.util.List;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.vallavex.qiye.activity.WendaAnswerListActivity;
import com.vallavex.qiye.model.ListItemModel;
import com.vallavex.qiye.model.WendaAnswer;
import com.vallavex.qiye.model.WendaQuestion;
import com.vallavex.qiye.syzx.R;

/**
 * 问答详情：第一行是问题(item_type 0)，其后是回答(item_type 1)；行上的回复按钮打开回复输入框
 */
public class WendaAnswerListAdapter extends ArrayAdapter<ListItemModel> {
	private WendaAnswerListActivity activity;
	/**
	 * One shared instance; the tapped row is not passed on, so every reply control does the same
	 * thing.
	 */
	private View.OnClickListener replyListener = new View.OnClickListener() {
		public void onClick(View v) {
			activity.dealSoftKeyboard(true);
		}
	};

	public WendaAnswerListAdapter(WendaAnswerListActivity activity, List<ListItemModel> list) {
		super(activity, 0, list);
		this.activity = activity;
	}

	@Override
	public int getViewTypeCount() {
		// Two recycling pools, so item_type must be 0 or 1: the list requires view types below
		// this count.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return getItem(position).item_type;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemModel lim = getItem(position);
		// The list hands back only a recycled view of the same type, so the listener set at
		// inflation stays on the right control. Any type other than 0 is drawn as an answer.
		if (lim.item_type == 0) {
			if (convertView == null) {
				convertView = activity.getLayoutInflater().inflate(
						R.layout.wenda_question_list_item_for_answerlist, parent, false);
				convertView.findViewById(R.id.btn_write_reply).setOnClickListener(replyListener);
			}
			WendaQuestion wq = (WendaQuestion) lim.item_obj;
			((TextView) convertView.findViewById(R.id.txt_question_content)).setText(wq.question);
			((TextView) convertView.findViewById(R.id.txt_question_usernick)).setText(wq.usernick);
			((TextView) convertView.findViewById(R.id.txt_question_time)).setText(wq.question_time);
		} else {
			if (convertView == null) {
				convertView = activity.getLayoutInflater().inflate(R.layout.wenda_answer_list_item, parent, false);
				convertView.findViewById(R.id.txt_answer_edit).setOnClickListener(replyListener);
			}
			WendaAnswer wa = (WendaAnswer) lim.item_obj;
			((TextView) convertView.findViewById(R.id.txt_answer_content)).setText(wa.answer);
			((TextView) convertView.findViewById(R.id.txt_answer_usernick)).setText(wa.answer_nick);
			((TextView) convertView.findViewById(R.id.txt_answer_time)).setText(wa.answer_time);
		}
		return convertView;
	}
}
