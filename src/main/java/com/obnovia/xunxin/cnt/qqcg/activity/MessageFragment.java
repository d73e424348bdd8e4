package com.obnovia.xunxin.cnt.qqcg.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.ContentObserver;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.util.StringUtils2;
import app.util.CommonUtil;
import app.bean.Conversation;
import app.bean.SellerBean;
import app.store.dao.SellerDao;
import app.session.StoreInfo;

import com.obnovia.srv.cntim.dao.IMProvider;
import com.obnovia.srv.cntim.data.ChatUris;
import com.obnovia.srv.cntim.preference.UserSession;
import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.adapter.ChatListAdapter;
import com.obnovia.xunxin.cnt.qqcg.chat.DialogListLoader2;
import com.obnovia.xunxin.cnt.qqcg.chat.DialogListLoader2.DialogListListener;
import com.obnovia.xunxin.cnt.qqcg.view.StoreFragment;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MessageFragment extends StoreFragment {

	private Context context;
	private ListView listView = null;
	View rootView;
	private TextView emptyView;
	private Handler handler = new Handler();
	private ChatListAdapter adapter = null;
	private ContentObserver observer = new MessageObserver();
	private SharedPreferences noticePrefs;
	private SharedPreferences topPrefs;
	private Editor topEditor;
	private AlertDialog dialog;
	private int topFlag = 0;
	private int readFlag = 0;
	private boolean fromOther = false;
	private boolean firstLoad = true;

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = LayoutInflater.from(getActivity()).inflate(
					R.layout.fragment_mall_chat, null);
			context = getActivity();
			noticePrefs = context.getSharedPreferences(
					"NoticeCnt" + UserSession.getInstance().getUserId(),
					Context.MODE_MULTI_PROCESS);
			topPrefs = context.getSharedPreferences("MemberTopCnt"
					+ UserSession.getInstance().getUserId(), Context.MODE_PRIVATE);
			topEditor = topPrefs.edit();
			getActivity().getContentResolver().registerContentObserver(
					ChatUris.CONTENT_URI, true, observer);
			fromOther = getActivity().getIntent().getBooleanExtra("other",
					false);

			getTitleBar(rootView.findViewById(R.id.title)).setTitleTextColor(
					StoreInfo.getInstance(getStoreId()).getBottomTitle3(),
					Color.rgb(0, 0, 0));

			initViews();
			loadNotices();

			// 注册通知消息广播接收器
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.obnovia.xunxin.cnt.qqcg.intent.action.notice.arrive");
			filter.addAction("com.obnovia.xunxin.cnt.qqcg.intent.action.notice.read");
			getActivity().registerReceiver(noticeReceiver, filter);
		}
		// 缓存的rootView需要判断是否已经被加过parent，如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	private BroadcastReceiver noticeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.obnovia.xunxin.cnt.qqcg.intent.action.notice.arrive")) {
				loadNotices();
			}
		}
	};

	@SuppressLint("WorldWriteableFiles")
	private void loadNotices() {
		noticePrefs = context.getSharedPreferences(
				"NoticeCnt" + UserSession.getInstance().getUserId(),
				Context.MODE_MULTI_PROCESS);
		DialogListLoader2 loader = new DialogListLoader2(context, getStoreId());
		loader.setListener(new DialogListListener() {

			@Override
			public void onLoaded(
					List<Conversation> newMsgs) {
				firstLoad = false;
				if (newMsgs.size() == 0) {
					emptyView.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
				} else {
					emptyView.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);

					adapter.setItems(newMsgs);
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onEmpty() {
				listView.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
			}

		});

		if (fromOther) {
			loader.execute(new String[] { "other" });
		} else {
			loader.execute(new String[] { "" });
		}
	}

	// 监听器监听数据库的修改
	private class MessageObserver extends ContentObserver {

		public MessageObserver() {
			super(handler);
		}

		public void onChange(boolean selfChange) {

			handler.post(new Runnable() {
				@Override
				public void run() {
					loadNotices();
				}
			});
		}
	}

	public void onDestroy() {
		context.getContentResolver().unregisterContentObserver(observer);
		super.onDestroy();
	}

	private void initViews() {
		emptyView = (TextView) rootView.findViewById(R.id.noresult);

		listView = (ListView) rootView.findViewById(R.id.lv_message);
		adapter = new ChatListAdapter(context, getStoreId());
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Conversation msg = (Conversation) adapter.getItem(position);
				Intent intent = createStoreIntentWith(context,
						ChatDetailActivity.class, msg.getStoreId());
				intent.putExtra("jid", msg.getJid());
				intent.putExtra("type", msg.getDlgType());
				intent.putExtra("title", msg.getStoreName() + msg.getSenderName());
				intent.putExtra("storename", msg.getStoreName());
				startActivity(intent);
			}
		});

		listView.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				Conversation message = (Conversation) adapter.getItem(position);
				View mvView = LayoutInflater.from(context).inflate(
						R.layout.selec_row, null);
				TextView name = (TextView) mvView.findViewById(R.id.tv_name);
				name.setText(message.getStoreName() + message.getSenderName());
				TextView call = (TextView) mvView.findViewById(R.id.tv_tel);
				OnClickListener listener = new ItemActionListener(message);
				call.setOnClickListener(listener);

				TextView mark = (TextView) mvView.findViewById(R.id.tv_mark);
				String newjid = CommonUtil.extractAccountName(message.getJid());
				readFlag = noticePrefs.getInt(newjid, 0);
				if (readFlag > 0) {
					mark.setText(getString(R.string.biaojiyidu));
				} else {
					mark.setText(getString(R.string.biaojiweidu));
				}
				OnClickListener markListener = new ItemActionListener(message);
				call.setOnClickListener(listener);
				mark.setOnClickListener(markListener);

				TextView top = (TextView) mvView.findViewById(R.id.tv_top);
				topFlag = topPrefs.getInt(newjid, 0);
				if (topFlag > 0) {// 有置顶标志
					top.setText(getString(R.string.qxzdlt));
				} else {// 无置顶标志
					top.setText(getString(R.string.zhidingliaotian));
				}
				OnClickListener topListener = new ItemActionListener(message);
				top.setOnClickListener(topListener);

				TextView del = (TextView) mvView.findViewById(R.id.tv_del);
				OnClickListener listener2 = new ItemActionListener(message);
				del.setOnClickListener(listener2);
				Context dialogContext = new ContextThemeWrapper(context,
						R.style.AppBaseTheme);
				dialog = new AlertDialog.Builder(dialogContext).setView(mvView)
						.show();
				return true;
			}
		});
	}

	public class ItemActionListener implements View.OnClickListener {
		private Conversation message;
		private SellerBean contact;
		private int storeCount = 0;
		private int summaryCount = 0;

		public ItemActionListener(Conversation message) {
			super();
			this.message = message;
		}

		@Override
		public void onClick(View v) {
			String newjid = CommonUtil.extractAccountName(message.getJid());
			contact = SellerDao.getInstance().getSellerByName(message.getStoreId(), newjid);
			readFlag = noticePrefs.getInt(newjid, 0);
			storeCount = noticePrefs.getInt("storeId" + message.getStoreId(),
					0);
			summaryCount = noticePrefs.getInt("summsg", 0);
			Editor editor = noticePrefs.edit();
			switch (v.getId()) {
			case R.id.tv_mark:
				Intent intent = createStoreIntentOf(message.getStoreId());
				if (readFlag > 0) {
					editor.remove(newjid);
					storeCount = storeCount - readFlag;
					summaryCount = summaryCount - readFlag;
					if (storeCount < 0) {
						storeCount = 0;
					}
					if (summaryCount < 0) {
						summaryCount = 0;
					}
					intent.setAction("com.obnovia.xunxin.cnt.qqcg.intent.action.notice.read");
				} else {
					editor.putInt(newjid, 1);
					storeCount++;
					summaryCount++;
					intent.setAction("com.obnovia.xunxin.cnt.qqcg.intent.action.notice.arrive");
				}
				editor.putInt("storeId" + message.getStoreId(), storeCount);
				editor.putInt("summsg", summaryCount);
				editor.commit();
				context.sendBroadcast(intent);
				adapter.notifyDataSetChanged();
				break;
			case R.id.tv_del:
				Uri uri = Uri.withAppendedPath(IMProvider.CONTENT_URI,
						"message");
				int result = context.getContentResolver().delete(uri,
						"jid = ?",
						new String[] { message.getJid() });
				if (result > 0) {
					storeCount = storeCount - readFlag;
					summaryCount = summaryCount - readFlag;
					if (storeCount < 0) {
						storeCount = 0;
					}
					if (summaryCount < 0) {
						summaryCount = 0;
					}
					editor.remove(newjid);
					editor.putInt("storeId" + message.getStoreId(), storeCount);
					editor.putInt("summsg", summaryCount);
					editor.commit();
					topEditor.putInt(newjid, 0).commit();
					adapter.removeItem(message);
					adapter.notifyDataSetChanged();
					Toast.makeText(context, R.string.scltcg,
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(context, R.string.myltjl,
							Toast.LENGTH_SHORT).show();
				}
				Intent intent1 = createStoreIntent();
				intent1.setAction("com.obnovia.xunxin.cnt.qqcg.intent.action.notice.read");
				intent1.putExtra("newjid", newjid);
				context.sendBroadcast(intent1);
				break;
			case R.id.tv_tel:
				if (!StringUtils2.isEmpty(contact.memberTel)) {
					Uri uri1 = Uri.parse("tel:" + contact.memberTel);
					Intent it = new Intent();
					it.setAction(Intent.ACTION_DIAL);
					it.setData(uri1);
					startActivity(it);
				} else {
					Toast.makeText(context, R.string.wdhhmdqbz, Toast.LENGTH_LONG)
							.show();
				}
				break;
			case R.id.tv_top:
				int maxTop = topPrefs.getInt("maxtop", 0);// 获取最大的置顶值，若已取消置顶取值为0
				if (topFlag > 0) {// 已经置顶，要取消置顶
					topEditor.putInt(newjid, 0);
					if (topFlag == maxTop) {// 要取消置顶的聊天项为最大值
						maxTop--;
						topEditor.putInt("maxtop", maxTop);
					}
				} else {// 暂时没有被置顶，要进行置顶
					maxTop++;
					topEditor.putInt("maxtop", maxTop);
					topEditor.putInt(newjid, maxTop);
				}
				topEditor.commit();

				Collections.sort(adapter.getItems(), new MessageTopComparator());
				adapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
			dialog.dismiss();
		}
	}

	// 比较大小
	public class MessageTopComparator implements Comparator<Conversation> {
		public int compare(Conversation cal1, Conversation cal2) {
			int key1 = topPrefs.getInt(CommonUtil.extractAccountName(cal1.getJid()), 0);
			int key2 = topPrefs.getInt(CommonUtil.extractAccountName(cal2.getJid()), 0);
			if (key1 > key2) {
				return -1;
			} else if (key1 < key2) {
				return 1;
			} else {
				if (cal1.getDate() > cal2.getDate()) {
					return -1;
				} else if (cal1.getDate() < cal2.getDate()) {
					return 1;
				} else {
					return 0;
				}
			}
		}
	}

	@Override
	public void onResume() {
		adapter.notifyDataSetChanged();
		super.onResume();

	}

}
