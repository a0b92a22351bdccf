/*
 * Computes commercial insurance premiums from a bare price and lets the user include or exclude
 * optional covers and choose tiers. The tier choices and inclusion flags live in static arrays, so
 * they persist after the page closes and are read by sum when CalculatorPage recomputes its
 * totals. premiums derives each premium from the price, the tiers and the rates in
 * Constant.caculation. sum adds only the included premiums, and showPremiums writes both to the
 * screen after each change.
 */
package com.vallavex.qiye.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.vallavex.qiye.model.Caculation;
import com.vallavex.qiye.syzx.R;
import com.vallavex.qiye.util.CommonTool;
import com.vallavex.qiye.util.Constant;
import com.vallavex.qiye.view.CaculatorDialog;

/**
 * 商业保险：按裸车价格（int extra BARE_PRICE）计算各险种的保费，可勾选险种、选择档位，
 * 合计显示在购车计算器的商业保险一栏
 */
public class InsurancePage extends Activity {

	/** 各险种保费的 TextView，下标同 premiums() */
	private static final int[] PREMIUM_IDS = { R.id.thridInsurance, R.id.vehicleInsurance, R.id.carsPilfer,
			R.id.glassBreakage, R.id.naturalDamage, R.id.deductibleInsurance, R.id.liabilityInsurance,
			R.id.vehicleLiabilityInsurance, R.id.bodyScratches };
	/** 可勾选的险种：下标、勾选框、所在的行 */
	private static final int[][] CHECK_ITEMS = { { 1, R.id.vehicleInsuranceC, R.id.vehicleInsuranceC_container },
			{ 2, R.id.carsPilferC, R.id.carsPilferC_container }, { 4, R.id.naturalDamageC, R.id.naturalDamageC_container },
			{ 5, R.id.deductibleInsuranceC, R.id.deductibleInsuranceC_container },
			{ 6, R.id.liabilityInsuranceC, R.id.liabilityInsuranceC_container },
			{ 7, R.id.vehicleLiabilityInsuranceC, R.id.vehicleLiabilityInsuranceC_container } };

	/** 所选档位：第三者责任险、玻璃类型、划痕赔付额，是 Constant 里对应数组的下标（0 为不投保） */
	static int[] picks = { 1, 0, 0 };
	/** 各险种是否计入合计（只有勾选的险种会改变） */
	static boolean[] checked = { true, true, true, true, true, true, true, true, true };

	private int barePrice;

	/** 各险种的保费；未输入价格时全为 0，同必要花费 */
	static int[] premiums(int price) {
		int[] premium = new int[PREMIUM_IDS.length];
		if (price <= 0) {
			return premium;
		}
		Caculation caculation = Constant.caculation;
		premium[0] = Constant.mIntThridInsuranceData[picks[0]];
		premium[1] = (int) Math.round(price * caculation.loss);
		premium[2] = (int) Math.round(price * caculation.pilfer);
		premium[3] = (int) Math.round(price * Constant.mIntGlassTypeData[picks[1]]);
		premium[4] = (int) Math.round(price * caculation.nature);
		// The deductible waiver applies the ratio to the third-party premium plus the vehicle-loss
		// premium, the latter only while that cover is ticked. For example, third party 1000,
		// vehicle loss 2000 and a ratio of 0.2 give 600, or 200 with vehicle loss unticked.
		premium[5] = (int) Math.round(((checked[1] ? premium[1] : 0) + premium[0]) * caculation.non_deductible);
		// 司机责任险 = 裸车价 × iability（费率）；车上人员责任险取 person，作为一个座位的固定保费
		premium[6] = (int) Math.round(price * caculation.iability);
		premium[7] = caculation.person;
		// 划痕险：所选赔付额在裸车价区间（30万以下、30-50万、50万以上）的价格
		premium[8] = picks[2] == 0 ? 0
				: caculation.scratchesS.get(picks[2] - 1).intervals.get(price < 300000 ? 0 : price <= 500000 ? 1 : 2).price;
		// The scratch premium above uses row picks[2] − 1 because tier 0 means none; the interval
		// test puts exactly 300000 and 500000 both in the middle interval and 500001 in the top
		// one.
		return premium;
	}

	/** 商业保险合计 */
	static int sum(int price) {
		// Premiums are recomputed from the current static choices rather than cached, so the
		// calculator sees the latest ticks and tiers. Indexes 0, 3 and 8 have no tick box and are
		// never changed by this page, so they are always counted here.
		int[] premium = premiums(price);
		int sum = 0;
		for (int i = 0; i < premium.length; i++) {
			sum += checked[i] ? premium[i] : 0;
		}
		return sum;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.insurance_page);
		barePrice = getIntent().getIntExtra("BARE_PRICE", 0);
		((TextView) findViewById(R.id.barePriceL)).setText(barePrice + "元");
		findViewById(R.id.btn_nav_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				CommonTool.closeAnimation(InsurancePage.this);
			}
		});
		// Each box is restored from the static flag before its listener is set, so restoring fires
		// no callback; tapping anywhere on the row toggles the box, which runs that same listener.
		for (final int[] item : CHECK_ITEMS) {
			final CheckBox box = (CheckBox) findViewById(item[1]);
			box.setChecked(checked[item[0]]);
			box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					checked[item[0]] = isChecked;
					showPremiums();
				}
			});
			findViewById(item[2]).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					box.toggle();
				}
			});
		}
		pickOnClick(R.id.thridInsuranceB, R.string.calculator_thrid_insurance_text, 0);
		pickOnClick(R.id.glassBreakageB, R.string.calculator_glass_type_text, 1);
		pickOnClick(R.id.bodyScratchesB, R.string.calculator_body_scratches_text, 2);
		showPremiums();
	}

	/** 点击按钮时从 Constant 的数组里选择档位 which */
	private void pickOnClick(int buttonId, final int titleId, final int which) {
		findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CaculatorDialog.show(InsurancePage.this, getString(titleId), items(which),
						new CaculatorDialog.OnListItemClickListener() {
							@Override
							public void onListItemClick(int position) {
								// The position indexes the array the dialog listed, which is the
								// same Constant array premiums reads the tier from.
								picks[which] = position;
								showPremiums();
							}
						});
			}
		});
	}

	/**
	 * Any value of which other than 0 or 1 yields the scratch list.
	 */
	private static String[] items(int which) {
		return which == 0 ? Constant.mThridInsuranceData : which == 1 ? Constant.mGlassTypeData
				: Constant.mBodyScratchesData;
	}

	/**
	 * Each premium is shown even when its cover is unticked; only the sum line leaves unticked
	 * covers out.
	 */
	private void showPremiums() {
		int[] premium = premiums(barePrice);
		for (int i = 0; i < premium.length; i++) {
			((TextView) findViewById(PREMIUM_IDS[i])).setText(premium[i] + "元");
		}
		((TextView) findViewById(R.id.thridInsuranceTip)).setText(items(0)[picks[0]]);
		((TextView) findViewById(R.id.glassBreakageTip)).setText(items(1)[picks[1]]);
		((TextView) findViewById(R.id.bodyScratchesTip)).setText(items(2)[picks[2]]);
		((TextView) findViewById(R.id.sum)).setText(sum(barePrice) + "元");
	}
}
