/*
 * Builds and immediately shows a full-screen popup with a store's avatar, name, member name and
 * address, so constructing the object is what displays it. The window that is shown is a second
 * PopupWindow held in popup, not this instance. Touching the root layout dismisses it. callPhone
 * asks for confirmation in a dialog before starting a tel: intent.
 */
package com.obnovia.xunxin.cnt.qqcg.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.bean.StoreBean;
import app.util.StringUtils2;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.XunXinApplication;

import java.lang.reflect.Field;
import java.text.MessageFormat;

public class StoreDetailPopup extends PopupWindow{

    private Context context;
    private View contentView;
    /**
     * The window that is actually shown and dismissed. The root click listener reads it, and it is
     * assigned before the popup is shown.
     */
    private PopupWindow popup;

    public interface StoreActionListener {
        public void onAction(ItemInfo info);
    }

    public StoreDetailPopup(Context context, StoreBean storeInfo) { // 构造方法
        super(context);
        this.context = context;

        contentView = LayoutInflater.from(context).inflate(R.layout.popup_store_detail, null);

        ConstraintLayout parentView = (ConstraintLayout) contentView.findViewById(R.id.parent_view_cl);
        parentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popup.dismiss();
            }
        });

        //取ui组件
        ImageView storeIv = (ImageView) contentView.findViewById(R.id.store_headicon);
        TextView mxunxinHao = (TextView) contentView.findViewById(R.id.shanghuhao_tv);
        TextView storeNameTv = (TextView) contentView.findViewById(R.id.mstore_name);
        TextView storeAdress = (TextView) contentView.findViewById(R.id.store_address);
        //set value for ui

        storeNameTv.setText(storeInfo.storeName);
        // The "{0}{1}" pattern puts memberName directly after the xx_haom string.
        mxunxinHao.setText(MessageFormat.format("{0}{1}", context.getString(R.string.xx_haom), storeInfo.memberName));
        // Universal Image Loader loads the image into storeIv using the application's
        // detail-member display options.
        ImageLoader.getInstance().displayImage(storeInfo.storeLabel, storeIv, XunXinApplication.getDetailMemberOptions());
        // The wu string is shown first and replaced only when storeAddress is neither null nor
        // empty.
        storeAdress.setText(context.getResources().getString(R.string.wu));
        if (!StringUtils2.isEmptyOrNull(storeInfo.storeAddress))
        {
            storeAdress.setText(storeInfo.storeAddress);
        }
        popup = new PopupWindow(contentView, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, true);
        popup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // On API 21 and above, reflection sets PopupWindow's private mLayoutInScreen field to
        // true. If the field is missing or not accessible, the stack trace is printed and the
        // popup still opens.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                //反射
                Field mLayoutInScreen = PopupWindow.class.getDeclaredField("mLayoutInScreen");
                mLayoutInScreen.setAccessible(true);
                mLayoutInScreen.set(popup, true);
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        popup.setFocusable(true);
        popup.setOutsideTouchable(true);
        // The background drawable is fully transparent and lets this focusable, outside-touchable
        // window respond to the back key and outside touches.
        popup.setBackgroundDrawable(new ColorDrawable(0));
        popup.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        popup.showAtLocation(contentView, Gravity.CENTER, 0, 0);

    }

    private void callPhone(final String phone) {
        // The dialog is themed with AppBaseTheme through a ContextThemeWrapper, and touches
        // outside it do not cancel it.
        ContextThemeWrapper ctw = new ContextThemeWrapper(context, R.style.AppBaseTheme);
        AlertDialog.Builder builder = new AlertDialog.Builder(ctw);
        View tipsView = LayoutInflater.from(context).inflate(R.layout.dialogview, null);
        TextView textview = (TextView)tipsView.findViewById(R.id.dialog_context);
        // The prompt is the boda string followed directly by the number and a question mark.
        textview.setText(context.getResources().getString(R.string.boda)+ "" + phone + "?");
        builder.setView(tipsView);
        builder.setPositiveButton(R.string.queding,new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Confirming hands a tel: URI to an ACTION_VIEW intent, which is started from the
                // stored context.
                Uri uri = Uri.parse("tel:"+phone);
                Intent it = new Intent();
                it.setAction("android.intent.action.VIEW");
                it.setData(uri);
                context.startActivity(it);

            }
        });
        builder.setNegativeButton(R.string.quxiao, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

}
