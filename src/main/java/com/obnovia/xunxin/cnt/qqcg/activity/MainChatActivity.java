/*
 * Shows the current store's recent conversations in a list that DialogListLoader fills
 * asynchronously and ChatOrderComparator orders. The list reloads on a seller-sync broadcast for
 * this store or on any message-refresh broadcast, while a notice for another store may trigger a
 * seller load instead. A long press opens a dialog whose ItemActionListener deletes, dials,
 * toggles a read mark or pins the conversation. Unread counts live in the per-user "NoticeCnt"
 * preferences (per account name, per store, and a "summsg" total) and pin ranks live in
 * "MemberTopCnt" (per account name plus "maxtop"); the comparator and the listener both read and
 * write them.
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
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.bean.Conversation;
import app.store.dao.SellerDao;
import app.util.CommonUtil;
import app.util.StringUtils2;
import app.util.SystemUtil;
import com.obnovia.lib.xxcnt.service.SellerService;
import com.obnovia.srv.cntim.dao.IMProvider;
import com.obnovia.srv.cntim.data.ChatUris;
import com.obnovia.srv.cntim.preference.UserSession;
import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.adapter.ChatListAdapter;
import com.obnovia.xunxin.cnt.qqcg.chat.DialogListLoader;
import com.obnovia.xunxin.cnt.qqcg.view.BaseSearchActivity;
import com.obnovia.xunxin.cnt.qqcg.view.SecondTitleBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 最新和谁聊天
 * 
 */
public class MainChatActivity extends BaseSearchActivity {

	private ListView listView = null;
	private ChatListAdapter adapter = null;
	private AlertDialog dialog;
	private Context activityContext;
	private LinearLayout waitingLayout;
	private LinearLayout emptyLayout;
	/**
	 * Created with no Looper argument, so it posts to the thread that constructs the activity, the
	 * main thread.
	 */
	private Handler handler = new Handler();
	private SharedPreferences noticePrefs;
	private SharedPreferences topPrefs;
	private SharedPreferences.Editor topEditor;
	/**
	 * Shared with ItemActionListener: topRank is read when the long-press dialog opens and used
	 * later by its pin branch, while markFlag is re-read on each click.
	 */
	private int topRank = 0;
	private int markFlag = 0;
	/**
	 * Field initializers run in order, so handler is already set when ChatObserver's constructor
	 * passes it to super.
	 */
	private ContentObserver observer = new ChatObserver();

