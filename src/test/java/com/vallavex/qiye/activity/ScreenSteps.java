package com.vallavex.qiye.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.vallavex.qiye.view.PullToRefreshBase;

import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;

/** Shared steps of the screens' tests: the tab intent, waiting on the server, a pull gesture, a view's text. */
final class ScreenSteps {

	/** the Intent TabActivity builds for a built-in screen (type 1) */
	static Intent tab(Class<?> c, String name, String code) {
		return tab(c, name, code, 1, "");
	}

	/** the Intent TabActivity builds for a menu entry */
	static Intent tab(Class<?> c, String name, String code, int type, String categoryId) {
		return new Intent(RuntimeEnvironment.getApplication(), c).putExtra("name", name)
				.putExtra("category_id", categoryId).putExtra("article_id", "").putExtra("type", type)
				.putExtra("code", code).putExtra("TabActivity", true);
	}

	/** idles the main looper until c holds (10 s at most) */
	static void until(Callable<Boolean> c) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!c.call()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/** a finger pull from the top, or (after scrolling to the end) from the bottom */
	static void pull(PullToRefreshBase<?> p, boolean top) {
		if (!top) {
			ListView l = (ListView) p.getRefreshableView();
			l.setSelection(l.getCount() - 1);
			shadowOf(Looper.getMainLooper()).idle();
		}
		long t = SystemClock.uptimeMillis();
		float y = top ? 400 : 100;
		p.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 250, 0));
		p.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, y, 0));
		p.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, y, 0));
	}

	static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
