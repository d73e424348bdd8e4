/*
 * Full-screen popup describing VIP levels. The constructor turns each JSON object in the given
 * array into a row with a level badge and a formatted description, then configures the inner
 * PopupWindow that show() centers. A tap on the background layout dismisses it.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.session.AccountManager2;

import com.obnovia.xunxin.cnt.qqcg.R;

import java.lang.reflect.Field;
import java.text.MessageFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VipDescPopup extends PopupWindow
{
	/**
	 * 弹出界面
	 */
	private PopupWindow popupWindow;
	/**
	 * 弹出界面的内容区域
	 */
	private View contentView;

	/**
	 * 弹出会员等级说明popup
	 * @param context 上下文
	 */
	public VipDescPopup(Context context, JSONArray levels)
	{
		contentView = LayoutInflater.from(context).inflate(R.layout.vip_desc_popup, null);

		RelativeLayout untouchRl = (RelativeLayout) contentView.findViewById(R.id.popup_untouch_rl);
		untouchRl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});

		//绑定等级
		LinearLayout descLv = (LinearLayout) contentView.findViewById(R.id.desc_ll);
		//绑定等级
		try {
			// Missing or null fields fall back to level 0, price "0" and discount "10". A
			// JSONException, such as an element that is not an object, ends the loop and keeps the
			// rows already added; the popup is still built.
			for (int i = 0; i < levels.length(); i++) {
				JSONObject vipInfo = levels.getJSONObject(i);
				int vip_level = 0;
				String vip_price = "0";
				String discount = "10";
				if (!vipInfo.isNull("vip_level")) {
					vip_level = vipInfo.getInt("vip_level");
				}
				if (!vipInfo.isNull("vip_price")) {
					vip_price = vipInfo.getString("vip_price");
				}
				if (!vipInfo.isNull("discount")) {
					discount = vipInfo.getString("discount");
				}
				View view = LayoutInflater.from(context).inflate(R.layout.storevip_item, null);
				ImageView vipIv = (ImageView) view.findViewById(R.id.mvip);
				TextView descTv = (TextView) view.findViewById(R.id.vip_desc);
				//绑定vip标识
				if (vip_level == 0) {
					vipIv.setImageResource(R.drawable.mvip_0);
				} else if (vip_level == 1) {
					vipIv.setImageResource(R.drawable.p__wode_hvip1);
				} else if (vip_level == 2) {
					vipIv.setImageResource(R.drawable.p__wode_hvip2);
				} else if (vip_level == 3) {
					vipIv.setImageResource(R.drawable.p__wode_hvip3);
				} else if (vip_level == 4) {
					vipIv.setImageResource(R.drawable.p__wode_hvip4);
				}
				//绑定文案
				String textDesc = context.getResources().getString(R.string.xfm_ydqdgwx_z);
				// Price, discount and currency unit fill placeholders {0}, {1} and {2} of the
				// string resource.
				descTv.setText(MessageFormat.format(textDesc, vip_price, discount, AccountManager2.getInstance().getCurrencyUnit()));

				descLv.addView(view);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}


		popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// On API 21 and later, reflection sets PopupWindow's private mLayoutInScreen to true so
		// the popup is laid out against the whole screen. If the field is missing or not
		// accessible, a stack trace is printed and setup continues.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
			try {
				Field mLayoutInScreen = PopupWindow.class.getDeclaredField("mLayoutInScreen");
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
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {

			}
		});
	}

	/**
	 * 显示popup
	 */
	public void show()
	{
		// Centered with no offset over a full-screen window.
		popupWindow.showAtLocation(contentView, Gravity.CENTER, 0, 0);
	}

}
