package com.ixtalix.wjhealthy.commontools.ui.wheelview.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * 滚轮适配器的接口。
 */

public interface WheelViewAdapter {
    /**
     * 返回# 项目的数量
     * @返回适配器的项目数
     */
    public int getItemsCount();
    
    /**
     * 为适配器项获取一个视图。
     * @param 适配器项的索引
     * @return 对应{@代码索引的适配器项视图参数。
     */
    public View getItem(int index, View convertView, ViewGroup parent);

    /**
     * 获取在适配器中使用的空项目的视图。
     * @return 视图项的空项视图。
     */
    public View getEmptyItem(View convertView, ViewGroup parent);
    
    /**
     * 注册观察者的数据模型更改。
     * @param {@link DataSetObserver}发送通知到
     */
    public void registerDataSetObserver(DataSetObserver observer);
    
    /**
     * 取消注册观察者的数据模型更改。
     * @param {@link DataSetObserver}发送通知到
     */
    public void unregisterDataSetObserver(DataSetObserver observer);
}
