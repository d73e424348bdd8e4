package com.obnovia.xunxin.cnt.qqcg.module.page;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.obnovia.xunxin.cnt.qqcg.module.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the home page modules; each module's layout id is its view type.
 */
public class DiyAdapter extends RecyclerView.Adapter<ViewHolder> {
    private final Context context;
    private final List<DiyItem> items = new ArrayList<DiyItem>();

    public DiyAdapter(Context context) {
        this.context = context;
    }

    void setData(List<DiyItem> data) {
        items.clear();
        items.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getLayoutId();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(viewType, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        items.get(position).bindView(holder, context);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
