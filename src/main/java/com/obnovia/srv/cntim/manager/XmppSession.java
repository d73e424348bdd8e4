package com.obnovia.srv.cntim.manager;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import app.util.CommonUtil;
import app.util.DateUtil;
import app.util.DelayedTaskScheduler;
import app.util.FileLogger;
import app.util.SystemUtil;

import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageOfflinePushSettings;
import com.tencent.imsdk.TIMTextElem;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.ext.message.TIMConversationExt;
import com.obnovia.srv.cntim.BroadcastBean;
import com.obnovia.srv.cntim.ChatMessage;
import com.obnovia.srv.cntim.IChatMsgListener;
import com.obnovia.srv.cntim.WIMService;
import com.obnovia.srv.cntim.dao.ChatDatabase;
import com.obnovia.srv.cntim.dao.MessageDao;
import com.obnovia.srv.cntim.data.ChatUris;
import com.obnovia.srv.cntim.extension.MsgExtension;
import com.obnovia.srv.cntim.extension.Notice;
import com.obnovia.srv.cntim.extension.Order;
import com.obnovia.srv.cntim.manager.XmppConnector.ManagedConnection;
import com.obnovia.srv.cntim.preference.UserSession;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.delay.packet.DelayInfo;
import org.jivesoftware.smackx.delay.packet.DelayInformation;
import org.jivesoftware.smackx.offline.OfflineMessageManager;
import org.jivesoftware.smackx.receipts.DeliveryReceipt;
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 封装Cnt用户在XMPP上的各项操作
 */
public class XmppSession extends XmppBaseManager {
	
	private static final String TAG = "XmppMsgManager";
	
    /**
     * Listeners are keyed by jid. Lookups use either the bare address or the stored to field, so a
     * listener registered under another form of the jid is not found.
     */
    private Map<String, IChatMsgListener> conversations = new HashMap<String, IChatMsgListener>();
    /**
     * Maps a packet id to the chat JSON taken when it was sent. Entries are only ever added, the
     * first one per id is kept, and getSentState reads them back.
     */
    private Map<String, String> sentStates = new HashMap<String, String>();
    private ChatDatabase chatDatabase = null;
    
    private final DelayedTaskScheduler scheduler = new DelayedTaskScheduler();
    
    public XmppSession(WIMService service, XMPPConnection connection) {
        super(service, connection);
        chatDatabase = new ChatDatabase(service);
    }
    
    // 延时分发商品刷新消息的Runnable
    private final Runnable refreshGoodsTask = new Runnable() {
        @Override
        public void run() {
            Intent goodsRefreshIntent = new Intent(
                    "com.obnovia.xunxin.cnt.qqcg.intent.action.goods.refresh");
            sendBroadcast(goodsRefreshIntent);
            FileLogger.writeToFile("商品推送和自动传称日志",DateUtil.formatMillis("",System.currentTimeMillis())+"收到需要刷新商品的推送 sendBroadcast");
        }
    };
    
    
    PacketListener receiptListener = new PacketListener() {

        public void processPacket(Packet packet) {
            FileLogger.debugWithTag(TAG, "processPacket packet=" + packet.toXML());
            if (packet instanceof Message) {
                Message msg = (Message) packet;

                // Only receipt requests get a reply. The reply swaps to and from and carries the
                // original packet id so the sender can match it.
                if (msg.getExtension("request", DeliveryReceipt.NAMESPACE) != null) {
                    // 需要客户端回应回执
                    Message reply = new Message();
                    reply.setTo(msg.getFrom());
                    reply.setFrom(msg.getTo());
                    reply.addExtension(new DeliveryReceipt(msg.getPacketID()));

                    try {
                        getConnection().sendPacket(reply);
                    } catch (SmackException.NotConnectedException e) {
                        e.printStackTrace();
                    }
                }
                handleIncomingMessage(msg);
            }
        }
    };
    
    
    PacketListener presenceListener = new PacketListener() {

        public void processPacket(final Packet packet) {
            try {
                Presence presence = (Presence) packet;
                FileLogger.debugWithTag(TAG, "mPresenceListener packet=" + presence.toXML());

                switch (presence.getType()) {
                case subscribe:
                    String jid = UserSession.getInstance().getUsername().toLowerCase();

                    // Ignores subscription requests from our own account name. Both sides are
                    // lowercased, so the comparison is case-insensitive.
                    if (StringUtils.parseName(packet.getFrom().toLowerCase()).equals(jid)) {
                        return;
                    }

                    // Under accept_all, answers with a subscribe of our own so the subscription
                    // goes both ways.
                    if (Roster.getDefaultSubscriptionMode().equals(Roster.SubscriptionMode.accept_all)) {
                        Presence response = new Presence(Presence.Type.subscribe);
                        response.setTo(packet.getFrom());
                        try {
                            getConnection().sendPacket(response);
                        } catch (SmackException.NotConnectedException e) {
                            e.printStackTrace();
                        }
                    }

                    break;
                default:
                    break;
                }
            }
            catch (Exception e) {
                FileLogger.errorThrowable(e);
            }
        }
    };

