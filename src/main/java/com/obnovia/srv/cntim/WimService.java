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

	String getStatus(String userId) throws RemoteException;

	void login(ChatMessage imMessage) throws RemoteException;

	String getSession(ChatMessage message) throws RemoteException;

	void disconnect() throws RemoteException;

	void addMessageListener(String account, CommCallbackListener listener) throws RemoteException;

	void configure(String channel, ChatMessage entity, boolean isAlertOnlyOnce, boolean isVoiceOpen,
			boolean isShakeOpen, boolean isVoiceLightOpen) throws RemoteException;

	void removeMessageListener(String account, CommCallbackListener listener) throws RemoteException;

	void sendData(byte[] data, CommCallbackListener listener) throws RemoteException;

	void sendMessage(ChatMessage entity, String from, String to) throws RemoteException;

	void removeContact(String contact) throws RemoteException;

	void addGroupMessageListener(String room, String account, CommCallbackListener listener) throws RemoteException;

	void addContactListener(String room, String account, RosterCRUDListener listener) throws RemoteException;

	void subscribe(String userId) throws RemoteException;

	void cancelSubscription(String userId) throws RemoteException;

	void addGroupListener(String roomName, String params, ILoginListener listener) throws RemoteException;

	void addStatusListener(String account, IChatMsgListener listener) throws RemoteException;

	String getUserId() throws RemoteException;

	void joinGroup(String groupName) throws RemoteException;

	void leaveGroup(String groupName) throws RemoteException;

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
