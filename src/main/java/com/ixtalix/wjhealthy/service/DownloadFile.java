/*
 * Downloads a remote file into an "amr" folder under DirectoryUtil's root directory and reports
 * the local path. It skips the network when a non-empty file of that name already exists. down
 * runs download on a new thread, and results come back as Handler messages: what 0 means success
 * with localFilePath, and any other value means error. localFilePath is an instance field written
 * by download and read later by the handler, so it always holds the path of the latest call on
 * this instance.
 */
package com.ixtalix.wjhealthy.service;

import android.os.Handler;
import android.os.Message;

import com.ixtalix.wjhealthy.commontools.utils.DirectoryUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class DownloadFile {
	private OnDownloadListener listener;
	String localFilePath;
    /**
     * A no-argument Handler binds to the Looper of the thread that creates this object, so
     * callbacks run there, typically the UI thread, rather than on the download thread.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Messages are dropped silently when no listener has been set.
            if (listener != null) {
                if (msg.what == 0){
                    listener.onSuccess(localFilePath);
                }else
                    listener.onError();
            }
        }
    };

	public void download(String path) {
		String fileName = getFilenameFromPath(path);
        String dir = DirectoryUtil.getRootDirectory() + "amr";
        localFilePath = dir + File.separator + fileName;
        File file = new File(localFilePath);
        // File.length() returns 0 for a missing file, so both absent and empty files fall through
        // to a fresh download.
        if (file.length() > 0) {
            handler.sendEmptyMessage(0);
        } else {
            URL url = null;
            try {
                url = new URL(path);
            } catch (MalformedURLException e) {
                e.printStackTrace();
                handler.sendEmptyMessage(1);
                return;
            }
            HttpURLConnection conn;
            try {
                conn = (HttpURLConnection) url.openConnection();
                if (conn != null) {
                    conn.connect();
                    InputStream is = conn.getInputStream();
                    File fileDir = new File(dir);
                    // mkdir creates only the last directory level; the root directory is expected
                    // to exist already.
                    if (!fileDir.exists())
                        //判断目录是否存在，若不存在则创建
                        fileDir.mkdir();
                    FileOutputStream os = new FileOutputStream(file);
                    byte buf[] = new byte[1024];
                    int numread;
                    // Copies in 1024-byte chunks until read signals end of stream.
                    while ((numread = is.read(buf)) > 0) {
                        os.write(buf, 0, numread);
                    }
                    // Success is posted before the streams are closed.
                    handler.sendEmptyMessage(0);
                    os.close();
                    is.close();
                }
            } catch (IOException e) {
                // The partial file is deleted so that the length check above does not treat it as
                // a finished download on the next call.
                file.delete();
                handler.sendEmptyMessage(1);
                e.printStackTrace();
            }
        }
    }

	public String getFilenameFromPath(String path){
		return path.substring(path.lastIndexOf("/"));
	}

	/**
	 * Runs download off the calling thread, because Android rejects network access on the main
	 * thread.
	 */
	public void down(final String path) {
		new Thread() {
			@Override
			public void run() {
				download(path);
			}
		}.start();
	}

	public void setListener(OnDownloadListener listener) {
		this.listener = listener;
	}

	public interface OnDownloadListener {
		public void onSuccess(String localUrl);
		public void onError();
	}
}
