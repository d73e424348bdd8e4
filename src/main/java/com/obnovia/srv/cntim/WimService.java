package com.obnovia.srv.cntim;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The IM service's interface to its clients. WIMService runs in the app's own process, so the
 * binder is local: asInterface hands back the service's own ServiceBinder.
 */
public interface WimService extends IInterface {

	boolean isConnected() throws RemoteException;

	String getSentState(String id) throws RemoteException;

	void handleLocalMessage(ChatMessage imMessage) throws RemoteException;

	String sendXmppMessage(ChatMessage message) throws RemoteException;

	void disconnect() throws RemoteException;

	void addMessageListener(String account, CommCallbackListener listener) throws RemoteException;

	void notifyClient(String channel, ChatMessage entity, boolean isAlertOnlyOnce, boolean isVoiceOpen,
			boolean isShakeOpen, boolean isVoiceLightOpen) throws RemoteException;

	void removeMessageListener(String account, CommCallbackListener listener) throws RemoteException;

	void sendData(byte[] data, CommCallbackListener listener) throws RemoteException;

	void onMessageSent(ChatMessage entity, String packetId, String data) throws RemoteException;

	void removeContact(String contact) throws RemoteException;

	void addGroupMessageListener(String room, String account, CommCallbackListener listener) throws RemoteException;

	void addContactListener(String room, String account, RosterCRUDListener listener) throws RemoteException;

	void removeConversation(String jid) throws RemoteException;

	void handleJsonPacket(String msg) throws RemoteException;

	void checkLoginUser(String userId, String password, ILoginListener listener) throws RemoteException;

	void registerConversation(String jid, IChatMsgListener listener) throws RemoteException;

	String getUserId() throws RemoteException;

	void markConversationRead(String jid) throws RemoteException;

	void notifyConversationChanged(String jid) throws RemoteException;

	boolean sendBroadcast(String msgType, BroadcastBean broadcastBean) throws RemoteException;

	abstract class WimServiceStub extends Binder implements WimService {
		private static final String DESCRIPTOR = "com.obnovia.srv.cntim.WimService";

		public WimServiceStub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static WimService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			return (WimService) obj.queryLocalInterface(DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
