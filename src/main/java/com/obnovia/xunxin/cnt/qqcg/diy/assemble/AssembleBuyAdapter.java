/*
 * Binds goods items into horizontal cards for a RecyclerView that scrolls as an endless loop. With
 * more than one item it reports Integer.MAX_VALUE positions and folds each position back into the
 * list with a modulo. Each card opens WebViewActivity with the item's link. It also picks a
 * stroked or filled background from the show style, and shows either the price or the account's
 * hidden-price text. For items in state 1 the remaining time is recomputed from the stored end
 * time on each bind, so a card's countdown changes only when it is bound again.
 */
package com.obnovia.xunxin.cnt.qqcg.diy.assemble;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.session.AccountManager2;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.XunXinApplication;
import com.obnovia.xunxin.cnt.qqcg.activity.WebViewActivity;
import com.obnovia.xunxin.cnt.qqcg.util.Utils;

import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class AssembleBuyAdapter extends RecyclerView.Adapter<AssembleBuyAdapter.ItemViewHolder> {
    private Context context;
    /**
     * Pads hours, minutes and seconds to two digits, so 5 becomes "05". It is static, so every
     * adapter shares it.
     */
    private static DecimalFormat twoDigitFormat = new DecimalFormat("00");
    private final DisplayImageOptions imageOptions;
    private List<AssembleBean> goodsList;
    private final String showStyle;

    class ItemViewHolder extends RecyclerView.ViewHolder {
        private ImageView itemImage;
        private TextView nameView;
        private TextView lastTimeView;
        private TextView priceUnitView;
        private TextView priceView;
        private RelativeLayout groupItemLayout;
        public ItemViewHolder(View view) {
            super(view);
            groupItemLayout = (RelativeLayout) view.findViewById(R.id.group_item_rl);
            itemImage = (ImageView) view.findViewById(R.id.item_image);
            nameView = (TextView) view.findViewById(R.id.name_tv);
            lastTimeView = (TextView)view.findViewById(R.id.last_time_tv);
            priceUnitView = (TextView) view.findViewById(R.id.price_unit_tv);
            priceView = (TextView) view.findViewById(R.id.price_tv);
        }
    }

    public AssembleBuyAdapter(Context context, String showStyle) {
        this.context = context;
        this.showStyle = showStyle;

        // Rounded image options are built once from a 5 dp radius and reused for every card.
        imageOptions = XunXinApplication.getRoundedOptions(Utils.dp2px(context, 5));
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        // Before setItems is called nothing is bound, and the view keeps whatever it showed
        // before.
        if (goodsList == null) {
            return;
        }
        // Folds the virtual position into the list: with 4 items, position 41 shows item 1.
        int itemPosition = position % goodsList.size();
        if (goodsList.size() > itemPosition) {
            final AssembleBean bean = goodsList.get(itemPosition);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener captures this bean, so binding a recycled holder again replaces
                    // it with the new item's link.
                    Intent WebIntent = new Intent(context, WebViewActivity.class);
                    WebIntent.putExtra("weburl", bean.linkUrl);
                    context.startActivity(WebIntent);
                }
            });
            if (showStyle.equals("1")) {//1-描边背景, 其他-填充背景
                holder.groupItemLayout.setBackgroundResource(R.drawable.stroke_grayf0_r10);
            } else {
                holder.groupItemLayout.setBackgroundResource(R.drawable.solid_grayf9_r10);
            }
            // Fixed 100 by 100 dp load size for the card image.
            int picwidth    = 100;
            int picheight   = 100;

            Utils.loadImageOnWHdp(context, bean.goodsImg, holder.itemImage, imageOptions, picwidth, picheight);
            holder.nameView.setText(bean.goodsName);
            // When the account hides prices, the currency unit is cleared and the account's hide
            // description takes the price slot.
            if (AccountManager2.getInstance().getPriceIsHide() == 1) {
                holder.priceUnitView.setText("");
                holder.priceView.setText(AccountManager2.getInstance().getPriceHideDesc());
            } else {
                holder.priceUnitView.setText(AccountManager2.getInstance().getCurrencySymbol());
                holder.priceView.setText(bean.groupPrice);
            }

            // States 0 and 2 blank the time text; any other state value leaves what the recycled
            // view last held.
            if (bean.groupState == 0) {
                holder.lastTimeView.setText("");
            } else if (bean.groupState == 1) { //显示剩余时间
                // Counts from the absolute end time rather than endTimeRemain, so the time elapsed
                // since parsing is taken off.
                int endRemain = bean.endTime - (int)(System.currentTimeMillis()/1000);
                if (endRemain > 0) {
                    // Example: 90061 s gives sec 1, min 1, hou 1 and day 1. These reach
                    // R.string.jjshy_t_ as argument 0 = 1 and argument 1 = "01:01:01".
                    int sec = endRemain % 60;//秒
                    int min = endRemain / 60 % 60;//分
                    int hou = endRemain / 3600 % 24;//小时
                    int day = endRemain / 3600 / 24;//天

                    holder.lastTimeView.setText(MessageFormat.format(context.getString(R.string.jjshy_t_), day, twoDigitFormat.format(hou) + ":" + twoDigitFormat.format(min) + ":" + twoDigitFormat.format(sec)));
                } else {
                    // Once the end time has passed, the string resource replaces the countdown.
                    holder.lastTimeView.setText(R.string.yijieshu);
                }
            } else if (bean.groupState == 2) {
                holder.lastTimeView.setText("");
            }
        }
    }

    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View recyclerViewCell = LayoutInflater.from(parent.getContext()).inflate(R.layout.diy_assemble_buy_adapter_item,parent,false);
        return new ItemViewHolder(recyclerViewCell);
    }

    @Override
    public int getItemCount() {
        // A single item is not looped and cannot scroll. Otherwise the huge count lets the list
        // scroll on in either direction, with each position folded by modulo in onBindViewHolder.
        if(goodsList.size() == 1) {
            return 1;
        }else{
            return Integer.MAX_VALUE;
        }
    }

    /**
     * Keeps the caller's list itself, so later changes to it appear after the next notify.
     */
    public void setItems(ArrayList<AssembleBean> items) {
        goodsList = items;
        notifyDataSetChanged();
    }
}
