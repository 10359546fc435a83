/*
 * A vertical layout that places a collapsible header above a child view supplied by the subclass
 * and turns a downward drag at the child's top into a refresh. Once a drag passes the touch slop
 * at the child's edge it is intercepted, and onTouchEvent grows the header with the finger.
 * Releasing past the header's content height calls the listener and shows the refreshing state for
 * a fixed time before the header collapses. An upward drag at the bottom, when enabled, asks the
 * listener to load more.
 */
package com.welsanex.pullrefreshview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 下拉刷新的基类：上面是header，下面是可刷新的view。
 * 下拉超过header的高度后松开即刷新；header显示一会儿刷新状态后自动收回。
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public interface OnRefreshListener<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /** header显示刷新状态的时间(ms) */
    private static final int REFRESHING_TIME = 800;
    /** 手指移动的距离与header拉开的高度之比 */
    private static final float FRICTION = 2f;

    private HeaderLayout mHeader;
    private T mRefreshableView;
    private OnRefreshListener<T> mListener;
    private boolean mPullLoadEnabled;
    private boolean mScrollLoadEnabled;
    private float mDownY;
    private int mTouchSlop;

    /**
     * Collapses the header and returns it to RESET. It runs at once when a drag ends without
     * refreshing, or REFRESHING_TIME after a refresh starts, whether or not the listener has
     * finished loading.
     */
    private Runnable mReset = new Runnable() {
        @Override
        public void run() {
            setHeaderHeight(0);
            mHeader.setState(ILoadingLayout.State.RESET);
        }
    };

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mHeader = new HeaderLayout(context);
        // The header starts at zero height, so it stays hidden until a pull grows it.
        addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        mRefreshableView = createRefreshableView(context, attrs);
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** 可刷新的view是否已在最上面 */
    protected abstract boolean isReadyForPullDown();

    /** 可刷新的view是否已在最下面 */
    protected abstract boolean isReadyForPullUp();

    public T getRefreshableView() {
        return mRefreshableView;
    }

    /** 在最下面上拉后松开是否加载更多 */
    public void setPullLoadEnabled(boolean pullLoadEnabled) {
        mPullLoadEnabled = pullLoadEnabled;
    }

    /** 滚动到最下面时是否加载更多 */
    public void setScrollLoadEnabled(boolean scrollLoadEnabled) {
        mScrollLoadEnabled = scrollLoadEnabled;
    }

    public boolean isScrollLoadEnabled() {
        return mScrollLoadEnabled;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        mListener = listener;
    }

    public void setLastUpdatedLabel(CharSequence label) {
        // The text is prefixed with a fixed label; the field is reachable because the header is a
        // nested class.
        mHeader.mLabel.setText("最后更新：" + label);
    }

    /** 加载更多 */
    protected void loadMore() {
        if (mListener != null) {
            mListener.onPullUpToRefresh(this);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // The down event always passes through here first, so onTouchEvent reuses this mDownY
            // once the drag is intercepted.
            mDownY = ev.getY();
            break;
        case MotionEvent.ACTION_MOVE:
            float dy = ev.getY() - mDownY;
            // Nothing is intercepted while refreshing. Otherwise a drag beyond the slop is taken
            // when it points down with the child at its top, or up with pull loading enabled and
            // the child at its bottom.
            return mHeader.getState() != ILoadingLayout.State.REFRESHING
                    && (dy > mTouchSlop && isReadyForPullDown()
                    || dy < -mTouchSlop && mPullLoadEnabled && isReadyForPullUp());
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float dy = ev.getY() - mDownY;
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            mDownY = ev.getY();
            break;
        case MotionEvent.ACTION_MOVE:
            if (mHeader.getState() != ILoadingLayout.State.REFRESHING && isReadyForPullDown()) {
                // FRICTION halves the finger distance: with a 60dp header at density 2 (120px), a
                // 240px pull gives 120px and switches to RELEASE_TO_REFRESH. Upward movement gives
                // 0.
                int height = (int) (Math.max(dy, 0) / FRICTION);
                setHeaderHeight(height);
                mHeader.onPull(height / (float) mHeader.getContentSize());
                mHeader.setState(height >= mHeader.getContentSize()
                        ? ILoadingLayout.State.RELEASE_TO_REFRESH : ILoadingLayout.State.PULL_TO_REFRESH);
            }
            break;
        case MotionEvent.ACTION_UP:
            if (mHeader.getState() == ILoadingLayout.State.RELEASE_TO_REFRESH) {
                mHeader.setState(ILoadingLayout.State.REFRESHING);
                setHeaderHeight(mHeader.getContentSize());
                if (mListener != null) {
                    mListener.onPullDownToRefresh(this);
                }
                // The header stays at full height in the REFRESHING state, which blocks new drags,
                // until mReset runs.
                postDelayed(mReset, REFRESHING_TIME);
                break;
            }
            // An upward release past the slop at the bottom loads more, then falls through to the
            // cancel case to collapse the header.
            if (dy < -mTouchSlop && mPullLoadEnabled && isReadyForPullUp()) {
                loadMore();
            }
            // fall through
        case MotionEvent.ACTION_CANCEL:
            if (mHeader.getState() != ILoadingLayout.State.REFRESHING) {
                mReset.run();
            }
            break;
        }
        return true;
    }

    private void setHeaderHeight(int height) {
        // Changes the header's height in the LinearLayout and lays it out again, which pushes the
        // child view down by the same amount.
        mHeader.getLayoutParams().height = height;
        mHeader.requestLayout();
    }

    /** header：刷新状态和最后更新时间 */
    private static class HeaderLayout extends LinearLayout implements ILoadingLayout {
        private TextView mHint;
        private TextView mLabel;
        private State mState = State.NONE;

        HeaderLayout(Context context) {
            super(context);
            setOrientation(VERTICAL);
            setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
            mHint = new TextView(context);
            mLabel = new TextView(context);
            addView(mHint);
            addView(mLabel);
            setState(State.NONE);
        }

        @Override
        public int getContentSize() {
            // 60dp in pixels. It is both the pull distance that arms a refresh and the header's
            // height while refreshing.
            return (int) (60 * getResources().getDisplayMetrics().density);
        }

        @Override
        public State getState() {
            return mState;
        }

        @Override
        public void onPull(float scale) {
            // Fades the hint in during the pull; it is fully opaque from the arming height on.
            mHint.setAlpha(Math.min(scale, 1f));
        }

        @Override
        public void setState(State state) {
            mState = state;
            // RELEASE_TO_REFRESH and REFRESHING have their own hints, while NONE, RESET and
            // PULL_TO_REFRESH share the pull hint.
            mHint.setText(state == State.RELEASE_TO_REFRESH ? "松开刷新"
                    : state == State.REFRESHING ? "正在刷新..." : "下拉刷新");
        }
    }
}
