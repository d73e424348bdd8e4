/*
 * Renders group-buy packages as cards inside the carousel and presents them as an endless list.
 * getItemCount reports Integer.MAX_VALUE items when there is more than one package, and
 * onBindViewHolder maps each position back to a package with modulo. The constructor fixes the
 * display modes: showStyle picks the card background and showPrice picks which price views show.
 * Price hiding, the hide text and the currency symbol are read from AccountManager2 each time a
 * card is bound. setItems must be called before the RecyclerView asks for the item count, because
 * getItemCount reads items without a null check.
 */
package com.obnovia.xunxin.cnt.qqcg.diy.group;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.bean.GroupBuyBean;
import app.session.AccountManager2;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.XunXinApplication;
import com.obnovia.xunxin.cnt.qqcg.activity.WebViewActivity;
import com.obnovia.xunxin.cnt.qqcg.util.Utils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class GroupPackageAdapter extends RecyclerView.Adapter<GroupPackageAdapter.GroupPackageHolder> {
    private static DecimalFormat twoDigitFormat = new DecimalFormat("00");
    private List<GroupBuyBean> items;
    private Context context;
    private final String showStyle;
    private final String buyBtnStyle;
    /**
     * Holds the showPrice mode string: "0", "2", or any other value, which is handled like "1".
     */
    private final String pricePrefix;
    private final DisplayImageOptions imageOptions;

    public GroupPackageAdapter(Context context, String showStyle, String showPrice, String buyBtnStyle) {
        this.context = context;
        this.showStyle = showStyle;
        this.buyBtnStyle = buyBtnStyle;
        this.pricePrefix = showPrice;
        // The image options are built once, with 5 dp converted to pixels for the corner setting,
        // and shared by every card.
        this.imageOptions = XunXinApplication.getRoundedOptions(Utils.dp2px(context, 5f));
    }

    @Override
    public void onBindViewHolder(@NonNull GroupPackageHolder holder, int position) {
        // With no list set yet, the recycled card is left as it was.
        if (items==null){
            return;
        }
        // Positions run far past the list, so they wrap. With 3 packages, position 31 shows
        // package 1.
        final int index = position%items.size();
        if (items.size()>index) {
            final GroupBuyBean item = items.get(index);
            // The listener is replaced on every bind because holders are recycled across
            // positions. Each card opens its own linkUrl in WebViewActivity.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, WebViewActivity.class);
                    intent.putExtra("weburl", item.linkUrl);
                    context.startActivity(intent);
                }
            });
            // "1" gives a bordered card; every other value gives a filled one.
            if (showStyle.equals("1")) {
                holder.itemLayout.setBackgroundResource(R.drawable.stroke_grayf0_r10);
            } else {
                holder.itemLayout.setBackgroundResource(R.drawable.solid_grayf9_r10);
            }
            // The image is loaded at 100 × 100 dp.
            Utils.loadImageOnWHdp(context, item.goodsImage, holder.image, imageOptions,100,100);
            holder.nameText.setText(item.goodsName);
            switch (pricePrefix) {
                // All three price views are hidden.
                case "0":
                    holder.priceUnitText.setVisibility(View.GONE);
                    holder.priceText.setVisibility(View.GONE);
                    holder.oldPriceText.setVisibility(View.GONE);
                    break;
                // Shows the group price only. When price hiding is 1, the unit is blanked and the
                // store's hide text takes the price's place.
                case "2":
                    holder.priceUnitText.setVisibility(View.VISIBLE);
                    holder.priceText.setVisibility(View.VISIBLE);
                    if (AccountManager2.getInstance().getPriceIsHide() == 1) {
                        holder.priceUnitText.setText("");
                        holder.priceText.setText(AccountManager2.getInstance().getPriceHideDesc());
                    } else {
                        holder.priceUnitText.setText(AccountManager2.getInstance().getCurrencySymbol());
                        holder.priceText.setText(item.groupPrice);
                    }
                    holder.oldPriceText.setVisibility(View.GONE);
                    break;
                // Mode "1" and any unknown value show the group price plus the original price,
                // struck through, unless prices are hidden.
                case "1":
                default:
                    holder.priceText.setVisibility(View.VISIBLE);
                    holder.priceUnitText.setVisibility(View.VISIBLE);
                    if (AccountManager2.getInstance().getPriceIsHide() == 1) {
                        holder.priceUnitText.setText("");
                        holder.priceText.setText(AccountManager2.getInstance().getPriceHideDesc());
                        holder.oldPriceText.setVisibility(View.GONE);
                    } else {
                        holder.priceUnitText.setText(AccountManager2.getInstance().getCurrencySymbol());
                        holder.priceText.setText(item.groupPrice);
                        holder.oldPriceText.setText(AccountManager2.getInstance().getCurrencySymbol()+item.originalPrice);
                        holder.oldPriceText.setVisibility(View.VISIBLE);
                        // OR-ing the strike-through flag into the existing paint flags keeps the
                        // others, such as anti-aliasing, in place.
                        holder.oldPriceText.getPaint().setFlags(holder.oldPriceText.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    }
                    break;
            }
            // Progress, countdown and stock views in the card layout are hidden or blanked on
            // every bind, so a recycled holder never shows leftover text. The state label always
            // uses the same text and background resource.
            holder.progressBar.setVisibility(View.GONE);
            holder.progressBg.setVisibility(View.GONE);
            holder.stateText.setText(R.string.jijiangkaishi);
            holder.stateText.setBackgroundResource(R.drawable.group_botton_yellow_bg);
            holder.numRatioText.setText("");
            holder.haixuText.setText("");
            holder.lastTimeText.setText("");
            holder.lastTimeText.setVisibility(View.GONE);
            holder.modeDescText.setText(item.groupDesc);
            // The line reads "contains N kinds of goods", where N is the package's allNum.
            holder.startTimeText.setText("内含" + item.allNum + "种商品");
            holder.stockZeroText.setText("");
        }
    }

    @Override
    public GroupPackageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.diy_group_package_adapter_item, parent, false);
        return new GroupPackageHolder(view);
    }

    // more than one item scrolls endlessly
    @Override
    public int getItemCount() {
        if (items.size()==1){
            return 1;
        }
        return Integer.MAX_VALUE;
    }

    /**
     * Keeps the given list object itself, not a copy, and refreshes every bound card.
     */
    public void setItems(ArrayList<GroupBuyBean> items) {
        this.items = items;
        this.notifyDataSetChanged();
    }

    /**
     * Looks up every child view once per inflated card, so binds avoid repeated findViewById
     * calls.
     */
    class GroupPackageHolder extends RecyclerView.ViewHolder {
        private RelativeLayout itemLayout;
        private ImageView image;
        private TextView nameText;
        private ProgressBar progressBar;
        private ImageView progressBg;
        private TextView numRatioText;
        private TextView haixuText;
        private TextView lastTimeText;
        private TextView modeDescText;
        private TextView startTimeText;
        private TextView stockZeroText;
        private TextView priceUnitText;
        private TextView priceText;
        private TextView oldPriceText;
        private TextView stateText;

        public GroupPackageHolder(View itemView) {
            super(itemView);
            itemLayout = (RelativeLayout) itemView.findViewById(R.id.group_item_rl);
            image = (ImageView) itemView.findViewById(R.id.item_image);
            nameText = (TextView) itemView.findViewById(R.id.name_tv);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressbar);
            progressBg = (ImageView) itemView.findViewById(R.id.progressbar_bg);
            numRatioText = (TextView) itemView.findViewById(R.id.num_ratio_tv);
            haixuText = (TextView) itemView.findViewById(R.id.haixu_j_tv);
            lastTimeText = (TextView) itemView.findViewById(R.id.last_time_tv);
            modeDescText = (TextView) itemView.findViewById(R.id.group_mode_desc);
            startTimeText = (TextView) itemView.findViewById(R.id.start_time_string);
            stockZeroText = (TextView) itemView.findViewById(R.id.stock_num_zero_desc);
            priceUnitText = (TextView) itemView.findViewById(R.id.price_unit_tv);
            priceText = (TextView) itemView.findViewById(R.id.price_tv);
            oldPriceText = (TextView) itemView.findViewById(R.id.price_old_tv);
            stateText = (TextView) itemView.findViewById(R.id.state_tv);
        }
    }
}
