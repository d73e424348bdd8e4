/*
 * Feeds a list of chat conversations to a ListView, with one row per Conversation in the list
 * passed to setItems. For each row, getView reuses or inflates the row layout and its holder. It
 * then reads two per-user SharedPreferences files, keyed by the account name taken from the
 * conversation's JID: one gives the unread badge count, the other decides whether the row gets the
 * highlighted background. The remaining conversation fields fill the title, the name, an optional
 * role line, the avatar, a message preview and a formatted time.
 */
package com.obnovia.xunxin.cnt.qqcg.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obnovia.srv.cntim.preference.UserSession;
import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.XunXinApplication;
import com.obnovia.xunxin.cnt.qqcg.expression.ExpressionUtil;

import app.util.CommonUtil;
import app.util.DateUtil;
import app.util.StringUtils2;
import app.bean.Conversation;

import java.util.List;

public class ChatListAdapter extends BaseAdapter {

	private Context context = null;
	private List<Conversation> items;
	private String accountId;
	private DisplayImageOptions displayOptions;
	/**
	 * These hold the counts read for the row most recently bound. Every getView call overwrites
	 * them, so they say nothing about other rows.
	 */
	private int unreadCount = 0;
	private int topCount = 0;
	public ChatListAdapter(Context context,String accountId) {
		this.context = context; 
		this.accountId = accountId;
		displayOptions = XunXinApplication.getChatMemberRoundOptions();
	}

	/**
	 * Replaces the list by reference without notifying the view, so callers need
	 * notifyDataSetChanged before the ListView redraws. A null list gives a count of zero.
	 */
	public void setItems(List<Conversation> items) {
		this.items = items;
	}
	
	@Override
	public int getCount() {
		if (items == null) {
			return 0;
		}
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null instead of throwing when the list is null or the position is at or past its
		// end.
		if (items == null || items.size()<=position) {
			return null;
		}
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChatViewHolder viewHolder;
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.otherchat_listitem, parent, false);
			viewHolder = new ChatViewHolder();
			viewHolder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.listitem);
			viewHolder.iconView = (ImageView) convertView.findViewById(R.id.iv_icon);
			viewHolder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
			viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
			viewHolder.roleView = (TextView) convertView.findViewById(R.id.tv_role);
			viewHolder.messageView = (TextView) convertView.findViewById(R.id.tv_msg);
			viewHolder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
			viewHolder.reminderView = (TextView)convertView.findViewById(R.id.notice_reminder_text);
			viewHolder.stateView = (ImageView) convertView.findViewById(R.id.iv_state);
			// The holder is stored on the row so that recycled views skip the findViewById
			// lookups.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ChatViewHolder) convertView.getTag();
		}
		
		// Unlike getItem, this indexes items directly, so it relies on the ListView only asking
		// for positions below getCount.
		Conversation conversation = items.get(position);
		// Every bound row hides the state icon first, and nothing later in this method shows it
		// again.
		viewHolder.stateView.setVisibility(View.GONE);
		// Both preference files are named per signed-in user and are read with the same key, the
		// account name extracted from the JID. A missing key reads as 0.
		SharedPreferences sp_ta = context.getSharedPreferences("NoticeCnt"+ UserSession.getInstance().getUserId(),
				Context.MODE_MULTI_PROCESS);
		SharedPreferences spUnread = context.getSharedPreferences("MemberTopCnt" + UserSession.getInstance().getUserId(),
				Context.MODE_PRIVATE);
		unreadCount = sp_ta.getInt(CommonUtil.extractAccountName(conversation.getJid()), 0);
		topCount = spUnread.getInt(CommonUtil.extractAccountName(conversation.getJid()), 0);
		// A count of 0 hides the badge, so a recycled row never shows the previous conversation's
		// number.
		if (unreadCount > 0) {
			viewHolder.reminderView.setVisibility(View.VISIBLE);
			viewHolder.reminderView.setText(String.valueOf(unreadCount));
		} else {
			viewHolder.reminderView.setVisibility(View.GONE);
		}
		// A positive value in the MemberTopCnt file gives the row the msg_top_bg colour; any other
		// value restores the normal background.
		if(topCount > 0)
			viewHolder.itemLayout.setBackgroundResource(R.color.msg_top_bg);
		else
			viewHolder.itemLayout.setBackgroundResource(R.drawable.background);
		viewHolder.titleView.setText(conversation.getStoreName());
		
		// The name line prefers the note and falls back to the account name from the JID.
		if(!StringUtils2.isEmptyOrNull(conversation.getNote())){
			viewHolder.nameView.setText(conversation.getNote());
		}else{
			viewHolder.nameView.setText(CommonUtil.extractAccountName(conversation.getJid()));
		}
		
		if (!StringUtils2.isEmptyOrNull(conversation.getRemark())) {
			viewHolder.roleView.setVisibility(View.VISIBLE);
			viewHolder.roleView.setText(conversation.getRemark());
		} else {
			viewHolder.roleView.setVisibility(View.GONE);
		}

		// getTitle() is passed as the image URI, and the round member options set in the
		// constructor shape the avatar.
		ImageLoader.getInstance().displayImage(conversation.getTitle(), viewHolder.iconView, displayOptions);
		
		String msg = conversation.getMessage();
		if (!StringUtils2.isEmptyOrNull(msg)) {
			viewHolder.messageView.setVisibility(View.VISIBLE);
			
			// Types 1, 2, 3, 4 and 5 each replace the stored text with their own string resource,
			// and types outside 0 to 5 show the raw text. The label is only used when the stored
			// message is non-empty; an empty message hides the preview whatever the type.
			if(conversation.getMsgType() == 1){
				msg = context.getString(R.string.ztupianz);
			}else if(conversation.getMsgType() == 5){
				msg = context.getString(R.string.zweizhiz);
			}else if(conversation.getMsgType() == 2){
				msg = context.getString(R.string.zyuyinz);
			}else if(conversation.getMsgType() == 3){
				msg = context.getString(R.string.zshipinz);
			}else if(conversation.getMsgType() == 4){
				msg = context.getString(R.string.zshangpinz);
			}
				
			try{
				// Only type 0 goes through ExpressionUtil to build styled text.
				if(conversation.getMsgType() == 0){
					SpannableString spannableString = ExpressionUtil.toSpannable(context, msg, false);
					viewHolder.messageView.setText(spannableString);
				}else{
					viewHolder.messageView.setText(msg);
				}
			}catch(Exception e){
				// If building the text throws, the preview is blanked so a recycled row does not
				// keep its old text.
				viewHolder.messageView.setText("");
				e.printStackTrace();
			}
		} else {
			viewHolder.messageView.setVisibility(View.GONE);
		}
		// A date of 0 or below hides the time, while positive values go through
		// DateUtil.formatSmartTime.
		if (conversation.getDate() > 0) {
			viewHolder.timeView.setVisibility(View.VISIBLE);
			viewHolder.timeView.setText(DateUtil.formatSmartTime(context, conversation.getDate()));
		} else {
			viewHolder.timeView.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Caches the nine child views of one row. It is static, so it holds no reference to the
	 * adapter.
	 */
	static class ChatViewHolder {
		RelativeLayout itemLayout;
		ImageView iconView;
		TextView titleView;
		TextView nameView;
		TextView roleView;
		TextView messageView;
		TextView timeView;
		TextView reminderView;
		ImageView stateView;
	}

	public List<Conversation> getItems() {
		return items;
	}
	
	/**
	 * Removes the item by equals and does not notify the view. The list must be non-null at this
	 * point.
	 */
	public void removeItem(Conversation conversation){
		items.remove(conversation);
	}
}
