/*
 * Loads the conversation list off the main thread. doInBackground queries the IM content
 * provider's dialogList URI and builds one Conversation per row. processDialogs then fills in
 * display fields from seller or member records and filters by type into the shared dialogs list.
 * That list is sorted by DialogOrderComparator, which reads pin counts from the per-user prefs
 * opened in the constructor. onPostExecute then hands the list to the listener given through
 * setListener.
 */
package com.obnovia.xunxin.cnt.qqcg.chat;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;

import app.bean.Conversation;
import app.bean.MemberInfo;
import app.bean.SellerBean;
import app.store.dao.ExpandDao;
import app.store.dao.SellerDao;
import app.util.CommonUtil;
import app.util.FileLogger;
import app.util.StringUtils2;

import com.obnovia.srv.cntim.dao.IMProvider;
import com.obnovia.srv.cntim.preference.UserSession;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DialogListLoader2 extends AsyncTask<String,String,List<Conversation>> {
	
	/**
	 * Filled by processDialogs on the background thread; doInBackground returns this same list and
	 * onPostExecute passes it to the listener.
	 */
	private List<Conversation> dialogs;
	private String selfId; //店铺ID
	
	private Context  context;
	
	/**
	 * Per-user file named MemberTopCnt plus the session user id; keys are account names taken from
	 * jids, values are the pin counts the comparator reads.
	 */
	private SharedPreferences prefs;
	
	private DialogListListener listener=null;

	
	public DialogListLoader2(Context context,String id) {
		this.context=context;
		this.selfId=id;
		this.dialogs=new ArrayList<Conversation>();
		this.prefs=context.getSharedPreferences("MemberTopCnt"+UserSession.getInstance().getUserId(),Context.MODE_PRIVATE);

	}
	/**
	 * Fills in each row's fields and appends it to dialogs. A seller record with a non-zero
	 * sellerId wins over member info. The name falls back from nickname to memberName, and a
	 * non-empty role is prefixed, e.g. role A and name B give sender name A-B. Rows matched only
	 * by member info are disabled. With type other, rows whose store id equals selfId are dropped;
	 * any other type keeps every row.
	 */
	private void processDialogs(List<Conversation> rows,String type)
	{
		for (int i=0; i < rows.size(); i++){
			Conversation s=rows.get(i);
			String buyerId = CommonUtil.extractAccountName(s.getJid());
			SellerBean sb= SellerDao.getInstance().getSellerByName(s.getStoreId(),buyerId);
			MemberInfo mi = ExpandDao.getInstance().getExpand(selfId, buyerId);
			// Both DAO results are dereferenced without null checks, so getSellerByName and
			// getExpand must return an object even when nothing matches.
			if(sb.sellerId!=0){
				
				s.setTitle(sb.memberAvatar);
				s.setPreview(sb.memberTel);				
				String name =sb.memberNickname;
				s.setRemark(sb.sellerRole);
				if(StringUtils2.isEmptyOrNull(name))
				name=sb.memberName;
				s.setNote(name);
				if(!StringUtils2.isEmptyOrNull(sb.sellerRole))
				name=sb.sellerRole+"-"+name;
				s.setSenderName(name);	
			}
			else if(mi.memberId>0){
				
				s.setTitle(mi.memberAvatar);
				s.setNote(mi.getDisplayName());
				s.setSenderName(mi.getDisplayName());
				s.setEnabled(false);
			}
			// type comes from the first execute argument and must not be null here.
			if(type.equals("other")){
				if(!selfId.equals(s.getStoreId())){
					dialogs.add(s);
				}	
			}
			else
			{
				
				dialogs.add(s);
			}

			
		}
		
	
}

	
	@Override
	protected List<Conversation> doInBackground(String... arg0) {
		// Only the first argument is read; execute must be given at least one string.
		String type = arg0[0];
		List<Conversation> mdialogs=new ArrayList<Conversation>();
	    Cursor cursor=null;
		try {
			Uri uri=Uri.withAppendedPath(IMProvider.CONTENT_URI, "dialogList");
		    cursor=context.getContentResolver().query(uri, null, null, null, null);
					
		    // A null cursor from the resolver skips the loop and leaves an empty list.
		    while(cursor!=null&&cursor.moveToNext())
			{
		    	 
				Conversation dialog=new Conversation(cursor);
				mdialogs.add(dialog);
			}	
		}
		catch (Exception e) {
			// Query or row-parsing failures are logged, and the rows read before the failure are
			// still processed and returned.
			FileLogger.errorThrowable(e);	
		}finally{
			if(cursor!=null)
			cursor.close();
		}
		
		processDialogs(mdialogs,type);
		if(dialogs.size()>1)
			Collections.sort(dialogs,new DialogOrderComparator());
		return dialogs;
	}
	
	@Override
	protected void onPostExecute(List<Conversation> result) {
		super.onPostExecute(result);
		if(listener!=null)
		{   if(dialogs==null)
			listener.onEmpty();
		else
			listener.onLoaded(dialogs);
			
		}
	}

	
	public void setListener(DialogListListener listener) {
		this.listener = listener;
	}
	
	public interface DialogListListener
	{
		public void onEmpty();
		public void onLoaded(List<Conversation> dialogs);
	}
	 
	/**
	 * Orders by pin count from prefs, higher first, then by date, newest first; equal pin and date
	 * compare as 0. Example: pins 2 and 0 put the first conversation ahead whatever the dates.
	 */
	public class DialogOrderComparator implements Comparator<Conversation>{

		@Override
		public int compare(Conversation arg0, Conversation arg1) {
			int flag=0;
			
			String buyerId0 = CommonUtil.extractAccountName(arg0.getJid());
			String buyerId1 = CommonUtil.extractAccountName(arg1.getJid());
			// Keys missing from prefs count as 0, the same as unpinned.
			int top0=prefs.getInt(buyerId0, 0);
			int top1=prefs.getInt(buyerId1, 0);
			if(top0>top1)
				flag=-1;
			else if(top0<top1)
				flag=1;
			else
			{
				if(arg0.getDate()>arg1.getDate())
					flag=-1;
				else if(arg0.getDate()<arg1.getDate())
					flag=1;
			}
			
		    return flag;
		}   
	}
}
