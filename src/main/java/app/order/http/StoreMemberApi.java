/*
 * Sends store-membership requests to the store API for the store given by the task's getData()
 * value. Each public method builds one StoreApiRequest with its action, adds its own parameters
 * and starts it. Every reply comes back through onResult, which hands it to sendResult with an
 * empty Bundle. Only fetchStoreGroupData caches its reply, and an exception while building a
 * request is only printed.
 */
package app.order.http;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import app.net.ApiResult;
import app.net.HandlerTask;
import app.net.ResultCallback;
import com.obnovia.srv.cntim.preference.UserSession;

public class StoreMemberApi extends HandlerTask implements ResultCallback {

	public StoreMemberApi(Context context, Handler handler, int what, String storeId) {
		super(context, handler, what, storeId);
	}

	public void addScannedMember(String sjCode)
	{
		// This is the scanned-code join; the variant below differs only by sending noyz=1.
		try
	      {
	        StoreApiRequest mr = new StoreApiRequest("act=members&op=scan_add_storemember", StoreMemberApi.this, null, 
	        		getData(), false, null);	        
	        // storeid is the scanned code, while store_id stays the getData() value.
	        mr.addParam("storeid", sjCode);
	        mr.start();
	      }
	      catch (Exception localException)
	      {
	        localException.printStackTrace();
	      }
	}
	
	/**
	 * 扫描二维码接口, 无需验证码
	 */
	public void addScannedMemberNoVerify(String sjCode)
	{
		try
	      {	        
	        StoreApiRequest mr = new StoreApiRequest("act=members&op=scan_add_storemember", StoreMemberApi.this, null, 
	        		getData(), false, null);	        
	        mr.addParam("storeid", sjCode);
	        mr.addParam("noyz", "1");    // 不需要验证码    
	        mr.start();
	      }
	      catch (Exception localException)
	      {
	        localException.printStackTrace();
	      }
	}
	
	public void addStoreMember()
	  {
	    try
	    {
	      StoreApiRequest mr = new StoreApiRequest("act=members&op=add_storemember", StoreMemberApi.this, null, getData(), false, null);	      
	      // Here storeid and store_id are both the getData() value.
	      mr.addParam("storeid", getData());
	      mr.start();
	    }
	    catch (Exception localException)
	    {
	      localException.printStackTrace();
	    }
	  }
	
	/**
	 * 添加门店用户, 无需验证码
	 */
	public void addStoreMemberNoVerify()
	  {
	    try
	    {
	      StoreApiRequest mr = new StoreApiRequest("act=members&op=add_storemember", StoreMemberApi.this, null, getData(), false, null);	      
	      mr.addParam("storeid", getData());
	      mr.addParam("noyz", "1");
	      mr.start();
	    }
	    catch (Exception localException)
	    {
	      localException.printStackTrace();
	    }
	  }
	
	public void addXxStoreMember()
	  {
	    try
	    {
	      // Works like addStoreMember, but with the add_xxstoremember action.
	      StoreApiRequest mr = new StoreApiRequest("act=members&op=add_xxstoremember", StoreMemberApi.this, null, getData(), false, null);	      
	      mr.addParam("storeid", getData());
	      mr.start();
	    }
	    catch (Exception localException)
	    {
	      localException.printStackTrace();
	    }
	  }
	
	public void fetchStoreGroupData(){
		try
	    {
		  // Member id, data and action are joined with no separator; e.g. member 42 and data "7"
		  // give "427act=storegroup&op=getdata", the same scheme FeedbackApi uses.
		  String cacheKey = UserSession.getInstance().getMemberId()+getData() +"act=storegroup&op=getdata";
	      // saveResult is true, so on result 0 the datas are stored in TimedCache under cacheKey.
	      StoreApiRequest mr = new StoreApiRequest("act=storegroup&op=getdata", StoreMemberApi.this, null, getData(), true, cacheKey);	      
	      mr.start();
	    }
	    catch (Exception localException)
	    {
	      localException.printStackTrace();
	    }
	}
	
