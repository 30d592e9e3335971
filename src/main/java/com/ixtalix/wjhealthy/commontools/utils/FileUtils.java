package com.ixtalix.wjhealthy.commontools.utils;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class FileUtils {

	/**
	 * Deletes dir with everything in it; false if something could not be deleted.
	 */
	public static boolean deleteDirectory(File dir) {
		// Null when dir is not a directory or cannot be listed; only dir.delete() is tried then.
		File[] children = dir.listFiles();
		if (children != null) {
			for (File f : children) {
				if (f.isDirectory()) {
					// Results of child deletes are not checked; any leftover entry makes
					// dir.delete() below fail and return false.
					deleteDirectory(f);
				} else {
					f.delete();
				}
			}
		}
		return dir.delete();
	}

	/**
	 * The file's bytes as Base64 text, or null if it cannot be read.
	 */
	public static String encodeBase64File(String path) {
		FileInputStream in = null;
		try {
			in = new FileInputStream(path);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			// Base64.DEFAULT inserts line breaks into the output.
			return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
