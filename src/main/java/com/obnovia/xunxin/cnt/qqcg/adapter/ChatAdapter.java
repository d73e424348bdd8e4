/*
 * Builds the rows of a chat list from a list of ChatMessage objects. Each row uses a left or right
 * layout chosen by message direction, then shows only the section that matches the message type:
 * text, voice, image or video, map, goods, scanned goods, coupon, or a centred note for orders,
 * exchanges and system text. Most taps are not handled here but posted to the Handler given to the
 * constructor, with one of the MSG_ constants as what. Selection is kept as message ids and
 * reapplied on every bind, and voice rows share one MediaPlayer plus a per-message playing map.
 * Until setMessages or addMessage supplies a list, getCount reports zero rows.
 */
package com.obnovia.xunxin.cnt.qqcg.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obnovia.lib.xxcnt.service.StoreService;
import com.obnovia.srv.cntim.ChatMessage;
import com.obnovia.srv.cntim.extension.ChatMessageContent;
import com.obnovia.srv.cntim.extension.Coupon;
import com.obnovia.srv.cntim.extension.Exchange;
import com.obnovia.srv.cntim.extension.Goods;
import com.obnovia.srv.cntim.extension.Location2;
import com.obnovia.srv.cntim.preference.UserSession;
import com.obnovia.srv.cntim.transfer.TransferListener;
import com.obnovia.srv.cntim.transfer.TransferTask;
import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.XunXinApplication;
import com.obnovia.xunxin.cnt.qqcg.activity.GoodsScanDetailActivity;
import com.obnovia.xunxin.cnt.qqcg.activity.MemberCouponsActivity;
import com.obnovia.xunxin.cnt.qqcg.activity.MyPresentActivity;
import com.obnovia.xunxin.cnt.qqcg.activity.GoodsDetailActivity;
import com.obnovia.xunxin.cnt.qqcg.activity.OrderDetailActivity;
import com.obnovia.xunxin.cnt.qqcg.expression.ExpressionUtil;
import com.obnovia.xunxin.cnt.qqcg.chat.ChatFileManager;
import com.obnovia.xunxin.cnt.qqcg.util.CntUtils;
import com.obnovia.xunxin.cnt.qqcg.util.Utils;
import com.obnovia.xunxin.cnt.qqcg.view.MyImageView;

import app.bean.GoodsBean2;
import app.bean.MemberInfo;
import app.session.AccountManager2;
import app.store.dao.ExpandDao;
import app.store.dao.GoodsDao;
import app.store.dao.OrderDao2;
import app.store.dao.SellerDao;
import app.util.CommonUtil;
import app.util.DateUtil;
import app.util.FileLogger;
import app.util.StringUtils2;
import app.util.SystemUtil;

