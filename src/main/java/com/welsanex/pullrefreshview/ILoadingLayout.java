/*
 * Declares what a loading layout reports and receives: its content size, its current State, pull
 * progress as a float scale, and State changes set by its owner.
 */
package com.welsanex.pullrefreshview;

/**
 * 下拉刷新的加载布局接口
 * 处理PullToRefreshView在滑动过程中的拉动以及header的枚举状态
 */

public interface ILoadingLayout {
    enum State {
        /***
         * 空闲状态
         */
        NONE,
        /***
         * 重置状态
         */
        RESET,
        /***
         * 可下拉刷新
         */
        PULL_TO_REFRESH,
        /***
         * 松开刷新
         */
        RELEASE_TO_REFRESH,
        /***
         * 正在刷新
         */
        REFRESHING,
        /***
         * 正在加载
         */
        @Deprecated
        LOADING,
        /***
         * 没有更多数据
         */
        NO_MORE_DATA
    }

    int getContentSize();

    State getState();

    void onPull(float scale);

    void setState(State state);
}
