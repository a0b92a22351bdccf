/*
 * Runs the first step of password recovery: it reads and checks a phone number, then opens
 * FindPwd02Activity with that number in the "TEL" extra. A number passed in under "TEL" prefills
 * the input field. Before starting the second step, it stores itself in
 * LoginConstant.mFindPwd01Activity; the second step finishes it through that field after a
 * successful change. Leaving through the back button or key clears
 * LoginConstant.mRegisterForPhoneActivity and finishes this screen with CommonTool's closing
 * animation.
 */
package com.vallavex.qiye.activity.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.vallavex.qiye.syzx.R;
import com.vallavex.qiye.util.CommonTool;
import com.vallavex.qiye.util.OverrideGestureListener;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 忘记密码第一步 输入手机号码
 */

public class FindPwd01Activity extends Activity implements View.OnClickListener {
	/*
	 * 手势处理
	 */
	private GestureDetector mGestureDetector = null;
	/**
	 * Holds the number received from the caller, then the last trimmed input. It is reset to null
	 * when the format check fails.
	 */
	private String phoneTel = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_findpwd_01);
		// Null when the caller passed no "TEL" extra; initAll then leaves the field empty.
		phoneTel = getIntent().getStringExtra("TEL");
		initAll();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mGestureDetector == null) {
			// Created lazily here and nulled in onDestroy. onTouchEvent dereferences it without a
			// check, so it must exist before any touch arrives.
			mGestureDetector = new GestureDetector(new OverrideGestureListener(
					this));
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mGestureDetector = null;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_findpwd_01_btn_back:
			closeActivity();
			break;
		case R.id.login_findpwd_01_btn_next:
			EditText et_Tel = (EditText) findViewById(R.id.login_findpwd_01_et_tel);
			// The value is trimmed before both checks, so surrounding spaces neither make it
			// non-empty nor break the pattern match.
			phoneTel = et_Tel.getText().toString().trim();
			if (CommonTool.isEmpty(phoneTel)) {
				CommonTool.showToastTip(this.getApplicationContext(), LoginConstant.TEL_TOAST_01);
				break;
			}
			// matches() tests the whole string against LoginConstant.strPhone. For example,
			// "13812345678" passes, while "12812345678" (second digit 2) or a ten-digit value
			// fails.
			Pattern regex = Pattern.compile(LoginConstant.strPhone);
			Matcher matcher = regex.matcher(phoneTel);
			if (!matcher.matches()) {
				CommonTool.showToastTip(this.getApplicationContext(), LoginConstant.TEL_TOAST_02);
				phoneTel = null;
				break;
			}
			// Registered only once the number is valid, just before the second step starts.
			LoginConstant.mFindPwd01Activity = this;
			Intent mIntent = new Intent();
			mIntent.putExtra("TEL", phoneTel);
			mIntent.setClass(this, FindPwd02Activity.class);
			startActivity(mIntent);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return mGestureDetector.onTouchEvent(event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// closeActivity finishes the screen, and super.onKeyDown still receives the key
		// afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			closeActivity();
		}
		return super.onKeyDown(keyCode, event);
	}

	// 初始化
	private void initAll() {
		initView(R.id.login_findpwd_01_btn_back);
		initView(R.id.login_findpwd_01_btn_next);
		if (phoneTel != null) {
			EditText et_Tel = (EditText) findViewById(R.id.login_findpwd_01_et_tel);
			et_Tel.setText(phoneTel);
		}
	}

	// 设置控件
	private void initView(int id) {
		View view = findViewById(id);
		view.setOnClickListener(this);
	}

	/**
	 * 关闭Activity
	 */
	private void closeActivity() {
		// Only clears the shared reference; it does not finish that activity.
		if (LoginConstant.mRegisterForPhoneActivity != null) {
			LoginConstant.mRegisterForPhoneActivity = null;
		}
		finish();
		CommonTool.closeAnimation(this);
	}

}
