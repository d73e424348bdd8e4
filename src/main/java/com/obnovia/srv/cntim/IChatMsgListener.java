package com.obnovia.srv.cntim;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * A chat screen's listener, registered with the IM service under the peer's jid: a new message of
 * that conversation, or a change to its stored messages.
 */
public interface IChatMsgListener extends IInterface {

	void onChatMessage(ChatMessage chatMessage) throws RemoteException;

	void onChatEvent() throws RemoteException;

	abstract class Stub extends Binder implements IChatMsgListener {
		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
