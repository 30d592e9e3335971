package com.ixtalix.wjhealthy;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.ixtalix.wjhealthy.activity.ActWelcome;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start (see README): runs the app from its launcher against the server's stand-in, on a
 * first run through the guide to the home screen, prints that screen's texts and saves a
 * screenshot of it to target/start/home.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTest {

	@Test
	public void start() throws Exception {
		Activity screen = next(Robolectric.buildActivity(ActWelcome.class).setup().get());
		ViewPager pages = (ViewPager) screen.findViewById(R.id.vp_navigation);
		// The guide pager appears only on a first run; otherwise the welcome screen leads straight
		// on.
		if (pages != null) {
			System.out.println("== " + screen.getClass().getSimpleName() + ": " + texts(screen));
			// Jump to the last page, where the enter button is shown.
			pages.setCurrentItem(pages.getAdapter().getCount() - 1);
			// The pager keeps neighbouring pages as children too; only the shown page's button is
			// clicked. Every page must have btn_enter, or this throws.
			for (int i = 0; i < pages.getChildCount(); i++) {
				View enter = pages.getChildAt(i).findViewById(R.id.btn_enter);
				if (enter.isShown()) {
					enter.performClick();
				}
			}
			screen = next(screen);
		}
		System.out.println("== " + screen.getClass().getSimpleName() + ": " + texts(screen));

		View root = screen.getWindow().getDecorView();
		// The root must already be laid out; createBitmap rejects a zero width or height. NATIVE
		// graphics mode makes the drawing produce real pixels.
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		File file = new File("target/start/home.png");
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("== screenshot: " + file.getAbsolutePath());
	}
}
