/*
 * Builds a full-screen consent popup and shows it as soon as it is constructed. The popup shows
 * the agreement text with two tappable links, to the service terms page and the privacy page. The
 * user's answer goes to AgreementCallback.onChoice, with true for the yes button and false for the
 * no button. shareEnable only changes the privacy link's query string.
 */
package com.obnovia.lib.view.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import base.kit.app.R;
import app.config.AppConfig;

public class AgreementPopup extends PopupWindow {

    /**
     * The window that is actually shown is this inner PopupWindow, not this object itself, and
     * both buttons dismiss it.
     */
    private PopupWindow popupWindow;
    private View contentView;

    /**
     * The callback goes to the inner instance, and that instance handles the choice.
     */
    public AgreementPopup(Context context, AgreementCallback callback) {
        // builds and shows a separate popup instance
        new AgreementPopup(context, false, callback);

    }

    public AgreementPopup(Context context, boolean shareEnable, AgreementCallback callback) {
        super(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        contentView = inflater.inflate(R.layout.popup_agreement, null);
        RelativeLayout parentView = contentView.findViewById(R.id.parent_view_cl);
        // Consumes taps on the content area so they do nothing.
        parentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // do nothing, prevent click
            }
        });
        TextView contentTv = contentView.findViewById(R.id.content_tv);
        SpannableString spStr = new SpannableString("请你务必审慎阅读、充分理解“服务协议”和“隐私协议”各条款，包括但不限于：" +
                "为了预防恶意程序及反作弊、提高服务安全性，我们需要收集你的设备信息(包括IMEI、设备序列号、OAID、MEID、Android ID、" +
                "IMSI、GUID、MAC地址、SIM卡序列号)、已安装APP信息或运行中的进程信息，并且为了向您提供即时通讯服务，将这些信息共享" +
                "给腾讯的即时通讯SDK。\n" + "你可阅读《服务协议》和《隐私政策》了解详细信息。如你同意，" + "请点击\"同意\"开始接受我们的服务。");
        // Both links start from the base address in AppConfig and carry the same query parameters;
        // shareEnable adds a type parameter to the privacy link only.
        String url = AppConfig.getWebsiteAppUrl() + "/user-agreement";
        String srvProtocol = url + "/?cl=0&pt=2";
        String privacyProtocol = AppConfig.getWebsiteAppUrl() + "/user-agreement/privacy";
        privacyProtocol = privacyProtocol + "/?cl=0&pt=2";
        if (shareEnable) {
            privacyProtocol = privacyProtocol + "&type=1";
        }

        URLSpan urlSpan1 = new URLSpan(srvProtocol);
        // The span offsets are fixed character positions in the text above, so any change to that
        // text needs matching changes to these ranges or the links will cover the wrong words.
        spStr.setSpan(urlSpan1, 187, 193, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        URLSpan urlSpan2 = new URLSpan(privacyProtocol);
        spStr.setSpan(urlSpan2, 194, 200, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        contentTv.setText(spStr);
        // LinkMovementMethod is what makes the URLSpans respond to taps.
        contentTv.setMovementMethod(LinkMovementMethod.getInstance());

        TextView noActionTv = contentView.findViewById(R.id.no_action);
        noActionTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is dismissed before the callback runs, and a null callback only closes
                // it.
                popupWindow.dismiss();
                if (null != callback) {
                    callback.onChoice(false);
                }
            }
        });
        TextView yesActionTv = contentView.findViewById(R.id.yes_action);
        yesActionTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                if (null != callback) {
                    callback.onChoice(true);
                }
            }
        });

        // Sized to fill the screen, and focusable so it takes touch and key input.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // With clipping off, the window may extend past the screen bounds.
        popupWindow.setClippingEnabled(false);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // The transparent background lets the layout draw its own backdrop.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        popupWindow.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });
        // The content view is used only as the anchor for showing the window, so the popup appears
        // during construction.
        popupWindow.showAtLocation(contentView, Gravity.CENTER, 0, 0);
    }

    public interface AgreementCallback {
        void onChoice(boolean ok);
    }

}
