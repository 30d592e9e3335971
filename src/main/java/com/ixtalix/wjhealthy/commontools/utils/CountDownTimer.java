/*
 * Runs one countdown per phone on a single shared Timer and keeps each running TimerTask in a
 * static map, so a phone that is already counting is not scheduled twice. Each tick posts the
 * seconds left to a Handler, which relabels the view. Only the most recently passed phone and view
 * are shown, and endTimer stops the display and restores the button.
 */
package com.ixtalix.wjhealthy.commontools.utils;

import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class CountDownTimer {
	private TextView mTv;
	private String mCurrentPhone;
	private boolean isEnd=false;
	private static CountDownTimer countDownTimer = new CountDownTimer();
	public static Map<String,TimerTask> map=new HashMap<String,TimerTask>();
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A what of 0 means reset, so the view becomes clickable and fully opaque again. Any
			// other value is the seconds left, shown at alpha 100 with clicks disabled.
			if (msg.what == 0) {
				mTv.setClickable(true);
				mTv.getBackground().setAlpha(255);
				mTv.setText("获取验证码");
			} else {
				mTv.getBackground().setAlpha(100);
				mTv.setClickable(false);
				mTv.setText(String.valueOf(msg.what));
			}
		};
	};

	private Timer mTimer=new Timer();

	private CountDownTimer() {
	}

	public static CountDownTimer getInstance() {
		return countDownTimer;
	}

	public void countDown(int seconds, String phone, TextView tv) {
		mTv = tv;
		mCurrentPhone=phone;
		isEnd=false;
		if(!map.containsKey(phone)){
		    MyTimerTask task=new MyTimerTask(seconds,phone);
		    mTimer.schedule(task, 0, 1000);
		}
	}

	public void endTimer(TextView btn) {
		mTv = btn;
		isEnd=true;
		handler.sendEmptyMessage(0);
	}
	
	private class MyTimerTask extends TimerTask{
		private int seconds;
		private String phone;
		public MyTimerTask(int seconds,String phone) {
			this.seconds=seconds;
			this.phone=phone;
			map.put(phone, this);
		}
		@Override
		public void run() {
			// Starting from 60, the ticks send 59 down to 0, and sending 0 also resets the button.
			// The next tick sees 0, cancels the task and frees the phone key so a new countdown
			// can start.
			if (seconds > 0) {
				seconds--;
				if (!isEnd && phone.equals(mCurrentPhone)) {
					handler.sendEmptyMessage(seconds);
				}
			}else{
				cancel();
				map.remove(phone);
				mTimer.purge();
			}
		}
	}
}
