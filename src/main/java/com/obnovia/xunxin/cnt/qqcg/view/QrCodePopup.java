/*
 * Full-screen popup that loads an image from a URL into a 200 by 200 slot and is shown at the
 * centre as soon as the constructor runs, so creating the object is the only call needed. Tapping
 * the popup_untouch_rl area of the layout dismisses it. The popup is built as a separate
 * PopupWindow held in a field, not as this object.
 */
package com.obnovia.xunxin.cnt.qqcg.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.XunXinApplication;
import com.obnovia.xunxin.cnt.qqcg.util.Utils;

import java.lang.reflect.Field;

public class QrCodePopup extends PopupWindow {
	private PopupWindow popup;
	private View contentView;
	Activity host = null;
	private final ImageView qrImage;
	public QrCodePopup(Context context, String imageUrl){
		contentView = LayoutInflater.from(context).inflate(R.layout.customer_wxqrcode_popup, null);
		RelativeLayout rl_popup_untouch = (RelativeLayout) contentView.findViewById(R.id.popup_untouch_rl);
		rl_popup_untouch.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {				
				popup.dismiss();
			}
		});
		qrImage = (ImageView)contentView.findViewById(R.id.scan_code_iv);
		// The image is requested before the popup is shown, so the load can complete while the
		// popup is already visible.
		Utils.loadImageOnWHdp(context, imageUrl, qrImage,XunXinApplication.getPlainOptions(), 200,200);
		

		
		popup = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        // On API 21 and later it sets PopupWindow's private mLayoutInScreen flag through
        // reflection; if the field is missing or inaccessible the stack trace is printed and the
        // popup is still shown without it.
        if(android.os.Build.VERSION.SDK_INT >=21){
            try {
                Field field = PopupWindow.class.getDeclaredField("mLayoutInScreen");
                field.setAccessible(true);
                field.set(popup,true);
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        // The input-method and resize settings let a soft keyboard shrink the popup, and the
        // transparent background together with outside-touchable lets touches outside dismiss it.
        popup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popup.setFocusable(true);
        popup.setOutsideTouchable(true);
        popup.setBackgroundDrawable(new ColorDrawable(0x00000000));
		
		popup.setOnDismissListener(new OnDismissListener() {
			public void onDismiss() {
				
			}
		});
		popup.showAtLocation(contentView, Gravity.CENTER, 0, 0);
		
	}
}
