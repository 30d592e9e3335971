/*
 * Settings screen that shows and clears the image cache size, checks for app updates and keeps
 * three notification switches in step with the server. At start, getAppInfo reads the installed
 * version and SetupService.checkUpdate sends it. A positive reply stores the download URL and
 * message and sets isUpdate, which decides whether tapping the update row opens the upgrade dialog
 * or checks again. The switches get their listeners only after their saved state loads, or at once
 * when no user is logged in. Each change goes through setMessageFlag, which opens the login screen
 * when no user is logged in.
 */
package com.ixtalix.wjhealthy.activity.personal;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixtalix.wjhealthy.R;
import com.ixtalix.wjhealthy.common.Consts;
import com.ixtalix.wjhealthy.common.MyDialog;
import com.ixtalix.wjhealthy.common.TipsUpgradeDialog;
import com.ixtalix.wjhealthy.commontools.BaseActivity;
import com.ixtalix.wjhealthy.commontools.ui.SwitchButton;
import com.ixtalix.wjhealthy.commontools.ui.TopBar;
import com.ixtalix.wjhealthy.commontools.utils.FileUtils;
import com.ixtalix.wjhealthy.commontools.utils.UpdateServiceComponent;
import com.ixtalix.wjhealthy.service.OnResultListener;
import com.ixtalix.wjhealthy.service.SetupService;
import com.ixtalix.wjhealthy.service.UserService;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Map;

public class Setup extends BaseActivity {
	/** 消息免打扰 */
	private SwitchButton mSwitchMessage;
	private SwitchButton mSwitchFollowUp;
	private SwitchButton mSwitchMotion;
	/** 消息免打扰 */
	private LinearLayout mLlMessage;
	/** 清理缓存 */
	private LinearLayout mLlClearCache;
	/** 更新版本 */
	private LinearLayout mLlUpdate;
	/** 更新图标 */
	private ImageView mIvUpdate;
	/** 缓存大小 */
	private TextView mTvCacheSize;
	private SetupService mService;

	/** 更新服务相关 */
	private String versionCode;
	private String mApkUrl;
	private String mUpdateMessage;
	private TextView tvVersonName;
	
