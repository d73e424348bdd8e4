/*
 * Keeps an XMPP connection alive inside a sticky Android service. onCreate builds the connector,
 * then the session on the connector's connection, the notification manager and the binder. It then
 * registers the closedOnError listener, starts connectionChecker on the handler after 1 s and
 * registers a time-tick receiver. connectionChecker reconnects when needed and schedules its own
 * next run on every path. loginInBackground signs in on a new thread recorded in connectingThread
 * under connectLock, so a newer attempt interrupts an older one. onDestroy undoes this setup, logs
 * out of TIM and asks for the service to be started again.
 */
package com.obnovia.srv.cntim;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Process;
import android.util.Log;

import app.util.FileLogger;

import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMManager;
import com.obnovia.srv.cntim.manager.IMNotificationManager;

import java.util.List;

import org.jivesoftware.smack.AbstractConnectionListener;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.ping.PingFailedListener;
import org.jivesoftware.smackx.ping.PingManager;

public class WIMService extends Service {

	private static final String TAG = "WIMService";
	/**
	 * Checker delays in seconds: 30 after a successful connect or an exception, 1 after connect
	 * returns false, and 5 while already connected.
	 */
	private static int failRetrySeconds = 30;
	private static int retryDelaySeconds = 1;
	private static int pingIntervalSeconds = 5;
	private static final String SYNC_ACTION = "com.obnovia.xunxin.cnt.qqcg.intent.action.synchdata";

	private com.obnovia.srv.cntim.manager.XmppConnector connectionManager;
	private com.obnovia.srv.cntim.manager.XmppSession xmppSession;

	private IMNotificationManager notificationManager;
	private Thread connectingThread;
	private Object connectLock = new Object();

	private ServiceBinder binder = null;

