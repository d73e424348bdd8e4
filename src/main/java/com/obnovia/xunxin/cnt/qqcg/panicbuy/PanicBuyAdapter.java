/*
 * Backs a horizontal carousel of flash-sale goods cards. When more than 4 items are set, the
 * adapter reports Integer.MAX_VALUE rows and maps each position back into the list with a modulo,
 * so the cards repeat without end. The string flags given to the constructor decide four things
 * for every card: the border background, which of the price views show, the snatch mark and the
 * tag label. Price text comes from AccountManager2, which can swap every price for a hide
 * description. Tapping a card looks the goods up through GoodsDao and opens GoodsDetailActivity
 * for the current store.
 */
package com.obnovia.xunxin.cnt.qqcg.panicbuy;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.bean.GoodsBean2;
import app.store.dao.GoodsDao;
import app.session.AccountManager2;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.XunXinApplication;
import com.obnovia.xunxin.cnt.qqcg.activity.GoodsDetailActivity;
import com.obnovia.xunxin.cnt.qqcg.util.CntUtils;
import com.obnovia.xunxin.cnt.qqcg.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class PanicBuyAdapter extends RecyclerView.Adapter<PanicBuyAdapter.PanicViewHolder> {

    /**
     * Assigned only by setItems, so getItemCount reads its size and setItems must run before the
     * adapter is attached.
     */
    private List<PanicBuyItem> items;
    private Context context;
    /**
     * Rounded-corner options with a 12dp radius, converted to pixels once in the constructor and
     * reused for every card image.
     */
    private DisplayImageOptions imageOptions;// 商品图片
    /**
     * "1" selects the bordered background; any other value selects the solid one.
     */
    private String showStyle;
    /**
     * "0" hides all prices. "2" shows a single current price and no struck-through old price. Any
     * other value shows the current price next to the struck-through old price.
     */
    private String showGoodsPrice;
    /**
     * "1" shows the tagName label. In price mode "2" without the snatch mark, it also decides
     * between priceView and secondPriceView.
     */
    private String tagMarkType;
    /**
     * "1" shows the snatch mark view in every price mode.
     */
    private String snatchMarkType;
    private String tagName;

    public PanicBuyAdapter(Context context, String showStyle, String showGoodsPrice, String snatchMarkType, String tagMarkType, String tagName) {
        this.context = context;
        this.showStyle = showStyle;
        this.showGoodsPrice = showGoodsPrice;
        this.tagMarkType = tagMarkType;
        this.snatchMarkType = snatchMarkType;
        this.tagName = tagName;
        imageOptions = XunXinApplication.getRoundedOptions(Utils.dp2px(context, 12));
    }

    @Override
    public void onBindViewHolder(@NonNull PanicViewHolder holder, int position) {

        if (items == null) {
            return;
        }
        // Folds the virtual position into the list. With 6 items, position 13 gives 13 % 6 = 1, so
        // the second item is shown.
        int pos = position % items.size();
        if (items.size() <= pos) {
            return;
        }
        PanicBuyItem item = items.get(pos);
        // The listener captures this row's item, so a recycled holder gets a new listener on each
        // bind.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                long goodsId = Long.valueOf(item.goodsId);
                // The goods are looked up locally by the current store id and the numeric goods
                // id.
                GoodsBean2 goodsBean2 = GoodsDao.getInstance().fetchOneGoodsByStoreAndId(AccountManager2.getInstance().getStoreIdString(), goodsId);
                Bundle bundle = new Bundle();
                // When the lookup reports notFound == 1, only the id string is passed on;
                // otherwise the fetched bean goes along as a Serializable extra.
                if (goodsBean2.notFound == 1) {
                    bundle.putString("goods_id", goodsId + "");
                } else {
                    bundle.putSerializable("goodsBean", goodsBean2);
                }
                Intent intent = CntUtils.newStoreIntent(context, GoodsDetailActivity.class, AccountManager2.getInstance().getStoreIdString());
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });

        // 样式 0不带边框,1带边框
        if (showStyle.equals("1")) {
            holder.itemLayout.setBackgroundResource(R.drawable.stroke_grayf0_r10);
        } else {
            holder.itemLayout.setBackgroundResource(R.drawable.solid_white_r10);
        }
        // Loads the main image at 100 by 100 dp using the rounded options.
        Utils.loadImageOnWHdp(context, item.mainImage, holder.image, imageOptions, 100, 100);
        holder.nameView.setText(item.goodsName);

        // 展示商品价格 0不展示
        if (showGoodsPrice.equals("0")) {
            holder.priceView.setVisibility(View.GONE);
            holder.secondPriceView.setVisibility(View.GONE);
            holder.oldPriceView.setVisibility(View.GONE);
            if (snatchMarkType.equals("1")) {
                holder.snatchMarkView.setVisibility(View.VISIBLE);
            } else {
                holder.snatchMarkView.setVisibility(View.GONE);
            }
        } else if (showGoodsPrice.equals("2")) {
            holder.oldPriceView.setVisibility(View.GONE);
            if (snatchMarkType.equals("1")) {
                holder.snatchMarkView.setVisibility(View.VISIBLE);
                holder.priceView.setVisibility(View.VISIBLE);
                holder.secondPriceView.setVisibility(View.GONE);
            } else {
                holder.snatchMarkView.setVisibility(View.GONE);
                if (tagMarkType.equals("1")) {
                    holder.priceView.setVisibility(View.VISIBLE);
                    holder.secondPriceView.setVisibility(View.GONE);
                } else {
                    holder.priceView.setVisibility(View.GONE);
                    holder.secondPriceView.setVisibility(View.VISIBLE);
                }
            }
        } else {
            holder.priceView.setVisibility(View.VISIBLE);
            holder.secondPriceView.setVisibility(View.GONE);
            if (snatchMarkType.equals("1")) {
                holder.snatchMarkView.setVisibility(View.VISIBLE);
                holder.oldPriceView.setVisibility(View.VISIBLE);
            } else {
                holder.snatchMarkView.setVisibility(View.GONE);
                holder.oldPriceView.setVisibility(View.VISIBLE);
            }
        }
        // The tag label depends only on tagMarkType, whatever the price mode.
        if (tagMarkType.equals("1")) {
            holder.tagNameView.setVisibility(View.VISIBLE);
            holder.tagNameView.setText(tagName);
        } else {
            holder.tagNameView.setVisibility(View.GONE);
        }

        // Hiding prices changes only the text, not the visibility set above. Both current-price
        // views show the hide description and the old price is blanked.
        if (AccountManager2.getInstance().getPriceIsHide() == 1) {
            holder.priceView.setText(AccountManager2.getInstance().getPriceHideDesc());
            holder.secondPriceView.setText(AccountManager2.getInstance().getPriceHideDesc());
            holder.oldPriceView.setText("");

        } else {
            holder.priceView.setText(AccountManager2.getInstance().getCurrencySymbol() + item.newPrice);
            holder.secondPriceView.setText(AccountManager2.getInstance().getCurrencySymbol() + item.newPrice);
            holder.oldPriceView.setText(AccountManager2.getInstance().getCurrencySymbol() + item.goodsPrice);
            // The strike-through flag is ORed into the existing paint flags and never cleared. In
            // the hide branch the old price text is empty, so nothing struck through appears.
            holder.oldPriceView.getPaint().setFlags(holder.oldPriceView.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }

    }

    @Override
    public PanicViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates without attaching, because RecyclerView adds the row to the parent itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.diy_panic_buy_item, parent, false);
        return new PanicViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        // More than 4 items makes the list effectively endless; for example, 5 items report
        // Integer.MAX_VALUE. With 4 or fewer, each item appears once.
        if (items.size() > 4) {
            return Integer.MAX_VALUE;
        } else {
            return items.size();
        }
    }

    /**
     * Keeps the passed list reference rather than a copy and redraws every row.
     */
    public void setItems(ArrayList<PanicBuyItem> items) {
        this.items = items;
        this.notifyDataSetChanged();
    }


    /**
     * Looks up each card view once per inflated row so that binding only sets values.
     */
    class PanicViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout itemLayout;
        private ImageView image;
        private TextView nameView;
        private TextView oldPriceView;
        private TextView priceView;
        private TextView secondPriceView;
        private TextView secondOldPriceView;
        private TextView snatchMarkView;
        private TextView tagNameView;


        public PanicViewHolder(View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(R.id.group_item_ll);
            image = itemView.findViewById(R.id.imageView);
            nameView = itemView.findViewById(R.id.name_tv);
            oldPriceView = itemView.findViewById(R.id.tv_old_price);
            priceView = itemView.findViewById(R.id.tv_price);
            secondPriceView = itemView.findViewById(R.id.tv_price1);
            secondOldPriceView = itemView.findViewById(R.id.tv_old_price2);
            snatchMarkView = itemView.findViewById(R.id.snatch_mark_tv);
            tagNameView = itemView.findViewById(R.id.tag_name);
        }
    }
}
