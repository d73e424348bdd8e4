/*
 * Wraps an inflated title bar layout in the same way as SecondTitleBar, but over a different set
 * of view ids and with a Button as the back view. On API 19 and above a top spacer is sized to the
 * status bar height once in initViews and not stored, so getTitleViewHeight reports only the title
 * view's height. Clicks mostly go to the left and right containers rather than the inner images,
 * and setBackFinishes makes the left container finish the owning activity.
 */
package com.obnovia.xunxin.cnt.qqcg.view;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.CommonUtil;

import com.obnovia.xunxin.cnt.qqcg.R;

public class TitleBar {
	private View titleView;
	private Activity activity = null;
	private Button backBtn = null;
	private LinearLayout leftView = null;
	private LinearLayout rightView = null;
	private ImageView rightBtn = null;
	private TextView rightText = null;
	private TextView titleText = null;
	private LinearLayout centerView = null;
	private ImageView logo = null;
	private TextView appNameText = null;// 显示名字

	public TitleBar(Activity activity, View view) {
		// The activity supplies the status bar height and is finished by setBackFinishes.
		this.activity = activity;

		initViews(view);
	}

	private void initViews(View view) {
		// Local only: the spacer is resized and shown here, but no field keeps it.
		if (Build.VERSION.SDK_INT >= 19) {
			View topView = view.findViewById(R.id.top_view);
			ViewGroup.LayoutParams params = topView.getLayoutParams();
			params.height = CommonUtil.getStatusBarHeight(activity);
			topView.setLayoutParams(params);
			topView.setVisibility(View.VISIBLE);
		}
		backBtn = (Button) view.findViewById(R.id.back_btn);
		leftView = (LinearLayout) view.findViewById(R.id.title_left);
		appNameText = (TextView) view.findViewById(R.id.title_appname);
		rightView = (LinearLayout) view.findViewById(R.id.title_right);
		rightBtn = (ImageView) view.findViewById(R.id.right_btn);
		rightText = (TextView) view.findViewById(R.id.right_text);
		titleText = (TextView) view.findViewById(R.id.title_txt);
		centerView = (LinearLayout) view.findViewById(R.id.title_center);
		titleView = view.findViewById(R.id.title);
		logo = (ImageView) view.findViewById(R.id.logo);
	}

	public void setTitleBackgroundColor(int color) {
		if (titleView != null) {
			titleView.setBackgroundColor(color);
		}
	}

	/**
	 * Shows the logo but routes the click to the whole left container, which replaces any listener
	 * set by setLeftClickListener or setBackFinishes.
	 */
	public void setLogoWithClick(int id, OnClickListener listener) {
		logo.setVisibility(View.VISIBLE);
		logo.setBackgroundResource(id);
		leftView.setOnClickListener(listener);
	}

	public void setLogo(int id) {
		logo.setVisibility(View.VISIBLE);
		logo.setBackgroundResource(id);
	}

	/**
	 * Only changes the text; unlike SecondTitleBar, it leaves visibility as the layout defines it.
	 */
	public void setAppName(String name) {
		appNameText.setText(name);
	}

	public void setAppNameWithColor(String name, int color) {
		appNameText.setText(name);
		appNameText.setTextColor(color);
	}

	/**
	 * Gives the added view MATCH_PARENT in both directions so it fills the center container,
	 * whereas addCenterView uses the view's own or default params.
	 */
	public void addCenterViewWithParams(View view) {
		if (centerView != null) {
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			centerView.addView(view, param);
		}
	}

	public void addCenterView(View view) {
		if (centerView != null) {
			centerView.addView(view);
		}
	}

	public void setBackFinishes() {
		// Left taps finish the activity held since construction.
		setLeftClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				activity.finish();
			}
		});
	}

	public void hideRightLayout() {
		rightView.setVisibility(View.GONE);
	}

	public void showRightView() {
		rightView.setVisibility(View.VISIBLE);
	}

	public void setLeftClickListener(OnClickListener listener) {
		leftView.setOnClickListener(listener);
	}

	/**
	 * Guards both arguments: a non-positive id keeps the current background, and a null listener
	 * keeps the existing one.
	 */
	public void setRightBtn(int id, OnClickListener listener) {
		rightBtn.setVisibility(View.VISIBLE);
		if (id > 0) {
			rightBtn.setBackgroundResource(id);
		}
		if (listener != null) {
			rightView.setOnClickListener(listener);
		}
	}

	public void setRightBtnBackground(int id){
		rightBtn.setBackgroundResource(id);
	}
	
	public void addRightView(View view) {
		if (rightView != null) {
			rightView.addView(view);
		}
	}

	/**
	 * The text is set even when it is null, and the listener goes only on the right container.
	 */
	public void setRightText(String title, OnClickListener listener) {
		rightText.setVisibility(View.VISIBLE);
		rightText.setText(title);
		if (listener != null) {
			rightView.setOnClickListener(listener);
		}
	}

	/**
	 * Returns the layout-param height, not the measured height, so a wrap or match height yields
	 * its negative constant.
	 */
	public int getTitleViewHeight() {
		return titleView.getLayoutParams().height;
	}

	public void clearLeftView() {
		if (leftView != null) {
			leftView.removeAllViews();
		}
	}

	public void setLeftView(View view) {
		if (leftView != null) {
			leftView.removeAllViews();
			leftView.addView(view);
		}
	}

	public void hideRightText() {
		rightText.setVisibility(View.GONE);
	}

	public void setTitleText(String title) {
		titleText.setText(title);
		titleText.setVisibility(View.VISIBLE);
	}

	public void setTitleTextColor(String title, int color) {
		titleText.setText(title);
		titleText.setVisibility(View.VISIBLE);
		titleText.setTextColor(color);
	}

	public void hideLeftView() {
		leftView.setVisibility(View.GONE);
	}

	public void setTitleVisibility(int visible) {
		titleView.setVisibility(visible);
	}

	public void setRightBtnVisibility(int visibility) {
		rightBtn.setVisibility(visibility);
	}

	public Button getBackBtn() {
		return backBtn;
	}

	public ImageView getRightBtn() {
		return rightBtn;
	}

	public void hideTitleView() {
		// Slides the bar up by its own height over 200 ms and sets it GONE right after the
		// animation starts; showTitleView reverses the motion.
		TranslateAnimation back = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.f, Animation.RELATIVE_TO_SELF,
				0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -1f);
		back.setDuration(200);
		titleView.startAnimation(back);
		titleView.setVisibility(View.GONE);
	}

	public void showTitleView() {

		TranslateAnimation back = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.f, Animation.RELATIVE_TO_SELF,
				0f, Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0f);
		back.setDuration(200);

		titleView.startAnimation(back);

		titleView.setVisibility(View.VISIBLE);
	}

	public boolean isTitleShown() {
		return titleView.getVisibility() == View.VISIBLE;
	}
}
