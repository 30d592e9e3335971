package com.ixtalix.wjhealthy.commontools.ui.wheelview;

/**
 * 滑轮改变监听器
 */
public interface OnWheelChangedListener {
    /**
     * 当前项发生改变时响应
     * 
     * @param wheel 此滑轮
     * @param oldValue 原值
     * @param newValue 新值
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
