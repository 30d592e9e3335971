/*
 * Tests the gesture lock end to end. It covers turning the lock on by drawing twice, changing the
 * gesture after the old one is verified, and turning it off. It checks that a new account's switch
 * stays off when drawing is cancelled. It also covers the verify screen after a return from the
 * background, with a wrong try, three wrong tries leading to Login, and Back closing the app.
 * Strokes are synthetic MotionEvents dispatched through the activity's window over the centres of
 * the pad's point views. A background trip is faked by putting another app's task on top while the
 * tabs stop, then clearing it before they restart.
 */
package com.ixtalix.wjhealthy.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.ixtalix.wjhealthy.AppTest;
import com.ixtalix.wjhealthy.R;
import com.ixtalix.wjhealthy.activity.ActIndex;
import com.ixtalix.wjhealthy.activity.personal.GuesturePckSetup;
import com.ixtalix.wjhealthy.activity.personal.GuestureChangeVerify;
import com.ixtalix.wjhealthy.activity.personal.Login;
import com.ixtalix.wjhealthy.activity.personal.PersonalInfo;
import com.ixtalix.wjhealthy.gesture.GestureLockActivity;
import com.ixtalix.wjhealthy.gesture.GestureVerifyActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Collections;

/** J11: turn the gesture lock on, change the gesture, turn it off; J12: unlock after a return from the background. */
public class GestureLockTest extends AppTest {

	@Test
	public void gestureLockIsTurnedOnChangedAndOff() throws Exception {
		logIn();
		Activity info = Robolectric.buildActivity(PersonalInfo.class).setup().get();
		info.findViewById(R.id.ll_pck_gesture).performClick();
		Activity setup = next(info);
		assertTrue(setup instanceof GuesturePckSetup);
		CompoundButton lock = (CompoundButton) setup.findViewById(R.id.switch_gesture);
		assertFalse(lock.isChecked());
		assertFalse(texts(setup).contains("修改手势密码"));

		lock.performClick();
		// Turning the switch on starts the drawing screen, and setGesture draws the same points
		// twice there.
		setGesture(next(setup), 1, 2, 3, 6);
		// The switch and the change entry update only when a result reaches the setup screen,
		// passed here by hand as RESULT_OK.
		shadowOf(setup).receiveResult(new Intent(setup, GestureLockActivity.class), Activity.RESULT_OK, null);
		assertTrue(lock.isChecked());
		assertTrue(texts(setup).contains("修改手势密码"));

		// Change: the old gesture first (a wrong one is refused), then the new one twice.
		setup.findViewById(R.id.ll_pck_gesture).performClick();
		Activity verify = next(setup);
		assertTrue(verify instanceof GuestureChangeVerify);
		draw(verify, 1, 2, 3);
		// A wrong old gesture leaves the verify screen up with an error in its tip.
		assertEquals("密码错误，请重新输入！", text(verify, R.id.text_tip));
		draw(verify, 1, 2, 3, 6);
		// The right old gesture finishes the verify screen, which starts the drawing screen for
		// the new gesture.
		assertTrue(verify.isFinishing());
		setGesture(next(verify), 7, 8, 9);

		// Off: only the new gesture opens the lock, drawn along a row as a fast move to the right.
		lock.performClick();
		verify = next(setup);
		// The old gesture no longer matches here; only the newly set one finishes the verify
		// screen.
		draw(verify, 7, 8, 9);
		assertTrue(verify.isFinishing());
		// Delivered with RESULT_CANCELED, the verification result leaves the switch off and hides
		// the change entry.
		shadowOf(setup).receiveResult(new Intent(setup, GuestureChangeVerify.class), Activity.RESULT_CANCELED, null);
		assertFalse(lock.isChecked());
		assertFalse(texts(setup).contains("修改手势密码"));
	}

	@Test
	public void aNewAccountsLockStaysOffWhenTheGestureScreenEndsWithoutAGesture() throws Exception {
		// A new account has never set or cleared the lock.
		AccountTest.signUp("13900000020", "111111");
		Activity setup = Robolectric.buildActivity(GuesturePckSetup.class).setup().get();
		CompoundButton lock = (CompoundButton) setup.findViewById(R.id.switch_gesture);
		lock.performClick();
		// The switch does not turn the lock on by itself; it first starts the drawing screen.
		Intent drawing = shadowOf(setup).getNextStartedActivity();
		assertEquals(GestureLockActivity.class.getName(), drawing.getComponent().getClassName());
		// The drawing screen is gone without a gesture saved.
		shadowOf(setup).receiveResult(drawing, Activity.RESULT_CANCELED, null);
		assertFalse(lock.isChecked());
		assertFalse(texts(setup).contains("修改手势密码"));
	}

	@Test
	public void returningFromTheBackgroundAsksForTheGesture() throws Exception {
		logIn();
		// The gesture is set straight on a freshly built drawing screen, skipping the settings
		// path.
		setGesture(Robolectric.buildActivity(GestureLockActivity.class).setup().get(), 1, 5, 9);
		ActivityController<ActIndex> index = Robolectric.buildActivity(ActIndex.class).setup();

		// Moving within the app asks for nothing.
		index.pause().stop().restart().start().resume();
		// getNextStartedActivity gives null when nothing was started, so no verify screen follows
		// a move inside the app.
		assertEquals(null, shadowOf(index.get()).getNextStartedActivity());

		goToBackground(index);
		Activity verify = next(index.get());
		assertTrue(verify instanceof GestureVerifyActivity);
		// The verify screen names the account by its masked phone number.
		assertTrue(texts(verify).contains("138****0001"));
		draw(verify, 1, 5);
		// A two-point stroke counts as one wrong try, and the tip reports how many tries remain.
		assertTrue(text(verify, R.id.text_tip).contains("密码错误，还有2次机会"));
		draw(verify, 1, 5, 9);
		assertTrue(verify.isFinishing());
	}

