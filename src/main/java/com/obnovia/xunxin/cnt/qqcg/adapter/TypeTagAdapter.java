/*
 * Shows one row per spec type, each holding a flow layout of tag options, and tracks the selected
 * tags in every row. goodsByType maps a row position to its options, specNames gives row titles,
 * and selectedByType maps a row position to the selected tag indexes. setSpecValues seeds that map
 * with one index per row. When a tag is tapped, the row's selection is stored and passed to the
 * SelectListenImp, and the whole list redraws so each row rebuilds its tags with the checked
 * style.
 */
package com.obnovia.xunxin.cnt.qqcg.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.bean.KeyValue;
import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.util.SelectListenImp;
import com.obnovia.xunxin.flowlayout.TagFlowAdapter;
import com.obnovia.xunxin.flowlayout.TagFlowParent;
import com.obnovia.xunxin.flowlayout.TypesTagFlowLayout;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

//每个网格自己的adapter
public    class TypeTagAdapter extends BaseAdapter {
    List<String> specNames;
    List<String> specValues;
    /**
     * Keys should run from 0 to size minus 1, because getCount uses the map size and getView looks
     * rows up by position.
     */
    Map<Integer, List<KeyValue>> goodsByType = new HashMap<>();
    Context context;
    SelectListenImp selectListener;
    /**
     * Maps row position to the selected tag indexes in that row. setSpecValues replaces it whole,
     * and the select callback updates it one row at a time.
     */
    Map<Integer, Set<Integer>> selectedByType;

    public TypeTagAdapter(Context context) {
        this.context = context;
        selectListener = new SelectListenImp();
        selectedByType = new HashMap();
    }

    public SelectListenImp getSelectListener() {
        return selectListener;
    }

    /**
     * Every string must parse as an integer, or Integer.valueOf throws NumberFormatException. For
     * ["2", "0"], row 0 gets tag 2 selected and row 1 gets tag 0. Any earlier selection map is
     * discarded.
     */
    public void setSpecValues(List<String> strings) {
        this.specValues = strings;
        Map<Integer, Set<Integer>> map = new HashMap<>();
        int index;
        for (int i = 0; i < strings.size(); i++) {
            Set<Integer> set = new HashSet<Integer>();
            String value = strings.get(i);
            index = Integer.valueOf(value);
            set.add(index);
            map.put(i, set);
        }
        this.selectedByType = map;
    }

    @Override
    public int getCount() {
        return goodsByType.size();
    }

    @Override
    public Object getItem(int position) {
        return goodsByType.get(position);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        TypeHolder holder;
        if (view == null) {

            holder = new TypeHolder();
            view = LayoutInflater.from(context).inflate(R.layout.adapter_item_type, null);
            holder.flowLayout = (TypesTagFlowLayout) view.findViewById(R.id.fl_tags);
            holder.topLine = view.findViewById(R.id.top_line);
            holder.typeName = (TextView) view.findViewById(R.id.tv_type_name);
            view.setTag(holder);
        } else {
            holder = (TypeHolder) view.getTag();
        }

        if (position == 0) {
            holder.topLine.setVisibility(View.GONE);
        } else {
            holder.topLine.setVisibility(View.VISIBLE);
        }
        // With no spec names, every row shows the same generic title. When names are given, the
        // list needs an entry for every row position.
        if (specNames != null && specNames.size() != 0) {
            holder.typeName.setText(specNames.get(position));
        } else {
            holder.typeName.setText(R.string.guige);
        }
        // A new tag adapter is built on each bind and captures position, so a recycled row's tags
        // read this row's options and selection.
        TagFlowAdapter tagAdapter = new TagFlowAdapter<KeyValue>(goodsByType.get(position)) {

            @Override
            public View getView(TagFlowParent auFlowLayout, int tagPosition, KeyValue bean) {
                TextView tvTag = (TextView) LayoutInflater.from(context).inflate(R.layout.item_tv, null).findViewById(R.id.tv_tag);
                tvTag.setTextColor(Color.rgb(34, 34, 34));
                tvTag.setBackgroundResource(R.drawable.normal_bg);
                tvTag.setText(bean.getValue());
                // Each tag starts with the normal style and switches to checked when its index is
                // in the row's set. The round trip through a string yields the same int as next.
                if(selectedByType.containsKey(position)){
                    Set<Integer> set = selectedByType.get(position);
                    Iterator<Integer> iterator = set.iterator();
                    while (iterator.hasNext()) {
                        Integer next = iterator.next();
                        int integer = Integer.valueOf("" + next).intValue();
                        if(integer == tagPosition){
                            tvTag.setBackgroundResource(R.drawable.checked_bg);
                            tvTag.setTextColor(Color.rgb(242,58,58));
                        }
                    }
                }
                return tvTag;
            }
        };

        holder.flowLayout.setOnSelectListener(new TypesTagFlowLayout.TagSelectListener() {
            @Override
            public void onSelected(Set<Integer> selectedList) {
                // Stores the set handed back by the layout, then redraws every row so the checked
                // styles follow the new selection.
                selectedByType.put(position, selectedList);
                selectListener.registerCallBackListen(position, selectedList);
                notifyDataSetChanged();
            }
        });

        // Any exception from setAdapter is printed and swallowed, and the row is still returned.
        try {
            holder.flowLayout.setAdapter(tagAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }

    public void setGoodsByType(Map<Integer, List<KeyValue>> goodsByType) {
        this.goodsByType = goodsByType;
    }

    public void setSpecNames(List<String> strings) {
        this.specNames = strings;
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dpToPx(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel. For example, 10dp at density
        // 2.75 gives 27.5 + 0.5, which becomes 28px.
        return (int) (dp * scale + 0.5f);
    }

    static class TypeHolder {
        TextView typeName;
        TypesTagFlowLayout flowLayout;
        View topLine;
    }
}
