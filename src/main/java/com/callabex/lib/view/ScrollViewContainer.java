package com.callabex.lib.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * Holds two pages, one above the other (e.g. goods info, then the image-text detail). Pulling up
 * at the bottom of the first page shows the second, pulling down at the top of the second goes
 * back. While hasImageText is false there is no second page to go to.
 */
public class ScrollViewContainer extends RelativeLayout {
    public static boolean hasImageText = true;

    private int page;
    private float offset;
    private float lastY;
    private boolean dragging;

    public ScrollViewContainer(Context context) {
        super(context);
    }

    public ScrollViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int height = b - t;
        int top = (int) (-page * height + offset);
        for (int i = 0; i < getChildCount() && i < 2; i++) {
            View child = getChildAt(i);
            child.layout(0, top + i * height, r - l, top + (i + 1) * height);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (getChildCount() < 2) {
            return super.dispatchTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE: {
                float dy = ev.getY() - lastY;
                lastY = ev.getY();
                boolean pullUp = page == 0 && hasImageText && !getChildAt(0).canScrollVertically(1) && (dy < 0 || offset < 0);
                boolean pullDown = page == 1 && !getChildAt(1).canScrollVertically(-1) && (dy > 0 || offset > 0);
                if (pullUp || pullDown) {
                    offset += dy / 2;
                    offset = page == 0 ? Math.min(0, offset) : Math.max(0, offset);
                    dragging = true;
                    requestLayout();
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    settle();
                    ev.setAction(MotionEvent.ACTION_CANCEL);
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void settle() {
        final int height = getHeight();
        float target = 0;
        if (Math.abs(offset) > height / 5f) {
            target = page == 0 ? -height : height;
        }
        final float end = target;
        ValueAnimator animator = ValueAnimator.ofFloat(offset, end);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                offset = (Float) animation.getAnimatedValue();
                if (animation.getAnimatedFraction() >= 1f) {
                    if (end != 0) {
                        page = 1 - page;
                    }
                    offset = 0;
                }
                requestLayout();
            }
        });
        animator.setDuration(250);
        animator.start();
    }
}
