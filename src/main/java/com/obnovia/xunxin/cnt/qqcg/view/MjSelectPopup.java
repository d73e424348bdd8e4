/*
 * Bottom popup for choosing one MjItem offer for the cart entry named by the key given at
 * construction. The views and adapter are built on the first show() and reused; each call creates
 * a new inner PopupWindow 3/7 of the screen tall. While it is open the activity window is dimmed
 * to alpha 0.5, and the dismiss listener restores 1.0. A tap marks the chosen entry, tells
 * ShopCartManager to use its mjId, refreshes the list and closes.
 */
package com.obnovia.xunxin.cnt.qqcg.view;

import android.app.Activity;
import android.graphics.Point;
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

import app.bean.MjItem;
import app.util.SystemUtil;

import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.ShopCartManager;
import com.obnovia.xunxin.cnt.qqcg.adapter.MjSelectAdapter;

import java.util.ArrayList;
import java.util.List;

public class MjSelectPopup extends PopupWindow{

	private android.widget.PopupWindow  popupWindow;  
	private View contentView;
	private ListView listView;
    private MjSelectAdapter adapter;
	/**
	 * The constructor swaps in the caller's list, so state changes are written into the caller's
	 * items.
	 */
	private List<MjItem> mjList = new ArrayList<MjItem>();
	Activity activity;
	private String selectKey;
	private RelativeLayout closeLayout;

	public MjSelectPopup(Activity activity,List<MjItem> list,String key) {
		mjList=list;
		this.activity=activity;
		selectKey=key;
	}
	public void show(){
		if (contentView == null) {
			contentView = LayoutInflater
					.from(activity).inflate(
							R.layout.popup_mj_select, null);
			listView = (ListView) contentView.findViewById(R.id.mj_list);
			adapter = new MjSelectAdapter(activity, mjList);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Trace with 3 items and a tap on position 1: states become 0, 1, 0, and
					// changeGoodsMjId runs once, with that item's mjId as a string.
					for(int i=0;i<mjList.size();i++){
						if (position==i){
							mjList.get(position).state=1;
							ShopCartManager.getInstance().changeGoodsMjId(selectKey, "" + mjList.get(position).mjId, null);
						}else{
							mjList.get(i).state=0;
						}
					}
					adapter.setItems(mjList);
					adapter.notifyDataSetChanged();

					popupWindow.dismiss();
				}
			});
			closeLayout = (RelativeLayout) contentView.findViewById(R.id.close);
			closeLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Closes the popup created by the latest show() without changing any
					// selection.
					popupWindow.dismiss();
				}
			});
		}
		
		Point p = SystemUtil.getScreenSize(activity);
		// The popup takes 3/7 of the screen height in integer math: 1920 * 3 / 7
		// = 822.
		int height = p.y;  
		  
		popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,height * 3 / 7,true);
		popupWindow.setFocusable(true);  
		popupWindow.setOutsideTouchable(true);  
		
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
				
		popupWindow.setAnimationStyle(R.style.anim_menu_bottombar);  

		popupWindow.showAtLocation(contentView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

		setWindowAlpha(activity,0.5f);
		
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() { 

			@Override 
			public void onDismiss() { 
				setWindowAlpha(activity,1.0f);
			} 
		});
	}

	/**
	 * Sets only the window alpha and applies it; the dim flag added here stays set.
	 */
	public void setWindowAlpha(Activity activity,float alpha){
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		lp.alpha = alpha;
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		activity.getWindow().setAttributes(lp);
	}

}
