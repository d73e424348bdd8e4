/*
 * Lists goods for selection and records the chosen ones in checkedIds, as goodsId values turned
 * into strings. Tapping a row toggles its id in that list, redraws its checkbox background at
 * once, and sends an empty message to the Handler given at construction. The look button opens a
 * detail screen for the store with the goods bean attached. setGoods and addChecked sort goods so
 * checked items come first, and because getView reads goods by position, the rows follow that
 * order. Prices and marks depend on state and isHot, and promotional figures come from priceInfo.
 */
package com.obnovia.xunxin.cnt.qqcg.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.XunXinApplication;
import com.obnovia.xunxin.cnt.qqcg.activity.GoodsDetailActivity;
import com.obnovia.xunxin.cnt.qqcg.util.CntUtils;
import com.obnovia.xunxin.cnt.qqcg.util.Utils;

import app.bean.GoodsBean2;
import app.session.AccountManager2;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;

/**
 * 发送的商品适配类
 *
 * 使用方法：
 * SendGoodsAdapter adapter = new SendGoodsAdapter(context, handler, storeId);
 * adapter.getCheckedIds()集合可获得选中的goods_id;
 * adapter.setGoods(goods)，goods为商品实体GoodsBean2集合
 *
 */
public class SendGoodsAdapter extends BaseAdapter
{
    private Context context = null;
    /**
     * setGoods replaces this by reference. clearGoods and the sorts then change whichever list is
     * current in place, including a list the caller passed in.
     */
    private List<GoodsBean2> goods = new ArrayList<GoodsBean2>();

    private Handler handler;
    /**
     * Ids are stored as strings, so lookup and removal use string equality, and remove deletes
     * only one occurrence.
     */
    private List<String> checkedIds = new ArrayList<String>();
    /**
     * Static, so each new adapter replaces the formatter that all instances share; its pattern is
     * always "0.00".
     */
    private static DecimalFormat priceFormat;
    private DisplayImageOptions imageOptions;

    public static final int DEFAULT_ID = 0;
    /**
     * 店铺id
     */
    private String storeId;

    public SendGoodsAdapter(Context context, Handler handler, String storeId)
    {
        this.context = context;
        this.handler = handler;
        this.storeId = storeId;

        priceFormat = new DecimalFormat("0.00");

        imageOptions = XunXinApplication.getGoodsOptions();
    }

    @Override
    public int getCount()
    {
        return goods.size();
    }

    @Override
    public Object getItem(int position)
    {
        return goods.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Every row reports the same id.
        return DEFAULT_ID;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        final GoodsBean2 mgood = goods.get(position);
        ItemHolder holder;
        if (convertView == null)
        {
            convertView = LayoutInflater.from(context).inflate(R.layout.sendgoods_listitem, null);

            holder = new ItemHolder();
            holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.litem);
            holder.checkBox = (TextView) convertView.findViewById(R.id.checkbox1);
            holder.goodsImage = (ImageView) convertView.findViewById(R.id.goods_image);
            holder.goodsName = (TextView) convertView.findViewById(R.id.goods_name);
            holder.goodsPrice = (TextView) convertView.findViewById(R.id.goods_price);
            holder.originalPrice = (TextView) convertView.findViewById(R.id.goods_oprice);
            holder.goodsNum = (TextView) convertView.findViewById(R.id.goods_num);
            holder.hotMark = (ImageView) convertView.findViewById(R.id.hot);
            holder.grabMark = (ImageView) convertView.findViewById(R.id.grap);
            holder.downMark = (ImageView) convertView.findViewById(R.id.down);
            holder.lookGoods = (ImageView) convertView.findViewById(R.id.look_good);// 查看商品
            convertView.setTag(holder);
        } else
        {
            holder = (ItemHolder) convertView.getTag();
        }
        String goodsId = String.valueOf(mgood.goodsId);
        // The checkbox look is recomputed from checkedIds on every bind, because the row view may
        // last have shown another item.
        if (checkedIds.contains(goodsId))
        {
            holder.checkBox.setBackgroundResource(R.drawable.checked);
        } else
        {
            holder.checkBox.setBackgroundResource(R.drawable.unchecked);
        }

