package com.callabex.lib.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 确认对话框：标题、提示内容、附加说明，确定与取消两个按钮。
 * type 为 0 时内容区放调用者给的自定义视图。
 */
public class ConfirmDialog extends Dialog {

	public interface OnButtonClickListener {
		void onBtnClicked();
	}

	/** 前台 Activity 的名字（getLocalClassName） */
	private static String currentActivityName = "";

	private final String tag;
	private final TextView titleView;
	private final TextView messageView;
	private final TextView tipView;
	private final FrameLayout bodyView;
	private final Button positiveButton;
	private final Button negativeButton;

	public ConfirmDialog(Context context, String tag, int type) {
		super(context);
		this.tag = tag == null ? "" : tag;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		int pad = dp(16);

		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		root.setMinimumWidth(dp(280));

		titleView = new TextView(context);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		titleView.setTextColor(Color.BLACK);
		titleView.setGravity(Gravity.CENTER);
		titleView.setPadding(pad, pad, pad, 0);
		titleView.setVisibility(View.GONE);
		root.addView(titleView);

		bodyView = new FrameLayout(context);
		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(LinearLayout.VERTICAL);
		texts.setPadding(pad, pad, pad, pad);
		messageView = new TextView(context);
		messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		messageView.setTextColor(Color.DKGRAY);
		messageView.setGravity(Gravity.CENTER);
		texts.addView(messageView);
		tipView = new TextView(context);
		tipView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		tipView.setTextColor(Color.GRAY);
		tipView.setGravity(Gravity.CENTER);
		tipView.setVisibility(View.GONE);
		texts.addView(tipView);
		if (type != 0) {
			bodyView.addView(texts);
		}
		root.addView(bodyView);

		LinearLayout buttons = new LinearLayout(context);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		negativeButton = new Button(context);
		negativeButton.setText(android.R.string.cancel);
		negativeButton.setVisibility(View.GONE);
		negativeButton.setOnClickListener(v -> dismiss());
		buttons.addView(negativeButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		positiveButton = new Button(context);
		positiveButton.setText(android.R.string.ok);
		positiveButton.setOnClickListener(v -> dismiss());
		buttons.addView(positiveButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		root.addView(buttons);

		super.setContentView(root);
		if (getWindow() != null) {
			getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}
	}

	private int dp(int value) {
		return (int) (value * getContext().getResources().getDisplayMetrics().density + 0.5f);
	}

	public static void setCurrentActivityName(String name) {
		currentActivityName = name == null ? "" : name;
	}

	public static void setCurrentActivity(String name) {
		setCurrentActivityName(name);
	}

	@Override
	public void setTitle(CharSequence title) {
		titleView.setText(title);
		titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
	}

	public void setTitleText(String title) {
		setTitle(title);
	}

	public void setTitleResId(int resId) {
		setTitle(getContext().getString(resId));
	}

	public void setMessage(String message) {
		messageView.setText(message);
	}

	public void setMessageText(String message) {
		setMessage(message);
	}

	public void setContent(String message) {
		setMessage(message);
	}

	public void setContentText(String message) {
		setMessage(message);
	}

	public void setMessageRes(int resId) {
		setMessage(getContext().getString(resId));
	}

	public void setContentRes(int resId) {
		setMessage(getContext().getString(resId));
	}

	/** 内容下方的附加说明，空串不显示 */
	public void setTip(String tip) {
		tipView.setText(tip);
		tipView.setVisibility(TextUtils.isEmpty(tip) ? View.GONE : View.VISIBLE);
	}

	public void setExtra(String tip) {
		setTip(tip);
	}

	public void setSubText(String tip) {
		setTip(tip);
	}

	public void setSubMessage(String tip) {
		setTip(tip);
	}

	public void setDetail(String tip) {
		setTip(tip);
	}

	/** 取消按钮的文字，空串时不显示取消按钮 */
	public void setNegativeText(String text) {
		negativeButton.setText(text);
		negativeButton.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
	}

	/** 自定义视图代替内容区 */
	public void setCustomView(View view) {
		bodyView.removeAllViews();
		bodyView.addView(view);
	}

	@Override
	public void setContentView(View view) {
		setCustomView(view);
	}

	private static void bind(Button button, final OnButtonClickListener listener, final Dialog dialog) {
		button.setVisibility(View.VISIBLE);
		button.setOnClickListener(v -> {
			if (listener != null) {
				listener.onBtnClicked();
			} else {
				dialog.dismiss();
			}
		});
	}

	public void setPositiveButton(OnButtonClickListener listener) {
		bind(positiveButton, listener, this);
	}

	public void setPositiveButton(OnButtonClickListener listener, String text) {
		setPositiveButton(listener);
		positiveButton.setText(text);
	}

	public void setPositiveButton(OnButtonClickListener listener, int textResId) {
		setPositiveButton(listener);
		positiveButton.setText(textResId);
	}

	public void setConfirmButton(OnButtonClickListener listener) {
		setPositiveButton(listener);
	}

	public void setConfirmButton(OnButtonClickListener listener, int textResId) {
		setPositiveButton(listener, textResId);
	}

	public void setNegativeButton(OnButtonClickListener listener) {
		bind(negativeButton, listener == null ? null : () -> { listener.onBtnClicked(); dismiss(); }, this);
	}

	public void setNegativeButton(OnButtonClickListener listener, String text) {
		setNegativeButton(listener);
		negativeButton.setText(text);
	}

	public void setNegativeButton(OnButtonClickListener listener, int textResId) {
		setNegativeButton(listener);
		negativeButton.setText(textResId);
	}

	public void setCancelButton(OnButtonClickListener listener) {
		setNegativeButton(listener);
	}

	public void setCancelButton(OnButtonClickListener listener, int textResId) {
		setNegativeButton(listener, textResId);
	}

	public void setButton(OnButtonClickListener listener, int textResId) {
		setPositiveButton(listener, textResId);
	}

	public void addButton(OnButtonClickListener listener, int textResId) {
		setNegativeButton(listener, textResId);
	}

	/** false 时返回键和点外面都关不掉 */
	public void setDismissible(boolean dismissible) {
		setCancelable(dismissible);
		setCanceledOnTouchOutside(dismissible);
	}

	/**
	 * 显示对话框；所属 Activity 已结束时不显示。
	 */
	public void showDialog() {
		Context context = getContext();
		while (context instanceof android.content.ContextWrapper && !(context instanceof Activity)) {
			context = ((android.content.ContextWrapper) context).getBaseContext();
		}
		if (context instanceof Activity && ((Activity) context).isFinishing()) {
			return;
		}
		show();
	}

	public void dismissDialog() {
		if (isShowing()) {
			dismiss();
		}
	}

	public void closeDialog() {
		dismissDialog();
	}
}
