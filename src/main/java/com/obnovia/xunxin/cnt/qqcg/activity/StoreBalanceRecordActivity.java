/*
 * Shows a store's balance and the logged-in member's balance records for that store, and lets the
 * member pay or switch into the store. onCreate reads the StoreBean from the intent, fills the
 * header, sums recharges from the local BalanceDao, starts LoadRecordsTask to show cached records,
 * then asks BalanceHttpInterface to sync. Both network replies come back through one Handler, told
 * apart by their what codes. A sync reply reloads the list from the local store. A store-info
 * reply either opens StoreConfirmActivity or saves the store to the session and calls
 * navigateToStore, which closes other screens and databases before opening the store's main
 * screen.
 */
package com.obnovia.xunxin.cnt.qqcg.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.bean.BalanceBean;
import app.bean.StoreBean;
import app.store.dao.BalanceDao;
import app.store.dao.VersionDao;
import app.store.db.DbManager;
import app.order.http.BalanceHttpInterface;
import app.order.http.OrderHttpInterface4;
import app.session.AccountManager2;
import app.net.ApiResult;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obnovia.srv.cntim.data.DatabaseHelper;
import com.obnovia.srv.cntim.preference.UserSession;
import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.XunXinApplication;
import com.obnovia.xunxin.cnt.qqcg.adapter.BalanceRecordAdapter;
import com.obnovia.xunxin.cnt.qqcg.view.BaseSearchActivity;
import com.obnovia.xunxin.cnt.qqcg.view.SecondTitleBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreBalanceRecordActivity extends BaseSearchActivity {
	/**
	 * Set in onCreate and cleared in onDestroy only if it still points to this object, so
	 * destroying an older screen cannot clear a newer one.
	 */
	private static StoreBalanceRecordActivity instance;
	private String TAG = "StoreBalanceRecordActivity";
	/**
	 * The what codes tell the shared handler whether a reply is a balance sync or a store-info
	 * request.
	 */
	private static final int LOAD_RECORDS_WHAT = 100;
	private final int PAY_REQUEST_WHAT = 106;
	private LinearLayout titleLayout;
	private ImageView storeHeadView;
	private TextView storeNameView;
	private TextView balanceView;
	private TextView payView;
	private TextView totalRechargeView;
	private List<BalanceBean> records;
	private LinearLayout emptyView;
	private ListView listView;
	private DisplayImageOptions imageOptions;
	private BalanceRecordAdapter adapter;
	private BalanceDao recordManager;
	private StoreBean store;
	private int userId = 0;
	private Dialog dialog;
	private SecondTitleBar titleBar = null;
	private View waitingView;
	/**
	 * Kept so the handler can cancel the local read once fresher data has arrived from the sync.
	 */
	private LoadRecordsTask loadRecordsTask;

	/**
	 * Requires store to be set already, and must run before setupContent, which uses the list
	 * view, adapter and total view created here.
	 */
	private void initViews() {
		imageOptions = XunXinApplication.getStoreOptions();
		records = new ArrayList<BalanceBean>();
		storeHeadView = (ImageView) findViewById(R.id.storehead_iv);
		storeNameView = (TextView) findViewById(R.id.storename_tv);
		balanceView = (TextView) findViewById(R.id.mybalance_tv);
		payView = (TextView) findViewById(R.id.fukuan_tv);
		totalRechargeView = (TextView) findViewById(R.id.allChongZhi);
		emptyView = (LinearLayout) findViewById(R.id.nodata_tv);
		String headUrl = store.storeLabel;
		// A null or empty label URL falls back to the bundled member icon instead of loading an
		// image.
		if (null != headUrl && !"".equals(headUrl)) {
			ImageLoader.getInstance().displayImage(store.storeLabel, storeHeadView, imageOptions);
		} else {
			storeHeadView.setImageResource(R.drawable.detail_member_icon);
		}
		storeNameView.setText(store.storeName);
		// The currency symbol is joined directly to the balance's string form, with no formatting
		// of decimals.
		balanceView.setText(AccountManager2.getInstance().getCurrencySymbol() + String.valueOf(store.balance));
		adapter = new BalanceRecordAdapter(this);
		listView = (ListView) findViewById(R.id.BalanceDital_list);
		waitingView = getXunxinWaiting();
		waitingView.setVisibility(View.VISIBLE);
		IntentFilter filter = new IntentFilter();
		// Registered here and unregistered in onDestroy, so the two calls must stay paired.
		registerReceiver(receiver, filter);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.storebalance_detail_activity);
		instance = this;
		// Every later method dereferences store without a null check, so callers must always pass
		// a StoreBean under this key.
		store = (StoreBean) getIntent().getSerializableExtra("StoreBean");
		userId = UserSession.getInstance().getMemberId();
		titleLayout = (LinearLayout) findViewById(R.id.title);
		titleBar = getTitleBar();
		titleBar.setTitle(getString(R.string.yexfjl), Color.rgb(255, 255, 255));
		titleBar.setLeftButton(R.drawable.back_btn, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StoreBalanceRecordActivity.this.finish();
			}
		});
		titleBar.setRightButton(getString(R.string.quxiaofei), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The reply arrives in handler under PAY_REQUEST_WHAT, where the store's confirm
				// flag decides the next screen.
				OrderHttpInterface4 requestApi = new OrderHttpInterface4(StoreBalanceRecordActivity.this, handler,
						PAY_REQUEST_WHAT, String.valueOf(store.storeId));
				String storeId = String.valueOf(store.storeId);
				requestApi.requestStore(storeId);
			}
		});

		initViews();
		setupContent();
		onSetupComplete();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
		if (instance == this) {
			instance = null;
		}
	}

	private void onSetupComplete() {
	}

	@Override
	public void onResume() {
		super.onResume();
		
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	private void setupContent() {
		recordManager = new BalanceDao();
		// This first total comes from local data only; the handler replaces it after a successful
		// sync.
		Double totalRecharge = recordManager.sumRechargeMoney(String.valueOf(store.storeId), String.valueOf(userId));
		totalRechargeView.setText(AccountManager2.getInstance().getCurrencySymbol() + totalRecharge);

		// The cached records are shown straight away, while the network sync below may still be
		// running.
		loadRecordsTask = new LoadRecordsTask();
		loadRecordsTask.execute(0);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});

		payView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = newStoreIntent(StoreBalanceRecordActivity.this, DirectPayActivity.class);
				intent.putExtra("StoreBean", store);
				startActivity(intent);
			}
		});

		// The version stored under "balance" for this store is sent with the sync request; the
		// reply is handled under LOAD_RECORDS_WHAT.
		String resultTimestamp = VersionDao.getInstance().findVersion(String.valueOf(store.storeId), "balance");
		BalanceHttpInterface balanceApi = new BalanceHttpInterface(this, handler, LOAD_RECORDS_WHAT, getStoreId());
		balanceApi.syncBalance(String.valueOf(store.storeId), resultTimestamp);

	}

	public static StoreBalanceRecordActivity getInstance() {
		return instance;
	}

	/**
	 * Reads local records off the main thread; onPostExecute replaces the adapter's items but
	 * leaves the empty view unchanged.
	 */
	public class LoadRecordsTask extends AsyncTask<Integer, Integer, List<BalanceBean>> {

		@Override
		protected List<BalanceBean> doInBackground(Integer... params) {
			return recordManager.getBalancesByMid(String.valueOf(store.storeId), userId);
		}

		@Override
		protected void onPostExecute(List<BalanceBean> result) {
			super.onPostExecute(result);
			adapter.count = result.size();
			adapter.setItems(result);
			adapter.notifyDataSetChanged();
		}

	}

	/**
	 * Every message must carry an ApiResult under "result". The waiting view is hidden for both
	 * what codes, even on failure.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			ApiResult message = (ApiResult) bundle.getSerializable("result");
			waitingView.setVisibility(View.GONE);
			int what = msg.what;
			switch (what) {
			case LOAD_RECORDS_WHAT:
				if (message.isSuccess()) {
					// cancel(false) lets a running read finish but skips its onPostExecute, so a
					// stale cached list cannot overwrite the list loaded below.
					loadRecordsTask.cancel(false);
					records.clear();
					// This reload runs on the main thread, unlike the first load in
					// LoadRecordsTask.
					records = recordManager.getBalancesByMid(String.valueOf(store.storeId), userId);
					totalRechargeView.setText(AccountManager2.getInstance().getCurrencySymbol()
							+ recordManager.sumRechargeMoney(String.valueOf(store.storeId), String.valueOf(userId)));
					adapter.count = records.size();
					adapter.setItems(records);
					adapter.notifyDataSetChanged();
					if (null == records || records.size() == 0) {
						emptyView.setVisibility(View.VISIBLE);
					} else {
						emptyView.setVisibility(View.GONE);
					}

				} else {
					Toast.makeText(StoreBalanceRecordActivity.this, message.getMessage(), Toast.LENGTH_SHORT).show();
				}
				break;
			case PAY_REQUEST_WHAT:
				if (message.isSuccess()) {
					JSONObject json_temp = message.getJson();
					JSONArray mListJson = null;
					StoreBean _store = null;
					try {
						mListJson = json_temp.getJSONArray("datas");
						// Only the first entry of "datas" is used.
						_store = new StoreBean((JSONObject) mListJson.get(0));
						// A store with confirm equal to 1 goes to StoreConfirmActivity with its
						// name and owner, and returns without saving or navigating.
						if (_store.confirm == 1) {
							Intent intent = StoreBalanceRecordActivity.this.newStoreIntent(getStoreId());
							intent.putExtra("storeName", _store.storeName);
							intent.putExtra("storeower", _store.memberName);
							intent.setClass(StoreBalanceRecordActivity.this, StoreConfirmActivity.class);
							StoreBalanceRecordActivity.this.startActivity(intent);
							return;
						} else {
							// The store info and the store id are saved and persisted before
							// navigateToStore, so the next screen can read them from the session.
							AccountManager2.getInstance().saveStoreInfo(_store);
							UserSession.getInstance().setStoreId(String.valueOf(_store.storeId));// 保存商户id
							UserSession.getInstance().save();
						}

					} catch (JSONException e) {
						e.printStackTrace();
						// A malformed reply ends handling silently, after the stack trace is
						// printed.
						return;
					}
					// The store id is passed as the argument that navigateToStore calls memberId.
					navigateToStore(String.valueOf(_store.storeId));
				}
				break;
			}
		};
	};

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The action is read but not used, so broadcasts have no effect.
			String action = intent.getAction();
		}
	};

	// Closes the other screens and open databases, then opens the chosen store
	private void navigateToStore(String memberId) {

		waitingView.setVisibility(View.GONE);

		// This screen is spared so it can start the next one; it finishes itself once the target
		// has been started.
		XunXinApplication.getInstance().finishActivitiesExcept(StoreBalanceRecordActivity.class);
		DatabaseHelper.closeInstance();
		DbManager.getInstance().closeAll();

		// Channel type 2 with store type 0 opens MainBaseStoreActivity. Any other combination
		// opens MainActivity, after comeType 2 and the channel id are stored in the session.
		if (2 == AccountManager2.getInstance().getChannelType() && 0 == AccountManager2.getInstance().getStoreType()) {
			Intent intent = newStoreIntent(memberId);
			intent.setClass(this, MainBaseStoreActivity.class);
			startActivity(intent);
		} else {
			UserSession.getInstance().put("comeType", 2);
			UserSession.getInstance().put("comeChannelId", AccountManager2.getInstance().getChannelId());
			Intent intent = newStoreIntent(memberId);
			intent.setClass(this, MainActivity.class);
			startActivity(intent);
		}

		finish();

	}
}
