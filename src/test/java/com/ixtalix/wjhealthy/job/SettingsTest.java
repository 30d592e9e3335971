/*
 * Exercises the settings screen reached from the Me tab: the push switches, which are loaded from
 * and saved to the server, the image-cache size and its clearing, and the update check. Updates
 * are published through HospitalServer.releaseUpdate. The check leads to a dialog and then a start
 * of UpdateServiceComponent, and a full download ends in an installer intent and a process exit.
 * That exit is caught by a temporary SecurityManager. A cut-off download is simulated by stopping
 * the server, which is always restarted afterwards.
 */
package com.ixtalix.wjhealthy.job;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.ixtalix.wjhealthy.AppTest;
import com.ixtalix.wjhealthy.R;
import com.ixtalix.wjhealthy.activity.ActIndex;
import com.ixtalix.wjhealthy.activity.personal.Login;
import com.ixtalix.wjhealthy.activity.personal.Setup;
import com.ixtalix.wjhealthy.commontools.utils.UpdateServiceComponent;
import com.ixtalix.wjhealthy.server.HospitalServer;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.security.Permission;

/** J39: push switches and image-cache cleanup; J40: check for an update. */
public class SettingsTest extends AppTest {

	@Test
	public void pushSwitchIsKeptAndImageCacheCleared() throws Exception {
		// Logging in lets the switches load the account's saved settings.
		logIn();
		File cached = new File(ImageLoader.getInstance().getDiskCache().getDirectory(), "report.png");
		FileOutputStream out = new FileOutputStream(cached);
		// 3 * 1024 * 1024 / 2 = 1572864 bytes, which the screen shows as 1572864 / 1048576 =
		// "1.50M".
		out.write(new byte[3 * 1024 * 1024 / 2]);
		out.close();

		Activity setup = openSetup();
		CompoundButton group = (CompoundButton) setup.findViewById(R.id.switch_message);
		// The switch states come from the server, so this waits until the message switch turns on.
		waitFor(() -> group.isChecked());
		assertEquals("1.50M", text(setup, R.id.tv_cache_size));
		// Turning the message switch off is sent to the server, and the toast confirms the save.
		group.performClick();
		waitFor(() -> "设置成功".equals(toastText()));

		setup.findViewById(R.id.ll_clear_cache).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("您真的要清理缓存吗?", ((TextView) ask.findViewById(R.id.tv_content)).getText().toString());
		// The cache is cleared only after the confirmation dialog's OK button.
		ask.findViewById(R.id.button_ok).performClick();
		assertEquals("0.00M", text(setup, R.id.tv_cache_size));
		assertFalse(cached.exists());

		// Opened again, the switches show what the server kept.
		Activity again = Robolectric.buildActivity(Setup.class).setup().get();
		// The wait covers the server's reply; the message switch is off as saved above, and the
		// others keep their values.
		waitFor(() -> ((CompoundButton) again.findViewById(R.id.switch_followUp)).isChecked());
		assertFalse(((CompoundButton) again.findViewById(R.id.switch_message)).isChecked());
		assertTrue(((CompoundButton) again.findViewById(R.id.switch_motion)).isChecked());
	}

