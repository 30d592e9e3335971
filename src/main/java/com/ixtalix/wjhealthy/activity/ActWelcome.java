/*
 * Splash screen. It shows a welcome image and fetches module on/off flags from HealthyService into
 * the "dynamic_module" preferences. After a one-second delay on a background thread it hands
 * control to a UI-thread handler. The handler reads the first-run and disclaimer flags from the
 * "share" preferences: a first run opens the start navigation screen and clears the flag,
 * otherwise it opens ActIndex, adding CLEAR_TOP when the disclaimer flag is set. If the delay
 * thread throws, it shows a toast with the error and the splash stays open.
 */
package com.ixtalix.wjhealthy.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.ixtalix.wjhealthy.R;
import com.ixtalix.wjhealthy.activity.common.ActStartNavigation;
import com.ixtalix.wjhealthy.commontools.utils.PreferenceUtils;
import com.ixtalix.wjhealthy.service.HealthyService;
import com.ixtalix.wjhealthy.service.OnResultListener;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * 欢迎界面，用于app启动第一界面
 * <p>
 * 根据SharedPreferences中的记录判断是否是首次启动App进行相应跳转
 */
public class ActWelcome extends Activity {

    /**
     * Splash delay in milliseconds.
     */
    private static long welcome_time = 1000;
    private boolean isFirstOpen = false;
    private boolean isChooseRule = false;
    /**
     * Written on the timer thread before the failure message is sent, and read by the handler when
     * it shows the toast.
     */
    private String error;
    private HealthyService mHealthyService;
    private PreferenceUtils mModuleShared;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 手机设置竖屏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.act_welcome);

        ImageView imgWelcome = (ImageView) findViewById(R.id.img_welcome);
        // Catching OutOfMemoryError means a failed decode of the welcome image leaves the view
        // blank instead of crashing the launch.
        try {
            imgWelcome.setImageResource(R.drawable.img_welcome);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        mHealthyService = new HealthyService();
        // This request runs independently of the timer, so the splash may already have moved on
        // when the reply arrives.
        mHealthyService.getmoduleDetails(new OnResultListener() {
            @Override
            public void onSuccess(Object resultList) {
                Map<String, Boolean> map = (Map<String, Boolean>) resultList;
                Set<String> keys = map.keySet();
                mModuleShared = PreferenceUtils.getInstance("dynamic_module");
                Iterator<String> ite = keys.iterator();
                while (ite.hasNext()) {
                    String key = ite.next();
                    // Each key in the reply becomes a boolean preference. Keys stored earlier but
                    // missing from this reply keep their old values.
                    mModuleShared.setPrefBoolean(key, map.get(key).booleanValue());
                }
                Log.e("shared", String.valueOf(mModuleShared.getPrefBoolean("随访提醒", false)));
                Log.e("shared", String.valueOf(mModuleShared.getPrefBoolean("用药记录", false)));
            }

            @Override
            public void onError(String error) {
                Log.i("dynamic_module  error :", error);
            }
        });

        setDelayTread();
    }

    private void setDelayTread() {
        // Sleeping on a separate thread keeps the UI thread free. The outcome reaches the handler
        // as message 0 for success or 1 for failure.
        Thread timer = new Thread() {
            public void run() {
                Message msg = new Message();

                try {
                    // sleep()方法中应该设置程序从启动到第一界面结束的时间
                    sleep(welcome_time);
                } catch (Exception e) {
                    error = e.getMessage();
                    msg.what = 1;
                    handler.sendMessage(msg);
                    return;
                }
                msg.what = 0;
                handler.sendMessage(msg);
            }
        };

        timer.start();
    }

    /**
     * A Handler created without a Looper binds to the creating thread, which here is the main
     * thread, so handleMessage can start activities and show toasts.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 正常进行页面跳转
                case 0:
                    SharedPreferences sp = getSharedPreferences("share", Context.MODE_PRIVATE);// 存储数据
                    // A missing key defaults to true, so a fresh install counts as a first run.
                    isFirstOpen = sp.getBoolean("isFirstRun", true);
                    isChooseRule = sp.getBoolean("isChooseRule", false);

                    if (isFirstOpen) {
                        // 是首次启动进入引导页面
                        Intent i = new Intent(ActWelcome.this, ActStartNavigation.class);
                        ActWelcome.this.startActivity(i);
                        // The flag is cleared after the guide starts, so the next launch goes to
                        // ActIndex.
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putBoolean("isFirstRun", false);
                        editor.commit();
                    } else { // 不是第一次
                        if (isChooseRule) { // 判断是否同意过免责声明
                            Intent intent = new Intent(ActWelcome.this, ActIndex.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            ActWelcome.this.startActivity(intent);
                        } else { // 没有同意过
                            Intent i = new Intent(ActWelcome.this, ActIndex.class);
                            ActWelcome.this.startActivity(i);
                        }
                    }
                    // Only the normal path finishes the splash. After case 1 the splash stays on
                    // screen with the toast.
                    ActWelcome.this.finish();
                    break;
                // 严重异常时
                case 1:
                    Toast.makeText(getApplicationContext(), "程序异常结束：" + error, Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }
        }
    };


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
