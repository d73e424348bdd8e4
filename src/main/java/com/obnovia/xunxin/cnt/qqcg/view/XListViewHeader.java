/*
 * A list header that the caller reveals by setting its visible height from zero upward, showing an
 * arrow, a hint and a progress bar. setState moves among STATE_NORMAL, STATE_READY and
 * STATE_LOADING: entering or leaving READY plays a 180-degree arrow flip, and LOADING swaps the
 * arrow for the progress bar. currentState records the last state, so repeated calls are skipped
 * and the animation depends on the state being left.
 */
package com.obnovia.xunxin.cnt.qqcg.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obnovia.xunxin.cnt.qqcg.R;

public class XListViewHeader extends LinearLayout{

	public final static int STATE_NORMAL = 0;
	public final static int STATE_READY = 1;
	public final static int STATE_LOADING = 2;
	
	private LinearLayout container;
	
	private ImageView arrow;
	private ProgressBar progressBar;
	private TextView hintView;
	
	/**
	 * Lets setState skip repeated states and choose the arrow animation.
	 */
	private int currentState=STATE_NORMAL;
	
	private Animation rotateUp;
	private Animation rotateDown;
	/**
	 * Length of each arrow rotation in milliseconds.
	 */
	private final int rotateDuration=180;
	
	public XListViewHeader(Context context) {
		super(context);
		initView(context);
	}

	public XListViewHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	/**
	 * 初始化View
	 */
	private void initView(Context context){
		// The container starts at height 0 and the header uses bottom gravity, so as the height
		// grows the content is revealed from its bottom edge.
		LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
		container=(LinearLayout) LayoutInflater.from(context).inflate(R.layout.xlistview_header, null);
		addView(container,lp);
		setGravity(Gravity.BOTTOM);
		
		// findViewById on this header reaches into the container added just above.
		arrow=(ImageView) findViewById(R.id.xlistview_header_arrow);
		hintView=(TextView) findViewById(R.id.xlistview_header_hint_textview);
		progressBar=(ProgressBar) findViewById(R.id.xlistview_header_progressbar);
		
		// Both rotations pivot on the arrow's center and keep their end angle, so the arrow stays
		// flipped after rotateUp until rotateDown or clearAnimation.
		rotateUp = new RotateAnimation(0, -180,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateUp.setDuration(rotateDuration);
        rotateUp.setFillAfter(true);
        rotateDown = new RotateAnimation(-180, 0,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateDown.setDuration(rotateDuration);
        rotateDown.setFillAfter(true);
	}
	
	/**
	 * 获取当前Header的高度，以判断布局是否露出
	 */
	public int getVisiableHeight(){
		// getHeight is the laid-out height, so a value just passed to setVisiableHeight shows here
		// only after the next layout pass.
		return container.getHeight();
	}
	/**
	 * 更新状态
	 * @param state
	 */
	public void setState(int state) {
		// Repeating the current state does nothing, so the arrow animation is not restarted.
		if (state == currentState) return ;
		
		if (state == STATE_LOADING) {
			arrow.clearAnimation();
			arrow.setVisibility(View.INVISIBLE);
			progressBar.setVisibility(View.VISIBLE);
		} else {
			arrow.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.INVISIBLE);
		}
		
		switch(state){
		case STATE_NORMAL:
			// Coming from READY the arrow turns back down; coming from LOADING any leftover
			// animation is cleared.
			if (currentState == STATE_READY) {
                arrow.startAnimation(rotateDown);
            }
            if (currentState == STATE_LOADING) {
                arrow.clearAnimation();
            }
            hintView.setText(R.string.xlistview_header_hint_normal);
			break;
		case STATE_READY:
			 if (currentState != STATE_READY) {
                 arrow.clearAnimation();
                 arrow.startAnimation(rotateUp);
                 hintView.setText(R.string.xlistview_header_hint_ready);
             }
			break;
		case STATE_LOADING:
			hintView.setText(R.string.xlistview_header_hint_loading);
			break;
		}
		
		currentState=state;
	}

	/**
	 * 设置Header布局露出的高度
	 * @param height
	 */
	public void setVisiableHeight(int height) {
		// Negative heights are clamped, so -15 becomes 0.
		if (height<0) {
			height=0;
		}
		LinearLayout.LayoutParams lp=(LinearLayout.LayoutParams) container.getLayoutParams();
		lp.height=height;
		container.setLayoutParams(lp);
	}

}
