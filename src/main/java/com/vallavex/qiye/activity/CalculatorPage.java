/*
 * Works out what a car costs from a bare price the user types, either paid in full or through an
 * equal-instalment loan. Every input change (the price text, the payment radio group, the
 * down-payment and term dialogs) and every return to the page calls showSums. showSums rereads
 * every input and rewrites all result views, so no totals are kept between calls. Necessary spend
 * and insurance come from static methods of NeedSpendPage and InsurancePage, and the insurance sum
 * depends on choices InsurancePage keeps in static fields. A background thread may replace the
 * shared Constant.caculation rates and then triggers one more recompute.
 */
package com.vallavex.qiye.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.vallavex.qiye.model.Caculation;
import com.vallavex.qiye.syzx.R;
import com.vallavex.qiye.util.CommonTool;
import com.vallavex.qiye.util.Constant;
import com.vallavex.qiye.util.DealDataTool;
import com.vallavex.qiye.view.CaculatorDialog;
import com.vallavex.qiye.view.HeadView;

/**
 * 购车计算器：输入裸车价格，全款或贷款，计算必要花费、商业保险和总花费
 */
public class CalculatorPage extends BaseActivity {
	private EditText barePrice;
	private RadioButton fullAmount;
	/** 所选首付比例（Constant.mPaymentProportionData 的下标）和贷款年限（Constant.caculation.years 的下标） */
	private int proportionPick = 0;
	private int periodPick = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calculator_page);
		super.setMenuTitle(getString(R.string.calculator_title));
		HeadView headView = (HeadView) findViewById(R.id.layout_nav);
		headView.setTitle(menuName, "Calculator");
		headView.showLeftMenu();
		barePrice = (EditText) findViewById(R.id.barePrice);
		// Recomputes after every edit, so the totals follow the text as it is typed.
		barePrice.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
				showSums();
			}
		});
		fullAmount = (RadioButton) findViewById(R.id.fullAmount);
		((RadioGroup) fullAmount.getParent()).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				showSums();
			}
		});
		// 必要花费明细和商业保险页面，未输入价格时显示 0 元的页面
		View.OnClickListener openPage = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// One listener serves both buttons: the clicked view's id picks the target page,
				// and the current price goes along as the int extra BARE_PRICE.
				Intent intent = new Intent(CalculatorPage.this,
						v.getId() == R.id.needSpendButton ? NeedSpendPage.class : InsurancePage.class);
				intent.putExtra("BARE_PRICE", price());
				startActivity(intent);
			}
		};
		findViewById(R.id.needSpendButton).setOnClickListener(openPage);
		findViewById(R.id.insuranceButton).setOnClickListener(openPage);
		findViewById(R.id.paymentProportionButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CaculatorDialog.show(CalculatorPage.this, getString(R.string.calculator_payment_proportion_title_text),
						Constant.mPaymentProportionData, new CaculatorDialog.OnListItemClickListener() {
							public void onListItemClick(int position) {
								proportionPick = position;
								showSums();
							}
						});
			}
		});
		findViewById(R.id.paymentPeriodButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CaculatorDialog.show(CalculatorPage.this, getString(R.string.calculator_payment_period_title_text),
						Constant.caculation.years, new CaculatorDialog.OnListItemClickListener() {
							public void onListItemClick(int position) {
								periodPick = position;
								showSums();
							}
						});
			}
		});
		// Fetching and parsing run off the UI thread, and only the view update is posted back with
		// runOnUiThread, because showSums touches views.
		new Thread() {
			public void run() {
				// 服务器的计算参数能解析时，替换保存的一份（LoadImage 写入的偏好）和 Constant.caculation，否则保留原来的
				String json = DealDataTool.getCaculationJsonData(CalculatorPage.this);
				Caculation caculation = json == null ? null : DealDataTool.getCaculationFromJsonData(json);
				if (caculation != null) {
					CommonTool.setGlobal("Caculation", "caculation_json", json, CalculatorPage.this);
					Constant.caculation = caculation;
					runOnUiThread(new Runnable() {
						public void run() {
							showSums();
						}
					});
				}
			}
		}.start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 从商业保险页面回来时更新合计
		showSums();
	}

	/**
	 * An empty or all-space field gives 0, which makes the other pages show zero amounts.
	 */
	private int price() {
		String price = barePrice.getText().toString().trim();
		return price.length() > 0 ? Integer.parseInt(price) : 0;
	}

	private void setMoney(int id, long yuan) {
		((TextView) findViewById(id)).setText(yuan + "元");
	}

	private void showSums() {
		int price = price();
		boolean full = fullAmount.isChecked();
		int needSpend = NeedSpendPage.needSpend(price);
		int insurance = InsurancePage.sum(price);
		int fullSum = price + needSpend + insurance;
		setMoney(R.id.needSpend, needSpend);
		setMoney(R.id.insurance, insurance);
		setMoney(R.id.fullAmountSum, fullSum);
		// Full payment shows only the full-sum row, and loan mode shows the proportion, term and
		// credit rows instead; the loan figures below are computed and written in both modes.
		findViewById(R.id.fullAmountC).setVisibility(full ? View.VISIBLE : View.GONE);
		findViewById(R.id.paymentProportionC).setVisibility(full ? View.GONE : View.VISIBLE);
		findViewById(R.id.paymentPeriodC).setVisibility(full ? View.GONE : View.VISIBLE);
		findViewById(R.id.creditC).setVisibility(full ? View.GONE : View.VISIBLE);

		// 贷款：等额本息，贷款额 = 裸车价 × (1 - 首付比例)，按所选年限的月利率分 年数 × 12 个月还清
		periodPick = Math.min(periodPick, Constant.caculation.years.length - 1);
		((TextView) findViewById(R.id.paymentProportionTextView)).setText(Constant.mPaymentProportionData[proportionPick]);
		((TextView) findViewById(R.id.paymentPeriodTextView)).setText(Constant.caculation.years[periodPick]);
		// periodPick is clamped first because a newer Constant.caculation may list fewer terms.
		// Example: price 100000 with a 30% down payment gives down 30000 and loan 70000.
		int down = (int) Math.round(price * Constant.mIntPaymentProportionData[proportionPick]);
		int loan = price - down;
		// Every non-digit is stripped before parsing, so a term label of 3年 yields 3 and 36
		// months.
		int months = 12 * Integer.parseInt(Constant.caculation.years[periodPick].replaceAll("\\D", ""));
		double rate = Constant.caculation.month_rates[periodPick];
		double grow = Math.pow(1 + rate, months);
		// Example: loan 70000, monthly rate 0.005 and 36 months give grow ≈ 1.19668, so the
		// payment is 70000 × 0.005 × 1.19668 / 0.19668 ≈ 2129.5, rounded to 2130.
		long monthPayment = Math.round(loan * rate * grow / (grow - 1));
		int firstPayment = down + needSpend + insurance;
		long sumPayment = firstPayment + monthPayment * months;
		setMoney(R.id.creditSum, loan);
		setMoney(R.id.firstPayment, firstPayment);
		setMoney(R.id.monthPayment, monthPayment);
		setMoney(R.id.sumPayment, sumPayment);
		// Both sums contain needSpend and insurance, so this comes down to monthPayment × months −
		// loan; in the example that is 2130 × 36 − 70000 = 6680.
		setMoney(R.id.morePayment, sumPayment - fullSum);
	}
}
