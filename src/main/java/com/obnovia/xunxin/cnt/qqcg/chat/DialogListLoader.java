/*
 * Builds the conversation list for one account off the UI thread. doInBackground reads the
 * provider's dialogList rows into Conversation objects. buildDialogList then puts one pinned entry
 * per active seller first, copies message fields from any row that matches a seller, adds rows for
 * the account's own store, and ends with a single catch-all entry for other stores. onPostExecute
 * hands the list to the listener, which must be set with setListener before execute to receive it.
 */
package com.obnovia.xunxin.cnt.qqcg.chat;

import android.content.Context;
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
import app.util.SystemUtil;

import com.obnovia.srv.cntim.dao.IMProvider;
import com.obnovia.xunxin.cnt.qqcg.R;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class DialogListLoader extends AsyncTask<String, String, List<Conversation>> {
	
	private List<Conversation> results;
	private List<SellerBean> dialogs;
	private LoadListener listener = null;
	private Context context = null;
	private String accountId = null;

	public DialogListLoader(Context context, String userId) {
		this.context = context;
		this.accountId = userId;
	}
	
	/**
	 * Rebuilds results from scratch on each call. Seller entries come first so that rows found
	 * later can merge into them.
	 */
	private void buildDialogList(List<Conversation> mds) {
		dialogs = SellerDao.getInstance().listActiveSellers(accountId);
		results = new ArrayList<Conversation>();
		for (int i=0; i<dialogs.size(); i++) {
			SellerBean seller = dialogs.get(i);
			Conversation dialog = new Conversation();
			dialog.setPinned(true);
			dialog.setJid("" + seller.memberName);
			dialog.setTitle(seller.memberAvatar);
			dialog.setPreview(seller.memberTel);
			dialog.setRemark(seller.sellerRole);
			dialog.setMessage(seller.description);
			String remark = seller.memberNickname;
			if (StringUtils2.isEmptyOrNull(remark)) {
				remark = seller.memberName;
			}
			dialog.setNote(remark);
			if (!StringUtils2.isEmptyOrNull(seller.sellerRole)) {
				remark = seller.sellerRole + "-" + remark;
			}
			dialog.setSenderName(remark);
			results.add(dialog);
		}
		Conversation unknowDlg = null;
		// Each row is compared with every entry added so far, including rows added earlier in this
		// loop, so two rows with the same jid end up as one entry.
		for (int i=0; i<mds.size(); i++) {
			Conversation conversation = mds.get(i);
			boolean exists = false;
			for (int j=0; j<results.size(); j++) {
				Conversation oldDialog = results.get(j);
				// Matches on jid or its account name. Only the message fields are copied, so the seller's
				// display fields are kept.
				if (conversation.getJid().equals(oldDialog.getJid())
						|| oldDialog.getJid().equals(CommonUtil.extractAccountName(conversation.getJid()))) {
					oldDialog.setDlgType(conversation.getDlgType());
					oldDialog.setMessage(conversation.getMessage());
					oldDialog.setMsgType(conversation.getMsgType());
					oldDialog.setDirection(conversation.getDirection());
					oldDialog.setDate(conversation.getDate());
					oldDialog.setStatus(conversation.getStatus());
					oldDialog.setStoreId(conversation.getStoreId());
					oldDialog.setStoreName(conversation.getStoreName());
					exists = true;
					break;
				}
			}
			if (!exists) {
				String jid = CommonUtil.extractAccountName(conversation.getJid());
				MemberInfo expand = ExpandDao.getInstance().getExpand(accountId, jid);
				SellerBean seller  = SellerDao.getInstance().getSellerByName(accountId, jid);
				// An unmatched row is kept only when its store id equals accountId. Member details
				// from ExpandDao win over seller details, and a row with neither keeps its own
				// fields.
				if (accountId.equals(conversation.getStoreId()) || (seller.sellerId > 0 && accountId.equals(conversation.getStoreId()))) {
					if (expand.memberId > 0) {
						conversation.setTitle(expand.memberAvatar);
						conversation.setNote(expand.getDisplayName());
						conversation.setSenderName(expand.getDisplayName());
						conversation.setEnabled(false);
					} else if (seller.sellerId > 0) {
						conversation.setTitle(seller.memberAvatar);
						conversation.setPreview(seller.memberTel);
						conversation.setRemark(seller.sellerRole);
						String _remark = seller.memberNickname;
						if (StringUtils2.isEmptyOrNull(_remark)) {
							_remark = seller.memberName;
						}
						conversation.setNote(_remark);
						if (!StringUtils2.isEmptyOrNull(seller.sellerRole)) {
							_remark = seller.sellerRole + "-" + _remark;
						}
						conversation.setSenderName(_remark);
					}
					results.add(conversation);
				} else {
					// Only the first unmatched row from another store is kept, and only as the
					// catch-all entry. Later ones are dropped, so the store name shown is the
					// first one's.
					if (unknowDlg == null) {
						unknowDlg = conversation;
					}//if (unknowDlg == null)
				}
			}//if (!exists)
		}//for (int i=0; i<mds.size(); i++)
		// With no such row, an empty Conversation serves as the catch-all, so it gets the generic
		// message.
		if (unknowDlg == null) {
			unknowDlg = new Conversation();
		}
		unknowDlg.setSenderName(context.getString(R.string.qitashangjia));
		unknowDlg.setNote(context.getString(R.string.qitashangjia));
		if (!StringUtils2.isEmptyOrNull(unknowDlg.getStoreName())) {
			unknowDlg.setMessage(MessageFormat.format(context.getString(R.string.laizishangjiakkdexiaoxi), unknowDlg.getStoreName()));
		} else {
			unknowDlg.setMessage(context.getString(R.string.lzqtsjdxx));
		}
		//渠道类型为“3”的版本不显示“其他商家”
		if (!SystemUtil.getMetaData(context, "channel_type").equals("3")) {
			results.add(unknowDlg);
		}
	}
	
	@Override
	protected List<Conversation> doInBackground(String... arg0) {
		List<Conversation> mds = new ArrayList<Conversation>();
		Cursor c = null;
		try {
			// A query failure is logged and the rows read so far are kept. The cursor is closed in
			// every case.
			Uri uri = Uri.withAppendedPath(IMProvider.CONTENT_URI, "dialogList");
			c = context.getContentResolver().query(uri, null, null, null, null);
	        while(c != null && c.moveToNext()) {
	        	Conversation d = new Conversation(c);
	        	mds.add(d);
	        }
		} catch(Exception ex) {
			FileLogger.errorThrowable(ex);
		} finally {
			if (c != null) c.close();
		}
		
		// Runs even after a failed query, so seller entries and the catch-all can still appear.
		buildDialogList(mds);
		
		return results;
	}
	
	@Override
	protected void onPostExecute(List<Conversation> result) {
		super.onPostExecute(result);
		if (listener != null) {
			// Checks the results field, not the passed result, so onEmpty fires only when
			// buildDialogList never assigned it.
			if (results == null) {
				listener.onEmpty();
			} else {
				listener.onLoaded(results);
			}
		}
	}
	
	public void setListener(LoadListener listener) {
		this.listener = listener;
	}

	/**
	 * Both callbacks run on the UI thread from onPostExecute.
	 */
	public interface LoadListener {
		void onLoaded(List<Conversation> result);
		void onEmpty();
	}

}
