/*
 * Builds grid cells that show brand logos. Each position's view is kept in a map keyed by
 * position, and the convertView handed in is not reused. getView sizes each new cell from the
 * screen width, shows a top line on positions 0 and 1, and loads the logo or a fallback drawable.
 * It then calls recycleViews, which drops cached views far from the visible range once the map
 * holds more than 20 entries. getView casts its parent to GridView, so the adapter only works
 * inside one.
 */
package com.obnovia.xunxin.cnt.qqcg.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.bean.BrandBean2;
import app.util.SystemUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.util.CntUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BrandAdapter extends BaseAdapter {
    List<BrandBean2> items = new ArrayList<>();
    Context context;
    /**
     * Maps a position to its inflated view. A hit gives back the same View object for that
     * position, with its BrandHolder stored in the tag.
     */
    private HashMap<Integer, View> viewCache;

    public BrandAdapter(Context context) {
        this.context = context;
        viewCache = new HashMap<>();
    }

    /**
     * Keeps the given list itself and does not notify, so callers must call notifyDataSetChanged.
     * A null list makes getCount throw.
     */
    public void setItems(List<BrandBean2> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final View view;
        BrandHolder holder;
        // Views come only from this cache or from fresh inflation. The convertView argument is
        // never read.
        if (viewCache.containsKey(position) && viewCache.get(position) != null) {
            view = viewCache.get(position);
            holder = (BrandHolder) view.getTag();
        } else {
            holder = new BrandHolder();
            view = LayoutInflater.from(context).inflate(R.layout.gv_item_brand, null);

            holder.icon = (ImageView) view.findViewById(R.id.iv_type_icon);
            holder.iconLayout = (RelativeLayout) view.findViewById(R.id.icon_rl);
            holder.topLine = view.findViewById(R.id.top_line_view);

            ViewGroup.LayoutParams lp = holder.iconLayout.getLayoutParams();
            int padding = SystemUtil.dpToPx(context, 8f);
            // Width is half of the screen width minus 8dp, and height is 65% of the width, using
            // integer math. Example: on a 1080 px screen where 8dp is 24 px, the width is (1080 -
            // 24) / 2 = 528 and the height is 528 * 65 / 100 = 343.
            lp.width = (CntUtils.getScreenWidth(context) - padding) / 2;
            lp.height = lp.width * 65 / 100;

            holder.iconLayout.setLayoutParams(lp);
            viewCache.put(position, view);
            view.setTag(holder);
        }

        // Visibility is set both ways on every call, because a cached view is shown again for the
        // same position.
        if (position == 0 || position == 1) {
            holder.topLine.setVisibility(android.view.View.VISIBLE);
        } else {
            holder.topLine.setVisibility(android.view.View.GONE);
        }

        // logo must be non-null. An empty value shows the local snowman drawable instead of a
        // network load.
        if (items.get(position).logo.isEmpty()) {
            holder.icon.setImageResource(R.drawable.snowman);
        } else {
            ImageLoader.getInstance().displayImage(items.get(position).logo, holder.icon);
        }
        recycleViews(view, (GridView) parent);
        return view;
    }

    /**
     * Prunes only when more than 20 views are cached. It removes keys from 1 up to firstVisible -
     * 4, and from lastVisible + 3 to the end. Example: with first visible 10, last visible 19 and
     * 40 items, it removes 1..6 and 22..39 and keeps 0 and 7..21.
     */
    public void recycleViews(View view, GridView gv) {
        if (viewCache.size() > 20) {
            synchronized (view) {
                for (int i = 1; i < gv.getFirstVisiblePosition() - 3; i++) {
                    viewCache.remove(Integer.valueOf(i));
                }

                for (int i = gv.getLastVisiblePosition() + 3; i < getCount(); i++) {
                    viewCache.remove(Integer.valueOf(i));
                }
            }

        }
    }


    public class BrandHolder {
        ImageView icon;
        public RelativeLayout iconLayout;
        public View topLine;
    }
}
