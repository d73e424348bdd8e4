/*
 * Shows a bottom popup listing MjItem entries and opens a goods page or a web page when an entry
 * is tapped. The content view, list, adapter and listeners are built on the first show() and
 * reused, but every call creates a new inner PopupWindow sized to half the screen height. While
 * the popup is open the activity window is dimmed to alpha 0.5, and the dismiss listener sets it
 * back to 1.0.
 */
package com.obnovia.xunxin.cnt.qqcg.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import app.bean.MjItem;
import app.util.SystemUtil;

import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.activity.GoodsDetailActivity;
import com.obnovia.xunxin.cnt.qqcg.activity.WebCouponsGoodsActivity;
import com.obnovia.xunxin.cnt.qqcg.adapter.MjSalesAdapter;

import java.util.ArrayList;
import java.util.List;

public class CouponPopup extends PopupWindow{

	private android.widget.PopupWindow  popupWindow;  
	private View contentView;
	private ListView listView;
    private MjSalesAdapter adapter;
	/**
	 * The constructor replaces this empty list with the caller's list, so the adapter and the
	 * click handler read the caller's list itself.
	 */
	private List<MjItem> coupons= new ArrayList<MjItem>();
	Activity activity;
	private RelativeLayout confirmLayout;

	public CouponPopup(Activity activity,List<MjItem> couponlist) {
		coupons=couponlist;
		this.activity=activity;
	}
	public void show(){
		// Only the first call inflates and wires the views; later calls reuse them and only build
		// a new window.
		if (contentView == null) {
			contentView = LayoutInflater
					.from(activity).inflate(
							R.layout.mj_sales_popup, null);
			listView = (ListView) contentView.findViewById(R.id.coupons_list);
			adapter = new MjSalesAdapter(activity, coupons);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

					// Types equal to "send_goods", ignoring case, open the goods detail screen
					// with goodsId passed as a string extra. Every other type opens the web screen
					// with editUrl. A null type throws here.
					if (coupons.get(position).type.equalsIgnoreCase("send_goods")){
						Bundle bundle = new Bundle();
						bundle.putString("goods_id",coupons.get(position).goodsId+"");
						Intent intent = new Intent();
						intent.putExtras(bundle);
						intent.setClass(activity, GoodsDetailActivity.class);
						activity.startActivity(intent);
					}else{
						Intent intent = new Intent();
						intent.putExtra("weburl", coupons.get(position).editUrl);
						intent.setClass(activity, WebCouponsGoodsActivity.class);
						activity.startActivity(intent);
					}

				}
			});
			confirmLayout = (RelativeLayout) contentView.findViewById(R.id.confirm_rl);
			confirmLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Reads the field, so this closes the popup created by the most recent show().
					popupWindow.dismiss();
				}
			});
		}
		
		Point p = SystemUtil.getScreenSize(activity);
		// The popup takes half the screen height, so 1920 gives
		// 960.
		int height = p.y;  
		  
		popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,height * 1 / 2,true);  
		
		popupWindow.setFocusable(true);  
		popupWindow.setOutsideTouchable(true);  
		
		// A non-null background lets outside touches and the back key dismiss the popup; colour 0
		// keeps it transparent.
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
				
		popupWindow.setAnimationStyle(R.style.anim_menu_bottombar);  

		popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); 
        
		setWindowAlpha(activity,0.5f);
		
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() { 

			@Override 
			public void onDismiss() { 
				setWindowAlpha(activity,1.0f);
			} 
		});
	}

	/**
	 * Changes only alpha on the window's attributes and applies it through setAttributes; the dim
	 * flag stays set after the alpha is restored.
	 */
	public void setWindowAlpha(Activity activity,float alpha){
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		lp.alpha = alpha;
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		activity.getWindow().setAttributes(lp);
	}

}
