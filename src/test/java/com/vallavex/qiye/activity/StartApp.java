package com.vallavex.qiye.activity;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.vallavex.qiye.syzx.R;
import com.vallavex.qiye.view.PullToRefreshListView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command (not part of the suite: surefire runs only *Test classes unless named):
 * mvn -B test -Dtest=StartApp starts the replacement server, opens the app from LoadImage (the launcher) in
 * Robolectric, waits for the shell on its first screen and saves a screenshot to target/screenshots/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {

	@Test
	public void start() throws Exception {
		TabActivity tab = Robolectric.buildActivity(TabActivity.class, ShellTest.launch()).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		View index = tab.getCurrentActivity().getWindow().getDecorView();
		final ListView list = ((PullToRefreshListView) index.findViewById(R.id.index_pull_refresh_list)).getRefreshableView();
		ShellTest.until(() -> list.getCount() > 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		View decor = tab.getWindow().getDecorView();
		Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bmp));
		File out = new File("target/screenshots/start.png");
		out.getParentFile().mkdirs();
		FileOutputStream os = new FileOutputStream(out);
		bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
		os.close();
		System.out.println("Screenshot: " + out.getAbsolutePath());
	}
}
