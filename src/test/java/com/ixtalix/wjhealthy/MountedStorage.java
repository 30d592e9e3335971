package com.ixtalix.wjhealthy;

import android.os.Environment;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Mounts the external storage, as a phone has it, before the App starts in each test, so the
 * app's files go to Robolectric's temporary folder instead of the machine's /system.
 */
public class MountedStorage implements TestEnvironmentLifecyclePlugin {

	@Override
	public void onSetupApplicationState() {
		// Runs before the application is created in each test, so the App sees mounted storage
		// from its first use.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}
}
