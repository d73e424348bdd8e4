/*
 * Runs a background Android service that checks once a minute whether the IM service is running
 * and starts it if not. onCreate registers a receiver for the system time-tick broadcast. That
 * receiver scans the running-services list for the IM service class name and, when no match is
 * found, starts the IM action within this app's package. onStartCommand only logs the command
 * extra.
 */
package com.obnovia.lib.xxcnt.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;

import java.util.Iterator;
import java.util.List;

public class SyncDataService extends Service {

	public static final String TAG = "SyncDataService";
	private static final String IM_ACTION = "com.obnovia.xunxin.cnt.qqcg.intent.action.im";

	@Override
	public void onCreate(){
		super.onCreate();
	
		//监听系统每分钟的时间广播
        IntentFilter receiverFilter = new IntentFilter(Intent.ACTION_TIME_TICK);
        TimeTickReceiver timeTickReceiver = new TimeTickReceiver();
        // The receiver is registered in code because the system delivers ACTION_TIME_TICK only to
        // receivers registered at runtime, not to those declared in the manifest.
        registerReceiver(timeTickReceiver,receiverFilter);
		
	}
	
    /**
     * 每分钟检查IM服务是否在运行，未运行时启动它
     */
    class TimeTickReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context,Intent intent){
        	String action = intent.getAction();
        	if(action.equals(Intent.ACTION_TIME_TICK)){
	       		boolean serviceRunning = false;   
	        	ActivityManager am = (ActivityManager)getBaseContext().getSystemService(ACTIVITY_SERVICE);  
	        	// Integer.MAX_VALUE requests every running service, so the list is not cut short
	        	// before the IM service appears.
	        	List<ActivityManager.RunningServiceInfo> l = am.getRunningServices(Integer.MAX_VALUE);   
	        	Iterator<ActivityManager.RunningServiceInfo> i = l.iterator();   
	        	while (i.hasNext()) {   
	        		ActivityManager.RunningServiceInfo runningServiceInfo = i.next();   
	        		if(("com.obnovia.srv.cntim.WIMService").equals(runningServiceInfo.service.getClassName())) {   
	        			serviceRunning = true;  
	        		}
	        	}
	        	if(!serviceRunning){
	        		Intent i2 = new Intent(IM_ACTION);
	        		// Setting the package turns the action intent into one that resolves only
	        		// inside this app, which newer Android versions require for startService.
	        		i2.setPackage(context.getPackageName());
		    		context.startService(i2);
	        	}
        	 
        	}
        }
    }   
	
    
    
    @Override 
	public int onStartCommand(Intent intent, int flags, int startId){
    	if(intent!=null && intent.getExtras()!=null){
    		Log.d(TAG, "start command:"+intent.getExtras().getInt("command"));
    	}
        // START_STICKY asks the system to recreate the service after it is killed, possibly with a
        // null intent, which the check above handles.
        return START_STICKY;
    }
    
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so the service can only be started.
        return null;
    }

}
