/*
 * Drives a BLE blood-pressure or heart-rate measurement screen through ProxyBleManager. It scans
 * on start and turns connection-state callbacks into handler messages that update the status
 * views. Once device info arrives, it runs a battery-command heartbeat every 2 s. Pressing Start
 * sends a start command and polls for results every 450 ms; live pressure values are shown as they
 * arrive, and a final result opens a result screen picked by the typeMeasure extra. The flags
 * isConnet, measureStart and measureIng are shared by the handler and the callbacks and decide
 * which callbacks act. finish and onDestroy run the same teardown, guarded by the static
 * isAppStart.
 */
package com.ixtalix.wjhealthy.activity.health;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratevel.health.ble.BatteryInfo;
import com.bratevel.health.ble.DeviceInfo;
import com.bratevel.health.ble.ProxyBleManager;
import com.bratevel.health.ble.ProxyBleManager.IAnalysisData;
import com.bratevel.health.ble.ResultInfo;
import com.ixtalix.wjhealthy.R;
import com.ixtalix.wjhealthy.commontools.BaseActivity;
import com.ixtalix.wjhealthy.commontools.ui.TopBar;

import java.util.Timer;
import java.util.TimerTask;

public class BodyEquipmentMumu extends BaseActivity implements IAnalysisData {
	private TextView tvStatus, tvPressure;
	private Button btnStart;
	private ImageView ivBlueTooth;
	private int typeMeasure;

	private ProxyBleManager bleManager;
	private BatteryInfo batteryInfo;
	private DeviceInfo deviceInfo;

	private static final String SYSTEM_REASON = "reason";
	private Timer timer = null;

	/**
	 * Millisecond timestamps of the last battery reply and the last battery command; checkConnet
	 * compares their difference against 2000 to judge whether the device still answers.
	 */
	private long responseTime = 0;
	private long sendTime = 0;
	private Timer checkTimer;
	private TimerTask taskcc;
	/**
	 * Number of heartbeat ticks in a row that found the reply gap at or above 2000 ms; cleared
	 * when a fresh reply is seen.
	 */
	private int count = 0;
	private boolean isConnet = false;
	private boolean measureStart = false;
	private boolean measureIng = false;

