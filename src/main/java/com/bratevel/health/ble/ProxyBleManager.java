package com.bratevel.health.ble;

import android.content.Context;

/**
 * The cuff as the app sees it: a thin layer over BleFacade. Of the facade's fixed commands, set mode
 * asks for the device information, confirm is the battery heartbeat, query polls the measurement and
 * calibrate asks for the time that the unlock (value) command sends back. BleDataAnalyzer turns the
 * replies into the IAnalysisData callbacks.
 */
public class ProxyBleManager {
	private final BleFacade facade;

	public ProxyBleManager(Context context, IAnalysisData analysisData) {
		// The callbacks go to the facade; this class keeps no reference to them.
		facade = new BleFacade(context, analysisData);
	}

	public void scanLeDevice(boolean enable) {
		facade.setScanEnabled(enable);
	}

	public void stopConnet() {
		facade.resetConnection();
	}

	public void registerReceiver() {
		facade.registerReceiver();
	}

	public void unRegisterReceiver() {
		facade.unregisterReceiver();
	}

	public void finish() {
		facade.close();
	}

	public void unBind() {
		facade.disconnect();
	}

	/** 设备信息指令 */
	public void sendDeviceCmd() {
		facade.sendSetMode();
	}

	/** 电量指令（心跳） */
	public void sendBatteryCmd() {
		facade.sendConfirm();
	}

	/** 测量结果指令 */
	public void sendResultCmd() {
		facade.sendQuery();
	}

	public void sendStartMeasure() {
		facade.sendStartMeasure();
	}

	/** The facade cannot tell whether the command went out, so this is always true. */
	public boolean sendStopMeasure() {
		facade.sendStopMeasure();
		return true;
	}

	public boolean isChinaTelecom() {
		return facade.isMobileOperatorAllowed();
	}

	/** 校准时间指令 */
	public void sendSystemTimeCmd() {
		facade.sendCalibrate();
	}

	/** 解锁指令，带回 getCmdTime 给出的值 */
	public void sendUnlockCmd(int time) {
		facade.sendValueCommand(time);
	}

	/**
	 * Replies of the cuff and connection states (0 disconnected or stopped, 1 lost, 2 connecting,
	 * 3 connected, 4 ready for commands, 5 nothing found). Called off the UI thread.
	 */
	public interface IAnalysisData {
		/**
		 * True only when the unlock reply byte is 1.
		 */
		void checkCmdOk(boolean success);

		void getBatteryInfo(BatteryInfo batteryInfo);

		void getCmdTime(int time);

		void getConnetState(int state);

		void getDeviceInfo(DeviceInfo deviceInfo);

		/**
		 * The error byte as an unsigned decimal string. For example, 0x0A gives "10".
		 */
		void getErrorCode(String code);

		/**
		 * Cuff pressure, big-endian unsigned, 0 to 65535.
		 */
		void getPressValue(int value);

		void getResult(ResultInfo info);

		/**
		 * True only when the cuff acknowledged with 1; the same holds for getStopOk.
		 */
		void getStartOk(boolean exec);

		void getStopOk(boolean exec);
	}
}
