/*
 * Bottom-anchored popup that lists coupons through CouponListAdapter and dims the host activity
 * while it is open. show inflates the layout and wires the adapter and confirm button only on the
 * first call, but builds a new PopupWindow on every call. The window is dimmed to half opacity
 * when shown and set back to full opacity by the dismiss listener.
 */
package com.obnovia.xunxin.cnt.qqcg.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import app.util.SystemUtil;
import app.bean.Coupon;
import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.adapter.CouponListAdapter;

import java.util.ArrayList;
import java.util.List;

public class CouponsPopup2 extends PopupWindow{
	private View contentView = null;
	/**
	 * The popup actually displayed; this class never shows itself, and the confirm click dismisses
	 * whichever window the latest show call assigned here.
	 */
	private PopupWindow popupWindow;
	private ImageView imageView;


	private ListView couponsList;

	private CouponListAdapter couponAdapter;

	private List<Coupon> coupons = new ArrayList<Coupon>();

	private RelativeLayout confirmLayout;

	Activity activity = null;
	
	public CouponsPopup2(Activity act, List<Coupon> coupons){
		this.coupons = coupons;
		this.activity = act;
		
	}

	public void show(){
		// The inflated view and adapter are kept across calls, so a later show reuses the same
		// list instead of inflating again.
		if(contentView == null){
			LayoutInflater inflater = LayoutInflater.from(activity);
			contentView = inflater.inflate(R.layout.coupons_list_popup, null);
			couponsList = (ListView) contentView.findViewById(R.id.coupons_list);
			couponAdapter = new CouponListAdapter(activity,coupons);
			couponsList.setAdapter(couponAdapter);
			confirmLayout = (RelativeLayout) contentView.findViewById(R.id.confirm_rl);
			confirmLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					popupWindow.dismiss();
				}
			});
			
		}
		
		// Four fifths of the screen height, so on a 1920-pixel-tall screen the popup is 1536
		// pixels tall.
		int height = SystemUtil.getScreenSize(activity).y;
		popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, (height*4)/5, true);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// A background drawable is set so that the outside-touch setting above can dismiss the
		// popup.
		popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
		popupWindow.setAnimationStyle(R.style.anim_menu_bottombar);
		
		int screen = android.view.Gravity.BOTTOM;
		
	
		popupWindow.showAtLocation(contentView,
				Gravity.CENTER_HORIZONTAL
				| screen, 
				0, 0);
		// Dims the activity behind the popup; the dismiss listener below restores alpha 1
		// whichever way the popup is closed.
		setWindowAlpha(this.activity, 0.5f);
		popupWindow.setOnDismissListener(new OnDismissListener() {
			public void onDismiss() {
				setWindowAlpha(activity, 1f);
			}
		});
	}
	/**
	 * Changes the alpha of the whole activity window and sets FLAG_DIM_BEHIND; the same window
	 * attributes object is edited and written back.
	 */
	public void setWindowAlpha(Activity activity, float alpha) {
		WindowManager.LayoutParams wl = activity.getWindow().getAttributes();
		wl.alpha = alpha;
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		activity.getWindow().setAttributes(wl);
	}
}