	/**
	 * Any ACTION_CLOSE_SYSTEM_DIALOGS broadcast carrying a non-null reason extra stops polling,
	 * the heartbeat and the BLE link.
	 */
	private BroadcastReceiver mBtChangeReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action != null && action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				String reason = intent.getStringExtra(SYSTEM_REASON);
				if (reason != null) {
					stopConnet();
				}
			}
		}
	};
	public static boolean isAppStart = false;
	public static final int MESSAGE_TOAST = 5;
	public static final int MESSAGE_STATE_CHANGE = 1;
	public static final int MESSAGE_OK = 0;
	/**
	 * Created while the activity is constructed on the main thread, so every case here, including
	 * the view updates, runs on that thread even when getConnetState is called from elsewhere.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_TOAST: // 心跳检测无响应
				// Timestamps are zeroed so a later checkConnet starts with a gap of 0 and sends at
				// once instead of counting as stale.
				sendTime = 0;
				responseTime = 0;
				isConnet = false;
				bleManager.stopConnet();
				break;
			case MESSAGE_STATE_CHANGE: // 设备状态变化
				switch (msg.arg1) {
				// State 5 falls through and is handled exactly like state 0.
				case 5:
				case 0: // 没有搜到设备
					isConnet = false;
					if (isAppStart) {
						tvStatus.setText("没有找到设备");
						ivBlueTooth.setImageDrawable(getResources().getDrawable(R.drawable.icon_bluetooth_gray));
						btnStart.setBackgroundDrawable(getResources().getDrawable(R.color.deepGrey));
						tvPressure.setText("0 0 0");
					}
					measureStart = false;
					break;
				case 1: // 设备已断开
					isConnet = false;
					bleManager.stopConnet();
					if (isAppStart) {
						tvStatus.setText("设备已断开");
						ivBlueTooth.setImageDrawable(getResources().getDrawable(R.drawable.icon_bluetooth_gray));
						btnStart.setBackgroundDrawable(getResources().getDrawable(R.color.deepGrey));
						tvPressure.setText("0 0 0");
					}
					measureStart = false;
					break;
				// Unlike the other states, this one updates the views without checking isAppStart.
				case 2: // 一直在查找中
					isConnet = false;
					tvStatus.setText("正在查找设备中");
					ivBlueTooth.setImageDrawable(getResources().getDrawable(R.drawable.icon_bluetooth_gray));
					btnStart.setBackgroundDrawable(getResources().getDrawable(R.color.deepGrey));
					tvPressure.setText("0 0 0");
					break;
				case 3:// 已连接
					if (isAppStart) {
						isConnet = true;
						tvStatus.setText("设备已连接");
						ivBlueTooth.setImageDrawable(getResources().getDrawable(R.drawable.icon_bluetooth_blue));
						btnStart.setBackgroundDrawable(getResources().getDrawable(R.color.titleblue));
						tvPressure.setText("0 0 0");
					}
					break;
				// Asks the device for its info; the reply in getDeviceInfo is what starts the
				// heartbeat.
				case 4: // 发送设备信息指令
					Log.d("mg", "gatt...");
					changeUi();
					break;
				}
				break;
			}
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_healthy_body_blood_pressure);
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		isAppStart = true;
		initView();
		onCreateTitleBar();
		initEvents();

		myHandler.postDelayed(new Runnable() { // 延迟100ms注册广播
					@Override
					public void run() {
						initReceiver();
					}
				}, 100);
		// The manager is created last, but scanLeDevice only posts a runnable that touches it 200
		// ms later, so it already exists when that runnable runs.
		bleManager = new ProxyBleManager(BodyEquipmentMumu.this, this);
	}

	@Override
	protected void initView() {
		tvStatus = (TextView) findViewById(R.id.tv_status);
		tvPressure = (TextView) findViewById(R.id.tv_pressure);
		btnStart = (Button) findViewById(R.id.btn_start);
		ivBlueTooth = (ImageView) findViewById(R.id.iv_bluetooth);
		// BodyQuality passes 1 for blood pressure and 3 for heart rate; any other value makes
		// measureOver return without opening a result screen.
		typeMeasure = getIntent().getIntExtra("typeMeasure", 0);
	}

	@Override
	protected void onCreateTitleBar() {
		TopBar topBar = (TopBar) findViewById(R.id.titlebar);
		topBar.setTitle("心率测量");
		topBar.setClickListener(new TopBar.ButtonClickListener() {
			@Override
			public void rightButtonOnClick() {
				;
			}

			@Override
			public void leftButtonOnClick() {
				finish();
			}

		});

	}

	@Override
	protected void initEvents() {
		btnStart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Button view = (Button) v;
				// The button's own label holds the start/stop state, so the text must stay exactly
				// one of these two strings for clicks to do anything.
				if ("开始".equals(view.getText())) {
					measureStart();
					view.setText("停止");
				} else if ("停止".equals(view.getText())) {
					measureStop();
					view.setText("开始");
				}
			}
		});
		try {
			scanLeDevice();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	protected void onResume() {
		super.onResume();
		try {
			// Paired with unRegisterReceiver in onPause, so the manager only listens while the
			// screen is in the foreground.
			bleManager.registerReceiver();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	};

	protected void onPause() {
		super.onPause();
		bleManager.unRegisterReceiver();
	};

	public void finish() {
		super.finish();
		// Clearing the flag here makes onDestroy skip its copy of the teardown, so the same
		// cleanup does not run twice.
		isAppStart = false;
		// The receiver is registered 100 ms after onCreate; finishing within that window finds it
		// not yet registered, and the pending registration is dropped instead.
		try {
			unregisterReceiver(mBtChangeReceiver);
		} catch (IllegalArgumentException e) {
			myHandler.removeCallbacksAndMessages(null);
		}
		stopTimer();
		stopConnet();
		bleManager.finish();
		bleManager.unBind();
	};

	protected void onDestroy() {
		Log.e("mg", "ondestroy....");
		super.onDestroy();
		// This branch runs only when the activity is destroyed without going through finish.
		if (isAppStart) {
			isAppStart = false;
			unregisterReceiver(mBtChangeReceiver);
			stopTimer();
			stopConnet();
			bleManager.finish();
			bleManager.unBind();
		}
	};

	private void initReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		registerReceiver(mBtChangeReceiver, intentFilter);
	}

	/**
	 * Does nothing when already connected; otherwise starts the scan after 200 ms, and a scan
	 * failure is only logged.
	 */
	private void scanLeDevice() {
		if (!isConnet) {
			myHandler.postDelayed(new Runnable() { // 延迟200ms开始扫描
						@Override
						public void run() {
							try {
								bleManager.scanLeDevice(true);
							} catch (Exception e) {
								e.printStackTrace();
								Log.e("---------scan error:", e.getMessage());
							}
						}
					}, 200);
		}
	}

	public void changeUi() {
		bleManager.sendDeviceCmd();
	}

	/**
	 * Heartbeat: each tick sends a battery command while the last reply came less than 2000 ms
	 * after the previous send. Example: with a reply at 50 and sends at 2000 and 4000, the 6000
	 * tick sees 4000-50 = 3950, so it counts as stale. Stale ticks keep resending, and the fifth
	 * one (count 4 > 3) cancels the timer and posts MESSAGE_TOAST to drop the link.
	 */
	private void checkConnet() {
		// Stopping first leaves checkTimer null, so a fresh TimerTask is always built; a TimerTask
		// cannot be scheduled twice.
		stopCheckTimer();
		count = 0;
		if (isConnet) {
			if (checkTimer == null) {
				taskcc = new TimerTask() {
					public void run() {
						// Runs the tick on the main thread, where the button, result and state
						// callbacks also do their work.
						runOnUiThread(new Runnable() {
							public void run() {
								if (sendTime - responseTime < 2000) {
									count = 0;
									bleManager.sendBatteryCmd();
									sendTime = System.currentTimeMillis();
								} else {
									if (count > 3) {
										if (checkTimer != null) {
											checkTimer.cancel();
											checkTimer = null;
											taskcc = null;
											myHandler.sendEmptyMessage(MESSAGE_TOAST);
										}
									} else {
										sendTime = System.currentTimeMillis();
										bleManager.sendBatteryCmd();
									}
									count++;
								}
							}
						});
					}
				};
				checkTimer = new Timer();
			}
			checkTimer.schedule(taskcc, 10, 2000);
		}
	}

	/**
	 * Result polling and the stop-measure command go out before the heartbeat and the link are
	 * shut down.
	 */
	private void stopConnet() {
		stopError();
		stopCheckTimer();
		bleManager.stopConnet();
	}

	private void stopCheckTimer() {
		if (checkTimer != null) {
			checkTimer.cancel();
			checkTimer = null;
		}
	}

	// 将压力值显示为三位数字
	private void measureIng(int value) {
		// Pads the value to at least three digits and keeps the last three, then spaces them out.
		// Examples: 75 becomes "0 7 5", and 1234 becomes "2 3 4".
		String pressStr = "000" + value;
		pressStr = pressStr.substring(pressStr.length() - 3, pressStr.length());
		pressStr = pressStr.charAt(0) + " " + pressStr.charAt(1) + " " + pressStr.charAt(2);
		tvPressure.setText(pressStr);
	}

	private void stopTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * Replaces any earlier polling timer with one that asks for the result every 450 ms, starting
	 * after 10 ms; the local taskcc hides the heartbeat field of the same name.
	 */
	public void doStartMeasure() {
		stopTimer();
		TimerTask taskcc = new TimerTask() {
			public void run() {
				runOnUiThread(new Runnable() {
					public void run() {
						bleManager.sendResultCmd();
					}
				});
			}
		};
		timer = new Timer();
		timer.schedule(taskcc, 10, 450);
	}

	private void stopError() {
		stopTimer();
		bleManager.sendStopMeasure();
	}

	private void measureOver(int sbp, int dbp, int hh) {
		stopTimer();
		tvStatus.setText("设备已连接");
		btnStart.setText("开始");
		Intent intent = null;
		switch (typeMeasure) {
		case 1:
			intent = new Intent(this, BodyResultBloodPressure.class);
			break;
		case 3:
			intent = new Intent(this, BodyResultHeartRate.class);
			break;
		// For any other type the button is already reset, and no result screen opens.
		default:
			return;
		}
		intent.putExtra("systolic", sbp); // 收缩压
		intent.putExtra("diastolic", dbp); // 舒张压
		intent.putExtra("heartHate", hh); // 心率
		intent.putExtra("typeEquipment", 1); // 设备代码 1呣呣
		startActivity(intent);
	}

	public void measureStart() {
		// Goes through getStartOk so a manual start and a device-reported start share the same
		// measureStart guard.
		getStartOk(true);
	}

	public void measureStop() {
		if (isConnet) {
			// Sent only while connected; the device's confirmation comes back through getStopOk,
			// which stops polling.
			boolean bool = bleManager.sendStopMeasure();
			Log.e("mg", "stop" + bool);
		}
	}

	@Override
	public void getBatteryInfo(BatteryInfo batteryInfo) {
		this.batteryInfo = batteryInfo;
		// Refreshing this timestamp is what keeps the heartbeat in checkConnet from counting ticks
		// as stale.
		responseTime = System.currentTimeMillis();
		runOnUiThread(new Runnable() {
			public void run() {

			}
		});
	}

	@Override
	public void getDeviceInfo(DeviceInfo deviceInfo) {
		this.deviceInfo = deviceInfo;
		// Ids starting with this prefix may get a system-time command instead; for them the
		// heartbeat starts only if checkCmdOk(true) is later called back.
		if (deviceInfo.getDeviceId().startsWith("0280")) {
			runOnUiThread(new Runnable() {
				public void run() {
					boolean isCTL = bleManager.isChinaTelecom();
					Log.e("mg", "-->isCTL: " + isCTL);
					if (isCTL) {
						bleManager.sendSystemTimeCmd();
					}
				}
			});
		} else {
			checkCmdOk(true);
		}
	}

	@Override
	public void getPressValue(final int value) {
		runOnUiThread(new Runnable() {
			public void run() {
				// A live value that arrives while disconnected tears the session down instead of
				// being shown.
				if (!isConnet) {
					stopConnet();
				} else {
					measureIng(value);
					measureIng = true;
				}
			}
		});
	};

	@Override
	public void getResult(final ResultInfo info) {
		runOnUiThread(new Runnable() {
			public void run() {
				if (!isConnet) {
					stopConnet();
				} else {
					// Cleared before measureOver so a later Start passes the guard in getStartOk.
					measureStart = false;
					measureOver(info.sbpValue, info.dbpValue, info.hhValue);
				}
			}
		});
	};

	@Override
	public void getErrorCode(String code) {
		runOnUiThread(new Runnable() {
			public void run() {
				// An error is acted on only after at least one live pressure value has arrived.
				if (measureIng) {
					stopError();
					measureIng = false;
					measureStart = false;
				}
			}
		});
	}

	@Override
	public void getConnetState(final int state) {
		// The state travels in arg1 so the handler can update the views on the main thread; arg2
		// is unused.
		myHandler.obtainMessage(MESSAGE_STATE_CHANGE, state, -1).sendToTarget();
		Log.e("mg", "state: " + state);
	}

	@Override
	public void checkCmdOk(final boolean success) {
		if (success) {
			runOnUiThread(new Runnable() {
				public void run() {
					checkConnet();
				}
			});
		}
	}

	@Override
	public void getCmdTime(final int time) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				bleManager.sendUnlockCmd(time);
			}
		});
	}

	@Override
	public void getStartOk(final boolean exec) {
		runOnUiThread(new Runnable() {
			public void run() {
				// Ignores a start while one is already running; measureStart is cleared by a
				// result, a confirmed stop, an error during measurement, or a not-found or
				// disconnected state.
				if (!measureStart && exec) {
					measureStart = true;
					bleManager.sendStartMeasure();
					doStartMeasure();
				}
			}
		});
	}

	@Override
	public void getStopOk(final boolean exec) {
		Log.e("mg", "getStopOk   " + exec);
		runOnUiThread(new Runnable() {
			public void run() {
				if (exec) {
					stopTimer();
					measureStart = false;
				}
			}
		});
	};

}
