package com.obnovia.xunxin.cnt.qqcg.module.page;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.obnovia.xunxin.cnt.qqcg.module.page.listener.PageRefreshListener;

import java.util.List;

/**
 * Wires a StoreView's list and pull-to-refresh, and shows the module list it is given.
 */
public class DiyPresenter {
    private final DiyAdapter adapter;
    private final SwipeRefreshLayout refreshLayout;

    private DiyPresenter(StoreView view, final PageRefreshListener listener) {
        RecyclerView recyclerView = view.getRecyclerView();
        recyclerView.setLayoutManager(view.createLayoutManager());
        RecyclerView.ItemDecoration decoration = view.createItemDecoration();
        if (decoration != null) {
            recyclerView.addItemDecoration(decoration);
        }
        adapter = view.createDiyAdapter();
        recyclerView.setAdapter(adapter);
        refreshLayout = view.getSwipeRefreshLayout();
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                listener.onRefresh();
            }
        });
    }

    public void setData(List<DiyItem> items) {
        adapter.setData(items);
        refreshLayout.setRefreshing(false);
    }

    /** Binds every module again, e.g. after a goods menu tab changed. */
    public void refresh() {
        adapter.notifyDataSetChanged();
    }

    public static class Builder {
        private final StoreView view;
        private final PageRefreshListener listener;

        public Builder(StoreView view, PageRefreshListener listener) {
            this.view = view;
            this.listener = listener;
        }

        public DiyPresenter build() {
            return new DiyPresenter(view, listener);
        }
    }
}
