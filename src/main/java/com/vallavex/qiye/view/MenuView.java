/*
 * Builds a side menu from the menu groups and child lists held by the application object, and
 * launches an Activity when an entry is tapped. The constructor inflates the menu layout, reads
 * both lists and calls initWidget, which adds one row per entry to a vertical container. Each
 * entry's code is looked up in a static table of Activity classes, and the tapped entry's name
 * travels as the "name" extra. Callers place the view returned by getView and hand in a
 * SlidingView, which onClick uses to switch panels.
 */
package com.vallavex.qiye.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallavex.qiye.activity.About;
import com.vallavex.qiye.activity.ArticleListActivity;
import com.vallavex.qiye.activity.BookQiyeActivity;
import com.vallavex.qiye.activity.BranchStoreListActivity;
import com.vallavex.qiye.activity.CalculatorPage;
import com.vallavex.qiye.activity.CarPhonesActivity;
import com.vallavex.qiye.activity.EnterpriseIntroActivity;
import com.vallavex.qiye.activity.EnterpriseQualificationActivity;
import com.vallavex.qiye.activity.EnterpriseTelPageActivity;
import com.vallavex.qiye.activity.IndexActivity;
import com.vallavex.qiye.activity.LoginActivity;
import com.vallavex.qiye.activity.QiyeMapByServerActivity;
import com.vallavex.qiye.activity.VipActivity;
import com.vallavex.qiye.activity.WeatherActivity;
import com.vallavex.qiye.activity.WendaQuestionListActivity;
import com.vallavex.qiye.menu.MenuModle;
import com.vallavex.qiye.syzx.R;
import com.vallavex.qiye.util.ApplicationEx;
import com.vallavex.qiye.util.CommonTool;
import com.welnetro.share.MoreActivity;

import java.util.HashMap;
import java.util.List;

public class MenuView implements View.OnClickListener {

	/**
	 * Maps menu codes to the Activity each one opens; a code missing from the table, or one mapped
	 * to null, makes its button do nothing when tapped.
	 */
	private static final HashMap<String, Class> activityMap = new HashMap<String, Class>() {
		{
			put("100", IndexActivity.class);// 首页
			put("200", ArticleListActivity.class);// 新闻资讯
			put("300", QiyeMapByServerActivity.class);// 附近企业
			put("401", WendaQuestionListActivity.class);// 问答交流
			put("402", BookQiyeActivity.class);// 预约企业
			put("403", EnterpriseTelPageActivity.class);// 企业电话本
			put("501", EnterpriseIntroActivity.class);// 企业介绍
			put("502", BranchStoreListActivity.class);// 分店
			put("503", EnterpriseQualificationActivity.class);// 企业资质
			put("600", VipActivity.class);// VIP认证
			put("700", LoginActivity.class);// 登录
			// Keeps "800" in the table with no class, so the null check in the click handlers
			// leaves this entry without a launch.
			put("800", null);// 登出
			put("900", About.class);// 关于
			put("1000", MoreActivity.class);// 分享
			put("1101",WeatherActivity.class);// 周边天气
			put("1102",CalculatorPage.class);// 实用工具
			put("1103",CarPhonesActivity.class);// 车圈
		}
	};
	LinearLayout mLinearLayout = null;
	
	private SlidingView slidingView = null;
	
	/**
	 * Compared with the tapped view's id in onClick to decide whether to toggle the sliding panel.
	 */
	private int currentButtonId = 0;  //记录选择的button的id
	
	Activity mContext; // 上下文，展示该view的Activity对象，在构造函数中，由调用者传递过来
	LayoutInflater mInflater; // LayoutInflater，用于转换menu设计的xml文件
	List<MenuModle> menuGroup = null;
	List<List<MenuModle>> menuChild = null;
	View menuView;

	/**
	 * Reads the menu lists from ApplicationEx, so getApplication() must return that class or the
	 * cast throws.
	 */
	public MenuView(Activity context) { // 构造函数，传递参数为展示该view的Activity对象
		mContext = context;
		mInflater = LayoutInflater.from(context);// 解析获得LayoutInflater对象
		menuView = mInflater.inflate(R.layout.public_menu, null);
		ApplicationEx app = (ApplicationEx) mContext.getApplication();
		menuGroup = app.getMenuGroup();
		menuChild = app.getMenuChild();
		initWidget();
	}

