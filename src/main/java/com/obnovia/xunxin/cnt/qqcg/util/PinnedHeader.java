package com.obnovia.xunxin.cnt.qqcg.util;

import android.view.View;
import android.widget.AbsListView;

/**
 * The header a list keeps pinned at its top (PinnedHeaderListView, PinnedHeaderExpandableListView):
 * gone (state 0), at the top (1), or pushed up by the list's first row (2), fading as it goes.
 */
public class PinnedHeader {

    /** Fills the header for the current row with the given alpha (0-255). */
    public interface Filler {
        void fill(View header, int alpha);
    }

    private static final int MAX_ALPHA = 255;

    public View view;
    public boolean visible;
    public int width;
    public int height;

    /** Takes the header view of the list (none: null); a list with a header fades no edge. */
    public void set(View header, AbsListView list) {
        view = header;
        if (header != null) {
            list.setFadingEdgeLength(0);
        }
        list.requestLayout();
    }

    /** Keeps the size the header was just measured to. */
    public void measured() {
        width = view.getMeasuredWidth();
        height = view.getMeasuredHeight();
    }

    /** Shows, hides or moves the header for the adapter's state; firstRow is the list's first child. */
    public void place(int state, View firstRow, Filler filler) {
        switch (state) {
            case 0:
                visible = false;
                break;
            case 1:
                filler.fill(view, MAX_ALPHA);
                if (view.getTop() != 0) {
                    view.layout(0, 0, width, height);
                }
                visible = true;
                break;
            case 2: {
                if (firstRow == null) {
                    break;
                }
                int bottom = firstRow.getBottom();
                int y;
                int alpha;
                if (bottom < height) {
                    y = bottom - height;
                    alpha = MAX_ALPHA * (height + y) / height;
                } else {
                    y = 0;
                    alpha = MAX_ALPHA;
                }
                filler.fill(view, alpha);
                if (view.getTop() != y) {
                    view.layout(0, y, width, height + y);
                }
                visible = true;
                break;
            }
        }
    }
}
