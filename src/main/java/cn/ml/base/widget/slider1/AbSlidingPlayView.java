/*
 * Banner layout holding an inner ViewPager and a row of page dots aligned to the bottom. Views
 * passed to addView are not children of the layout; they are stored as pages and served by a
 * PagerAdapter. Each page change rebuilds the dots from the current index. Auto-play is a
 * self-reposting Runnable on a main-looper Handler. The Runnable is removed when the view is
 * detached and restarted on reattach if play was started.
 */
package cn.ml.base.widget.slider1;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Banner: the views given to addView(View) become the pages of an inner ViewPager, with a row of
 * page dots at the bottom, optional auto-advance and a tap listener.
 */
public class AbSlidingPlayView extends RelativeLayout {

    /** Time each page stays before auto-advance. */
    public static final int PLAY_DELAY = 4000;

    /** Tap on a page. */
    public interface AbOnItemClickListener {
        /**
         * Receives the index the page had when it was added.
         */
        void onClick(int position);
    }

    public final ViewPager mViewPager;
    private final LinearLayout mNavLayout;
    /**
     * Pages in order; each list index is also the page position and the index reported on tap.
     */
    private final List<View> mListViews = new ArrayList<View>();
    private final PagerAdapter mAdapter;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private AbOnItemClickListener mOnItemClickListener;
    /**
     * Both dot images are null until setPageLineImage is called, so dots before that draw nothing.
     */
    private Bitmap mPageCurrent;
    private Bitmap mPageOther;
    /**
     * Remembers that play was started, so onAttachedToWindow can resume it after a detach.
     */
    private boolean mPlaying;

    private final Runnable mPlayRunnable = new Runnable() {
        @Override
        public void run() {
            // Reposts first so the cycle continues even when there is only one page to move to.
            mHandler.postDelayed(this, PLAY_DELAY);
            if (mListViews.size() > 1) {
                // The modulo wraps from the last page to the first, e.g. with 3 pages, index 2
                // goes to 0.
                mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % mListViews.size(), true);
            }
        }
    };

    public AbSlidingPlayView(Context context) {
        this(context, null);
    }

    public AbSlidingPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewPager = new ViewPager(context);
        mAdapter = new PagerAdapter() {
            @Override
            public int getCount() {
                return mListViews.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Pages are their own keys, because instantiateItem returns the page View itself.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Adds the stored page View to the pager; the adapter creates no copies.
                View v = mListViews.get(position);
                container.addView(v);
                return v;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        };
        mViewPager.setAdapter(mAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Dots are rebuilt on every page change, so the current dot always matches the
                // shown page.
                updateNav();
            }
        });
        // Calls the superclass addView directly, since this class's addView turns its argument
        // into a page.
        super.addView(mViewPager, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mNavLayout = new LinearLayout(context);
        mNavLayout.setOrientation(LinearLayout.HORIZONTAL);
        mNavLayout.setGravity(Gravity.CENTER);
        int pad = dp(5);
        mNavLayout.setPadding(pad, pad, pad, pad);
        LayoutParams navLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The dot row sits over the bottom of the pager, which fills the whole layout.
        navLp.addRule(ALIGN_PARENT_BOTTOM);
        super.addView(mNavLayout, -1, navLp);
    }

    /** Adds a page (not a direct child). A tap on it reports its index. */
    @Override
    public void addView(View child) {
        // Captured before the add, so it equals the new page's index in mListViews.
        final int position = mListViews.size();
        mListViews.add(child);
        // Replaces any click listener the page already had.
        child.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onClick(position);
                }
            }
        });
        // Tells the pager the page count changed, so it can create the new page.
        mAdapter.notifyDataSetChanged();
        updateNav();
    }

    /** Dot images: current for the shown page, other for the rest. */
    public void setPageLineImage(Bitmap current, Bitmap other) {
        mPageCurrent = current;
        mPageOther = other;
        updateNav();
    }

    /** Gravity.LEFT, CENTER or RIGHT for the row of dots. */
    public void setNavHorizontalGravity(int gravity) {
        mNavLayout.setGravity(gravity | Gravity.CENTER_VERTICAL);
    }

    public void setOnItemClickListener(AbOnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    /** Moves to the next page every PLAY_DELAY ms (back to the first after the last). */
    public void startPlay() {
        // Removing the callback first stops repeated calls from stacking several play loops.
        mHandler.removeCallbacks(mPlayRunnable);
        mHandler.postDelayed(mPlayRunnable, PLAY_DELAY);
        mPlaying = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops auto-play while detached so the Handler does not keep running it; mPlaying stays
        // set.
        mHandler.removeCallbacks(mPlayRunnable);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mPlaying) {
            startPlay();
        }
    }

    private void updateNav() {
        // The row is rebuilt from scratch: one ImageView per page, showing the current image at
        // the shown index.
        mNavLayout.removeAllViews();
        int current = mViewPager.getCurrentItem();
        for (int i = 0; i < mListViews.size(); i++) {
            ImageView dot = new ImageView(getContext());
            dot.setImageBitmap(i == current ? mPageCurrent : mPageOther);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.setMargins(dp(3), 0, dp(3), 0);
            mNavLayout.addView(dot, lp);
        }
    }

    private int dp(int v) {
        // Adding 0.5 rounds to the nearest pixel, e.g. 3dp at density 1.5 gives 4.5 + 0.5 = 5px.
        return (int) (v * getResources().getDisplayMetrics().density + 0.5f);
    }
}
