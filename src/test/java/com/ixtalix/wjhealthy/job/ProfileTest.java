/*
 * Drives two profile flows against the test server. In the first, the details screen shows the
 * account's data, and a changed address is saved and then read back by a new screen. In the
 * second, an identity appeal without a photo is refused. It is then sent after a camera photo,
 * which survives a cancelled shot and an unreadable one. The camera is simulated by registering an
 * activity that answers the capture intent and by writing bytes into the file the app asked for.
 */
package com.ixtalix.wjhealthy.job;

import static com.ixtalix.wjhealthy.job.AccountTest.meTab;
import static com.ixtalix.wjhealthy.job.AccountTest.text;
import static com.ixtalix.wjhealthy.job.AccountTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;

import com.ixtalix.wjhealthy.AppTest;
import com.ixtalix.wjhealthy.R;
import com.ixtalix.wjhealthy.activity.ActIndex;
import com.ixtalix.wjhealthy.activity.personal.AddAppeal;
import com.ixtalix.wjhealthy.activity.personal.PersonalInfo;
import com.ixtalix.wjhealthy.commontools.ui.TopBar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

/** J7 identity appeal, J8 view and edit personal details. */
public class ProfileTest extends AppTest {

	@Test
	public void personalDetailsShowAndTheAddressIsSaved() throws Exception {
		// Sign-in comes first so the details screen has an account to load.
		logIn();
		Activity index = Robolectric.buildActivity(ActIndex.class).setup().get();
		// R.id.four is the Me tab, whose ll_personal row opens the details screen.
		index.findViewById(R.id.four).performClick();
		meTab(index).findViewById(R.id.ll_personal).performClick();
		Activity info = next(index);
		assertTrue(info instanceof PersonalInfo);
		// The details arrive after the screen opens, so this polls until all four values are
		// shown.
		waitFor(() -> texts(info).containsAll(Arrays.asList("张三", "P20160001", "20160001", "13800000001")));

		text(info, R.id.et_address, "示例市城东区一号");
		text(info, R.id.et_address_code, "610000");
		// titleRight also asserts that the button is shown, so a hidden save button fails here,
		// not silently.
		titleRight(info).performClick();
		waitFor(() -> info.isFinishing());
		assertEquals("提交成功", toast());

		// A fresh screen loads from the server again, so seeing the new address proves it was
		// saved and not just left in the old views.
		Activity again = Robolectric.buildActivity(PersonalInfo.class).setup().get();
		waitFor(() -> texts(again).containsAll(Arrays.asList("示例市城东区一号", "610000")));
	}

	@Test
	public void anAppealIsSentWithAPhotoFromTheCamera() throws Exception {
		logIn();
		// Registers an activity with an ACTION_IMAGE_CAPTURE filter in the default category, so
		// the package manager resolves the capture intent the app sends.
		ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(camera);
		IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
		capture.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(camera, capture);
		Activity info = Robolectric.buildActivity(PersonalInfo.class).setup().get();
		info.findViewById(R.id.ll_add_appeal).performClick();
		Activity appeal = next(info);
		assertTrue(appeal instanceof AddAppeal);

		text(appeal, R.id.et_content, "我的档案被别人绑定了");
		titleRight(appeal).performClick();
		// Text alone is not enough: submitting without a photo is refused with this toast.
		assertEquals("请上传的手持身份证照片", toast());

		Intent shot = camera(appeal);
		// The camera app writes the photo where it was asked to.
		FileOutputStream out = new FileOutputStream(new File(((Uri) shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		// A 64x48 JPEG at quality 90 gives bytes that really decode, unlike the text written
		// later.
		Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		// The result carries null data, so the app must read the photo from the output file it
		// chose.
		shadowOf(appeal).receiveResult(shot, Activity.RESULT_OK, null);

		// Another shot that is cancelled, or that the camera leaves unreadable, keeps the first photo.
		shadowOf(appeal).receiveResult(camera(appeal), Activity.RESULT_CANCELED, null);
		shot = camera(appeal);
		// As on a phone, bytes that are no picture decode to nothing.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		out = new FileOutputStream(new File(((Uri) shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		out.write("not a picture".getBytes("UTF-8"));
		out.close();
		shadowOf(appeal).receiveResult(shot, Activity.RESULT_OK, null);
		assertEquals("拍照失败请选择图片上传", toast());

		// Submitting succeeds because the first photo is still held after the two failed shots.
		titleRight(appeal).performClick();
		waitFor(() -> appeal.isFinishing());
		assertEquals("提交成功", toast());
	}

	/** Taps the photo box and 拍照: the camera app is asked for a photo. */
	static Intent camera(Activity appeal) {
		appeal.findViewById(R.id.iv_idcard).performClick();
		ListView choices = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.bottom);
		choices.performItemClick(choices.getAdapter().getView(0, null, choices), 0, 0);
		// getNextStartedActivity takes the intent off the queue, so each call returns the capture
		// started by its own tap.
		Intent shot = shadowOf(appeal).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
		return shot;
	}

	/** The title bar's right button (保存, 提交). */
	static View titleRight(Activity activity) {
		View right = ((TopBar) activity.findViewById(R.id.titlebar)).getRightTextView();
		assertTrue(right.isShown());
		return right;
	}
}
