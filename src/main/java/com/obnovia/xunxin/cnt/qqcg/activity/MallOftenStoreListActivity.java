/*
 * Shows the user's frequently used stores and switches the app to the one tapped. Store ids come
 * from two places. A TimedCache entry keyed by user id, store id and the request string fills the
 * list at once. The StoreRequestHandler request always sent in initViews replies to resultHandler
 * as TYPE_LOAD_IDS. Both paths turn the ids into StoreBean rows through StoreDao.getOftenStores.
 * resultHandler also handles TYPE_LOAD_STORES, which builds stores straight from JSON with a
 * distance to the user, and TYPE_DELETE, which removes the row at selectedPosition. A tap sends an
 * add-member request and then switches stores as the store-list screen does.
 */
package com.obnovia.xunxin.cnt.qqcg.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import app.bean.StoreBean;
import app.store.dao.StoreDao;
import app.order.http.StoreMemberApi;
import app.order.http.StoreRequestHandler;
import app.session.AccountManager2;
import app.session.TimedCache;
import app.net.ApiResult;
import app.util.CommonUtil;
import app.util.FileLogger;
import app.util.StringUtils2;
import com.obnovia.srv.cntim.preference.UserSession;
import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.XunXinApplication;
import com.obnovia.xunxin.cnt.qqcg.adapter.StoreListAdapter;
import com.obnovia.xunxin.cnt.qqcg.view.BaseActivity2;
import com.obnovia.xunxin.cnt.qqcg.view.SecondTitleBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MallOftenStoreListActivity extends BaseActivity2 {
	/**
	 * msg.what values on resultHandler; each request helper is given one of them and its reply
	 * picks the matching case.
	 */
	private static final int TYPE_LOAD_IDS = 1;
	private static final int TYPE_DELETE = 2;

	private static final int TYPE_LOAD_STORES = 3;
	private static final String TAG = "MallStoreListActivity";
	 
	private LinearLayout waitingLayout;

	private List<Integer> storeIds;
	private List<StoreBean> stores;

	private ListView storeListView;

	public StoreListAdapter storeAdapter;
	/**
	 * -1 means no row is selected, and a TYPE_DELETE reply then removes nothing.
	 */
	private int selectedPosition = -1;
	
	private void setupTitleBar() {
		SecondTitleBar bar = getHelper();
		bar.setLeftButton(R.drawable.back_btn, new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		bar.setTitleText(getString(R.string.wodezuji));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.malloften_storelist_activity);
		setupTitleBar();
		initViews();
		setupListeners();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

    private BroadcastReceiver receiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			intent.getAction();
		}
	};

	public void initViews() {
		storeIds = new ArrayList<Integer>();
		stores = new ArrayList<StoreBean>();
		waitingLayout = (LinearLayout) findViewById(R.id.xunxin_waiting);
		storeListView = (ListView) findViewById(R.id.store_list);

		storeAdapter = new StoreListAdapter(this, resultHandler);
		storeListView.setAdapter(storeAdapter);
		// Sent even when the cache below holds a value, so a successful reply replaces the cached
		// list.
		new StoreRequestHandler(this, resultHandler, TYPE_LOAD_IDS, getStoreId()).getOftenChannelStores();
		storeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View v,
					int position, long arg3) {
				waitingLayout.setVisibility(View.VISIBLE);
				StoreBean store = stores.get(position);
				// The reply comes back with what 0, which matches no case in resultHandler; it
				// only hides the waiting layout.
				new StoreMemberApi(MallOftenStoreListActivity.this, resultHandler, 0,
						store.storeId + "").addStoreMember();
				AccountManager2.getInstance().saveStoreInfo(store);// 保存店铺
				imService.setCurrentStore(store.storeId + "");// 更换当前的商店id
				imService.save();
				imService.login();
				UserSession.getInstance().putIntPreference("comeType", 2);
				UserSession
						.getInstance()
						.putStringPreference("comeChannelId",
								AccountManager2.getInstance().getChannelId());

				// The store switch (save, set current store, save, login) is done before
				// MainActivity opens; this screen then finishes and exitApp is called.
				Intent intent = buildStoreIntent(store.storeId + "");
				intent.setClass(MallOftenStoreListActivity.this, MainActivity.class);
				startActivity(intent);
				finish();
				MainBaseStoreActivity.exitApp();
			}
		});
		
		
		// Built by plain concatenation with no separator; for example user 12 and store 34 give
		// "1234act=store&op=oftenchannelstore".
		String key =""+UserSession.getInstance().getUserId()+AccountManager2.getInstance().getStoreId()+"act=store&op=oftenchannelstore";
		String cache = TimedCache.getInstance().getCachedValue(key);
		// On a hit the list is filled at once from the cache; a parse error just leaves the list
		// empty, without the waiting layout.
		if(!StringUtils2.isEmptyOrNull(cache)) {
			JSONArray arr;
			try {
				arr = new JSONArray(cache);
				// Cleared first so each id appears once per load, even if this runs again.
				storeIds.clear();
				for (int i = 0; i < arr.length(); i++) {
					JSONObject obj = arr.getJSONObject(i);
					storeIds.add(obj.getInt("store_id"));
				}
				stores = StoreDao.getInstance().getOftenStores(getStoreId(),
						storeIds);
				
				storeAdapter.setStoreList(stores);
				storeAdapter.notifyDataSetChanged();
				
			} catch (JSONException e) {
				e.printStackTrace();
				
			}
			
		}else {
			// Shown only when there is no cached value, and hidden by the first reply of any type.
			waitingLayout.setVisibility(View.VISIBLE);
		}
		
	}
	
	
	private Handler resultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();
			ApiResult result = (ApiResult) data.getSerializable("result");
			// Hidden before the switch, so every reply, including ones no case handles, removes
			// the waiting layout.
			waitingLayout.setVisibility(View.GONE);

			// obj starts as the whole reply and is then reused for each array element in the loops
			// below.
			JSONObject obj = result.getJsonObject();
			JSONArray arr = null;
			switch (msg.what) {
			case TYPE_LOAD_STORES:
				try {
					if (result.isSuccess()) {
						if (!obj.isNull("datas")) {
							arr = obj.getJSONArray("datas");
							stores = new ArrayList<StoreBean>();
							for (int i = 0; i < arr.length(); i++) {
								obj = arr.getJSONObject(i);
								StoreBean store = new StoreBean(obj);
								// The user's saved position is read for each store;
								// calculateDistance gets the store's longitude and latitude, then
								// the user's.
								double lng = UserSession.getInstance()
										.getLongitude();
								double lat = UserSession.getInstance()
										.getLatitude();
								double dist = CommonUtil.calculateDistance(
										store.longitude, store.latitude, lng,
										lat);
								// The cast truncates toward zero, so 1234.9 becomes 1234.
								store.distance = (int) dist;
								stores.add(store);
							}
							storeAdapter.setStoreList(stores);
							storeAdapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(MallOftenStoreListActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case TYPE_LOAD_IDS:
				try {
					if (result.isSuccess()) {
						if (!obj.isNull("datas")) {
							arr = obj.getJSONArray("datas");
							// Same steps as the cache path in initViews, so a fresh reply replaces
							// whatever the cache showed.
							storeIds.clear();
							for (int i = 0; i < arr.length(); i++) {
								obj = arr.getJSONObject(i);
								storeIds.add(obj.getInt("store_id"));
							}
							 stores =
							 StoreDao.getInstance().getOftenStores(getStoreId(),
							 storeIds);
							 storeAdapter.setStoreList(stores);
							 storeAdapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(MallOftenStoreListActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case TYPE_DELETE:
				if (result.isSuccess()) {
					if(selectedPosition != -1) {
						// The reminder reads the store before removal, because removing first
						// would shift the next row into selectedPosition.
						XunXinApplication.sendUnreadReminder(15, stores.get(selectedPosition).storeId+"", stores.get(selectedPosition).memberName);
						// remove(int) removes by index, and the adapter is given the shortened
						// list again before redrawing.
						stores.remove(selectedPosition);
						storeAdapter.setStoreList(stores);
						storeAdapter.notifyDataSetChanged();
					}
				} else {
					// The failure's code and message go to the file log under TAG, and the message
					// is also shown as a toast.
					FileLogger.errorWithTag(TAG, "login error:" + result.getCode()
							+ ", desc:" + result.getMessage());
					Toast.makeText(MallOftenStoreListActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
				}
				break;

			}
		}
	};

	public void setupListeners() {
	}

}
