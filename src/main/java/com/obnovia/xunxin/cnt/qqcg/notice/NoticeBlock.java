/*
 * Builds a home-page notice bar from a JSON config: colours, a button style and a list of notices.
 * bindView styles the bar, wires taps to open the current notice or the full notice list, and puts
 * a ViewFlipper of at most three notice rows into the bar's container. The flipper is built once
 * per block and reused on later binds. A Handler posts a flip message every 3000 ms while there is
 * more than one notice; attach and detach of the flipper start and stop that loop. The index field
 * tracks which row is showing so a tap opens the matching notice.
 */
package com.obnovia.xunxin.cnt.qqcg.notice;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import app.util.StringUtils2;
import app.bean.Notice;
import app.store.dao.NoticeDao;
import app.store.dao.VersionDao;
import app.session.AccountManager2;

import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.activity.LooknoticeActivity;
import com.obnovia.xunxin.cnt.qqcg.activity.StoreNoticeListActivity;
import com.obnovia.xunxin.cnt.qqcg.module.base.BaseModule;
import com.obnovia.xunxin.cnt.qqcg.module.base.ViewHolder;
import com.obnovia.xunxin.cnt.qqcg.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticeBlock extends BaseModule {

    /**
     * Stored on each bind so the flip Handler can load its animations after bindView returns.
     */
    private Context context;
    private String bgColor = "#FFFFFF";
    /**
     * "1" selects the rounded-corner layout and background; any other value uses the plain layout
     * and a flat colour.
     */
    private String btnType = "0";
    private String textColor = "#323232";
    private String iconColor = "#fe7e7e";

    /**
     * Order is kept from notice_list; only the first three are shown, but index always points into
     * this list.
     */
    private List<Notice> notices = new ArrayList<>();

    public NoticeBlock(JSONObject jo) {
        try {
            if (!jo.isNull("bg_color")) {
                bgColor = jo.getString("bg_color");
            }
            if (!jo.isNull("btn_type")) {
                btnType = jo.getString("btn_type");
            }
            if (!jo.isNull("text_color")) {
                textColor = jo.getString("text_color");
            }
            if (!jo.isNull("icon_color")) {
                iconColor = jo.getString("icon_color");
            }
            if (!jo.isNull("notice_list")) {
                JSONArray jArray = jo.getJSONArray("notice_list");
                for (int i = 0; i < jArray.length(); ++i) {
                    notices.add(new Notice(jArray.getJSONObject(i)));
                }
            }


        } catch (JSONException e) {
            // On a parse error, fields and notices read before it stay and the rest keep their
            // defaults.
            e.printStackTrace();
        }

    }

    @Override
    public int getLayoutId() {
        if (btnType.equals("1")) {
            return R.layout.item_diy_notice1;
        } else {
            return R.layout.item_diy_notice0;
        }
    }

    @Override
    public void bindView(ViewHolder viewHolder, final Context context) {
        if (context == null) {
            return;
        }
        this.context = context;
        RelativeLayout mBg = (RelativeLayout) viewHolder.getView(R.id.notice_bg);
        if (btnType.equals("1")) {
            // Style "1" draws the background colour as a rectangle with 5dp corners instead of a
            // flat fill.
            GradientDrawable bg = new GradientDrawable();
            bg.setShape(GradientDrawable.RECTANGLE);
            bg.setCornerRadius(Utils.dp2px(context, 5));
            bg.setColor(Utils.diyColor(bgColor));
            mBg.setBackground(bg);
        } else {
            mBg.setBackgroundColor(Utils.diyColor(bgColor));
        }
        TextView more = (TextView) viewHolder.getView(R.id.more_tv);
        more.setTextColor(Utils.diyColor(textColor));
        TextView icon = (TextView) viewHolder.getView(R.id.icon_tv);
        icon.setTextColor(Utils.diyColor(iconColor));
        // Gives the icon text a 1dp outline in the icon colour with 3dp corners.
        GradientDrawable iconBg = new GradientDrawable();
        iconBg.setShape(GradientDrawable.RECTANGLE);
        iconBg.setStroke(Utils.dp2px(context, 1), Utils.diyColor(iconColor));
        iconBg.setCornerRadius(Utils.dp2px(context, 3));
        icon.setBackground(iconBg);

        RelativeLayout noticeText = (RelativeLayout) viewHolder.getView(R.id.viewflipper_rl);
        noticeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // index is the row the flipper shows; the notice is looked up again in NoticeDao
                // by store and notice id before the viewer opens.
                if (index < notices.size()) {
                    Notice noticeItem = notices.get(index);

                    Notice noticeBean = NoticeDao.getInstance().getNotice(AccountManager2.getInstance().getStoreIdString(), "" + noticeItem.noticeId);
                    Intent intent = new Intent(context, LooknoticeActivity.class);
                    intent.putExtra("store_id", AccountManager2.getInstance().getStoreId());
                    intent.putExtra("noticeBean", noticeBean);
                    context.startActivity(intent);
                }
            }
        });
        RelativeLayout noticeMore = (RelativeLayout) viewHolder.getView(R.id.notice_img_rl);
        noticeMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records the store's current "notice" version from VersionDao before the notice
                // list opens.
                AccountManager2.getInstance().setNoticeVersion(VersionDao.getInstance().findVersion(AccountManager2.getInstance().getStoreIdString(), "notice"));
                Intent intent = new Intent(context, StoreNoticeListActivity.class);
                intent.putExtra("store_id", AccountManager2.getInstance().getStoreId());
                context.startActivity(intent);
            }
        });

        // Clears whatever the recycled container held so the flipper is its only child.
        noticeText.removeAllViews();

        // Rows are inflated only on the first bind; later binds reuse this flipper and its rows,
        // and index restarts at 0 only here.
        if (flipper == null) {
            flipper = new ViewFlipper(context);
            flipper.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    // Re-arms the flip loop when the flipper comes back on screen; removing
                    // pending messages first keeps a single 3000 ms chain instead of stacking
                    // them.
                    if (notices.size() > 1) {
                        flipHandler.removeMessages(MSG_FLIP);
                        flipHandler.sendEmptyMessageDelayed(MSG_FLIP, 3000);
                    }
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    // Stops flipping while the flipper is off screen, so no flip message is
                    // handled for a detached view.
                    flipHandler.removeMessages(MSG_FLIP);
                }
            });
            int i = 0;
            index = 0;
            // Adds one row per notice, capped at three, using the notice title or a fixed string
            // when the title is empty.
            while (i < notices.size() && i < 3) {
                View vl = LayoutInflater.from(context).inflate(R.layout.mallstore_noticeview, null);
                ImageView recommendimg = (ImageView) vl.findViewById(R.id.recommend_img);
                recommendimg.setImageBitmap(null);

                TextView recommendtv = (TextView) vl.findViewById(R.id.recommend_tv);
                recommendtv.setTextColor(Utils.diyColor(textColor));
                Notice noticeItem = notices.get(i);
                if (!StringUtils2.isEmptyOrNull(noticeItem.title)) {
                    recommendtv.setText(noticeItem.title);
                } else {
                    recommendtv.setText(context.getString(R.string.gonggao));
                }
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                        LinearLayout.LayoutParams.FILL_PARENT);
                flipper.addView(vl, lp);
                ++i;
            }

            // With no notices a single placeholder row is shown, and the tap handler does nothing
            // since index 0 is not below size 0.
            if (notices.size() == 0) {
                View vl = LayoutInflater.from(context).inflate(R.layout.mallstore_noticeview, null);
                ImageView recommendimg = (ImageView) vl.findViewById(R.id.recommend_img);
                recommendimg.setImageBitmap(null);

                TextView recommendtv = (TextView) vl.findViewById(R.id.recommend_tv);
                recommendtv.setTextColor(Utils.diyColor(textColor));
                recommendtv.setText(context.getString(R.string.gspzwgg));
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                        LinearLayout.LayoutParams.FILL_PARENT);
                flipper.addView(vl, lp);
            }
        }
        // A view can have only one parent, so the reused flipper is detached from its previous
        // container before being added here.
        if (flipper.getParent() != null) {
            ((ViewGroup) flipper.getParent()).removeView(flipper);
        }
        noticeText.addView(flipper);

        // Starts flipping only when there are at least two notices; clearing pending messages
        // first avoids doubling the rate on repeated binds.
        if (notices.size() > 1) {
            flipHandler.removeMessages(MSG_FLIP);
            flipHandler.sendEmptyMessageDelayed(MSG_FLIP, 3000);
        }
    }


    private ViewFlipper flipper;
    private static final int MSG_FLIP = 0;
    private int index = 0;
    @SuppressLint("HandlerLeak")
    private Handler flipHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            if (msg.what != MSG_FLIP)
                return;
            if (notices.size() > 1) {
                ++index;
                // Wraps index at the number of rows, not notices: with 2 notices it goes 0, 1, 0;
                // with 5 notices only 3 rows exist, so it goes 0, 1, 2, 0, staying in step with
                // showNext.
                if (notices.size() < 3) {
                    index = index % notices.size();
                } else {
                    index = index % 3;
                }
                flipper.setInAnimation(AnimationUtils.loadAnimation(context, R.anim.rushgoods_anim1));
                flipper.setOutAnimation(AnimationUtils.loadAnimation(context, R.anim.rushgoods_anim2));
                flipper.showNext();
                flipHandler.sendEmptyMessageDelayed(MSG_FLIP, 3000);
            }
        }
    };

}
