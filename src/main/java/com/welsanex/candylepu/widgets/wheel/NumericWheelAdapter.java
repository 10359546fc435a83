/*
 * Supplies a wheel with consecutive integers from minValue to maxValue, both included, as text
 * produced by a format string.
 */
package com.welsanex.candylepu.widgets.wheel;

/**
 * 数字滚轮适配器：第index项是 minValue+index，按format格式化
 */
public class NumericWheelAdapter implements WheelAdapter {

    private int minValue;
    private int maxValue;
    private String format;

    public NumericWheelAdapter(int minValue, int maxValue, String format) {
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.format = format;
    }

    @Override
    public int getItemsCount() {
        // 1 to 12 gives 12 items.
        return maxValue - minValue + 1;
    }

    @Override
    public String getItem(int index) {
        return String.format(format, minValue + index);
    }

    @Override
    public int getMaximumLength() {
        // Only the first and last labels are compared, e.g. "1900年" and "2100年"; WheelView sizes
        // its width from this.
        return Math.max(getItem(0).length(), getItem(getItemsCount() - 1).length());
    }
}
