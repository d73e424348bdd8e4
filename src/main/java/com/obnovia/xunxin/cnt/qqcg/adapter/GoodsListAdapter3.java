/*
 * Binds configurable goods cards sized to fit three across the screen. Each card shows an image,
 * an optional name, tag and price, one of three buy-button styles and at most one corner mark, all
 * chosen by string codes on the DiyGoodsItem. Prices follow the account's hide setting and
 * currency symbol from AccountManager2. Tapping a card looks the goods up in GoodsDao for the
 * current store and opens GoodsDetailActivity with either the stored bean or only the id.
 */
package com.obnovia.xunxin.cnt.qqcg.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.callabex.lib.view.SlantedTextView;
import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.XunXinApplication;
import com.obnovia.xunxin.cnt.qqcg.activity.GoodsDetailActivity;
import com.obnovia.xunxin.cnt.qqcg.diygoods.DiyGoodsItem;
import com.obnovia.xunxin.cnt.qqcg.util.CntUtils;
import com.obnovia.xunxin.cnt.qqcg.util.Utils;

import app.bean.GoodsBean2;
import app.session.AccountManager2;
import app.store.dao.GoodsDao;
import app.util.SystemUtil;

import java.util.ArrayList;
import java.util.List;

public class GoodsListAdapter3 extends RecyclerView.Adapter<GoodsListAdapter3.GoodsViewHolder> {

    /**
     * Width of one card, computed in the constructor and applied by every GoodsViewHolder.
     */
    private int itemWidth;
    private Context context;
    private List<DiyGoodsItem> items = new ArrayList<>();
    private DisplayImageOptions imageOptions;

    public GoodsListAdapter3(Context context)
    {
        this.context = context;
        // Takes four 10dp gaps off the screen width and splits the rest in three. If the screen is
        // 1080 px and 10dp is 30 px, this gives (1080 - 120) / 3 = 320 px.
        itemWidth = (SystemUtil.getScreenWidth(context) - SystemUtil.dpToPx(context,10.0F) * 4) /3 ;
        // Rounded-corner image options whose radius is 5dp in pixels, shared by all cards.
        imageOptions = XunXinApplication.getRoundedOptions(SystemUtil.dpToPx(context,5.0F));
    }



