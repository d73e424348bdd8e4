/*
 * Scales each child of a LinearLayoutManager by its distance from the centre of the list after
 * every layout and scroll. The centred child is full size, and children half the list away or
 * farther shrink to scaleFactor, optionally fading as well. The scaling helpers run after the
 * superclass has placed or moved the children. A positive startPosition makes onMeasure size the
 * RecyclerView to that many copies of the first child and pad it so items can centre;
 * ImageBannerAd passes 0, which keeps the default measuring. A listener, if set, is told which
 * item is centred when scrolling stops.
 */
package com.obnovia.xunxin.cnt.qqcg.diy.module11;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.LinearSnapHelper;

/**
 * 按与中心的距离缩放子View的 LinearLayoutManager
 */

public class SuspensionLayoutManager extends LinearLayoutManager {

    private static final String TAG = "SuspensionLayoutManager";
    private int itemWidth;
    private int itemHeight;
    private int orientation;
    /**
     * How many items the measured size should hold; -1 from the short constructor, and 0, both
     * leave measuring to the superclass.
     */
    private int itemCount = -1;
    /**
     * Smallest scale, reached at half the list's width or height from the centre; 0.5 unless the
     * long constructor sets it.
     */
    private float scaleFactor =0.5f;
    private boolean alphaEnabled = true;
    private RecyclerView recyclerView;
    /**
     * Used only to find the child nearest the centre in onScrollStateChanged.
     */
    private LinearSnapHelper snapHelper = new LinearSnapHelper();//用于获取居中item view
    private OnItemSelectedListener listener;

    public interface OnItemSelectedListener {
        void onItemSelected(View view, int position);
    }

    public SuspensionLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
        this.orientation = orientation;
    }

    /**
     * recyclerView is the view whose padding onMeasure changes; it must be non-null when
     * startPosition is positive.
     */
    public SuspensionLayoutManager(Context context, RecyclerView recyclerView, int orientation, boolean reverseLayout,
                                   int startPosition, float scaleFactor, boolean alphaEnabled) {
        super(context, orientation, reverseLayout);
        this.itemCount = startPosition;
        this.orientation = orientation;
        this.recyclerView = recyclerView;
        this.alphaEnabled = alphaEnabled;
        this.scaleFactor = scaleFactor;
        // A nonzero count turns auto-measure off, so onMeasure below sets the size itself.
        if (itemCount != 0) {
            setAutoMeasureEnabled(false);
        }

    }

    //动态设置content view param
    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        // Horizontal with count 3 and a 300px first child gives (3-1)/2*300 = 300px padding per
        // side and a 900px width. Integer division makes count 4 also pad by one item, at 1200px
        // wide. Turning clip-to-padding off keeps children drawn inside the padding. Measuring
        // builds position 0, so the adapter needs at least one item.
        if (getItemCount() != 0 && itemCount > 0) {
            final View childView = recycler.getViewForPosition(0);
            measureChildWithMargins(childView, widthSpec, heightSpec);
            itemWidth = childView.getMeasuredWidth();
            itemHeight = childView.getMeasuredHeight();
            switch (orientation) {
                case LinearLayoutManager.HORIZONTAL:
                    int paddingHorizontal = (itemCount - 1) / 2 * itemWidth;
                    recyclerView.setClipToPadding(false);
                    recyclerView.setPadding(paddingHorizontal, 0, paddingHorizontal, 0);
                    setMeasuredDimension(itemWidth * itemCount, itemHeight);
                    break;
                case LinearLayoutManager.VERTICAL:
                    int paddingVertical = (itemCount - 1) / 2 * itemHeight;
                    recyclerView.setClipToPadding(false);
                    recyclerView.setPadding(0, paddingVertical, 0, paddingVertical);
                    setMeasuredDimension(itemWidth, itemHeight * itemCount);
                    break;
            }
        } else {
            super.onMeasure(recycler, state, widthSpec, heightSpec);
        }
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        super.onLayoutChildren(recycler, state);
        // Pre-layout positions are temporary ones for predictive animations, so scaling is applied
        // only on the real layout pass.
        if (getItemCount() < 0 || state.isPreLayout()) {
            return;
        }
        //根据滚动的方向，调用方法缩放子View
        if (orientation == HORIZONTAL) {
            scaleChildrenHorizontal();
        } else if (orientation == RecyclerView.VERTICAL) {
            scaleChildrenVertical();
        }
    }

    //滚动事件,横向滚动
    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Scaling runs after the superclass scroll, so it uses child positions with this dx
        // applied.
        int scrolled = super.scrollHorizontallyBy(dx, recycler, state);
        scaleChildrenHorizontal();
        return scrolled;
    }


    //滚动事件 ,纵向滚动
    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // As with horizontal scrolling, scaling runs after the superclass has moved the children
        // by dy.
        int scrolled = super.scrollVerticallyBy(dy, recycler, state);
        scaleChildrenVertical();
        return scrolled;
    }

    /**
     * 横向滑动时子view缩放处理
     */
    private void scaleChildrenHorizontal() {
        // scale = 1 - (1 - scaleFactor) * d / mid, with d capped at mid. With scaleFactor 0.92 and
        // width 1000, a child centred at 750 has d = 250 and scale 1 - 0.08*0.5 = 0.96. A child
        // centred at 1000 or beyond gets 0.92. Alpha takes the same value when enabled.
        float mOriginRate = 1 - scaleFactor;
        float mid = getWidth() / 2.0f;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            float childMidX = (getDecoratedLeft(child) + getDecoratedRight(child)) / 2.0f;
            float d = Math.min(mid, Math.abs(mid - childMidX));
            float scale = -mOriginRate * d / mid + 1;
            child.setScaleX(scale);
            child.setScaleY(scale);
            if (alphaEnabled) {
                child.setAlpha(scale);
            }
        }
    }

    /**
     * 纵向滑动时子view缩放处理
     */
    private void scaleChildrenVertical() {
        // Same formula along the vertical axis, using each child's decorated top and bottom.
        float mOriginRate = 1 - scaleFactor;
        float mid = getHeight() / 2.0f;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            float childMidY = (getDecoratedTop(child) + getDecoratedBottom(child)) / 2.0f;
            float d = Math.min(mid, Math.abs(mid - childMidY));
            float scale = -mOriginRate * d / mid + 1;
            child.setScaleX(scale);
            child.setScaleY(scale);
            if (alphaEnabled) {
                child.setAlpha(scale);
            }
        }
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * 正在拖拽
     * RecyclerView.SCROLL_STATE_DRAGGING;
     * 没有滚动
     * RecyclerView.SCROLL_STATE_IDLE;
     * 正在被外部拉动/或自动回弹
     * RecyclerView.SCROLL_STATE_SETTLING;
     *
     * @param state 状态码
     */
    @Override
    public void onScrollStateChanged(int state) {
        // Reports only on IDLE with a listener set, passing the view the snap helper finds nearest
        // the centre and that view's adapter position.
        super.onScrollStateChanged(state);
        if (state == RecyclerView.SCROLL_STATE_IDLE && listener != null) {
            if (snapHelper != null) {
                View centerView = snapHelper.findSnapView(this);
                int pos = getPosition(centerView);
                //回调
                listener.onItemSelected(centerView, pos);
            }
        }
    }

}
