/*
 * startAutoScroll posts a runnable on the view's own message queue that advances the page and
 * reposts itself, so scrolling runs until the view is detached from its window. dispatchTouchEvent
 * records where a finger went down and, when it lifts inside the touch slop, reports the current
 * page to the listener. In every case it still hands the event on, so swiping works as usual.
 * setScrollFactgor swaps the pager's own scroller by reflection to stretch or shorten each page
 * animation.
 */
package com.pelderio.topauto.advert;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * A ViewPager that moves on one page each interval, wrapping at the end, and reports taps.
 */
public class AutoScrollViewPager extends ViewPager {

    public interface OnPageClickListener {
        void onPageClick(AutoScrollViewPager autoScrollPager, int position);
    }

    private int mInterval = 3000;
    private OnPageClickListener mOnPageClickListener;
    private float mDownX;
    private float mDownY;

    /**
     * Moves with modulo: with 5 pages, item 4 goes to (4+1)%5 = 0, smoothly scrolled back. With no
     * adapter or a single page it skips the move but still reposts, so the loop keeps running.
     */
    private Runnable mScrollRunnable = new Runnable() {
        @Override
        public void run() {
            if (getAdapter() != null && getAdapter().getCount() > 1) {
                setCurrentItem((getCurrentItem() + 1) % getAdapter().getCount(), true);
            }
            postDelayed(this, mInterval);
        }
    };

    public AutoScrollViewPager(Context context) {
        super(context);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startAutoScroll() {
        startAutoScroll(mInterval);
    }

    public void startAutoScroll(int interval) {
        mInterval = interval;
        // Removing first keeps only one pending runnable, so repeated calls change the interval
        // without stacking loops.
        removeCallbacks(mScrollRunnable);
        postDelayed(mScrollRunnable, mInterval);
    }

    // the page animation takes factor times as long
    public void setScrollFactgor(final double factor) {
        try {
            Field scroller = ViewPager.class.getDeclaredField("mScroller");
            scroller.setAccessible(true);
            scroller.set(this, new Scroller(getContext()) {
                @Override
                public void startScroll(int startX, int startY, int dx, int dy, int duration) {
                    // Scales every page animation: with factor 2 a 300 ms scroll takes 600 ms, and
                    // the cast drops any fraction.
                    super.startScroll(startX, startY, dx, dy, (int) (duration * factor));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setOnPageClickListener(OnPageClickListener listener) {
        mOnPageClickListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
            mDownY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP && mOnPageClickListener != null) {
            int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
            // The comparison is strict, so a move exactly equal to the slop counts as a drag, not
            // a tap.
            if (Math.abs(ev.getX() - mDownX) < slop && Math.abs(ev.getY() - mDownY) < slop) {
                mOnPageClickListener.onPageClick(this, getCurrentItem());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(mScrollRunnable);
        super.onDetachedFromWindow();
    }
}
