/*
 * Chooses a date precision: year, month and day, or year and month.
 */
package com.welsanex.candylepu.utils;

public enum DateType {
    /**
     * 年月日
     */
    YEAR_MONTH_DAY,

    /**
     * 年月
     */
    YEAR_MONTH
}
