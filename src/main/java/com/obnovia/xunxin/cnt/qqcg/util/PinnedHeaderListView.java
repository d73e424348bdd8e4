package com.obnovia.xunxin.cnt.qqcg.util;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView that keeps the current section's header pinned at its top; the next section's first
 * row pushes it up. The adapter says per first visible row whether the header is gone (0),
 * visible (1) or being pushed up (2), and fills it.
 */
public class PinnedHeaderListView extends ListView {

    public interface PinnedHeaderAdapter {
        int getPinnedHeaderState(int position);

        void configurePinnedHeader(View header, int position, int alpha);
    }

    private PinnedHeaderAdapter adapter;
    private final PinnedHeader header = new PinnedHeader();

    public PinnedHeaderListView(Context context) {
        super(context);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPinnedHeaderView(View view) {
        header.set(view, this);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        this.adapter = (PinnedHeaderAdapter) adapter;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (header.view != null) {
            measureChild(header.view, widthMeasureSpec, heightMeasureSpec);
            header.measured();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (header.view != null) {
            header.view.layout(0, 0, header.width, header.height);
            configureHeaderView(getFirstVisiblePosition());
        }
    }

    public void configureHeaderView(int position) {
        if (header.view == null || adapter == null) {
            return;
        }
        header.place(adapter.getPinnedHeaderState(position), getChildAt(0),
                (view, alpha) -> adapter.configurePinnedHeader(view, position, alpha));
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (header.visible) {
            drawChild(canvas, header.view, getDrawingTime());
        }
    }
}
