package com.obnovia.xunxin.flowlayout;

import android.view.View;

import java.util.List;

/**
 * Gives a TagFlowLayout its items and one view per item.
 */
public abstract class TagFlowAdapter<T> {
    private final List<T> data;

    public TagFlowAdapter(List<T> data) {
        this.data = data;
    }

    int getCount() {
        return data == null ? 0 : data.size();
    }

    T getItem(int position) {
        return data.get(position);
    }

    public abstract View getView(TagFlowParent parent, int position, T t);
}
