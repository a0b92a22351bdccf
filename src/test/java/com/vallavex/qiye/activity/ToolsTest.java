package com.vallavex.qiye.activity;

import static com.vallavex.qiye.activity.ScreenSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.vallavex.qiye.syzx.R;
import com.vallavex.qiye.util.CommonTool;
import com.vallavex.qiye.util.Constant;
import com.vallavex.qiye.util.DealDataTool;
import com.vallavex.qiye.view.PullToRefreshListView;
import com.vallavex.qiye.view.SlidingView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.ReplacementServer;

/** Jobs 26 (car cost calculator) and 27 (common phones), as menu 1102 and 1103 open them. */
@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

	@BeforeClass
	public static void server() {
		ReplacementServer.ensureStarted();
	}

	@Before
	public void shell() {
		TabActivity.slidingView = new SlidingView(RuntimeEnvironment.getApplication(), 480, 800);
	}

	/** the costs page that the calculator opens for a typed price */
	static Activity costs(Activity calc, String price) {
		((EditText) calc.findViewById(R.id.barePrice)).setText(price);
		calc.findViewById(R.id.needSpendButton).performClick();
		Intent next = shadowOf(calc).getNextStartedActivity();
		assertEquals(NeedSpendPage.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(NeedSpendPage.class, next).setup().get();
	}

	@Test
	public void calculatorShowsPurchaseTaxFeesAndTotal() {
		// the car-cost data as the start (LoadImage) loads it from caculation.txt
		Context c = RuntimeEnvironment.getApplication();
		CommonTool.writeCaculationData(c);
		Constant.caculation = DealDataTool.getCaculationFromJsonData(CommonTool.getGlobal("Caculation", "caculation_json", c));
		Activity calc = Robolectric.buildActivity(CalculatorPage.class, tab(CalculatorPage.class, "购车计算", "1102")).setup().get();

		Activity zero = costs(calc, "");
		assertEquals("0元", text(zero, R.id.purchaseTax));
		assertEquals("0元", text(zero, R.id.licenseFee));
		assertEquals("0", text(zero, R.id.sum));

		// 150000 / (1 + 0.17) * 0.1 = 12820.5 -> 12821; + 500 + 480 + 950
		Activity a = costs(calc, "150000");
		assertEquals("12821元", text(a, R.id.purchaseTax));
		assertEquals("500元", text(a, R.id.licenseFee));
		assertEquals("480元", text(a, R.id.travelFee));
		assertEquals("950元", text(a, R.id.trafficInsurance));
		assertEquals("14751", text(a, R.id.sum));
	}

	@Test
	public void commonPhonesListInsurersAndCallOne() throws Exception {
		Activity a = Robolectric.buildActivity(CarPhonesActivity.class, tab(CarPhonesActivity.class, "常用电话", "1103")).setup().get();
		final ListView list = ((PullToRefreshListView) a.findViewById(R.id.carphone_listview1)).getRefreshableView();
		until(() -> list.getAdapter().getCount() == 6);
		TextView name = (TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.carphone_item_name);
		assertEquals("太平洋保险", name.getText().toString());
		assertEquals("95500", ((TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.carphone_item_tel)).getText().toString());

		list.performItemClick(null, 2, 2);
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("是否拨付太平洋保险的电话", shadowOf(d).getMessage().toString());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent call = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:95500", call.getDataString());
	}
}