	/**
	 * menuChild is read with the same index as menuGroup, so it must have at least as many slots
	 * as there are groups.
	 */
	private void initWidget() {
		mLinearLayout = (LinearLayout) menuView.findViewById(R.id.public_menu_layout_parents);
		int groupSize = menuGroup.size();
		for (int i = 0; i < groupSize; i++) {
			final MenuModle groupModle = menuGroup.get(i);
			List<MenuModle> childList = menuChild.get(i);
			// A fallback button id per group, for example 5002 for the third group (i = 2).
			int id = i + 5000;
			// A group with children becomes a text header followed by one button per child. A
			// group whose child list is null or empty becomes a single button itself.
			if (childList != null && childList.size() > 0) {
				View view = mInflater.inflate(R.layout.menucontrol_list_group_layout, null);
				TextView text = (TextView) view
						.findViewById(R.id.menucontrol_list_group_layout_text);
				ImageView groupIcon = (ImageView) view
						.findViewById(R.id.menucontrol_list_group_layout_iv);
				text.setText(groupModle.getName());

				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
				mLinearLayout.addView(view);

				int childSize = childList.size();
				for (int j = 0; j < childSize; j++) {
					final MenuModle childModle = childList.get(j);
					LinearLayout viewChild = (LinearLayout) mInflater.inflate(
							R.layout.menucontrol_list_child, null);
					// The button is expected to be the first child of the inflated row layout.
					Button button = (Button) viewChild.getChildAt(0);
					// Type 1 entries use their trimmed code as the button id, so " 403 " gives id
					// 403. A non-numeric code throws NumberFormatException. Other children share
					// their group's fallback id.
					if (childModle.getType() == 1) {
						button.setId(Integer.parseInt(childModle.getCode()
								.trim()));
					} else {
						button.setId(id);
					}

					button.setText(childList.get(j).getName());
					button.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Looks up the child's code when tapped, so "401" opens the question
							// list while an unmapped code does nothing.
							if (activityMap.get(childModle.getCode()) != null) {
								Intent intent = new Intent();
								intent.setClass(
										mContext,
										activityMap.get(childModle
												.getCode()));
								intent.putExtra("name", childModle.getName());
								mContext.startActivity(intent);
							}
						}
					});
					mLinearLayout.addView(viewChild);
				}
			} else {
				LinearLayout viewGroup = (LinearLayout) mInflater.inflate(
						R.layout.menucontrol_list_group, null);

				Button button = (Button) viewGroup.getChildAt(0);
				// Uses the same id rule as child buttons, here applied to the group entry itself.
				if (groupModle.getType() == 1) {
					button.setId(Integer
							.parseInt(groupModle.getCode().trim()));
				} else {
					button.setId(id);
				}
				button.setText(groupModle.getName());
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (activityMap.get(groupModle.getCode()) != null) {
							Intent intent = new Intent();
							intent.setClass(mContext,
									activityMap.get(groupModle
											.getCode()));
							intent.putExtra("name", groupModle.getName());
							mContext.startActivity(intent);
						}
					}
				});
				mLinearLayout.addView(viewGroup);
			}
		}
	}

	public View getView() {
		return menuView;
	}

	/**
	 * Finds a view inside the menu by id and routes its taps to this class's onClick.
	 */
	private View initView(int id) {
		View view = menuView.findViewById(id);
		view.setOnClickListener(this);
		return view;
	}

	public void changeLoginText() {
	}

	public void setSlidingView(SlidingView slidingView) {
		this.slidingView = slidingView;
	}
	
	public void setCurrentButtonId(int id)
	{
	}
	
	/**
	 * Expands a section by showing the view with the given id and pointing its arrow icon down.
	 * Both ids must exist in the menu layout, or a NullPointerException follows.
	 */
	public void setLayoutVisiable(int ivId,int id)
	{
		View view = menuView.findViewById(id);
		ImageView iv = (ImageView)menuView.findViewById(ivId);
		iv.setImageResource(R.drawable.arrow_blue_down);
		view.setVisibility(View.VISIBLE);
	}

	/**
	 * Tapping the view whose id equals currentButtonId toggles the SlidingView, so setSlidingView
	 * must have been called before then.
	 */
	@Override
	public void onClick(View v) {
		if(currentButtonId==v.getId())
		{
			slidingView.showLeftOrMain();
		}
	}

	/**
	 * Collapses a section, undoing setLayoutVisiable by hiding the view and pointing the arrow
	 * right.
	 */
	private void closeParents(View view, ImageView iv) {
		view.setVisibility(View.GONE);
		iv.setImageResource(R.drawable.arrow_blue_right);
	}

	/**
	 * On confirm, removes five stored keys under the "User" group, flags the index page for
	 * refresh and then calls changeLoginText. Cancel only dismisses the dialog.
	 */
	private void showCancelDialog() {
		String message = "确定要注销";

		AlertDialog.Builder mDialog = new AlertDialog.Builder(mContext);
		mDialog.setTitle("提示");
		mDialog.setMessage(message);
		mDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				CommonTool.removeGlobal("User", "hduser", mContext);
				CommonTool.removeGlobal("User", "userNick", mContext);
				CommonTool.removeGlobal("User", "userEmail", mContext);
				CommonTool.removeGlobal("User", "userId", mContext);
				CommonTool.removeGlobal("User", "userIden", mContext);
				CommonTool.setIsRefreshIndex(true, mContext);
				changeLoginText();
			}
		});
		mDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		mDialog.create().show();
	}

	public void alertExit(final Activity activity) {
	}

}
