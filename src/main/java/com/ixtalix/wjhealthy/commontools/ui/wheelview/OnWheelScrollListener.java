package com.ixtalix.wjhealthy.commontools.ui.wheelview;

/**
 * 滚轮滚动监听器
 */
public interface OnWheelScrollListener {
    /**
     * 滚轮滚动时调用. 至少会调用一次
     * 
     * @param wheel 滚轮这一边
     */
    void onScrollingStarted(WheelView wheel);
    
    /**
     * 滚轮完成调用后调用。至少会调用一次
     * @param wheel 滚轮这一边
     */
    void onScrollingFinished(WheelView wheel);
}
