/*
 * Restarts WIMService from broadcasts. On a time tick it starts the service only when no running
 * service has its class name; for any other action it starts it without checking.
 */
package com.obnovia.srv.cntim;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.List;

public class BootBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("android.intent.action.TIME_TICK")) {

			boolean isRunning = false;
			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			// Integer.MAX_VALUE asks for every running service, so none is missed.
			List<RunningServiceInfo> list = am.getRunningServices(Integer.MAX_VALUE);
			for (RunningServiceInfo info : list) {
				if ("com.obnovia.srv.cntim.WIMService".equals(info.service.getClassName())) {
					isRunning = true;
				}
			}
			if (isRunning == false) {
				context.startService(new Intent(context, WIMService.class));
			}

		} else {
			Intent service = new Intent(context, WIMService.class);
			context.startService(service);
		}
	}

}
