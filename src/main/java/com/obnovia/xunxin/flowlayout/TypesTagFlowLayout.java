package com.obnovia.xunxin.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashSet;
import java.util.Set;

/**
 * A tag flow for one spec group: one tag at a time is chosen. A tap chooses the tag, or clears
 * the choice when it is the chosen one; the TagSelectListener gets the chosen positions.
 */
public class TypesTagFlowLayout extends TagFlowLayout {

    public interface TagSelectListener {
        void onSelected(Set<Integer> selectedList);
    }

    private TagSelectListener selectListener;
    private final Set<Integer> selected = new HashSet<Integer>();

    public TypesTagFlowLayout(Context context) {
        super(context);
    }

    public TypesTagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSelectListener(TagSelectListener listener) {
        this.selectListener = listener;
    }

    @Override
    public void setAdapter(TagFlowAdapter adapter) {
        selected.clear();
        super.setAdapter(adapter);
    }

    @Override
    void onTagClick(View tag, int position) {
        if (!selected.remove(position)) {
            selected.clear();
            selected.add(position);
        }
        super.onTagClick(tag, position);
        if (selectListener != null) {
            selectListener.onSelected(new HashSet<Integer>(selected));
        }
    }
}
