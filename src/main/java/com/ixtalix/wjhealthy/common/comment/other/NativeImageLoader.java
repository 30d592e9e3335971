package com.ixtalix.wjhealthy.common.comment.other;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads thumbnails of local pictures on a worker thread, and holds the pictures picked so far
 * (mSelectList, at most allPicNum) for all the screens of the picker. While a grid is touched or
 * flung, loading is locked; when it comes to rest, only its visible positions are loaded.
 */
public class NativeImageLoader {
	public static ArrayList<String> mSelectList = new ArrayList<String>();
	public static int allPicNum;

	private static NativeImageLoader mInstance = new NativeImageLoader();

	/**
	 * The cache is capped at an eighth of the heap, in bytes. For example, a 64 MB heap allows 8
	 * MB of thumbnails.
	 */
	private LruCache<String, Bitmap> mMemoryCache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			// Counted in bytes, to match the byte cap above.
			return bitmap.getRowBytes() * bitmap.getHeight();
		}
	};
	/**
	 * Two workers decode in parallel, and further requests queue behind them.
	 */
	private ExecutorService mImageThreadPool = Executors.newFixedThreadPool(2);
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private final Object mLockObject = new Object();
	private volatile boolean mLock = false;
	private volatile boolean mFirstLoad = true;
	private volatile int mStartLoadLimit, mStopLoadLimit;

	public interface NativeImageCallBack {
		void onImageLoader(Bitmap bitmap, String path);
	}

	private NativeImageLoader() {
	}

	public static NativeImageLoader getInstance() {
		return mInstance;
	}

	public static int getSelectSize() {
		return mSelectList.size();
	}

	/**
	 * A new grid: load every position asked for until setLoadLimit names a visible range.
	 */
	public void setFirst() {
		mFirstLoad = true;
	}

	/**
	 * Holds back loading, also of the network/file images shown through ImageLoader.
	 */
	public void lock() {
		mLock = true;
		ImageLoader.getInstance().pause();
	}

	public void unlock() {
		synchronized (mLockObject) {
			mLock = false;
			mLockObject.notifyAll();
		}
		ImageLoader.getInstance().resume();
	}

	/**
	 * Only positions first..last (inclusive) are loaded from now on.
	 */
	public void setLoadLimit(int first, int last) {
		mStartLoadLimit = first;
		mStopLoadLimit = last;
		mFirstLoad = false;
	}

	/**
	 * Returns the cached thumbnail of path (longer side about size px), or null and hands it to
	 * callBack on the main thread once loaded; positions outside the load limit are skipped.
	 */
	public Bitmap loadNativeImage(final int position, final String path, final int size,
			final NativeImageCallBack callBack) {
		Bitmap bitmap = mMemoryCache.get(path);
		if (bitmap != null) {
			return bitmap;
		}
		mImageThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				synchronized (mLockObject) {
					// Tasks wait here while a grid is touched or flung, and unlock wakes them all.
					// An interrupt drops the task without loading.
					while (mLock) {
						try {
							mLockObject.wait();
						} catch (InterruptedException e) {
							return;
						}
					}
				}
				// Checked after the wait, so tasks queued during a fling whose positions have
				// scrolled away decode nothing.
				if (!mFirstLoad && (position < mStartLoadLimit || position > mStopLoadLimit)) {
					return;
				}
				final Bitmap b = decodeThumbBitmap(path, size);
				// A missing or unreadable file gives no cache entry and no callback.
				if (b == null) {
					return;
				}
				mMemoryCache.put(path, b);
				// The callback runs on the main thread so it can set the bitmap on a view.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						callBack.onImageLoader(b, path);
					}
				});
			}
		});
		return null;
	}

	private Bitmap decodeThumbBitmap(String path, int size) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// The first pass reads only the dimensions and allocates no pixels.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		// Finds the largest power of two that keeps the longer side at or above size. A 4000 px
		// side with size 300 gives sample 8 (500 px), since 4000/16 = 250 is below 300.
		while (Math.max(opts.outWidth, opts.outHeight) / (sample * 2) >= size) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}
}
