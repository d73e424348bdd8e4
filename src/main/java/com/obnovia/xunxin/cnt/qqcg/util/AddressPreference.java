/*
 * Stores the selected address position in a multi-process preferences file named from a user name.
 * initContext must run before the first getInstance, otherwise prefs stays null. The single
 * instance is created once, so the user name from the first call picks the file for every later
 * call.
 */
package com.obnovia.xunxin.cnt.qqcg.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;

@TargetApi(11)
public class AddressPreference implements SharedPreferences.OnSharedPreferenceChangeListener  {

	private static final String TAG = "AddressPreference";
	public static AddressPreference instance;
	private SharedPreferences prefs;
	protected static Context mContext;


	public AddressPreference(String userName) {
		if (mContext != null) {
			prefs = mContext.getSharedPreferences("xx_cnt_address_" + userName, Context.MODE_MULTI_PROCESS);
			prefs.registerOnSharedPreferenceChangeListener(this);
		}
	}

	public static AddressPreference getInstance(String userName) {
		if (instance == null)
			instance = new AddressPreference(userName);
		return instance;
	}

	public static void initContext(Context context) {
		mContext = context;
	}

	public int getAddressPos() {
		// Returns 0 when no position has been saved yet.
		return prefs.getInt("address_pos", 0);
	}
	public void setAddressPos(int position)
	{
		// commit writes synchronously before returning; the registered change listener takes no
		// action on the change.
		prefs.edit().putInt("address_pos", position).commit();
	}


	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		
	}

}
