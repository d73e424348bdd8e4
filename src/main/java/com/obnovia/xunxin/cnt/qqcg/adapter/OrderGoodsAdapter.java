/*
 * Lists the goods of one order. Each row shows an image, name, quantity with an optional unit, a
 * price or gift marker, and an optional spec line. Rows for order types 1 and 7 get a refund link
 * that opens WebViewActivity on a URL built from the store domain, the order id and the item's
 * cart key. Order type and id are read at bind time, and only setGoods triggers a rebind, so they
 * are set before it. Rows reuse views through a holder in the tag, which is why every bind sets
 * each visibility both ways.
 */
package com.obnovia.xunxin.cnt.qqcg.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.XunXinApplication;
import com.obnovia.xunxin.cnt.qqcg.activity.WebViewActivity;

import app.bean.GoodsBean2;
import app.session.AccountManager2;
import app.util.CommonUtil;
import app.util.StringUtils2;

import java.util.ArrayList;
import java.util.List;

public class OrderGoodsAdapter extends BaseAdapter{
	private Context context;
	private List<GoodsBean2> goods;
	private DisplayImageOptions imageOptions;
	public double total = 0;
	private int orderType;
	private int orderId;
	public OrderGoodsAdapter(Context context){
		this.context = context;
		imageOptions = XunXinApplication.getDelayedGoodsOptions();
	}
	
	@Override
	public int getCount() {
		if (goods != null) {
			return goods.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return goods.get(position);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		OrderGoodsHolder holder;
		if(convertView== null){
			convertView = LayoutInflater.from(this.context).inflate(R.layout.orderlist_two_item, parent, false);
			holder = new OrderGoodsHolder();
			holder.image = (ImageView)convertView.findViewById(R.id.goods_iv);
			holder.nameText = (TextView) convertView.findViewById(R.id.goods_name_tv);
			holder.priceText = (TextView)convertView.findViewById(R.id.goods_price);
			holder.numText = (TextView)convertView.findViewById(R.id.goods_num);
			holder.specText = (TextView) convertView.findViewById(R.id.goods_spec_tv);
			holder.refundText = (TextView)convertView.findViewById(R.id.tuikuan_shouhou);
			convertView.setTag(holder);
		}else{
			holder = (OrderGoodsHolder)convertView.getTag();
		}
		
    	GoodsBean2 good = goods.get(position);
    	// Overwrites the bean's URL list from getImageUrls on every bind.
    	good.imageUrls = good.getImageUrls();
    	
        // Images load only for positions below 80 and only when the order has fewer than 400
        // goods. Those rows, and any row whose URL list is missing, empty or starts with an empty
        // string, get the placeholder; position 85, for example, always shows commom_goods.
        if (good.imageUrls != null && good.imageUrls.size() > 0 && !"".equals(good.imageUrls.get(0)) && goods.size() < 400 && position < 80) {
        	ImageLoader.getInstance().displayImage(good.imageUrls.get(0), holder.image, imageOptions);
		}else{
			holder.image.setImageResource(R.drawable.commom_goods);
		}
        holder.nameText.setText(good.goodsName);
        // The unit is shown only when the account's unit setting is "1" and the unit name is set
        // and not 件.
        if(AccountManager2.getInstance().getGoodsUnitCtrl().equals("1") && !TextUtils.isEmpty(good.goodsUnitsName) && !good.goodsUnitsName.equals("件")){
        	// A unit name that starts with a digit gets an extra " x" separator. With quantity
        	// text q, unit "6瓶" gives "x q x6瓶" while "箱" gives "x q箱".
        	if(StringUtils2.isNumeric(String.valueOf(good.goodsUnitsName.charAt(0)))){
        		holder.numText.setText("x "+ CommonUtil.formatDecimal(good.gouNum)+" x"+good.goodsUnitsName);
        	}else{
        		holder.numText.setText("x "+ CommonUtil.formatDecimal(good.gouNum)+good.goodsUnitsName);
        	}
		}else{
			holder.numText.setText("x "+ CommonUtil.formatDecimal(good.gouNum));
		}
        
        // Gift rows show 赠品 in place of a price and never show a refund link.
        if(good.hidden){//赠品
        	holder.priceText.setText("赠品");
        	holder.refundText.setVisibility(View.GONE);
        }else{
        	String twoDecimal = CommonUtil.trimTrailingZeros(""+good.price);
			holder.priceText.setText(AccountManager2.getInstance().getCurrencySymbol() + twoDecimal);
			
			// The refund link is hidden for all other order types, so a recycled row does not keep
			// a link from an earlier order row.
			if(orderType == 1 || orderType == 7) {
				// The cart key is captured per row; orderId is read from the field when the link
				// is clicked.
				final String cartKey = good.getCartKey();
				holder.refundText.setVisibility(View.VISIBLE);
				holder.refundText.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, WebViewActivity.class);
						String domain = AccountManager2.getInstance().getStoreDomainUrl();
						String url = domain + "/index.php?m=Wap&c=Order&a=refundType&order_id=" + orderId + "&select_goods_id=" + cartKey;
						intent.putExtra("weburl", url);
						context.startActivity(intent);
					}
				});
			}else{
				holder.refundText.setVisibility(View.GONE);
			}
        }
        
        if(!StringUtils2.isEmptyOrNull(good.specName)){
        	holder.specText.setText(context.getString(R.string.guige) + " \u201C" + good.specName +"\u201D"  );
        	holder.specText.setVisibility(View.VISIBLE);
        }else{
        	holder.specText.setVisibility(View.GONE);
        }
		return convertView;
	}
	static class OrderGoodsHolder {
		ImageView image;
		TextView nameText;
		TextView priceText;
		TextView numText;
		TextView specText;
		TextView refundText;
	}
	
	
	/**
	 * Keeps the caller's list and rebinds; a null list shows no rows.
	 */
	public void setGoods(List<GoodsBean2> goods) {
		this.goods = new ArrayList<GoodsBean2>();
		this.goods = goods;
		notifyDataSetChanged();
	}

	public void setOrderType(int orderType) {
		this.orderType = orderType;
	}

	public void setOrderId(int id){
		this.orderId = id;
	}
}
