/*
 * Shows goods in a grid of square tiles, each with an image, brand, name and a price prefixed by
 * the account's currency symbol. getView does not use the convertView the grid offers. It keeps
 * its own map from position to built tile and returns the cached tile when one exists for that
 * position. After each bind, recycleViews trims the map once it holds more than 20 tiles, dropping
 * positions well outside the visible range, so those tiles are rebuilt the next time they are
 * shown.
 */
package com.obnovia.xunxin.cnt.qqcg.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import app.bean.GoodsBean2;
import app.util.SystemUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.util.CntUtils;
import com.obnovia.xunxin.cnt.qqcg.util.DecimalUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LinkedGoodsAdapter extends BaseAdapter {

    List<GoodsBean2> goods = new ArrayList<>();
    Context context;
    /**
     * Maps position to built tile. Entries are added in getView and removed only in recycleViews.
     */
    private HashMap<Integer, View> viewCache;

    public LinkedGoodsAdapter(Context context) {
        this.context = context;
        viewCache = new HashMap<>();
    }

    public void setGoods(List<GoodsBean2> goods) {
        // Keeps the caller's list, while cached tiles stay keyed by position.
        this.goods = goods;
    }

    @Override
    public int getCount() {
        return goods.size();
    }

    @Override
    public Object getItem(int position) {
        return goods.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView,  ViewGroup parent) {
        LinkedGoodsHolder holder;

        // A tile is reused only when this exact position already has one in the cache.
        if (viewCache.containsKey(position)&&viewCache.get(position)!=null) {
            convertView = viewCache.get(position);
            holder = (LinkedGoodsHolder) convertView.getTag();
        }else {
            holder = new LinkedGoodsHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_linked_goods, null);
            holder.imageView = (ImageView) convertView.findViewById(R.id.iv_type_icon);
            ViewGroup.LayoutParams layoutParams = holder.imageView.getLayoutParams();
            int screenWidth = CntUtils.getScreenWidth(context);
            // Fits two tiles per row by halving the screen width minus 26dp of spacing. A 1080px
            // screen at density 3 gives (1080 - 78) / 2 = 501px, used for both width and height.
            layoutParams.width = (screenWidth-SystemUtil.dpToPx(context,26))/2;
            layoutParams.height = layoutParams.width;
            holder.imageView.setLayoutParams(layoutParams);
            holder.brandView = (TextView) convertView.findViewById(R.id.tv_brand);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            holder.priceView = (TextView) convertView.findViewById(R.id.tv_price);
            viewCache.put(position, convertView);
            convertView.setTag(holder);
        }
            // Only the first image URL is used, and an empty first URL shows the bundled
            // placeholder drawable instead.
            if(goods.get(position).getImageUrls().get(0).isEmpty()) {
                holder.imageView.setImageResource(R.drawable.commom_goods);
            }else{
                ImageLoader.getInstance().displayImage(goods.get(position).getImageUrls().get(0), holder.imageView);
            }

        holder.nameView.setText(goods.get(position).goodsName);
        holder.brandView.setText(goods.get(position).brandName);
        holder.priceView.setText(app.session.AccountManager2.getInstance().getCurrencySymbol()+ DecimalUtil.moneyToChinese(goods.get(position).price));
        // parent is cast to GridView, so this adapter expects to be attached to one.
        recycleViews(convertView,(GridView) parent);
        return convertView;
    }

    public void recycleViews(View view,GridView parent) {
        // Nothing is dropped until the cache holds more than 20 entries.
        if(viewCache.size()>20){
            synchronized (view) {
                // Removes positions from 1 up to four before the first visible one, and from three
                // after the last visible one to the end, keeping a margin of tiles around the
                // visible range. With positions 10 to 17 visible out of 40 items, positions 1 to 6
                // and 20 to 39 are removed.
                for (int i = 1; i < parent.getFirstVisiblePosition()-3; i++) {
                    viewCache.remove(i);
                }
                for (int i = parent.getLastVisiblePosition()+3; i < getCount(); i++) {
                    viewCache.remove(i);
                }
            }
        }
    }

    public class LinkedGoodsHolder{
        ImageView imageView;
        TextView nameView;
        TextView brandView;
        TextView priceView;
    }
}
