/*
 * Runs account journeys through the real screens against HospitalServer, mostly by tapping views
 * and following each started activity with next(). Shared helpers chain the SMS steps: askSmsCode
 * fills RegisterPhone and opens RegisterSecurityCode, and enterSmsCode submits the code carried in
 * that screen's intent and opens the next screen. signUp registers an account straight through
 * UserService, passing each answer through a one-slot array that answer() waits on and empties.
 * pictureCode reads the captcha by drawing it and sampling dots, which relies on the native
 * graphics mode set on the class for real pixels.
 */
package com.ixtalix.wjhealthy.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtalix.wjhealthy.AppTest;
import com.ixtalix.wjhealthy.R;
import com.ixtalix.wjhealthy.activity.ActIndex;
import com.ixtalix.wjhealthy.activity.ActWebview;
import com.ixtalix.wjhealthy.activity.common.Filter;
import com.ixtalix.wjhealthy.activity.personal.ChangePassword;
import com.ixtalix.wjhealthy.activity.personal.CompletePersonalInfo;
import com.ixtalix.wjhealthy.activity.personal.Login;
import com.ixtalix.wjhealthy.activity.personal.PersonalInfo;
import com.ixtalix.wjhealthy.activity.personal.RegisterPassword;
import com.ixtalix.wjhealthy.activity.personal.RegisterPhone;
import com.ixtalix.wjhealthy.activity.personal.RegisterSecurityCode;
import com.ixtalix.wjhealthy.common.Consts;
import com.ixtalix.wjhealthy.common.RSA;
import com.ixtalix.wjhealthy.gesture.GestureLockActivity;
import com.ixtalix.wjhealthy.model.MCity;
import com.ixtalix.wjhealthy.model.MUser;
import com.ixtalix.wjhealthy.server.HospitalServer;
import com.ixtalix.wjhealthy.service.OnResultListener;
import com.ixtalix.wjhealthy.service.UserService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * J2 register, J3 log in, J4 reset a forgotten password, J5 log out, J6 bind the hospital archive,
 * J9 change the bound mobile, J10 change the password.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountTest extends AppTest {

	@Test
	public void registerFromLoginEndsLoggedInOnCompletePersonalInfo() throws Exception {
		Activity login = Robolectric.buildActivity(Login.class).setup().get();
		login.findViewById(R.id.tv_register).performClick();
		Activity phone = next(login);
		assertTrue(phone instanceof RegisterPhone);

		// The phone number is typed on RegisterPhone; the code screen then shows it masked.
		Activity code = askSmsCode(phone, "13900000002");
		assertTrue(texts(code).contains("已经向139***0002发送了短信验证码"));
		Activity password = enterSmsCode(code);
		assertTrue(password instanceof RegisterPassword);

		text(password, R.id.et_password, "abc123");
		text(password, R.id.et_password_confirm, "abc123");
		password.findViewById(R.id.btn_submit).performClick();
		Activity complete = next(password);
		assertTrue(complete instanceof CompletePersonalInfo);
		assertTrue(toasts().contains("注册成功"));
		assertTrue(texts(complete).contains("139****0002"));
		// Registering finishes every screen of the journey, Login included, and leaves
		// CompletePersonalInfo open.
		assertTrue(login.isFinishing() && phone.isFinishing() && code.isFinishing());
		// UserService.replace() is true here after registering and false after logging out in
		// logOutFromTheMeTab.
		assertTrue(UserService.replace());
	}

	@Test
	public void threeWrongPasswordsBringThePictureCodeThenLoginSucceeds() throws Exception {
		Activity login = Robolectric.buildActivity(Login.class).setup().get();
		text(login, R.id.et_phone, "13800000001");
		// Each attempt waits for its error toast and then resets the toasts. Without the reset,
		// toastText would keep returning the last error, and the next wait would pass at once
		// without waiting for the new answer.
		for (int i = 0; i < 3; i++) {
			text(login, R.id.et_password, "wrong1");
			login.findViewById(R.id.btn_login).performClick();
			waitFor(() -> "用户名或密码错误".equals(toastText()));
			ShadowToast.reset();
		}
		// The picture-code row is expected to show only after the third failure.
		assertTrue(login.findViewById(R.id.ll_security_code).isShown());

		// A wrong picture code brings a new one.
		ImageView picture = (ImageView) login.findViewById(R.id.iv_security_code);
		String first = pictureCode(picture);
		text(login, R.id.et_password, "123456");
		// The code typed is sure to differ from the one shown: "1111" if the picture reads "0000",
		// and "0000" in every other case.
		text(login, R.id.et_security_code, first.equals("0000") ? "1111" : "0000");
		login.findViewById(R.id.btn_login).performClick();
		waitFor(() -> "图形验证码错误".equals(toastText()));
		// Waits until the picture read from the view differs from the first, which shows a new
		// code was loaded after the wrong one.
		waitFor(() -> !first.equals(read(picture.getDrawable())));

		// The new picture is read again, so the code typed is the current one.
		text(login, R.id.et_security_code, pictureCode(picture));
		login.findViewById(R.id.btn_login).performClick();
		waitFor(() -> login.isFinishing());
		assertEquals("登录成功", toast());
		// A successful login finishes Login with result code 10.
		assertEquals(10, shadowOf(login).getResultCode());
		assertEquals("10001", Consts.userId);
	}

	@Test
	public void anUnregisteredPhoneIsSentToRegistration() throws Exception {
		Activity login = Robolectric.buildActivity(Login.class).setup().get();
		text(login, R.id.et_phone, "13900000007");
		text(login, R.id.et_password, "123456");
		login.findViewById(R.id.btn_login).performClick();
		Activity phone = next(login);
		assertTrue(phone instanceof RegisterPhone);
		assertEquals("您还未注册请先注册", toast());
		// The phone typed on Login is carried over into RegisterPhone's field.
		assertEquals("13900000007", ((TextView) phone.findViewById(R.id.et_phone)).getText().toString());
	}

	@Test
	public void forgottenPasswordIsResetAndTheNewOneLogsIn() throws Exception {
		// The account is created without the screens, so only the forgotten-password path runs
		// through the UI.
		signUp("13900000004", "111111");
		Activity login = Robolectric.buildActivity(Login.class).setup().get();
		login.findViewById(R.id.tv_forget).performClick();
		Activity phone = next(login);
		assertTrue(texts(phone).contains("找回密码"));
		Activity code = askSmsCode(phone, "13900000004");
		Activity password = enterSmsCode(code);
		text(password, R.id.et_password, "222222");
		text(password, R.id.et_password_confirm, "222222");
		password.findViewById(R.id.btn_submit).performClick();
		waitFor(() -> password.isFinishing());
		assertEquals("设置成功", toast());
		// Setting the new password finishes the phone and code screens but leaves Login open to
		// log in with it, and no user id is held until that login.
		assertTrue(phone.isFinishing() && code.isFinishing() && !login.isFinishing());
		assertNull(Consts.userId);

		text(login, R.id.et_phone, "13900000004");
		text(login, R.id.et_password, "222222");
		login.findViewById(R.id.btn_login).performClick();
		waitFor(() -> login.isFinishing());
		assertEquals("登录成功", toast());
	}

	@Test
	public void aShortPasswordIsRefusedBeforeTheServer() throws Exception {
		// The screen is built directly. The length check runs before any request, so the toast is
		// read at once without reaching the server.
		Activity password = Robolectric.buildActivity(RegisterPassword.class).setup().get();
		text(password, R.id.et_password, "12345");
		text(password, R.id.et_password_confirm, "12345");
		password.findViewById(R.id.btn_submit).performClick();
		assertEquals("密码长度应为6-16位", toast());
		assertFalse(password.isFinishing());
	}

	@Test
	public void logOutFromTheMeTab() throws Exception {
		logIn();
		Activity index = Robolectric.buildActivity(ActIndex.class).setup().get();
		// R.id.four opens the Me tab, whose texts then include the seed user's name.
		index.findViewById(R.id.four).performClick();
		assertTrue(texts(index).contains("张三"));
		index.findViewById(R.id.ll_logout).performClick();
		// Log-out asks for confirmation in a dialog; the log-out only happens after its OK button.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("确定要退出登录吗？", ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
		dialog.findViewById(R.id.button_ok).performClick();
		assertTrue(texts(index).contains("点击登录"));
		assertFalse(index.findViewById(R.id.ll_logout).isShown());
		assertNull(Consts.userId);
		assertFalse(UserService.replace());
	}

	@Test
	public void bindTheHospitalArchiveFromTheMeTab() throws Exception {
		signUp("13900000006", "111111");
		// The controller is kept so that pause and resume can later make the tab show the bound
		// name.
		ActivityController<ActIndex> controller = Robolectric.buildActivity(ActIndex.class).setup();
		Activity index = controller.get();
		index.findViewById(R.id.four).performClick();
		assertTrue(texts(index).contains("请完善个人信息并绑定医院"));
		// The tab's own page is searched because other tabs reuse the same ids, btn_login among
		// them.
		View me = meTab(index);
		me.findViewById(R.id.btn_login).performClick();
		Activity complete = next(index);
		assertEquals(CompletePersonalInfo.class, complete.getClass());
		assertTrue(toast().startsWith("若盗用他人个人信息恶意绑定体检档案"));
		text(complete, R.id.et_real_name, "李四");
		text(complete, R.id.et_idcard, "20160006");
		complete.findViewById(R.id.btn_submit).performClick();
		waitFor(() -> complete.isFinishing());
		assertEquals("认证成功", toast());

		// Pausing and resuming the index is what brings the new name onto the Me tab.
		controller.pause().resume();
		assertTrue(texts(index).contains("李四"));
		me.findViewById(R.id.tv_name).performClick();
		Activity info = next(index);
		waitFor(() -> texts(info).containsAll(Arrays.asList("李四", "P20160006", "20160006")));
	}

	@Test
	public void afterRegisteringTheGestureIsAskedForOnlyOnLeavingTheBindingPage() throws Exception {
		signUp("13900000012", "111111");
		ActivityController<CompletePersonalInfo> controller = Robolectric.buildActivity(CompletePersonalInfo.class,
				new Intent(RuntimeEnvironment.getApplication(), CompletePersonalInfo.class).putExtra("isRegisterSuccess", true)).setup();
		Activity complete = controller.get();
		// Reading the agreement, or a trip to the background, keeps the page.
		complete.findViewById(R.id.agreement).performClick();
		// Opening the agreement starts ActWebview. A full background trip after it must start
		// nothing else, as the null check below shows.
		controller.pause().stop();
		assertEquals(ActWebview.class.getName(), shadowOf(complete).getNextStartedActivity().getComponent().getClassName());
		controller.restart().start().resume().pause().stop();
		assertNull(shadowOf(complete).getNextStartedActivity());

		controller.restart().start().resume();
		// Skipping the binding is what makes leaving the page start GestureLockActivity.
		complete.findViewById(R.id.tv_jump_over).performClick();
		controller.pause().stop();
		assertEquals(GestureLockActivity.class.getName(), shadowOf(complete).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theHospitalPickerWithNoCitiesClosesOnConfirm() throws Exception {
		Activity complete = Robolectric.buildActivity(CompletePersonalInfo.class).setup().get();
		// The hospital picker is opened with an empty city list and no third argument, and its
		// confirm button must still close it.
		new Filter(complete).initHospital(complete.findViewById(R.id.ll_hospital), new ArrayList<MCity>(), null);
		PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		picker.getContentView().findViewById(R.id.btn_over).performClick();
		assertFalse(picker.isShowing());
	}

	@Test
	public void changeTheBoundMobile() throws Exception {
		signUp("13900000008", "111111");
		ActivityController<PersonalInfo> controller = Robolectric.buildActivity(PersonalInfo.class).setup();
		Activity info = controller.get();
		waitFor(() -> texts(info).contains("13900000008"));
		info.findViewById(R.id.ll_mobile).performClick();
		Activity old = next(info);
		assertTrue(texts(old).contains("输入旧手机"));
		// The old number is shown read-only, so askSmsCode is called with null to keep it.
		assertFalse(old.findViewById(R.id.et_phone).isEnabled());
		Activity newPhone = enterSmsCode(askSmsCode(old, null));
		assertTrue(texts(newPhone).contains("输入新手机"));
		Activity code = askSmsCode(newPhone, "13900000009");
		// Submitted without next(): this last step is checked through its toast and the three
		// finished screens.
		submitSmsCode(code);
		assertEquals("设置成功", toast());
		assertTrue(old.isFinishing() && newPhone.isFinishing() && code.isFinishing());

		// Resuming PersonalInfo shows the new number, waited for because it comes back from the
		// server.
		controller.pause().resume();
		waitFor(() -> texts(info).contains("13900000009"));
	}

	@Test
	public void changeThePassword() throws Exception {
		signUp("13900000010", "111111");
		Activity info = Robolectric.buildActivity(PersonalInfo.class).setup().get();
		info.findViewById(R.id.ll_change_password).performClick();
		Activity change = next(info);
		text(change, R.id.et_old_password, "111111");
		text(change, R.id.et_password, "333333");
		text(change, R.id.et_password_confirm, "333333");
		change.findViewById(R.id.btn_submit).performClick();
		waitFor(() -> change.isFinishing());
		assertEquals("修改成功", toast());
		// signIn fails the test if the server refuses the new password.
		signIn("13900000010", "333333");
	}

	@Test
	public void aWrongOldPasswordOrUnequalNewOnesAreRefused() throws Exception {
		logIn();
		Activity change = Robolectric.buildActivity(ChangePassword.class).setup().get();
		text(change, R.id.et_old_password, "654321");
		text(change, R.id.et_password, "333333");
		// Unequal new passwords are refused locally, before the wrong old password is checked.
		// Only after the confirmation is fixed does the server answer, which is why the second
		// toast is waited for.
		text(change, R.id.et_password_confirm, "444444");
		change.findViewById(R.id.btn_submit).performClick();
		assertEquals("两次密码不一致", toast());
		text(change, R.id.et_password_confirm, "333333");
		change.findViewById(R.id.btn_submit).performClick();
		waitFor(() -> "原密码错误".equals(toastText()));
		assertFalse(change.isFinishing());
	}

	// ---- helpers ----

	/** The Me tab's page (other tabs have views with the same ids). */
	static View meTab(Activity index) {
		// Climbs from the log-out row to the child of the ViewPager, which is the Me tab's page;
		// the row must sit inside a ViewPager.
		View view = index.findViewById(R.id.ll_logout);
		while (!(view.getParent() instanceof ViewPager)) {
			view = (View) view.getParent();
		}
		return view;
	}

	/** Fills in the phone and the picture code on RegisterPhone and asks for the SMS code. */
	static Activity askSmsCode(Activity phone, String mobile) throws Exception {
		// With null, the phone field keeps what the screen already shows.
		if (mobile != null) {
			text(phone, R.id.et_phone, mobile);
		}
		text(phone, R.id.et_security_code, pictureCode((ImageView) phone.findViewById(R.id.iv_security_code)));
		phone.findViewById(R.id.btn_get_security).performClick();
		Activity code = next(phone);
		assertTrue(code instanceof RegisterSecurityCode);
		return code;
	}

	/** Types the SMS code the phone received (the stand-in sends it back to the app) and submits. */
	static Activity enterSmsCode(Activity code) throws Exception {
		submitSmsCode(code);
		return next(code);
	}

	static void submitSmsCode(Activity code) {
		// The code screen's own intent carries the SMS code under "securityCode", and that is what
		// gets typed in.
		text(code, R.id.tv_security, code.getIntent().getStringExtra("securityCode"));
		code.findViewById(R.id.btn_submit).performClick();
	}

	static void text(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	/** The text of the last toast. */
	static String toast() throws Exception {
		// The toast comes after a server answer, so it is waited for before the last one is read.
		waitFor(() -> toastText() != null);
		return toastText();
	}

	/** The texts of all toasts shown. */
	static List<String> toasts() {
		List<String> out = new ArrayList<String>();
		// Unlike toastText, this expects every shown toast to carry the app's own view holding
		// pop_view.
		for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
			out.add(((TextView) toast.getView().findViewById(R.id.pop_view)).getText().toString());
		}
		return out;
	}

	/** Registers a new account through UserService as the register screens do; it stays logged in. */
	static void signUp(String mobile, String password) throws Exception {
		// One listener serves all three requests. Each answer lands in got[0] and answer() takes
		// it out before the next request; a null success is stored as TRUE so the wait still ends.
		final Object[] got = new Object[1];
		OnResultListener listener = new OnResultListener() {
			@Override
			public void onSuccess(Object result) {
				got[0] = result == null ? Boolean.TRUE : result;
			}

			@Override
			public void onError(String error) {
				got[0] = new AssertionError(error);
			}
		};
		UserService service = new UserService();
		service.setResultListener(listener);
		// The answer is a map whose "uuid" names the picture code to use for the SMS request.
		service.getAuthenticodeRandom(listener);
		String uuid = ((Map<String, String>) answer(got)).get("uuid");
		service.getSecurityCode(mobile, RegisterPhone.REGISTER_FLAG, 0,
				RSA.getEncryptToken(HospitalServer.pictureCode(uuid) + mobile.substring(mobile.length() - 4)), uuid);
		// The SMS step answers with an MUser carrying the user id and SMS code, and both feed the
		// registration.
		MUser user = (MUser) answer(got);
		service.userRegister(user.userId, password, password, user.securityCode);
		answer(got);
	}

	private static Object answer(final Object[] got) throws Exception {
		waitFor(() -> got[0] != null);
		Object result = got[0];
		// Clearing the slot makes the next answer() wait for a new result instead of returning
		// this one again.
		got[0] = null;
		if (result instanceof AssertionError) {
			throw (AssertionError) result;
		}
		return result;
	}

	/**
	 * Each string holds one digit's 15 dots, three per row over five rows; its index in the array
	 * is the digit's value.
	 */
	private static final String[] DIGITS = {"111101101101111", "010110010010111", "111001111100111",
			"111001111001111", "101101111001001", "111100111001111", "111100111101111", "111001010010010",
			"111101111101111", "111101111001111"};

	/** Reads the 4-digit picture code off the image shown, as a person does (3x5 dot digits). */
	static String pictureCode(final ImageView view) throws Exception {
		final String[] code = new String[1];
		waitFor(() -> (code[0] = read(view.getDrawable())) != null);
		return code[0];
	}

	private static String read(Drawable d) {
		if (d == null) {
			return null;
		}
		// The drawable is drawn at a fixed 100x45 size so the dot positions below are always the
		// same.
		Bitmap bm = Bitmap.createBitmap(100, 45, Bitmap.Config.ARGB_8888);
		d.setBounds(0, 0, 100, 45);
		d.draw(new Canvas(bm));
		StringBuilder out = new StringBuilder();
		for (int digit = 0; digit < 4; digit++) {
			StringBuilder dots = new StringBuilder();
			for (int k = 0; k < 15; k++) {
				// Digit d, dot k is sampled at x = 12 + (4d + k%3)*5 and y = 12 + (k/3)*5. For
				// example, digit 1, dot 4 gives x = 12 + (4+1)*5 = 37 and y = 12 + 5 = 17, so each
				// digit spans three columns plus one column of gap.
				int pixel = bm.getPixel(12 + (digit * 4 + k % 3) * 5, 12 + k / 3 * 5);
				// A dot counts as set when its red channel is below 0x80.
				dots.append(((pixel >> 16) & 0xff) < 0x80 ? '1' : '0');
			}
			int value = Arrays.asList(DIGITS).indexOf(dots.toString());
			// A pattern matching no digit returns null, so pictureCode keeps waiting until a whole
			// readable code is drawn.
			if (value < 0) {
				return null;
			}
			out.append(value);
		}
		return out.toString();
	}
}
