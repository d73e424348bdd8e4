/*
 * Lists stores read from the local ActiveDao and switches the app to the store the user taps.
 * StoreLoadTask reads the stores on a background thread. It then hands them to the adapter on the
 * UI thread. A tap saves the store through AccountManager2, points imService at it, saves and logs
 * in, and records comeType 2 with the channel id in UserSession. It then opens MainActivity for
 * that store, finishes this screen and calls MainBaseStoreActivity.exitApp. resultHandler takes
 * the adapter's replies, and its LOAD_TYPE case does nothing.
 */
package com.obnovia.xunxin.cnt.qqcg.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import app.bean.StoreBean;
import app.store.dao.ActiveDao;
import app.session.AccountManager2;
import app.net.ApiResult;
import com.obnovia.srv.cntim.preference.UserSession;
import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.adapter.StoreListAdapter;
import com.obnovia.xunxin.cnt.qqcg.view.BaseActivity2;
import com.obnovia.xunxin.cnt.qqcg.view.SecondTitleBar;

import java.util.ArrayList;
import java.util.List;

public class MallGoodStoreListActivity extends BaseActivity2 {
	private static final int LOAD_TYPE = 1;
	private static final String TAG = "MallStoreListActivity";
	 
	private LinearLayout waitingLayout;

	private List<Integer> storeIds;
	private List<StoreBean> stores;

	private ListView storeListView;

	public StoreListAdapter storeAdapter;
	
	private void setupTitleBar() {
		SecondTitleBar bar = getHelper();
		bar.setLeftButton(R.drawable.back_btn, new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		bar.setTitleText(getString(R.string.zhaohaodian));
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

	public void initViews() {
		storeIds = new ArrayList<Integer>();
		stores = new ArrayList<StoreBean>();
		waitingLayout = (LinearLayout) findViewById(R.id.xunxin_waiting);
		storeListView = (ListView) findViewById(R.id.store_list);

		// resultHandler is passed in so the adapter can post replies.
		storeAdapter = new StoreListAdapter(this, resultHandler);
		// The adapter starts on the empty list, so the screen shows no rows until StoreLoadTask
		// finishes.
		storeAdapter.setStoreList(stores);
		storeListView.setAdapter(storeAdapter);
		storeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View v,
					int position, long arg3) {
				// Reads the stores field, which StoreLoadTask replaced and gave to the adapter, so
				// position lines up with the rows on screen.
				StoreBean store = stores.get(position);
				AccountManager2.getInstance().saveStoreInfo(store);// 保存店铺
				// The store switch must be complete before MainActivity starts: the current store
				// id is set, saved and then used to log in.
				imService.setCurrentStore(store.storeId + "");// 更换当前的商店id
				imService.save();
				imService.login();
				// comeType 2 and the channel id are stored so later screens can see how the user
				// came to this store.
				UserSession.getInstance().putIntPreference("comeType", 2);
				UserSession
						.getInstance()
						.putStringPreference("comeChannelId",
								AccountManager2.getInstance().getChannelId());

				Intent intent = buildStoreIntent(store.storeId + "");
				intent.setClass(MallGoodStoreListActivity.this, MainActivity.class);
				startActivity(intent);
				// This screen is finished first, then MainBaseStoreActivity.exitApp is called, so
				// MainActivity started just above is left for the new store.
				finish();
				MainBaseStoreActivity.exitApp();
			}
		});
		
		// Started only after the adapter and click listener are in place, so onPostExecute always
		// finds storeAdapter set.
		new StoreLoadTask().execute("");
	}
	
	
	public class StoreLoadTask extends AsyncTask<String, String, String> {


		@Override
		protected String doInBackground(String... args) {
			// Runs off the main thread and only assigns the field; the adapter is not told until
			// onPostExecute runs on the UI thread.
			stores = ActiveDao.getInstance().getGoodsStores(getStoreId());
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Swaps the adapter from the empty list to the loaded one before redrawing.
			storeAdapter.setStoreList(stores);
			storeAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Built at field init while the activity is constructed, so it is bound to the main looper;
	 * every message is expected to carry an ApiResult under "result".
	 */
	private Handler resultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();
			ApiResult result = (ApiResult) data.getSerializable("result");
			switch (msg.what) {
			case LOAD_TYPE:
				break;
			}
		}
	};

	public void setupListeners() {
	}
}
