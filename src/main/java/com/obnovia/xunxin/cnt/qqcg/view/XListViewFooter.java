/*
 * A list footer with a hint text and a progress bar, which setState switches among the three
 * STATE_ constants. The inflated layout is the only child. Its inner content view can be collapsed
 * to zero height or restored, and its bottom margin can be read or set, so callers can change how
 * much room the footer takes. showLoading and showHint toggle the same two views directly, without
 * a state.
 */
package com.obnovia.xunxin.cnt.qqcg.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnovia.xunxin.cnt.qqcg.R;

public class XListViewFooter extends LinearLayout{

	public final static int STATE_NORMAL = 0;
	public final static int STATE_READY = 1;
	public final static int STATE_LOADING = 2;
	
	private Context context;
	
	private View contentView;
	private View progressBar;
	private TextView hintView;
	
	
	public XListViewFooter(Context context) {
		super(context);
		initView(context);
	}
	
	public XListViewFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	private void initView(Context context){
		this.context=context;
		LinearLayout moreView=(LinearLayout) LayoutInflater.from(this.context).inflate(R.layout.xlistview_footer, null);
		addView(moreView);
		// The params are set after addView, so the footer fills the width and wraps its height.
		moreView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		
		contentView=moreView.findViewById(R.id.xlistview_footer_content);
		progressBar=moreView.findViewById(R.id.xlistview_footer_progressbar);
		hintView=(TextView) moreView.findViewById(R.id.xlistview_footer_hint_textview);
	}
	
	public void hideContent(){
		// The footer stays attached while its content takes no height; showContent restores
		// wrap_content.
		LayoutParams lp=(LayoutParams) contentView.getLayoutParams();
		lp.height=0;
		contentView.setLayoutParams(lp);
	}
	public void showLoading(){
		hintView.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);
	}
	public void showHint(){
		hintView.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
	}
	
	public void showContent(){
		LayoutParams lp=(LayoutParams) contentView.getLayoutParams();
		lp.height=LayoutParams.WRAP_CONTENT;
		contentView.setLayoutParams(lp);
	}

	/**
	 * 获得到布局底部的高度
	 */
	public int getBottomMargin() {
		// Returns the same margin that setBottomMargin writes on the content view.
		LayoutParams lp = (LayoutParams)contentView
				.getLayoutParams();
		return lp.bottomMargin;
	}
	
	/**
	 * 设置footer底部高度
	 * @param height
	 */
	public void setBottomMargin(int height) {
		// A negative height is ignored and the previous margin stays.
		if (height < 0){
			return ;
		}
		LayoutParams lp = (LayoutParams)contentView
				.getLayoutParams();
		lp.bottomMargin = height;
		contentView.setLayoutParams(lp);
	}
	
	/**
	 * 设置状态
	 * @param state
	 */
	public void setState(int state) {
		// Both views are hidden first so that only the one picked below shows; any value other
		// than READY or LOADING is handled as NORMAL.
		hintView.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
		if (state == STATE_READY) {
			hintView.setVisibility(View.VISIBLE);
			hintView.setText(R.string.xlistview_footer_hint_ready);
		} else if (state == STATE_LOADING) {
			progressBar.setVisibility(VISIBLE);
		} else {
			hintView.setVisibility(View.VISIBLE);
			hintView.setText(R.string.xlistview_footer_hint_normal);
		}
	}

}