	public void fetchUserIndexData(){
		try
	    {
		  // The four-argument constructor gives no caching, the default 20-second timeout and no
		  // extra parameters.
		  StoreApiRequest mr = new StoreApiRequest("act=Store&op=getUserIndexData", StoreMemberApi.this, null, getData());	      
	      mr.start();
	    }
	    catch (Exception localException)
	    {
	      localException.printStackTrace();
	    }
	}
	
	public void addSelfAsScannedMember(){
		try
	      {
	        StoreApiRequest mr = new StoreApiRequest("act=members&op=scan_add_storemember", StoreMemberApi.this, null, 
	        		getData(), false, null);	        
	        // Uses the scan action with the task's own getData() value as storeid instead of a
	        // scanned code.
	        mr.addParam("storeid", getData());
	        mr.start();
	      }
	      catch (Exception localException)
	      {
	        localException.printStackTrace();
	      }
	}
	
	/**
	 * Joins the store storeId from the current store: store_id is getData(), storeid the store joined.
	 */
	public void joinMallStore(String storeId)
	  {
	    try
	    {
	      // Same action as addStoreMember; only the storeid differs.
	      StoreApiRequest mr = new StoreApiRequest("act=members&op=add_storemember", StoreMemberApi.this, null, getData(), false, null);
	      mr.addParam("storeid", storeId);
	      mr.start();
	    }
	    catch (Exception localException)
	    {
	      localException.printStackTrace();
	    }
	  }

	public void addSousouMember(int memberId){
		// Converts the id with String.valueOf and reuses the String overload.
		addSousouMember(String.valueOf(memberId));
	}

	public void addSousouMember(String msiteId){
		try
		{
	        StoreApiRequest mr = new StoreApiRequest("act=members&op=sousou_add_storemember", StoreMemberApi.this, null, 
	        		getData(), false, null);	        
	        // The id goes in the owner parameter; a null msiteId becomes the text "null" through
	        // String.valueOf.
	        mr.addParam("owner", String.valueOf(msiteId));
	        mr.start();
		} catch (Exception e) {
	      e.printStackTrace();
		}
	}
	
	public void updateMember(int memberId, String remark){
		try
	      {
	        StoreApiRequest mr = new StoreApiRequest("act=members&op=update_smember", StoreMemberApi.this, null, 
	        		getData(), false, null);	        
	        mr.addParam("storeid", getData());
	        mr.addParam("member_id", String.valueOf(memberId));
	        // The remark is sent as confirm_info for the member given by member_id in the
	        // getData() store.
	        mr.addParam("confirm_info", remark);
	        mr.start();
	      }
	      catch (Exception localException)
	      {
	        localException.printStackTrace();
	      }
	}
	
	public void deleteMember(int memberId){
		try
	      {
	        StoreApiRequest mr = new StoreApiRequest("act=members&op=delete_storemember", StoreMemberApi.this, null, 
	        		getData(), false, null);	        
	        // Removes member_id from the store; storeid repeats the getData() value already sent
	        // as store_id.
	        mr.addParam("storeid", getData());
	        mr.addParam("member_id", String.valueOf(memberId));
	        mr.start();
	      }
	      catch (Exception localException)
	      {
	        localException.printStackTrace();
	      }
	}
	
	public void addMemberToGroup(int groupId, String groupName){
		try {
			StoreApiRequest mr = new StoreApiRequest("act=membergroup&op=addgroup", StoreMemberApi.this, null,
							getData());
			// member_name comes from the session at call time, not from a parameter.
			mr.addParam("member_name", UserSession.getInstance().getMemberName());
			mr.addParam("group_id", String.valueOf(groupId));
			mr.addParam("group_name", groupName);
			mr.start();
		} catch (Exception localException) {
			localException.printStackTrace();
		}
	}
	/**
	 * Called with the reply of any request above; action and userData are not passed on, only the
	 * result.
	 */
	@Override
	public void onResult(String action, Object userData, ApiResult result) {
		sendResult(new Bundle(), result);
	}

}
