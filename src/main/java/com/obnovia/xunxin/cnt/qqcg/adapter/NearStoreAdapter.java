/*
 * Shows nearby stores as a name plus an image, reusing convertView through a NearStoreHolder tag.
 * The list given to the constructor is kept by reference and there is no setter. Caller changes to
 * it appear after notifyDataSetChanged. Each row's image is loaded with ImageLoader from the
 * ItemInfo2 getCode value, using the display options supplied at construction.
 */
package com.obnovia.xunxin.cnt.qqcg.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.view.ItemInfo2;

import java.util.List;

public class NearStoreAdapter extends BaseAdapter {
    private Context context;
    private List<ItemInfo2> stores;
    private DisplayImageOptions imageOptions;

    public NearStoreAdapter(Context context, List<ItemInfo2> stores, DisplayImageOptions imageOptions) {
        this.context = context;
        // Kept by reference, not copied. It must be non-null because getCount reads its size.
        this.stores = stores;
        this.imageOptions = imageOptions;
    }

    @Override
    public int getCount() {
        return stores.size();
    }

    @Override
    public Object getItem(int position) {
        return stores.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NearStoreHolder holder;
        if (convertView == null) {
            // Inflated with a null root, so the layout's root layout_* attributes are not applied
            // from a parent.
            convertView = LayoutInflater.from(context).inflate(R.layout.nearstore_item, null);
            holder = new NearStoreHolder();
            holder.image = convertView.findViewById(R.id.img);
            holder.nameView = convertView.findViewById(R.id.name);
            convertView.setTag(holder);
        } else {
            holder = (NearStoreHolder) convertView.getTag();
        }

        // Both fields are rewritten on every bind, so a reused row never keeps the previous
        // store's text.
        holder.nameView.setText(stores.get(position).getTitle());
        // getCode is used as the image URI for this row.
        ImageLoader.getInstance().displayImage(stores.get(position).getCode(), holder.image, imageOptions);
        return convertView;
    }


    static class NearStoreHolder {
        ImageView image;
        TextView nameView;
    }
}
