/*
 * Turns each list element into a tag chip for a TagFlowLayout and restyles the chip when the
 * layout reports a selection change. getView inflates a fresh chip on every call and casts the
 * element to String, so the list must hold Strings. Both selection callbacks first run the base
 * TagAdapter behavior. They then switch the label between the black and red app colors and toggle
 * the selected state of the tag_bg container, so its background can follow.
 */
package com.obnovia.xunxin.cnt.qqcg.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnovia.xunxin.cnt.qqcg.R;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.List;

public class FlowTagAdapter extends TagAdapter<Object> {
    private Context context;
    private TagFlowLayout tagLayout;

    public FlowTagAdapter(List list, Context context, TagFlowLayout tagLayout) {
        super(list);
        this.context = context;
        this.tagLayout = tagLayout;
    }


    @Override
    public View getView(FlowLayout parent, int position, Object o) {
        // Inflated against tagLayout with attachToRoot false. The chip gets that parent's layout
        // params but is not attached; the returned view is added by the flow layout.
        RelativeLayout tab = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.item_flow_tag, tagLayout, false);
        String text = (String) o;
        TextView tv = tab.findViewById(R.id.tag_name);

        tv.setText(text);

        return tab;
    }

    // Shows the tag as unselected.
    @Override
    public void unSelected(int position, View view) {
        super.unSelected(position, view);
        // The view passed in is the chip built by getView, so tag_name and tag_bg are found inside
        // it.
        TextView tv = view.findViewById(R.id.tag_name);
        tv.setTextColor(context.getResources().getColor(R.color.common_app_black));
        RelativeLayout parent = view.findViewById(R.id.tag_bg);
        parent.setSelected(false);
    }

    // Shows the tag as selected.
    @Override
    public void onSelected(int position, View view) {
        super.onSelected(position, view);
        TextView tv = view.findViewById(R.id.tag_name);
        tv.setTextColor(context.getResources().getColor(R.color.common_app_red));
        RelativeLayout parent = view.findViewById(R.id.tag_bg);
        parent.setSelected(true);
    }
}
