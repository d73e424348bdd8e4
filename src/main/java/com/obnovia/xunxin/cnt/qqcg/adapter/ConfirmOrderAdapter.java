/*
 * Builds an expandable order confirmation list where each group is an OrderBean for one store and
 * each child is a GoodsBean2 line in that order. getGroupView draws the store header and, when the
 * order's itemCount is 1 or 2, a pickup or delivery section with a time popup and a pickup point
 * picker. getChildView draws each goods line, or a gift row when the goods is hidden. The last
 * child of each group also carries the order-level rows: mj amount, coupons, balance, credit,
 * yhjm, note and totals. Taps on coupon, balance, credit and yhjm rows go to OnOptionClickListener
 * with a field key. The adapter writes note text, pickup notice, syncCount and selectedCouponId
 * straight into the shared OrderBeans and calls notifyDataSetChanged to redraw.
 */
package com.obnovia.xunxin.cnt.qqcg.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.XunXinApplication;
import com.obnovia.xunxin.cnt.qqcg.activity.GoodsDetailActivity;
import com.obnovia.xunxin.cnt.qqcg.util.SpanImgText;
import com.obnovia.xunxin.cnt.qqcg.view.DateTimePickerDialog;
import com.obnovia.xunxin.cnt.qqcg.view.PickupPopupWindow;
import app.bean.ConfirmCoupon;
import app.bean.GoodsBean2;
import app.bean.OrderBean;
import app.bean.PickupPoint;
import app.bean.PriceItem;
import app.session.AccountManager2;
import app.util.CommonUtil;
import app.util.StringUtils2;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class ConfirmOrderAdapter extends BaseExpandableListAdapter {
    /**
     * Starts as an empty list so both counts are zero before setGroups runs. setGroups replaces it
     * with the caller's own list.
     */
    private List<OrderBean> groups = new ArrayList<OrderBean>();
    public boolean expanded = false;
    /**
     * May be null. Every click handler checks it before forwarding, so with no listener those taps
     * do nothing.
     */
    private OnOptionClickListener optionListener;
    private Context context;
    boolean enabled;
    /**
     * Holds this adapter so anonymous listeners can call notifyDataSetChanged on it and hand it to
     * DateTimePickerDialog.
     */
    ConfirmOrderAdapter self;
    String shopId;
    /**
     * Set together with discountAmount by setCoupon.
     */
    String couponCode;
    private float discountAmount;
    /**
     * Static, so one value is shared by every instance of the adapter and by any outside code that
     * sets it.
     */
    public static boolean editMode;
    /**
     * Written by PositionTouchListener, both when it is built and on each finger lift, so they
     * hold the position of the last such listener touched or created.
     */
    int savedGroupIndex, savedChildIndex, savedItemIndex;
    /**
     * Set through setOnGoodsChangeListener.
     */
    OnGoodsChangeListener goodsChangeListener;


    /**
     * The context is cast to Activity when the pickup time, pickup point and discount popups open,
     * so it must be an Activity or those taps throw ClassCastException. enabled starts as true.
     */
    public ConfirmOrderAdapter(Context context, String shopId, OnOptionClickListener listener) {
        optionListener = listener;
        this.context = context;
        this.shopId = shopId;
        self = this;
        enabled = true;
    }


    @Override
    public int getGroupCount() {
        // One group per OrderBean in the current list.
        return groups.size();
    }


    @Override
    public int getChildrenCount(int groupPosition) {
        // getGoodsList must not be null for any group, because it is read directly here and in
        // getChild and getChildView.
        return groups.get(groupPosition).getGoodsList().size();
    }


    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }


    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Returns the same goods object that getChildView casts to GoodsBean2.
        return groups.get(groupPosition).getGoodsList()
                .get(childPosition);
    }


    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions. hasStableIds returns false, so the list does not rely on them
        // after data changes.
        return groupPosition;
    }


    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The child id is the child position alone, so children in different groups share ids.
        // This is allowed because ids are not declared stable.
        return childPosition;
    }


    @Override
    public boolean hasStableIds() {
        return false;
    }


    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }




    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {

        final GroupViewHolder holder;
        final OrderBean store;
        if (null == convertView) {
            holder = new GroupViewHolder();
            // Inflates against the parent for layout params but does not attach, because the list
            // view attaches the row itself.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_confrim_order_group, parent, false);
            holder.storeNameText = (TextView) convertView.findViewById(R.id.tv_store_name);
            holder.storeIcon = (ImageView) convertView.findViewById(R.id.iv_store_icon);

            holder.pickupLayout = (LinearLayout) convertView.findViewById(R.id.pickup_ll);
            holder.pickupTimeRow = (RelativeLayout) convertView.findViewById(R.id.pickup_time_rl);
            holder.pickupTimeText = (TextView) convertView.findViewById(R.id.pickup_time_tv);
            holder.pickupNameText = (TextView) convertView.findViewById(R.id.pickup_name_tv);
            holder.selfPickupTitleText = (TextView) convertView.findViewById(R.id.ztsj_title);
            holder.changeStoreTitleText = (TextView) convertView.findViewById(R.id.qhztmd_title);
            holder.pickupAddressText = (TextView) convertView.findViewById(R.id.pickup_address_tv);
            holder.pickupTelIcon = (ImageView) convertView.findViewById(R.id.pickup_tel_iv);
            holder.switchPickupRow = (RelativeLayout) convertView.findViewById(R.id.switch_pickup_rl);
            // The holder is stored as the view tag so a recycled view skips every findViewById
            // lookup.
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }

        // If the list was replaced by a shorter one before this call, the recycled view is
        // returned without being bound rather than reading past the end.
        if (groups.size() <= groupPosition) {
            return convertView;
        }
        store = groups.get(groupPosition);
        holder.storeNameText.setText(store.getShopTitle());
        // Only an empty string shows the placeholder. Any other value, including null, goes to
        // ImageLoader.
        if ("".equals(store.getShopImage()))
            holder.storeIcon.setImageResource(R.drawable.empty_store);
        else
            ImageLoader.getInstance().displayImage(store.getShopImage(), holder.storeIcon, XunXinApplication.getSmallRoundOptions());

        // itemCount 1 and 2 pick two different pairs of title strings for the same pickup section.
        // Any other value hides the whole section.
        if (store.itemCount == 1 || store.itemCount == 2) {
            if (store.itemCount == 1) {
                holder.selfPickupTitleText.setText(R.string.zitishijian);
                holder.changeStoreTitleText.setText(R.string.qhztmd);
            } else {
                holder.selfPickupTitleText.setText(R.string.peisongshijian);
                holder.changeStoreTitleText.setText(R.string.qihuanpeisongmendian);
            }
            holder.pickupLayout.setVisibility(View.VISIBLE);
            holder.pickupTimeText.setText(store.getPickupNotice());
            // When the channel type is 5 the time row is hidden and no new click listener is set
            // on it.
            if (AccountManager2.getInstance().getChannelType() == 5) {
                holder.pickupTimeRow.setVisibility(View.GONE);
            } else {
                holder.pickupTimeRow.setVisibility(View.VISIBLE);
                // A new listener is made on each bind so it captures this bind's groupPosition,
                // not the one a recycled view had before.
                holder.pickupTimeRow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showPickupTimePopup(groupPosition);
                    }
                });
            }
            // With no selected point, the name and address are cleared and the tel listener is
            // removed. This stops a recycled view from dialling the previous store's number.
            if (store.getSelectedPickupPoint() != null) {
                holder.pickupNameText.setText(store.getSelectedPickupPoint().pickName);
                holder.pickupAddressText.setText(store.getSelectedPickupPoint().pickAddress);
                holder.pickupTelIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // linkTel is read at click time, so it uses the current selected pickup point
                        // rather than the one present at bind.
                        Intent phoneIntent = new Intent("android.intent.action.VIEW", Uri.parse("tel:" + store.getSelectedPickupPoint().linkTel));
                        context.startActivity(phoneIntent);
                    }
                });
            } else {
                holder.pickupNameText.setText("");
                holder.pickupAddressText.setText("");
                holder.pickupTelIcon.setOnClickListener(null);
            }
            // The same channel type check as the time row also hides the switch row for channel
            // type 5.
            if (AccountManager2.getInstance().getChannelType() == 5) {
                holder.switchPickupRow.setVisibility(View.GONE);
            } else {
                holder.switchPickupRow.setVisibility(View.VISIBLE);
                holder.switchPickupRow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The picker lists this store's pickup points. Its callback updates only
                        // this holder's views and replaces the tel listener. It does not itself
                        // store the point in the order, so the next rebind shows whatever
                        // getSelectedPickupPoint returns.
                        new PickupPopupWindow((Activity) context, store.getPickupPoints(), new PickupPopupWindow.OnPickupSelectedListener() {
                            @Override
                            public void onSelected(final PickupPoint point) {
                                holder.pickupNameText.setText(point.pickName);
                                holder.pickupAddressText.setText(point.pickAddress);
                                holder.pickupTelIcon.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Captures the chosen point, so the phone link dials that
                                        // point's linkTel until the row is bound again.
                                        Intent phoneIntent = new Intent("android.intent.action.VIEW", Uri.parse("tel:" + point.linkTel));
                                        context.startActivity(phoneIntent);
                                    }
                                });
                            }
                        }).show();
                    }
                });
            }
        } else {
            holder.pickupLayout.setVisibility(View.GONE);
        }

        return convertView;
    }


    @Override
    public View getChildView(final int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        final ChildViewHolder holder;
        if (null == convertView) {
            holder = new ChildViewHolder();
            // Child rows use a separate layout, and every child row holds the full set of
            // order-level rows, hidden or shown per position below.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_confirm_order_item, parent, false);
            holder.goodsTopView = convertView.findViewById(R.id.goods_top_view);
            holder.goodsIcon = (ImageView) convertView.findViewById(R.id.iv_goods_icon);
            holder.goodsItemNumText = (TextView) convertView.findViewById(R.id.tv_goods_item_num);
            holder.goodsDescText = (TextView) convertView.findViewById(R.id.tv_goods_desc);
            holder.goodsSpecsText = (TextView) convertView.findViewById(R.id.tv_goods_specs);
            holder.goodsPriceText = (TextView) convertView.findViewById(R.id.tv_goods_price);
            holder.couponLabelText = (TextView) convertView.findViewById(R.id.tv_coupon);

            holder.hotSaleIcon = (ImageView) convertView.findViewById(R.id.hot_sale);
            holder.lowerPriceIcon = (ImageView) convertView.findViewById(R.id.lower_price);
            holder.rushIcon = (ImageView) convertView.findViewById(R.id.rush_to_purchase);
            holder.abroadIcon = (ImageView) convertView.findViewById(R.id.is_abroad);

            holder.mjRow = (RelativeLayout) convertView.findViewById(R.id.mj_rl);
            holder.mjPriceText = (TextView) convertView.findViewById(R.id.mj_price_tv);
            holder.couponRow = (RelativeLayout) convertView.findViewById(R.id.rl_coupon);
            holder.selectedCouponCountText = (TextView) convertView.findViewById(R.id.yixuan_num_tv);
            // couponLabelText and couponValueText are both looked up from tv_coupon, so they refer
            // to the same view.
            holder.couponValueText = (TextView) convertView.findViewById(R.id.tv_coupon);
            holder.storeBalanceRow = (RelativeLayout) convertView.findViewById(R.id.store_balance_rl);
            holder.storeBalanceText = (TextView) convertView.findViewById(R.id.store_balance_tv);
            holder.storeBalanceInput = (EditText) convertView.findViewById(R.id.store_balance_et);
            holder.storeCreditRow = (RelativeLayout) convertView.findViewById(R.id.store_credit_rl);
            holder.storeCreditText = (TextView) convertView.findViewById(R.id.store_credit_tv);
            holder.storeCreditIcon = (ImageView) convertView.findViewById(R.id.store_credit_iv);
            holder.storeCreditInput = (EditText) convertView.findViewById(R.id.store_credit_et);
            holder.storeYhjmRow = (RelativeLayout) convertView.findViewById(R.id.store_yhjm_rl);
            holder.storeYhjmText = (TextView) convertView.findViewById(R.id.store_yhjm_tv);
            holder.storeYhjmInput = (EditText) convertView.findViewById(R.id.store_yhjm_et);
            holder.leaveMessageRow = (LinearLayout) convertView.findViewById(R.id.rl_leave_message);
            holder.leaveMessageInput = (EditText) convertView.findViewById(R.id.et_leave_message);
            holder.totalRow = (RelativeLayout) convertView.findViewById(R.id.rl_total);
            holder.goodsNumText = (TextView) convertView.findViewById(R.id.tv_goods_num);
            holder.totalPriceText = (TextView) convertView.findViewById(R.id.tv_price);
            holder.freightText = (TextView) convertView.findViewById(R.id.freight_tv);

            holder.goodsInfoRow = (RelativeLayout) convertView.findViewById(R.id.rl_goods_info);
            holder.sendGoodsRow = (RelativeLayout) convertView.findViewById(R.id.send_goods_rl);
            holder.sendGoodsIcon = (ImageView) convertView.findViewById(R.id.send_goods_icon_iv);
            holder.sendGoodsNameText = (TextView) convertView.findViewById(R.id.send_goods_name_tv);
            holder.sendGoodsNumText = (TextView) convertView.findViewById(R.id.send_goods_num_tv);

            // The holder stays with the view across recycling, and so does the note watcher stored
            // in it.
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }




        // The top view is shown only above the first goods of each store, so it separates one
        // store's block from the next.
        if (childPosition == 0) {
            holder.goodsTopView.setVisibility(View.VISIBLE);
        } else {
            holder.goodsTopView.setVisibility(View.GONE);
        }
        final GoodsBean2 gb = (GoodsBean2) groups.get(groupPosition).getGoodsList().get(childPosition);
         /*赠品*/
        if (gb.hidden == true){
            // A hidden goods swaps the normal info row for the gift row. Both rows live in the
            // same view, so each branch sets both visibilities.
            holder.sendGoodsRow.setVisibility(View.VISIBLE);
            holder.goodsInfoRow.setVisibility(View.GONE);
            // The gift prefix, goods name and spec name are joined with no separator between name
            // and spec.
            holder.sendGoodsNameText.setText(context.getString(R.string.kzengpingk)+"  "+gb.goodsName+gb.getSpecName());
            // getCustomTitle is used as the image URL. A null or empty value shows the placeholder
            // drawable instead.
            if (!StringUtils2.isEmptyOrNull(gb.getCustomTitle()))
                ImageLoader.getInstance().displayImage(gb.getCustomTitle(), holder.sendGoodsIcon, XunXinApplication.getDelayedGoodsOptions());
                else holder.sendGoodsIcon.setImageResource(R.drawable.commom_goods);
            // The quantity is shown through formatFloatThreePlaces, the same formatter the normal
            // goods row uses.
            holder.sendGoodsNumText.setText("x "+StringUtils2.formatFloatThreePlaces(gb.gouNum));
        }else {
            holder.sendGoodsRow.setVisibility(View.GONE);
            holder.goodsInfoRow.setVisibility(View.VISIBLE);
            if (!StringUtils2.isEmptyOrNull(gb.getCustomTitle()))
                ImageLoader.getInstance().displayImage(gb.getCustomTitle(), holder.goodsIcon, XunXinApplication.getDelayedGoodsOptions());
            else holder.goodsIcon.setImageResource(R.drawable.commom_goods);
            // The price is added as-is after the currency symbol, with no rounding or padding.
            holder.goodsPriceText.setText(AccountManager2.getInstance().getCurrencySymbol() + gb.price);
            // Reads the same list element as gb, so goodsDesc is gb's own description.
            final String goodsDesc = ((GoodsBean2) groups.get(groupPosition).getGoodsList().get(childPosition)).goodsDesc;
            holder.goodsDescText.setText(goodsDesc);
            holder.goodsSpecsText.setText(gb.getSpecName());
            if (gb.isHot == 1) {//1: HOT
                holder.hotSaleIcon.setVisibility(View.VISIBLE);
            }else {
                holder.hotSaleIcon.setVisibility(View.GONE);
            }
            if (gb.isAbroad == 1) {// 1: abroad
                holder.abroadIcon.setVisibility(View.VISIBLE);
            }else {
                holder.abroadIcon.setVisibility(View.GONE);
            }
            // state 1 or 2 shows the lower-price icon, and state 2 also shows the rush icon. So
            // state 2 shows both icons and every other state shows neither.
            if (gb.state == 1 || gb.state == 2) {
                holder.lowerPriceIcon.setVisibility(View.VISIBLE);
            } else {
                holder.lowerPriceIcon.setVisibility(View.GONE);
            }
            if (gb.state == 2) {
                holder.rushIcon.setVisibility(View.VISIBLE);
            } else {
                holder.rushIcon.setVisibility(View.GONE);
            }

            // Unit text is added only when unit control is "1" and the unit name is non-empty and
            // not the one literal excluded here. The empty check also makes charAt(0) safe.
            if (AccountManager2.getInstance().getGoodsUnitCtrl().equals("1") && !TextUtils.isEmpty(gb.goodsUnitsName) && !gb.goodsUnitsName.equals("件")) {  //显示多单位文字
                // A unit name that starts with a digit gets an extra " x " separator. For example,
                // "12pcs" gives "x <qty> x 12pcs", while "box" gives "x <qty>box".
                if(StringUtils2.isNumeric(String.valueOf(gb.goodsUnitsName.charAt(0))))
                    holder.goodsItemNumText.setText("x " + StringUtils2.formatFloatThreePlaces(gb.gouNum) + " x " + gb.goodsUnitsName);
                else
                    holder.goodsItemNumText.setText("x " + StringUtils2.formatFloatThreePlaces(gb.gouNum) + gb.goodsUnitsName);
            } else {
                holder.goodsItemNumText.setText("x " + StringUtils2.formatFloatThreePlaces(gb.gouNum));
            }
        }

        // Only the last child of a group draws the order-level rows. The else branch hides them
        // all so a recycled last-child view does not show them in the middle of a list.
        if (groups.get(groupPosition).getGoodsList().size() == childPosition + 1) {
            final OrderBean order = groups.get(groupPosition);
            // status must be numeric text when non-empty, because Double.valueOf throws
            // NumberFormatException otherwise. A value of zero or below hides the row.
            if (!StringUtils2.isEmptyOrNull(order.status) && Double.valueOf(order.status) > 0) {
                holder.mjRow.setVisibility(View.VISIBLE);
                holder.mjPriceText.setText(AccountManager2.getInstance().getCurrencySymbol() + order.status);
            } else {
                holder.mjRow.setVisibility(View.GONE);
            }
            if (order.getConfirmCoupons().size() > 0) {
                holder.couponRow.setVisibility(View.VISIBLE);
                ArrayList<ConfirmCoupon> coupons = order.getConfirmCoupons();
                int count = 0;//选中的数量
                // Counts the selected coupons and writes the id of the selected coupon into
                // order.selectedCouponId, so binding also changes the model. The loop does not stop
                // at the first match: with coupons 7 and 9 both selected, selectedCouponId ends as
                // "9" and count is 2.
                for (int i = 0; i < coupons.size(); i++) {
                    ConfirmCoupon irc = coupons.get(i);
                    if (irc.isSelect == 1) {
                        count++;
                        order.selectedCouponId = irc.id + "";
                    }
                }
                // The count from the loop fills the selected-count text through MessageFormat.
                holder.selectedCouponCountText.setText(MessageFormat.format(context.getString(R.string.yixuan_zhang), count));
                // With nothing selected, show the grey hint text. Otherwise show the saved
                // selectedCouponExmoney as a negative amount in the darker colour.
                if (count == 0) {
                    holder.couponValueText.setText(R.string.qxzyhq);
                    holder.couponValueText.setTextColor(Color.rgb(176, 176, 176));
                } else {
                    holder.couponValueText.setText("-" + AccountManager2.getInstance().getCurrencySymbol() + order.selectedCouponExmoney);
                    holder.couponValueText.setTextColor(Color.rgb(50, 50, 50));
                }
                // Forwards the tap with key "coupons". The listener is expected to change the
                // coupons and redraw.
                holder.couponRow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (optionListener != null) {
                            optionListener.onOptionClick(groupPosition, "coupons");
                        }
                    }
                });
            } else {
                holder.couponRow.setVisibility(View.GONE);
            }
            // source must not be null. Exactly "1", in any letter case, shows the balance row.
            if (order.source.equalsIgnoreCase("1")) {
                holder.storeBalanceRow.setVisibility(View.VISIBLE);
                // The balance label is filled from tradeNo and the currency unit, and the input
                // shows order.unit.
                holder.storeBalanceText.setText(MessageFormat.format(context.getString(R.string.gong__), order.tradeNo, AccountManager2.getInstance().getCurrencyUnit()));
                holder.storeBalanceInput.setText(order.unit);
                // Taps on the input are forwarded with key "balance" instead of being handled
                // here.
                holder.storeBalanceInput.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (optionListener != null) {
                            optionListener.onOptionClick(groupPosition, "balance");
                        }
                    }
                });
            } else {
                holder.storeBalanceRow.setVisibility(View.GONE);
            }
            // storeName equal to "1" shows the credit row, whose label combines shopName and tax.
            if (order.storeName.equalsIgnoreCase("1")) {
                holder.storeCreditRow.setVisibility(View.VISIBLE);
                holder.storeCreditText.setText(MessageFormat.format(context.getString(R.string.gong_jifen), order.shopName, order.tax));
                // The info icon opens the discount popup for order.info. That popup reads info
                // without a null check, so info must be set whenever this row shows.
                holder.storeCreditIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showDiscountPopup(order.info);
                    }
                });
                holder.storeCreditInput.setText(order.discount);
                // Taps on the credit input are forwarded with key "credit".
                holder.storeCreditInput.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (optionListener != null) {
                            optionListener.onOptionClick(groupPosition, "credit");
                        }
                    }
                });
            } else {
                holder.storeCreditRow.setVisibility(View.GONE);
            }
            // address equal to "1" shows the yhjm row. order.phone supplies the maximum amount and
            // contactName fills the input.
            if (order.address.equalsIgnoreCase("1")) {
                holder.storeYhjmRow.setVisibility(View.VISIBLE);
                holder.storeYhjmText.setText(MessageFormat.format(context.getString(R.string.zuidakejianmian_), AccountManager2.getInstance().getCurrencySymbol() + order.phone));
                holder.storeYhjmInput.setText(order.contactName);
                // Taps on the yhjm input are forwarded with key "yhjm".
                holder.storeYhjmInput.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (optionListener != null) {
                            optionListener.onOptionClick(groupPosition, "yhjm");
                        }
                    }
                });
            } else {
                holder.storeYhjmRow.setVisibility(View.GONE);
            }

            holder.leaveMessageRow.setVisibility(View.VISIBLE);
            // Tag the field with this order before setting its text. The watcher added on the
            // first bind stays attached to a recycled view and writes into whatever order the
            // tag holds. With the tag set first, the setText below makes it write the new
            // order's own text back to it, not into the previous order.
            holder.leaveMessageInput.setTag(order);
            // Focus is cleared before the text is replaced, so a field recycled from another row
            // does not keep focus or the keyboard.
            holder.leaveMessageInput.clearFocus();
            // On a rebind the watcher already exists, so this setText also fires it. A null
            // delivery time is therefore written back into the order as "".
            if (!StringUtils2.isEmptyOrNull(order.getDeliveryTime())){
                holder.leaveMessageInput.setText(order.getDeliveryTime());
            }else holder.leaveMessageInput.setText("");
            // One watcher is added on the first bind of this view. It reads the order from the tag at each
            // keystroke rather than capturing it, so the typed note always lands in the order the
            // row currently shows.
            if (holder.leaveMessageWatcher == null) holder.leaveMessageInput.addTextChangedListener(holder.leaveMessageWatcher = new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                     ((OrderBean) holder.leaveMessageInput.getTag()).setDeliveryTime(s.toString());
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            // The totals row reads order.total as the goods count, payType as the total price and
            // note as the freight amount.
            holder.totalRow.setVisibility(View.VISIBLE);
            holder.goodsNumText.setText(MessageFormat.format(context.getString(R.string.gong_jianshangpin), order.total));
            holder.totalPriceText.setText(AccountManager2.getInstance().getCurrencySymbol() + order.payType);
            holder.freightText.setText(MessageFormat.format(context.getString(R.string.khyf__k), AccountManager2.getInstance().getCurrencySymbol(), order.note));
        } else {
            // Rows that are not the last in their group hide every order-level row.
            holder.mjRow.setVisibility(View.GONE);
            holder.couponRow.setVisibility(View.GONE);
            holder.storeBalanceRow.setVisibility(View.GONE);
            holder.storeCreditRow.setVisibility(View.GONE);
            holder.storeYhjmRow.setVisibility(View.GONE);
            holder.leaveMessageRow.setVisibility(View.GONE);
            holder.totalRow.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Inner class that caches the store header and pickup views of one group row.
     */
    class GroupViewHolder {
        TextView storeNameText;
        ImageView storeIcon;
        public LinearLayout pickupLayout;
        public RelativeLayout pickupTimeRow;
        public TextView pickupTimeText;
        public TextView pickupNameText;
        public TextView selfPickupTitleText;
        public TextView changeStoreTitleText;
        public TextView pickupAddressText;
        public ImageView pickupTelIcon;
        public RelativeLayout switchPickupRow;
    }

    /**
     * leaveMessageWatcher is non-null once a watcher has been added to leaveMessageInput, which
     * keeps the field from gaining a second watcher when the view is recycled.
     */
    static class ChildViewHolder {
        public View goodsTopView;
        RelativeLayout mjRow;
        public TextView storeBalanceText;
        public EditText storeBalanceInput;
        public TextView storeCreditText;
        public TextView storeYhjmText;
        public ImageView storeCreditIcon;
        public EditText storeCreditInput;
        public EditText storeYhjmInput;
        public TextView mjPriceText;
        public TextView freightText;
        public TextView selectedCouponCountText;
        public TextView couponValueText;
        RelativeLayout storeYhjmRow;
        RelativeLayout sendGoodsRow;
        RelativeLayout goodsInfoRow;
        TextView goodsDescText;
        TextView goodsSpecsText;
        TextView goodsPriceText;
        TextView couponLabelText;
        TextView totalPriceText;
        TextView goodsNumText;
        TextView goodsItemNumText;
        TextView sendGoodsNameText;
        TextView sendGoodsNumText;
        EditText leaveMessageInput;
        TextWatcher leaveMessageWatcher;
        ImageView goodsIcon;
        ImageView hotSaleIcon;
        ImageView abroadIcon;
        ImageView lowerPriceIcon;
        ImageView rushIcon;
        ImageView sendGoodsIcon;
        SpanImgText richTextView;
        LinearLayout leaveMessageRow;
        RelativeLayout couponRow;
        RelativeLayout totalRow;
        RelativeLayout storeBalanceRow;
        RelativeLayout storeCreditRow;
    }

    /**
     * optionField is one of "coupons", "balance", "credit" or "yhjm". groupPosition is the group
     * whose last child row was tapped.
     */
    public interface OnOptionClickListener {
        public void onOptionClick(int groupPosition, String optionField);
    }

    /**
     * The list is kept by reference, not copied. Binding and the popups write back into these
     * OrderBeans (note text, pickup notice, syncCount, selectedCouponId), and getGroups returns this
     * same list.
     */
    public void setGroups(List<OrderBean> groups) {
        this.groups = groups;
        this.notifyDataSetChanged();
    }

    public void setCoupon(String code, float amount) {
        // Stores the code and amount, then redraws the list.
        couponCode = code;
        discountAmount = amount;
        this.notifyDataSetChanged();
    }

    public List<OrderBean> getGroups() {
        // Returns the same list passed to setGroups, including every change binding and the popups
        // have written into it.
        return groups;
    }

    public String formatPrice(double price) {
        // Negative prices return "0" with no decimals. Other prices get two decimals, so 2 gives
        // "2.00" and 3.456 gives "3.46".
        if (price < 0) return "0";
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        return decimalFormat.format(price);
    }

    public void openGoodsDetail(View v, int groupPosition, int childPosition) {
        // Only a null list is checked. The positions must be in range and the goods must be
        // Serializable, or the cast below throws ClassCastException.
        if (groups == null)
            return;
        Bundle extras = new Bundle();
        Serializable bean = (Serializable) groups.get(groupPosition).getGoodsList().get(childPosition);
        // The detail screen receives the goods object under the key "goodsBean".
        extras.putSerializable("goodsBean", bean);
        Intent intent = new Intent();
        intent.putExtras(extras);
        intent.setClass(context, GoodsDetailActivity.class);
        context.startActivity(intent);
    }

    /**
     * Records a group, child and item position into the adapter's shared saved fields.
     */
    class PositionTouchListener implements View.OnTouchListener {
        int groupIndex;
        int childIndex;
        int itemIndex;

        public PositionTouchListener(int groupPosition, int childPosition, int index) {
            groupIndex = groupPosition;
            childIndex = childPosition;
            itemIndex = index;
            // The constructor already writes the shared fields, so the most recently built
            // listener's position is saved even before any touch.
            savedChildIndex = childPosition;
            savedGroupIndex = groupPosition;
            savedItemIndex = index;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Saving again on finger lift restores this row's position after other listeners have
            // overwritten the shared fields.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                savedChildIndex = childIndex;
                savedGroupIndex = groupIndex;
                savedItemIndex = itemIndex;
            }
            // Returns false so the touch still reaches the view's own click and focus handling.
            return false;
        }
    }

    public interface OnGoodsChangeListener {
        /**
         * Reports a changed goods item together with its position.
         */
        public void onItemChanged(GoodsBean2 item, int position);
    }

    public void setOnGoodsChangeListener(OnGoodsChangeListener listener) {
        // Replaces any earlier listener. Passing null clears it.
        goodsChangeListener = listener;
    }

    public interface OnOrderFieldListener {
        /**
         * onFieldChanged carries a field key and its new text value, and onToggled carries a
         * checked state.
         */
        public void onFieldChanged(String field, String value);

        public void onToggled(boolean checked);
    }

    /**
     * 配送时间弹框
     **/
    private void showPickupTimePopup(final int groupPosition) {
        // isSelect is one-hot over the three options and starts on the first. The layout's own
        // drawables supply the first option's look, so only the preselect cases below change
        // images.
        final int[] isSelect = new int[]{1, 0,0};
        View popView = LayoutInflater.from(context).inflate(R.layout.popup_sellect_pickup_time, null);//获取popWindow
        final PopupWindow mpopupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);  //创建一个PopuWidow对象
        final ImageView iv1 = (ImageView) popView.findViewById(R.id.pickup_sellect_time_iv1);
        final ImageView iv2 = (ImageView) popView.findViewById(R.id.pickup_sellect_time_iv2);
        final ImageView iv3 = (ImageView) popView.findViewById(R.id.pickup_sellect_time_iv3);
        // syncCount 1 preselects the second option and 2 the third. Any other value keeps the
        // first.
        if(groups.get(groupPosition).getSyncCount() == 1){
            iv1.setBackgroundResource(R.drawable.pickup_time_sellect_n);
            iv2.setBackgroundResource(R.drawable.pickup_time_sellect_s);
            isSelect[0]=0;
            isSelect[1]=1;
            isSelect[2]=0;
        }else if(groups.get(groupPosition).getSyncCount() == 2){
            iv1.setBackgroundResource(R.drawable.pickup_time_sellect_n);
            iv3.setBackgroundResource(R.drawable.pickup_time_sellect_s);
            isSelect[0]=0;
            isSelect[1]=0;
            isSelect[2]=1;
        }
        RelativeLayout rl1 = (RelativeLayout) popView.findViewById(R.id.pickup_sellect_time_rl1);
        RelativeLayout rl2 = (RelativeLayout) popView.findViewById(R.id.pickup_sellect_time_rl2);
        RelativeLayout rl3 = (RelativeLayout) popView.findViewById(R.id.pickup_sellect_time_rl3);
        rl1.setOnClickListener(new View.OnClickListener() {   //选中30分钟
            @Override
            public void onClick(View v) {
                iv1.setBackgroundResource(R.drawable.pickup_time_sellect_s);
                iv2.setBackgroundResource(R.drawable.pickup_time_sellect_n);
                iv3.setBackgroundResource(R.drawable.pickup_time_sellect_n);
                isSelect[0]=1;
                isSelect[1]=0;
                isSelect[2]=0;
            }
        });
        rl2.setOnClickListener(new View.OnClickListener() {   //选中60分钟
            @Override
            public void onClick(View v) {
                iv1.setBackgroundResource(R.drawable.pickup_time_sellect_n);
                iv2.setBackgroundResource(R.drawable.pickup_time_sellect_s);
                iv3.setBackgroundResource(R.drawable.pickup_time_sellect_n);
                isSelect[0]=0;
                isSelect[1]=1;
                isSelect[2]=0;
            }
        });
        rl3.setOnClickListener(new View.OnClickListener() {   //选中自选时间
            @Override
            public void onClick(View v) {
                iv1.setBackgroundResource(R.drawable.pickup_time_sellect_n);
                iv2.setBackgroundResource(R.drawable.pickup_time_sellect_n);
                iv3.setBackgroundResource(R.drawable.pickup_time_sellect_s);
                isSelect[0]=0;
                isSelect[1]=0;
                isSelect[2]=1;
            }
        });
        RelativeLayout qxRL = (RelativeLayout) popView.findViewById(R.id.quxiao_rl);  //取消
        RelativeLayout qrRL = (RelativeLayout) popView.findViewById(R.id.queren_rl);  //确认
        qxRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mpopupWindow.dismiss();
            }
        });
        qrRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Picks the first index set to 1, which is 0 if none is set.
                int selectNum=0;
                for(int i=0;i <isSelect.length;i++){
                    if(isSelect[i]==1){
                        selectNum =i;
                        break;
                    }
                }
                // Options 0 and 1 store a fixed notice string and their index as syncCount, then
                // redraw. Option 2 hands the order and this adapter to DateTimePickerDialog and
                // sets nothing here.
                if(selectNum==0){
                    groups.get(groupPosition).setPickupNotice(context.getString(R.string._30fzzhtq));
                    groups.get(groupPosition).setSyncCount(selectNum);
                    self.notifyDataSetChanged();
                }else if(selectNum==1){
                    groups.get(groupPosition).setPickupNotice(context.getString(R.string._60fzzhtq));
                    groups.get(groupPosition).setSyncCount(selectNum);
                    self.notifyDataSetChanged();
                }else if(selectNum==2){
                    // The old notice is passed only when syncCount is already 2. Otherwise a fixed
                    // notice from option 0 or 1 would be handed to the date picker as its starting
                    // value.
                    String notice = groups.get(groupPosition).getSyncCount()  == 2?groups.get(groupPosition).getPickupNotice():"";
                    new DateTimePickerDialog((Activity) context, notice).showDateTimeDialogForOrder(groups.get(groupPosition),self);
                }
                // Dismissing in every case runs the dismiss listener, which restores the window
                // alpha.
                mpopupWindow.dismiss();
            }
        });
        // A background drawable is set because PopupWindow needs one for outside touches to
        // dismiss it on older Android versions.
        mpopupWindow.setBackgroundDrawable(new ColorDrawable());
        // The activity window is dimmed before showing. Every way of closing the popup ends in
        // onDismiss, which sets the alpha back to 1.
        setWindowAlpha((Activity) context, 0.5f);    //设置屏幕透明度
        mpopupWindow.setFocusable(true);// 设置PopupWindow可获得焦点
        mpopupWindow.setOutsideTouchable(true); //点击外部取消PopupWindow
        mpopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha((Activity) context, 1f); //恢复屏幕透明度
            }
        });
        // popView serves only as the token for the window. The popup is centred on the screen.
        mpopupWindow.showAtLocation(popView, Gravity.CENTER, 0, 0);
    }

    /**
     * 显示折扣说明
     **/
    private void showDiscountPopup(PriceItem item) {
        // Lays out three numbered lines built from the PriceItem's label, discount percent and
        // rate, together with the currency unit.
        View popView = LayoutInflater.from(context).inflate(R.layout.popupwindow_instruction, null);//获取popWindow
        final PopupWindow mpopupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);  //创建一个PopuWidow对象
        TextView limitMoney = (TextView) popView.findViewById(R.id.limit_money);
        TextView mostUseMoney = (TextView) popView.findViewById(R.id.most_use_money);
        TextView scoreToMoney = (TextView) popView.findViewById(R.id.score_to_money);
        limitMoney.setText("1、" + MessageFormat.format(context.getString(R.string.ddjedy_yh), item.getLabel(), AccountManager2.getInstance().getCurrencyUnit()));
        // getDiscountPercent is followed by a literal percent sign, so a value of 30 shows as
        // "30%".
        mostUseMoney.setText("2、" + MessageFormat.format(context.getResources().getString(R.string.jfzdkdyddyfjed), item.getDiscountPercent() + "%"));
        scoreToMoney.setText("3、" + MessageFormat.format(context.getString(R.string._jfdyy), item.getRate(), AccountManager2.getInstance().getCurrencyUnit()));
        TextView confirm = (TextView) popView.findViewById(R.id.tv_confirm);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mpopupWindow.dismiss();
            }
        });
        // Uses the same background, dimming, focus and outside-touch setup as the pickup time
        // popup, with alpha restored on dismiss.
        mpopupWindow.setBackgroundDrawable(new ColorDrawable());
        setWindowAlpha((Activity) context, 0.5f);    //设置屏幕透明度
        mpopupWindow.setFocusable(true);// 设置PopupWindow可获得焦点
        mpopupWindow.setOutsideTouchable(true); //点击外部取消PopupWindow
        mpopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha((Activity) context, 1f); //恢复屏幕透明度
            }
        });
        mpopupWindow.showAtLocation(popView, Gravity.CENTER, 0, 0);
    }

    public void setWindowAlpha(Activity activity, float alpha) {  //设置屏幕透明度
        // This changes the alpha of the whole activity window. The popup is a separate window, so
        // it stays fully visible while the window behind it fades.
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = alpha;
        // The dim-behind flag is added on each call and is not cleared when the alpha is set back
        // to 1.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        activity.getWindow().setAttributes(lp);
    }
}
