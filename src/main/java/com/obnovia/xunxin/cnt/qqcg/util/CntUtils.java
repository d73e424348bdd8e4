/*
 * Static helpers: intents that carry a store id, screen size lookups delegated to SystemUtil,
 * margin changes on views, and a debug flag computed once. APP_DBG stays false until init runs.
 */
package com.obnovia.xunxin.cnt.qqcg.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.view.View;
import android.view.ViewGroup;

import app.util.SystemUtil;

import com.baidu.mapapi.model.LatLng;

public class CntUtils {
	public static final String STORE_ID="store_id";
	public static boolean APP_DBG;
	
	public static LatLng sLatLng;

	
	 /**
	  * All three overloads put the id under the same STORE_ID extra, so receivers read it with
	  * that key whichever overload built the intent.
	  */
	 public static Intent newStoreIntent(Context context,Class<?> cls,String storeId)
	 {
		Intent intent=new Intent(context,cls);
		intent.putExtra(STORE_ID, storeId);
		return intent;
	 }
	 public static Intent newStoreIntent(String action,String storeId)
	 {
		Intent intent=new Intent(action);
		intent.putExtra(STORE_ID, storeId);
		return intent;
	 }
	 public static Intent newStoreIntent(String storeId)
	 {
		Intent intent=new Intent();
		intent.putExtra(STORE_ID, storeId);
		return intent;
	 }

	public static int getScreenWidth(Context ctx) {
		return SystemUtil.getScreenWidth(ctx);
	}

	public static int getScreenHeight(Context ctx) {
		return SystemUtil.getScreenHeight(ctx);
	}

	   public static void  setMargins (View v, int l, int t, int r, int b) {
		   // Views whose layout params are not margin params are left unchanged; requestLayout
		   // makes new margins take effect.
		   if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
		        ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
		        p.setMargins(l, t, r, b);
		        v.requestLayout();
		    }
		}

	
	public static void init(Context context){
		APP_DBG=isApkDebugable(context);
	}
	
	public static boolean isApkDebugable(Context context) {
		try {
			ApplicationInfo info = context.getApplicationInfo();
			// True when the debuggable bit is set in the application flags; any exception while
			// reading them counts as not debuggable.
			return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
		} catch (Exception e) {
			return false;
		}
	}
}
