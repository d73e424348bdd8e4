/*
 * Wraps an inflated title bar layout: it looks up its child views by id once and offers setters
 * that fill, show, hide or animate them. On API 19 and above it also sizes a top spacer to the
 * status bar height, and getTitleViewHeight counts that spacer. The left, center, right and
 * right_view containers accept added views, and setCustomView and reset combine the clear and add
 * calls. Many setters use their views without null checks, so the layout must contain the matching
 * ids.
 */
package com.obnovia.xunxin.cnt.qqcg.view;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.CommonUtil;
import app.util.StringUtils2;

import com.obnovia.xunxin.cnt.qqcg.R;

public class SecondTitleBar {
	private Activity activity = null;
	private ImageView backBtn = null;
	private LinearLayout leftView = null;
	private LinearLayout rightView = null;
	private ImageView rightBtn = null;
	private TextView rightText = null;
	private LinearLayout centerView = null;
	private LinearLayout rightContainer = null;
	private ImageView logo = null;
	private View titleView = null;
	private TextView appNameText = null;// 显示名字
	private TextView titleText = null;
	/**
	 * Only assigned on API 19 and above, because initViews skips the lookup otherwise.
	 */
	private View topView;

	public SecondTitleBar(Activity activity, View view) {
		this.activity = activity;

		initViews(view, true);
	}

	private void initViews(View view, boolean showTopView) {
		// The spacer takes the status bar height from CommonUtil so the bar content sits below it;
		// below API 19 it keeps its layout-defined state.
		if ((Build.VERSION.SDK_INT >= 19) && showTopView) {
			topView = view.findViewById(R.id.top_view);
			ViewGroup.LayoutParams params = topView.getLayoutParams();
			params.height = CommonUtil.getStatusBarHeight(activity);
			topView.setLayoutParams(params);
			topView.setVisibility(View.VISIBLE);
		}
		backBtn = (ImageView) view.findViewById(R.id.secondback_btn);
		leftView = (LinearLayout) view.findViewById(R.id.secondtitle_left);
		appNameText = (TextView) view.findViewById(R.id.secondtitle_appname);
		rightView = (LinearLayout) view.findViewById(R.id.secondtitle_right);
		rightBtn = (ImageView) view.findViewById(R.id.secondright_btn);
		rightText = (TextView) view.findViewById(R.id.secondright_tv);
		titleText = (TextView) view.findViewById(R.id.title_txt);
		centerView = (LinearLayout) view.findViewById(R.id.secondtitle_center);
		rightContainer = (LinearLayout) view.findViewById(R.id.right_view);
		titleView = view.findViewById(R.id.title);
		logo = (ImageView) view.findViewById(R.id.secondlogo);
	}

	public void setTitleBackgroundColor(int color) {
		if (titleView != null) {
			titleView.setBackgroundColor(color);
		}
	}

	public void setAppName(String name) {
		appNameText.setText(name);
		appNameText.setVisibility(View.VISIBLE);
	}

	public ImageView getBackBtn() {
		return backBtn;
	}

	public ImageView getRightBtn() {
		return rightBtn;
	}

	public void setLogoVisibility(int visible) {
		logo.setVisibility(visible);
	}

