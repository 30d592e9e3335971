/*
 * Finds the app folders under Android/data/<package>/ and creates them when missing. External
 * storage is used when it is mounted, and the system root directory otherwise. The picture and
 * cache folders sit inside that root.
 */
package com.ixtalix.wjhealthy.commontools.utils;

import android.os.Environment;

import com.ixtalix.wjhealthy.commontools.App;

import java.io.File;

public class DirectoryUtil {
    public static String getRootDirectory() {
        String rootPath;
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            rootPath = Environment.getExternalStorageDirectory().getPath()
                    + "/Android/data" + File.separator
                    + App.getContext().getPackageName() + File.separator;
        } else {
            rootPath = Environment.getRootDirectory().getPath()
                    + "/Android/data" + File.separator
                    + App.getContext().getPackageName() + File.separator;
        }

        File file = new File(rootPath);
        // mkdirs also creates any missing parents. Its result is not used, so the path is returned
        // either way.
        if (!file.isDirectory()) {
            file.mkdirs();
        }

        return rootPath;
    }

    public static String getPicDirectory() {
        String rootPath = DirectoryUtil.getRootDirectory();
        String picPath = rootPath + "picture" + File.separator;
        File file = new File(picPath);
        if (!file.isDirectory()) {
            // mkdir makes only the last level, which is enough because getRootDirectory has just
            // created the parent.
            file.mkdir();
        }
        return picPath;
    }

    public static String getCacheDirectory() {
        String rootPath = DirectoryUtil.getRootDirectory();
        String cashPath = rootPath + "cache" + File.separator;
        File file = new File(cashPath);
        if (!file.isDirectory()) {
            file.mkdir();
        }
        return cashPath;
    }
}
