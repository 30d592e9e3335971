/*
 * Runs the app's main screen: a ViewPager of four fragments with a bottom bar of four tabs.
 * Tapping a tab and swiping a page both go through setSelection, which repaints the bar and moves
 * the pager. On creation it also asks the server for a newer version, shows an upgrade dialog
 * whose OK button starts a download service, and on Android 6.0 and later requests storage
 * permission, closing the screen if it is refused. Lifecycle callbacks share a "gesture"
 * preference file: pause and stop record whether the app went to the background, and start opens
 * gesture verification when that flag and the gesture switch are both set.
 */
package com.ixtalix.wjhealthy.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bugtags.library.Bugtags;
import com.ixtalix.wjhealthy.R;
import com.ixtalix.wjhealthy.common.TipsUpgradeDialog;
import com.ixtalix.wjhealthy.commontools.BaseActivity;
import com.ixtalix.wjhealthy.commontools.utils.DensityUtil;
import com.ixtalix.wjhealthy.commontools.utils.PreferenceUtils;
import com.ixtalix.wjhealthy.commontools.utils.UpdateServiceComponent;
import com.ixtalix.wjhealthy.fragment.Archive;
import com.ixtalix.wjhealthy.fragment.Discover;
import com.ixtalix.wjhealthy.fragment.Healthy;
import com.ixtalix.wjhealthy.fragment.Persoanal;
import com.ixtalix.wjhealthy.gesture.GestureVerifyActivity;
import com.ixtalix.wjhealthy.service.OnResultListener;
import com.ixtalix.wjhealthy.service.SetupService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 首页   包含四大Tab
 */
