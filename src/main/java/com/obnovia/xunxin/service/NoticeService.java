/*
 * Watches for one beacon region and broadcasts whether the device is in it. onCreate registers a
 * beacon parser, onStartCommand copies the uuid, major and minor extras into static fields and
 * binds to the BeaconManager, and the connect callback builds one region from those fields and
 * starts both ranging and monitoring it. Entering, leaving, and a ranging pass that sees no beacon
 * each send a broadcast with action broadcastAction and an int extra "flag" holding beaconState.
 * onDestroy unbinds.
 */
package com.obnovia.xunxin.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import java.util.Collection;
import java.util.Timer;
import java.util.TimerTask;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.MonitorNotifier;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;

public class NoticeService extends Service implements BeaconConsumer{

	protected static final String logTag = "MonitoringActivity";

	/**
	 * AltBeacon layout: bytes 2-3 must match 0215, three identifiers sit at bytes 4-19, 20-21 and
	 * 22-23, and the power byte is 24.
	 */
	public static final String beaconLayout = "m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24";

	/**
	 * Static identifiers are written by onStartCommand and read in onBeaconServiceConnect; if any
	 * is empty, no region is ranged or monitored.
	 */
	public static  String uuid="";
	public static final String broadcastAction = "com.example.ibeacontest";
	public static  String minor="";
	public static  String major="";
	private BeaconManager beaconManager;
	Intent broadcastIntent;
	/**
	 * Last state sent in "flag": 1 after entering, 0 after leaving, -1 after an empty ranging
	 * pass.
	 */
	private int beaconState;
	
	public void onCreate()
	{
	  super.onCreate();
	  beaconManager = BeaconManager.getInstanceForApplication(this);
	  beaconManager.getBeaconParsers().add(new BeaconParser().
				setBeaconLayout(beaconLayout));
	  // The parser is added before binding (onStartCommand) so the scan started by the bind already uses it.
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		beaconManager.unbind(this);
	};
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent keeps the identifiers from the previous start.
		if (intent!=null) {
			Bundle bundle = intent.getExtras();
			uuid=bundle.getString("uuid");
			major=bundle.getString("major");
			minor=bundle.getString("minor");
		}
		// Bound once the identifiers are set: the bind may call onBeaconServiceConnect at once.
		beaconManager.bind(this);
		return super.onStartCommand(intent, flags, startId);
	}
	@Override
	public void onBeaconServiceConnect() {
		beaconManager.setRangeNotifier(new RangeNotifier() {
			
			@Override
			public void didRangeBeaconsInRegion(Collection<Beacon> beacons,
					Region region) {
				// Only an empty pass is acted on; passes that see beacons are ignored.
				if (beacons.size() == 0) {
					beaconState=-1;
					// The task reads beaconState when it runs, 300 ms later, so an enter or exit
					// callback in that gap changes the flag sent.
					TimerTask task = new TimerTask() {
						@Override
						public void run() {
							broadcastIntent = new Intent();
							broadcastIntent.putExtra("flag", beaconState);
							broadcastIntent.setAction(broadcastAction);
							sendBroadcast(broadcastIntent);
						
						}
					};
					Timer t = new Timer(); // 设置定时器
					t.schedule(task, 300);
					  try {
						// Ranging stops after the first empty pass, so -1 is broadcast at most
						// once per ranging start.
						beaconManager.stopRangingBeaconsInRegion(region);
					  } catch (RemoteException e) {
						e.printStackTrace();
					  }
				}
			}
		});
		try {
			// The non-short-circuit | still tests all three strings; any empty one skips the
			// start.
			if ("".equals(uuid)|"".equals(major)|"".equals(minor)) {
				
			}else{
				// only the minor value is reduced modulo 65533
				String mMinor=Integer.parseInt(minor)%65533+"";
				beaconManager.startRangingBeaconsInRegion(new Region(uuid, 
						Identifier.parse(uuid), Identifier.parse(major), Identifier.parse(mMinor)));
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		
		beaconManager.setMonitorNotifier(new MonitorNotifier() {
			
			@Override
			public void didExitRegion(Region region) {
				  beaconState=0;
					broadcastIntent = new Intent();
					broadcastIntent.putExtra("flag", beaconState);
					broadcastIntent.setAction(broadcastAction);
					sendBroadcast(broadcastIntent);  
			}
			
			@Override
			public void didEnterRegion(Region region) {
				beaconState=1;
				broadcastIntent = new Intent();
				broadcastIntent.putExtra("flag", beaconState);
				broadcastIntent.setAction(broadcastAction);
				sendBroadcast(broadcastIntent);  
			}
			
			@Override
			public void didDetermineStateForRegion(int arg0, Region arg1) {
				// This state change is only logged, never broadcast.
				Log.e(logTag, "I have just switched from seeing/not seeing beacons: " + arg0);
			}
		});

		try {
			if ("".equals(uuid)|"".equals(major)|"".equals(minor)) {
				
			}else{
				String mMinor=Integer.parseInt(minor)%65533+"";
				// The monitored region uses the same unique id and identifiers as the ranged one.
				beaconManager.startMonitoringBeaconsInRegion(new Region(uuid,
						Identifier.parse(uuid), Identifier.parse(major), Identifier.parse(mMinor)));
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		// No binder is offered, so the service can only be started, not bound.
		return null;
	}

}
