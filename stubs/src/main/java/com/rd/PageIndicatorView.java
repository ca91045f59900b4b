/*
 * Redraws its dots only when a page is selected, and finds the pager once the view is attached to
 * the window.
 */
package com.rd;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.calteto.radiofx_kernel.R;

/**
 * Stands in for the PageIndicatorView library (com.rd, not served): one dot per page of the
 * ViewPager named by the piv_viewPager attribute, the current page's dot filled dark.
 */
public class PageIndicatorView extends View implements ViewPager.OnPageChangeListener {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mRadius;
    private final int mViewPagerId;
    private ViewPager mViewPager;

    public PageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Size and colors are fixed; the library reads piv_radius, piv_selectedColor and similar
        // attributes.
        mRadius = 4 * getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PageIndicatorView);
        mViewPagerId = a.getResourceId(R.styleable.PageIndicatorView_piv_viewPager, View.NO_ID);
        a.recycle();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ViewParent parent = getParent();
        if (mViewPager == null && mViewPagerId != View.NO_ID && parent instanceof View) {
            View pager = ((View) parent).findViewById(mViewPagerId);
            if (pager instanceof ViewPager) {
                mViewPager = (ViewPager) pager;
                mViewPager.addOnPageChangeListener(this);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(this);
            mViewPager = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        PagerAdapter adapter = mViewPager == null ? null : mViewPager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        int selection = mViewPager == null ? 0 : mViewPager.getCurrentItem();
        float step = mRadius * 4;
        float x = (getWidth() - step * (count - 1)) / 2f;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            mPaint.setColor(i == selection ? Color.DKGRAY : Color.LTGRAY);
            canvas.drawCircle(x + i * step, y, mRadius, mPaint);
        }
    }

    /**
     * Offsets are ignored, so dots jump rather than animate as in the library.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
