/*
 * Lists the user's per-store balances and opens a store's balance record when a row is tapped.
 * onCreate sets up the title bar and calls loadStores, which binds a StoreBalanceAdapter to the
 * stores list. If TimedCache holds a cached copy, loadStores fills the list from it at once. It
 * then always starts a BalanceHttpInterface query, whose reply reaches handler as MSG_LOAD_STORES,
 * and the handler replaces the list contents with the server's "datas" array. A direct-payment
 * success broadcast re-runs the same query; its receiver is registered in loadStores and
 * unregistered in onDestroy.
 */
package com.obnovia.xunxin.cnt.qqcg.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.bean.StoreBean;
import app.net.ApiResult;
import app.order.http.BalanceHttpInterface;
import app.session.AccountManager2;
import app.session.TimedCache;
import app.util.StringUtils2;

import com.obnovia.srv.cntim.preference.UserSession;
import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.adapter.StoreBalanceAdapter;
import com.obnovia.xunxin.cnt.qqcg.view.BaseSearchActivity;
import com.obnovia.xunxin.cnt.qqcg.view.SecondTitleBar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BalanceStoreListActivity extends BaseSearchActivity {

	private static final String TAG = "BalanceStoreListActivity";

	private static final int MSG_LOAD_STORES = 3;
	private ListView storeListView;
	public StoreBalanceAdapter storeAdapter;
	private TextView emptyView;
	private Context context;
	private List<StoreBean> stores;
	private LinearLayout loadingLayout;
	/**
	 * Every message hides the loading indicator; only MSG_LOAD_STORES is parsed.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			ApiResult result = (ApiResult) msg.getData().getSerializable(
					"result");
			loadingLayout.setVisibility(View.GONE);
			JSONObject data = result.getData();
			switch (msg.what) {
			case MSG_LOAD_STORES:
				try {
					if (result.isSuccess()) {
						// A successful reply with a missing or null "datas" leaves the displayed
						// list as it was.
						if (!data.isNull("datas")) {
							JSONArray balances = data.getJSONArray("datas");
							// Elements are parsed into a separate list first, so if any element
							// throws, the catch leaves the displayed stores unchanged.
							List<StoreBean> parsed = new ArrayList<StoreBean>();
							for (int i = 0; i < balances.length(); i++) {
								JSONObject elem = balances.getJSONObject(i);
								StoreBean balance = new StoreBean(elem);
								parsed.add(balance);
							}
							// clear plus addAll keeps the same list instance that was passed to
							// the adapter and that the click listener indexes.
							stores.clear();
							stores.addAll(parsed);
							storeAdapter.setBalances(stores);
							storeAdapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(BalanceStoreListActivity.this,
								result.getMessage(), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}

	};
	private BroadcastReceiver directPayReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Re-queries after a direct payment so that the balances include it.
			if (intent.getAction().equals(
					"com.obnovia.xunxin.cnt.qqcg.intent.action.directpaysuccess")) {
				new BalanceHttpInterface(BalanceStoreListActivity.this,
						handler, MSG_LOAD_STORES, getStoreId())
						.queryBalanceStore();
			}
		}
	};

	private void initTitleBar() {
		final SecondTitleBar titleBar = getTitleBar();
		titleBar.setTitle(getString(R.string.wodeyue), Color.rgb(255, 255, 255));
		titleBar.setLeftButton(R.drawable.back_btn, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.balancestorelist_activity);
		context = this;
		initTitleBar();
		loadStores();
		afterInit();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in loadStores.
		unregisterReceiver(directPayReceiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public void loadStores() {
		stores = new ArrayList<StoreBean>();
		loadingLayout = (LinearLayout) findViewById(R.id.xunxin_waiting);
		emptyView = (TextView) findViewById(R.id.no_ad_data);
		storeListView = (ListView) findViewById(R.id.store_list);
		storeAdapter = new StoreBalanceAdapter(this, handler);
		storeAdapter.setBalances(stores);
		storeListView.setAdapter(storeAdapter);

		storeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = newStoreIntent();
				intent.setClass(BalanceStoreListActivity.this,
						StoreBalanceRecordActivity.class);
				// position indexes stores, the same list passed to the adapter.
				StoreBean tmp = stores.get(position);
				intent.putExtra("StoreBean", (Serializable) tmp);
				startActivity(intent);
			}
		});

		// Cache key built from the member id, the store id and the query text. For example, ids
		// "m1" and "s2" give "m1s2act=balance&op=balanceStore".
		String URL_GIVE_BALANCE = "" + UserSession.getInstance().getMemberId()
				+ AccountManager2.getInstance().getStoreId() + "act="
				+ "balance" + "&" + "op=balanceStore";
		String retval = TimedCache.getInstance().getCachedValue(
				URL_GIVE_BALANCE);
		// An empty or missing cache entry counts as no cache. Only then is the loading indicator
		// shown, since on a hit the cached rows are already displayed.
		boolean isHasCache = StringUtils2.isEmptyOrNull(retval) ? false : true;
		if (isHasCache) {
			try {
				JSONArray jsonArray = new JSONArray(retval);
				stores.clear();
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject elem = jsonArray.getJSONObject(i);
					StoreBean balanceStore = new StoreBean(elem);
					stores.add(balanceStore);
				}
				storeAdapter.setBalances(stores);
				storeAdapter.notifyDataSetChanged();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			loadingLayout.setVisibility(View.VISIBLE);
		}

		// The network query runs even on a cache hit, so cached rows are replaced by fresh data
		// when the reply arrives.
		new BalanceHttpInterface(this, handler, MSG_LOAD_STORES, getStoreId())
				.queryBalanceStore();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.obnovia.xunxin.cnt.qqcg.intent.action.directpaysuccess");
		registerReceiver(directPayReceiver, filter);

	}

	public void afterInit() {
	}

}
