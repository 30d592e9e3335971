package com.ixtalix.wjhealthy.commontools.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shrinks a picture before upload: its longer side is brought down to at most MAX_SIDE px and it is
 * saved as JPEG in the app's picture directory.
 */
public class CompressImgUtil {
	private static final int MAX_SIDE = 1280;
	private static final int QUALITY = 80;

	/**
	 * Returns the saved file, or null if srcPath is missing, cannot be decoded or written.
	 */
	public static File saveMyBitmap(String srcPath, String fileName) {
		if (srcPath == null || !new File(srcPath).isFile()) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		// 只读尺寸，不为像素分配内存
		BitmapFactory.decodeFile(srcPath, opts);
		int side = Math.max(opts.outWidth, opts.outHeight);
		int sample = 1;
		// Sample doubles until the longer side fits: 4000 px gives 2000, then 1000, so sample is
		// 4.
		while (side / sample > MAX_SIDE) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath, opts);
		if (bitmap == null) {
			return null;
		}
		File file = new File(DirectoryUtil.getPicDirectory(), fileName);
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
			out.flush();
			return file;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			// Recycled on both success and failure, after the JPEG has been written.
			bitmap.recycle();
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
