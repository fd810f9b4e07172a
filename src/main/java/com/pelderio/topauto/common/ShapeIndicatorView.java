/*
 * setupWithViewPager registers this view for the pager's scroll callbacks, which store the current
 * page and the fraction scrolled and request a redraw. onDraw takes tab bounds from the first
 * child of the TabLayout passed to setupWithTabLayout. It draws nothing until that TabLayout is
 * set, or when the page has no matching tab.
 */
package com.pelderio.topauto.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.pelderio.topauto.R;

/**
 * Draws one bar under the selected tab of a TabLayout and follows the pager while it scrolls.
 */
public class ShapeIndicatorView extends View implements ViewPager.OnPageChangeListener {

    private Paint mPaint = new Paint();
    private TabLayout mTabLayout;
    private int mPosition;
    private float mOffset;

    public ShapeIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(getResources().getColor(R.color.indicator));
    }

    public void setupWithTabLayout(TabLayout tabLayout) {
        mTabLayout = tabLayout;
    }

    public void setupWithViewPager(ViewPager viewPager) {
        viewPager.addOnPageChangeListener(this);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        mPosition = position;
        mOffset = positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mTabLayout == null) {
            return;
        }
        ViewGroup tabStrip = (ViewGroup) mTabLayout.getChildAt(0);
        View tab = tabStrip.getChildAt(mPosition);
        if (tab == null) {
            return;
        }
        float left = tab.getLeft();
        float right = tab.getRight();
        View next = tabStrip.getChildAt(mPosition + 1);
        if (next != null) {
            // Interpolates both edges: a tab at 0–100 and a next tab at 100–240, at offset 0.5,
            // give a bar from 50 to 170. The last tab has no next tab, so the bar stays on it.
            left += mOffset * (next.getLeft() - left);
            right += mOffset * (next.getRight() - right);
        }
        // Subtracting the TabLayout's scroll keeps the bar under scrolled tabs; it lines up only
        // if this view starts at the TabLayout's x, and it spans this view's full height.
        canvas.drawRect(left - mTabLayout.getScrollX(), 0, right - mTabLayout.getScrollX(), getHeight(), mPaint);
    }
}
