/*
 * Full-screen, centred store picker that is built and shown from its constructor. Tapping a row
 * only moves the highlight and records selectedIndex. The confirm action closes the popup and
 * reports the chosen store. A tap on the background closes it only when a store was already
 * selected when it opened.
 */
package com.obnovia.xunxin.cnt.qqcg.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.adapter.StorePopupAdapter;

import java.lang.reflect.Field;
import java.util.List;

/**
 * 店铺选择
 */
public class StoreSelectPopup extends PopupWindow {

	private PopupWindow popupWindow;
	private View contentView;
	private StorePopupAdapter adapter;

	/**
	 * The highlighted row, starting at the index passed in; -1 means no store has been picked.
	 */
	private int selectedIndex;

	public StoreSelectPopup(final Context context, final List<StoreInfo> items, final int selected, final OnStoreSelectListener listener) {
		super(context);
		selectedIndex = selected;
		contentView = LayoutInflater.from(context).inflate(R.layout.popup_select_store, null);
		ConstraintLayout layout = (ConstraintLayout) contentView.findViewById(R.id.parent_view_cl);
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no store selected when it opened (selected is -1), a background tap does
				// nothing, so the user has to pick a store and confirm.
				if(selected > -1) {
					popupWindow.dismiss();
				}
			}
		});

		TextView surCmd = contentView.findViewById(R.id.select_sure_action);
		surCmd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Example: opened with selected 2, the user taps row 2 and confirms; the popup
				// closes but no callback runs because nothing changed. Tapping row 0 instead would
				// report items.get(0).
				if(selectedIndex > -1) {
					popupWindow.dismiss();
					if (selectedIndex != selected && listener != null) {
						listener.onStoreSelected(items.get(selectedIndex));
					}
				}else{
					// No store picked yet, so a toast asks for a choice and the popup stays open.
					Toast.makeText(context, R.string.qxzsc,Toast.LENGTH_LONG).show();
				}
			}
		});

		//初始化列表显示
		RecyclerView recyclerView = (RecyclerView) contentView.findViewById(R.id.select_recycler_view);
		recyclerView.setLayoutManager(new LinearLayoutManager(context));
		adapter = new StorePopupAdapter(context);
		recyclerView.setAdapter(adapter);
		adapter.setSelectedPosition(selected);
		adapter.setItems(items);
		adapter.setOnSelectListener(new StorePopupAdapter.OnStoreSelectListener() {
			@Override
			public void onStoreSelected(int position, String value) {
				// Only the highlight changes here; nothing is reported until confirm.
				selectedIndex = position;
				adapter.setSelectedPosition(position);
				adapter.notifyDataSetChanged();
			}
		});

		popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			try {
				// Sets PopupWindow's private layout-in-screen flag through reflection so the
				// full-screen popup covers the whole screen. If that fails, the stack trace is
				// printed and the popup is shown anyway.
				Field mLayoutInScreen = PopupWindow.class.getDeclaredField("mLayoutInScreen");
				mLayoutInScreen.setAccessible(true);
				mLayoutInScreen.set(popupWindow, true);
			}catch (NoSuchFieldException e){
				e.printStackTrace();
			}catch (IllegalAccessException e){
				e.printStackTrace();
			}
		}
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
			}
		});
		popupWindow.showAtLocation(contentView, Gravity.CENTER, 0, 0);
	}

	public interface OnStoreSelectListener {
		void onStoreSelected(StoreInfo sel);
	}
}