	@Test
	public void threeWrongGesturesLeadToThePasswordLogin() throws Exception {
		logIn();
		setGesture(Robolectric.buildActivity(GestureLockActivity.class).setup().get(), 1, 5, 9);
		ActivityController<ActIndex> index = Robolectric.buildActivity(ActIndex.class).setup();
		goToBackground(index);
		Activity verify = next(index.get());
		draw(verify, 1, 2);
		draw(verify, 1, 2);
		draw(verify, 1, 2);
		// After the third wrong try, the verify screen starts Login and passes the account's
		// number in the phone extra.
		Intent login = shadowOf(verify).getNextStartedActivity();
		assertEquals(Login.class.getName(), login.getComponent().getClassName());
		assertEquals("13800000001", login.getStringExtra("phone"));

		// Logging in again leads on to drawing a new gesture.
		shadowOf(verify).receiveResult(login, 10, null);
		assertEquals(GestureLockActivity.class.getName(),
				shadowOf(verify).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void backOnTheLockScreenClosesTheApp() throws Exception {
		logIn();
		setGesture(Robolectric.buildActivity(GestureLockActivity.class).setup().get(), 1, 5, 9);
		ActivityController<ActIndex> index = Robolectric.buildActivity(ActIndex.class).setup();
		goToBackground(index);
		Activity verify = next(index.get());
		// Other keys, such as volume up, leave the lock screen up.
		verify.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertFalse(verify.isFinishing());
		verify.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Back starts ActIndex again, carrying isClose set to true.
		Intent close = shadowOf(verify).getNextStartedActivity();
		assertTrue(close.getBooleanExtra("isClose", false));
		// ActIndex is singleTask: the running one gets the intent.
		index.newIntent(close);
		assertTrue(index.get().isFinishing());
	}

	/** Another app comes to the front, then the user returns to the tabs. */
	private static void goToBackground(ActivityController<ActIndex> index) {
		ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.RunningTaskInfo other = new ActivityManager.RunningTaskInfo();
		other.topActivity = new ComponentName("com.android.launcher", "com.android.launcher.Launcher");
		// With a launcher as the top task while the tabs pause and stop, the app counts as left
		// for another app.
		shadowOf(am).setTasks(Collections.singletonList(other));
		index.pause().stop();
		// The task list is emptied before the restart, so the return itself does not count as
		// another trip away.
		shadowOf(am).setTasks(Collections.<ActivityManager.RunningTaskInfo>emptyList());
		index.restart().start().resume();
	}

	/** Draws a new gesture twice on the set-gesture screen. */
	private static void setGesture(Activity lockScreen, int... points) {
		assertTrue(lockScreen instanceof GestureLockActivity);
		draw(lockScreen, points);
		// After the first stroke, the tip asks for the same gesture again, and the second stroke
		// must match it to finish the screen.
		assertEquals("请再次绘制手势密码", text(lockScreen, R.id.text_tip));
		draw(lockScreen, points);
		assertTrue(lockScreen.isFinishing());
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Drags a finger quickly over the pad's points (1-9, row by row), through the screen's window. */
	private static void draw(Activity activity, int... points) {
		// Runs pending main-looper work first, so posted view updates have happened before
		// positions are read.
		shadowOf(Looper.getMainLooper()).idle();
		// The pad is the first child of the container, and its children run 1 to 9 row by row, so
		// point n is child n-1.
		ViewGroup pad = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.gesture_container)).getChildAt(0);
		// Every event of one stroke shares this down time, as one MotionEvent gesture needs.
		long t = SystemClock.uptimeMillis();
		int[] at = new int[2];
		for (int i = 0; i < points.length; i++) {
			View p = pad.getChildAt(points[i] - 1);
			p.getLocationInWindow(at);
			// Touches the point's centre in window coordinates: a 100-pixel point at (200, 400) is
			// touched at (250, 450).
			float x = at[0] + p.getWidth() / 2f, y = at[1] + p.getHeight() / 2f;
			// The first point starts the stroke with ACTION_DOWN, and later points add
			// ACTION_MOVE.
			touch(activity, t, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y);
			// The last point also lifts the finger at the same spot, which ends the stroke and
			// lets the screen judge it.
			if (i == points.length - 1) {
				touch(activity, t, MotionEvent.ACTION_UP, x, y);
			}
		}
		// Idles again, so anything the gesture view posted after the lift has run before the
		// caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void touch(Activity activity, long downTime, int action, float x, float y) {
		// Moving the clock 20 ms per event keeps event times rising while the stroke stays fast.
		ShadowSystemClock.advanceBy(Duration.ofMillis(20));
		MotionEvent e = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
		activity.dispatchTouchEvent(e);
		// The event goes back to MotionEvent's pool once dispatched.
		e.recycle();
	}
}
