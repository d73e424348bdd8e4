/*
 * Shows a right-side drawer that lists pickup points, lets the user tap one, and reports that
 * point to a listener when the drawer closes. The constructor only stores its arguments. The first
 * show inflates the content, which later calls reuse, but each show builds a new inner
 * PopupWindow. The tapped item is kept in selectedItem across showings, and the dismiss listener
 * undims the activity before it delivers the item.
 */
package com.obnovia.xunxin.cnt.qqcg.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import app.bean.PickupPoint;
import app.util.CommonUtil;
import app.util.SystemUtil;

import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.adapter.PickupSelectAdapter;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class PickupPopupWindow extends PopupWindow {
	Activity activity;
	private View contentView;
	private PopupWindow popupWindow;
	private OnPickupSelectedListener listener;
	private ListView listView;
	private PickupSelectAdapter adapter;
	/**
	 * This is the caller's own list object, also handed to the adapter, so the selected flags set
	 * by item clicks are visible to the caller.
	 */
	private List<PickupPoint> pickupItems = new ArrayList<PickupPoint>();
	/**
	 * Stays null until the first tap, so closing without any tap calls no listener; it is never
	 * cleared between showings.
	 */
	private PickupPoint selectedItem = null;

	public PickupPopupWindow(Activity activity, List<PickupPoint> pickupItems,
			OnPickupSelectedListener listener) {
		super();
		this.pickupItems = pickupItems;
		this.activity = activity;
		this.listener = listener;
	}

	public interface OnPickupSelectedListener {
		public void onSelected(PickupPoint item);
	}

	public void show() {
		if (contentView == null) {
			contentView = LayoutInflater.from(activity).inflate(
					R.layout.pickup_sellect_popup, null);
			// From API 19 the top spacer is sized to the status bar height and made visible, which
			// pushes the content down by that amount.
			if (Build.VERSION.SDK_INT >= 19) {
				View topView = contentView.findViewById(R.id.top_view);
				ViewGroup.LayoutParams lp = topView.getLayoutParams();
				lp.height = CommonUtil.getStatusBarHeight(activity);
				topView.setLayoutParams(lp);
				topView.setVisibility(View.VISIBLE);
			}
			RelativeLayout confirmRl = (RelativeLayout) contentView
					.findViewById(R.id.confirm_rl);
			confirmRl.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Dismissing runs the dismiss listener, which is what delivers the selection.
					popupWindow.dismiss();
				}
			});

			listView = (ListView) contentView.findViewById(R.id.pickup_list);
			if (pickupItems.size() == 0) {
				listView.setVisibility(View.GONE);
			} else {
				listView.setVisibility(View.VISIBLE);
			}
			adapter = new PickupSelectAdapter(activity, pickupItems);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Every item flagged "1" is reset before the tapped one is set, so only the
					// tapped item holds "1": tapping item 2 after item 0 leaves item 0 at "0" and
					// item 2 at "1".
					for (int i = 0; i < pickupItems.size(); i++) {
						if (pickupItems.get(i).selected.equalsIgnoreCase("1")) {
							pickupItems.get(i).selected = "0";
						}
					}
					pickupItems.get(position).selected = "1";
					selectedItem = pickupItems.get(position);
					adapter.setItems(pickupItems);
					adapter.notifyDataSetChanged();

				}

			});
		}
		// The drawer is two thirds of the screen width by integer division (1080 px gives 720 px)
		// and full height.
		int screenWidth = SystemUtil.getScreenSize(activity).x;
		popupWindow = new PopupWindow(contentView, (2 * screenWidth) / 3,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		// From API 21 the private mLayoutInScreen flag is set by reflection; if the field is
		// missing or inaccessible, the stack trace is printed and the popup still shows.
		if (Build.VERSION.SDK_INT >= 21) {
			try {
				Field mLayoutInScreen;
				mLayoutInScreen = PopupWindow.class.getDeclaredField("mLayoutInScreen");
				mLayoutInScreen.setAccessible(true);
				mLayoutInScreen.set(popupWindow, true);
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}

		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		popupWindow.setAnimationStyle(R.style.anim_menu_rightbar);
		popupWindow.showAtLocation(contentView, Gravity.RIGHT | Gravity.CENTER_VERTICAL, 0, 0);
		// Dims the activity to half opacity until dismissal sets it back to 1.
		setWindowAlpha(activity, 0.5f);
		popupWindow
				.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						setWindowAlpha(activity, 1f);
						// The callback fires on every dismissal after the first tap, even when
						// nothing new was tapped this time.
						if (listener != null && selectedItem != null) {
							listener.onSelected(selectedItem);
						}

					}
				});
	}

	/**
	 * Applies alpha to the whole activity window and adds FLAG_DIM_BEHIND on each call; the flag
	 * is not cleared here.
	 */
	public void setWindowAlpha(Activity act, float alpha) {
		WindowManager.LayoutParams lp = act.getWindow().getAttributes();
		lp.alpha = alpha;
		act.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		act.getWindow().setAttributes(lp);
	}

	/**
	 * Takes coordinates in degrees, scales the longitude difference by cos(latitudeA), takes the
	 * planar length, then divides by 32.87 and multiplies by 3.6E6; points (0, 0) and (0, 1) give
	 * a root of 1 and a result of about 109,522.
	 */
	public static double calculateDistance(double latitudeA, double longitudeA,
			double latitudeB, double longitudeB) {

		double cLatitudeA = Math.cos(Math.PI * latitudeA / 180);
		double latitudeDiff = latitudeA - latitudeB;
		double longitudeDiff = longitudeB - longitudeA;

		return Math.sqrt(latitudeDiff * latitudeDiff
				+ longitudeDiff * longitudeDiff * (cLatitudeA * cLatitudeA)) / 32.87 * 3.6E6;
	}
}