public class ActIndex extends FragmentActivity implements View.OnClickListener {
    private ViewPager mViewPager;
    private FragmentPagerAdapter mAdapter;
    private List<Fragment> mFragmentList;
    private ImageView mImgFirst, mImgSecond, mImgThird, mImgFour;
    private LinearLayout mTabFirst, mTabSecond, mTabThird, mTabFour;
    private TextView mTvFirst, mTvSecond, mTvThird, mTvFour;
    /**
     * Time in milliseconds of the last first Back press. Starting at 0 means the first press
     * always shows the toast, because the current time minus 0 is far above 1000.
     */
    long exitTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);
        // Order matters: initView builds the views, list and adapter that initEvents wires up, and
        // setSelection(0) needs the tab views and pager already bound.
        initView();
        initEvents();
        setSelection(0);
        checkUpdate();
        DensityUtil.setScreenSize(this);
        // requestPermissions exists only from API 23. Request code 111 is the one
        // onRequestPermissionsResult checks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 检测存储权限
            if (isLackPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // 权限申请
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        111);
            }
        }
    }

    /**
     * Set only by onAttachedToWindow and never cleared. The update reply reads it to choose
     * between showing the dialog now or posting it to the decor view.
     */
    boolean isAttached = false;

    /**
     * 检查版本是否需要更新
     */
    public void checkUpdate() {
        PackageManager manager = this.getPackageManager();
        String version = "";
        try {
            // The versionCode is sent as a string. If the package lookup fails, version stays
            // empty and the check is still sent with it.
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            version = String.valueOf(info.versionCode);
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        SetupService service = new SetupService();
        service.setResultListener(new OnResultListener() {
            @Override
            public void onSuccess(Object resultList) {
                // Unchecked cast: the reply is expected to be a map holding "apkUrl" and
                // "updateMessage" entries.
                Map<String, String> map = (Map<String, String>) resultList;
                // The server gives the path; the host is added as in Setup.
                final String url = "http://203.0.113.10:8082" + map.get("apkUrl");
                final String message = map.get("updateMessage");
                // A reply that arrives before the window is attached waits for it: the decor view
                // runs what is posted to it once attached.
                if (isAttached) {
                    showDialog(message, url);
                } else {
                    getWindow().getDecorView().post(new Runnable() {
                        @Override
                        public void run() {
                            showDialog(message, url);
                        }
                    });
                }
            }

            // A failed check is dropped silently and no dialog appears.
            @Override
            public void onError(String error) {
            }
        });
        // The listener is registered before the request is sent, so the reply has somewhere to go.
        service.checkUpdate(version);
    }

    /**
     * 检测权限
     */
    public boolean isLackPermission(String permission) {
        // True means the permission is not held yet and must be requested.
        return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_DENIED;
    }

    /**
     * 权限运行时候判断回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 111) {
            //权限请求失败
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                finish();
            }
        }
    }

    private void initEvents() {
        mViewPager.setAdapter(mAdapter);
        // Keeps the bottom bar in step when the user swipes instead of tapping.
        mViewPager.setOnPageChangeListener(new OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                setSelection(position);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
        // All four tabs share this activity's onClick, which maps each view id to a page index.
        mTabFirst.setOnClickListener(this);
        mTabSecond.setOnClickListener(this);
        mTabThird.setOnClickListener(this);
        mTabFour.setOnClickListener(this);
    }

    private void initView() {
        mViewPager = (ViewPager) findViewById(R.id.viewPager);
        mTabFirst = (LinearLayout) findViewById(R.id.first);
        mTabSecond = (LinearLayout) findViewById(R.id.second);
        mTabThird = (LinearLayout) findViewById(R.id.third);
        mTabFour = (LinearLayout) findViewById(R.id.four);

        mImgFirst = (ImageView) findViewById(R.id.img_first);
        mImgSecond = (ImageView) findViewById(R.id.img_second);
        mImgThird = (ImageView) findViewById(R.id.img_third);
        mImgFour = (ImageView) findViewById(R.id.img_four);

        mTvFirst = (TextView) findViewById(R.id.tv_first);
        mTvSecond = (TextView) findViewById(R.id.tv_second);
        mTvThird = (TextView) findViewById(R.id.tv_third);
        mTvFour = (TextView) findViewById(R.id.tv_four);

        // List order fixes the page index: 0 Archive, 1 Healthy, 2 Discover, 3 Persoanal. This
        // matches the indices used by onClick and setSelection.
        mFragmentList = new ArrayList<Fragment>();
        Fragment tab1 = new Archive();
        Fragment tab2 = new Healthy();
        Fragment tab3 = new Discover();
        Fragment tab4 = new Persoanal();

        mFragmentList.add(tab1);
        mFragmentList.add(tab2);
        mFragmentList.add(tab3);
        mFragmentList.add(tab4);

        // The adapter hands out the prebuilt instances from the list, and its page count is the
        // list size, which is 4.
        mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

            @Override
            public int getCount() {
                return mFragmentList.size();
            }

            @Override
            public Fragment getItem(int position) {
                return mFragmentList.get(position);
            }
        };
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 ignores auto-repeat events from holding Back down. Example: with
        // exitTime 0, a press at 5000 ms gives 5000 > 1000, so the toast shows and exitTime
        // becomes 5000. A second press at 5600 ms gives 600, which is not above 1000, so the
        // screen finishes.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            if (System.currentTimeMillis() - exitTime > 1000) {
                Toast.makeText(ActIndex.this, "再按一次退出程序", Toast.LENGTH_SHORT)
                        .show();
                exitTime = System.currentTimeMillis();
            } else {
                finish();
            }
        }
        // Returns false for every key, Back included, without calling super.
        return false;
    }

    /**
     * 接收新的请求，结束当前activity
     */
    @Override
    protected void onNewIntent(Intent intent) {
        // An intent delivered to this running instance with the boolean extra "isClose" set to
        // true closes it. Without the extra the default false keeps it open.
        if (intent.getBooleanExtra("isClose", false)) {
            finish();
        }
        super.onNewIntent(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.first:
                setSelection(0);
                break;
            case R.id.second:
                setSelection(1);
                break;
            case R.id.third:
                setSelection(2);
                break;
            case R.id.four:
                setSelection(3);
                break;
        }
    }

    /**
     * resetImg runs first, so only the chosen tab stays highlighted. A position outside 0 to 3
     * leaves every tab unhighlighted and the pager where it was.
     */
    private void setSelection(int position) {
        resetImg();
        switch (position) {
            case 0:
                mImgFirst.setImageResource(R.drawable.img_first_focus);
                mTvFirst.setTextColor(getResources().getColor(R.color.btn_blue));
                mViewPager.setCurrentItem(0);
                break;
            case 1:
                mImgSecond.setImageResource(R.drawable.img_second_focus);
                mTvSecond.setTextColor(getResources().getColor(R.color.btn_blue));
                mViewPager.setCurrentItem(1);
                break;
            case 2:
                mImgThird.setImageResource(R.drawable.img_third_focus);
                mTvThird.setTextColor(getResources().getColor(R.color.btn_blue));
                mViewPager.setCurrentItem(2);
                break;
            case 3:
                mImgFour.setImageResource(R.drawable.img_four_focus);
                mTvFour.setTextColor(getResources().getColor(R.color.btn_blue));
                mViewPager.setCurrentItem(3);
                break;
        }
    }

    /**
     * Puts all four tabs back to their normal icon and black text before one is re-highlighted.
     */
    private void resetImg() {
        mImgFirst.setImageResource(R.drawable.img_first_normal);
        mImgSecond.setImageResource(R.drawable.img_second_normal);
        mImgThird.setImageResource(R.drawable.img_third_normal);
        mImgFour.setImageResource(R.drawable.img_four_normal);

        mTvFirst.setTextColor(getResources().getColor(R.color.textBlack));
        mTvSecond.setTextColor(getResources().getColor(R.color.textBlack));
        mTvThird.setTextColor(getResources().getColor(R.color.textBlack));
        mTvFour.setTextColor(getResources().getColor(R.color.textBlack));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resume, pause and touch events are all forwarded to the Bugtags library.
        Bugtags.onResume(ActIndex.this);
    }

    //是否加载成功
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        this.isAttached = true;
    }

    /**
     * The dialog is shown first and its listener attached after. OK starts UpdateServiceComponent
     * with the download URL, a fixed file name and the update message as extras.
     */
    private void showDialog(final String message, final String apkUrl) {
        final TipsUpgradeDialog dialog = new TipsUpgradeDialog(ActIndex.this, message);
        dialog.show();
        dialog.setClickListener(new TipsUpgradeDialog.ClickListener() {
            @Override
            public void onButtonOk() {
                dialog.dismiss();
                //启动服务
                Intent intent = new Intent(ActIndex.this, UpdateServiceComponent.class);
                intent.putExtra("apkUrl", apkUrl);
                intent.putExtra("apkName", "huaxi.apk");
                intent.putExtra("updateMsg", message);
                startService(intent);
            }

            @Override
            public void onButtonCancel() {
                dialog.dismiss();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        Bugtags.onPause(ActIndex.this);
        // Records whether the whole app, not just this screen, has gone to the background. onStart
        // reads this flag later.
        PreferenceUtils shared = PreferenceUtils.getInstance("gesture");
        boolean isBack = BaseActivity.isApplicationBroughtToBackground(getApplicationContext());
        shared.setPrefBoolean("isBack", isBack);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The same check runs again at stop, and whichever call runs last decides the stored
        // value.
        PreferenceUtils shared = PreferenceUtils.getInstance("gesture");
        boolean isBack = BaseActivity.isApplicationBroughtToBackground(getApplicationContext());
        shared.setPrefBoolean("isBack", isBack);
    }

    @Override
    protected void onStart() {
        PreferenceUtils shared = PreferenceUtils.getInstance("gesture");
        // Both flags are read before super.onStart. The stored "isBack" value is not cleared here,
        // so it stays until pause or stop writes it again.
        boolean isBack = shared.getPrefBoolean("isBack", false);
        //判断是不是设置手势密码开关打开
        boolean isOpen = shared.getPrefBoolean("isOpen", false);
        if (isBack && isOpen) {//判断是否后台返回
            Intent intent = new Intent(this, GestureVerifyActivity.class);
            startActivity(intent);
        }
        super.onStart();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        Bugtags.onDispatchTouchEvent(ActIndex.this, ev);
        return super.dispatchTouchEvent(ev);
    }

}
