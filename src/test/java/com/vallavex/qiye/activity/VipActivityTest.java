/*
 * Checks the member card screen. Without a stored user it starts LoginActivity marked fromVIP.
 * Once logIn has stored a user, the apply form is filled and submitted, and the server's recorded
 * posts and the resulting explanation are checked. Another test checks that a typed field survives
 * stop and restart, and that the intro fetch recorded by requests() ran off the main thread. A
 * third test shows a passed card's image and details for another user.
 */
package com.vallavex.qiye.activity;

import static com.vallavex.qiye.activity.ScreenSteps.*;
import static com.vallavex.qiye.activity.LoginActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;
import com.vallavex.qiye.syzx.R;
import com.vallavex.qiye.util.CommonTool;
import java.util.List;
import java.util.Map;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import stubserver.ReplacementServer;

/** Job 17: the member card. */
@RunWith(RobolectricTestRunner.class)
public class VipActivityTest {

	@BeforeClass
	public static void server() {
		ReplacementServer.ensureStarted();
	}

	/**
	 * Stores the user the way a login would, with hduser set to "hd" followed by the id, e.g.
	 * hd101.
	 */
	static void logIn(String userId) {
		CommonTool.setGlobal("User", "hduser", "hd" + userId, RuntimeEnvironment.getApplication());
		CommonTool.setGlobal("User", "userId", userId, RuntimeEnvironment.getApplication());
	}

	static VipActivity open() {
		// Opens the card screen as the tab shell does for menu 600.
		return Robolectric.buildActivity(VipActivity.class, tab(VipActivity.class, "会员卡", "600")).setup().get();
	}

	@Test
	public void appliesForACardAfterLogin() throws Exception {
		final VipActivity a = open();
		// The login screen is started after the screen's own check, so the test polls for it.
		until(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent login = shadowOf(a).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertTrue(login.getBooleanExtra("fromVIP", false));

		logIn("101");
		final VipActivity b = open();
		// The apply button appears once the server's answer for user 101 has been handled.
		until(() -> b.findViewById(R.id.vip_notify_btn_apply) != null);
		click(b, R.id.vip_notify_btn_apply);
		type(b, R.id.vip_apply_et_tel, "13811112222");
		click(b, R.id.vip_apply_btn_submit);
		// Submitting without a name shows this toast.
		assertEquals("必须填写姓名", ShadowToast.getTextOfLatestToast());
		type(b, R.id.vip_apply_et_name, "李四");
		click(b, R.id.vip_apply_btn_submit);
		until(() -> b.findViewById(R.id.vip_info_deal_tv_explain) != null);
		// The most recent apply_member post is read, since earlier posts may be recorded too.
		List<Map<String, String>> applied = ReplacementServer.posted("apply_member");
		assertEquals("李四", applied.get(applied.size() - 1).get("name"));
		// After applying, user 101 sees the deal-not-made explanation.
		assertEquals(b.getString(R.string.vip_info_fail_deal_no),
				((TextView) b.findViewById(R.id.vip_info_deal_tv_explain)).getText().toString());
	}

	@Test
	public void keepsTheFormAndFetchesThePhoneOffTheMainThread() throws Exception {
		// Taken before the screen opens so it includes the screen's own fetches.
		List<String> seen = requests();
		logIn("104");
		ActivityController<VipActivity> c = Robolectric.buildActivity(VipActivity.class, tab(VipActivity.class, "会员卡", "600")).setup();
		final VipActivity a = c.get();
		until(() -> a.findViewById(R.id.vip_notify_btn_apply) != null);
		click(a, R.id.vip_notify_btn_apply);
		type(a, R.id.vip_apply_et_name, "王五");
		// A full stop and restart; the typed name must still be in the field afterwards.
		c.pause().stop().restart().start().resume();
		assertEquals("王五", text(a, R.id.vip_apply_et_name));
		type(a, R.id.vip_apply_et_tel, "13811113333");
		click(a, R.id.vip_apply_btn_submit);
		until(() -> a.findViewById(R.id.vip_info_deal_tv_explain) != null);
		boolean fetched = false;
		for (String r : seen)
			if (r.contains("a=intro")) {
				// Each recorded request ends with the name of the thread that made it, and an
				// intro fetch must not come from the main thread.
				assertFalse(r, r.endsWith(" (main)"));
				fetched = true;
			}
		// Fails if the intro page was never fetched.
		assertTrue(fetched);
	}

	@Test
	public void showsAPassedCard() throws Exception {
		logIn("102");
		final VipActivity a = open();
		// User 102 has a passed card, so the pass layout with its image is shown.
		until(() -> a.findViewById(R.id.vip_info_pass_iv_image) != null);
		Bitmap card = ((BitmapDrawable) ((ImageView) a.findViewById(R.id.vip_info_pass_iv_image)).getDrawable()).getBitmap();
		// The card image is taller than it is wide.
		assertTrue(card.getHeight() > card.getWidth());
		// The card number and end date come from the server's record for user 102, held in the
		// activity's vipInfo.
		assertEquals("VX0001024", a.vipInfo.getCardnum());
		assertEquals("2027-12-31", a.vipInfo.getVip_EndTime());
	}
}
