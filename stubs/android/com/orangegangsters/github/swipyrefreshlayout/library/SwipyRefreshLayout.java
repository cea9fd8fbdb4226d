// Stand-in for SwipyRefreshLayout (not served by any registry): holds one scrolling child; a pull down at its top or up at its bottom fires onRefresh.
package com.orangegangsters.github.swipyrefreshlayout.library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;

public class SwipyRefreshLayout extends ViewGroup {

    public interface OnRefreshListener {
        void onRefresh(SwipyRefreshLayoutDirection direction);
    }

    /** A pull longer than this (in dp) fires the refresh. */
    private static final int TRIGGER_DP = 60;

    private OnRefreshListener mListener;
    private SwipyRefreshLayoutDirection mDirection = SwipyRefreshLayoutDirection.TOP;
    private boolean mRefreshing;
    /** Edge being refreshed or pulled; null when idle. */
    private SwipyRefreshLayoutDirection mEdge;
    private boolean mDragging;
    private float mDownY;
    private float mPull;
    private final int mTouchSlop;
    private final float mTrigger;
    private final float mBarHeight;
    private final Paint mPaint = new Paint();

    public SwipyRefreshLayout(Context context) {
        this(context, null);
    }

    public SwipyRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mTrigger = TRIGGER_DP * density;
        mBarHeight = 3 * density;
        mPaint.setColor(0xFF33B5E5);
        setWillNotDraw(false);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    /** Which pulls are accepted: TOP (down at the top), BOTTOM (up at the bottom) or BOTH. */
    public void setDirection(SwipyRefreshLayoutDirection direction) {
        mDirection = direction;
    }

    /** Shows or hides the refresh bar; does not call the listener. */
    public void setRefreshing(boolean refreshing) {
        mRefreshing = refreshing;
        if (!refreshing) {
            mEdge = null;
        } else if (mEdge == null) {
            mEdge = SwipyRefreshLayoutDirection.TOP;
        }
        invalidate();
    }

    /** The bar is drawn in the first colour. */
    public void setColorSchemeColors(int... colors) {
        mPaint.setColor(colors[0]);
        invalidate();
    }

    private View getTarget() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);
        View target = getTarget();
        if (target != null) {
            target.measure(
                    MeasureSpec.makeMeasureSpec(Math.max(0, width - getPaddingLeft() - getPaddingRight()), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(Math.max(0, height - getPaddingTop() - getPaddingBottom()), MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View target = getTarget();
        if (target != null) {
            target.layout(getPaddingLeft(), getPaddingTop(),
                    getPaddingLeft() + target.getMeasuredWidth(), getPaddingTop() + target.getMeasuredHeight());
        }
    }

    /** True when the child can still scroll its content down (i.e. it is not at its top). */
    private boolean canChildScrollUp(View target) {
        if (target instanceof AbsListView) {
            AbsListView list = (AbsListView) target;
            return list.getChildCount() > 0 && (list.getFirstVisiblePosition() > 0
                    || list.getChildAt(0).getTop() < list.getPaddingTop());
        }
        return target.canScrollVertically(-1);
    }

    /** True when the child can still scroll its content up (i.e. it is not at its bottom). */
    private boolean canChildScrollDown(View target) {
        if (target instanceof AbsListView) {
            AbsListView list = (AbsListView) target;
            int count = list.getChildCount();
            return count > 0 && (list.getLastVisiblePosition() < list.getCount() - 1
                    || list.getChildAt(count - 1).getBottom() > list.getHeight() - list.getPaddingBottom());
        }
        return target.canScrollVertically(1);
    }

    private boolean accepts(SwipyRefreshLayoutDirection edge) {
        return mDirection == SwipyRefreshLayoutDirection.BOTH || mDirection == edge;
    }

    /** Starts a drag when the finger moved past the slop towards an edge the child can't scroll past. */
    private void startDragIfNeeded(float y) {
        View target = getTarget();
        if (mDragging || target == null) {
            return;
        }
        float dy = y - mDownY;
        if (dy > mTouchSlop && accepts(SwipyRefreshLayoutDirection.TOP) && !canChildScrollUp(target)) {
            mEdge = SwipyRefreshLayoutDirection.TOP;
            mDragging = true;
        } else if (dy < -mTouchSlop && accepts(SwipyRefreshLayoutDirection.BOTTOM) && !canChildScrollDown(target)) {
            mEdge = SwipyRefreshLayoutDirection.BOTTOM;
            mDragging = true;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isEnabled() || mRefreshing || getTarget() == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mDragging = false;
                mEdge = null;
                break;
            case MotionEvent.ACTION_MOVE:
                startDragIfNeeded(ev.getY());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled() || mRefreshing || getTarget() == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mDragging = false;
                mEdge = null;
                return true;
            case MotionEvent.ACTION_MOVE:
                startDragIfNeeded(ev.getY());
                if (mDragging) {
                    showPull(ev.getY() - mDownY);
                }
                return true;
            case MotionEvent.ACTION_UP:
                boolean fire = mDragging && pullDistance(ev.getY() - mDownY) > mTrigger;
                endDrag();
                if (fire) {
                    mRefreshing = true;
                    invalidate();
                    if (mListener != null) {
                        mListener.onRefresh(mEdge);
                    }
                } else {
                    mEdge = null;
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                endDrag();
                mEdge = null;
                return true;
        }
        return true;
    }

    /** Distance pulled towards the current edge (positive when pulling the right way). */
    private float pullDistance(float dy) {
        return mEdge == SwipyRefreshLayoutDirection.TOP ? dy : -dy;
    }

    /** Moves the child with the finger (by half the pull) while dragging. */
    private void showPull(float dy) {
        mPull = Math.max(0, pullDistance(dy));
        getTarget().setTranslationY((mEdge == SwipyRefreshLayoutDirection.TOP ? mPull : -mPull) / 2);
        invalidate();
    }

    private void endDrag() {
        mDragging = false;
        mPull = 0;
        getTarget().setTranslationY(0);
        invalidate();
    }

    /** A bar along the pulled edge: as wide as the pull's progress while dragging, full while refreshing. */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mEdge == null || !(mDragging || mRefreshing)) {
            return;
        }
        float width = mRefreshing ? getWidth() : getWidth() * Math.min(1f, mPull / mTrigger);
        float left = (getWidth() - width) / 2;
        float top = mEdge == SwipyRefreshLayoutDirection.TOP ? 0 : getHeight() - mBarHeight;
        canvas.drawRect(left, top, left + width, top + mBarHeight, mPaint);
    }
}
