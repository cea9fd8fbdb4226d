/*
 * Builds a scrolling row of tabs, one per ViewPager page, and keeps it in step with the pager in
 * both directions. setViewPager fills the inner TabStrip from the adapter and adds a page
 * listener. A tap on a tab calls setCurrentItem, and the pager's callbacks then move the
 * indicator, the scroll position and the selected state. Even distribution and the custom tab
 * layout are read only while setViewPager builds the tabs, so they must be set before it.
 */
package cn.ml.base.widget.topTab;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Tab strip over a ViewPager: one tab per page titled by the adapter's getPageTitle, a tap selects
 * the page, and a bar under the selected tab follows the pager.
 */
public class MLSlidingTabLayout extends HorizontalScrollView {

    /**
     * Holds the tab views in page order, so child index equals page index in every method below.
     */
    private final TabStrip mTabStrip;
    private ViewPager mViewPager;
    private boolean mDistributeEvenly;
    private int mTabViewLayoutId;
    private int mTabViewTextViewId;

    public MLSlidingTabLayout(Context context) {
        this(context, null);
    }

    public MLSlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Stretches the strip to at least the visible width, so evenly distributed tabs fill the
        // whole bar.
        setFillViewport(true);
        mTabStrip = new TabStrip(context);
        addView(mTabStrip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setDistributeEvenly(boolean distributeEvenly) {
        mDistributeEvenly = distributeEvenly;
    }

    /** Indicator colour of each tab, repeated when there are more tabs than colours. */
    public void setSelectedIndicatorColors(int... colors) {
        // At least one colour is needed, because onDraw takes the position modulo the array
        // length; with {A, B}, tab 2 uses A.
        mTabStrip.colors = colors;
        mTabStrip.invalidate();
    }

    /** Each tab is inflated from layoutResId and its title goes into textViewId. */
    public void setCustomTabView(int layoutResId, int textViewId) {
        mTabViewLayoutId = layoutResId;
        mTabViewTextViewId = textViewId;
    }

    public void setViewPager(ViewPager viewPager) {
        // Drops the tabs of any earlier pager before the new ones are added.
        mTabStrip.removeAllViews();
        mViewPager = viewPager;
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                mTabStrip.onPageScrolled(position, positionOffset);
                scrollToTab(position, positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        PagerAdapter adapter = viewPager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View tabView;
            TextView title;
            // A layout id of 0 means none was set, so a plain centred TextView is built instead.
            if (mTabViewLayoutId != 0) {
                tabView = LayoutInflater.from(getContext()).inflate(mTabViewLayoutId, mTabStrip, false);
                title = (TextView) tabView.findViewById(mTabViewTextViewId);
            } else {
                title = new TextView(getContext());
                title.setGravity(Gravity.CENTER);
                title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                int pad = dp(12);
                title.setPadding(pad, pad, pad, pad);
                tabView = title;
            }
            title.setText(adapter.getPageTitle(i));
            // With even distribution each tab gets width 0 and weight 1, so all tabs share the
            // width equally; otherwise each wraps its title.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    mDistributeEvenly ? 0 : LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            if (mDistributeEvenly) {
                lp.weight = 1;
            }
            // Copied into a final local so each click listener keeps its own page index.
            final int position = i;
            tabView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Changes only the pager; the pager's callbacks then update the indicator and
                    // the selected state.
                    mViewPager.setCurrentItem(position);
                }
            });
            mTabStrip.addView(tabView, lp);
        }
        // No page callback fires for the page already shown, so its selected state and indicator
        // are set here directly.
        selectTab(viewPager.getCurrentItem());
        mTabStrip.onPageScrolled(viewPager.getCurrentItem(), 0);
    }

    private void selectTab(int position) {
        for (int i = 0; i < mTabStrip.getChildCount(); i++) {
            mTabStrip.getChildAt(i).setSelected(i == position);
        }
    }

    private void scrollToTab(int position, float positionOffset) {
        View tab = mTabStrip.getChildAt(position);
        // Puts the current tab's left edge, plus the swiped share of its width, at the left; left
        // 300, width 120 and offset 0.5 give scrollTo(360).
        scrollTo(tab.getLeft() + (int) (positionOffset * tab.getWidth()), 0);
    }

    private int dp(int v) {
        // Rounds to the nearest pixel: 3dp at density 1.5 is 4.5 + 0.5, which gives 5px.
        return (int) (v * getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Row of tabs that draws the selected indicator under the current tab. */
    private class TabStrip extends LinearLayout {
        int[] colors = {0xFF33B5E5};
        private final Paint mPaint = new Paint();
        private int mPosition;
        private float mOffset;

        TabStrip(Context context) {
            super(context);
            // LinearLayout skips onDraw when it has no background; this turns drawing on so the
            // indicator appears.
            setWillNotDraw(false);
        }

        void onPageScrolled(int position, float offset) {
            mPosition = position;
            mOffset = offset;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            View tab = getChildAt(mPosition);
            // Nothing is drawn when no tab has this index, for example before any tabs exist.
            if (tab == null) {
                return;
            }
            int left = tab.getLeft();
            int right = tab.getRight();
            View next = getChildAt(mPosition + 1);
            if (mOffset > 0f && next != null) {
                // Mid-swipe the bar blends this tab and the next; left 100, right 200, next 200 to
                // 320 and offset 0.25 give left 125 and right 230.
                left = (int) (mOffset * next.getLeft() + (1f - mOffset) * left);
                right = (int) (mOffset * next.getRight() + (1f - mOffset) * right);
            }
            mPaint.setColor(colors[mPosition % colors.length]);
            canvas.drawRect(left, getHeight() - dp(3), right, getHeight(), mPaint);
        }
    }
}
