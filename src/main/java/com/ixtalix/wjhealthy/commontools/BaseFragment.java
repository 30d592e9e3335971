/*
 * Base for the app's fragments. It runs the subclass hooks when the view is created, shows custom
 * toasts under the title bar, and handles progress dialogs and a simulated loading ProgressBar.
 * The dialog list, the Timer and its task list are static, so every fragment shares them.
 * closeProcessDialog dismisses dialogs opened from any fragment, and endProgress cancels ticking
 * tasks started by any startProgress call.
 */
package com.ixtalix.wjhealthy.commontools;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtalix.wjhealthy.R;
import com.ixtalix.wjhealthy.commontools.ui.MyProgressDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public abstract class BaseFragment extends Fragment {

	/**
	 * Most recently created dialog; closeProcessDialog reuses it while emptying the list.
	 */
	private static MyProgressDialog processBar;
	/**
	 * Every dialog shown since the last closeProcessDialog, so all of them can be dismissed
	 * together.
	 */
	static List<MyProgressDialog> listDialog = new ArrayList<MyProgressDialog>();
	
	private static Handler mHandler = new Handler();
	
	private static Timer timer = new Timer();
	/**
	 * Every task scheduled by startProgress and endProgress, kept so the finishing task can cancel
	 * them all at once.
	 */
	private static List<TimerTask> taskList = new ArrayList<TimerTask>();
	
	protected abstract void initEvents();

	protected abstract void initView();

	protected abstract void onCreateTitleBar();
	
	/**
	 * One Toast per fragment is reused, so a new message replaces the one on screen.
	 */
	private Toast mToast;

	/**
	 * The host activity; support-v4 r7's Fragment has no getContext of its own.
	 */
	public Context getContext() {
		return getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The three hooks run in this fixed order before the view is returned.
		initView();
		onCreateTitleBar();
		initEvents();
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	/**
	 * Restarts the bar at 0 and ticks every 100 ms on a new Timer. The bar gains 2 per tick below
	 * 80, 1 per tick from 80 to 89, then holds. From 0 it reaches 80 after 40 ticks (4 s), stops
	 * at 90 after 10 more (1 s), and waits there for endProgress.
	 */
	public static synchronized void startProgress(final ProgressBar progress) {
		progress.setVisibility(View.VISIBLE);
		progress.setProgress(0);
		timer = new Timer();
		final TimerTask task = new TimerTask() {
            @Override
            public void run() {
                int progresseds = progress.getProgress();
                if (progresseds < 80) {
                	progress.incrementProgressBy(2);
				} else if (progresseds >= 80 && progresseds < 90) {
					progress.incrementProgressBy(1);
				} else {
					progress.incrementProgressBy(0);
				}
            }
        };
        timer.schedule(task, 0, 100);
        taskList.add(task);
    }

	/**
	 * Runs on whatever Timer startProgress last created and adds 20 per 100 ms tick. From 90, one
	 * tick takes the bar to its maximum, and the next tick hides it on the main thread and cancels
	 * every tracked task, this one included.
	 */
	public static synchronized void endProgress(final ProgressBar progress) {
		TimerTask task = new TimerTask() {
            @Override
            public void run() {
            	if (progress.getProgress() >= 100) {
            		mHandler.post(new Runnable() {
            			@Override
            			public void run() {
            				progress.setVisibility(View.GONE);
            			}
						});
            		// The main thread adds to taskList under the same lock.
            		synchronized (BaseFragment.class) {
            			while (!taskList.isEmpty()) {
                			TimerTask task = taskList.remove(0);
                			task.cancel();
                		}
            		}
                    timer.purge();
				}
            	// This still runs on the tick that cancels, since cancel stops only later runs.
            	progress.incrementProgressBy(20); //每次增加额度
            }
        };
        timer.schedule(task, 0, 100);
        taskList.add(task);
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

	/**
	 * App.getContext() is used for inflating and for the Toast, so App.onCreate must already have
	 * run.
	 */
	private void createToastWindow(String text, int duration) {
		View view = LayoutInflater.from(App.getContext()).inflate(
				R.layout.toast_layout, null);
		TextView tv = (TextView) view.findViewById(R.id.pop_view);
		tv.setText(text);
		if (mToast == null) {
			mToast = new Toast(App.getContext());
		}
		view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		if (mToast != null) {
			mToast.setView(view);
			mToast.setDuration(duration);
			// 第二个参数 xoffset 与第三个参数 yoffset 是相对于第一个参数 的偏移量
			mToast.setGravity(Gravity.TOP, 0, (int)App.getContext().getResources().getDimension(R.dimen.titlebarHeight));

			// Gravity TOP with a y offset of the titlebarHeight dimension puts the toast just
			// below the title bar.
			mToast.show();
		}
	}
	
	public void showProcessDialog(Context context) {
		showProcessDialog(context, "加载中...");
	}

	public void showProcessDialog(Context context, int id) {
		showProcessDialog(context, context.getResources().getString(id));
	}

	/**
	 * A new dialog is created on every call and added to listDialog, so several dialogs can be
	 * open together until closeProcessDialog is called.
	 */
	public void showProcessDialog(Context context, String msg) {
		processBar = MyProgressDialog.createDialog(context, msg);
		listDialog.add(processBar);
		//清除已存的进度条
		processBar.dismiss();
		if (!processBar.isShowing()) {
			processBar.show();
		} else {
			processBar.dismiss();
			processBar.show();
		}
	}

	/**
	 * 不可点击外部退出的进度条
	 * @param context
	 */
	public void showUnClickableProcessDialog(Context context) {
		showUnClickableProcessDialog(context, "加载中...");
	}
	
	/**
	 * 不可点击外部退出的进度条
	 * @param context
	 */
	public void showUnClickableProcessDialog(Context context, int id) {
		showUnClickableProcessDialog(context, context.getResources().getString(id));
	}
	
	/**
	 * 不可点击外部退出的进度条
	 * @param context
	 */
	public void showUnClickableProcessDialog(Context context, String tips) {
		processBar = MyProgressDialog.createDialog(context, tips);
		listDialog.add(processBar);
		// Same as showProcessDialog except that touching outside the dialog does not close it.
		processBar.setCanceledOnTouchOutside(false);
		processBar.dismiss();
		if (!processBar.isShowing()) {
			processBar.show();
		} else {
			processBar.dismiss();
			processBar.show();
		}
	}

	/**
	 * Takes the original count of entries off the front of the list and dismisses any that are
	 * showing. Afterwards the list is empty, and it is static so any fragment can call it.
	 */
	public static void closeProcessDialog() {
		int len = listDialog.size();
		for(int i = 0; i < len; i++) {
			processBar = listDialog.remove(0);
			if (processBar != null && processBar.isShowing()) {
				processBar.dismiss();
			}
		}
	}
}
