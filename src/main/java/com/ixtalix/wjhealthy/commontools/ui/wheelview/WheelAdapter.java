package com.ixtalix.wjhealthy.commontools.ui.wheelview;

/**
 * 滚轮适配器的接口。
 */
public interface WheelAdapter {
    /**
     *  # 项目的数量
     * @返回项目号，为零如果是列表为空
     */
    public int getItemsCount();
    
    /**
     * 用来获得一个项文本返回给用户的方法。
     *
     * @param #滚轮项目的索引
     * @返回项目文本或null
     */
    public String getItem(int index);
    
    /**
     * 最大长度getItem方法返回长度。
     * @返回滚轮最大文本长度或-1，该长度没有固定限制
     */
    public int getMaximumLength();
}
