/*
 * Shows the required costs of buying a car from a bare price passed as the "BARE_PRICE" int extra:
 * a purchase tax plus three fixed amounts from Constant.caculation, and their total. initUI finds
 * the views before initData fills them. The gesture detector is created lazily in onResume or
 * onTouchEvent and dropped in onStop, and touches are passed to an OverrideGestureListener.
 */
package com.vallavex.qiye.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.vallavex.qiye.syzx.R;
import com.vallavex.qiye.util.CommonTool;
import com.vallavex.qiye.util.Constant;
import com.vallavex.qiye.util.OverrideGestureListener;

import java.math.BigDecimal;

public class NeedSpendPage extends Activity {
	
	private TextView mSum;
	
	private TextView mPurchaseTax;
	
	private TextView licenseFee;
	
	private TextView travelFee;
	
	private TextView trafficInsurance;
	
	private Button btnBack;
	
	private GestureDetector mGestureDetector;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.need_spend_page);
		initUI();
		initData();
	}
	
	@Override
	protected void onResume() {
		if(mGestureDetector == null) {
			mGestureDetector = new GestureDetector(new OverrideGestureListener(this));
		}
		super.onResume();
	}
	
	@Override
	protected void onStop() {
		mGestureDetector = null;
		super.onStop();
	}
	
	private void initData() {
		int barePrice = getIntent().getIntExtra("BARE_PRICE", 0);
		// A missing extra defaults to 0, so any price of zero or below shows zeros everywhere.
		if(barePrice > 0) {
			mPurchaseTax.setText(purchaseTax(barePrice) + "元");
			// 所需总费用
			licenseFee.setText(Constant.caculation.license + "元");
			travelFee.setText(Constant.caculation.vehicle + "元");
			trafficInsurance.setText(Constant.caculation.compulsory + "元");
			mSum.setText(String.valueOf(needSpend(barePrice)));
		} else {
			mPurchaseTax.setText("0元");
			mSum.setText("0");
			licenseFee.setText("0元");
			travelFee.setText("0元");
			trafficInsurance.setText("0元");
		}
	}
	
	/**
	 * 车辆购置税的计算
	 * 公式 x/（1+增值税率）×购置税率，比率取自Constant.caculation
	 */
	static int purchaseTax(int barePrice) {
		// BigDecimal rounds half up to whole yuan; an unrounded 8547.5 becomes 8548.
		return new BigDecimal(barePrice / (1 + Constant.caculation.vat_rate) * Constant.caculation.purchase_rate)
				.setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
	}

	/** 必要花费：购置税、上牌费用、车船使用税、交强险之和，未输入价格时为 0 */
	static int needSpend(int barePrice) {
		// Returns 0 for a non-positive price, matching the zero branch in initData.
		return barePrice > 0 ? purchaseTax(barePrice) + Constant.caculation.license + Constant.caculation.vehicle
				+ Constant.caculation.compulsory : 0;
	}

	public void initUI() {
		initViewNar();
		mSum = (TextView) findViewById(R.id.sum);
		mPurchaseTax = (TextView) findViewById(R.id.purchaseTax);
		licenseFee = (TextView) findViewById(R.id.licenseFee);
		travelFee = (TextView) findViewById(R.id.travelFee);
		trafficInsurance = (TextView) findViewById(R.id.trafficInsurance);
		btnBack = (Button) findViewById(R.id.btn_nav_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				CommonTool.closeAnimation(NeedSpendPage.this);
			}
		});
	}
	
	private void initViewNar() {
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The detector may be null after onStop until onResume runs again, so it is recreated here
		// before use.
		if(mGestureDetector == null) {
			mGestureDetector = new GestureDetector(new OverrideGestureListener(this));
		}
		return mGestureDetector.onTouchEvent(event);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the page with the close animation, and the event is still passed on to the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			CommonTool.closeAnimation(this);
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