	@Override
	@SuppressLint({ "InlinedApi", "WorldWriteableFiles" })
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_mainchat_activity);
		activityContext = this;
		// With notifyForDescendants true, changes to any child URI of CONTENT_URI also reach the
		// observer; onDestroy unregisters it.
		getContentResolver().registerContentObserver(ChatUris.CONTENT_URI, true,
				observer);
		// 注册商家同步、消息刷新和新消息通知的广播
		IntentFilter mIntentFilter = new IntentFilter();
		mIntentFilter.addAction("com.obnovia.xunxin.cnt.qqcg.intent.action.syncsellerover");
		mIntentFilter.addAction("com.obnovia.xunxin.cnt.qqcg.intent.action.msg.refresh");
		mIntentFilter.addAction("com.obnovia.xunxin.cnt.qqcg.intent.action.notice.arrive");
		activityContext.registerReceiver(receiver, mIntentFilter);

		// Appending the user id gives each logged-in user separate counts; MODE_MULTI_PROCESS
		// makes a fresh lookup reload values written by another process.
		noticePrefs = activityContext.getSharedPreferences("NoticeCnt"
				+ UserSession.getInstance().getUserId(),
				Context.MODE_MULTI_PROCESS | MODE_PRIVATE);
		topPrefs = activityContext.getSharedPreferences("MemberTopCnt"
				+ UserSession.getInstance().getUserId(),
				Context.MODE_PRIVATE);
		// One editor is kept for the pin file and reused by ItemActionListener for every pin
		// change.
		topEditor = topPrefs.edit();
		// Must run before loadChats, which uses waitingLayout, emptyLayout and adapter set up
		// here.
		initListView();

		// 加载最新聊天消息
		loadChats();
		setupTitleBar();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Matches the registration in onCreate.
		activityContext.unregisterReceiver(receiver);
		getContentResolver().unregisterContentObserver(observer);
	}

	@Override
	public void onResume() {
		// Redraws rows so unread and pin state changed while the activity was hidden shows without
		// a reload.
		adapter.notifyDataSetChanged();
		super.onResume();
	}

	private void setupTitleBar() {
		SecondTitleBar titleBar = getTitleBar();
		titleBar.setLeftButton(R.drawable.back_btn, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleBar.setTitle(getString(R.string.kefu),
				Color.rgb(255, 255, 255));
		// The channel_id meta-data picks the title: "1" blanks it, and "8" keeps the same string
		// set above.
		if (SystemUtil.getMetaData(activityContext, "channel_id").equalsIgnoreCase("1")) {
			titleBar.setTitle("", Color.rgb(255, 255, 255));
		} else if (SystemUtil.getMetaData(activityContext, "channel_id").equalsIgnoreCase("8")) {
			titleBar.setTitle(getString(R.string.kefu), Color.rgb(255,
					255, 255));
		}
		titleBar.setRightButton(R.drawable.search, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = newStoreIntent(activityContext, SearchActivity.class);
				startActivity(intent);
			}
		});
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The store id is compared with the broadcast's store_id extra: a sync-over reloads
			// only for this store, a refresh reloads for any store, and a notice arrival acts only
			// for a different store.
			String storeid = getStoreId();
			String action = intent.getAction();
			String receivestoreid = intent
					.getStringExtra("store_id");
			if (storeid.equals(receivestoreid)
					&& action
							.equals("com.obnovia.xunxin.cnt.qqcg.intent.action.syncsellerover")) {
				// 商家同步完成后，刷新会话列表
				loadChats();
			} else if (action.equals("com.obnovia.xunxin.cnt.qqcg.intent.action.msg.refresh")) {
				loadChats();
			} else if (action.equals("com.obnovia.xunxin.cnt.qqcg.intent.action.notice.arrive")
					&& !storeid.equals(receivestoreid)) {
				String newjid = CommonUtil.extractAccountName(intent
						.getStringExtra("newjid"));
				// A notice for another store triggers a seller load only when the local seller
				// record is missing (sellerId 0).
				if (SellerDao.getInstance().getSellerByName(receivestoreid,
						newjid).sellerId == 0) {
					// 更新商家信息
					SellerService ss = new SellerService(activityContext);
					ss.loadSeller(receivestoreid);
				}
			}
		}
	};

	/**
	 * Row 0 is treated specially by both listeners because the comparator sorts the "other
	 * merchants" entry to the top.
	 */
	private void initListView() {
		waitingLayout = (LinearLayout) findViewById(R.id.xunxin_waiting);
		emptyLayout = (LinearLayout) findViewById(R.id.ll_empty);
		listView = (ListView) findViewById(R.id.lv_message);
		adapter = new ChatListAdapter(this, getStoreId());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Unless channel_type is "3", tapping row 0 opens the other-merchants list; any
				// other row opens the chat detail for that conversation.
				if (position == 0
						&& !SystemUtil.getMetaData(activityContext, "channel_type")
								.equals("3")) {
					Intent i = newStoreIntent(activityContext, OtherChatActivity.class);
					i.putExtra("other", true);
					startActivity(i);
				} else {
					Conversation conv = (Conversation) adapter.getItem(position);
					Intent i = newStoreIntent(activityContext, ChatDetailActivity.class, getStoreId());
					i.putExtra("jid", conv.getJid());
					i.putExtra("type", conv.getDlgType());
					i.putExtra("title", conv.getSenderName());
					i.putExtra("isSeller", conv.isEnabled());
					startActivity(i);
				}
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Row 0 gets no action dialog, and returning true consumes the long press either
				// way.
				if (position > 0) {
					final Conversation item = (Conversation) adapter
							.getItem(position);
					// 取得自定义View
					View mView = LayoutInflater.from(activityContext).inflate(
							R.layout.selec_row, null);
					TextView title = (TextView) mView.findViewById(R.id.tv_name);
					title.setText(item.getSenderName());
					TextView letter = (TextView) mView.findViewById(R.id.tv_tel);
					letter.setOnClickListener(new ItemActionListener(item));
					TextView listen = (TextView) mView.findViewById(R.id.tv_del);
					String newjid = CommonUtil.extractAccountName(item.getJid());
					letter.setOnClickListener(new ItemActionListener(item));
					TextView mark = (TextView) mView.findViewById(R.id.tv_mark);

					// The per-account unread flag decides the label: greater than 0 offers marking
					// read, 0 offers marking unread.
					markFlag = noticePrefs.getInt(newjid, 0);
					if (markFlag > 0) {
						mark.setText(getString(R.string.biaojiyidu));
					} else {
						mark.setText(getString(R.string.biaojiweidu));
					}
					mark.setOnClickListener(new ItemActionListener(item));
					TextView top = (TextView) mView.findViewById(R.id.tv_top);
					// The rank captured here decides both the label and whether the later pin
					// click unpins or pins.
					topRank = topPrefs.getInt(newjid, 0);
					if (topRank > 0) {
						top.setText(getString(R.string.qxzdlt));
					} else {
						top.setText(getString(R.string.zhidingliaotian));
					}
					top.setOnClickListener(new ItemActionListener(item));

					listen.setOnClickListener(new ItemActionListener(item));
					Context contextThemeWrapper = new ContextThemeWrapper(
							activityContext, R.style.AppBaseTheme);
					// 以自定义View显示操作对话框
					dialog = new AlertDialog.Builder(contextThemeWrapper)
							.setView(mView).show();
				}
				return true;
			}
		});
	}

	@SuppressLint({ "InlinedApi", "WorldWriteableFiles" })
	private void loadChats() {
		// 重新读取未读计数配置
		noticePrefs = activityContext.getSharedPreferences(
				"NoticeCnt"
						+ UserSession.getInstance().getUserId(), 	Context.MODE_MULTI_PROCESS | MODE_PRIVATE);
		// The spinner stays visible until the loader calls onLoaded or onEmpty.
		waitingLayout.setVisibility(View.VISIBLE);
		// 装载最近会话
		DialogListLoader loader = new DialogListLoader(this, getStoreId());
		loader.setListener(new DialogListLoader.LoadListener() {
			@Override
			public void onLoaded(List<Conversation> result) {
				waitingLayout.setVisibility(View.GONE);
				// Sorting before setItems means the adapter receives rows already in display
				// order.
				Collections.sort(result, new ChatOrderComparator());
				emptyLayout.setVisibility(View.GONE);
				adapter.setItems(result);
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onEmpty() {
				waitingLayout.setVisibility(View.GONE);
				adapter.setItems(new ArrayList<Conversation>());
				adapter.notifyDataSetChanged();
				emptyLayout.setVisibility(View.VISIBLE);
			}
		});
		loader.execute("");
	}

	/**
	 * “其他商家”排最前，其次按置顶顺序，再按时间排序
	 */
	public class ChatOrderComparator implements Comparator<Conversation> {

		@Override
		public int compare(Conversation lhs, Conversation rhs) {
			// An entry named as the other-merchants string sorts first; next, higher pin rank
			// (unpinned is 0); then newer date; then account name. Example: ranks 3 and 1 give -1,
			// so rank 3 comes first; equal ranks with dates 200 and 100 also give -1, so the newer
			// row leads.
			if (getString(R.string.qitashangjia).equals(lhs.getSenderName())) {
				return -1;
			} else if (getString(R.string.qitashangjia).equals(
					rhs.getSenderName())) {
				return 1;
			}
			String ljid = CommonUtil.extractAccountName(lhs.getJid());
			String rjid = CommonUtil.extractAccountName(rhs.getJid());
			int ltop = topPrefs.getInt(ljid, 0);
			int rtop = topPrefs.getInt(rjid, 0);
			if (ltop > rtop) {
				return -1;
			} else if (ltop < rtop) {
				return 1;
			} else {
				if (lhs.getDate() > rhs.getDate()) {
					return -1;
				} else if (lhs.getDate() < rhs.getDate()) {
					return 1;
				} else {
					return ljid.compareTo(rjid);
				}
			}
		}
	}

	/**
	 * 内容变化监听器，目前收到变化时只投递一个空任务
	 */
	private class ChatObserver extends ContentObserver {
		/**
		 * Passing the activity's handler delivers onChange on the main thread.
		 */
		public ChatObserver() {
			super(handler);
		}

		@Override
		public void onChange(final boolean selfChange) {
			handler.post(new Runnable() {
				@Override
				public void run() {
				}
			});
		}
	}

	/**
	 * Handles every button in the long-press dialog for one conversation, telling them apart by
	 * view id.
	 */
	public class ItemActionListener implements View.OnClickListener {
		private Conversation item;
		private int xunxinCount = 0;
		private int totalXunxinCount = 0;
		public ItemActionListener(Conversation item) {
			this.item = item;
		}

		public void onClick(View v) {
			String newjid = CommonUtil.extractAccountName(item.getJid());
			// All counts are re-read at click time rather than reused from when the dialog opened.
			markFlag = noticePrefs.getInt(newjid, 0);
			xunxinCount = noticePrefs.getInt("storeId"
					+ getStoreId(), 0);
			totalXunxinCount = noticePrefs.getInt("summsg",
					0);
			SharedPreferences.Editor noticeEditor = noticePrefs.edit();
			switch (v.getId()) {
			// Deletes every message row whose jid matches the full jid. On success the
			// conversation's unread flag is taken from the store and total counts, with each kept
			// at least 0: store 5, total 7, flag 1 gives 4 and 6. The pin rank is reset to 0 as
			// well.
			case R.id.tv_del:
				int result = 0;
				Uri uri = Uri.withAppendedPath(IMProvider.CONTENT_URI, "message");
				result = activityContext.getContentResolver().delete(
						uri,
						"jid = ?",
						new String[] { item.getJid() });
				if (result > 0) {
					xunxinCount = xunxinCount - markFlag;
					totalXunxinCount = totalXunxinCount - markFlag;
					if (xunxinCount < 0) {
						xunxinCount = 0;
					}
					if (totalXunxinCount < 0) {
						totalXunxinCount = 0;
					}
					// 清除该会话的未读计数
					noticeEditor.remove(newjid);
					noticeEditor.putInt("storeId" + getStoreId(),
							xunxinCount);
					noticeEditor.putInt("summsg", totalXunxinCount);
					noticeEditor.commit();
					topEditor.putInt(newjid, 0).commit();
					adapter.removeItem(item);
					adapter.notifyDataSetChanged();
					Toast.makeText(activityContext, R.string.scltcg,
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(activityContext, R.string.myltjl,
							Toast.LENGTH_SHORT).show();
				}
				// The notice-read broadcast is sent whether or not any row was deleted.
				Intent clearNotice = newStoreIntent(getStoreId());
				clearNotice.setAction("com.obnovia.xunxin.cnt.qqcg.intent.action.notice.read");
				clearNotice.putExtra("newjid", newjid);
				activityContext.sendBroadcast(clearNotice);
				break;
			case R.id.tv_tel:
				// The conversation preview is used as the number for the dialer; an empty or null
				// preview shows a toast instead.
				if (!StringUtils2.isEmptyOrNull(item.getPreview())) {
					Uri tel = Uri.parse("tel:" + item.getPreview());
					Intent it = new Intent();
					it.setAction(Intent.ACTION_DIAL);
					it.setData(tel);
					startActivity(it);
				} else {
					Toast.makeText(activityContext, R.string.wdhhmqbz,
							Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.tv_mark:
				Intent mark = newStoreIntent(getStoreId());
				// Toggles the unread mark. With flag 0 it stores 1, adds 1 to both counts and
				// broadcasts notice.arrive; with a positive flag it removes the key, subtracts the
				// flag with a floor of 0 and broadcasts notice.read.
				if (markFlag > 0) {
					noticeEditor.remove(newjid);
					xunxinCount = xunxinCount - markFlag;
					totalXunxinCount = totalXunxinCount - markFlag;
					if (xunxinCount < 0) {
						xunxinCount = 0;
					}
					if (totalXunxinCount < 0) {
						totalXunxinCount = 0;
					}
					mark.setAction("com.obnovia.xunxin.cnt.qqcg.intent.action.notice.read");
				} else {
					noticeEditor.putInt(newjid, 1);
					xunxinCount++;
					totalXunxinCount++;
					mark.setAction("com.obnovia.xunxin.cnt.qqcg.intent.action.notice.arrive");
				}
				noticeEditor
						.putInt("storeId" + getStoreId(), xunxinCount);
				noticeEditor.putInt("summsg", totalXunxinCount);
				noticeEditor.commit();
				activityContext.sendBroadcast(mark);
				adapter.notifyDataSetChanged();
				break;
			case R.id.tv_top:
				// maxtop is the highest pin rank handed out. Pinning assigns maxtop+1, so the
				// newest pin sorts first: maxtop 2 gives the row rank 3. Unpinning sets the row to
				// 0 and lowers maxtop only when the row held maxtop, so unpinning rank 1 while
				// maxtop is 3 leaves maxtop at 3.
				int maxtop = topPrefs.getInt("maxtop", 0);
				if (topRank > 0) {
					topEditor.putInt(newjid, 0);
					if (topRank == maxtop) {
						maxtop = maxtop - 1;
						topEditor.putInt("maxtop", maxtop);
					}
				} else {
					maxtop = maxtop + 1;
					topEditor.putInt("maxtop", maxtop);
					topEditor.putInt(newjid, maxtop);
				}
				topEditor.commit();
				// Re-sorts the adapter's current items in place with the new ranks instead of
				// reloading from the loader.
				Collections.sort(adapter.getItems(), new ChatOrderComparator());
				adapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
			dialog.dismiss();
		}
	}
}
