/*
 * Binds group-buy offers to an endlessly scrolling RecyclerView banner. With two or more items the
 * reported count is Integer.MAX_VALUE and each adapter position is mapped onto the list by modulo,
 * while a single item gives exactly one page. Each page shows the image, name, price with currency
 * symbol and a struck-through original price. It then fills state-specific fields from groupState:
 * not started, running with a progress bar and countdown, or sold out. A tap opens WebViewActivity
 * at the offer's link. The countdown is computed from the clock at bind time and changes only when
 * pages are rebound, which refreshCountdown and setItems both force.
 */
package com.obnovia.xunxin.cnt.qqcg.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.XunXinApplication;
import com.obnovia.xunxin.cnt.qqcg.activity.WebViewActivity;
import com.obnovia.xunxin.cnt.qqcg.util.Utils;

import app.bean.GroupBuyBean;
import app.session.AccountManager2;

import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class GroupBannerAdapter extends RecyclerView.Adapter<GroupBannerAdapter.BannerViewHolder> {
    /**
     * Pads each time field to two digits, so 5 becomes "05" and 12 stays "12". The instance is
     * static, so all adapters share it.
     */
    private static DecimalFormat twoDigitFormat = new DecimalFormat("00");
    private Context context;
    private List<GroupBuyBean> items;
    private final DisplayImageOptions imageOptions;

    public GroupBannerAdapter(Context context) {
        this.context = context;
        imageOptions = XunXinApplication.getDelayedGoodsOptions();
    }

    @Override
    public void onBindViewHolder(@NonNull BannerViewHolder holder, int position) {
        // Before setItems the count is 0, so this guard only covers a bind that arrives without a
        // list.
        if (this.items == null) {
            return;
        }
        // Maps the virtual position back into the list: with 3 offers, position 7 gives 7 % 3 = 1,
        // the second offer.
        int realPosition = position % items.size();
        if (items.size() > realPosition) {
            final GroupBuyBean bean = items.get(realPosition);
            // The listener is replaced on every bind, so a recycled page opens the link of the
            // offer it now shows.
            holder.itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, WebViewActivity.class);
                    intent.putExtra("weburl", bean.linkUrl);
                    context.startActivity(intent);
                }

            });
            Utils.loadImageOnWHdp(context, bean.goodsImage, holder.image, imageOptions, 100, 100);
            holder.nameText.setText(bean.goodsName);
            holder.priceUnitText.setText(AccountManager2.getInstance().getCurrencySymbol());
            holder.priceText.setText(bean.groupPrice);

            holder.oldPriceText.setText(AccountManager2.getInstance().getCurrencySymbol() + bean.originalPrice);
            // The strike-through flag is ORed into the paint's existing flags, keeping its other
            // flags set.
            holder.oldPriceText.getPaint().setFlags(holder.oldPriceText.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

            // Reset to visible because the unknown-state branch hides it and this page may be
            // recycled from such an offer.
            holder.stateText.setVisibility(View.VISIBLE);
            // Each known state writes every text field, clearing the ones it does not use, so a
            // recycled page keeps nothing from its previous offer.
            if (bean.groupState == 0) { //未开始 
                holder.progressBar.setVisibility(View.GONE);
                holder.stateText.setText(R.string.jijiangkaishi);
                holder.stateText.setBackgroundResource(R.drawable.group_botton_yellow_bg);
                holder.ratioText.setText("");
                holder.remainText.setText("");
                holder.lastTimeText.setText("");
                holder.modeDescText.setText(bean.groupDesc);
                holder.startTimeText.setText(context.getString(R.string.kaituanshijianm) + bean.startTimeString);
                holder.stockZeroText.setText("");
            } else if (bean.groupState == 1) { //进行中
                holder.progressBar.setVisibility(View.VISIBLE);
                // The max is set before the progress because ProgressBar clamps progress to the
                // current max. The other order could cut valueNum down to an older, smaller max.
                holder.progressBar.setMax(bean.allNum);
                holder.progressBar.setProgress(bean.valueNum);

                holder.stateText.setText(R.string.mashangqianggou);
                holder.stateText.setBackgroundResource(R.drawable.group_botton_red_bg);
                holder.ratioText.setText(bean.numRatio + "%");
                if (bean.groupStatus == 0) {
                    holder.remainText.setText(MessageFormat.format(context.getString(R.string.hx_jct), bean.remainJoinNum));
                } else {
                    holder.remainText.setText(MessageFormat.format(context.getString(R.string.yct_j), bean.hasJoinNum));
                }
                // Current time in whole seconds, which the subtraction below compares with endTime
                // as seconds.
                int currentTime = (int) (System.currentTimeMillis() / 1000);
                int differ = bean.endTime - currentTime;
                // Splits the seconds left into days and hh:mm:ss. Worked example: 93784 gives
                // second 4 and then 1563 minutes; minute 3 and then 26 hours; hour 2 and day 1.
                // The result is day 1 with "02:03:04".
                if (differ > 0) {
                    int second = differ % 60;
                    differ = differ / 60;
                    int minute = differ % 60;
                    differ = differ / 60;
                    int hour = differ % 24;
                    int day = differ / 24;
                    holder.lastTimeText.setText(MessageFormat.format(context.getString(R.string.jjshy_t_), day,
                            twoDigitFormat.format(hour) + ":" + twoDigitFormat.format(minute) + ":" + twoDigitFormat.format(second)));
                } else {
                    // The deadline has passed while the state still says running, so the ended
                    // text replaces the countdown.
                    holder.lastTimeText.setText(R.string.yijieshu);
                }
                holder.modeDescText.setText("");
                holder.startTimeText.setText("");
                holder.stockZeroText.setText("");
            } else if (bean.groupState == 2) { //结束
                holder.progressBar.setVisibility(View.GONE);
                holder.stateText.setText(R.string.beiqiangguangle);
                holder.stateText.setBackgroundResource(R.drawable.group_botton_gray_bg);
                holder.ratioText.setText("");
                holder.remainText.setText("");
                holder.lastTimeText.setText("");
                holder.modeDescText.setText("");
                holder.startTimeText.setText("");
                holder.stockZeroText.setText(MessageFormat.format(context.getString(R.string._jdbqgldxczdlo), bean.stockNum));
            } else {
                // Any other state hides the progress bar and state button and leaves the other
                // text fields as they are.
                holder.progressBar.setVisibility(View.GONE);
                holder.stateText.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public BannerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.group_banner_adapter, parent, false);
        return new BannerViewHolder(view);
    }

    @Override
    public int getItemCount() {
        if (items == null || items.isEmpty()) {
            return 0;
        } else if (items.size() == 1) {
            return 1;
        } else {
            return Integer.MAX_VALUE;
        }
    }

    /** Rebinds the rows so their remaining time is worked out again from the current time. */
    public void refreshCountdown() {
        notifyDataSetChanged();
    }

    /**
     * Keeps the caller's list itself and rebinds every page.
     */
    public void setItems(ArrayList<GroupBuyBean> items) {
        this.items = items;
        notifyDataSetChanged();
    }


    /**
     * Looks up all of a page's views once, when the page is created.
     */
    class BannerViewHolder extends RecyclerView.ViewHolder {
        private ImageView image;
        private TextView nameText;
        private ProgressBar progressBar;
        private TextView ratioText;
        private TextView remainText;
        private TextView lastTimeText;
        private TextView modeDescText;
        private TextView startTimeText;
        private TextView stockZeroText;
        private TextView priceUnitText;
        private TextView priceText;
        private TextView oldPriceText;
        private TextView stateText;

        public BannerViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.item_image);
            nameText = (TextView) itemView.findViewById(R.id.name_tv); //名称
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressbar);
            ratioText = (TextView) itemView.findViewById(R.id.num_ratio_tv); //比例
            remainText = (TextView) itemView.findViewById(R.id.haixu_j_tv); //剩余多少
            lastTimeText = (TextView) itemView.findViewById(R.id.last_time_tv); //剩下多少时间
            modeDescText = (TextView) itemView.findViewById(R.id.group_mode_desc); // 拼团方式
            startTimeText = (TextView) itemView.findViewById(R.id.start_time_string); //开始时间
            stockZeroText = (TextView) itemView.findViewById(R.id.stock_num_zero_desc); //库存为零时的说明
            priceUnitText = (TextView) itemView.findViewById(R.id.price_unit_tv); //货币符号
            priceText = (TextView) itemView.findViewById(R.id.price_tv); //价格
            oldPriceText = (TextView) itemView.findViewById(R.id.price_old_tv); //旧价格
            stateText = (TextView) itemView.findViewById(R.id.state_tv); //点击状态
        }
    }
}