    @Override
    public GoodsListAdapter3.GoodsViewHolder onCreateViewHolder(@androidx.annotation.NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_diy_goods_recycler_item, parent, false);
        return new GoodsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@androidx.annotation.NonNull GoodsViewHolder holder, final int position) {
        if (items == null) {
            return;
        }

        // Positions past the end of the list leave the holder as it is.
        if (items.size() > position) {
            final DiyGoodsItem item = items.get(position);
            //商品名称
            if (item.showGoodsName.equals("1")) {
                holder.goodsNameText.setText(item.goodsName);
                holder.goodsNameText.setVisibility(View.VISIBLE);
            } else {
                holder.goodsNameText.setText("");
                holder.goodsNameText.setVisibility(View.GONE);
            }

            //商品标签
            if (! TextUtils.isEmpty(item.firstTag)) {
                holder.tagText.setText(item.firstTag);
                holder.tagText.setVisibility(View.VISIBLE);
            } else {
                holder.tagText.setVisibility(View.GONE);
            }

            //价格
            if (item.showGoodsPrice.equals("0")) {
                holder.priceText.setText("");
            } else {
                if (AccountManager2.getInstance().getPriceIsHide() == 1) {
                    holder.priceText.setText(AccountManager2.getInstance().getPriceHideDesc());
                } else {
                    holder.priceText.setText(String.format("%s%s", AccountManager2.getInstance().getCurrencySymbol(), item.newPrice));
                }
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Long.valueOf throws NumberFormatException if goodsId is not a decimal
                    // number.
                    long _goodsId = Long.valueOf(item.goodsId);
                    GoodsBean2 goodsBean = GoodsDao.getInstance().fetchOneGoodsByStoreAndId(AccountManager2.getInstance().getStoreIdString(), _goodsId);
                    Bundle bundle = new Bundle();
                    // A notFound flag of 1 sends only the id, as a string under goods_id. Any
                    // other value passes the whole bean under goodsBean.
                    if (goodsBean.notFound == 1) {
                        bundle.putString("goods_id", "" + _goodsId);
                    } else {
                        bundle.putSerializable("goodsBean", goodsBean);
                    }
                    // The intent targets the same store id that was used for the lookup.
                    Intent intent = CntUtils.newStoreIntent(context, GoodsDetailActivity.class, AccountManager2.getInstance().getStoreIdString());
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }
            });

            Utils.loadImageOnWHdp(context, item.mainImageUrl, holder.imageView, imageOptions, 100, 100);

            // Every case sets all three buy views, because a recycled card may still show another
            // style. Code "1" shows buyStyle2Icon, "2" shows buyStyle1Icon, and any unknown code
            // hides all three.
            switch (item.buyBtnStyle) {
                case "1":
                    holder.buyStyle1Icon.setVisibility(View.GONE);
                    holder.buyStyle2Icon.setVisibility(View.VISIBLE);
                    holder.buyStyle3Text.setVisibility(View.GONE);
                    break;
                case "2":
                    holder.buyStyle1Icon.setVisibility(View.VISIBLE);
                    holder.buyStyle2Icon.setVisibility(View.GONE);
                    holder.buyStyle3Text.setVisibility(View.GONE);
                    break;
                case "3":
                    holder.buyStyle1Icon.setVisibility(View.GONE);
                    holder.buyStyle2Icon.setVisibility(View.GONE);
                    holder.buyStyle3Text.setVisibility(View.VISIBLE);
                    break;
                default:
                    holder.buyStyle1Icon.setVisibility(View.GONE);
                    holder.buyStyle2Icon.setVisibility(View.GONE);
                    holder.buyStyle3Text.setVisibility(View.GONE);
                    break;
            }

            // All corner marks are hidden first, so at most one shows after the switch. An unknown
            // cornerMarkType leaves none showing.
            holder.cornerMark1Icon.setVisibility(View.GONE);
            holder.cornerMark2Icon.setVisibility(View.GONE);
            holder.cornerMark3Icon.setVisibility(View.GONE);
            holder.cornerMark4Icon.setVisibility(View.GONE);
            holder.cornerMark5Text.setVisibility(View.GONE);
            holder.cornerMark6Slanted.setVisibility(View.GONE);
            holder.cornerMark7Text.setVisibility(View.GONE);
            // 显示角标
            switch (item.cornerMarkType) {
                case "1":
                    holder.cornerMark1Icon.setVisibility(View.VISIBLE);
                    break;
                case "2":
                    holder.cornerMark2Icon.setVisibility(View.VISIBLE);
                    break;
                case "3":
                    holder.cornerMark3Icon.setVisibility(View.VISIBLE);
                    break;
                case "4":
                    holder.cornerMark4Icon.setVisibility(View.VISIBLE);
                    break;
                case "5":
                    holder.cornerMark5Text.setVisibility(View.VISIBLE);
                    holder.cornerMark5Text.setText(item.cornerMarkText);
                    // The cast requires the label's background to be a GradientDrawable. Its fill
                    // colour comes from cornerMarkColor through Utils.diyColor.
                    GradientDrawable bgDrawable = (GradientDrawable) holder.cornerMark5Text.getBackground();
                    bgDrawable.setColor(Utils.diyColor(item.cornerMarkColor));
                    break;
                case "6":
                    holder.cornerMark6Slanted.setVisibility(View.VISIBLE);
                    // The slanted mark gets white text on the configured colour.
                    holder.cornerMark6Slanted.setSlantedText(item.cornerMarkText).setSlantedTextColor(Color.WHITE).setSlantedBackgroundColor(Utils.diyColor(item.cornerMarkColor));
                    break;
                case "7":
                    holder.cornerMark7Text.setVisibility(View.VISIBLE);
                    holder.cornerMark7Text.setText(item.cornerMarkText);
                    GradientDrawable bgDrawable1 = (GradientDrawable) holder.cornerMark7Text.getBackground();
                    bgDrawable1.setColor(Utils.diyColor(item.cornerMarkColor));
                    break;
            }

        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return items == null ? 0 : items.size();
    }


    public void setItems(ArrayList<DiyGoodsItem> list) {
        // Keeps the passed list by reference and rebinds every row.
        items = list;
        notifyDataSetChanged();
    }


    class GoodsViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        private View rightView;
        private View centerView;
        private TextView goodsNameText;
        private TextView tagText;
        private TextView priceText;
        private ImageView buyStyle1Icon;
        private ImageView buyStyle2Icon;
        private TextView buyStyle3Text;

        private ImageView cornerMark1Icon;
        private ImageView cornerMark2Icon;
        private ImageView cornerMark3Icon;
        private ImageView cornerMark4Icon;
        private TextView cornerMark5Text;
        private SlantedTextView cornerMark6Slanted;
        private TextView cornerMark7Text;

        public GoodsViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.main_img);
            rightView = itemView.findViewById(R.id.right_view);

            centerView = itemView.findViewById(R.id.center_view);
            // Sets the center view to itemWidth so that each card takes a third of the width left
            // after the gaps.
            ViewGroup.LayoutParams layoutParams = centerView.getLayoutParams();
            layoutParams.width = itemWidth;
            centerView.setLayoutParams(layoutParams);

            goodsNameText = (TextView) itemView.findViewById(R.id.goods_name_tv);
            tagText = (TextView) itemView.findViewById(R.id.goods_tag_tv);
            priceText = (TextView) itemView.findViewById(R.id.new_price_tv);
            buyStyle1Icon = (ImageView) itemView.findViewById(R.id.buy_btn_style1_iv);
            buyStyle2Icon = (ImageView) itemView.findViewById(R.id.buy_btn_style21_iv);
            buyStyle3Text = (TextView) itemView.findViewById(R.id.buy_btn_style3_tv);

            cornerMark1Icon = (ImageView) itemView.findViewById(R.id.corner_mark_type1_iv);
            cornerMark2Icon = (ImageView) itemView.findViewById(R.id.corner_mark_type2_iv);
            cornerMark3Icon = (ImageView) itemView.findViewById(R.id.corner_mark_type3_iv);
            cornerMark4Icon = (ImageView) itemView.findViewById(R.id.corner_mark_type4_iv);
            cornerMark5Text = (TextView) itemView.findViewById(R.id.corner_mark_type5_tv);
            cornerMark6Slanted = (SlantedTextView) itemView.findViewById(R.id.corner_mark_type6_iv);
            cornerMark7Text = (TextView) itemView.findViewById(R.id.corner_mark_type7_tv);
        }
    }

}