    @SuppressLint("DefaultLocale")
	private void dispatchJsonPacket(String msg) {
    	try {
    		String packetId = "";
    		String fromid = "";
    		if (TextUtils.isEmpty(msg)) {
    			return;
    		}	
    		JSONObject messageIdObj = new JSONObject(msg);
			// getString throws JSONException when either key is missing, and the outer catch then
			// drops the packet.
			packetId = messageIdObj.getString("packetId");
			fromid = messageIdObj.getString("from");
			
			if (packetId.isEmpty() || fromid.isEmpty()) {
				return;
			}	        		
    	        
			if (msg == null) {
				FileLogger.debugWithTag(TAG, "empty message.");
				return;
			}
			
			MsgExtension msgExt = new MsgExtension(msg);
			String me = UserSession.getInstance().getUsername().toLowerCase();
			try {
				if (!TextUtils.isEmpty(messageIdObj.getString("packetId"))) {
					// Only stored messages can match here. Packets of the types that return below
					// without storing are never caught by this check.
					boolean exist = MessageDao.getInstance().containsJidForPid(
							messageIdObj.getString("packetId"), fromid);
					if (exist) {
						FileLogger.debugWithTag(TAG, "消息已经接收，跳过");
						return;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (fromid.equals(me))
				return;
			if (msgExt.getType() == 400) {
				boolean success = false;
				List<ChatMessage> msgList = MessageDao.getInstance()
						.getMessagesByJid(fromid);
				// Type 400 from a peer sets status 2 on every stored message with that jid.
				for (int i = 0; i < msgList.size(); i++) {
					success = MessageDao.getInstance().updateStatusByPid(msgList.get(i).getPacketId(),
									2);
				}
				// success reflects only the last updateStatusByPid call. The listener fires only
				// when messages exist and that final update succeeded.
				if (msgList.size() > 0 && success) {
					final IChatMsgListener msgListener = conversations
							.get(StringUtils.parseBareAddress(fromid));
					if (msgListener!=null) {
						try {
							msgListener.onChatEvent();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				return;
			}
			// Types 10, 12, 13, 14, 15 and 19 are dropped with no storage and no broadcast. Type
			// 11 only schedules refreshGoodsTask to broadcast after 7 seconds.
			if (msgExt.getType() == 10){
				return;
			}
			//关注商品刷新通知
			if (msgExt.getType() == 11) {
				// 商品刷新延时发送 7s. 
				scheduler.scheduleDelayed(refreshGoodsTask, 7, TimeUnit.SECONDS);
				return;
			}
			if (msgExt.getType() == 12) {
				return;
			}
			if (msgExt.getType() == 13) {
				return;
			}
			if (msgExt.getType() == 15) {
				return;
			}
			if (msgExt.getType() == 14) {
				return;
			}
			if (msgExt.getType() == 19) {
				return;
			}
			// Type 24 only broadcasts a notice refresh and stores nothing.
			if (msgExt.getType() == 24) {
				Intent intent = new Intent(
						"com.obnovia.xunxin.cnt.qqcg.intent.action.refreshNotice");
				sendBroadcast(intent);
				return;
			}
        	// flags 0 marks a one-to-one message; handleIncomingMessage uses 1 for group chat.
        	int flags = 0;
        	int type = msgExt.getType();
        	String text = msgExt.text;
        	String to = fromid;
        	MsgExtension.SenderType from = MsgExtension.SenderType.buyer;
        	String thumbUrl = msgExt.getThumbUrl();
        	String remoteUrl = msgExt.getRemoteUrl();
        	String remoteVoiceUrl = msgExt.getVoiceUrl();
        	long fileSize = msgExt.getFileSize();
        	long voiceLength = msgExt.getVoiceLen();
        	String externalData = msgExt.getExternalData();
        	String storeId = msgExt.getStoreId();
        	String storeName = msgExt.getStoreName();
        	String senderName = msgExt.getSenderName();
        	MsgExtension.SenderType senderType = msgExt.getSenderType();
            long sentTime = System.currentTimeMillis();
            
            ChatMessage chat = new ChatMessage();
            // The id is freshly generated locally; it is not the sender.
            // updateStatusAndPid and the cntvoice flag use it as the row key, and the sender jid
            // goes into to.
            chat.setId(CommonUtil.generateUuid());
            chat.setTo(to);
            chat.setTimestamp(sentTime);
            chat.setDirection(0);
            chat.setFlags(flags);
            chat.setPacketId(packetId);
            chat.setStatus(0);
            chat.setChatId("");
            chat.setType(type);
            chat.setFileSize(fileSize);
            chat.setVoiceLength(voiceLength);
            chat.setText(text);
            chat.setThumbUrl(thumbUrl);
            chat.setRemoteUrl(remoteUrl);
            chat.setRemoteVoiceUrl(remoteVoiceUrl);
            chat.setExternalData(externalData);
            chat.setStoreId(storeId);
            chat.setStoreName(storeName);
            chat.setSenderName(senderName);
            chat.setSenderType(senderType);
            // Types 21, 22 and 23 become broadcasts and are never stored. A missing or null key in
            // externalData is sent as an empty string. JSON that fails to parse is sent with every
            // extra empty.
            if (chat.getType() == 21) {
				Intent payRefreshIntent = new Intent(
						"com.obnovia.xunxin.cnt.qqcg.intent.action.code.pay.refresh");
				String order_id = "";
				try {
					JSONObject extDataObj = new JSONObject(externalData);
					if (!extDataObj.isNull("order_id")) {
						order_id = extDataObj.getString("order_id");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
            	payRefreshIntent.putExtra("order_id",order_id);
				sendBroadcast(payRefreshIntent);
            	return;
            }else if (chat.getType() == 22) {
				Intent memberRefreshIntent = new Intent(
						"com.obnovia.xunxin.cnt.qqcg.intent.action.code.member.refresh");
				String member_login_sn = "";
				String create_time = "";
				try {
					JSONObject extDataObj = new JSONObject(externalData);
					if (!extDataObj.isNull("member_login_sn")) {
						member_login_sn = extDataObj.getString("member_login_sn");
					}
					if (!extDataObj.isNull("create_time")) {
						create_time = extDataObj.getString("create_time");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				memberRefreshIntent.putExtra("member_login_sn",member_login_sn);
				memberRefreshIntent.putExtra("create_time",create_time);
				sendBroadcast(memberRefreshIntent);
            	return;
            }else if (chat.getType() == 23) {
				Intent cashierUnBindIntent = new Intent(
						"com.obnovia.xunxin.cnt.qqcg.intent.action.cashier.unbind");
				String cashier_id = "";
				String create_time = "";
				try {
					JSONObject extDataObj = new JSONObject(externalData);
					if (!extDataObj.isNull("cashier_id")) {
						cashier_id = extDataObj.getString("cashier_id");
					}
					if (!extDataObj.isNull("create_time")) {
						create_time = extDataObj.getString("create_time");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				cashierUnBindIntent.putExtra("cashier_id",cashier_id);
				cashierUnBindIntent.putExtra("create_time",create_time);
				sendBroadcast(cashierUnBindIntent);
            	return;
            }
            storeAndNotify(chat);
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }
    
    // Synchronized with handleIncomingMessage, so a quick error reply is stored after the sent state, not before.
    public synchronized String sendXmppMessage(ChatMessage chat, boolean resend) {
		String packetId = "";
		String sentStatsValue = "";
		boolean isConnected = ClientNotifier.getConnector().isConnected();
		// When offline, status 3 marks the message for a later resend. packetId stays empty, so
		// nothing is added to sentStates.
		if(!isConnected){
			FileLogger.debugWithTag(TAG, "sendMessage 已掉线或未连接的场合，存储为离线消息，待下次网络恢复再次发送");
			chat.setStatus(3);
		}else {
			// Chats are kept under account names (sellers' member names, senders' names): the server's domain is joined here.
			Message message = new Message(chat.getTo().contains("@") ? chat.getTo() : chat.getTo() + "@" + getConnection().getServiceName());
			MsgExtension msgExt = new MsgExtension(chat.getType());
			if (chat.getType() != 0) { // if not text
				msgExt.setMediaInfo(chat.getThumbnailUrl(), chat.getRemoteUrl(),
						chat.getRemoteVoiceUrl(), chat.getFileSize(),
						chat.getVoiceLength());
			}
			msgExt.setExternalData(chat.getExternalData());
			msgExt.setStoreId(chat.getStoreId());
			msgExt.setStoreName(chat.getStoreName());
			msgExt.setSenderName(chat.getSenderName());
			msgExt.setSenderType(chat.getSenderType());
			msgExt.setText(chat.getText());
			message.setBody(msgExt.toString());

			// Reusing an existing packet id keeps a resend under the same id. Receivers that
			// deduplicate by packet id and sender (containsJidForPid) then drop the copy.
			if(!TextUtils.isEmpty(chat.getPacketId())){
				packetId = chat.getPacketId();
				message.setPacketID(packetId);
			}
			else
				packetId = message.getPacketID();
			
			// A resend carries the original timestamp as a delay stamp, and handleIncomingMessage
			// prefers that stamp over the arrival time.
			if(resend){
				DelayInformation inf = new DelayInformation(new Date(chat.getTimestamp()));
				message.addExtension(new DelayInfo(inf));
			}
			
			if (chat.getFlags() == 1) {
				// group chat
				message.setType(Message.Type.groupchat);

				chat.setPacketId(packetId);
				chat.setStatus(4);
			} else {
				message.setType(Message.Type.chat);
				try {
					// Asks the peer for a delivery receipt; receiptListener answers the same
					// request when it comes from peers.
					DeliveryReceiptManager
							.addDeliveryReceiptRequest(message);
					getConnection().sendPacket(message);

					// 发送成功，更新消息状态
					chat.setPacketId(packetId);
					chat.setStatus(4);
				} catch (SmackException.NotConnectedException e) {
					FileLogger.errorThrowable(e);
					chat.setStatus(3);
				}
			}
			sentStatsValue = chat.toJson();
		}
       
		// This runs on every path, offline included, and is keyed by the local id in
		// chat.getId().
		MessageDao.getInstance().updateStatusAndPid(chat.getId(),chat.getPacketId(), chat.getStatus());

		final IChatMsgListener msgListener = conversations.get(chat
						.getTo());
		if (msgListener != null) {
			try {
				msgListener.onChatEvent();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The first value wins, so a resend with the same id keeps the state stored at the first
		// send.
		if (!TextUtils.isEmpty(packetId)) {
			if (!sentStates.containsKey(packetId))
				sentStates.put(packetId, sentStatsValue);
		}
		return packetId;
	}
    
    public void logOfflineNotice() {
		FileLogger.debugWithTag(TAG, "sendMessage 已掉线或未连接的场合，存储为离线消息，待下次网络恢复再次发送");
	}
    
    public String sendTimMessage(ChatMessage chat, boolean resend) {
        // This Smack Message only supplies a packet id when the chat has none. The content itself
        // goes out over TIM.
        Message message = new Message(chat.getTo());
            
        MsgExtension msgExt = new MsgExtension(chat.getType());
        if (chat.getType() != 0) { // if not text 
            msgExt.setMediaInfo(chat.getThumbnailUrl(), chat.getRemoteUrl(), 
                    chat.getRemoteVoiceUrl(), chat.getFileSize(), chat.getVoiceLength());
        }
        msgExt.setExternalData(chat.getExternalData());
        msgExt.setStoreId(chat.getStoreId());
        msgExt.setStoreName(chat.getStoreName());
        msgExt.setSenderName(chat.getSenderName());
        msgExt.setSenderType(chat.getSenderType());
        msgExt.setText(chat.getText());
        message.setBody(msgExt.toString());
        
        
        String packetId = "";
        if(!TextUtils.isEmpty(chat.getPacketId())){
            packetId = chat.getPacketId();
            message.setPacketID(packetId);
        }
        else
            packetId = message.getPacketID();
        
        final String capturedId = packetId;
        
        if (chat.getFlags() == 1) {
            // group chat
            message.setType(Message.Type.groupchat);

            chat.setPacketId(capturedId);
            chat.setStatus(4);
        } else {
            message.setType(Message.Type.chat);
            // Status 4 is set before sending, and the callbacks below overwrite it with 3 or 4.
            chat.setPacketId(capturedId);
            chat.setStatus(4);
        }
        
        // This becomes the offline push description. For types 0 and -1 it is the message text
        // itself.
        String content = getNoticeText(chat.getType(), chat.getText());
        // Serialized at this point, so data holds chat as it is here, with status 4, whatever the
        // send callback sets later.
        final String data = chat.toJson();
        
        TIMMessageOfflinePushSettings offlinePushSettings = new TIMMessageOfflinePushSettings();
        offlinePushSettings.setEnabled(true);
        offlinePushSettings.setDescr(content);
        
        TIMConversation conversation = TIMManager.getInstance().getConversation(TIMConversationType.C2C, chat.getTo());
        
        //构造一条消息
        TIMMessage msg = new TIMMessage();
        
        //添加文本内容
        TIMTextElem elem = new TIMTextElem();
        TIMMessageOfflinePushSettings.AndroidSettings ao = new TIMMessageOfflinePushSettings.AndroidSettings();
        ao.setTitle("[用户]"+chat.getTo());
        ao.setNotifyMode(TIMMessageOfflinePushSettings.NotifyMode.Custom);
        offlinePushSettings.setAndroidSettings(ao);
        
        TIMMessageOfflinePushSettings.IOSSettings io = new TIMMessageOfflinePushSettings.IOSSettings();
        io.setBadgeEnabled(true);
        
        msg.setOfflinePushSettings(offlinePushSettings);

        elem.setText(data);
        
        //将elem添加到消息
        if(msg.addElement(elem) != 0) {
            chat.setStatus(3);
            return packetId;
        } 
        
        // Both callbacks go through onMessageSent, which stores the status and records data under
        // capturedId.
        conversation.sendMessage(msg, new TIMValueCallBack<TIMMessage>() {//发送消息回调
            @Override
            public void onError(int code, String desc) {//发送消息失败
                Log.d(TAG, "send message failed. code: " + code + " errmsg: " + desc);
                chat.setStatus(3);
                onMessageSent(chat, capturedId, data);
            }

            @Override
            public void onSuccess(TIMMessage msg) {//发送消息成功
                Log.e(TAG, "SendMsg ok");
                chat.setPacketId(capturedId);
                chat.setStatus(4);
                onMessageSent(chat, capturedId, data);
            }
        });
       
        return packetId;
    }
    
    public void handleJsonPacket(String msg){
       dispatchJsonPacket(msg);
    }
    
    public void enablePresenceListener() {
        // Removing before adding means a repeated call does not register the listener twice.
        getConnection().removePacketListener(this.presenceListener);
        getConnection().addPacketListener(this.presenceListener, new PacketTypeFilter(Presence.class));
    }

    public void disableListeners() {
        getConnection().removePacketListener(this.receiptListener);
        getConnection().removePacketListener(this.presenceListener);
    }

    /**
     * Sends a normal message addressed to this account's own name, with the device brand and model
     * as the body. Another login of the same account that receives it sees its own name with a
     * different full JID, and handleIncomingMessage logs that login out.
     */
    public boolean sendHeartbeat() {
    	String me = UserSession.getInstance().getUsername();
        Message message = new Message(me+"");
        message.setType(Message.Type.normal);
        message.setBody(SystemUtil.getBrandAndModel());
        message.setFrom(getConnection().getUser());
        try {
            getConnection().sendPacket(message);
            return true;
        } catch (SmackException.NotConnectedException e) {
            e.printStackTrace();
        }
        return false;
    }

    public String getSentState(String id) {
        if(sentStates.containsKey(id))
            return sentStates.get(id);
        
        return null;
    }

   

    /**
     * enable the listener for chat message
     */
    public void enableMessageListener() {
        // Uses the same remove-then-add as enablePresenceListener; only Message packets reach
        // receiptListener.
        getConnection().removePacketListener(this.receiptListener);
        getConnection().addPacketListener(this.receiptListener, new PacketTypeFilter(Message.class));
    }

        
    
    /**
     * remove a conversation
     * 
     * @param jid
     */
    public void removeConversation(String jid) {
        conversations.remove(jid);
    }

    

    /**
	 * 标记这个会话已读
	 * 
	 * @param jid
	 */
	public void markConversationRead(String jid) {
		TIMConversation conv = TIMManager.getInstance().getConversation(
				TIMConversationType.C2C, jid);
		TIMConversationExt conversationExt = new TIMConversationExt(conv);
		conversationExt.setReadMessage(null, new TIMCallBack() {
			@Override
			public void onError(int code, String desc) {
				// 接口返回了错误码code和错误描述desc，可用于定位请求失败原因
				Log.e("TIMCallBack", "setReadMessage failed, code: " + code
						+ "|desc: " + desc);
			}

			@Override
			public void onSuccess() {
				// 传入的消息已设为已读
				Log.d("TIMCallBack", "setReadMessage succ");
			}
		});
	}

    /**
     * 增加未读消息数
     * 
     * @param msg
     */
    private synchronized void updateNoticeCount(ChatMessage msg) {
    	//新消息广播
    	String jid = CommonUtil.extractAccountName(msg.getTo());
    	// synchronized keeps the read-then-write of these counters from interleaving with another
    	// call on this session.
    	String store_id = msg.getStoreId();
    	
        Context ctx;
		try {
			// The counters live in the other package's shared preferences, in a file named
			// NoticeCnt plus the user id, opened with MODE_MULTI_PROCESS. If that package is
			// missing, createPackageContext throws and the catch below handles it.
			ctx = createPackageContext(
					"com.obnovia.xunxin.cnt.qqcg", Context.CONTEXT_IGNORE_SECURITY);
			if (ctx != null) {   	 			
				// Counting needs a numeric store id above 0 and a non-empty jid. A non-numeric id
				// throws NumberFormatException, which is caught below.
				if (!TextUtils.isEmpty(store_id) && !store_id.equals("null")) {
				 	int storeId = Integer.parseInt(msg.getStoreId());
				 	if (storeId > 0) {
					   SharedPreferences prefs = ctx.getSharedPreferences("NoticeCnt"+UserSession.getInstance().getUserId(),
								   Context.MODE_MULTI_PROCESS);
					   SharedPreferences.Editor edit = prefs.edit();	
					   if(!TextUtils.isEmpty(jid)) {
				  		    // Three counters rise by one together: storeId plus the store id, the
				  		    // jid, and summsg. With store 12 and counts 4, 2 and 9, they become 5,
				  		    // 3 and 10.
				  		    String storeNewCntKey="storeId"+store_id;
						    int storeNewCnt = prefs.getInt(storeNewCntKey,0);
						    edit.putInt(storeNewCntKey, storeNewCnt+1);
				  		    int oldCount = prefs.getInt(jid, 0);
				  		    edit.putInt(jid, oldCount+1);
						    //总记录新消息数加一
						    int alreadSum = prefs.getInt("summsg",0);
						    edit.putInt("summsg", alreadSum+1);
						    edit.commit();
					   }					
				 	}
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally{
		    // Sent from finally, so the arrival broadcast goes out even when counting was skipped
		    // or failed.
		    Intent i = new Intent("com.obnovia.xunxin.cnt.qqcg.intent.action.notice.arrive");
		    i.putExtra("newjid", jid);
		    i.putExtra("store_id", store_id);
    		sendBroadcast(i);	
		}
    			     
    }

    

    public void fetchOfflineMessages() {
        OfflineMessageManager offlineMessageManager = new OfflineMessageManager(getConnection());
        try {
            List<Message> skropMsgList = offlineMessageManager.getMessages();
            FileLogger.debugWithTag(TAG, "离线消息数量:" + (skropMsgList == null ? 0: skropMsgList.size()));

            if (skropMsgList == null || skropMsgList.size() == 0)
                return;

            for (Message msg : skropMsgList) {
                FileLogger.debugWithTag(TAG, "离线消息:" + msg.toXML());
            }
            // Offline messages are only logged. deleteMessages then removes them from the server,
            // so none reach storeAndNotify.
            offlineMessageManager.deleteMessages();
        } catch (Exception e) {
            FileLogger.errorThrowable(e);
        }
    }
    
    // 2 语音消息, 3 视频消息, 4 商品消息, 5 定位消息
	// 13新会员加入 15会员删除 16活动报名 17优惠券
    public  String getNoticeText(int msgtype,String msg_txt){
    	String text="";
    	// Types 0 and -1 return the text unchanged. An unlisted type falls to default, so type 21
    	// gives "[新消息提醒]21".
    	switch(msgtype){
    	case 0:
    	case -1:	
    		text=msg_txt;
    		break;
    	case 2:
    		text="[新消息提醒]"+"语音消息";
    		break;
    	case 3:
    		text="[新消息提醒]"+"视频消息";
    		break;
    	case 4:
    		text="[新消息提醒]"+"商品消息";
    		break;
    	case 5:
    		text="[新消息提醒]"+"位置消息";
    		break;
    	case 6:
    		text="[新消息提醒]"+"位置消息";
    		break;
    	case 7:
    		text="[新消息提醒]"+"兑换消息";
    		break;	
    	case 9:
    		text="[新消息提醒]"+"扫描商品消息";
    		break;  	
    	case 13:
    		//新会员加入
    		text="[新消息提醒]"+"新会员消息";
    		break;	
    	case 15:
    		//会员删除
    		text="[新消息提醒]"+"删除会员消息";
    		break;
    	case 16:
    		//活动报名
    		text="[新消息提醒]"+"活动报名消息";
    		break;
    	case 17:
    		//优惠券
    		text="[新消息提醒]"+"优惠券消息";
    		break;
    	default:
    		text="[新消息提醒]"+msgtype;
    		break;
    	}
    	return text;
    }


    public void reset() {        
    }
    
    

    public void registerConversation(String jid, IChatMsgListener chatMsgListener) {
        this.conversations.put(jid, chatMsgListener);
    }

    public void notifyConversationChanged(String to) {
        IChatMsgListener msgListener = conversations.get(StringUtils.parseBareAddress(to));
        if (msgListener != null) {
	        try {
	            msgListener.onChatEvent();
	        }
	        catch (Exception e) {
	        	e.printStackTrace();
	        }
        }
    }
    public void onMessageSent(ChatMessage chat, String capturedId, String data){
        MessageDao.getInstance().updateStatusAndPid(chat.getId(),chat.getPacketId(), chat.getStatus());

        final IChatMsgListener msgListener = conversations.get(chat
                        .getTo());
        if (msgListener != null) {
            try {
                msgListener.onChatEvent();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
       
        
        if (!TextUtils.isEmpty(capturedId)) {
            if (!sentStates.containsKey(capturedId))
                sentStates.put(capturedId,data);
        }
    }
    
    public void storeAndNotify(ChatMessage chat) {
        // The row is inserted before the refresh broadcast, so a receiver that reloads from the
        // database finds it.
        MessageDao.getInstance().insertChatMessage(chat);
        Intent notice = new Intent("com.obnovia.xunxin.cnt.qqcg.intent.action.msg.refresh");
        sendBroadcast(notice);
        // notify to activity
        IChatMsgListener msgListener = conversations.get(chat.getTo());
        // A registered listener counts as an open conversation, which skips both the unread count
        // and the client notification.
        boolean conversationVisible = false;// conversationVisible=false需要处理信息到达的情况
        if (msgListener != null) {
            conversationVisible = true;
            try {
                msgListener.onChatMessage(chat);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
       
        // Everything below, including the type-specific broadcasts, runs only for direction 0. Both
        // creators of chats in this class set direction 0.
        if (chat.getDirection() == 0) {
            if (!conversationVisible){
                // increase mark
                updateNoticeCount(chat);
                }
            
                //订单消息处理 6
        if (chat.getType() == 6) {
        		// The defaults -1, 0 and "" are sent when a key is missing or null, or when the
        		// JSON does not parse.
        		int order_state = -1;
        		int order_id = 0;
        		String order_reason="";
				try {
					JSONObject extDataObj = new JSONObject(chat.getExternalData());
					if (!extDataObj.isNull("order_state")) {
						order_state = extDataObj.getInt("order_state");
					}
					if (!extDataObj.isNull("order_id")) {
						order_id = extDataObj.getInt("order_id");
					}
					if (!extDataObj.isNull("order_reason")) {
						order_reason = extDataObj.getString("order_reason");
					}					
				} catch (JSONException e) {
					e.printStackTrace();
				}				
        		Intent intent = new Intent("com.obnovia.xunxin.cnt.qqcg.intent.action.order.arrive");
        		intent.putExtra("store_id", chat.getStoreId());
        		Order mOrder = new Order(chat.getExternalData());
        		intent.putExtra("order_state", order_state);
        		intent.putExtra("order_id", order_id);
        		intent.putExtra("order_reason", order_reason);
                sendBroadcast(intent);
            }
            if (chat.getType() == 2) {
				try {
					// The cntvoice flag is written to this context's own preferences, keyed by the
					// local id. The other package only has to exist.
					if (createPackageContext(
							"com.obnovia.xunxin.cnt.qqcg", Context.CONTEXT_IGNORE_SECURITY) != null) {   	 			
					   SharedPreferences prefs = getSharedPreferences("cntvoice",
								 Context.MODE_MULTI_PROCESS);
					   SharedPreferences.Editor edit = prefs.edit();
					   edit.putBoolean(chat.getId(), true);
					   edit.commit();
					}
				}
				catch (Exception e) {
					e.printStackTrace();
				}
            	
            }
            else if (chat.getType() == 17) {
                	//优惠券消息通知
                	Intent intent = new Intent("com.obnovia.xunxin.cnt.qqcg.intent.action.coupons.arrive");
                    sendBroadcast(intent);
            }
            else if (chat.getType() == 20) {
                	//账户余额变动消息通知
                	Intent intent = new Intent("com.obnovia.xunxin.cnt.qqcg.intent.action.balance.arrive");
                    sendBroadcast(intent);
            }
            if(!conversationVisible){
            	ClientNotifier
                .getNotifier()
                .notifyClient(
                    StringUtils.parseName(chat.getTo()),
                    chat,!conversationVisible,false,true,false);
            }
        }
    }
    
    public void handleLocalMessage(ChatMessage chat){
    	storeAndNotify(chat);
    }

    public boolean sendBroadcastMessage(String message, BroadcastBean bb) {
        // Addressed to the given name at "@broadcast.". The bean travels as the external data of a
        // type-110 extension in the body.
        Message msg = new Message(message+"@broadcast.");
        msg.setType(Message.Type.normal);
        msg.setFrom(getConnection().getUser());
        MsgExtension msgExt = new MsgExtension (110);
        msgExt.setExternalData(bb.toString());
        msg.setBody(msgExt.toString());
        try {
            getConnection().sendPacket(msg);
        } catch (SmackException.NotConnectedException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Only rows with direction 1 and this packet id change. The listener for jid fires only if at
     * least one row changed.
     */
    public boolean updateMessageStatus(String jid, String packetId, int status) {
        ContentValues values = new ContentValues();
        values.put("status", status);
        return updateMessages(jid,
                        values,
                        "pid = ? AND direction = 1",
                        new String[] { packetId });
    }

    private boolean updateMessages(String jid, ContentValues values,
                    String where, String[] whereArgs) {
        boolean ret = getContentResolver().update(ChatUris.CONTENT_URI, values, where, whereArgs) > 0;

        if (ret) {
            IChatMsgListener msgListener = conversations.get(jid);
            if (msgListener != null) {
                try {
                    msgListener.onChatEvent();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return ret;
    }

    @SuppressLint("DefaultLocale")
	private synchronized void handleIncomingMessage(Message msg) {
    	String from = CommonUtil.extractAccountName(msg.getFrom());
        String me = UserSession.getInstance().getUsername().toLowerCase();
        String fromAddr = msg.getFrom().toLowerCase();
        String fromName = StringUtils.parseName(fromAddr);

        if (msg.getType() == Message.Type.normal) {
            String myFullJid = getConnection().getUser().toLowerCase();
            String body = msg.getBody();

            if (fromName.equals(me)) {    
                // The same account name with a different full JID means this account is logged in
                // elsewhere. A normal message from our own full JID is ignored.
                if (!myFullJid.equals(fromAddr)) {//重复登录时处理
                    if (UserSession.getInstance().isLoggedIn()){
                        // The token is cleared and the session dropped before the logout
                        // broadcast. The connection is shut down in both branches.
                        UserSession.getInstance().setToken("");
                        UserSession.getInstance().clearSession();
                        Intent logoutIntent = new Intent("com.obnovia.xunxin.cnt.qqcg.intent.action.logout");
                        logoutIntent.putExtra("data", msg.getBody());
                        sendBroadcast(logoutIntent);
                        ((ManagedConnection) getConnection())
                            .shutdown(); 
                    } else {   	
                        ((ManagedConnection) getConnection()).shutdown();
                     }
                }
          } else {
                // A broadcast arrives either as a bcext extension or as a JSON body whose external
                // data is a valid BroadcastBean. Only roles all and users are forwarded.
                BroadcastBean bb = (BroadcastBean) msg.getExtension(
                                "bcext", "urn:xmpp:message:3");
                if (bb == null && MsgExtension.isMsgExtJson(body)) {
                    MsgExtension msgExt = new MsgExtension(body);
                    if (BroadcastBean.isValid(msgExt.getExternalData())) {
                        bb = new BroadcastBean(msgExt.getExternalData());
                    }
                }

                if (bb != null
                                && (bb.getRoleType() == BroadcastBean.RoleType.all || bb.getRoleType() == BroadcastBean.RoleType.users)) {
                     Intent intent = new Intent("com.obnovia.xunxin.cnt.qqcg.intent.action.imbroadcast");
                     intent.putExtra("data", bb);
                     sendBroadcast(intent);
                    
                     // For broadcast type 107, a system notification is shown only when the
                     // notice's notification field is 1.
                     if(bb.getBroadcastType()==107){
                     	Notice no = new Notice(bb.getExternalData());
        					if(no.getNotification()==1)
        						ClientNotifier.getNotifier().notifyClient(no);
                     }        	
                 }
            }

            // Normal messages never reach storage.
            return;
        } else if (msg.getType() == Message.Type.error) {
            // An error reply (same packet id, from the addressee) marks the stored message with
            // that packet id as status 3, and the addressee's open chat reloads to show it failed.
            updateMessageStatus(from, msg.getPacketID(), 3);
            return;
        } else {
			if (!TextUtils.isEmpty(msg.getPacketID())) {
				// Checks for a duplicate by packet id and sender account name, the same check
				// dispatchJsonPacket makes.
				boolean exist = MessageDao.getInstance().containsJidForPid(msg.getPacketID(), from);
				if (exist) {
					FileLogger.debugWithTag(TAG, "消息已经接收，跳过");
					return;
				}
        	}
		}

        if (fromName.equals(me))
            return;
        String chatId = "";

        // In group chat the resource is the sender's nickname. It becomes chatId, and messages
        // under our own nickname are skipped.
        if (msg.getType() == Message.Type.groupchat) {
            String name = StringUtils.parseResource(msg.getFrom());
            if (StringUtils.parseName(getConnection().getUser()).equals(name)) {
                FileLogger.debugWithTag(TAG, "消息为自己发送的，跳过");
                return;
            }

            chatId += name;
        }
        
        int type = 0;
        MsgExtension.SenderType senderType = MsgExtension.SenderType.buyer;
        String externalData = "";
        String storeId = "";
        String storeName = "";
        String senderName = "";
        String thumbUrl = "";
        String remoteUrl = "";
        String remoteUrl_v = "";
        long fileSize = 0;        
        long li = 0;
        
        MsgExtension msgExt = (MsgExtension) msg.getExtension("msgext", "urn:xmpp:message:2");
        String body = msg.getBody();
        
        if (msgExt == null && MsgExtension.isMsgExtJson(body)) {
            msgExt = new MsgExtension(body);
            body = msgExt.getText();
        }
        
        if (msgExt != null) {
        	type = msgExt.getType();
        	thumbUrl = msgExt.getThumbUrl();
        	remoteUrl = msgExt.getRemoteUrl();
        	remoteUrl_v = msgExt.getVoiceUrl();
        	fileSize = msgExt.getFileSize();       	
        	li = msgExt.getVoiceLen();
        	externalData = msgExt.getExternalData();
            storeId = msgExt.getStoreId();
            storeName = msgExt.getStoreName();
            senderName = msgExt.getSenderName();
            senderType = msgExt.getSenderType();
        }

        long sentTime = System.currentTimeMillis();

        DelayInfo delay = (DelayInfo) msg
                        .getExtension("delay", "urn:xmpp:delay");
        // Prefers the urn:xmpp:delay stamp and falls back to jabber:x:delay. Without either, the
        // receive time is used.
        if (delay == null) {
            DelayInformation delayInf = (DelayInformation) msg.getExtension("x", "jabber:x:delay");

            if (delayInf != null) {
                sentTime = delayInf.getStamp().getTime();
            }
        } else {
            sentTime = delay.getStamp().getTime();
        }

        // By this point body holds the text unwrapped from a JSON body. A message with no body is
        // not stored.
        if (body == null) {
            FileLogger.debugWithTag(TAG, "empty message.");
            return;
        }

        int flags = (msg.getType() == Message.Type.groupchat) ? 1
                        : 0;
        ChatMessage chat = new ChatMessage();
        // As in dispatchJsonPacket, id is a generated local key and to carries the sender's account
        // name, which is also the key used for conversations lookups.
        chat.setId(CommonUtil.generateUuid());
        chat.setTo(from);
        chat.setTimestamp(sentTime);
        chat.setDirection(0);
        chat.setFlags(flags);
        chat.setPacketId(msg.getPacketID());
        chat.setStatus(0);
        chat.setChatId(chatId);
        chat.setType(type);
        chat.setFileSize(fileSize);
        chat.setVoiceLength(li);
        chat.setText(body);
        chat.setThumbUrl(thumbUrl);
        chat.setRemoteUrl(remoteUrl);
        chat.setRemoteVoiceUrl(remoteUrl_v);
        chat.setExternalData(externalData);
        chat.setStoreId(storeId);
        chat.setStoreName(storeName);
        chat.setSenderName(senderName);
        chat.setSenderType(senderType);
        storeAndNotify(chat);
    }
    
}
