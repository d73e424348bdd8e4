/*
 * Queries the goods on a pickup order, page by page. queryPickupGoods turns its filter arguments
 * into request parameters on a MemberHttpRequest with a 20-second timeout and starts it. onResult
 * passes the reply to sendResult with an empty Bundle.
 */
package app.order.http;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import app.net.ApiResult;
import app.net.HandlerTask;
import app.net.ResultCallback;
import app.bean.OrderItem;

/**
 * 查询提货单商品Api
 *
 */
public class PickupGoodsApi extends HandlerTask implements ResultCallback {

	private OrderItem storeDataRepo; 
    
    public PickupGoodsApi(Context context, Handler handler, int what, String pickupId)
    {
    	super(context, handler, what, pickupId);
    }
	
    
	public void queryPickupGoods(int page, String limit, String cate, String goodsType,
			int choose, String search, String goodsName, String minStock, String maxStock, int rule){
		try
	      {
	        MemberHttpRequest mr = new MemberHttpRequest("act=Pickup&op=getPickupGoodsData", PickupGoodsApi.this, null, 
	        		getData(), 20 * 1000);
	        // Page and sort rule are always sent; each other filter is sent only when it is not
	        // empty.
	        mr.addParam("page", "" + page);
	        mr.addParam("limit", limit);
	        mr.addParam("sort_rule", "" + rule);
	        // A null argument is not equal to "", so it passes these checks and is still added as
	        // a parameter.
	        if(!"".equalsIgnoreCase(cate)){
	        	mr.addParam("class_id", cate);
		        // A category filter always sends level 1 together with class_id.
		        mr.addParam("class_level", "1");
	        }
	        if(!"".equalsIgnoreCase(goodsType)){
		  	    mr.addParam("goods_type", goodsType);
	        }			
	        if(!"".equalsIgnoreCase(search)){
	        	// choose picks the field that search matches: 1 PLU code, 2 fuzzy barcode, 3 fuzzy
	        	// number, and any other value goods_id. For example, choose 2 with "690" sends
	        	// fuzzy_goods_barcode=690.
	        	if(choose==1){
	        		mr.addParam("goods_plu_code", search);
	        	}else if(choose==2){
	        		mr.addParam("fuzzy_goods_barcode", search);
	        	}
	        	else if(choose==3){
	        		mr.addParam("fuzzy_goods_number", search);
	        	}
	        	else {
	        		mr.addParam("goods_id", search);
	        	}
	        }
	        if(!"".equalsIgnoreCase(goodsName)){
			    mr.addParam("goods_name", goodsName);
	        }	  
	        if(!"".equalsIgnoreCase(minStock)){
			    mr.addParam("min_stock", minStock);
	        }
	        if(!"".equalsIgnoreCase(maxStock)){
			    mr.addParam("max_stock", maxStock);
	        }
			mr.start();
	      }
	      catch (Exception localException)
	      {
	        localException.printStackTrace();
	      }
		
	}


	@Override
	public void onResult(String action, Object userData, ApiResult result) {
		sendResult(new Bundle(), result);
	}
	
}