	private Handler handler = new Handler();
	/**
	 * Each path posts exactly one follow-up, so a single chain of checks stays pending. For
	 * example, a dropped link is retried every second until connect succeeds, then checked again
	 * 30 s later.
	 */
	private Runnable connectionChecker = new Runnable() {
		@Override
		public void run() {
			try {
				Boolean isConnected = connectionManager.isConnected();
				if (!isConnected) {
					Boolean success = connectionManager.connect();
					if (success) {
						FileLogger.debug("connect...");
						handler.postDelayed(connectionChecker, failRetrySeconds * 1000);
						return;
					} else {
						handler.postDelayed(connectionChecker, retryDelaySeconds * 1000);
						return;
					}
				} else {
					handler.postDelayed(connectionChecker, pingIntervalSeconds * 1000);
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} catch (Throwable e) {
				e.printStackTrace();
			}

			handler.postDelayed(connectionChecker, failRetrySeconds * 1000);
		}
	};

	/**
	 * The server ended the session (prosody does when the member's password changes): the checker runs
	 * at once, not at its next turn, and signs in again with the password kept by then.
	 */
	private ConnectionListener closedOnError = new AbstractConnectionListener() {
		@Override
		public void connectionClosedOnError(Exception e) {
			// Posting moves the work onto the handler's thread, and removing the pending run first
			// keeps a single checker chain instead of two.
			handler.post(new Runnable() {
				@Override
				public void run() {
					handler.removeCallbacks(connectionChecker);
					connectionChecker.run();
				}
			});
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		FileLogger.debugWithTag(TAG, "onCreate WIMService--------------");
		// The connector must exist first because the session is built on its connection.
		connectionManager = new com.obnovia.srv.cntim.manager.XmppConnector(this);
		xmppSession = new com.obnovia.srv.cntim.manager.XmppSession(this, connectionManager.getConnection());
		notificationManager = new IMNotificationManager(this);
		binder = new ServiceBinder(this);

		connectionManager.getConnection().addConnectionListener(closedOnError);
		handler.postDelayed(connectionChecker, 1000);

		IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_TICK);
		timeTickReceiver = new TimeTickReceiver();
		registerReceiver(timeTickReceiver, filter);

	}

	@Override
	public void onDestroy() {
		// Stopping the checker first keeps it from reconnecting while the connection is being torn
		// down.
		super.onDestroy();

		handler.removeCallbacks(connectionChecker);
		connectionManager.getConnection().removeConnectionListener(closedOnError);
		unregisterListener();
		unregisterReceiver(timeTickReceiver);
		logout();
		try {
			connectionManager.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 销毁时重新启动 IM 服务
		Intent intent1 = new Intent("com.obnovia.xunxin.cnt.qqcg.intent.action.im");
		// Setting the package limits the intent to this app, which recent Android releases require
		// for startService with an action-only intent.
		intent1.setPackage(getPackageName());
		startService(intent1);
	}

	public IMNotificationManager getNotificationManager() {
		return notificationManager;
	}

	public com.obnovia.srv.cntim.manager.XmppSession getXmppSession() {
		return xmppSession;
	}

	public void unregisterListener() {
		FileLogger.debugWithTag(TAG, "unRegisterListener()");
		try {
			xmppSession.disableListeners();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return Service.START_STICKY;
	}

	/**
	 * TIM logout is asynchronous and both callbacks only log, so onDestroy carries on without
	 * waiting.
	 */
	public void logout() {

		FileLogger.debugWithTag(TAG, "shutdown");
		TIMManager.getInstance().logout(new TIMCallBack() {
			@Override
			public void onError(int code, String errmsg) {
				Log.d(TAG, "logout failed. code: " + code + " errmsg: " + errmsg);

			}
			@Override
			public void onSuccess() {
				Log.d(TAG, "success");
			}
		});
	}

	/**
	 * On result 0 the order is: offline notice, presence listener, the caller's success callback,
	 * heartbeat, available presence, session reset, then the listeners below. Any other result
	 * closes the connector before reporting the code. Exceptions are printed, and the finally
	 * clears the connecting thread in every case.
	 */
	private void loginInBackground(final String user, final String password, final ILoginListener listener) {
		new Thread() {
			public void run() {
				updateConnectingThread(this);

				try {
					int result = connectionManager.login(user, password);
					if (result == 0) {

						xmppSession.logOfflineNotice();
						xmppSession.enablePresenceListener();

						if (listener != null) {
							listener.onLoginSuccess();
						}

						Log.i("wimservice", "login success!");

						xmppSession.sendHeartbeat();
						// 更新登陆状态到服务器
						xmppSession.sendPresence(new Presence(Presence.Type.available));

						xmppSession.reset();

						// After an automatic reconnection the session is reset again, as it was
						// after this login; the other callbacks do nothing.
						connectionManager.getConnection().addConnectionListener(new ConnectionListener() {

							@Override
							public void reconnectionSuccessful() {
								xmppSession.reset();
							}

							@Override
							public void reconnectionFailed(Exception arg0) {
							}

							@Override
							public void reconnectingIn(int arg0) {
							}

							@Override
							public void connectionClosedOnError(Exception arg0) {
							}

							@Override
							public void connectionClosed() {
							}

							@Override
							public void authenticated(XMPPConnection arg0) {
							}

							@Override
							public void connected(XMPPConnection arg0) {
							}
						});

						// A failed ping disconnects, so the checker sees no connection on a later
						// run and reconnects.
						PingManager.getInstanceFor(connectionManager.getConnection()).registerPingFailedListener(new PingFailedListener() {

							@Override
							public void pingFailed() {

								try {
									connectionManager.getConnection().disconnect();
								} catch (SmackException.NotConnectedException e) {
									e.printStackTrace();
								}
							}
						});

					} else {
						FileLogger.debugWithTag(TAG, "\u9427\u8bf2\u7d8d\u6fb6\u8fab\u89e6 result=" + result);
						connectionManager.close();
						Log.i("wimservice", "login failed!");

						if (listener != null) {
							listener.onLoginFailed(result);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					clearConnectingThread();
				}

			}
		}.start();
	}

	class TimeTickReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_TIME_TICK)) {

				ActivityManager am = (ActivityManager) getBaseContext().getSystemService(Context.ACTIVITY_SERVICE);
				List<RunningServiceInfo> list = am.getRunningServices(Integer.MAX_VALUE);
				for (RunningServiceInfo info : list) {
					if ("com.obnovia.lib.xxcnt.service.SyncDataService".equals(info.service.getClassName())) {
					}
				}

			}
		}

	}

	private TimeTickReceiver timeTickReceiver;

	/**
	 * True only when a running process has this pid and exactly the package name, so a secondary
	 * process such as pkg:remote returns false.
	 */
	private boolean isMainProcess() {
		ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
		List<RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
		String mainProcessName = getPackageName();
		int myPid = Process.myPid();
		for (RunningAppProcessInfo info : processInfos) {
			if (info.pid == myPid && mainProcessName.equals(info.processName)) {
				return true;
			}
		}
		return false;
	}

	public com.obnovia.srv.cntim.manager.XmppConnector getConnectionManager() {
		return connectionManager;
	}

	public void checkLoginUser(final String userId, final String password, final ILoginListener listener) {

		TIMManager.getInstance().getLoginUser();

	}
	
	
	/**
	 * Called from the new login thread itself, so the 50 ms join blocks that thread. The finally
	 * registers the new thread even if the join is interrupted.
	 */
	private void updateConnectingThread(Thread newThread) {
		synchronized (connectLock) {
			if (connectingThread == null) {
				connectingThread = newThread;
			} else {
				try {
					FileLogger.debugWithTag(TAG, "updateConnectingThread: old thread is still running, killing it.");
					connectingThread.interrupt();
					connectingThread.join(50);
				} catch (InterruptedException e) {
					FileLogger.debugWithTag(TAG, "updateConnectingThread: failed to join(): " + e);
				} finally {
					connectingThread = newThread;
				}
			}
		}
	}

	private void clearConnectingThread() {
		synchronized (connectLock) {
			connectingThread = null;
		}
	}

}
