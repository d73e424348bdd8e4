/*
 * Renders a grid of MallClassBean categories, each cell holding an icon and a name. Instead of
 * recycling convertView, it keeps one inflated view per position in viewCache. Once the cache
 * holds more than 20 views, trimCache drops entries far from the visible window. Icon size comes
 * from the screen width minus 140 dp, divided by three. Level-2 items become bold headers with
 * their icon collapsed.
 */
package com.obnovia.xunxin.cnt.qqcg.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.XunXinApplication;
import com.obnovia.xunxin.cnt.qqcg.util.CntUtils;
import com.obnovia.xunxin.cnt.qqcg.util.Utils;

import app.util.SystemUtil;
import app.bean.MallClassBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SecondClassAdapter extends BaseAdapter {

	List<MallClassBean> items = new ArrayList<>();
	Context context;
	/**
	 * Maps an adapter position to the view built for it, so a view is only ever reused for the
	 * same position.
	 */
	private HashMap<Integer, View> viewCache;
	public SecondClassAdapter(Context pContext)
	{
		this.context = pContext;
		viewCache = new HashMap<Integer, View>();
	}

	/**
	 * Replaces the list without notifying; the list must not be null because getCount calls size
	 * on it.
	 */
	public void setItems(List<MallClassBean> items)
	{
		this.items = items;
	}
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int arg0) {
		return items.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		View mView = null;
		// convertView is ignored: a cached view for this position is returned if present,
		// otherwise a new one is inflated, tagged and stored.
		if((viewCache.containsKey(position))&&(viewCache.get(position)!=null))
		{
			mView = viewCache.get(position);
			holder = (ViewHolder)mView.getTag();
		}
		else{
			
			holder = new ViewHolder();
			mView = LayoutInflater.from(context).inflate(R.layout.second_class_item, null);
			holder.iconView = (ImageView)mView.findViewById(R.id.iv_type_icon);
			ViewGroup.LayoutParams ps = holder.iconView.getLayoutParams();
			// Example: on a 1080 px wide screen where 140 dp is 420 px, each side is (1080 - 420)
			// / 3 = 220 px.
			ps.height = (CntUtils.getScreenWidth(context) - SystemUtil.dpToPx(context, 140.0F))/3;
			ps.width = (CntUtils.getScreenWidth(context) - SystemUtil.dpToPx(context, 140.0F))/3;
			holder.iconView.setLayoutParams(ps);
			holder.labelText = (TextView)mView.findViewById(R.id.tv_type_name);
			viewCache.put(position, mView);
			mView.setTag(holder);
		}
		MallClassBean item = items.get(position);
		// logo must be non-null; an empty string shows the home_img_bg placeholder instead of
		// loading an image.
		if(item.logo.isEmpty())
			holder.iconView.setImageResource(R.drawable.home_img_bg);
		else{
			Utils.loadImageOnScale(context, item.logo, 
					holder.iconView, XunXinApplication.getHomeBackgroundOptions(), 1, 0.25);
		}
		
		holder.labelText.setText(item.name);
		ViewGroup.LayoutParams ps = holder.iconView.getLayoutParams();
		// Every level branch resets bold, text size and height because the cached view for a
		// position can be bound to a different item after setItems. Level 2 collapses the icon to
		// height 0 and shows bold 14 text with two trailing spaces.
		if(item.level == 2)
		{
			holder.labelText.getPaint().setFakeBoldText(true);
			holder.labelText.setText(item.name+"  ");
			ps.height = 0;
			holder.labelText.setTextSize(14);
		}
		else if(item.level == 3)
		{	
			holder.labelText.getPaint().setFakeBoldText(false);
			holder.labelText.setTextSize(12);
			ps.height = (CntUtils.getScreenWidth(context) - SystemUtil.dpToPx(context, 140.0F))/3;
		}else
		{

			holder.labelText.getPaint().setFakeBoldText(false);
			holder.labelText.setTextSize(12);
			ps.height = (CntUtils.getScreenWidth(context) - SystemUtil.dpToPx(context, 140.0F))/3;
		}
		holder.iconView.setLayoutParams(ps);
		// parent is cast to GridView, so this adapter only works when attached to a GridView.
		trimCache(mView, (GridView)parent);
		return mView;
	}
	
	// Drops cached item views that lie well outside the visible range of the grid.
	public void trimCache(View pView, GridView pGridView) {
		// Nothing is evicted until more than 20 views are cached. Example: first visible 10, last
		// visible 18, count 40 removes positions 1 to 6 and 21 to 39. Position 0 is never removed
		// by the first loop because it starts at 1.
		if (viewCache.size() > 20) {
			
			synchronized (pView) {
				int firstVisiblePosition = pGridView.getFirstVisiblePosition();
				for (int i = 1; i < (firstVisiblePosition - 3); i++) {
					viewCache.remove(Integer.valueOf(i));
				}
				int lastVisiblePosition = pGridView.getLastVisiblePosition();
				for (int i = lastVisiblePosition + 3; i < getCount(); i++) {
					viewCache.remove(Integer.valueOf(i));
				}
			}
		}
	}

	public class ViewHolder {

		 ImageView iconView;
		 TextView labelText;
		
	}
}
