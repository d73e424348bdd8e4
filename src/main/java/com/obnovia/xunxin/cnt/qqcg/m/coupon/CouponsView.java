/*
 * Renders a sideways-scrolling strip of coupons that the user can tap to claim. The constructor
 * reads the style, colour, background and coupon list from a JSON object and turns them into text
 * colours and background drawables. getLayoutId then picks an empty layout or the strip layout by
 * coupon count. On its first call, bindView inflates one item per coupon into a shared container,
 * and it moves that container into each scroll view it is given. A tap sends a claim request; the
 * shared handler gets the reply, shows any message and restyles the tapped item as claimed.
 */
package com.obnovia.xunxin.cnt.qqcg.m.coupon;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.bean.CouponReceive;
import app.net.ApiResult;
import app.order.http.CouponHttpInterface2;
import app.session.AccountManager2;
import app.util.StringUtils2;

import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.XunXinApplication;
import com.obnovia.xunxin.cnt.qqcg.module.base.BaseModule;
import com.obnovia.xunxin.cnt.qqcg.module.base.ViewHolder;
import com.obnovia.xunxin.cnt.qqcg.util.Utils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CouponsView extends BaseModule {
    private static final int REQUEST_TAKE_COUPON = 165464; //<<获取优惠券
    /**
     * Defaults used when the JSON lacks a key or holds null: style "0" and colour "0" fall to the
     * default branches of the constructor's switches, and the strip background is white.
     */
    private String couponStyle = "0", couponColor = "0", bgColor = "#FFFFFF";
    /**
     * Colour strings set in the constructor from style and colour and passed to Utils.diyColor
     * when items are styled; activeColor is for unclaimed items, takenColor for claimed ones.
     */
    private String activeColor, unclaimedBgColor, lightBgColor, takenColor;
    private int backgroundRes;//已领取的背景图
    private int unclaimedBgRes;//未领取的背景图
    /**
     * Filled only by the constructor, so its size fixes both the layout choice and the item count
     * for the life of this object.
     */
    private List<CouponReceive> coupons = new ArrayList<CouponReceive>();
    /**
     * Items inflated on the first bind, one per coupon in list order; once non-empty, it stops
     * them being inflated again.
     */
    private List<View> itemViews = new ArrayList<View>();
    /**
     * Created once and reused by every later bind, so item state such as a claimed look survives
     * rebinding.
     */
    private LinearLayout container;
    /**
     * Set by bindView before any item exists; the handler uses it for toasts and dp conversion, so
     * replies rely on a bind having happened first.
     */
    private Context context;
    /**
     * Set on every tap and again just before each reply is handled, so the reply restyles the item
     * it is for.
     */
    private View clickedView;
    /**
     * Built with no Looper argument, so it belongs to the thread that creates this object;
     * messages are handled in dispatchMessage itself, which the per-tap reply handler below also
     * calls directly.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case REQUEST_TAKE_COUPON: //<<获取优惠券
                    try {
                        // The reply is expected as an ApiResult stored under "result"; if it is
                        // missing, the null access throws and the catch below only prints it.
                        ApiResult result = (ApiResult) msg.getData().getSerializable("result");
                        if (result.isSuccess()) {
                            JSONObject jsonData = result.getJsonData();
                            // A non-empty error in the data is shown as a toast, yet the item is
                            // still restyled as claimed and the sync below still runs.
                            if (!jsonData.isNull("error")) {
                                String error = jsonData.getString("error");
                                if (!StringUtils2.isEmptyOrNull(error)) {
                                    Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
                                }
                            }
                            // Same look that bindView gives an item with takeType 3, built from
                            // backgroundRes, takenColor and lightBgColor; keep both copies alike
                            // when changing either.
                            if (clickedView != null) {
                                View view1 = clickedView;
                                LinearLayout couponsBgLl = (LinearLayout) view1.findViewById(R.id.coupons_bg_ll);
                                TextView moneyTv = (TextView) view1.findViewById(R.id.money_tv);
                                TextView danweiTv = (TextView) view1.findViewById(R.id.danwei_tv);
                                TextView zheTv = (TextView) view1.findViewById(R.id.zhe_tv);
                                TextView limitTv = (TextView) view1.findViewById(R.id.limit_tv);
                                TextView clickTakeTv = (TextView) view1.findViewById(R.id.click_take_tv);
                                couponsBgLl.setBackgroundResource(backgroundRes);
                                clickTakeTv.setText(R.string.yilingqu);
                                clickTakeTv.setTextColor(Utils.diyColor(takenColor));
                                limitTv.setTextColor(Utils.diyColor(takenColor));
                                GradientDrawable gradientDrawable = new GradientDrawable();
                                gradientDrawable.setShape(GradientDrawable.RECTANGLE);
                                gradientDrawable.setCornerRadius(Utils.dp2px(context, 8));
                                gradientDrawable.setColor(Utils.diyColor(lightBgColor));
                                limitTv.setBackground(gradientDrawable);
                                danweiTv.setTextColor(Utils.diyColor(takenColor));
                                zheTv.setTextColor(Utils.diyColor(takenColor));
                                moneyTv.setTextColor(Utils.diyColor(takenColor));
                            }
                            // Runs after every successful reply, whether or not clickedView was
                            // set.
                            XunXinApplication.runSyncAction(AccountManager2.getInstance().getStoreIdString(), 13);
                        } else {
                            // On failure only the server message is shown, and the item keeps its
                            // unclaimed look.
                            if (!StringUtils2.isEmptyOrNull(result.getMessage())) {
                                Toast.makeText(context, result.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }

        ;
    };

    /**
     * Parses the config, then maps style and colour to drawables and colours. A JSONException
     * stops parsing where it occurs, keeping the coupons read so far and the defaults for the
     * rest, and the style mapping below still runs.
     */
    public CouponsView(JSONObject jsonOBj) {
        try {
            if (!jsonOBj.isNull("coupon_style")) {
                couponStyle = jsonOBj.getString("coupon_style");//样式
            }
            if (!jsonOBj.isNull("coupon_color")) {
                couponColor = jsonOBj.getString("coupon_color");//颜色
            }
            if (!jsonOBj.isNull("bg_color")) {
                bgColor = jsonOBj.getString("bg_color");
            }
            if (!jsonOBj.isNull("coupons_list")) {
                JSONArray jsonArray = jsonOBj.getJSONArray("coupons_list");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    coupons.add(new CouponReceive(jsonObject));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Styles "1" and "2" each use one claimed background and one claimed text colour and vary
        // only the unclaimed drawable by colour, with colour "2" switching the active text to
        // #826c5e. Any other style, including the default "0", also picks the text colours and the
        // limit-label fill per colour.
        switch (couponStyle) {
            case "1":
                activeColor = "#ffffff";
                takenColor = "#b0b0b0";
                backgroundRes = R.drawable.diy_coupons20;
                // For example, style "1" with colour "2" gives unclaimed drawable diy_coupons23,
                // claimed drawable diy_coupons20, active text #826c5e and claimed text #b0b0b0.
                switch (couponColor) {
                    case "1":
                        unclaimedBgRes = R.drawable.diy_coupons22;
                        break;
                    case "2":
                        unclaimedBgRes = R.drawable.diy_coupons23;
                        activeColor = "#826c5e";
                        break;
                    case "3":
                        unclaimedBgRes = R.drawable.diy_coupons24;
                        break;
                    case "4":
                        unclaimedBgRes = R.drawable.diy_coupons25;
                        break;
                    default:
                        unclaimedBgRes = R.drawable.diy_coupons21;

                }
                break;
            case "2":
                activeColor = "#ffffff";
                takenColor = "#ffffff";
                backgroundRes = R.drawable.diy_coupons30;
                switch (couponColor) {
                    case "1":
                        unclaimedBgRes = R.drawable.diy_coupons32;
                        break;
                    case "2":
                        unclaimedBgRes = R.drawable.diy_coupons33;
                        activeColor = "#826c5e";
                        break;
                    case "3":
                        unclaimedBgRes = R.drawable.diy_coupons34;
                        break;
                    case "4":
                        unclaimedBgRes = R.drawable.diy_coupons35;
                        break;
                    default:
                        unclaimedBgRes = R.drawable.diy_coupons31;
                }
                break;
            // Only this branch sets lightBgColor and unclaimedBgColor, the fills given to the
            // limit label.
            default:
                backgroundRes = R.drawable.diy_coupons10;
                lightBgColor = "#f8f8f8";
                switch (couponColor) {
                    case "1":
                        unclaimedBgRes = R.drawable.diy_coupons12;
                        activeColor = "#f9454e";
                        takenColor = "#b0b0b0";
                        unclaimedBgColor = "#fff1f2";
                        break;
                    case "2":
                        unclaimedBgRes = R.drawable.diy_coupons13;
                        activeColor = "#826c5e";
                        takenColor = "#b0b0b0";
                        unclaimedBgColor = "#f6efea";
                        break;
                    case "3":
                        unclaimedBgRes = R.drawable.diy_coupons14;
                        activeColor = "#e84604";
                        takenColor = "#b0b0b0";
                        unclaimedBgColor = "#fff4f0";
                        break;
                    case "4":
                        unclaimedBgRes = R.drawable.diy_coupons15;
                        activeColor = "#02b363";
                        takenColor = "#b0b0b0";
                        unclaimedBgColor = "#f1fff9";
                        break;
                    default:
                        unclaimedBgRes = R.drawable.diy_coupons11;
                        activeColor = "#e02f25";
                        takenColor = "#b0b0b0";
                        unclaimedBgColor = "#fff8f7";
                        break;

                }
                break;

        }
    }

    /**
     * The coupon list is final by the time this is called, so the choice stays the same for this
     * object.
     */
    @Override
    public int getLayoutId() {
        if (coupons.size() == 0) {//没有优惠券则显示空视图
            return R.layout.empty_view;
        } else {
            return R.layout.item_diy_coupons;
        }
    }

    @Override
    public void bindView(ViewHolder holder, Context context) {
        //优惠券
        if (context == null) {
            return;
        }
        // Nothing is inflated for an empty list, which matches the empty layout chosen by
        // getLayoutId.
        if(coupons.size() == 0){
            return;
        }
        // Stored for the handler, and set only when there are coupons to show.
        this.context = context;
        HorizontalScrollView couponsBg = (HorizontalScrollView) holder.getView(R.id.coupons_bg);
        couponsBg.setBackgroundColor(Utils.diyColor(bgColor));
        // The container and its items are built once; later binds only move the existing container
        // into the new scroll view.
        if (container == null) {
            container = new LinearLayout(context);
            container.setOrientation(LinearLayout.HORIZONTAL);
            container.setClipToPadding(false);
            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            container.setLayoutParams(params1);
            container.setPadding(Utils.dp2px(context, 10), 0, Utils.dp2px(context, 10), 0);
            container.setGravity(Gravity.CENTER_VERTICAL);
            if (itemViews.size() == 0) {
                for (int i = 0; i < coupons.size(); i++) {
                    CouponReceive couponReceive = coupons.get(i);
                    View item;
                    switch (couponStyle) {
                        case "1":
                            // Inflating with a null parent ignores the root's layout_ attributes,
                            // so the item takes the container's default wrap-content parameters
                            // when added.
                            item = LayoutInflater.from(context).inflate(R.layout.diy_coupons_item1, null);
                            break;
                        case "2":
                            item = LayoutInflater.from(context).inflate(R.layout.diy_coupons_item2, null);
                            break;
                        default:
                            item = LayoutInflater.from(context).inflate(R.layout.diy_coupons_item, null);
                            break;
                    }
                    LinearLayout couponsBgLl = (LinearLayout) item.findViewById(R.id.coupons_bg_ll);
                    View leftView = item.findViewById(R.id.left_view);
                    TextView moneyTv = (TextView) item.findViewById(R.id.money_tv);
                    TextView danweiTv = (TextView) item.findViewById(R.id.danwei_tv);
                    // Every item shows the account currency symbol; it is hidden further down for
                    // discount coupons.
                    danweiTv.setText(AccountManager2.getInstance().getCurrencySymbol());
                    TextView zheTv = (TextView) item.findViewById(R.id.zhe_tv);
                    TextView limitTv = (TextView) item.findViewById(R.id.limit_tv);
                    TextView clickTakeTv = (TextView) item.findViewById(R.id.click_take_tv);
                    // left_view is hidden on the first item only, so it appears between items and
                    // never before the first.
                    if (i == 0) {
                        leftView.setVisibility(View.GONE);
                    } else {
                        leftView.setVisibility(View.VISIBLE);
                    }
                    if (couponReceive.takeType == 3) {//已领取
                        couponsBgLl.setBackgroundResource(backgroundRes);
                        clickTakeTv.setText(R.string.yilingqu);
                        clickTakeTv.setTextColor(Utils.diyColor(takenColor));
                        limitTv.setTextColor(Utils.diyColor(takenColor));
                        GradientDrawable gradientDrawable = new GradientDrawable();
                        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
                        gradientDrawable.setCornerRadius(Utils.dp2px(context, 8));
                        gradientDrawable.setColor(Utils.diyColor(lightBgColor));
                        limitTv.setBackground(gradientDrawable);
                        danweiTv.setTextColor(Utils.diyColor(takenColor));
                        zheTv.setTextColor(Utils.diyColor(takenColor));
                        moneyTv.setTextColor(Utils.diyColor(takenColor));
                    } else {
                        // Any other takeType gets the claimable look from activeColor and
                        // unclaimedBgColor; the click listener below is attached either way.
                        couponsBgLl.setBackgroundResource(unclaimedBgRes);
                        clickTakeTv.setText(R.string.dianjilingqu);
                        clickTakeTv.setTextColor(Utils.diyColor(activeColor));
                        limitTv.setTextColor(Utils.diyColor(activeColor));
                        GradientDrawable gradientDrawable = new GradientDrawable();
                        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
                        gradientDrawable.setCornerRadius(Utils.dp2px(context, 8));
                        gradientDrawable.setColor(Utils.diyColor(unclaimedBgColor));
                        limitTv.setBackground(gradientDrawable);
                        danweiTv.setTextColor(Utils.diyColor(activeColor));
                        zheTv.setTextColor(Utils.diyColor(activeColor));
                        moneyTv.setTextColor(Utils.diyColor(activeColor));
                    }
                    if (couponReceive.couponsType.equalsIgnoreCase("2")) {//打折
                        danweiTv.setVisibility(View.GONE);
                        zheTv.setVisibility(View.VISIBLE);
                        // A discount is shown as ten times its value, computed with BigDecimal. A
                        // discount of 0.85 gives 8.5 and shows "8.5", while 0.8 gives 8.0, which
                        // equals its int 8, and shows "8".
                        double v = BigDecimal.valueOf(couponReceive.couponsDiscount).multiply(BigDecimal.TEN).doubleValue();
                        int vI = (int) v;
                        if (v == vI) {
                            moneyTv.setText(vI + "");
                        } else {
                            moneyTv.setText(v + "");
                        }
                    } else {
                        danweiTv.setVisibility(View.VISIBLE);
                        zheTv.setVisibility(View.GONE);
                        // Money coupons show the amount as stored, next to the currency symbol.
                        moneyTv.setText(couponReceive.couponsMoney + "");
                    }
                    limitTv.setText(couponReceive.couponsValue);
                    // The tag carries the coupon id, which onClick reads back by unboxing it to
                    // int.
                    item.setTag(couponReceive.id);
                    item.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int couponId = (int) v.getTag();
                            clickedView = v;
                            final View tapped = v;
                            // A new Handler per tap, bound to the UI thread that runs onClick; it
                            // puts back the tapped item and then forwards each message straight to
                            // the shared handler's dispatchMessage.
                            Handler replyHandler = new Handler() {
                                @Override
                                public void dispatchMessage(Message msg) {
                                    clickedView = tapped;
                                    handler.dispatchMessage(msg);
                                }
                            };
                            // Each tap sends a new request tagged REQUEST_TAKE_COUPON, the only
                            // code the shared handler acts on, with the store id of the current
                            // account.
                            new CouponHttpInterface2(context, replyHandler, REQUEST_TAKE_COUPON, AccountManager2.getInstance().getStoreIdString()).takeCoupon(couponId);
                        }
                    });
                    // Kept in itemViews so the non-empty check above skips inflation on later
                    // binds.
                    itemViews.add(item);
                    container.addView(item);
                }
            }
        }
        // HorizontalScrollView holds one direct child, so its old content is cleared and the
        // container is detached from any earlier parent before it is added; adding a view that
        // still has a parent throws.
        couponsBg.removeAllViews();
        if (container.getParent() != null) {
            ((ViewGroup) container.getParent()).removeView(container);
        }
        couponsBg.addView(container);
    }

}