import java.io.File;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class ChatAdapter extends BaseAdapter {
	/**
	 * These are the what codes posted to the handler. 11 and 12 come from map, image and video
	 * taps (12 for video), and 13 carries the ChatMessage to resend as obj. 14 follows any
	 * selection change, 15 is handed to StoreService when an incoming avatar is tapped, and 16 is
	 * sent when a goods item belongs to another store.
	 */
	public static final int MSG_OPEN_MEDIA = 11;
	public static final int MSG_OPEN_MEDIA_ALT = 12;
	public static final int MSG_RESEND = 13;
	public static final int MSG_REFRESH_SELECTION = 14;
	public static final int MSG_OPEN_PROFILE = 15;
	public static final int MSG_GO_TO_STORE = 16;
	private static final String TAG = ChatAdapter.class.getSimpleName();
	/**
	 * This is static and recreated by every constructor, so all adapters share one "0.00"
	 * formatter; 3 prints as 3.00 and 12.456 as 12.46.
	 */
	private static DecimalFormat PRICE_FORMAT;
	private Context context;
	private LayoutInflater inflater;
	private List<ChatMessage> messages;
	/**
	 * One player is shared by all voice rows. playVoice releases and replaces it, and its
	 * completion listener sets the field to null, so every use checks for null first.
	 */
	private MediaPlayer player = new MediaPlayer();
	/**
	 * lastAddedId and pendingSelect work as a pair. addSelected sets both, and the first bind of
	 * that row clears the flag so MSG_REFRESH_SELECTION is posted once.
	 */
	private String lastAddedId;
	private boolean pendingSelect = false;// 新添加条目到选中
	private Handler handler;
	/**
	 * Stores message ids rather than positions, so marks stay on the right rows when messages are
	 * appended.
	 */
	private List<String> selectedIds = new ArrayList<>();// 选中ID的集合
	/**
	 * Keyed by message id. The value is true while that voice plays and false after it is stopped
	 * or completes; a missing key means it has not been played through this adapter.
	 */
	private Map<String, Boolean> playingState = new HashMap<>();// 正在播放那个语音
	private OnItemActionListener listener;
	private boolean selectionMode = false;
	/**
	 * storeId scopes every local lookup and is passed on to the activities started here. storeName
	 * stays empty until setStoreName and is only put into goods detail intents.
	 */
	private String storeId = "",storeName="";
	private DisplayImageOptions avatarOptions;
	private DisplayImageOptions goodsImageOptions;
	private DisplayImageOptions messageImageOptions;
	
	/**
	 * When true, incoming rows load the seller's avatar and open the store on tap. When false, the
	 * avatar comes from the expand records and no tap listener is set here.
	 */
	private boolean useRemoteAvatar = true;
	
	public void setUseRemoteAvatar(boolean remoteAvatar) {
		this.useRemoteAvatar = remoteAvatar;
	}

	/**
	 * Image display options are read from the application once per adapter. Every row event is
	 * posted to h, so it must not be null before rows are clicked.
	 */
	public ChatAdapter(Context context, Handler h, String storeId) {
		this.context = context;
		this.storeId = storeId;
		this.handler = h;
		this.inflater = LayoutInflater.from(context);
		PRICE_FORMAT = new DecimalFormat("0.00");
		avatarOptions = XunXinApplication.getChatMemberRoundOptions();
		goodsImageOptions = XunXinApplication.getDelayedGoodsOptions();
		messageImageOptions = XunXinApplication.getEmptyPhotoCacheOptions();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list view never calls getView before messages exist.
		if (this.messages == null)
			return 0;
		return this.messages.size();
	}

	@Override
	public Object getItem(int position) {
		// Out-of-range positions past the end give null instead of throwing; negative positions
		// are not checked.
		if (this.messages != null && this.messages.size() > position)
			return this.messages.get(position);
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable when messages are inserted ahead
		// of existing ones.
		return position;
	}

	/**
	 * Direction 0 inflates the left layout and every other direction the right one. Only the right
	 * layout's error, progress and unread views are looked up, and only the left one's new-voice
	 * mark, so those holder fields stay null on the other side. The holder is stored as the row
	 * tag so getView can reuse it.
	 */
	private View createItemView(final ChatMessage chat) {
		ViewHolder holder = new ViewHolder();
		View rowView = null;
		// 判断消息的发收件人
		if (chat.getDirection() == 0) {
			rowView = inflater.inflate(R.layout.chat_detail_msg_item_left, null);
			holder.newVoiceMark = (TextView) rowView.findViewById(R.id.tv_voice_new);
		} else {
			rowView = inflater.inflate(R.layout.chat_detail_msg_item_right, null);
			holder.errorText = (TextView) rowView.findViewById(R.id.error_text);
			holder.sendingProgress = (ProgressBar) rowView.findViewById(R.id.sendingbar);
			holder.unreadState = (TextView) rowView.findViewById(R.id.tvNotReadState);
		} 

		holder.systemText = (TextView) rowView.findViewById(R.id.chat_system_msg);
		holder.messageLayout = (RelativeLayout) rowView.findViewById(R.id.chat_msg_rl);
		holder.avatar = (ImageView) rowView.findViewById(R.id.iv_userhead);
		holder.checkMark = (TextView) rowView.findViewById(R.id.chat_item_check);
		holder.sendTime = (TextView) rowView.findViewById(R.id.tv_sendtime);
		holder.contentBg = (RelativeLayout) rowView.findViewById(R.id.content_bg);
		holder.contentText = (TextView) rowView.findViewById(R.id.chatcontent_tv);
		holder.imageLayout = (RelativeLayout) rowView.findViewById(R.id.image_layout);
		holder.image = (MyImageView) rowView.findViewById(R.id.image_iv);
		holder.videoIcon = (ImageView) rowView.findViewById(R.id.video_icon);
		// 文字，视频，附件
		holder.isLeft = (chat.getDirection() == 0);
		// isLeft records which layout was inflated; getView compares it with the message direction
		// before reusing a recycled row.
		holder.voiceLayout = (RelativeLayout) rowView.findViewById(R.id.voice_layout);
		holder.voiceText = (TextView) rowView.findViewById(R.id.tv_voice_chatcontent2);
		holder.voiceTime = (TextView) rowView.findViewById(R.id.tv_voice_time_len2);

		holder.mapLayout = (RelativeLayout) rowView.findViewById(R.id.map_layout);
		holder.mapImage = (ImageView) rowView.findViewById(R.id.iv_map);
		holder.addressText = (TextView) rowView.findViewById(R.id.tv_address);

		holder.goodsLayout = (LinearLayout) rowView.findViewById(R.id.goods_layout);
		rowView.setTag(holder);
		return rowView;
	}

	/**
	 * A recycled convertView is reused only when its side matches the message. Then every section
	 * is reset, the section chosen by type is filled, and the send status and avatar are set by
	 * direction. The reset matters because a recycled row keeps the visibility and listeners of
	 * the message it showed before.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		View rowView = null;
		final ChatMessage chat = this.messages.get(position);
		if (convertView == null) {
			rowView = createItemView(chat);
			holder = (ViewHolder) rowView.getTag();
		} else {
			holder = (ViewHolder) convertView.getTag();
			rowView = convertView;
			// A row from the other side lacks that side's views, so a new row is built instead.
			if (holder.isLeft != (chat.getDirection() == 0)) {
				rowView = createItemView(chat);
				holder = (ViewHolder) rowView.getTag();
			}
		}
		
		try {
			// Only narrow screens cap the text width: a 480-pixel-wide screen gives 480 - 220 =
			// 260. Any failure reading the size is printed and the width is left as it was.
			int screenWidth = SystemUtil.getScreenSize(context).x;
			if (screenWidth < 500) {
				holder.contentText.setMaxWidth(screenWidth - 220);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Hide every type section and show the bubble, so each type branch below only turns on its
		// own views.
		holder.sendTime.setVisibility(View.GONE);
		holder.contentText.setVisibility(View.GONE);
		holder.imageLayout.setVisibility(View.GONE);
		holder.voiceLayout.setVisibility(View.GONE);
		holder.voiceTime.setVisibility(View.GONE);
		holder.mapLayout.setVisibility(View.GONE);
		holder.goodsLayout.setVisibility(View.GONE);
		holder.contentBg.setVisibility(View.VISIBLE);
		holder.messageLayout.setVisibility(View.VISIBLE);
		holder.systemText.setVisibility(View.GONE);
		// Each listener returns false, so the long press is reported as not handled. It also
		// replaces any long-click listener a recycled row carried.
		holder.voiceLayout.setOnLongClickListener(new NoOpLongClickListener());
		holder.image.setOnLongClickListener(new NoOpLongClickListener());
		holder.videoIcon.setOnLongClickListener(new NoOpLongClickListener());
		holder.mapImage.setOnLongClickListener(new NoOpLongClickListener());
		
		// The map background depends on the side: direction 1 uses chat_to_map, every other direction
		// uses chat_from_map. If decoding fails, the centred map_tag icon is shown instead.
		int resId = (chat.getDirection() == 1) ? R.drawable.chat_to_map : R.drawable.chat_from_map;
		// The map background is decoded from the raw resource on every bind, and the stream is
		// closed straight after decoding. The purgeable and input-shareable flags are only
		// decoding hints.
		try {
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inPurgeable = true;
			opt.inInputShareable = true;
			InputStream is = this.context.getResources().openRawResource(resId);
			Bitmap bm = BitmapFactory.decodeStream(is, null, opt);
			is.close();
			holder.mapImage.setScaleType(ScaleType.FIT_XY);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				holder.mapImage.setBackground(new BitmapDrawable(this.context.getResources(), bm));
			} else {
				holder.mapImage.setBackgroundDrawable(new BitmapDrawable(this.context.getResources(), bm));
			}
		} catch (Exception e) {
			e.printStackTrace();
			holder.mapImage.setScaleType(ScaleType.CENTER);
			holder.mapImage.setImageResource(R.drawable.map_tag);
		}

		holder.goodsLayout.setOnLongClickListener(new NoOpLongClickListener());

		// 选择
		String id = this.messages.get(position).getId();
		if (this.selectedIds.contains(id)) {
			holder.checkMark.setBackgroundResource(R.drawable.checked);
		} else {
			holder.checkMark.setBackgroundResource(R.drawable.unchecked);
		}

		if (this.selectionMode) {
			holder.checkMark.setVisibility(View.VISIBLE);
		} else
			holder.checkMark.setVisibility(View.GONE);

		// The flag is cleared here, so the refresh message goes out only for the first bind after
		// addSelected. Any other row that is not selected is set back to unchecked.
		if (chat.getId().equals(lastAddedId) && pendingSelect) {// 添加的列表的状态
			holder.checkMark.setBackgroundResource(R.drawable.checked);
			pendingSelect = false;
			Message msg = new Message();
			msg.what = MSG_REFRESH_SELECTION;
			handler.sendMessage(msg);
		} else if (!this.selectedIds.contains(id))
			holder.checkMark.setBackgroundResource(R.drawable.unchecked);

		// The click reads the row's position from the tag, which each bind overwrites with the
		// current position.
		holder.checkMark.setTag(position);
		holder.checkMark.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Toggles the message id in the selection list and redraws the mark at once.
				// MSG_REFRESH_SELECTION lets the owner update counts or menus.
				int position = (Integer) view.getTag();
				TextView chkmark = (TextView) view;
				ChatMessage chat = messages.get(position);
				String id2 = chat.getId();
				if (selectedIds.contains(id2)) {
					chkmark.setBackgroundResource(R.drawable.unchecked);
					selectedIds.remove(id2);
				} else {
					chkmark.setBackgroundResource(R.drawable.checked);
					selectedIds.add(id2);
				}

				Message msg = new Message();
				msg.what = MSG_REFRESH_SELECTION;
				handler.sendMessage(msg);
			}
		});

		// 时间
		if (position > 0) {
			long predate = this.messages.get(position - 1).getTimestamp();
			long nowdate = chat.getTimestamp();
			int minute = DateUtil.countMinutesBetween(predate, nowdate);
			System.out.println("predate==" + predate + "  nowdate" + nowdate);
			System.out.println("minute==" + minute);
			if (minute >= 5) {
				holder.sendTime.setVisibility(View.VISIBLE);
				holder.sendTime.setText(DateUtil.formatSmartTime(context, chat.getTimestamp()));
			} else
				holder.sendTime.setVisibility(View.GONE);
		} else {
			holder.sendTime.setVisibility(View.VISIBLE);
			holder.sendTime.setText(DateUtil.formatSmartTime(context, chat.getTimestamp()));
		}

		// These three views exist on only one side, so the null checks pick the side.
		if (holder.newVoiceMark != null)
			holder.newVoiceMark.setVisibility(View.GONE);

		if (holder.sendingProgress != null)
			holder.sendingProgress.setVisibility(View.GONE);

		// The message is kept in the tag so that tapping the error text posts MSG_RESEND with that
		// ChatMessage as obj.
		if (holder.errorText != null) {
			holder.errorText.setVisibility(View.GONE);
			holder.errorText.setTag(chat);
			holder.errorText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Message msg = new Message();
					msg.what = MSG_RESEND;
					msg.obj = view.getTag();
					handler.sendMessage(msg);
				}
			});
		}

		// 文字消息
		if (chat.getType() == 0) {
			// Text is turned into a spannable by ExpressionUtil; any failure is printed. The
			// compound drawables are cleared because a recycled voice row may have left an icon on
			// this view.
			holder.contentText.setVisibility(View.VISIBLE);
			try {
				SpannableString spannableString = ExpressionUtil.toSpannable(context, chat.getText(), true);
				holder.contentText.setText(spannableString);
			} catch (Exception e) {
				e.printStackTrace();
			}
			holder.contentText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}
		// 声音消息
		else if (chat.getType() == 2) {
			// In the "cntvoice" preferences, an entry keyed by message id marks an incoming voice
			// as not yet played. The mark shows only while that key exists, and the click below
			// removes it.
			SharedPreferences pref = this.context.getSharedPreferences("cntvoice", Context.MODE_MULTI_PROCESS);
			holder.voiceLayout.setVisibility(View.VISIBLE);
			holder.voiceTime.setVisibility(View.VISIBLE);
			// The length is shown followed by two apostrophes, so 7 becomes 7''.
			holder.voiceTime.setText(chat.getVoiceLength() + "" + '\'' + '\'');
			if (holder.newVoiceMark != null && chat.getDirection() == 0) {
				if (pref.contains(chat.getId()))
					holder.newVoiceMark.setVisibility(View.VISIBLE);
			}

			// Both branches set the static voice icon for the side; the animated icon is set only
			// inside playVoice.
			if (this.playingState.containsKey(chat.getId()) && this.playingState.get(chat.getId())) {
				int res = -1;
				if (chat.getDirection() == 1)
					res = R.drawable.chat_voice_rbg;
				else if (chat.getDirection() == 0)
					res = R.drawable.chat_voice_lbg;

				holder.voiceText.setCompoundDrawablesWithIntrinsicBounds(0, 0, res, 0);
			} else {
				if (chat.getDirection() == 0)
					holder.voiceText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.chat_voice_lbg, 0);
				else if (chat.getDirection() == 1)
					holder.voiceText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.chat_voice_rbg, 0);
			}

			// The text view is held weakly so the click and transfer callbacks do not keep the row
			// view alive. get can return null once the view is gone.
			final WeakReference voiceRef = new WeakReference(holder.voiceText);
			holder.voiceLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SharedPreferences pref = context.getSharedPreferences("cntvoice", Context.MODE_MULTI_PROCESS);
					if (pref.contains(chat.getId())) {
						SharedPreferences.Editor edit = pref.edit();
						edit.remove(chat.getId());
						edit.commit();
						notifyDataSetChanged();
					}
					// A voice with a local path to an existing file is played directly. An empty
					// path or a missing file starts a transfer instead.
					if (StringUtils2.isEmptyOrNull(chat.getLocalPath())) {
						downloadVoice();
					} else {
						File f = new File(chat.getLocalPath());
						if (!f.exists()) {
							downloadVoice();
						} else {
							playVoice(chat.getId(), chat.getLocalPath(), chat.getDirection(), (TextView) voiceRef.get());
						}
					}
				}
				
				private void downloadVoice() {
					// The transfer is started through ChatFileManager and keyed by the message id.
					ChatFileManager.getInstance().startTask(chat.getId(), new TransferListener() {
						@Override
						public void onStart(TransferTask task) {
						}

						@Override
						public void onProgress(TransferTask task, long finished, long total) {
						}

						@Override
						public void onCancel(TransferTask task) {
							FileLogger.debugWithTag(TAG, "FileTaskCallback onFileTaskSucceed");
							TextView textView = (TextView) voiceRef.get();
							playVoice(task.getId(), task.getLocalPath(), task.getDirection(), textView);
							chat.setLocalPath(task.getLocalPath());
						}
						
						@Override
						public void onComplete(TransferTask task,String localPath) {
						}
						
						@Override
						public void onError(TransferTask task, Throwable error,String strMsg) {
						}
					});
				}
			});
		}
		// 订单消息
		else if (chat.getType() == 6) {
			// Types 6, 7 and 20 hide the bubble and the time header and show only the centred
			// system text.
			holder.messageLayout.setVisibility(View.GONE);
			holder.sendTime.setVisibility(View.GONE);
			holder.systemText.setVisibility(View.VISIBLE);
			com.obnovia.srv.cntim.extension.Order order = new com.obnovia.srv.cntim.extension.Order(chat.getExternalData());
			holder.systemText.setText(order.getOrderDesc());
			// The order id goes into the tag, and the click reads it back as an Integer.
			holder.systemText.setTag(order.getOrderId());
			holder.systemText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					int orderId = (Integer) view.getTag();
					app.bean.Order order = OrderDao2.getInstance().getOrder(storeId, orderId);
					// An orderId of 0 on the local result means the order is not stored, so
					// nothing opens.
					if (order.orderId != 0) {
						Intent intent = CntUtils.newStoreIntent(context, OrderDetailActivity.class,String.valueOf(order.storeId));
						intent.putExtra("msg", order);
						intent.putExtra("cometag", 1);
						context.startActivity(intent);
					}
				}
			});
		} 
		// 兑换小贴士
		else if (chat.getType() == 7) {
			holder.messageLayout.setVisibility(View.GONE);
			holder.sendTime.setVisibility(View.GONE);
			holder.systemText.setVisibility(View.VISIBLE);
			Exchange exchange = new Exchange(chat.getExternalData());
			holder.systemText.setText(exchange.getExchangeDesc());
			holder.systemText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					 // Exchange notes always open the present list for this adapter's store,
					 // whatever the note says.
					 Intent intent = CntUtils.newStoreIntent(context, MyPresentActivity.class, storeId);
	                 context.startActivity(intent);
				}
			});
		}
		// 系统提示文本
		else if (chat.getType()==20){
			holder.messageLayout.setVisibility(View.GONE);
			holder.sendTime.setVisibility(View.GONE);
			holder.systemText.setVisibility(View.VISIBLE);
			holder.systemText.setText(chat.getExternalData());
		}
		// 地图
		else if (chat.getType() == 5) {
			holder.contentBg.setVisibility(View.GONE);
			// The address comes from the message's external data. Tapping the map posts
			// MSG_OPEN_MEDIA with the whole message.
			Location2 loc = new Location2(chat.getExternalData());
			holder.mapLayout.setVisibility(View.VISIBLE);
			holder.mapImage.setOnClickListener(new MessageClickListener(ChatAdapter.MSG_OPEN_MEDIA, chat));
			holder.addressText.setText(loc.getAddress());
		} 
		// 图片,视频
		else if (chat.getType() == 1 || chat.getType() == 3) {
			holder.contentBg.setVisibility(View.GONE);
			holder.imageLayout.setVisibility(View.VISIBLE);
			// Type 3 is video: the play icon shows, and both the icon and the image post
			// MSG_OPEN_MEDIA_ALT. Type 1 hides the icon and posts MSG_OPEN_MEDIA from the image.
			if (chat.getType() == 3) {
				holder.videoIcon.setVisibility(View.VISIBLE);
				holder.videoIcon.setOnClickListener(new MessageClickListener(ChatAdapter.MSG_OPEN_MEDIA_ALT, chat));
				holder.image.setOnClickListener(new MessageClickListener(ChatAdapter.MSG_OPEN_MEDIA_ALT, chat));
			} else {
				holder.videoIcon.setVisibility(View.GONE);
				holder.image.setOnClickListener(new MessageClickListener(ChatAdapter.MSG_OPEN_MEDIA, chat));
			}

			// Only the thumbnail URL is loaded here; the full media is left to whoever handles the
			// posted message.
			ImageLoader.getInstance().displayImage(chat.getThumbnailUrl(), holder.image,messageImageOptions);

			// The bubble mask follows the side: direction 0 gets the incoming shape and direction 1 the
			// outgoing one.
			if (chat.getDirection() == 0) {
				holder.image.setMask(R.drawable.chat_from_img);
			} else if (chat.getDirection() == 1) {
				holder.image.setMask(R.drawable.chat_to_img);
			}
		} 
		// 商品
		else if (chat.getType() == 4) {
			holder.goodsLayout.setVisibility(View.VISIBLE);
			// Clears items left by a recycled row before adding this message's goods.
			holder.goodsLayout.removeAllViews();
			// Each goods id in the message's content becomes one inflated item.
			List<String> goodsids = new ChatMessageContent(chat.getExternalData()).getGoodsIds();
			for (int i = 0; i < goodsids.size(); i++) {
				String idb = goodsids.get(i);
				LinearLayout frame = null;
				// An empty id gets a placeholder item with fixed name and price strings, no
				// divider and no click.
				if(idb.isEmpty()){
					frame = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.chat_goodsitem, null);
					TextView goodName = (TextView) frame.findViewById(R.id.good_name);
					TextView goodPrice = (TextView) frame.findViewById(R.id.good_price);
					goodName.setText(R.string.spidwk);
					goodPrice.setText(R.string.canshudiushi);
					holder.goodsLayout.addView(frame);
				}else{
					// Non-empty ids must be numeric; Integer.valueOf throws NumberFormatException
					// otherwise.
					int goodID = Integer.valueOf(idb);
					frame = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.chat_goodsitem, null);
					// Every item's divider starts visible; only the last one hides it below.
					TextView gbreak=(TextView) frame.findViewById(R.id.gbreak);
					gbreak.setVisibility(View.VISIBLE);
					GoodsBean2 item = GoodsDao.getInstance().fetchOneGoodsByStoreAndId(storeId, goodID);
					TextView goodName = (TextView) frame.findViewById(R.id.good_name);
					TextView goodPrice = (TextView) frame.findViewById(R.id.good_price);
					// Goods found locally (notFound 0) show name, price and first image. Prices use two
					// decimals, so 12.5 shows as 12.50.
					if (item.notFound == 0) {
						// The price is the currency symbol followed by the formatted effective
						// price. The first parsed image URL is shown, or a default picture when
						// there is none or parsing fails.
						goodName.setText(item.goodsName);
						goodPrice.setText(AccountManager2.getInstance().getCurrencySymbol() + PRICE_FORMAT.format(item.getEffectivePrice()));
						ImageView image = (ImageView) frame.findViewById(R.id.good_pic);
						List<String> imgUrls =new ArrayList<String>(); 
						try {
							imgUrls = item.parseImageUrls();
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if (imgUrls != null && imgUrls.size() > 0) {
							ImageLoader.getInstance().displayImage(imgUrls.get(0), image, goodsImageOptions);
						} else
							image.setImageResource(R.drawable.commom_goods);

						frame.setTag(item);
						frame.setOnClickListener(new View.OnClickListener() {
							public void onClick(View arg0) {
								Bundle bundle = new Bundle();
								bundle.putSerializable("goodsBean", (GoodsBean2) arg0.getTag());
								Intent intent = CntUtils.newStoreIntent(storeId);
								intent.putExtras(bundle);
								intent.putExtra("storename", storeName);
								intent.setClass(context, GoodsDetailActivity.class);
								context.startActivity(intent);
							}
						});
						
					}else {
						// Goods not found locally are handled by store. If the message's store id
						// differs from the signed-in store, the item offers to open that store and
						// posts MSG_GO_TO_STORE.
						int mystoreid=AccountManager2.getInstance().getStoreId();
						// 消息所属店铺不是当前店铺
						if(mystoreid!=Integer.parseInt(chat.getStoreId())){
							// chat.getStoreId must hold an integer string, since it goes through
							// Integer.parseInt.
							goodName.setText(context.getString(R.string.gostore_look));
							frame.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									handler.sendEmptyMessage(MSG_GO_TO_STORE);
								}
							});
						}else {
							goodName.setText(context.getString(R.string.no_find_goods_from_biz));
							goodPrice.setText("error"+goodID);
							// For the signed-in store, a missing item shows "error" followed by
							// the id, e.g. error42 for id 42, and starts sync action 6 for that
							// store.
							XunXinApplication.runSyncAction(mystoreid+"",6);//error商品推送提醒
						}
					}
					// Hides the divider on the last item: with three ids, only the third has none.
					if(i == goodsids.size() -1) {
						gbreak.setVisibility(View.GONE);
					}
					holder.goodsLayout.addView(frame);
				}
			}
		}
		// 扫码商品
		else if (chat.getType() == 9) {
			holder.goodsLayout.setVisibility(View.VISIBLE);
			holder.goodsLayout.removeAllViews();
			Goods good = new Goods(chat.getExternalData());
			LinearLayout frame = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.chat_othergoodsitem, null);
			TextView goodName = (TextView) frame.findViewById(R.id.good_name);
			TextView goodPrice = (TextView) frame.findViewById(R.id.good_price);
			// An empty name, or the literal text "null", is replaced by the R.string.wu text. The
			// price is shown raw after the currency symbol, without PRICE_FORMAT.
			String name=good.getGoodsName();
			if (StringUtils2.isEmptyOrNull(name)||name.equals("null"))
				name=context.getString(R.string.wu);
			goodName.setText(name);
			goodPrice.setText(AccountManager2.getInstance().getCurrencySymbol()+ good.getGoodsPrice());
			ImageView image = (ImageView) frame.findViewById(R.id.good_pic);
			try {
				// The image field may hold a JSON array. It is wrapped in a GoodsBean2 to reuse
				// getImageUrls: the first URL is loaded, or the raw string if the list is empty.
				// If parsing throws, the raw string goes straight to ImageLoader, and an empty
				// field loads nothing.
				if(!StringUtils2.isEmptyOrNull(good.getImgUrl())){
				JSONArray imgArray = new JSONArray(good.getImgUrl());
				GoodsBean2 imgItem2 = new GoodsBean2();
				imgItem2.figureJson = imgArray.toString();
				if (imgItem2.getImageUrls().size() > 0) 
					Utils.loadImageOnScale(context, imgItem2.getImageUrls().get(0), image, goodsImageOptions,1.0,0.2);
				else
					Utils.loadImageOnScale(context, good.getImgUrl(), image, goodsImageOptions,1.0,0.2);
				}
			} catch (Exception e1) {
				ImageLoader.getInstance().displayImage(good.getImgUrl(), image, goodsImageOptions);
			}
			
			frame.setTag(good);
			frame.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					Goods good = (Goods) arg0.getTag();
					// The scanned goods' fields are copied into extras one by one, together with
					// this adapter's store id and name.
					Intent intent = new Intent();
					intent.putExtra("store_id", storeId);
					intent.putExtra("barcode", good.getGoodsCode());
					intent.putExtra("name", good.getGoodsName());
					intent.putExtra("desc", good.getDescription());
					intent.putExtra("price", good.getGoodsPrice());
					intent.putExtra("company", good.getCompany());
					intent.putExtra("address", good.getAddress());
					intent.putExtra("img", good.getImgUrl());
					intent.putExtra("storename", storeName);
					intent.setClass(context, GoodsScanDetailActivity.class);
					context.startActivity(intent);
				}
			});
			holder.goodsLayout.addView(frame);
		} 
		// 会员卡券信息
		else if (chat.getType() == 17) {
			holder.goodsLayout.setVisibility(View.VISIBLE);
			holder.goodsLayout.removeAllViews();
			// The coupon amount is shown as is. The minimum spend is formatted into the xfm_sy
			// pattern.
			Coupon coupon=new Coupon(chat.getExternalData());
			LinearLayout frame = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.chat_coupons_item, null);
			TextView dollar =(TextView) frame.findViewById(R.id.dollar_tv);
			dollar.setText(AccountManager2.getInstance().getCurrencySymbol());
			TextView couponsMoney=(TextView) frame.findViewById(R.id.coupons_money_tv);
			TextView limitMoney=(TextView) frame.findViewById(R.id.limitmoney_tv);
			TextView limitTime=(TextView) frame.findViewById(R.id.limittime_tv);
			couponsMoney.setText(String.valueOf(coupon.getCouponMoney()));
			limitMoney.setText(MessageFormat.format(context.getString(R.string.xfm_sy), coupon.getLimitMoney()));
			// A limit of 0 shows the no-limit text. Otherwise the limit is placed between two
			// strings: 30 gives the syqx prefix, then 30, then the tian suffix.
			if(coupon.getLimitTime()==0){
				limitTime.setText(context.getString(R.string.syqxmwqx));
			}else{
				limitTime.setText(context.getString(R.string.shiyongqixianm)+coupon.getLimitTime()+context.getString(R.string.tian));
			}
			
			frame.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent =new Intent(context,MemberCouponsActivity.class);
					intent.putExtra("store_id", storeId);
					context.startActivity(intent);
				}
			});
			holder.goodsLayout.addView(frame);
		}

		// Direction 1 rows are sent by this user. Their status decides the indicator: 0, 100 and
		// 101 show the spinner; 3 and 103 show the resend text; 1, 102, 4 and 2 show neither.
		if (chat.getDirection() == 1) {
			// interval holds the send status. unreadState is hidden first so only status 4 shows
			// it. Statuses not listed leave the error text and spinner hidden from the earlier
			// reset. After the status checks the row loads the session user's avatar.
			int interval = chat.getStatus();
			holder.unreadState.setVisibility(View.GONE);

			if (interval == 0 || interval == 100 || interval == 101) {
				holder.errorText.setVisibility(View.GONE);
				// The voice length is hidden while sending or after a failure, and shown again
				// only for voice messages in the listed done statuses.
				holder.voiceTime.setVisibility(View.GONE);
				holder.sendingProgress.setVisibility(View.VISIBLE);
			} else if (interval == 3 || interval == 103) {
				holder.errorText.setVisibility(View.VISIBLE);
				holder.sendingProgress.setVisibility(View.GONE);
				holder.voiceTime.setVisibility(View.GONE);
			} else if (interval == 1 || interval == 102 || interval == 4 || interval == 2) {
				holder.errorText.setVisibility(View.GONE);
				holder.sendingProgress.setVisibility(View.GONE);
				if (chat.getType() == 2)
					holder.voiceTime.setVisibility(View.VISIBLE);
				// Only status 4 shows the unread label. Clicking it passes the message to the
				// listener as action 1.
				if (interval == 4) {
					// The message is kept in the tag so the click can pass it to the listener.
					holder.unreadState.setVisibility(View.VISIBLE);
					holder.unreadState.setTag(chat);
					holder.unreadState.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							ChatMessage chat = (ChatMessage) view.getTag();
							if (chat != null)
								if (ChatAdapter.this.listener != null) {
									ChatAdapter.this.listener.onAction(1, chat);
								}
						}
					});
				}
			}

			// 设置发件人的console里面的图片
			ImageLoader.getInstance().displayImage(UserSession.getInstance().getAvatarUrl(), holder.avatar, avatarOptions);
		}
		else {
			// The seller account name is taken from the message's to address and used for both
			// avatar lookups below.
			String sellerId = CommonUtil.extractAccountName(chat.getTo());

			if (useRemoteAvatar) {
				holder.avatar.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Opening the store goes through StoreService, which is given the handler
						// and MSG_OPEN_PROFILE.
						StoreService service = new StoreService(context, handler, MSG_OPEN_PROFILE);
						service.openStore(storeId);
					}
				});

				 // The seller lookup result is used directly, so it must not be null for incoming
				 // rows.
				 String avatarUrl = SellerDao.getInstance().getSellerByName(storeId, sellerId).memberAvatar;
				 ImageLoader.getInstance().displayImage(avatarUrl, holder.avatar,avatarOptions);
			} else {
				// Used when remote avatars are off: the avatar URL comes from the stored member
				// record for this store and seller.
				MemberInfo expand = ExpandDao.getInstance().getExpand(storeId, sellerId);
				ImageLoader.getInstance().displayImage(expand.memberAvatar, holder.avatar, avatarOptions);
			}
		}
		return rowView;
	}

	/**
	 * Returns the live list, not a copy. Changes made through it show only after
	 * notifyDataSetChanged.
	 */
	public List<ChatMessage> getMessages() {
		return this.messages;
	}

	public int getSelectedCount() {
		return this.selectedIds.size();
	}

	/**
	 * Returns the live selection list of message ids, which setSelectionMode clears.
	 */
	public List<String> getSelectedIds() {
		return this.selectedIds;
	}

	/**
	 * Creates the list on first use. Each add refreshes the list view, so it must run on the main
	 * thread.
	 */
	public void addMessage(ChatMessage msg) {
		if (this.messages == null) {
			this.messages = new ArrayList<ChatMessage>();
		}
		this.messages.add(msg);
		notifyDataSetChanged();
	}

	public void setStoreName(String name) {
		this.storeName=name;
	}

	/**
	 * Turning the mode on or off always clears the selection. There is no refresh here, so the
	 * caller must trigger one for the check marks to change.
	 */
	public void setSelectionMode(boolean mode) {
		this.selectionMode = mode;
		this.selectedIds.clear();
	}
	
	/**
	 * Marks the id selected and flags it, so the next bind of its row shows it checked and posts
	 * MSG_REFRESH_SELECTION once.
	 */
	public void addSelected(String id) {
		this.pendingSelect = true;
		this.lastAddedId = id;
		this.selectedIds.add(id);
		notifyDataSetChanged();
	}

	/**
	 * Replaces the list without refreshing; the caller decides when to call notifyDataSetChanged.
	 */
	public void setMessages(List<ChatMessage> msglist) {
		this.messages = msglist;
	}
	
	/**
	 * Stops playback only. The player stays assigned, and playingState entries and row icons are
	 * left as they are.
	 */
	public void stopPlaying() {
		if ((this.player != null) && (this.player.isPlaying()))
			this.player.stop();
	}

	/**
	 * Plays a local voice file with the shared player and animates the row's icon while it plays.
	 * Only one voice plays at a time. Any exception is printed and ends the attempt.
	 */
	private void playVoice(final String key, final String localPath, final int side, final TextView view) {
		try {
			// When nothing plays, the old player is released and a new one is created for the
			// path. The key is marked playing before the icon swap.
			if ((this.player == null) || (!this.player.isPlaying())) {
				Uri uri = Uri.parse(localPath);
				if (this.player != null)
					this.player.release();
				this.player = MediaPlayer.create(this.context, uri);
				this.player.start();
				this.playingState.put(key, true);

				int res = 0;
				if (side == 1)
					res = R.drawable.chatto_voice_playing;
				else if (side == 0) {
					res = R.drawable.chatfrom_voice_playing;
				}
				view.setCompoundDrawablesWithIntrinsicBounds(0, 0, res, 0);
				
				// Index 2 is the right compound drawable just set above, so the playing drawables
				// must be animation lists for this cast.
				final AnimationDrawable animation = (AnimationDrawable) view.getCompoundDrawables()[2];
				animation.start();
				
				this.player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					public void onCompletion(MediaPlayer player) {
						player.release();
						// The field is cleared only if it still holds this player, so a newer
						// player created in the meantime is kept.
						if (ChatAdapter.this.player == player)
							ChatAdapter.this.player = null;
						animation.stop();
						playingState.put(key, false);
						if (side == 1)
							view.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.chat_voice_rbg, 0);
						else if (side == 0)
							view.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.chat_voice_lbg, 0);
					}
				});
			} else if (this.playingState.get(key)) {
				// Tapping the voice that is playing stops it and restores the static icon. Tapping
				// a different voice while one plays has no visible effect.
				this.player.stop();
				this.playingState.put(key, false);
				AnimationDrawable animation = (AnimationDrawable) view.getCompoundDrawables()[2];
				if (animation != null)
					animation.stop();
				if (side == 1)
					view.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.chat_voice_rbg, 0);
				else if (side == 0)
					view.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.chat_voice_lbg, 0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public OnItemActionListener getListener() {
		return this.listener;
	}

	public void setListener(OnItemActionListener listener) {
		this.listener = listener;
	}	

	public class NoOpLongClickListener implements View.OnLongClickListener {
		public NoOpLongClickListener() {
		}

		@Override
		public boolean onLongClick(View v) {
			// Returning false leaves the long press unhandled by this listener.
			return false;
		}
	}

	private class MessageClickListener implements View.OnClickListener {
		private int position;
		private ChatMessage message;

		/**
		 * The first argument becomes the message's what code (MSG_OPEN_MEDIA or MSG_OPEN_MEDIA_ALT
		 * here), and the chat message becomes its obj.
		 */
		public MessageClickListener(int position, ChatMessage message) {
			this.position = position;
			this.message = message;
		}

		@Override
		public void onClick(View v) {
			// Each click builds a new Message, so the same listener can be clicked repeatedly.
			Message msg = new Message();
			msg.what = this.position;
			msg.obj = this.message;
			handler.sendMessage(msg);
		}
	}

	public static interface OnItemActionListener {
		/**
		 * The first argument is an action code; within this adapter only the unread label calls
		 * it, with code 1 and the ChatMessage.
		 */
		public abstract void onAction(int paramInt, Object paramObject);
	}
	
	/**
	 * Kept as the row tag so a recycled row reuses its looked-up views. Fields that belong to the
	 * other side's layout stay null.
	 */
	public class ViewHolder {
		public TextView unreadState;
		private TextView errorText;
		private ProgressBar sendingProgress;
		public TextView sendTime;
		public ImageView avatar;
		public RelativeLayout contentBg;
		public TextView contentText;
		public RelativeLayout imageLayout;
		public MyImageView image;
		public ImageView videoIcon;
		public TextView newVoiceMark;
		public RelativeLayout voiceLayout;
		public TextView voiceTime;
		public TextView voiceText;
		public RelativeLayout mapLayout;
		public ImageView mapImage;
		public TextView addressText;
		public LinearLayout goodsLayout;
		public TextView checkMark;
		/**
		 * Overwritten by createItemView for every row; getView compares it with the direction
		 * before reusing a row.
		 */
		public boolean isLeft = true;
		
		public RelativeLayout messageLayout;
		public TextView systemText;
	}
}
