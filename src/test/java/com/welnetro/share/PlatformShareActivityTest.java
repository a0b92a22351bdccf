/*
 * Shares an article through the share screen that the article view's share event opens, and checks
 * what each bound platform receives. Bindings are written straight into the binding store from the
 * token in each sign-in redirect, so no authorization screen takes part. Each post is flattened to
 * platform, text and a picture marker, and the expected texts show where each platform cuts the
 * edited text. Further tests cover a refused long link, a deleted picture, and a screen opened
 * with nothing bound and a bmp picture.
 */
package com.welnetro.share;

import static com.welnetro.share.WeiboTestSupport.signIn;
import static com.welnetro.share.WeiboTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;

import com.vallavex.qiye.syzx.R;
import com.vallavex.qiye.util.CommonTool;
import com.welnetro.thirdparty.ThirdPartyDBManager;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.ReplacementServer;

/** Job 24: an article shared from the article view to the bound weibos. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS for the replacement server's https
public class PlatformShareActivityTest {

	@BeforeClass
	public static void server() {
		ReplacementServer.ensureStarted();
	}

	@Before
	public void store() throws Exception {
		WeiboTestSupport.freshStore();
	}

	/** the share screen as the article view's share button opens it */
	static PlatformShareActivity open(String imgUrl) throws Exception {
		final Activity article = Robolectric.buildActivity(Activity.class).setup().get();
		// The arguments are a null second value, the category, the title, the link, article id 12
		// and the picture URL; the share screen starts asynchronously, hence the wait.
		PlatformContentTool.shareEvent(article, null, "保养常识", "换季保养要点", "http://www1.vallavex.com/a/12", 12, imgUrl);
		waitFor(() -> shadowOf(article).peekNextStartedActivity() != null);
		Intent i = shadowOf(article).getNextStartedActivity();
		return Robolectric.buildActivity(PlatformShareActivity.class, i).setup().get();
	}

	static final String SINA = "https://api.weibo.com/oauth2/authorize?client_id=YOUR_WEIBO_APP_KEY"
			+ "&response_type=token&redirect_uri=https://api.weibo.com/oauth2/default.html";

	/** binds platform id through its sign-in page, as the authorization screens store it */
	static void bind(Activity a, int id, String authorizeUrl) throws Exception {
		// The token comes back in the URL fragment; turning # into ? lets getQueryParameter read
		// it.
		Uri back = Uri.parse(signIn(authorizeUrl).replace('#', '?'));
		ThirdPartyDBManager db = ThirdPartyDBManager.getInstance(a);
		String owner = CommonTool.getUUID(a);
		// The owner row is inserted before the binding that refers to it.
		db.insertBasic(owner);
		// The binding is stored with the current time and 86400 as its lifetime; platform id 3
		// names its user openid, the others uid.
		db.bind(id, URLDecoder.decode(back.getQueryParameter("access_token")), System.currentTimeMillis(), 86400,
				back.getQueryParameter(id == 3 ? "openid" : "uid"), owner);
	}

	@Test
	public void editedTextReachesEveryBoundWeibo() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		bind(host, 0, SINA);
		bind(host, 2, "https://graph.renren.com/oauth/authorize?client_id=YOUR_RENREN_APP_KEY&response_type=token"
				+ "&redirect_uri=http://graph.renren.com/oauth/login_success.html");
		bind(host, 3, "https://open.t.qq.com/cgi-bin/oauth2/authorize?client_id=YOUR_TENCENT_APP_KEY&response_type=token"
				+ "&redirect_uri=http://open.t.qq.com/cgi-bin/oauth2/default.html");
		bind(host, 4, "https://api.t.163.com/oauth2/authorize?client_id=YOUR_163_APP_KEY&response_type=token"
				+ "&redirect_uri=http://api.t.163.com/oauth2/default.html");
		final PlatformShareActivity share = open("http://www1.vallavex.com/images/weibo/car.png");
		final ImageView pic = (ImageView) share.findViewById(R.id.iv_send_pic);
		// The picture must have loaded before sending so that it gets attached.
		waitFor(() -> pic.getDrawable() != null);
		EditText input = (EditText) share.findViewById(R.id.ui_forward_input);
		assertTrue(input.getText().toString().startsWith("【保养常识】换季保养要点"));
		// 130 characters: with its mention, Renren's and Tencent's text would pass 140 uncut
		String body = "这篇保养文章值得一看".repeat(10) + " http://www1.vallavex.com/a/12";
		// Ten 10-character phrases make 100, plus a space and the 29-character link: 130.
		assertEquals(130, body.length());
		input.setText(body);
		List<Map<String, String>> posts = ReplacementServer.posted("weibo_post");
		int p0 = posts.size();
		share.findViewById(R.id.btn_send).performClick();
		waitFor(() -> share.isFinishing());
		assertTrue(share.isFinishing());
		List<String> got = new ArrayList<String>();
		for (Map<String, String> p : posts.subList(p0, posts.size()))
			got.add(p.get("platform") + ":" + p.getOrDefault("status", p.get("content")) + (p.containsKey("pic") ? " +pic" : ""));
		// nine is 90 characters long, and the cut texts end with three dots and the link.
		String nine = "这篇保养文章值得一看".repeat(9), link = "...http://www1.vallavex.com/a/12";
		assertTrue(got.toString(), got.contains("sina:@示例网站账号：" + body + " +pic"));
		// The renren text is cut to exactly 140: a 19-character mention, 89 characters of text, 3
		// dots and the 29-character link.
		assertTrue(got.toString(), got.contains("renren:@示例知识站(000000000) ：" + nine.substring(0, 89) + link));
		// The tencent mention is 17 characters, which leaves room for 91 characters of text: 17 +
		// 91 + 3 + 29 = 140.
		assertTrue(got.toString(), got.contains("tencent:@example_site123：" + nine + "这" + link));
		// The 163 text is not cut; its picture comes back as a link appended after the body.
		assertTrue(got.toString(), got.stream().anyMatch(g -> g.startsWith("163:@示例知识站：" + body + " http://api.t.163.com/images/")));
		// One post for each of the four bound platforms.
		assertEquals(4, got.size());
		assertTrue(ShadowToast.showedToast("分享到新浪微博成功:)") && ShadowToast.showedToast("分享到人人网成功:)"));
	}

	@Test
	public void renrenRefusalOfALongLinkIsTold() throws Exception {
		bind(Robolectric.buildActivity(Activity.class).setup().get(), 2, "https://graph.renren.com/oauth/authorize"
				+ "?client_id=YOUR_RENREN_APP_KEY&response_type=token&redirect_uri=http://graph.renren.com/oauth/login_success.html");
		// Opened with no picture.
		final PlatformShareActivity share = open(null);
		// a link with its campaign tags leaves no room for the text within 140
		String link = "http://www1.vallavex.com/a/12?utm_source=app&utm_medium=weibo&utm_campaign=spring_maintenance"
				+ "&utm_content=members_of_the_car_club_in_beijing";
		((EditText) share.findViewById(R.id.ui_forward_input)).setText("【保养常识】换季保养要点，值得一看 " + link);
		share.findViewById(R.id.btn_send).performClick();
		waitFor(() -> share.isFinishing());
		// The renren failure is shown as a toast, and the screen still closes.
		assertTrue(ShadowToast.showedToast("分享到人人网失败:("));
	}

	@Test
	public void deletedPictureStaysOffAfterARefusedSend() throws Exception {
		bind(Robolectric.buildActivity(Activity.class).setup().get(), 0, SINA);
		final PlatformShareActivity share = open("http://www1.vallavex.com/images/weibo/car.png");
		final ImageView pic = (ImageView) share.findViewById(R.id.iv_send_pic);
		waitFor(() -> pic.getDrawable() != null);
		// Tapping the picture opens a dialog whose delete button leads to a confirming dialog.
		pic.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_img_delete).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok) != null);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		EditText input = (EditText) share.findViewById(R.id.ui_forward_input);
		input.setText("");
		share.findViewById(R.id.btn_send).performClick();
		// Empty text is refused with a toast and the screen stays open.
		waitFor(() -> ShadowToast.showedToast("请添加文本信息后再分享吧:D"));
		input.setText("值得一看");
		List<Map<String, String>> posts = ReplacementServer.posted("weibo_post");
		int p0 = posts.size();
		share.findViewById(R.id.btn_send).performClick();
		waitFor(() -> share.isFinishing());
		assertEquals(p0 + 1, posts.size());
		// The retried post has no picture, so the deletion lasted through the refused send.
		assertFalse(posts.get(p0).containsKey("pic"));
	}

	@Test
	public void nothingBoundAndBmpPictureAreTold() throws Exception {
		// Nothing is bound because the store was reset, and the picture URL ends in .bmp.
		open("http://www1.vallavex.com/images/weibo/car.bmp");
		waitFor(() -> ShadowToast.showedToast("对不起，该功能不支持bmp格式图片:("));
		assertTrue(ShadowToast.showedToast("还没有绑定微博，请绑定后再分享吧:）"));
		assertTrue(ShadowToast.showedToast("对不起，该功能不支持bmp格式图片:("));
	}
}
