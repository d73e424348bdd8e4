/*
 * Adapts news entries into card rows with an image, a title and a description. getView recycles
 * rows through a ViewHolder tag and loads the page image via Utils with the advertise display
 * options. It hides the title or description view when its text is empty, so the card collapses
 * around the remaining content. Screen density and width are captured once in the constructor.
 */
package com.obnovia.xunxin.cnt.qqcg.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.XunXinApplication;
import com.obnovia.xunxin.cnt.qqcg.util.Utils;

import app.bean.News;
import app.util.SystemUtil;

import java.util.List;

public class NewsInfoAdapter extends BaseAdapter {

	/**
	 * Null until setItems is called; getCount treats that as no rows, while getItem and getView
	 * expect a list.
	 */
	private List<News> items;
	private float density;
	private int screenWidth;
	private Context context;
	private DisplayImageOptions options;

	public NewsInfoAdapter(Context context) {
		options = XunXinApplication.getAdvertiseOptions();
		density = context.getResources().getDisplayMetrics().density;
		screenWidth = SystemUtil.getScreenSize(context).x;
		this.context = context;
	}

	public void setItems(List<News> items) {
		this.items = items;
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.news_info_card_item, null);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.news_img);
			holder.title = (TextView) convertView.findViewById(R.id.title_tv);
			holder.description = (TextView) convertView
					.findViewById(R.id.desc_tv);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		News n = (News) items.get(position);
		// Loading is delegated to Utils with the stored options and the fixed arguments 205 and
		// 0.5.
		Utils.loadImageOnHdp(context,
				n.pageImg, holder.image, options, 205, 0.5);
		// Visibility is set in both branches because a recycled row may still carry the previous
		// item's state.
		if (n.title.isEmpty() == false && n.title!="") {
			holder.title.setText(n.title);
			holder.title.setVisibility(TextView.VISIBLE);
		}else {
			holder.title.setVisibility(TextView.GONE);
		}
		// Same rule as the title: an empty description means GONE, otherwise the text is set and
		// shown.
		if (n.newsDesc.isEmpty() == false && n.newsDesc!="") {
			holder.description.setText(n.newsDesc);
			holder.description.setVisibility(TextView.VISIBLE);
		}else {
			holder.description.setVisibility(TextView.GONE);
		}
		return convertView;
	}

	static class ViewHolder {
		public ImageView image;
		public TextView title;
		public TextView description;		
	}

}
