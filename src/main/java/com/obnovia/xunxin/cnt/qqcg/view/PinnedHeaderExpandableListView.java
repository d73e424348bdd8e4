package com.obnovia.xunxin.cnt.qqcg.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.obnovia.xunxin.cnt.qqcg.util.PinnedHeader;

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

    private PinnedHeaderAdapter adapter;
    private final PinnedHeader header = new PinnedHeader();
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
        header.set(view, this);
    }

    @Override
    public void setAdapter(ExpandableListAdapter adapter) {
        super.setAdapter(adapter);
        this.adapter = (PinnedHeaderAdapter) adapter;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (header.visible) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = ev.getX();
                    downY = ev.getY();
                    if (downX <= header.width && downY <= header.height) {
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    float x = ev.getX();
                    float y = ev.getY();
                    if (x <= header.width && y <= header.height
                            && Math.abs(x - downX) <= header.width && Math.abs(y - downY) <= header.height) {
                        long packed = getExpandableListPosition(getFirstVisiblePosition());
                        int group = ExpandableListView.getPackedPositionGroup(packed);
                        if (group != -1) {
                            int flat = getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group));
                            performItemClick(header.view, flat, getExpandableListAdapter().getGroupId(group));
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
            configureHeaderView();
        }
    }

    private void configureHeaderView() {
        if (header.view == null || adapter == null || getExpandableListAdapter() == null
                || getExpandableListAdapter().getGroupCount() == 0) {
            header.visible = false;
            return;
        }
        long packed = getExpandableListPosition(getFirstVisiblePosition());
        int group = ExpandableListView.getPackedPositionGroup(packed);
        int child = ExpandableListView.getPackedPositionChild(packed);
        if (group == -1) {
            header.visible = false;
            return;
        }
        header.place(adapter.getHeaderState(group, child), getChildAt(0),
                (view, alpha) -> adapter.configureHeader(view, group, child, alpha));
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (header.visible) {
            drawChild(canvas, header.view, getDrawingTime());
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