	public void hideTitleView() {
		// Slides the bar up by its own full height over 200 ms; visibility switches to GONE right
		// after the animation starts.
		TranslateAnimation back = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.f, Animation.RELATIVE_TO_SELF,
				0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -1f);
		back.setDuration(200);
		titleView.startAnimation(back);
		titleView.setVisibility(View.GONE);
	}

	public void hideTopView() {
		if (topView != null) {
			topView.setVisibility(View.GONE);
		}
	}

	public void showTitleView() {

		// The reverse of hideTitleView: the bar starts one bar height above and slides down into
		// place.
		TranslateAnimation back = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.f, Animation.RELATIVE_TO_SELF,
				0f, Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0f);
		back.setDuration(200);

		titleView.startAnimation(back);

		titleView.setVisibility(View.VISIBLE);
	}

	public boolean isTitleShown() {
		return titleView.getVisibility() == View.VISIBLE;
	}

	public void clearLeftView() {
		if (leftView != null) {
			leftView.removeAllViews();
		}
	}

	public void clearRightContainer() {
		if (rightContainer != null) {
			rightContainer.removeAllViews();
		}
	}

	public void clearCenterView() {
		if (centerView != null) {
			centerView.removeAllViews();
		}
	}

	/**
	 * A non-positive id keeps the current background. The listener goes on the whole left
	 * container rather than the image, so the tap target is the entire left area.
	 */
	public void setBackBtn(int id, OnClickListener listener) {
		backBtn.setVisibility(View.VISIBLE);
		if (id > 0) {
			backBtn.setBackgroundResource(id);
		}
		if (listener != null) {
			leftView.setOnClickListener(listener);
		}
	}

	public void addCenterView(View view) {
		if (centerView != null) {
			centerView.addView(view);
		}
	}

	/**
	 * Sums layout-param heights, not measured sizes; for example, a 48px title with a 24px spacer
	 * gives 72.
	 */
	public int getTitleViewHeight() {
		int height = 0;
		ViewGroup.LayoutParams params = titleView.getLayoutParams();
		height = params.height;
		if (Build.VERSION.SDK_INT >= 19) {
			params = topView.getLayoutParams();
			height += params.height;
		}
		return height;
	}

	public void setTitleText(String title) {
		titleText.setText(title);
		titleText.setVisibility(View.VISIBLE);
	}

	public void setAppNameWithColor(String name, int color) {
		appNameText.setText(name);
		appNameText.setTextColor(color);
		appNameText.setVisibility(View.VISIBLE);
	}

	public void setLogo(int id) {
		logo.setVisibility(View.VISIBLE);
		logo.setBackgroundResource(id);
	}

	public void setTitleTextColor(String title, int color) {
		titleText.setText(title);
		titleText.setVisibility(View.VISIBLE);
		titleText.setTextColor(color);
	}

	public void setRightBtnVisibility(int visibility) {
		rightBtn.setVisibility(visibility);
	}

	public void setTitleVisibility(int visible) {
		titleView.setVisibility(visible);
	}

	/**
	 * Unlike setBackBtn and setRightBtn, this sets the listener on the logo itself.
	 */
	public void setLogoWithClick(int id, OnClickListener listener) {
		logo.setVisibility(View.VISIBLE);
		logo.setBackgroundResource(id);
		logo.setOnClickListener(listener);
	};

	public void addRightView(View view) {
		if (rightView != null) {
			rightView.addView(view);
		}
	}

	public void resetLogo() {
		// Id 0 clears the logo background and the null listener removes its click handler, but the
		// logo stays VISIBLE.
		setLogoWithClick(0, null);
	}

	public void setRightBtn(int id, OnClickListener listener) {
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setBackgroundResource(id);
		// The background is applied even for id 0, and the listener goes on the right container
		// rather than the image.
		rightView.setOnClickListener(listener);
	}

	public void hideRightText() {
		rightText.setVisibility(View.GONE);
	}

	public void addRightContainerView(View v) {
		if (rightContainer != null) {
			rightContainer.addView(v);
		}
	}

	/**
	 * An empty or null title keeps the previous text but still shows the view; the listener is set
	 * on both the container and the text.
	 */
	public void setRightText(String title, OnClickListener listener) {
		rightText.setVisibility(View.VISIBLE);
		if(!StringUtils2.isEmptyOrNull(title)){
			rightText.setText(title);
		}
		if (listener != null) {
			rightView.setOnClickListener(listener);
			rightText.setOnClickListener(listener);
		}
	}

	public void setRightBtnBackground(int id) {
		rightBtn.setBackgroundResource(id);
	}

	public void setLeftView(View view) {
		if (leftView != null) {
			leftView.removeAllViews();
			leftView.addView(view);
		}
	}

	/**
	 * setTitle, setLeftButton and both setRightButton overloads forward their arguments unchanged
	 * to the older setters.
	 */
	public void setTitle(String title, int color) {
		setTitleTextColor(title, color);
	}

	public void setLeftButton(int id, OnClickListener listener) {
		setBackBtn(id, listener);
	}

	public void setRightButton(String title, OnClickListener listener) {
		setRightText(title, listener);
	}

	public void setRightButton(int id, OnClickListener listener) {
		setRightBtn(id, listener);
	}

	/**
	 * Replaces whatever the center container holds with the given view.
	 */
	public void setCustomView(View view) {
		clearCenterView();
		addCenterView(view);
	}

	/**
	 * Drops the views added to the center and right containers.
	 */
	public void reset() {
		clearCenterView();
		clearRightContainer();
	}

}
