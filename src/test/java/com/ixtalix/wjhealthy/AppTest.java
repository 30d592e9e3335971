package com.ixtalix.wjhealthy;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtalix.wjhealthy.common.Consts;
import com.ixtalix.wjhealthy.common.PushService;
import com.ixtalix.wjhealthy.commontools.BaseDBHelper;
import com.ixtalix.wjhealthy.commontools.volley.RequestManager;
import com.ixtalix.wjhealthy.server.HospitalServer;
import com.ixtalix.wjhealthy.service.OnResultListener;
import com.ixtalix.wjhealthy.service.UserService;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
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

	/**
	 * The app's Volley queue outlives a test (static), but the answers it posts to the main looper
	 * do not: a request still open when a test ends never finishes, and Volley holds back every
	 * later request for the same URL behind it. Those are let go here.
	 */
	@Before
	public void forgetLastTestsState() {
		// The field is Volley's private mWaitingRequests, read by reflection; renaming it in
		// Volley breaks this.
		Map<?, ?> waiting = ReflectionHelpers.getField(RequestManager.mRequestQueueHttps, "mWaitingRequests");
		// Volley guards this map with its own lock; clearing it without that lock could race the
		// queue's threads.
		synchronized (waiting) {
			waiting.clear();
		}
		// Likewise the app's one database helper would keep the last test's database open.
		ReflectionHelpers.setStaticField(BaseDBHelper.class, "dbHelper", null);
		// And a screen of the last test that listens for pushes would still take them.
		PushService.setRefreshListener(null);
		PushService.setAskRefreshListener(null);
	}

	/** Runs the main looper until the condition holds (the server answers on other threads). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// One 15 s budget for the whole wait; a condition that never holds fails with an
		// AssertionError instead of hanging the build.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// Idle before checking, so answers already posted are delivered before the condition
			// is read.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			// A short sleep lets the server threads progress without spinning.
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
		// Assumes an explicit intent; an implicit one has no component and fails here.
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(started[0].getComponent().getClassName());
		// The started intent is passed on so the next screen sees its extras.
		return Robolectric.buildActivity(type, started[0]).setup().get();
	}

	/** Logs in through UserService as the Login screen does (user_info saved, gesture lock off). */
	public static void signIn(String phone, String password) throws Exception {
		final String[] failure = new String[1];
		// A token left from an earlier test would end the wait before this login answers.
		Consts.token = null;
		UserService service = new UserService();
		service.setResultListener(new OnResultListener() {
			@Override
			public void onSuccess(Object result) {
			}

			@Override
			public void onError(String error) {
				failure[0] = error;
			}
		});
		service.userLogin(phone, password, null);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// An error answer fails at once instead of waiting out the 15 s.
				if (failure[0] != null) {
					throw new AssertionError(failure[0]);
				}
				// Success is recognized by Consts.token being set, not by onSuccess.
				return Consts.token != null;
			}
		});
	}

	/** Logs the seed user 13800000001 (password 123456) in, as signIn does. */
	public static void logIn() throws Exception {
		signIn("13800000001", "123456");
	}

	/** The text of the latest toast (the app's toasts show it in their own view; Toast.makeText's have none), or null. */
	public static String toastText() {
		Toast toast = ShadowToast.getLatestToast();
		// Toast.makeText toasts carry no view, so their text comes from the shadow.
		if (toast != null && toast.getView() == null) {
			return ShadowToast.getTextOfLatestToast();
		}
		// The app's toasts must hold a TextView with id pop_view, or this throws.
		return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.pop_view)).getText().toString();
	}

	/** Waits for the list to show a row holding a view with exactly this text, and returns the row. */
	public static View rowWith(final ListView list, final String text) throws Exception {
		final View[] row = new View[1];
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				row[0] = row(list, text);
				return row[0] != null;
			}
		});
		return row[0];
	}

	/** The list row now holding a view with exactly this text, or null. */
	public static View row(ListView list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			// Only children laid out now are searched; rows scrolled out of view are not found.
			if (holds(list.getChildAt(i), text)) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	/** Taps the list row holding the text (see rowWith), as a person does. */
	public static void tapRow(ListView list, String text) throws Exception {
		View row = rowWith(list, text);
		// Maps the on-screen child to its adapter position, as the click listener expects.
		int position = list.getPositionForView(row);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
	}

	private static boolean holds(View view, String text) {
		// Exact match, not a substring.
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return true;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (holds(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	/** The texts a person sees on the screen, in layout order. */
	public static List<String> texts(Activity activity) {
		List<String> out = new ArrayList<String>();
		collect(activity.getWindow().getDecorView(), out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		// isShown is false when the view or any ancestor is hidden, so hidden subtrees are skipped
		// whole.
		if (!view.isShown()) {
			return;
		}
		// Empty texts are left out.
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