        // 浏览商品
        holder.lookGoods.setTag(mgood);
        // The bean travels on the button's tag, so the listener opens the item this row currently
        // shows.
        holder.lookGoods.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                GoodsBean2 goodsBean2 = (GoodsBean2) v.getTag();
                Bundle bundle = new Bundle();
                // The bean is stored as a Serializable under the key "goodsBean", and the intent
                // is built for the storeId given to the constructor.
                bundle.putSerializable("goodsBean", goodsBean2);
                Intent detailIntent = CntUtils.newStoreIntent(context, GoodsDetailActivity.class, storeId);
                detailIntent.putExtras(bundle);
                context.startActivity(detailIntent);
            }
        });

        // The position goes on the checkbox tag and the holder on the row layout tag, so a tap
        // finds the current item even after the view is recycled.
        holder.checkBox.setTag(position);
        holder.itemLayout.setTag(holder);
        holder.itemLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ItemHolder holder = (ItemHolder) v.getTag();
                // The cast back to Integer relies on setTag(position) above having boxed an int.
                int index = (Integer) (holder.checkBox.getTag());
                System.out.println("position==" + index);
                String chooseStoreId = String.valueOf((goods.get(index)).goodsId);
                System.out.println("position==" + chooseStoreId);
                // Toggling does not re-sort goods; only addChecked and setGoods move checked items
                // to the front.
                if (checkedIds.contains(chooseStoreId))
                {
                    checkedIds.remove(chooseStoreId);
                    holder.checkBox.setBackgroundResource(R.drawable.unchecked);
                } else
                {
                    checkedIds.add(chooseStoreId);
                    holder.checkBox.setBackgroundResource(R.drawable.checked);
                }
                // The message has what 0 and no payload, so the owner reads the new selection
                // through getCheckedIds or getCheckedCount.
                handler.sendEmptyMessage(0);
            }
        });

        // Starts as an empty list, so if getImageUrls throws, the row falls through to the
        // placeholder image.
        List<String> imgs = new ArrayList<String>();
        try
        {
            imgs = mgood.getImageUrls();
        } catch (Exception e)
        {

            e.printStackTrace();
        }
        // Only the first URL is used; a null or empty list shows the default goods drawable.
        if (imgs != null && imgs.size() > 0)
        {
            Utils.loadImageOnWHdp(context, imgs.get(0), holder.goodsImage, imageOptions, 80, 80);
        } else
        {
            holder.goodsImage.setImageResource(R.drawable.commom_goods);
        }
        // States 2 and 1 both set the lower mark and differ only in the grab mark; -1 sets both to
        // their "no" images; any other state sets neither mark.
        if (mgood.state == 2)
        {
            holder.downMark.setImageResource(R.drawable.goods_lower_mark);
            holder.grabMark.setImageResource(R.drawable.goods_grap_mark);
        } // 降价
        if (mgood.state == 1)
        {
            holder.downMark.setImageResource(R.drawable.goods_lower_mark);
            holder.grabMark.setImageResource(R.drawable.goods_nograp_mark);
        } // 降价
        if (mgood.state == -1)
        {
            holder.downMark.setImageResource(R.drawable.goods_nodown_mark);
            holder.grabMark.setImageResource(R.drawable.goods_nograp_mark);
        }// 不降价
        // isHot 1 shows the hot mark; any other value shows the not-hot image.
        if (mgood.isHot == 1)
            holder.hotMark.setImageResource(R.drawable.goods_hot_mark);// 热卖
        else
            holder.hotMark.setImageResource(R.drawable.goods_nohot_mark);
        // 不热卖

        holder.goodsName.setText(mgood.goodsName);
        // A positive state means there is a promotion price. The list price is shown
        // struck through and mgood.priceInfo.newPrice becomes the main price, so priceInfo must be
        // set for these items.
        if (mgood.state > 0)
        {
            holder.originalPrice.setVisibility(View.VISIBLE);
            // The symbol comes before the formatted list price, so with "$" a price of 19.9 shows
            // as "$19.90" struck through.
            holder.originalPrice.setText(AccountManager2.getInstance().getCurrencySymbol() + priceFormat.format(mgood.price));
            // The strike flag is OR-ed into the existing paint flags and is never cleared; the
            // else branch hides this view instead.
            holder.originalPrice.getPaint().setFlags(holder.originalPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            holder.goodsPrice.setText(AccountManager2.getInstance().getCurrencySymbol() + priceFormat.format(mgood.priceInfo.newPrice));
        } else
        {
            holder.goodsPrice.setText(AccountManager2.getInstance().getCurrencySymbol() + priceFormat.format(mgood.price));
            holder.originalPrice.setVisibility(View.GONE);
        }
        // Stock is shown only for state 2 and is read from priceInfo.num; other states blank the
        // text so a recycled row shows no stale figure.
        if (mgood.state == 2)
        {
            holder.goodsNum.setText(context.getString(R.string.kucunm) + mgood.priceInfo.num);
        } else
        {
            holder.goodsNum.setText("");
        }
        return convertView;
    }

    /**
     * Holds the cached child views of one row; it is set as the row's tag and as the row layout's
     * tag.
     */
    private static class ItemHolder
    {
        public TextView checkBox;
        public ImageView goodsImage;
        public ImageView downMark;
        public ImageView grabMark;
        public ImageView hotMark;
        public TextView goodsName;
        public TextView goodsPrice;
        public TextView originalPrice;
        public TextView goodsNum;
        public RelativeLayout itemLayout;

        public ImageView lookGoods;
    }

    /**
     * 添加选中的id
     * @param chooseStoreId
     */
    public void addChecked(String chooseStoreId)
    {
        // Adds without checking for an existing entry, so calling this twice with the same id
        // stores it twice.
        checkedIds.add(chooseStoreId);
        // 排序列表，让选中的在最前面，未选中的在后面
        Collections.sort(goods, new CheckedFirstComparator());
        // After the sort the rows redraw in the new order.
        this.notifyDataSetChanged();
    }

    /**
     * Orders goods by whether their id is in checkedIds. Collections.sort is stable, so items
     * within each group keep their previous order: with only B checked, [A, B, C] becomes [B, A,
     * C].
     */
    private class CheckedFirstComparator implements Comparator<GoodsBean2>
    {

        @Override
        public int compare(GoodsBean2 goodsBean1, GoodsBean2 goodsBean2)
        {
            String id1 = String.valueOf(goodsBean1.goodsId);
            String id2 = String.valueOf(goodsBean2.goodsId);
            if (checkedIds.contains(id1) && !checkedIds.contains(id2))
            {
                return -1;
            } else if (!checkedIds.contains(id1) && checkedIds.contains(id2))
            {
                return 1;
            } else
            {
                return 0;
            }
        }
    }

    /**
     * 获取选中的商品id
     * @return
     */
    public List<String> getCheckedIds()
    {
        // Returns the live list, so changes the caller makes alter the adapter's selection.
        return checkedIds;
    }

    public int getCheckedCount()
    {
        return checkedIds.size();
    }

    /**
     * 清除数据项
     */
    public void clearGoods()
    {
        // Empties the current goods list in place, which may be the list the caller passed to
        // setGoods.
        goods.clear();
        this.notifyDataSetChanged();
    }

    /**
     * 获取商品信息
     * @return
     */
    public List<GoodsBean2> getGoods()
    {
        return goods;
    }

    /**
     * 设置商品信息
     * @param goods
     */
    public void setGoods(List<GoodsBean2> goods)
    {
        // When a different list arrives, the old one is emptied before it is dropped; passing the
        // same list skips the clear, so its items survive.
        if (this.goods != goods)
            this.goods.clear();
        this.goods = goods;

        // Sorts the caller's list in place and does not notify, so the caller must call
        // notifyDataSetChanged.
        Collections.sort(this.goods, new CheckedFirstComparator());
    }
}
