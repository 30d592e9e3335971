package com.ixtalix.wjhealthy;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixtalix.wjhealthy.server.HospitalServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Runs the app in Robolectric against the hospital server's stand-in on 127.0.0.1 (the surefire
 * argLine sets wjhealthy.host), each test class with fresh server data.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	@BeforeClass
	public static void startServer() throws Exception {
		HospitalServer.start();
	}

	@AfterClass
	public static void stopServer() {
		HospitalServer.stop();
	}

	@Before
	public void grantPermissions() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.CAMERA, Manifest.permission.ACCESS_COARSE_LOCATION);
	}

	/** Runs the main looper until the condition holds (the server answers on other threads). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(20);
		}
	}

	/** Waits for the activity to start another one and brings that one up. */
	@SuppressWarnings("unchecked")
	public static Activity next(final Activity from) throws Exception {
		final Intent[] started = new Intent[1];
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				started[0] = shadowOf(from).getNextStartedActivity();
				return started[0] != null;
			}
		});
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(started[0].getComponent().getClassName());
		return Robolectric.buildActivity(type, started[0]).setup().get();
	}

	/** The texts a person sees on the screen, in layout order. */
	public static List<String> texts(Activity activity) {
		List<String> out = new ArrayList<String>();
		collect(activity.getWindow().getDecorView(), out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
