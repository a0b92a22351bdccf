/*
 * Adapter that binds each WendaQuestion to a row showing its text, author, time and reply count,
 * and opens WendaAnswerListActivity for that question when the row is tapped.
 */
package com.vallavex.qiye.adapter;

import java.util.List;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.vallavex.qiye.activity.WendaAnswerListActivity;
import com.vallavex.qiye.model.WendaQuestion;
import com.vallavex.qiye.syzx.R;

/**
 * 问答问题列表，点击问题进入它的回答列表
 */
public class WendaQuestionListAdapter extends ArrayAdapter<WendaQuestion> {
	private Activity activity;

	public WendaQuestionListAdapter(Activity activity, List<WendaQuestion> list) {
		super(activity, 0, list);
		this.activity = activity;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.wenda_question_list_item, parent, false);
		}
		final WendaQuestion wq = getItem(position);
		((TextView) convertView.findViewById(R.id.txt_question_content)).setText(wq.question);
		((TextView) convertView.findViewById(R.id.txt_question_usernick)).setText(wq.usernick);
		((TextView) convertView.findViewById(R.id.txt_question_time)).setText(wq.question_time);
		((TextView) convertView.findViewById(R.id.txt_question_reply_conut)).setText(wq.reply_total + "条回复");
		// A new listener is set on every bind, so a recycled row opens the question it now shows,
		// passed by id in the question_id extra.
		convertView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(activity, WendaAnswerListActivity.class);
				intent.putExtra("question_id", wq.id);
				activity.startActivity(intent);
			}
		});
		return convertView;
	}
}
