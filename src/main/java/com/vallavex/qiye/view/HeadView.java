package com.vallavex.qiye.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallavex.qiye.syzx.R;

/**
 * 标题栏：左菜单按钮、中英文标题、右按钮
 */
public class HeadView extends LinearLayout {
	private Button leftButton, rightButton;
	private TextView txtChinaTitle, txtEnglishTitle;

	public HeadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		if (getBackground() == null) {
			setBackgroundResource(R.drawable.headview_bg);
		}
		LayoutInflater.from(context).inflate(R.layout.plug_head, this);
		leftButton = (Button) findViewById(R.id.btn_plug_leftmenu);
		rightButton = (Button) findViewById(R.id.btn_plug__rightmenu);
		txtChinaTitle = (TextView) findViewById(R.id.txt_china_title);
		txtEnglishTitle = (TextView) findViewById(R.id.txt_english_title);
		// 默认：左按钮开关左菜单，右按钮开关右面板
		leftButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				SlidingView sliding = findSlidingView();
				if (sliding != null) {
					sliding.showLeftOrMain();
				}
			}
		});
		rightButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				SlidingView sliding = findSlidingView();
				if (sliding != null) {
					sliding.showRightOrMain();
				}
			}
		});
	}

	/** 标签页里的界面挂在 TabActivity 的 SlidingView 之下 */
	private SlidingView findSlidingView() {
		ViewParent p = getParent();
		while (p != null && !(p instanceof SlidingView)) {
			p = p.getParent();
		}
		return (SlidingView) p;
	}

	public void setTitle(String title, String englishTitle) {
		txtChinaTitle.setText(title);
		txtEnglishTitle.setText(englishTitle);
		txtEnglishTitle.setVisibility(englishTitle == null ? View.GONE : View.VISIBLE);
	}

	public void setChineseTitle(String title) {
		setTitle(title, null);
	}

	public void showLeftMenu() {
		leftButton.setVisibility(View.VISIBLE);
		rightButton.setVisibility(View.INVISIBLE);
	}

	public void showBothMenu() {
		leftButton.setVisibility(View.VISIBLE);
		rightButton.setVisibility(View.VISIBLE);
	}

	public void setRightButtonText(String text) {
		rightButton.setText(text);
	}

	public void updateRightStyle(int resId) {
		setIcon(rightButton, resId);
	}

	public Button getLeftButton(int resId) {
		setIcon(leftButton, resId);
		return leftButton;
	}

	/** 图标按钮：背景为图标，文字为同名字符串 head_word_<图标名>（没有则为空） */
	private void setIcon(Button button, int resId) {
		int word = getResources().getIdentifier("head_word_" + getResources().getResourceEntryName(resId),
				"string", getContext().getPackageName());
		button.setText(word != 0 ? getResources().getString(word) : "");
		button.setBackgroundResource(resId);
	}

	public Button getRightButton(int resId) {
		updateRightStyle(resId);
		return rightButton;
	}
}
