package com.obnovia.xunxin.cnt.qqcg.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * An ExpandableListView that pins the header of the group at its top; the next group pushes it
 * up. The adapter gives the header's state (0 gone, 1 visible, 2 pushed up) and fills it, and
 * keeps each group's open state. A tap on the pinned header works as a tap on its group.
 */
public class PinnedHeaderExpandableListView extends ExpandableListView implements AbsListView.OnScrollListener {

    public interface PinnedHeaderAdapter {
        int getHeaderState(int groupPosition, int childPosition);

        void configureHeader(View header, int groupPosition, int childPosition, int alpha);

        void setGroupState(int groupPosition, int state);

        int getGroupState(int groupPosition);
    }

    private static final int MAX_ALPHA = 255;

    private PinnedHeaderAdapter adapter;
    private View headerView;
    private boolean headerVisible;
    private int headerWidth;
    private int headerHeight;
    private float downX;
    private float downY;

    public PinnedHeaderExpandableListView(Context context) {
        super(context);
        setOnScrollListener(this);
    }

    public PinnedHeaderExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(this);
    }

    public void setHeaderView(View view) {
        headerView = view;
        if (headerView != null) {
            setFadingEdgeLength(0);
        }
        requestLayout();
    }

    @Override
    public void setAdapter(ExpandableListAdapter adapter) {
        super.setAdapter(adapter);
        this.adapter = (PinnedHeaderAdapter) adapter;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (headerVisible) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = ev.getX();
                    downY = ev.getY();
                    if (downX <= headerWidth && downY <= headerHeight) {
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    float x = ev.getX();
                    float y = ev.getY();
                    if (x <= headerWidth && y <= headerHeight
                            && Math.abs(x - downX) <= headerWidth && Math.abs(y - downY) <= headerHeight) {
                        long packed = getExpandableListPosition(getFirstVisiblePosition());
                        int group = ExpandableListView.getPackedPositionGroup(packed);
                        if (group != -1) {
                            int flat = getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group));
                            performItemClick(headerView, flat, getExpandableListAdapter().getGroupId(group));
                            adapter.setGroupState(group, isGroupExpanded(group) ? 1 : 0);
                        }
                        return true;
                    }
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (headerView != null) {
            measureChild(headerView, widthMeasureSpec, heightMeasureSpec);
            headerWidth = headerView.getMeasuredWidth();
            headerHeight = headerView.getMeasuredHeight();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (headerView != null) {
            headerView.layout(0, 0, headerWidth, headerHeight);
            configureHeaderView();
        }
    }

    private void configureHeaderView() {
        if (headerView == null || adapter == null || getExpandableListAdapter() == null
                || getExpandableListAdapter().getGroupCount() == 0) {
            headerVisible = false;
            return;
        }
        long packed = getExpandableListPosition(getFirstVisiblePosition());
        int group = ExpandableListView.getPackedPositionGroup(packed);
        int child = ExpandableListView.getPackedPositionChild(packed);
        if (group == -1) {
            headerVisible = false;
            return;
        }
        switch (adapter.getHeaderState(group, child)) {
            case 0:
                headerVisible = false;
                break;
            case 1:
                adapter.configureHeader(headerView, group, child, MAX_ALPHA);
                if (headerView.getTop() != 0) {
                    headerView.layout(0, 0, headerWidth, headerHeight);
                }
                headerVisible = true;
                break;
            case 2: {
                View firstView = getChildAt(0);
                if (firstView == null) {
                    break;
                }
                int bottom = firstView.getBottom();
                int y;
                int alpha;
                if (bottom < headerHeight) {
                    y = bottom - headerHeight;
                    alpha = MAX_ALPHA * (headerHeight + y) / headerHeight;
                } else {
                    y = 0;
                    alpha = MAX_ALPHA;
                }
                adapter.configureHeader(headerView, group, child, alpha);
                if (headerView.getTop() != y) {
                    headerView.layout(0, y, headerWidth, headerHeight + y);
                }
                headerVisible = true;
                break;
            }
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (headerVisible) {
            drawChild(canvas, headerView, getDrawingTime());
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        configureHeaderView();
    }
}
