/*
 * Shows the current store's chat conversations in a list, loads them through DialogListLoader and
 * orders them with ChatComparator. A tap opens either the other-merchants chat or a chat detail
 * screen. A long press opens a dialog whose dial, mark, pin and delete buttons are handled by
 * ItemActionListener. Unread counts (NoticeCnt+userId) and pin ranks (MemberTopCnt+userId) live in
 * per-user SharedPreferences shared by the listener, the comparator and the long-press code. A
 * broadcast receiver registered in onCreate reloads the list or fetches seller data until
 * onDestroy unregisters it.
 */
package com.obnovia.xunxin.cnt.qqcg.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obnovia.srv.cntim.dao.IMProvider;
import com.obnovia.srv.cntim.data.ChatUris;
import com.obnovia.srv.cntim.preference.UserSession;
import com.obnovia.lib.xxcnt.service.SellerService;
import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.adapter.ChatListAdapter;
import com.obnovia.xunxin.cnt.qqcg.chat.DialogListLoader;
import com.obnovia.xunxin.cnt.qqcg.view.StoreFragment;
import com.obnovia.xunxin.cnt.qqcg.view.TitleBar;
import app.bean.Conversation;
import app.store.dao.SellerDao;
import app.util.CommonUtil;
import app.util.StringUtils2;
import app.util.SystemUtil;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MainChatFragment extends StoreFragment {
	private View rootView = null;
	private ListView listView = null;
	private Handler handler = new Handler();
	private ChatListAdapter adapter = null;
	/**
	 * Registered in onCreate for ChatUris.CONTENT_URI and its descendants, and unregistered in
	 * onDestroy.
	 */
	private ContentObserver contentObserver = new ChatObserver();
	private Context activity;
	private AlertDialog dialog;
	/**
	 * noticePrefs maps an account name to its unread count, plus "storeId"+id to the store total
	 * and "summsg" to the overall total; topPrefs maps an account name to its pin rank (0 means
	 * not pinned) plus "maxtop".
	 */
	private SharedPreferences noticePrefs, topPrefs;
	private SharedPreferences.Editor topEditor;
	/**
	 * Set by the long-press handler for the pressed row and read later by ItemActionListener's pin
	 * action, so it must be set before that dialog is shown.
	 */
	private int topValue = 0;
	/**
	 * Also set at long-press time, but ItemActionListener re-reads it from noticePrefs on every
	 * click.
	 */
	private int unreadValue = 0;
	private LinearLayout waitingView;

	@SuppressLint({ "InlinedApi", "WorldWriteableFiles" })
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		activity = getActivity();
		// 监听IM存储的聊天消息.
		getActivity().getContentResolver().registerContentObserver(ChatUris.CONTENT_URI, true, contentObserver);
		// All three actions go to the same receiver, which tells them apart by action string and
		// the "store_id" extra.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.obnovia.xunxin.cnt.qqcg.intent.action.syncsellerover");
		filter.addAction("com.obnovia.xunxin.cnt.qqcg.intent.action.msg.refresh");
		filter.addAction("com.obnovia.xunxin.cnt.qqcg.intent.action.notice.arrive");
		activity.registerReceiver(receiver, filter);
		// Both files are keyed by user id, so counts and pins kept for one logged-in user are not
		// seen by another.
		noticePrefs = activity.getSharedPreferences("NoticeCnt" + UserSession.getInstance().getUserId(),
				Context.MODE_MULTI_PROCESS);
		topPrefs = activity.getSharedPreferences("MemberTopCnt" + UserSession.getInstance().getUserId(), Context.MODE_PRIVATE);
		topEditor = topPrefs.edit();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is inflated and loaded only once; later calls return the same view, so the list
		// keeps its data.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.mainchat_activity, container, false);
			setupList();
			loadChats();
		}
		// A cached view may still be attached to its old container, and Android rejects adding a
		// view that already has a parent, so it is detached first.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null)
			parent.removeView(rootView);
		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Balances the registerReceiver and registerContentObserver calls made in onCreate.
		activity.unregisterReceiver(receiver);

		getActivity().getContentResolver().unregisterContentObserver(contentObserver);
	}

	@Override
	public void onResume() {
		// Redraws rows so that unread and pin state changed on other screens is shown without
		// reloading the list.
		adapter.notifyDataSetChanged();
		super.onResume();
	}

	/**
	 * One instance is created per dialog button, each bound to the long-pressed conversation;
	 * onClick branches on the clicked view's id and always closes the dialog at the end.
	 */
	public class ItemActionListener implements View.OnClickListener {
		private Conversation item;

		public ItemActionListener(Conversation item) {
			this.item = item;
		}

		private int storeCount = 0;
		private int summaryCount = 0;

		@Override
		public void onClick(View v) {
			final String account = CommonUtil.extractAccountName(item.getJid());
			unreadValue = noticePrefs.getInt(account, 0);

			// Reads the store total and the overall total, which the mark and delete branches
			// adjust by this conversation's unread count.
			storeCount = noticePrefs.getInt("storeId" + getStoreId(), 0);
			summaryCount = noticePrefs.getInt("summsg", 0);

			SharedPreferences.Editor editor = noticePrefs.edit();
			switch (v.getId()) {
			case R.id.tv_tel:
				if (!StringUtils2.isEmptyOrNull(item.getPreview())) {
					Uri mUri = Uri.parse("tel:" + item.getPreview());
					Intent mIntent = new Intent();
					mIntent.setAction(Intent.ACTION_DIAL);
					mIntent.setData(mUri);
					startActivity(mIntent);
				} else {
					Toast.makeText(activity, R.string.wdhhmqbz, Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.tv_mark:
				Intent intent = createStoreIntentOf(getStoreId());
				// Toggles unread state: if unread 3, store total 2 and overall 5, the account
				// entry is removed, the store total becomes -1 and is clamped to 0, and the
				// overall total becomes 2; otherwise the account is set to 1 and both totals grow
				// by one.
				if (unreadValue > 0) {
					editor.remove(account);
					storeCount = storeCount - unreadValue;
					summaryCount = summaryCount - unreadValue;
					if (storeCount < 0)
						storeCount = 0;
					if (summaryCount < 0)
						summaryCount = 0;
					intent.setAction("com.obnovia.xunxin.cnt.qqcg.intent.action.notice.read");
				} else {
					editor.putInt(account, 1);
					storeCount++;
					summaryCount++;
					intent.setAction("com.obnovia.xunxin.cnt.qqcg.intent.action.notice.arrive");
				}
				editor.putInt("storeId" + getStoreId(), storeCount);
				editor.putInt("summsg", summaryCount);
				editor.commit();
				activity.sendBroadcast(intent);
				adapter.notifyDataSetChanged();
				break;
			case R.id.tv_top:
				// maxtop is the highest pin rank handed out so far. Pinning when maxtop is 3
				// stores 4 for the account and in maxtop. Unpinning rank 4 while maxtop is 4
				// brings maxtop back to 3. Unpinning rank 2 leaves maxtop at 4.
				int maxTop = topPrefs.getInt("maxtop", 0);
				if (topValue > 0) {
					topEditor.putInt(account, 0);
					if (topValue == maxTop) {
						--maxTop;
						topEditor.putInt("maxtop", maxTop);
					}
				} else {
					++maxTop;
					topEditor.putInt("maxtop", maxTop);
					topEditor.putInt(account, maxTop);
				}
				topEditor.commit();
				// The list is re-sorted in place because ChatComparator reads the updated pin
				// ranks straight from topPrefs.
				Collections.sort(adapter.getItems(), new ChatComparator());
				adapter.notifyDataSetChanged();
				break;
			case R.id.tv_del:
				Uri uri = Uri.withAppendedPath(IMProvider.CONTENT_URI, "message");
				// Deletes every stored message whose jid matches; the counts, pin rank and list
				// row are cleared only when at least one row was deleted.
				int rowsDel = activity.getContentResolver().delete(uri, "jid = ?", new String[] { item.getJid() });
				if (rowsDel > 0) {
					storeCount = storeCount - unreadValue;
					summaryCount = summaryCount - unreadValue;
					if (storeCount < 0)
						storeCount = 0;
					if (summaryCount < 0)
						summaryCount = 0;
					editor.remove(account);
					editor.putInt("storeId" + getStoreId(), storeCount);
					editor.putInt("summsg", summaryCount);
					editor.commit();

					topEditor.putInt(account, 0).commit();
					adapter.removeItem(item);
					adapter.notifyDataSetChanged();
					Toast.makeText(activity, R.string.scltcg, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(activity, R.string.myltjl, Toast.LENGTH_SHORT).show();
				}
				// A notice.read broadcast with the account in "newjid" is sent whether or not
				// anything was deleted.
				intent = createStoreIntentOf(getStoreId());
				intent.setAction("com.obnovia.xunxin.cnt.qqcg.intent.action.notice.read");
				intent.putExtra("newjid", account);
				activity.sendBroadcast(intent);
				break;
			}
			// Runs after every branch; dialog is the one assigned by the long-press handler.
			dialog.dismiss();
		}
	}

	/**
	 * Shows the waiting view, then fills the adapter with the sorted list when the loader reports
	 * back, or only hides the waiting view when it reports nothing. The receiver calls this again
	 * on sync and refresh broadcasts.
	 */
	@SuppressLint({ "InlinedApi", "WorldWriteableFiles" })
	private void loadChats() {
		// Opens the unread-count file again before each load.
		noticePrefs = activity.getSharedPreferences("NoticeCnt" + UserSession.getInstance().getUserId(),
				Context.MODE_MULTI_PROCESS);
		waitingView.setVisibility(View.VISIBLE);
		DialogListLoader loader = new DialogListLoader(getActivity(), getStoreId());
		loader.setListener(new DialogListLoader.LoadListener() {
			@Override
			public void onLoaded(List<Conversation> list) {
				waitingView.setVisibility(View.GONE);
				Collections.sort(list, new ChatComparator());
				adapter.setItems(list);
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onEmpty() {
				waitingView.setVisibility(View.GONE);
			}
		});
		loader.execute("");
	}

	/**
	 * Sorts in this order: a conversation named with the qitashangjia string first; then the
	 * higher pin rank from topPrefs; then the later date; then account name in ascending order.
	 */
	public class ChatComparator implements Comparator<Conversation> {
		@Override
		public int compare(Conversation lhs, Conversation rhs) {
			// The name is looked up on every comparison, so activity must still be set while
			// sorting.
			String otherStoreName = activity.getResources().getString(R.string.qitashangjia);
			if (otherStoreName.equalsIgnoreCase(lhs.getSenderName())) {
				return -1;
			} else if (otherStoreName.equalsIgnoreCase(rhs.getSenderName())) {
				return 1;
			}
			String jid1 = CommonUtil.extractAccountName(lhs.getJid());
			String jid2 = CommonUtil.extractAccountName(rhs.getJid());
			int time1 = topPrefs.getInt(jid1, 0);
			int time2 = topPrefs.getInt(jid2, 0);
			if (time1 > time2) {
				return -1;
			} else if (time1 < time2) {
				return 1;
			} else {
				// Dates compare newest first: a date of 200 sorts before a date of 100.
				if (lhs.getDate() > rhs.getDate()) {
					return -1;
				} else if (lhs.getDate() < rhs.getDate()) {
					return 1;
				} else {
					// When either account name is null the pair counts as equal.
					if (jid1 != null & jid2 != null)
						return jid1.compareTo(jid2);
					else
						return 0;
				}
			}
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Sets a search icon that opens SearchActivity, and a black title; channel_id "1" clears
		// the title text and "8" keeps the kefu string.
		TitleBar titleBar = getTitleBar();
		titleBar.setLogo(R.drawable.search);
		titleBar.setLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = createStoreIntentFor(activity, SearchActivity.class);
				startActivity(intent);
			}
		});
		titleBar.setTitleTextColor(activity.getResources().getString(R.string.kefu), Color.rgb(0, 0, 0));
		if (SystemUtil.getMetaData(activity, "channel_id").equalsIgnoreCase("1")) {
			titleBar.setTitleTextColor("", Color.rgb(0, 0, 0));
		} else if (SystemUtil.getMetaData(activity, "channel_id").equalsIgnoreCase("8")) {
			titleBar.setTitleTextColor(activity.getResources().getString(R.string.kefu), Color.rgb(0, 0, 0));
		}
	}

	// 消息会话列表
	private void setupList() {
		// Builds the adapter that loadChats later fills; it must run before loadChats and before
		// onResume touches adapter.
		waitingView = (LinearLayout) rootView.findViewById(R.id.xunxin_waiting);
		listView = (ListView) rootView.findViewById(R.id.lv_message);
		adapter = new ChatListAdapter(getActivity(), getStoreId());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int arg2, long arg3) {
				// Row 0 opens OtherChatActivity with "other" set to true, unless channel_type is
				// "3"; every other row opens ChatDetailActivity with that conversation's jid,
				// type, title and seller flag.
				if (arg2 == 0 && !SystemUtil.getMetaData(activity, "channel_type").equals("3")) {
					Intent intent = createStoreIntentFor(activity, OtherChatActivity.class);
					intent.putExtra("other", true);
					startActivity(intent);
				} else {

					final Conversation dialog = (Conversation) adapter.getItem(arg2);
					Intent intent = createStoreIntentWith(getActivity(), ChatDetailActivity.class, getStoreId());
					intent.putExtra("jid", dialog.getJid());
					intent.putExtra("type", dialog.getDlgType());
					intent.putExtra("title", dialog.getSenderName());
					intent.putExtra("isSeller", dialog.isEnabled());
					startActivity(intent);
				}
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Row 0 gets no action dialog, but the press is still reported as handled by
				// returning true.
				if (arg2 > 0) {
					Conversation dialog = (Conversation) adapter.getItem(arg2);
					LayoutInflater inflater = LayoutInflater.from(activity);
					View view = inflater.inflate(R.layout.selec_row, null);
					TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
					tv_name.setText(dialog.getSenderName());
					TextView tv_tel = (TextView) view.findViewById(R.id.tv_tel);
					tv_tel.setOnClickListener(new ItemActionListener(dialog));
					tv_tel.setOnClickListener(new ItemActionListener(dialog));
					TextView tv_mark = (TextView) view.findViewById(R.id.tv_mark);
					final String account = CommonUtil.extractAccountName(dialog.getJid());
					// The mark button label depends on the unread count: above 0 it offers marking
					// as read, otherwise marking as unread.
					unreadValue = noticePrefs.getInt(account, 0);
					if (unreadValue > 0) {
						tv_mark.setText(activity.getResources().getString(R.string.biaojiyidu));
					} else {
						tv_mark.setText(activity.getResources().getString(R.string.biaojiweidu));
					}
					tv_mark.setOnClickListener(new ItemActionListener(dialog));
					TextView tv_top = (TextView) view.findViewById(R.id.tv_top);
					// Sets the shared topValue that the pin branch of ItemActionListener later
					// relies on.
					topValue = topPrefs.getInt(account, 0);
					if (topValue > 0) {
						tv_top.setText(activity.getResources().getString(R.string.qxzdlt));
					} else {
						tv_top.setText(activity.getResources().getString(R.string.zhidingliaotian));
					}
					tv_top.setOnClickListener(new ItemActionListener(dialog));
					TextView tv_del = (TextView) view.findViewById(R.id.tv_del);
					tv_del.setOnClickListener(new ItemActionListener(dialog));
					ContextThemeWrapper ctw = new ContextThemeWrapper(activity, R.style.AppBaseTheme);
					AlertDialog.Builder builder = new AlertDialog.Builder(ctw).setView(view);
					// Kept in a field so that ItemActionListener can dismiss it after any button
					// is tapped.
					MainChatFragment.this.dialog = builder.show();
				}
				return true;
			}
		});
	}

	private class ChatObserver extends ContentObserver {

		public ChatObserver() {
			// Delivers change callbacks through the fragment's main handler.
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			handler.post(new Runnable() {

				@Override
				public void run() {
					// 内容变化时不做处理
				}
			});
		}
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Skips broadcasts that arrive while the fragment is not attached, since getStoreId
			// and loadChats need it attached.
			if (!isAdded())
				return;

			String id = getStoreId();
			String action = intent.getAction();
			String senderId = intent.getStringExtra("store_id");
			// A seller sync reloads the list only when it is for this fragment's store; a
			// msg.refresh reloads it for any store.
			if (id.equals(senderId) && action.equals("com.obnovia.xunxin.cnt.qqcg.intent.action.syncsellerover")) {
				loadChats();
			} else if (action.equals("com.obnovia.xunxin.cnt.qqcg.intent.action.msg.refresh")) {
				loadChats();
			} else if (action.equals("com.obnovia.xunxin.cnt.qqcg.intent.action.notice.arrive")) {
				if (!id.equals(senderId)) {
					final String newjid = CommonUtil.extractAccountName(intent.getStringExtra("newjid"));
					// For a notice from another store, a sellerId of 0 means no seller record was
					// found for that store and account, so the seller data for that store is
					// loaded.
					if (SellerDao.getInstance().getSellerByName(senderId, newjid).sellerId == 0) {
						SellerService service = new SellerService(activity);
						service.loadSeller(senderId);
					}
				}
			}
		}
	};

}
