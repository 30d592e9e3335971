/*
 * Downloads an APK in the background and then opens the system installer for it. onStartCommand
 * reads the URL and file name from the intent extras, shows a notification and starts a worker
 * thread. The thread streams the file into the app root folder and reports progress, completion or
 * failure as message codes to mHandler. That handler refreshes the notification from the shared
 * progress field, or stops the service and installs, or shows a failure toast.
 */
package com.ixtalix.wjhealthy.commontools.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.ixtalix.wjhealthy.R;
import com.ixtalix.wjhealthy.activity.personal.Setup;
import com.ixtalix.wjhealthy.commontools.volley.MySSLSocketFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

public class UpdateServiceComponent extends Service {
    private static final int DOWN_UPDATE = 1;

    private static final int DOWN_OVER = 2;

    private static final int DOWN_ERROR = 3;

    int progress;

    /**
     * Evaluated once when the class is loaded, which also creates the root folder through
     * DirectoryUtil.
     */
    private static final String savePath = DirectoryUtil.getRootDirectory();

    String apkUrl;

    String apkName;

    String updateMsg;
    Notification notification;
    NotificationManager nm;
    String saveFileName;
    PendingIntent contentIntent;
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWN_UPDATE:

                    // The notification is rebuilt each time and posted under the same id 1 as the
                    // starting notification, so it replaces that one in place.
                    notification = new Notification.Builder(UpdateServiceComponent.this)
                            .setAutoCancel(true)
                            .setWhen(System.currentTimeMillis())
                            .setSmallIcon(R.drawable.logo)
                            .setTicker("下载提示")
                            .setContentTitle("望江医院下载")
                            .setContentText("下载进度 " + progress + "%").build();
                    nm.notify(1, notification);
                    break;
                case DOWN_OVER:
                    nm.cancelAll();
                    UpdateServiceComponent.this.stopSelf();
                    // stopSelf comes before installApk, because installApk starts the installer
                    // and then ends the whole process.
                    installApk();
                    break;
                case DOWN_ERROR:
                    nm.cancelAll();
                    Toast.makeText(UpdateServiceComponent.this, "下载失败", Toast.LENGTH_SHORT).show();
                    UpdateServiceComponent.this.stopSelf();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.v("UpdateServiceComponent", "destroy");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Tapping the first notification opens the Setup screen; the progress notifications built
        // later carry no content intent.
        Intent resultIntent = new Intent(this, Setup.class);
        PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0,
                resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notification = new Notification.Builder(this).setAutoCancel(true)
                .setWhen(System.currentTimeMillis()).setSmallIcon(R.drawable.logo)
                .setTicker("下载提示").setContentTitle("望江医院下载").setContentText("下载")
                .setContentIntent(resultPendingIntent).build();

        nm = (NotificationManager) this
                .getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(1, notification);

        try {
            apkUrl = intent.getStringExtra("apkUrl");
            apkName = intent.getStringExtra("apkName");
            updateMsg = intent.getStringExtra("updateMsg");

            // The APK is saved directly in the root folder under the name given in the apkName
            // extra.
            saveFileName = savePath + apkName;
        } catch (Exception e) {
            this.stopSelf();
        }

        new Thread(mdownApkRunnable).start();

        return super.onStartCommand(intent, flags, startId);
    }

    private Runnable mdownApkRunnable = new Runnable() {
        public void run() {
            try {
                URL url = new URL(com.ixtalix.wjhealthy.common.Consts.serverUrl(apkUrl));

                URLConnection conn;
                try {
                    // HTTPS is tried first, using the socket factory from MySSLSocketFactory. If
                    // opening, casting or connecting throws, the URL is opened again as a plain
                    // HttpURLConnection.
                    conn = (HttpsURLConnection) url.openConnection();
                    SSLSocketFactory sf = MySSLSocketFactory.getSocketFactory();
                    ((HttpsURLConnection) conn).setSSLSocketFactory(sf);
                    conn.connect();
                } catch (Exception e) {
                    conn = (HttpURLConnection) url.openConnection();
                    conn.connect();
                }

                int length = conn.getContentLength();

                InputStream is = conn.getInputStream();

                File file = new File(savePath);
                if (!file.exists()) {
                    file.mkdir();
                }
                File apkFile = new File(saveFileName);
                FileOutputStream fos = new FileOutputStream(apkFile);

                int count = 0;
                byte buf[] = new byte[1024];

                do {
                    int numread = is.read(buf);
                    count += numread;
                    // This is the percentage of bytes read so far; for example, 512000 of 1024000
                    // bytes gives 50. Even, non-zero values post a progress update. Any other
                    // value drops pending progress messages, which limits how often the
                    // notification changes.
                    progress = (int) (((float) count / length) * 100);
                    if (progress != 0 && progress % 2 == 0) {
                        mHandler.sendEmptyMessage(DOWN_UPDATE);
                    } else {
                        mHandler.removeMessages(DOWN_UPDATE);
                    }

                    // read returns -1 at end of stream. That posts completion and removes pending
                    // progress messages, then leaves the loop before anything more is written.
                    if (numread <= 0) {
                        mHandler.sendEmptyMessage(DOWN_OVER);
                        mHandler.removeMessages(DOWN_UPDATE);
                        break;
                    }
                    fos.write(buf, 0, numread);
                } while (true);

                fos.close();
                is.close();

            } catch (MalformedURLException e) {
                e.printStackTrace();
                mHandler.sendEmptyMessage(DOWN_ERROR);
            } catch (IOException e) {
                e.printStackTrace();
                // On an I/O failure the partial file is deleted before the error is reported.
                new File(saveFileName).delete();
                mHandler.sendEmptyMessage(DOWN_ERROR);
            }

        }
    };

    private void installApk() {
        File apkfile = new File(saveFileName);
        if (!apkfile.exists()) {
            return;
        }

        Intent i = new Intent(Intent.ACTION_VIEW);

        i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
                "application/vnd.android.package-archive");
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
        System.exit(0);
    }
}
