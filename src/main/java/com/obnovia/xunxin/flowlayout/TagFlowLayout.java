package com.obnovia.xunxin.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A flow of tags made by a TagFlowAdapter; a tap on a tag is reported to the OnTagClickListener.
 */
public class TagFlowLayout extends TagFlowParent {

    public interface OnTagClickListener {
        boolean onTagClick(View view, int position, TagFlowParent parent);
    }

    private OnTagClickListener onTagClickListener;

    public TagFlowLayout(Context context) {
        super(context);
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        this.onTagClickListener = listener;
    }

    @SuppressWarnings("unchecked")
    public void setAdapter(TagFlowAdapter adapter) {
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            final View tag = adapter.getView(this, i, adapter.getItem(i));
            tag.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTagClick(tag, position);
                }
            });
            addView(tag);
        }
    }

    void onTagClick(View tag, int position) {
        if (onTagClickListener != null) {
            onTagClickListener.onTagClick(tag, position, this);
        }
    }
}
