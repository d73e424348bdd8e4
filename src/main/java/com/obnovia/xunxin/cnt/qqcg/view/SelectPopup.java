/*
 * Full-screen, centred single-choice list that is built and shown from the constructor itself.
 * Tapping the root background dismisses it without calling the listener. Tapping a row moves the
 * highlight, dismisses, and passes the item at that position in the given list to the listener.
 * resetSelection and setSelection move the highlight afterwards through the same adapter.
 */
package com.obnovia.xunxin.cnt.qqcg.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.adapter.PopupItemAdapter;

import java.lang.reflect.Field;
import java.util.List;

/**
 * 选择
 */
public class SelectPopup extends PopupWindow {

	private PopupWindow popupWindow;
	private View contentView;
	private PopupItemAdapter adapter;

	public SelectPopup(Context context, String title, final List<ItemInfo> items, int selected, final OnItemSelectedListener listener) {
		super(context);
		contentView = LayoutInflater.from(context).inflate(R.layout.popup_select2, null);
		ConstraintLayout layout = (ConstraintLayout) contentView.findViewById(R.id.parent_view_cl);
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		// With an empty or null title, the layout's own title text is kept.
		if(!TextUtils.isEmpty(title)) {
			TextView titleTV = (TextView) contentView.findViewById(R.id.select_title);
			titleTV.setText(title);
		}
		//初始化列表显示
		RecyclerView recyclerView = (RecyclerView) contentView.findViewById(R.id.select_recycler_view);
		recyclerView.setLayoutManager(new LinearLayoutManager(context));
		adapter = new PopupItemAdapter(context);
		recyclerView.setAdapter(adapter);
		// The highlight is set before the items arrive; selected is an index into items.
		adapter.setSelectedPosition(selected);
		adapter.setItems(items);
		adapter.setItemSelectListener(new PopupItemAdapter.OnItemSelectListener() {
			@Override
			public void onItemSelected(int position, String value) {
				adapter.setSelectedPosition(position);
				adapter.notifyDataSetChanged();
				popupWindow.dismiss();
				if (listener != null) {
					// position indexes the items list given to the constructor, so the adapter
					// must show that same list in the same order.
					listener.onItemSelected(items.get(position));
				}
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

	public void resetSelection() {
		// Moves the highlight back to the first row.
		adapter.setSelectedPosition(0);
		adapter.notifyDataSetChanged();
	}

	public void setSelection(int index) {
		adapter.setSelectedPosition(index);
		adapter.notifyDataSetChanged();
	}

	public interface OnItemSelectedListener {
		void onItemSelected(ItemInfo item);
	}
}
