/*
 * Builds goods cells for a GridView. Instead of reusing convertView, it keeps one inflated view
 * per position in the views map and returns the same view when that position is asked for again.
 * Each cell shows a square image sized to half the screen width, the goods name, prices and PV.
 * After each cell is bound, recycleOffscreen trims the map once it holds more than twenty views,
 * dropping positions far from the visible range.
 */
package com.obnovia.xunxin.cnt.qqcg.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import app.bean.GoodsBean2;
import app.session.AccountManager2;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.util.CntUtils;
import com.obnovia.xunxin.cnt.qqcg.util.DecimalUtil;
import com.obnovia.xunxin.cnt.qqcg.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** 商品VIEW
 */
public class GoodsGridAdapter extends BaseAdapter{
	Context context;
	/**
	 * Starts empty, but setGoods can set null; getCount and getItem both check for null.
	 */
	List<GoodsBean2> goods=new ArrayList<GoodsBean2>();
	/**
	 * Maps grid position to its inflated cell; the convertView the grid passes in is never used.
	 */
	private HashMap<Integer, View> views;
	
	public GoodsGridAdapter(Context context){
		this.context=context;
		views = new HashMap<Integer, View>();
	}
	public void setGoods(List<GoodsBean2> goods){
		this.goods = goods;
	}
	@Override
	public int getCount() {
		return (goods != null)?goods.size():0;
	}

	@Override
	public Object getItem(int arg0) {
		// With no list, it returns a new empty GoodsBean2 instead of null.
		return (goods != null) ? (GoodsBean2)goods.get(arg0) : new GoodsBean2();
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int arg0, View arg1, ViewGroup arg2) {
		View view = null;
		GoodsViewHolder holder = null;
		// A cached cell already has its holder in its tag, so only the data binding below runs
		// again.
		if(views.containsKey(arg0) && views.get(arg0) !=null){
			view = views.get(arg0);
			holder = (GoodsViewHolder)view.getTag();
		}else{
			holder = new  GoodsViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_search_goods, null);
            holder.image = (ImageView) view.findViewById(R.id.iv_type_icon);
            ViewGroup.LayoutParams layoutParams = holder.image.getLayoutParams();
            // The width is half the screen width minus 11dp, and the height copies it. For
            // example, if the screen is 1080 pixels and 11dp comes to 33 pixels, the image is 507
            // by 507.
            layoutParams.width = CntUtils.getScreenWidth(context)/2-Utils.dp2px(context,11);
            layoutParams.height = layoutParams.width;
            holder.image.setLayoutParams(layoutParams);
            holder.name =(TextView)view.findViewById(R.id.tv_name);
            holder.nowPrice = (TextView) view.findViewById(R.id.tv_now_price);
            holder.prePrice = (TextView) view.findViewById(R.id.tv_pre_price);
            holder.pv = (TextView) view.findViewById(R.id.tv_pv);
            views.put(arg0, view);
            view.setTag(holder);
		}
		
		//image 图片设置
		if(goods.get(arg0).getImageUrls().get(0).isEmpty()){
        	holder.image.setImageResource(R.drawable.snowman);
            }else{
                ImageLoader.getInstance().displayImage(goods.get(arg0).getImageUrls().get(0), holder.image);
            }
		GoodsBean2 goodsbean2 = goods.get(arg0);
        holder.name.setText(goods.get(arg0).goodsName);
        // Goods with specs, or with specOpen 1, show the spec display price alone and hide the
        // struck-out price.
        if (goodsbean2.getSpecList().size()>0||(goodsbean2.specOpen == 1)){
        	holder.nowPrice.setText(AccountManager2.getInstance().getCurrencySymbol()
        			+goodsbean2.getDisplayPrice());
        	holder.prePrice.setVisibility(View.GONE);
        }else{
        	// newPrice below price: the new price is current and the list price is struck out.
        	if (goods.get(arg0).priceInfo.newPrice<goods.get(arg0).price){
	        	holder.nowPrice.setText(AccountManager2.getInstance().getCurrencySymbol()
	        			+DecimalUtil.moneyToChinese(goods.get(arg0).priceInfo.newPrice));
	        	holder.prePrice.setText(AccountManager2.getInstance().getCurrencySymbol()
	        			+DecimalUtil.moneyToChinese(goods.get(arg0).price));
	        	holder.prePrice.getPaint().setFlags(holder.prePrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
	        	holder.prePrice.setVisibility(View.VISIBLE);
        	}else if(goods.get(arg0).priceInfo.newPrice>goods.get(arg0).price){
        		holder.nowPrice.setText(AccountManager2.getInstance().getCurrencySymbol()
	        			+DecimalUtil.moneyToChinese(goods.get(arg0).price));
	        	holder.prePrice.setText(AccountManager2.getInstance().getCurrencySymbol()
	        			+DecimalUtil.moneyToChinese(goods.get(arg0).priceInfo.newPrice));
	        	holder.prePrice.getPaint().setFlags(holder.prePrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
	        	holder.prePrice.setVisibility(View.VISIBLE);
	       }else{
        		holder.nowPrice.setText(AccountManager2.getInstance().getCurrencySymbol()
	        			+DecimalUtil.moneyToChinese(goods.get(arg0).priceInfo.newPrice));
	        	holder.prePrice.setVisibility(View.GONE);
	       }
        }
        DecimalUtil.displeyPV(goods.get(arg0).getGoodsPv(), holder.pv);
        
        // The parent is cast to GridView, so this adapter only works inside one.
        recycleOffscreen(view, (GridView)arg2);
		return view;
	}
	
	public class GoodsViewHolder{
		ImageView image;
		TextView name;
		TextView tagView;
		TextView nowPrice;
		TextView prePrice;
		TextView pv=null;
	}

	/**
	 * Example with 25 cached, first visible 10 and last visible 17: keys 1 to 6 and 20 up to the
	 * count are removed, keeping 0 and 7 to 19. Key 0 is never removed, because the first loop
	 * starts at 1.
	 */
	public void recycleOffscreen(View vw,GridView listview){
		 if (views.size()>20) {
			 synchronized (vw) {
				 for (int i = 1; i < listview.getFirstVisiblePosition()-3; i++) {
					 views.remove(i);
				 }
				 for(int i = listview.getLastVisiblePosition()+3; i < getCount(); i++){
					 views.remove(i);
				 }
			 }
		 }
	}
}
