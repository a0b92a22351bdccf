package com.welnetro.share;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.welnetro.thirdparty.ThirdPartyDBManager;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Shared steps of the weibo tests: a fresh bindings store, the user on the sign-in page, waiting. */
class WeiboTestSupport {

	/** the bindings store is a singleton over the previous test's application */
	static void freshStore() throws Exception {
		Field f = ThirdPartyDBManager.class.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, null);
	}

	/** opens the sign-in page as the WebView would, taps 授权 and returns where the page redirects */
	static String signIn(String authorizeUrl) throws Exception {
		return tap(authorizeUrl, "授权");
	}

	/** opens the sign-in page, taps the link labelled label and returns where the page redirects */
	static String tap(String authorizeUrl, String label) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(authorizeUrl).openConnection();
		String page = new String(c.getInputStream().readAllBytes(), "UTF-8");
		Matcher m = Pattern.compile("href=\"([^\"]*)\">" + label).matcher(page);
		if (!m.find())
			throw new AssertionError(page);
		c = (HttpURLConnection) new URL(m.group(1)).openConnection();
		c.setInstanceFollowRedirects(false);
		return c.getHeaderField("Location");
	}

	/** idles the main looper until cond holds (at most 10 s) */
	static void waitFor(Callable<Boolean> cond) throws Exception {
		for (int i = 0; i < 200 && !cond.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
