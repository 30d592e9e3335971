package com.ixtalix.wjhealthy.commontools;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtalix.wjhealthy.R;
import com.ixtalix.wjhealthy.commontools.ui.MyProgressDialog;
import com.ixtalix.wjhealthy.commontools.utils.PreferenceUtils;
import com.ixtalix.wjhealthy.gesture.GestureVerifyActivity;

import java.util.List;

/**
 * The activity twin of BaseFragment: toasts, progress dialogs (the same shared list, so
 * closeProcessDialog closes the dialogs of both), the title progress bar and runtime permissions.
 * Subclasses call initView, onCreateTitleBar and initEvents themselves; onCreate here leaves the
 * content view alone. A fling to the right from the screen's left edge closes the screen (moves
 * that start inside the screen belong to its views), and returning from the background
 * opens the gesture lock when it is on.
 */
public abstract class BaseActivity extends FragmentActivity {

	protected abstract void initView();

	protected abstract void onCreateTitleBar();

	protected abstract void initEvents();

	private Toast mToast;
	private GestureDetector swipeDetector;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		swipeDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// The fling must start within 24 dp of the left edge (48 px at density 2), travel
				// right more than a third of the screen width, and rise at most half as much as it
				// travels. e1 can be null when the down event was not seen.
				if (e1 != null && e1.getX() < 24 * getResources().getDisplayMetrics().density
						&& e2.getX() - e1.getX() > getResources().getDisplayMetrics().widthPixels / 3
						&& Math.abs(e2.getY() - e1.getY()) < Math.abs(e2.getX() - e1.getX()) / 2) {
					finish();
					return true;
				}
				return false;
			}
		});
	}

	/** Whether a fling to the right from the left edge closes this screen. */
	protected boolean isSwipeBack() {
		return true;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The detector sees every event before the views. When it consumes the fling that closes
		// the screen, that event is not passed on.
		if (isSwipeBack() && swipeDetector != null && swipeDetector.onTouchEvent(ev)) {
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onStart() {
		// isBack is written in onStop and read here on the next start.
		PreferenceUtils shared = PreferenceUtils.getInstance("gesture");
		if (shared.getPrefBoolean("isPhotoing", false)) {
			// Back from the camera that AskBegin opened: not a return from the background.
			shared.setPrefBoolean("isPhotoing", false);
			// Also clears the isBack that the camera's stop recorded, so the lock does not open.
			shared.setPrefBoolean("isBack", false);
		} else if (shared.getPrefBoolean("isBack", false) && shared.getPrefBoolean("isOpen", false)) {
			startActivity(new Intent(this, GestureVerifyActivity.class));
		}
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Recorded on every stop. Moving between this app's own screens leaves it false.
		PreferenceUtils.getInstance("gesture").setPrefBoolean("isBack",
				isApplicationBroughtToBackground(getApplicationContext()));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The list is shared, so this also closes dialogs opened by other screens.
		if (isCloseDialogOnDestroy()) {
			closeProcessDialog();
		}
	}

	/** Whether closing this screen also closes the open progress dialogs. */
	protected boolean isCloseDialogOnDestroy() {
		return true;
	}

	/**
	 * True when the top task on the screen belongs to another application.
	 */
	@SuppressWarnings("deprecation")
	public static boolean isApplicationBroughtToBackground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the top task is asked for.
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (tasks != null && !tasks.isEmpty()) {
			ComponentName topActivity = tasks.get(0).topActivity;
			return topActivity != null && !topActivity.getPackageName().equals(context.getPackageName());
		}
		// With no task information the app counts as not in the background.
		return false;
	}

	public boolean isLackPermission(String permission) {
		// Before Android 6, permissions are granted at install, so nothing is ever lacking.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
				&& checkSelfPermission(permission) == PackageManager.PERMISSION_DENIED;
	}

	public void requestPermissions(int requestCode, String[] permissions) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// This calls the framework's two-argument overload, not this method. The answer
			// arrives in onRequestPermissionsResult.
			requestPermissions(permissions, requestCode);
		} else {
			// Before Android 6 there is nothing to ask, so success is reported at once.
			getPermissionSuccess(requestCode);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// A single denial fails the whole request code.
		for (int result : grantResults) {
			if (result == PackageManager.PERMISSION_DENIED) {
				getPermissionFail(requestCode);
				return;
			}
		}
		getPermissionSuccess(requestCode);
	}

	/**
	 * Hook for subclasses; permissionCode is the requestCode they passed.
	 */
	public void getPermissionSuccess(int permissionCode) {
	}

	public void getPermissionFail(int permissionCode) {
	}

	public static void startProgress(ProgressBar progress) {
		BaseFragment.startProgress(progress);
	}

	public static void endProgress(ProgressBar progress) {
		BaseFragment.endProgress(progress);
	}

	public static void closeProcessDialog() {
		BaseFragment.closeProcessDialog();
	}

	protected void showShortToast(int resId) {
		showShortToast(getString(resId));
	}

	protected void showShortToast(String text) {
		createToastWindow(text, Toast.LENGTH_SHORT);
	}

	protected void showLongToast(String text) {
		createToastWindow(text, Toast.LENGTH_LONG);
	}

	private void createToastWindow(String text, int duration) {
		// Inflated with the application context, like the toast itself.
		View view = LayoutInflater.from(App.getContext()).inflate(R.layout.toast_layout, null);
		((TextView) view.findViewById(R.id.pop_view)).setText(text);
		// One Toast per activity is reused for each new text.
		if (mToast == null) {
			mToast = new Toast(App.getContext());
		}
		view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		mToast.setView(view);
		mToast.setDuration(duration);
		// Shown at the top, just below the title bar.
		mToast.setGravity(Gravity.TOP, 0, (int) getResources().getDimension(R.dimen.titlebarHeight));
		mToast.show();
	}

	public void showUnClickableProcessDialog(Context context) {
		showUnClickableProcessDialog(context, "加载中...");
	}

	public void showUnClickableProcessDialog(Context context, int id) {
		showUnClickableProcessDialog(context, context.getResources().getString(id));
	}

	/**
	 * 不可点击外部退出的进度条
	 */
	public void showUnClickableProcessDialog(Context context, String tips) {
		MyProgressDialog processBar = MyProgressDialog.createDialog(context, tips);
		// Added to the shared list so closeProcessDialog can close it from any screen.
		BaseFragment.listDialog.add(processBar);
		processBar.setCanceledOnTouchOutside(false);
		processBar.show();
	}
}
