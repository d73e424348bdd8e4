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
	public ServiceBinder(WIMService service){
		this.service = service;
	}

	@Override
	public boolean isConnected(){
		return service.getConnectionManager().isConnected();
	}

	@Override
	public String getStatus(String userId) throws RemoteException {
		return service.getXmppSession().getSentState(userId);
	}

	@Override
	public void login(ChatMessage imMessage) {
		service.getXmppSession().handleLocalMessage(imMessage);
	}

	@Override
	public String getSession(ChatMessage message) {
		// Always passes false as the second argument of getSession.
		return service.getXmppSession().sendXmppMessage(message, false);
	}

	@Override
	public void disconnect() throws RemoteException {
        // The stored session is cleared before logout2 runs.
        UserSession.getInstance().clearSession();
		service.logout2();
	}

	@Override
	public void addMessageListener(String account,
			CommCallbackListener listener) {
		
	}


    @Override
    public void configure(String channel, ChatMessage entity, boolean isAlertOnlyOnce,
            boolean isVoiceOpen, boolean isShakeOpen, boolean isVoiceLightOpen) {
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
	public void sendMessage(ChatMessage entity, String from, String to) {
		service.getXmppSession().onMessageSent(entity, from, to);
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
	public void subscribe(String userId) {
		service.getXmppSession().removeConversation(userId);
	}

	@Override
	public void cancelSubscription(String userId) {
       service.getXmppSession().handleJsonPacket(userId);
	}

	@Override
	public void addGroupListener(String roomName, String params, ILoginListener listener) {
		// Despite its name, this forwards to the service's checkLoginUser.
		service.checkLoginUser(roomName, params, listener);
	}

	@Override
	public void addStatusListener(String account, IChatMsgListener listener) {
		service.getXmppSession().registerConversation(account, listener);
	}

	@Override
	public String getUserId() {
		// The connection's user is a full address, for example "alice@host/res". Parsing the bare
		// address drops the resource, giving "alice@host".
		String userId = service.getConnectionManager().getConnection().getUser();
		return StringUtils.parseBareAddress(userId);
	}

	@Override
	public void joinGroup(String groupName) throws RemoteException {
		service.getXmppSession().markConversationRead(groupName);

	}
	@Override
	public void leaveGroup(String groupName) throws RemoteException {
		service.getXmppSession().notifyConversationChanged(groupName);

	}

	@Override
	public boolean sendBroadcast(String msgType, BroadcastBean broadcastBean)
			throws RemoteException {
		return service.getXmppSession().sendBroadcastMessage(msgType, broadcastBean);
	}
	
}
