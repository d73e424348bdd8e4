/*
 * Shows the given coupons in a side panel two-thirds of the screen wide, lets the user pick at
 * most one, and reports the choice when the panel closes. The content view and its listeners are
 * built on the first show and reused after that. Each show wraps them in a new PopupWindow, dims
 * the activity, and on dismiss restores the activity and calls the listener. Selection state lives
 * in each coupon's isSelect field and in selectedCouponId.
 */
package com.obnovia.xunxin.cnt.qqcg.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.bean.ConfirmCoupon;
import app.util.SystemUtil;

import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.adapter.CouponAdapter;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class CouponsPopup extends PopupWindow {

    Activity activity;
    private View contentView;
    private PopupWindow popup;
    private ListView couponList;
    private List<ConfirmCoupon> coupons = new ArrayList<>();
    private CouponAdapter couponAdapter;
    private CouponSelectListener listener;
    /**
     * Keeps "-1" until some coupon is clicked. After that it holds the chosen id, or "" when the
     * last click deselected. The value persists across shows.
     */
    private String selectedCouponId = "-1";//-1 表示未作选择

    public interface  CouponSelectListener{
        public void onCouponSelected(String couponId);
    }

    public CouponsPopup(Activity activity, List<ConfirmCoupon> coupons, CouponSelectListener listener) { // 构造方法
        this.coupons = coupons;
        this.activity = activity;
        this.listener = listener;
    }

    public void show() {

        if (contentView == null) {

            contentView = LayoutInflater.from(activity).inflate(R.layout.confirm_coupons_popup, null);

            TextView usev = (TextView) contentView.findViewById(R.id.coupons_use_num_tv);
            // Filled only on the first show, with the coupon count at that moment.
            usev.setText(MessageFormat.format(activity.getString(R.string.kyyhqk_k), coupons.size()));
            RelativeLayout confirm = (RelativeLayout) contentView.findViewById(R.id.confirm_rl);
            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    popup.dismiss();
                }
            });

            couponList = (ListView) contentView.findViewById(R.id.coupons_list);

            if (coupons.size() == 0) {
                couponList.setVisibility(View.GONE);
            } else {
                couponList.setVisibility(View.VISIBLE);
            }

            couponAdapter = new CouponAdapter(activity, coupons);

            couponList.setAdapter(couponAdapter);
            couponList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // Clears every selected coupon and records whether the clicked one was among
                    // them. With id 7 selected, clicking 7 leaves nothing selected and the id
                    // becomes "". Clicking 9 instead clears 7, marks 9, and stores "9".
                    boolean isUsed = false;
                    for (int s= 0;s<coupons.size();s++)
                    {
                        if (coupons.get(s).isSelect==1)
                        {
                            if (coupons.get(i).id ==coupons.get(s).id)
                                isUsed = true;
                            coupons.get(s).isSelect =0;


                        }
                    }
                    if (isUsed){
                        selectedCouponId = "";//优惠卷反选，置空
                    } else {
                        coupons.get(i).isSelect = 1;
                        selectedCouponId = ""+coupons.get(i).id;

                    }
                    couponAdapter.setCoupons(coupons);   //把新的数组传递过去
                    couponAdapter.notifyDataSetChanged();
                }
            });
        }
        // On a screen 1080 px wide the panel is 720 px wide and full height, placed at the right
        // edge and centred vertically.
        int appScreenWidth = SystemUtil.getScreenSize(activity).x;
        popup = new PopupWindow(contentView,
                appScreenWidth * 2 / 3, ViewGroup.LayoutParams.FILL_PARENT, true);

        popup.setFocusable(true);
        popup.setOutsideTouchable(true);
        popup.setBackgroundDrawable(new ColorDrawable(0));
        popup.setAnimationStyle(R.style.anim_menu_rightbar);
        popup.showAtLocation(contentView, Gravity.RIGHT | Gravity.CENTER_VERTICAL, 0, 0);
        // The activity window drops to half alpha while the panel is open. The dismiss listener
        // sets it back to 1.
        setWindowAlpha(activity, 0.5f);

        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(activity, 1f);
                // The listener is skipped only while no coupon has been clicked. After a deselect
                // it receives "".
                if (listener!=null&&!selectedCouponId.equalsIgnoreCase("-1"))
                    listener.onCouponSelected(selectedCouponId);
            }
        });

    }

    public void setWindowAlpha(Activity mActivity, float f) {
        WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
        lp.alpha = f;
        mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        mActivity.getWindow().setAttributes(lp);
    }
}
