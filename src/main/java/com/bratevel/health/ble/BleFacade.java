/*
 * Picks either a BLE manager or a classic Bluetooth manager at construction and sends each
 * Bluetooth call to the one it picked. BLE is chosen only when the platform reports the LE feature
 * and the adapter lookup does not throw. Exactly one of leManager and classicManager is created,
 * and bleSupported records which, so each method checks it before touching a manager. Command
 * bytes come from CommandBuilder, and the classic path also needs their length passed in. Scan
 * stopping and receiver registration act only on the classic path, while disconnect acts only on
 * BLE.
 */
package com.bratevel.health.ble;

import android.bluetooth.BluetoothManager;
import android.content.Context;

/**
 * The interface used to send BLE Data or Init session
 */
public final class BleFacade {
	/**
	 * Only one of these two managers is non-null, chosen by bleSupported in the constructor.
	 */
	private ClassicBluetoothManager classicManager;
	private LeServiceManager leManager;
	/** if support ble */
	private boolean bleSupported;
	private SimChecker simChecker;
	/** Bluetooth Command Builder */
	private CommandBuilder commandBuilder;

	public BleFacade(Context context, ProxyBleManager.IAnalysisData analysisData) {
		bleSupported = false;
		try {
			// Any exception or error thrown in this block leaves bleSupported false, so the
			// classic manager is used instead.
			if (context.getPackageManager().hasSystemFeature("android.hardware.bluetooth_le")) {
				BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
				// The returned adapter is not kept, but a throw from this call still leaves
				// bleSupported false.
				bluetoothManager.getAdapter();
				bleSupported = true;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} catch (Error error) {
			error.printStackTrace();
		}
		// Each manager's init stores the context and callback that its later calls rely on.
		if (bleSupported) {
			this.leManager = new LeServiceManager();
			this.leManager.init(context, analysisData);
		} else {
			this.classicManager = new ClassicBluetoothManager();
			this.classicManager.init(context, analysisData);
		}
		this.simChecker = new SimChecker(context);

		this.commandBuilder = new CommandBuilder();
	}

	/**
	 * 固定命令格式
	 * 
	 * @return
	 */
	private byte[] buildConfirmCommand() {
		return this.commandBuilder.confirmCommand();
	}

	/**
	 * 固定命令格式
	 * 
	 * @return
	 */
	private byte[] buildQueryCommand() {
		return this.commandBuilder.queryCommand();
	}

	/**
	 * 固定命令格式
	 * 
	 * @return
	 */
	private byte[] buildStartMeasureCommand() {
		return this.commandBuilder.startMeasureCommand();
	}

	/**
	 * 固定命令格式
	 * 
	 * @return
	 */
	private byte[] buildStopMeasureCommand() {
		return this.commandBuilder.stopMeasureCommand();
	}

	/**
	 * 固定命令格式
	 * 
	 * @return
	 */
	private byte[] buildCalibrateCommand() {
		return this.commandBuilder.calibrateCommand();
	}

	/**
	 * 固定命令格式
	 * 
	 * @return
	 */
	private byte[] buildSetModeCommand() {
		return this.commandBuilder.setModeCommand();
	}

	/*
	 * 定义的API接口
	 */

	/**
	 * 停止扫描本地设备
	 */
	public final void stopScan() {
		// BLE has no branch here, and the classic manager only marks its session not running
		// rather than cancelling discovery.
		if (!bleSupported) {
			this.classicManager.stopScan();
		}
	}

	/**
	 * 构造带整数值的命令并发送
	 * 
	 * @param command
	 *            命令值
	 */
	public final void sendValueCommand(int command) {
		// Builds an 8-byte frame holding the value big-endian in bytes 2 to 5 plus a checksum. For
		// example, 1 gives bytes 0, 0, 0, 1, checksum (byte)(-1 - 2 + 1) = -2.
		byte[] dataCommand = this.commandBuilder.valueCommand(command);
		if (bleSupported) {
			this.leManager.send(dataCommand);
		} else {
			this.classicManager.sendData(dataCommand, dataCommand.length);
		}
	}

	/**
	 * @param isScan
	 *            是否需要扫描
	 */
	public final void setScanEnabled(boolean isScan) {
		if (bleSupported) {
			this.leManager.setScanEnabled(isScan);
		} else {
			this.classicManager.setScanEnabled(isScan);
		}
	}

	/** set mode command */
	public final void sendSetMode() {
		if (bleSupported) {
			this.leManager.send(buildSetModeCommand());
		} else {
			// Each call to the builder returns a new array of the same size, so the second call
			// only supplies the length.
			this.classicManager.sendData(buildSetModeCommand(), this.commandBuilder.setModeCommand().length);
		}
	}

	/** start sphygmomanometer measure */
	public final void sendStartMeasure() {
		if (bleSupported) {
			this.leManager.send(buildStartMeasureCommand());
		} else {
			this.classicManager.sendData(buildStartMeasureCommand(), this.commandBuilder.startMeasureCommand().length);
		}
	}

	/** sphygmomanometer stopMeasure command */
	public final void sendStopMeasure() {
		if (bleSupported) {
			this.leManager.send(buildStopMeasureCommand());
		} else {
			this.classicManager.sendData(buildStopMeasureCommand(), this.commandBuilder.stopMeasureCommand().length);
		}
	}

	/** sphygmomanometer calibrate command */
	public final void sendCalibrate() {
		if (bleSupported) {
			this.leManager.send(buildCalibrateCommand());
		} else {
			this.classicManager.sendData(buildCalibrateCommand(), this.commandBuilder.calibrateCommand().length);
		}
	}

	/**
	 * 确认命令
	 */
	public final boolean sendConfirm() {
		// sendData returns nothing, so the classic branch returns true whether or not its session
		// was ready to write.
		boolean result;
		if (bleSupported) {
			result = this.leManager.sendCommand(buildConfirmCommand());
		} else {
			this.classicManager.sendData(buildConfirmCommand(), this.commandBuilder.confirmCommand().length);
			result = true;
		}
		return result;
	}

	/**
	 * 查询命令
	 */
	public final boolean sendQuery() {
		boolean result;
		if (bleSupported) {
			result = this.leManager.sendCommand(buildQueryCommand());
		} else {
			this.classicManager.sendData(buildQueryCommand(), this.commandBuilder.queryCommand().length);
			result = true;
		}
		return result;
	}

	/**
	 * reset the connection: BLE clears data, classic stops scanning and releases the session
	 */
	public final void resetConnection() {
		// BLE keeps the service binding and only disconnects the device, while classic drops its
		// session and sets its state back to 0.
		if (bleSupported) {
			this.leManager.clearData();
		} else {
			this.classicManager.stopScan();
			this.classicManager.releaseSession();
		}
	}

	/**
	 * 重新注册蓝牙接收器（适用于蓝牙广播）
	 */
	public final void registerReceiver() {
		// Does nothing when BLE is in use, since only the classic manager listens through this
		// receiver.
		if (!bleSupported) {
			this.classicManager.registerReceiver();
		}
	}

	/**
	 * 注销蓝牙接收器（适用于蓝牙广播）
	 */
	public final void unregisterReceiver() {
		if (!bleSupported) {
			this.classicManager.unregisterReceiver();
		}
	}

	/** 释放服务链接绑定 */
	public final void disconnect() {
		// Only the BLE manager binds a service, so the classic path has nothing to release here.
		if (bleSupported) {
			this.leManager.unbind();
		}
	}

	/**
	 * 关闭蓝牙服务
	 */
	public final void close() {
		if (bleSupported) {
			this.leManager.close();
		} else {
			this.classicManager.close();
		}
	}

	/**
	 * 判断SIM卡的IMSI是否以46003开头
	 */
	public final boolean isMobileOperatorAllowed() {
		// Reads the subscriber ID again on each call, and returns false when none is available.
		return this.simChecker.isTargetSim();
	}

}
