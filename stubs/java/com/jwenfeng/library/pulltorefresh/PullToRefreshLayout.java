/* Stand-in for jwenfeng PullToRefresh (com.jwenfeng.library.pulltorefresh, not served by any registry): wraps one content child; pulling it down past the header height starts refresh(), pulling it up past the footer height starts loadMore(); finishRefresh()/finishLoadMore() put it back. */
package com.jwenfeng.library.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.jwenfeng.library.pulltorefresh.view.FooterView;
import com.jwenfeng.library.pulltorefresh.view.HeadView;

/**
 * Tracks one pull state and moves the content, header and footer by translation alone, calling the
 * listener when a pull is released at or beyond 60 dp. Unlike the library, it adds no default
 * header or footer, so without them a pull only shifts the content. Offsets also jump straight to
 * their new values instead of being animated.
 */
public class PullToRefreshLayout extends FrameLayout {
    private static final int HEAD_HEIGHT_DP = 60;
    private static final int FOOT_HEIGHT_DP = 60;
    private static final float DAMPING = 0.5f;

    private static final int STATE_IDLE = 0;
    private static final int STATE_PULL_DOWN = 1;
    private static final int STATE_PULL_UP = 2;
    private static final int STATE_REFRESHING = 3;
    private static final int STATE_LOADING = 4;

    private final int headHeight;
    private final int footHeight;
    private final int touchSlop;
    private HeadView mHeaderView;
    private FooterView mFooterView;
    private View mChildView;
    private BaseRefreshListener refreshListener;
    private boolean canRefresh = true;
    private boolean canLoadMore = true;
    private int state = STATE_IDLE;
    private float downY;
    private float offset;

    public PullToRefreshLayout(Context context) {
        this(context, null);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        headHeight = (int) (HEAD_HEIGHT_DP * density);
        footHeight = (int) (FOOT_HEIGHT_DP * density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() > 0) {
            mChildView = getChildAt(0);
        }
    }

    private View content() {
        if (mChildView == null) {
            for (int i = 0; i < getChildCount(); i++) {
                View v = getChildAt(i);
                if ((mHeaderView == null || v != mHeaderView.getView())
                        && (mFooterView == null || v != mFooterView.getView())) {
                    mChildView = v;
                    break;
                }
            }
        }
        return mChildView;
    }

    public void setHeaderView(HeadView headerView) {
        if (mHeaderView != null) {
            removeView(mHeaderView.getView());
        }
        mHeaderView = headerView;
        if (headerView != null) {
            content();
            addView(headerView.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, headHeight, Gravity.TOP));
            headerView.normal();
        }
        layoutDecor();
    }

    public void setFooterView(FooterView footerView) {
        if (mFooterView != null) {
            removeView(mFooterView.getView());
        }
        mFooterView = footerView;
        if (footerView != null) {
            content();
            addView(footerView.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, footHeight, Gravity.BOTTOM));
            footerView.normal();
        }
        layoutDecor();
    }

    public void setRefreshListener(BaseRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    /** false also hides the header. */
    public void setCanRefresh(boolean canRefresh) {
        this.canRefresh = canRefresh;
        layoutDecor();
    }

    /** false also hides the footer. */
    public void setCanLoadMore(boolean canLoadMore) {
        this.canLoadMore = canLoadMore;
        layoutDecor();
    }

    public void finishRefresh() {
        if (mHeaderView != null) {
            mHeaderView.finishing(offset, headHeight);
            mHeaderView.normal();
        }
        reset();
    }

    public void finishLoadMore() {
        if (mFooterView != null) {
            mFooterView.finishing(-offset, footHeight);
            mFooterView.normal();
        }
        reset();
    }

    private void reset() {
        state = STATE_IDLE;
        setOffset(0);
    }

    private void setOffset(float value) {
        offset = value;
        View child = content();
        if (child != null) {
            child.setTranslationY(value);
        }
        layoutDecor();
    }

    /** Header sits just above the content's top edge, footer just below its bottom edge. */
    private void layoutDecor() {
        if (mHeaderView != null) {
            View h = mHeaderView.getView();
            h.setVisibility(canRefresh ? VISIBLE : GONE);
            h.setTranslationY(offset - headHeight);
        }
        if (mFooterView != null) {
            View f = mFooterView.getView();
            f.setVisibility(canLoadMore ? VISIBLE : GONE);
            f.setTranslationY(offset + footHeight);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (state == STATE_REFRESHING || state == STATE_LOADING) {
            return true;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                View child = content();
                if (dy > touchSlop && canRefresh && (child == null || !child.canScrollVertically(-1))) {
                    startPull(STATE_PULL_DOWN, ev.getY());
                    return true;
                }
                if (dy < -touchSlop && canLoadMore && (child == null || !child.canScrollVertically(1))) {
                    startPull(STATE_PULL_UP, ev.getY());
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    private void startPull(int pullState, float y) {
        state = pullState;
        downY = y;
        if (pullState == STATE_PULL_DOWN && mHeaderView != null) {
            mHeaderView.begin();
        } else if (pullState == STATE_PULL_UP && mFooterView != null) {
            mFooterView.begin();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (state == STATE_REFRESHING || state == STATE_LOADING) {
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE: {
                float dy = (event.getY() - downY) * DAMPING;
                if (state == STATE_IDLE) {
                    View child = content();
                    if (dy > 0 && canRefresh && (child == null || !child.canScrollVertically(-1))) {
                        startPull(STATE_PULL_DOWN, event.getY());
                    } else if (dy < 0 && canLoadMore && (child == null || !child.canScrollVertically(1))) {
                        startPull(STATE_PULL_UP, event.getY());
                    }
                    return true;
                }
                if (state == STATE_PULL_DOWN) {
                    float pulled = Math.max(0, Math.min(dy, headHeight * 2));
                    setOffset(pulled);
                    if (mHeaderView != null) mHeaderView.progress(pulled, headHeight);
                } else if (state == STATE_PULL_UP) {
                    float pulled = Math.max(0, Math.min(-dy, footHeight * 2));
                    setOffset(-pulled);
                    if (mFooterView != null) mFooterView.progress(pulled, footHeight);
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (state == STATE_PULL_DOWN) {
                    if (offset >= headHeight) {
                        state = STATE_REFRESHING;
                        setOffset(headHeight);
                        if (mHeaderView != null) mHeaderView.loading();
                        if (refreshListener != null) refreshListener.refresh();
                    } else {
                        if (mHeaderView != null) mHeaderView.normal();
                        reset();
                    }
                } else if (state == STATE_PULL_UP) {
                    if (-offset >= footHeight) {
                        state = STATE_LOADING;
                        setOffset(-footHeight);
                        if (mFooterView != null) mFooterView.loading();
                        if (refreshListener != null) refreshListener.loadMore();
                    } else {
                        if (mFooterView != null) mFooterView.normal();
                        reset();
                    }
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
