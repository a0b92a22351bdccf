/*
 * Covers the car cost calculator and the common phones list opened from menus 1102 and 1103.
 * calculator() writes the asset's factors into storage and loads them into the static
 * Constant.caculation. It then opens CalculatorPage and waits until the server's factors replace
 * them: loss moves from 0.0109 to 0.0095, and later figures are computed with the server's values.
 * costs opens the costs page for a typed price, and pick chooses a row in a list dialog. The
 * calculator's totals are read after the costs and insurance pages report back. The phone tests
 * load six entries, confirm a call dialog, and replay a pull-to-refresh whose reload work is held
 * back until a touch on a row has been canceled.
 */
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
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.view.View;

import com.vallavex.qiye.syzx.R;
import com.vallavex.qiye.util.CommonTool;
import com.vallavex.qiye.util.Constant;
import com.vallavex.qiye.util.DealDataTool;
import com.vallavex.qiye.view.PullToRefreshListView;
import com.vallavex.qiye.view.SlidingView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubserver.ReplacementServer;

/** Jobs 26 (car cost calculator) and 27 (common phones), as menu 1102 and 1103 open them. */
@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

	/**
	 * The calculator and phone screens fetch their data from this server.
	 */
	@BeforeClass
	public static void server() {
		ReplacementServer.ensureStarted();
	}

	/**
	 * Each test gets a new shell SlidingView in TabActivity's static field, since screens opened
	 * through tab use it.
	 */
	@Before
	public void shell() {
		TabActivity.slidingView = new SlidingView(RuntimeEnvironment.getApplication(), 480, 800);
	}

	/** the costs page that the calculator opens for a typed price */
	static Activity costs(Activity calc, String price) {
		((EditText) calc.findViewById(R.id.barePrice)).setText(price);
		// The costs page is started from the price typed above, so its figures depend on that
		// text.
		calc.findViewById(R.id.needSpendButton).performClick();
		Intent next = shadowOf(calc).getNextStartedActivity();
		assertEquals(NeedSpendPage.class.getName(), next.getComponent().getClassName());
		// Built from the started intent so the page receives the price the calculator passed.
		return Robolectric.buildActivity(NeedSpendPage.class, next).setup().get();
	}

	/** the calculator from menu 1102, once it has the server's factors in place of the asset's (as LoadImage loads them) */
	static ActivityController<CalculatorPage> calculator() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		// Stores the asset's factors under Caculation/caculation_json, and the next line parses
		// them into the shared static.
		CommonTool.writeCaculationData(c);
		Constant.caculation = DealDataTool.getCaculationFromJsonData(CommonTool.getGlobal("Caculation", "caculation_json", c));
		// 0.0109 is the asset's loss factor; checking it proves the later 0.0095 came from the
		// server.
		assertEquals(0.0109, Constant.caculation.loss, 1e-9);
		ActivityController<CalculatorPage> calc = Robolectric.buildActivity(CalculatorPage.class, tab(CalculatorPage.class, "购车计算", "1102")).setup();
		// The page replaces the factors after the server answers, so the test polls for the
		// server's loss factor.
		until(() -> Constant.caculation.loss == 0.0095);
		// The server's factors are also written back to storage, not only to the static.
		assertTrue(CommonTool.getGlobal("Caculation", "caculation_json", c).contains("0.0095"));
		return calc;
	}

	/** picks item position of the list dialog that the view's click opens */
	static void pick(Activity a, int button, int position) {
		a.findViewById(button).performClick();
		// The list inside the most recently shown dialog, which the click just opened.
		ListView items = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.caculator_listview);
		// The position is passed as the row id as well; the handlers here are given the same value
		// for both.
		items.performItemClick(null, position, position);
	}

	@Test
	public void calculatorSumsPriceCostsAndInsuranceForFullAmount() throws Exception {
		ActivityController<CalculatorPage> controller = calculator();
		Activity calc = controller.get();
		// An empty price yields 0 for tax, sum, insurance and total.
		Activity zero = costs(calc, "");
		assertEquals("0元", text(zero, R.id.purchaseTax));
		assertEquals("0", text(zero, R.id.sum));
		assertEquals("0元", text(calc, R.id.insurance));
		assertEquals("0元", text(calc, R.id.fullAmountSum));

		// 150000 / (1 + 0.17) * 0.1 = 12820.5 -> 12821; + 500 + 480 + 950
		Activity a = costs(calc, "150000");
		// 150000 / 1.17 × 0.1 = 12820.5, shown as 12821.
		assertEquals("12821元", text(a, R.id.purchaseTax));
		// 12821 + 500 + 480 + 950 = 14751.
		assertEquals("14751", text(a, R.id.sum));
		assertEquals("14751元", text(calc, R.id.needSpend));
		// Full payment is the starting mode, so the credit section is hidden.
		assertEquals(View.GONE, calc.findViewById(R.id.creditC).getVisibility());

		calc.findViewById(R.id.insuranceButton).performClick();
		Intent next = shadowOf(calc).getNextStartedActivity();
		// The insurance page receives the price as an int extra.
		assertEquals(150000, next.getIntExtra("BARE_PRICE", 0));
		ActivityController<InsurancePage> page = Robolectric.buildActivity(InsurancePage.class, next).setup();
		Activity ins = page.get();
		// third party 5万 673, loss 1425, theft 735, glass none, self-ignition 225, non-deductible (1425 + 673) x 0.2 = 420,
		// driver 630, passengers 50, scratches none
		assertEquals("420元", text(ins, R.id.deductibleInsurance));
		// 673 + 1425 + 735 + 225 + 420 + 630 + 50 = 4158.
		assertEquals("4158元", text(ins, R.id.sum));
		assertEquals("4158元", text(calc, R.id.insurance));
		// 150000 price + 14751 necessary costs + 4158 insurance = 168909.
		assertEquals("168909元", text(calc, R.id.fullAmountSum));

		// loss off, third party 10万 971: non-deductible 971 x 0.2 = 194; glass 国产 150000 x 0.0019 = 285;
		// scratches 5千 under 30万 570
		ins.findViewById(R.id.vehicleInsuranceC_container).performClick();
		// Index 1 of the glass list is 国产, as the assertion on glassBreakageTip below shows.
		pick(ins, R.id.glassBreakageB, 1);
		pick(ins, R.id.bodyScratchesB, 2);
		// Index 2 of the third-party list is 10万, at 971.
		pick(ins, R.id.thridInsuranceB, 2);
		assertEquals("国产", text(ins, R.id.glassBreakageTip));
		assertEquals("570元", text(ins, R.id.bodyScratches));
		assertEquals("194元", text(ins, R.id.deductibleInsurance));
		// 971 + 194 + 285 + 570 + 735 + 225 + 630 + 50 = 3660.
		assertEquals("3660元", text(ins, R.id.sum));
		page.pause().stop().destroy();
		// The calculator shows the new insurance total once it is paused and resumed after the
		// insurance page is destroyed.
		controller.pause().resume();
		assertEquals("3660元", text(calc, R.id.insurance));
		// 150000 + 14751 + 3660 = 168411.
		assertEquals("168411元", text(calc, R.id.fullAmountSum));
	}

	@Test
	public void creditSplitsIntoDownPaymentAndMonthlyInstalments() throws Exception {
		Activity calc = calculator().get();
		((EditText) calc.findViewById(R.id.barePrice)).setText("400000");
		// Credit mode hides the full-payment section and shows the credit one.
		calc.findViewById(R.id.credit).performClick();
		assertEquals(View.GONE, calc.findViewById(R.id.fullAmountC).getVisibility());
		assertEquals(View.VISIBLE, calc.findViewById(R.id.creditC).getVisibility());
		// Index 1 of the proportion list is 40% down and index 1 of the period list is 2年, as the
		// next two assertions check.
		pick(calc, R.id.paymentProportionButton, 1);
		pick(calc, R.id.paymentPeriodButton, 1);
		assertEquals("40%", text(calc, R.id.paymentProportionTextView));
		assertEquals("2年", text(calc, R.id.paymentPeriodTextView));
		// 必要花费 400000 / 1.17 * 0.1 = 34188 + 1930; 240000 lent over 24 months at the server's 0.0053 a month
		int insurance = Integer.parseInt(text(calc, R.id.insurance).replace("元", ""));
		// 400000 / 1.17 × 0.1 = 34188.03, kept as 34188, plus the fixed 1930 = 36118.
		assertEquals("36118元", text(calc, R.id.needSpend));
		// The lent part is 60% of 400000 = 240000.
		assertEquals("240000元", text(calc, R.id.creditSum));
		// An annuity at 0.0053 a month: 240000 × 0.0053 / (1 − 1.0053^−24) ≈ 10675.6, shown as
		// 10676.
		assertEquals("10676元", text(calc, R.id.monthPayment));
		// 160000 down (40% of 400000), plus the necessary costs and the insurance, is paid up
		// front.
		assertEquals((160000 + 36118 + insurance) + "元", text(calc, R.id.firstPayment));
		assertEquals((160000 + 36118 + insurance + 10676 * 24) + "元", text(calc, R.id.sumPayment));
		assertEquals("16224元", text(calc, R.id.morePayment)); // 10676 x 24 - 240000
	}

	@Test
	public void commonPhonesListInsurersAndCallOne() throws Exception {
		// Opens the phones screen as the tab shell does for menu 1103.
		Activity a = Robolectric.buildActivity(CarPhonesActivity.class, tab(CarPhonesActivity.class, "常用电话", "1103")).setup().get();
		final ListView list = ((PullToRefreshListView) a.findViewById(R.id.carphone_listview1)).getRefreshableView();
		// The server lists 6 numbers.
		until(() -> list.getAdapter().getCount() == 6);
		TextView name = (TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.carphone_item_name);
		assertEquals("太平洋保险", name.getText().toString());
		assertEquals("95500", ((TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.carphone_item_tel)).getText().toString());

		// Tapping row 2 asks for confirmation before any call.
		list.performItemClick(null, 2, 2);
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("是否拨付太平洋保险的电话", shadowOf(d).getMessage().toString());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs work the positive button posted before the started activity is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent call = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The call goes straight to the row's number, 95500.
		assertEquals("tel:95500", call.getDataString());
	}

	@Test
	public void commonPhonesTouchedWhileTheyReload() throws Exception {
		Activity a = Robolectric.buildActivity(CarPhonesActivity.class, tab(CarPhonesActivity.class, "常用电话", "1103")).setup().get();
		PullToRefreshListView p = (PullToRefreshListView) a.findViewById(R.id.carphone_listview1);
		final ListView list = p.getRefreshableView();
		until(() -> list.getAdapter().getCount() == 6);
		// A y inside the third row: its top plus 5 pixels.
		int row = list.getChildAt(2).getTop() + 5;
		List<Runnable> reload = new ArrayList<Runnable>();
		// Queues the AsyncTask work instead of running it, so the reload is still pending while
		// the row is touched and runs only at the forEach below.
		ShadowPausedAsyncTask.overrideExecutor(reload::add);
		// a pull from the top that rests a moment before it lifts, then a finger resting on a row
		long t = SystemClock.uptimeMillis();
		// Down at y 250 and a move to 400 is a 150-pixel pull from the top. The 100 ms pause
		// before the lift lets the header register the pull.
		p.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 250, 0));
		p.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 400, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		p.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 400, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// A finger rests 500 ms on the row and is then canceled, not lifted, so no click is sent.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, row, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_CANCEL, 10, row, 0));
		// Runs the held reload after the touch has ended.
		reload.forEach(Runnable::run);
		until(() -> list.getAdapter().getCount() == 6);
		// The reloaded list still shows the same entry in row 2.
		assertEquals("太平洋保险", text(list.getAdapter().getView(2, null, list), R.id.carphone_item_name));
	}
}
