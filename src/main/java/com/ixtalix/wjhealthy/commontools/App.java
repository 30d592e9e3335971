/*
 * Sets up the whole app once at process start. It stores the application context in a static field
 * so static helpers such as BaseFragment's toasts can reach it through getContext. It then
 * configures the Universal Image Loader singleton and calls UserService.replace. It starts
 * PushService only when Consts.userId is set, always starts StepService, and finally starts
 * Bugtags crash and usage reporting.
 */
package com.ixtalix.wjhealthy.commontools;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.bugtags.library.Bugtags;
import com.bugtags.library.BugtagsOptions;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.ixtalix.wjhealthy.common.Consts;
import com.ixtalix.wjhealthy.common.PushService;
import com.ixtalix.wjhealthy.common.stepdetector.StepService;
import com.ixtalix.wjhealthy.commontools.utils.DirectoryUtil;
import com.ixtalix.wjhealthy.commontools.volley.SecureImageDownloader;
import com.ixtalix.wjhealthy.service.UserService;

import java.io.File;

public class App extends Application {
	/**
	 * Null until onCreate runs, so getContext returns null if called before the Application is
	 * created.
	 */
	private static Context mContext;

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = getApplicationContext();

		// Keeps at most 2 MB of decoded bitmaps in an LRU memory cache, one size per image, and
		// runs 3 loader threads below normal priority. LIFO order loads the most recently
		// requested images first, and files are cached on disk under
		// DirectoryUtil.getCacheDirectory().
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
				.denyCacheImageMultipleSizesInMemory().memoryCache(new LruMemoryCache(2 * 1024 * 1024))
				.denyCacheImageMultipleSizesInMemory().diskCacheSize(50 * 1024 * 1024).threadPoolSize(3)
				.threadPriority(Thread.NORM_PRIORITY - 1).tasksProcessingOrder(QueueProcessingType.LIFO)
				.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
				.imageDownloader(new SecureImageDownloader(mContext, 5 * 1000, 30 * 1000))
				.writeDebugLogs().discCache(new UnlimitedDiscCache(new File(DirectoryUtil.getCacheDirectory())))
				.build();
		// Must run before any ImageLoader.getInstance() display call, which throws
		// IllegalStateException until the loader is initialised.
		ImageLoader.getInstance().init(config);
		
		UserService.replace();
		
		// The push service is only wanted for a known user, so it is skipped until Consts.userId
		// is non-null.
		if(Consts.userId != null) {
			startService(new Intent(this, PushService.class));
		}

		startService(new Intent(this, StepService.class));

		 // Turns on location, crash log, console log and user step tracking, and attaches a
		 // screenshot to each crash report.
		 BugtagsOptions options = new BugtagsOptions.Builder().
		 trackingLocation(true). // 是否获取位置
		 trackingCrashLog(true). // 是否收集crash
		 trackingConsoleLog(true). // 是否收集console log
		 trackingUserSteps(true). // 是否跟踪用户操作步骤
		 crashWithScreenshot(true). // 收集错误截图
		 build();
		 Bugtags.start("YOUR_BUGTAGS_APP_KEY", this,
		 0, options);
	}

	public static Context getContext() {
		return mContext;
	}
}