	/**
	 * Set true only when an update check returns a non-null map.
	 */
	private boolean isUpdate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_presonal_setup);
		super.onCreate(savedInstanceState);
		initView();
		onCreateTitleBar();
		initEvents();
		initData();
	}

	@Override
	protected void initView() {
		mService = new SetupService();
		mTvCacheSize = (TextView) findViewById(R.id.tv_cache_size);
		mLlClearCache = (LinearLayout) findViewById(R.id.ll_clear_cache);
		mLlMessage = (LinearLayout) findViewById(R.id.ll_message);
		mSwitchMessage = (SwitchButton) findViewById(R.id.switch_message);
		mSwitchFollowUp = (SwitchButton) findViewById(R.id.switch_followUp);
		mSwitchMotion = (SwitchButton) findViewById(R.id.switch_motion);
		mIvUpdate = (ImageView) findViewById(R.id.iv_update);
		mLlUpdate = (LinearLayout) findViewById(R.id.ll_update);

		// Size shown in megabytes with two decimals, for example "3.00M".
		mTvCacheSize.setText(getCacheSize() + "M");
		
		tvVersonName = (TextView) findViewById(R.id.tv_verson_name);
		// Must run after tvVersonName is found, since it writes the version name there. It must
		// also run before checkUpdate, which sends the versionCode it fills.
		getAppInfo();
		// The listener is set before the request so the reply reaches it. Failures of this startup
		// check are silent.
		mService.setResultListener(new OnResultListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(Object resultList) {
				Map<String, String> map = (Map<String, String>) resultList;
				if (map != null) {
					// The server's apkUrl is a path appended to the fixed server address to form
					// the download URL.
					mApkUrl = "http://203.0.113.10:8082" + map.get("apkUrl");
					mUpdateMessage = map.get("updateMessage");
					mIvUpdate.setVisibility(View.VISIBLE);
					isUpdate = true;
				}
			}
			
			@Override
			public void onError(String error) {
			}
		});
		mService.checkUpdate(versionCode);
	}

	@Override
	protected void onCreateTitleBar() {
		TopBar titleBar = (TopBar) findViewById(R.id.titlebar);
		titleBar.setClickListener(new TopBar.ButtonClickListener() {

			@Override
			public void rightButtonOnClick() {
			}

			@Override
			public void leftButtonOnClick() {
				finish();
			}

		});
	}

	@Override
	protected void initEvents() {
		// 清理缓存
		mLlClearCache.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final MyDialog dialog = new MyDialog(Setup.this, "您真的要清理缓存吗?");
				dialog.show();
				dialog.setClickListener(new MyDialog.ClickListener() {

					public void onButtonOk() {

						// The size is recomputed right after deleting, so the label shows what is
						// left.
						FileUtils.deleteDirectory(ImageLoader.getInstance().getDiskCache().getDirectory());
						mTvCacheSize.setText(getCacheSize() + "M");
						dialog.dismiss();
					}

					public void onButtonCancel() {
						dialog.dismiss();
					}
				});
			}
		});
		// 消息免打扰
		mLlMessage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		// 如果有新版本提示升级
		mLlUpdate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			// Without a known update, a tap only checks again. A positive result shows the update
			// icon, and a further tap is needed to open the dialog.
			if(isUpdate){
				final TipsUpgradeDialog dialog = new TipsUpgradeDialog(Setup.this, mUpdateMessage);
				dialog.show();
				dialog.setClickListener(new TipsUpgradeDialog.ClickListener() {

					public void onButtonOk() {
						dialog.dismiss();

						Intent updateIntent = new Intent(Setup.this,UpdateServiceComponent.class);
						
						updateIntent.putExtra("apkUrl",mApkUrl);					
						updateIntent.putExtra("apkName","huaxi.apk");
						updateIntent.putExtra("updateMsg",mUpdateMessage);
						// The download details go to UpdateServiceComponent as extras once the
						// dialog is dismissed.
						startService(updateIntent);
					}

					public void onButtonCancel() {
						dialog.dismiss();

					}
				});
			}
			else
				checkUpdate();
			
			}
		});

	}
	
	/**
	 * 检查更新
	 */
	private void checkUpdate() {
		PackageManager pm = getPackageManager();
		// Local variable shadowing the field. If the package lookup fails, an empty string is
		// sent.
		String versionCode = "";
		try {
			PackageInfo info = pm.getPackageInfo(getPackageName(), 0);
			versionCode = String.valueOf(info.versionCode);
			String versionName = info.versionName;
			tvVersonName.setText("当前版本号v" + versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		mService.setResultListener(new OnResultListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(Object resultList) {
				Map<String, String> map = (Map<String, String>) resultList;
				if (map != null) {
					mApkUrl = "http://203.0.113.10:8082" + map.get("apkUrl");
					mUpdateMessage = map.get("updateMessage");
					mIvUpdate.setVisibility(View.VISIBLE);
					isUpdate = true;
				}
			}
			
			@Override
			public void onError(String error) {
				// Unlike the startup check, a check the user starts reports failures as a toast.
				showShortToast(error);
			}
		});
		
		mService.checkUpdate(versionCode);
		
	}
	
	
	private String getAppInfo() {
		// 包管理器
		PackageManager pm = getPackageManager();
		try {
			// 获取包的基本信息
			PackageInfo info = pm.getPackageInfo(getPackageName(), 0);
			versionCode = String.valueOf(info.versionCode);
			String versionName = info.versionName;
			tvVersonName.setText("当前版本号v" + versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return versionCode;
	}

	/**
	 * 初始化数据
	 */
	private void initData() {

		//没有登录
		if(Consts.userId==null&&!UserService.replace()){
			// With no user, listeners are attached at once and the switches keep their layout
			// state. Any toggle then goes to setMessageFlag, which sends the user to login.
			mSwitchMessage.setOnCheckedChangeListener(new OnMessageCheckedListener());
            mSwitchFollowUp.setOnCheckedChangeListener(new OnFollowUpCheckedListener());
            mSwitchMotion.setOnCheckedChangeListener(new OnMotionCheckedListener());
		}else {
			//已经登录
			mService.getMessageFlag(new OnResultListener() {

				@SuppressWarnings("unchecked")
				@Override
				public void onSuccess(Object resultList) {
					Map<String, Integer> map = (Map<String, Integer>) resultList;
					// All three keys must be present, since unboxing a missing one throws. A flag
					// of 0 turns its switch off, and any other value turns it on.
					int receiveMessageFlag = map.get("receiveMessageFlag");
					int followUpMessageFlag = map.get("followUpMessageFlag");
					int motionMonitorFlag = map.get("motionMonitorFlag");

					if (receiveMessageFlag == 0) {
						mSwitchMessage.setChecked(false);// 群发消息
					} else {
						mSwitchMessage.setChecked(true);
					}
					if (followUpMessageFlag == 0) {
						mSwitchFollowUp.setChecked(false);// 随访消息
					} else {
						mSwitchFollowUp.setChecked(true);
					}
					if (motionMonitorFlag == 0) {
						mSwitchMotion.setChecked(false);// 运动监护
					} else {
						mSwitchMotion.setChecked(true);
					}
					// Listeners are attached only after the switches are set, so the setChecked
					// calls above do not fire them and send the loaded values back to the server.
					mSwitchMessage.setOnCheckedChangeListener(new OnMessageCheckedListener());
		            mSwitchFollowUp.setOnCheckedChangeListener(new OnFollowUpCheckedListener());
		            mSwitchMotion.setOnCheckedChangeListener(new OnMotionCheckedListener());
				}

				@Override
				public void onError(String error) {
					// On failure the switches keep their layout state but still get listeners, so
					// they can be used.
					mSwitchMessage.setOnCheckedChangeListener(new OnMessageCheckedListener());
		            mSwitchFollowUp.setOnCheckedChangeListener(new OnFollowUpCheckedListener());
		            mSwitchMotion.setOnCheckedChangeListener(new OnMotionCheckedListener());
				}
			});
		}

	}
	
	  /**
	   * The three listener classes differ only in the type code and switch they pass to
	   * setMessageFlag.
	   */
	  class OnMessageCheckedListener implements CompoundButton.OnCheckedChangeListener {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				setMessageFlag(1, isChecked,mSwitchMessage);
			}
		}

		class OnFollowUpCheckedListener implements CompoundButton.OnCheckedChangeListener {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				setMessageFlag(3, isChecked,mSwitchFollowUp);
			}
		}

		class OnMotionCheckedListener implements CompoundButton.OnCheckedChangeListener {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				setMessageFlag(2, isChecked,mSwitchMotion);
			}
		}
	
	
	/**
	 * 设置免打扰标志
	 * @param type
	 * 1：群发消息 （receiveMessageFlag）
	 * 2 ：运动监护（motionMonitorFlag）
	 * 3：随访消息（followUpMessageFlag）
	 */
	private void setMessageFlag(int type,boolean isChecked,final SwitchButton switchBtn){
		
			//没登录
			if(Consts.userId==null&&!UserService.replace()){
				//转为没点之前的状态
				switchBtn.setChecked(!isChecked);
				// After the switch is reverted, the login screen opens so the user can sign in and
				// try again.
				Intent intent=new Intent(Setup.this,Login.class);
				startActivity(intent);
			}else {
				//登录
				mService.setResultListener(new OnResultListener() {
					
					@Override
					public void onSuccess(Object resultList) {
						showShortToast("设置成功");
					}
					
					@Override
					public void onError(String error) {
						// An error equal to "unLogin" opens the login screen, and any other error
						// appears as a toast.
						if("unLogin".equals(error)){
							Intent intent=new Intent(Setup.this, Login.class);
							startActivity(intent);
						}else showShortToast(error);
					}
				});
				
				// Checked maps to 1 and unchecked to 0, the same encoding getMessageFlag reads
				// back as on or off.
				int flag = 0;
				if(isChecked){
					flag=1;
				}
				
				mService.setMessageFlag(Consts.userId, flag, type);
				
			}
		
	}

	/**
	 * 获取缓存大小
	 * 
	 * @return
	 */
	private String getCacheSize() {

		File file = ImageLoader.getInstance().getDiskCache().getDirectory();
		// listFiles returns null when the directory is missing or is not a directory, which is
		// reported as "0.00".
		File[] childFile = file.listFiles();

		if (childFile == null) {
			return "0.00";
		}
		long totalSize = 0;
		// Only direct children are summed, so files inside subdirectories are not counted.
		for (int i = 0; i < childFile.length; i++) {
			File f = childFile[i];
			totalSize += f.length();
		}
		// Bytes become megabytes, so 3,145,728 bytes gives 3.0, formatted as "3.00".
		double size = (double) totalSize / (1024 * 1024);
		DecimalFormat format = new DecimalFormat("0.00");
		return format.format(size);
	}

}