	@Test
	public void switchNeedsALogin() throws Exception {
		// No login here, so a tap on a switch must not change it.
		Activity setup = openSetup();
		CompoundButton motion = (CompoundButton) setup.findViewById(R.id.switch_motion);
		motion.performClick();
		assertFalse(motion.isChecked());
		// Instead of switching, the app opens the login screen.
		assertEquals(Login.class.getName(), shadowOf(setup).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void checkingFindsNoNewerVersion() throws Exception {
		// No update is published, so the check finds nothing newer.
		HospitalServer.releaseUpdate(null);
		Activity setup = openSetup();
		assertEquals("当前版本号v1.0", text(setup, R.id.tv_verson_name));
		setup.findViewById(R.id.ll_update).performClick();
		waitFor(() -> "已是最新版本".equals(toastText()));
		// The red update dot stays hidden when there is nothing newer.
		assertFalse(setup.findViewById(R.id.iv_update).isShown());
	}

	@Test
	public void newVersionIsOfferedForDownload() throws Exception {
		// Publishing an update with these notes makes them the dialog's text, which is how the
		// dialog is found.
		HospitalServer.releaseUpdate("修复了已知问题");
		// At start the tabs offer it ...
		Activity index = Robolectric.buildActivity(ActIndex.class).setup().get();
		waitFor(() -> dialogSaying("修复了已知问题") != null);
		dialogSaying("修复了已知问题").findViewById(R.id.button_ok).performClick();
		// Both offers start the same download service with the package's address.
		Intent download = startedDownload();
		assertEquals("http://203.0.113.10:8082/healthy/download/huaxi.apk", download.getStringExtra("apkUrl"));

		// ... and so does the settings screen, with its red dot.
		Activity setup = openSetup(index);
		waitFor(() -> setup.findViewById(R.id.iv_update).getVisibility() == View.VISIBLE);
		setup.findViewById(R.id.ll_update).performClick();
		dialogSaying("修复了已知问题").findViewById(R.id.button_ok).performClick();
		download = startedDownload();
		assertEquals("http://203.0.113.10:8082/healthy/download/huaxi.apk", download.getStringExtra("apkUrl"));
		assertEquals("huaxi.apk", download.getStringExtra("apkName"));

		// The download runs to its end: the file is handed to the installer and the app exits (kept alive here).
		// The exit is refused from before the download starts; a test that fails keeps refusing it, so that a late
		// exit can't end the test run.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		SecurityManager before = System.getSecurityManager();
		// checkPermission accepts everything, so only checkExit refuses; System.exit then throws a
		// SecurityException whose message carries the status.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			// Runs the app until the refused exit ends the wait (the download may end as it starts).
			Robolectric.buildService(UpdateServiceComponent.class, download).create().startCommand(0, 1);
			waitFor(() -> false);
		} catch (SecurityException exit) {
			// Status 0 means the app exited normally after handing the package over.
			assertEquals("exit 0", exit.getMessage());
			System.setSecurityManager(before);
		}
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The file given to the installer holds exactly the bytes the server published, so the
		// whole package was written.
		assertArrayEquals(HospitalServer.APK, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
	}

	@Test
	public void aDownloadCutOffIsReported() throws Exception {
		HospitalServer.releaseUpdate("修复了已知问题");
		Activity index = Robolectric.buildActivity(ActIndex.class).setup().get();
		waitFor(() -> dialogSaying("修复了已知问题") != null);
		dialogSaying("修复了已知问题").findViewById(R.id.button_ok).performClick();
		Intent download = startedDownload();
		// The network drops before the package comes: the download's notification goes and the user is told.
		HospitalServer.stop();
		// finally restarts the server even if an assertion fails, so later tests still have it.
		try {
			UpdateServiceComponent service = Robolectric.buildService(UpdateServiceComponent.class, download).create()
					.startCommand(0, 1).get();
			waitFor(() -> "下载失败".equals(toastText()));
			// On failure the service stops itself and removes its download notification.
			assertTrue(shadowOf(service).isStoppedBySelf());
			assertTrue(shadowOf((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE))
					.getAllNotifications().isEmpty());
		} finally {
			HospitalServer.start();
		}
	}

	/**
	 * Builds a new tabs screen for tests that don't already have one.
	 */
	private static Activity openSetup() throws Exception {
		return openSetup(Robolectric.buildActivity(ActIndex.class).setup().get());
	}

	/** Me tab → 设置. */
	private static Activity openSetup(Activity index) throws Exception {
		index.findViewById(R.id.four).performClick();
		// The Me tab's content appears only after the switch, so this waits for the row before
		// tapping it.
		waitFor(() -> index.findViewById(R.id.ll_setup) != null);
		index.findViewById(R.id.ll_setup).performClick();
		Activity setup = next(index);
		assertTrue(setup instanceof Setup);
		return setup;
	}

	/** The download the app started last (UpdateServiceComponent), or null. */
	private static Intent startedDownload() {
		Intent download = null;
		// Drains the queue of started services and keeps the last UpdateServiceComponent start;
		// the queue is then empty, so a later call sees only new starts.
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null;) {
			if (UpdateServiceComponent.class.getName().equals(i.getComponent().getClassName())) {
				download = i;
			}
		}
		return download;
	}

	/** The dialog on screen with this text. */
	private static Dialog dialogSaying(String text) {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			View content = d.findViewById(R.id.tv_content);
			// getShownDialogs keeps dialogs that were later dismissed, so isShowing picks the one
			// still on screen; the text must match exactly.
			if (d.isShowing() && content instanceof TextView && text.equals(((TextView) content).getText().toString())) {
				return d;
			}
		}
		return null;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
