/*
 * Issues agent sign-in, customer and referral requests to the store API. Each method builds a
 * StoreApiRequest for one act/op pair, adds its parameters and starts it with this object as the
 * callback. The data string given to the constructor is passed to every request through getData().
 * Every response, whatever the operation, returns through onResult, which forwards the ApiResult
 * with an empty Bundle via sendResult, so the caller's Handler must tell responses apart itself.
 * Exceptions raised while building a request are printed and swallowed, so a request that fails to
 * build produces no message.
 */
package app.order.http;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import java.util.List;

import org.json.JSONArray;

import app.net.ApiResult;
import app.net.HandlerTask;
import app.net.ResultCallback;
import com.obnovia.srv.cntim.preference.UserSession;

public class AgentSignHttpInterface extends HandlerTask implements
		ResultCallback {

	/**
	 * Member id captured once at construction. Only queryChildList's cache key uses it;
	 * querySignPage and addCustomer read the session again at call time.
	 */
	public int memberId;
	public AgentSignHttpInterface(Context context, Handler handler,
			int msgWhat, String data) {
		super(context, handler, msgWhat, data);
		memberId = UserSession.getInstance().getMemberId();
	}

	/**
	 * No parsing happens here: the outcome of any request below reaches the Handler unchanged.
	 */
	@Override
	public void onResult(String url, Object object, ApiResult result) {
		Bundle data = new Bundle();
		sendResult(data, result);
	}

	public void queryChildList(){
		try {
			// The cache key combines member, data string and operation. For example, member 7 and
			// data "12" give "712act=AgentSign&op=queryChildList", so cached lists are kept apart
			// per member and data string. This is the only request in the class with a non-empty
			// cache name.
			String cacheName = memberId + getData() + "act=AgentSign&op=queryChildList";
			StoreApiRequest httpReq = new StoreApiRequest("act=AgentSign&op=queryChildList", this,
					null, getData(), false, cacheName);
			// Coordinates come from the session at call time and are converted with
			// String.valueOf.
			httpReq.addParam("longitude", String.valueOf(UserSession
					.getInstance().getLongitude()));
			httpReq.addParam("latitude", String.valueOf(UserSession
					.getInstance().getLatitude()));
			httpReq.addParam("store_id", getData());
			httpReq.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void queryCategoryList(){
		try {
			StoreApiRequest httpReq = new StoreApiRequest("act=Customer&op=queryCategoryList", this,
					null, getData(), false, "");
			httpReq.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Shares the query op with querySignPage but filters by one child id and date. is_child is
	 * sent as its decimal text, so 1 becomes "1".
	 */
	public void querySignRecords(String _id,String is_date,int is_child) {
		try {
			StoreApiRequest httpReq = new StoreApiRequest("act=AgentSign&op=query", this,
					null, getData(), false, "");
			httpReq.addParam("child_id", _id);
			httpReq.addParam("date", is_date);
			httpReq.addParam("is_child", is_child + "");
			httpReq.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void querySignPage(int page) {
		try {
			StoreApiRequest httpReq = new StoreApiRequest("act=AgentSign&op=query", this,
					null, getData(), false, "");
			// These fixed flags and the limit of 20 set the page size. page is sent as given, with
			// no check on its range.
			httpReq.addParam("member_id", UserSession.getInstance().getMemberId() + "");
			httpReq.addParam("is_meta", "0");
			httpReq.addParam("is_member", "0");
			httpReq.addParam("is_child", "0");
			httpReq.addParam("page", page + "");
			httpReq.addParam("limit", "20");
			httpReq.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void addSign(String child_id,int sign_time,double longitude,double latitude,String address,String remark,List<String> imgList){
		try {
			StoreApiRequest httpReq = new StoreApiRequest("act=AgentSign&op=add", this,
					null, getData(), false, "");
			httpReq.addParam("child_id", child_id);
			httpReq.addParam("sign_time", sign_time+"");
			httpReq.addParam("longitude", longitude+"");
			httpReq.addParam("latitude", latitude+"");
			httpReq.addParam("address", address);
			httpReq.addParam("remark", remark);
			// Photos are sent only when the list has entries, as a JSON array string such as
			// ["a.jpg","b.jpg"]. An empty list omits the parameter. A null list throws here and is
			// caught below, so the request is never started.
			if (imgList.size() > 0) {
				JSONArray array = new JSONArray();
				for (int i = 0; i < imgList.size(); i++) {
					array.put(imgList.get(i));
				}
				String img_array = array.toString();
				httpReq.addParam("photos", img_array);
			}
			httpReq.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void addCustomer(String customer_sn,String othername,String link_name,String othertel,String address,String category_id,String remarks){
		try {
			StoreApiRequest httpReq = new StoreApiRequest("act=Customer&op=add", this,
					null, getData(), false, "");
			httpReq.addParam("member_id", UserSession.getInstance().getMemberId() + "");
			httpReq.addParam("customer_sn", customer_sn);
			httpReq.addParam("othername", othername);
			httpReq.addParam("link_name", link_name);
			httpReq.addParam("othertel", othertel);
			httpReq.addParam("address", address);
			httpReq.addParam("category_id", category_id);
			httpReq.addParam("remarks", remarks);
			httpReq.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void changeRecommend(String recommend_code) {
		try {
			StoreApiRequest httpReq = new StoreApiRequest("act=Members&op=changeRecommend", this,
					null, getData(), false, "");
			// The argument is sent under the key recommend_name.
			httpReq.addParam("recommend_name",recommend_code);
			httpReq.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
