/*
 * Runs the same load as the start screen. With nothing stored, the car-cost asset is written to
 * the global store, read back and parsed into the static Constant.caculation. The parsed rates,
 * fees, insurance tables and scratch-cover tiers are then checked against the asset's values.
 */
package com.vallavex.qiye.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.vallavex.qiye.model.Caculation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The car-cost data that the start (LoadImage) loads and the calculator rests on. */
@RunWith(RobolectricTestRunner.class)
public class CaculationDataTest {

	@Test
	public void startLoadsCarCostDataFromAsset() {
		Context c = RuntimeEnvironment.getApplication();
		// as LoadImage.caculatator(): nothing stored yet -> write the asset, then parse what is stored
		assertNull(CommonTool.getGlobal("Caculation", "caculation_json", c));
		CommonTool.writeCaculationData(c);
		String stored = CommonTool.getGlobal("Caculation", "caculation_json", c);
		assertNotNull("asset not stored (first character dropped?)", stored);
		// The parsed model goes into a static field that the calculator reads.
		Constant.caculation = DealDataTool.getCaculationFromJsonData(stored);

		Caculation k = Constant.caculation;
		assertNotNull(k);
		assertEquals(0.17, k.vat_rate, 1e-9);
		assertEquals(0.1, k.purchase_rate, 1e-9);
		assertEquals(500, k.license);
		assertEquals(480, k.vehicle);
		assertEquals(950, k.compulsory);
		assertEquals(0.2, k.non_deductible, 1e-9);
		assertEquals(50, k.person);
		// Labels and prices run in step by index: 5万 goes with 801 and 100万 with 1412.
		assertArrayEquals(new String[] { "0", "5万", "10万", "20万", "50万", "100万" }, Constant.mThridInsuranceData);
		assertArrayEquals(new int[] { 0, 801, 971, 1120, 1293, 1412 }, Constant.mIntThridInsuranceData);
		assertArrayEquals(new String[] { "不选", "国产", "进口" }, Constant.mGlassTypeData);
		assertEquals(0.0025, Constant.mIntGlassTypeData[2], 1e-9);
		assertArrayEquals(new String[] { "1年", "2年", "3年", "5年" }, k.years);
		assertEquals(0.00558, k.month_rates[3], 1e-9);
		assertEquals(4, k.scratchesS.size());
		// Index 3 is the last of the four scratch-cover tiers.
		assertEquals(20000, k.scratchesS.get(3).payout_amount);
		assertEquals("50万以上", k.scratchesS.get(3).intervals.get(2).type);
		assertEquals(2250, k.scratchesS.get(3).intervals.get(2).price);
	}
}
