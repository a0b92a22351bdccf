/*
 * Bottom navigation bar with two entries. Tapping one starts its activity from the bar's context;
 * for an Activity context on SDK above 4, it then applies a push-up transition through
 * AnimationModel. Both constructors inflate plug_bottom, wire the two entries and add the inflated
 * layout as the bar's child. getInst keeps one shared instance.
 */
package com.vallavex.qiye.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.vallavex.qiye.activity.QiyeMapByServerActivity;
import com.vallavex.qiye.activity.WendaQuestionListActivity;
import com.vallavex.qiye.model.AnimationModel;
import com.vallavex.qiye.syzx.R;

/**
 * @see 底部菜单项
 */
 public class BottomView  extends LinearLayout {
	private View bottomLayout;
	private Context context;
	/**
	 * Index into ids and the values set accepts; set does nothing for any other value.
	 */
	public static final int IDX_CONSOLE  = 0; 
	public static final int IDX_MAP      = 1; 

	private int ids[] = {
		R.id.layout_nav_conse,
		R.id.layout_nav_map
	};
	
	private static BottomView instance;
	/**
	 * Only the first call creates the view. Later calls ignore their context and attrs and return
	 * the view bound to the first caller's context.
	 */
	public static synchronized BottomView getInst(Context context, AttributeSet attrs) {
	  if (instance == null) {
		  instance = new BottomView(context, attrs);
	  }
	  return instance;
	}
	
	private BottomView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public BottomView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	private void init() {
		// Inflated without a parent; it is added below with full-width, wrap-height params.
		bottomLayout = LayoutInflater.from(context).inflate(R.layout.plug_bottom, null);
		//设置控制台
        LinearLayout naviConsole = (LinearLayout) bottomLayout.findViewById(ids[IDX_CONSOLE]);
        naviConsole.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
			  set(IDX_CONSOLE);
			}
		});
		//设置地图
        LinearLayout naviMap = (LinearLayout) bottomLayout.findViewById(ids[IDX_MAP]);
        naviMap.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				set(IDX_MAP);
			}
		});
        
		bottomLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT));
		addView(bottomLayout);
	}
	
	public void set(int idx) {
		switch (idx) {
		case IDX_CONSOLE:
			//Console Home
			Intent intent = new Intent();
			intent.setClass(context, WendaQuestionListActivity.class);
			context.startActivity(intent);
			// Called right after startActivity, so AnimationModel's overridePendingTransition
			// follows the launch.
			animation();
			break;
		case IDX_MAP:
			// Map Home
			Intent intentMap = new Intent();
			intentMap.setClass(context, QiyeMapByServerActivity.class);
			context.startActivity(intentMap);
			animation();
			break;
		}
	}
	
	public void animation() {
	     if(context instanceof Activity){
	    	 Activity activity = (Activity)context;
	    	 // A transition needs an Activity context, and the call is made only when SDK_INT is
	    	 // above 4.
	    	 if(Build.VERSION.SDK_INT>4) {
	    		 AnimationModel animationModel = new AnimationModel(activity);
	    		 animationModel.overridePendingTransition(R.anim.push_up_in,R.anim.push_up_out );
	    	 }
         }
	}
}
