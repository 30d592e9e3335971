/*
 * Implements the ProxyBleManager.IAnalysisData callbacks with empty bodies, so any Bluetooth
 * manager given this object discards every result, error and connection-state report. None of
 * these methods read the stored activity.
 */
package com.bratevel.health.ble;

/**
 * No-op analysis callback.
 */
final class EmptyAnalysisCallback implements ProxyBleManager.IAnalysisData
{
  final MyActivity activity;

  EmptyAnalysisCallback(MyActivity activity)
  {
    this.activity = activity;
  }

  public final void checkCmdOk(boolean success)
  {
  }

  public final void getBatteryInfo(BatteryInfo batteryInfo)
  {
  }

  public final void getCmdTime(int time)
  {
  }

  public final void getConnetState(int state)
  {
  }

  public final void getDeviceInfo(DeviceInfo deviceInfo)
  {
  }

  public final void getErrorCode(String errCode)
  {
  }

  public final void getPressValue(int value)
  {
  }

  public final void getResult(ResultInfo resultInfo)
  {
  }

  public final void getStartOk(boolean exec)
  {
  }

  public final void getStopOk(boolean exec)
  {
  }
}
