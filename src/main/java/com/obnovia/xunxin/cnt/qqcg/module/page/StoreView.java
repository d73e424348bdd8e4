package com.obnovia.xunxin.cnt.qqcg.module.page;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * The screen that shows a module page: it gives the presenter its list, refresh layout and parts.
 */
public interface StoreView {
    SwipeRefreshLayout getSwipeRefreshLayout();

    RecyclerView.LayoutManager createLayoutManager();

    RecyclerView getRecyclerView();

    DiyAdapter createDiyAdapter();

    int getColumnCount();

    boolean isLoadMoreEnabled();

    RecyclerView.ItemDecoration createItemDecoration();
}
