package com.obnovia.xunxin.cnt.qqcg.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

/**
 * A row of tab titles over a ViewPager with an underline that follows the pages. Set it up with
 * resetText, resetUnderline and resetViewPager, then setOk.
 */
public class ViewPagerIndicate extends LinearLayout {
    private final Paint underlinePaint = new Paint();
    private int underlineHeight;
    private int[] textColors;
    private ViewPager viewPager;
    private int position;
    private float offset;

    public ViewPagerIndicate(Context context) {
        this(context, null);
    }

    public ViewPagerIndicate(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);
    }

    /** One tab per title, each inflated from layoutId (a TextView); colors are {normal, selected}. */
    public void resetText(int layoutId, String[] titles, int[] colors) {
        removeAllViews();
        textColors = colors;
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < titles.length; i++) {
            TextView tab = (TextView) inflater.inflate(layoutId, this, false);
            tab.setText(titles[i]);
            LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
            final int index = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (viewPager != null) {
                        viewPager.setCurrentItem(index);
                    }
                }
            });
            addView(tab, params);
        }
    }

    /** The underline's height in px and its colour. */
    public void resetUnderline(int height, int color) {
        underlineHeight = height;
        underlinePaint.setColor(color);
        invalidate();
    }

    public void resetViewPager(ViewPager pager) {
        viewPager = pager;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int pos, float positionOffset, int positionOffsetPixels) {
                position = pos;
                offset = positionOffset;
                invalidate();
            }

            @Override
            public void onPageSelected(int pos) {
                updateTextColors(pos);
            }
        });
    }

    /** Shows the tabs for the pager's current page. */
    public void setOk() {
        position = viewPager != null ? viewPager.getCurrentItem() : 0;
        offset = 0;
        updateTextColors(position);
        invalidate();
    }

    private void updateTextColors(int selected) {
        if (textColors == null) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(i == selected ? textColors[1] : textColors[0]);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (getChildCount() == 0 || underlineHeight <= 0) {
            return;
        }
        float tabWidth = (float) getWidth() / getChildCount();
        float left = tabWidth * (position + offset);
        canvas.drawRect(left, getHeight() - underlineHeight, left + tabWidth, getHeight(), underlinePaint);
    }
}
