package com.obnovia.xunxin.cnt.qqcg.diy.module11;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.r;

/**
 * 按与中心的距离缩放子View的 LinearLayoutManager
 */

public class SuspensionLayoutManager extends LinearLayoutManager {

    private static final String TAG = "SuspensionLayoutManager";
    private int itemWidth;
    private int itemHeight;
    private int orientation;
    private int itemCount = -1;
    private float scaleFactor =0.5f;
    private boolean alphaEnabled = true;
    private RecyclerView recyclerView;
    private r snapHelper = new r();//用于获取居中item view
    private OnItemSelectedListener listener;

    public interface OnItemSelectedListener {
        void onItemSelected(View view, int position);
    }

    public SuspensionLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
        this.orientation = orientation;
    }

    public SuspensionLayoutManager(Context context, RecyclerView recyclerView, int orientation, boolean reverseLayout,
                                   int startPosition, float scaleFactor, boolean alphaEnabled) {
        super(context, orientation, reverseLayout);
        this.itemCount = startPosition;
        this.orientation = orientation;
        this.recyclerView = recyclerView;
        this.alphaEnabled = alphaEnabled;
        this.scaleFactor = scaleFactor;
        // itemCount holds startPosition, and a value of 0 turns off the custom measuring below and
        // leaves it to the superclass.
        if (itemCount != 0) {
            a(false);
        }

    }

    //动态设置content view param
    @Override
    public void a(RecyclerView.w recycler, RecyclerView.c0 state, int widthSpec, int heightSpec) {
        if (j() != 0 && itemCount != 0) {
            final View childView = recycler.d(0);
            b(childView, widthSpec, heightSpec);
            itemWidth = childView.getMeasuredWidth();
            itemHeight = childView.getMeasuredHeight();
            switch (orientation) {
                case LinearLayoutManager.HORIZONTAL:
                    // Integer division leaves (itemCount - 1) / 2 whole items of padding per side.
                    // Example: itemCount 3 and item width 300 give 300 px padding each side and a
                    // measured width of 900.
                    int paddingHorizontal = (itemCount - 1) / 2 * itemWidth;
                    // With clipping off, children draw into the padding, so the end items can
                    // scroll to the middle with their neighbours still visible.
                    recyclerView.setClipToPadding(false);
                    recyclerView.setPadding(paddingHorizontal, 0, paddingHorizontal, 0);
                    c(itemWidth * itemCount, itemHeight);
                    break;
                case LinearLayoutManager.VERTICAL:
                    int paddingVertical = (itemCount - 1) / 2 * itemHeight;
                    recyclerView.setClipToPadding(false);
                    recyclerView.setPadding(0, paddingVertical, 0, paddingVertical);
                    c(itemWidth, itemHeight * itemCount);
                    break;
            }
        } else {
            super.a(recycler, state, widthSpec, heightSpec);
        }
    }

    @Override
    public void b(RecyclerView view) {
        super.b(view);
    }

    @Override
    public void e(RecyclerView.w recycler, RecyclerView.c0 state) {
        super.e(recycler, state);
        if (j() < 0 || state.h()) {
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
    public int a(int dx, RecyclerView.w recycler, RecyclerView.c0 state) {
        // Scaling runs before the superclass scroll, so it uses child positions from before this
        // dx is applied.
        scaleChildrenHorizontal();
        return super.a(dx, recycler, state);
    }


    //滚动事件 ,纵向滚动
    @Override
    public int b(int dy, RecyclerView.w recycler, RecyclerView.c0 state) {
        scaleChildrenVertical();
        return super.b(dy, recycler, state);
    }

    /**
     * 横向滑动时子view缩放处理
     */
    private void scaleChildrenHorizontal() {
        float mOriginRate = 1 - scaleFactor;
        float mid = t() / 2.0f;
        for (int i = 0; i < e(); i++) {
            View child = d(i);
            float childMidX = (i(child) + l(child)) / 2.0f;
            // d is capped at mid, so scale never drops below 1 - mOriginRate (scaleFactor) however
            // far the child sits. Example: scaleFactor 0.92 and mid 540, a child midpoint 270 away
            // gets 1 - 0.08 * 270 / 540 = 0.96.
            float d = Math.min(mid, Math.abs(mid - childMidX));
            float scale = -mOriginRate * d / mid + 1;
            child.setScaleX(scale);
            child.setScaleY(scale);
            if (alphaEnabled) {
                // Alpha reuses the scale value, so with scaleFactor 0.92 no child fades below 0.92
                // opacity.
                child.setAlpha(scale);
            }
        }
    }

    /**
     * 纵向滑动时子view缩放处理
     */
    private void scaleChildrenVertical() {
        float mOriginRate = 1 - scaleFactor;
        float mid = h() / 2.0f;
        for (int i = 0; i < e(); i++) {
            View child = d(i);
            float childMidY = (m(child) + h(child)) / 2.0f;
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
    public void g(int state) {
        super.g(state);
        // The listener fires only on the idle state and only when one is set. snapHelper is only
        // queried with this manager and is never attached to a RecyclerView here.
        if (state == RecyclerView.SCROLL_STATE_IDLE && listener != null) {
            if (snapHelper != null) {
                View centerView = snapHelper.c(this);
                int pos = p(centerView);
                //回调
                listener.onItemSelected(centerView, pos);
            }
        }
    }

}
