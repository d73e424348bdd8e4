/*
 * Plain set of public view references for one row; it has no behaviour, and callers fill in and
 * read the fields.
 */
package com.obnovia.xunxin.cnt.qqcg.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public  class ViewHolder {
	
	public ImageView badge; //徽章
	public TextView time;
	public View container;
	public ImageView avatar;
	public TextView title;
	public TextView subtitle;
	public TextView price;
}
