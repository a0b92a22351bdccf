/*
 * Shows a screen where the user picks phone or email registration and opens the matching
 * registration screen. initAll attaches this activity's onClick to the back, phone and email
 * views. Picking a method stores this instance in LoginConstant.mRegisterControlActivity so the
 * registration screen can finish it later. onDestroy clears that static reference. Touch events go
 * to a gesture detector that onResume creates.
 */
package com.vallavex.qiye.activity.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.vallavex.qiye.syzx.R;
import com.vallavex.qiye.util.CommonTool;
import com.vallavex.qiye.util.OverrideGestureListener;

/**
 * 注册模块中间页（选择邮箱或者手机注册）
 */
public class RegisterControlActivity extends Activity implements View.OnClickListener
{
	/**
	 * 用来监听手势
	 */
	private GestureDetector mGestureDetector = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_register_control);

		initAll();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		if (mGestureDetector == null)
		{
			// Created only once per instance, because onResume runs on every return to this
			// screen; onDestroy sets it back to null.
			mGestureDetector = new GestureDetector(new OverrideGestureListener(this));
		}
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		mGestureDetector = null;
		// Cleared only if the reference still points to this instance, so a reference held by
		// another instance is left in place.
		if (LoginConstant.mRegisterControlActivity == this)
		{
			LoginConstant.mRegisterControlActivity = null;
		}
	}

	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.login_register_control_btn_back:
				finish();
				CommonTool.closeAnimation(this);
				break;
			case R.id.login_register_control_phone:
				gotoAnotherActivity(RegisterForPhoneActivity.class);
				break;
			case R.id.login_register_control_email:
				gotoAnotherActivity(RegisterForEmailActivity.class);
				break;
			default:
				break;
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Returns the detector's result, so a touch the detector does not consume is reported as
		// unhandled.
		return mGestureDetector.onTouchEvent(event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// 返回键结束当前的Activity
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			finish();
			CommonTool.closeAnimation(this);
		}
		// The key event is passed to the default handling in every case, including after the back
		// key has already finished the screen.
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 全部初始化（设置点击事件）
	 */
	private void initAll()
	{
		initView(R.id.login_register_control_btn_back);
		initView(R.id.login_register_control_phone);
		initView(R.id.login_register_control_email);
	}

	/**
	 * 设置点击事件
	 * 
	 * @param id
	 */
	private void initView(int id)
	{
		// Each id must exist in login_register_control; otherwise findViewById returns null and
		// the next line throws.
		View view = findViewById(id);
		view.setOnClickListener(this);
	}

	/**
	 * 跳转到指定页面
	 * 
	 * @param c
	 */
	private void gotoAnotherActivity(Class<?> c)
	{
		// 用LoginConstant来保存Activity实例,方便在注册成功之后关闭自身
		LoginConstant.mRegisterControlActivity = this;
		// The static reference is set before the next screen starts, so it is already in place
		// when that screen finishes this one after a successful registration.
		Intent mIntent = new Intent();
		mIntent.setClass(this, c);
		startActivity(mIntent);
	}
}
