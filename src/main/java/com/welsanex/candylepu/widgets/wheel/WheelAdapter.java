package com.welsanex.candylepu.widgets.wheel;

/**
 * 滚轮适配器
 */
public interface WheelAdapter {

    /**
     * 获取item的个数
     */
    public int getItemsCount();

    /**
     * 获取item的内容
     */
    public String getItem(int index);

    /**
     * 获取item内容的最大长度
     */
    public int getMaximumLength();
}
