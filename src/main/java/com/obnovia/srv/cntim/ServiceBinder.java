/*
 * Serves the WimService Binder interface by forwarding client calls to the WIMService it was
 * constructed with. Most calls go to that service's XMPP session; others go to its connection
 * manager, its notification manager or the service itself. It keeps no state beyond that
 * reference, so each returned value comes from those collaborators.
 */
package com.obnovia.srv.cntim;

import android.os.RemoteException;

import com.obnovia.srv.cntim.preference.UserSession;

import org.jivesoftware.smack.util.StringUtils;

/**
 *
 * 向客户端暴露IM服务的绑定类
 *
 */
public class ServiceBinder extends WimService.WimServiceStub{
	private WIMService service = null;
	/**
	 * Every forwarding method dereferences service, so passing null here fails with
	 * NullPointerException on the first such call.
	 */
	public ServiceBinder(WIMService service){
		this.service = service;
	}

	@Override
	public boolean isConnected(){
		return service.getConnectionManager().isConnected();
	}

	@Override
	public String getSentState(String id) throws RemoteException {
		return service.getXmppSession().getSentState(id);
	}

	@Override
	public void handleLocalMessage(ChatMessage imMessage) {
		service.getXmppSession().handleLocalMessage(imMessage);
	}

	@Override
	public String sendXmppMessage(ChatMessage message) {
		// Always passes false as the second argument of sendXmppMessage.
		return service.getXmppSession().sendXmppMessage(message, false);
	}

	@Override
	public void disconnect() throws RemoteException {
        // The stored session is cleared before logout runs.
        UserSession.getInstance().clearSession();
		service.logout();
	}

	@Override
	public void addMessageListener(String account,
			CommCallbackListener listener) {
		
	}


    @Override
    public void notifyClient(String channel, ChatMessage entity, boolean isAlertOnlyOnce,
            boolean isVoiceOpen, boolean isShakeOpen, boolean isVoiceLightOpen) {
		// All four alert switches are passed through unchanged and in the same order.
		service.getNotificationManager().notifyClient(channel, entity, isAlertOnlyOnce, isVoiceOpen, isShakeOpen, isVoiceLightOpen);
    }

	@Override
	public void removeMessageListener(String account,
			CommCallbackListener listener) {
		
	}

	@Override
	public void sendData(byte[] data, CommCallbackListener listener) {
	}

	@Override
	public void onMessageSent(ChatMessage entity, String packetId, String data) {
		service.getXmppSession().onMessageSent(entity, packetId, data);
	}

	@Override
	public void removeContact(String contact) {
		
	}

	@Override
	public void addGroupMessageListener(String room, String account,
			CommCallbackListener listener) {
		
	}

	@Override
	public void addContactListener(String room, String account,
			RosterCRUDListener listener) {
		
	}

	@Override
	public void removeConversation(String jid) {
		service.getXmppSession().removeConversation(jid);
	}

	@Override
	public void handleJsonPacket(String msg) {
       service.getXmppSession().handleJsonPacket(msg);
	}

	@Override
	public void checkLoginUser(String userId, String password, ILoginListener listener) {
		// The call returns nothing, so any outcome can reach the client only through listener.
		service.checkLoginUser(userId, password, listener);
	}

	@Override
	public void registerConversation(String jid, IChatMsgListener listener) {
		service.getXmppSession().registerConversation(jid, listener);
	}

	@Override
	public String getUserId() {
		// getUser gives the full address including its resource, for example "user@host/res", and
		// parseBareAddress cuts that to "user@host".
		String userId = service.getConnectionManager().getConnection().getUser();
		return StringUtils.parseBareAddress(userId);
	}

	@Override
	public void markConversationRead(String jid) throws RemoteException {
		service.getXmppSession().markConversationRead(jid);

	}
	@Override
	public void notifyConversationChanged(String jid) throws RemoteException {
		service.getXmppSession().notifyConversationChanged(jid);

	}

	@Override
	public boolean sendBroadcast(String msgType, BroadcastBean broadcastBean)
			throws RemoteException {
		return service.getXmppSession().sendBroadcastMessage(msgType, broadcastBean);
	}
	
}
