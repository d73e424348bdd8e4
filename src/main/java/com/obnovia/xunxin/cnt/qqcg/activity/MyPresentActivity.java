/*
 * Lists the user's gift exchange records for the current store, read from the local ExchangeDao.
 * It supports swipe-to-refresh, tap to see the gift description and long press to delete. A
 * refresh asks the application to run sync action 4 for the store, and LoadPresentsTask re-reads
 * the list from the database when the refreshexchange broadcast arrives or after a successful
 * delete. Network replies come back through PresentHandler as messages tagged REQUEST_DETAIL or
 * REQUEST_DELETE. The requested flag stops a second sync from starting and is cleared only when a
 * load finishes or a refresh finds no network.
 */
package com.obnovia.xunxin.cnt.qqcg.activity;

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
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.bean.ExchangeRecord;
import app.bean.PresentBean;
import app.net.ApiResult;
import app.order.http.ExchangeRequest;
import app.order.http.PresentHttpInterface;
import app.store.dao.ExchangeDao;
import app.store.dao.PresentDao;
import app.util.NetworkUtils;
import app.util.StringUtils2;

import com.callabex.lib.view.ConfirmDialog;
import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.XunXinApplication;
import com.obnovia.xunxin.cnt.qqcg.adapter.GiftAdapter;
import com.obnovia.xunxin.cnt.qqcg.util.Utils;
import com.obnovia.xunxin.cnt.qqcg.view.BaseSearchActivity;
import com.obnovia.xunxin.cnt.qqcg.view.SecondTitleBar;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyPresentActivity extends BaseSearchActivity implements
		SwipeRefreshLayout.OnRefreshListener {

	private ListView listView;
	private GiftAdapter adapter;
	private LinearLayout waitingLayout;
	private LinearLayout noDataLayout;
	private LinearLayout emptyLayout;
	/**
	 * Null until the first LoadPresentsTask finishes. Each load replaces it, and the adapter is
	 * handed the new list.
	 */
	private List<ExchangeRecord> presents;
	/**
	 * Message codes for PresentHandler; they must stay distinct because handleMessage switches on
	 * them.
	 */
	public static final int REQUEST_DETAIL = 2;
	public static final int REQUEST_DELETE = 3;
	private Context context;
	private SwipeRefreshLayout refreshLayout;
	/**
	 * True from the moment a sync starts until a load completes, so repeated pulls do not queue
	 * extra sync actions.
	 */
	private boolean requested = false;
	private PresentHandler messageHandler = new PresentHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.mypresent_activity);

		context = this;

		SecondTitleBar titleBar = getTitleBar();
		titleBar.setRightButton(R.drawable.present_box, null);
		titleBar.setTitle(getString(R.string.wdjxlp), Color.rgb(255, 255, 255));
		titleBar.setLeftButton(R.drawable.back_btn, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyPresentActivity.this.finish();
			}
		});

		waitingLayout = getXunxinWaiting();

		refreshLayout = (SwipeRefreshLayout)findViewById(R.id.refresh);
		refreshLayout.setOnRefreshListener(this);
		refreshLayout.setColorScheme(R.color.orange, R.color.red, R.color.green, R.color.blue);

		adapter = new GiftAdapter(this);
		listView = (ListView) findViewById(R.id.mlistview);
		listView.setAdapter(adapter);
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				MyPresentActivity.this.confirmDelete(position);
				return true;
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				MyPresentActivity.this.showPresentDetail(position);
			}
		});

		// Mode 0 fills the list without touching the empty-state layouts; mode 1 also updates
		// them.
		loadPresents(0);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshexchange");
		// Paired with unregisterReceiver in onDestroy; both calls must stay in these two lifecycle
		// methods.
		this.registerReceiver(this.refreshReceiver, filter);

		noDataLayout = (LinearLayout) this.findViewById(R.id.nodata_ly);
		emptyLayout =  (LinearLayout) this.findViewById(R.id.ll_empty);
		// When offline, the spinner does not start and no sync runs; the list still shows whatever
		// the database holds.
		if(NetworkUtils.isNetworkConnected(context)){
			refreshLayout.setRefreshing(true);
			if(!requested){
                XunXinApplication.runSyncAction(getStoreId(), 4);
				requested = true;
			}
		}
	}

	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshexchange")) {
				// Re-reads the records in mode 1 so the empty-state views follow the new count.
				loadPresents(1);
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.unregisterReceiver(this.refreshReceiver);
	}

	@Override
	public void onRefresh() {
		if(NetworkUtils.isNetworkConnected(context)){
			refreshLayout.setRefreshing(true);
			if(!requested){
                XunXinApplication.runSyncAction(getStoreId(), 4);
				requested = true;
			}
		}else{
			// With no network the flag is reset, so the next refresh made while online starts a
			// sync again.
			requested = false;
			refreshLayout.setRefreshing(false);
		}
	}

	private void confirmDelete(final int index) {
		// The record is captured before the dialog opens, so the delete targets the record at this
		// position at press time, even if the list reloads in between.
		final ExchangeRecord record = this.presents.get(index);
		final ConfirmDialog dialog = new ConfirmDialog(this, "MyPresentActivity", 1);
		dialog.setTitle(getString(R.string.sfscglp));
		dialog.setMessage(getString(R.string.wxtsmscclpdjwfzchf));
		dialog.setButton(new ConfirmDialog.OnButtonClickListener() {

			@Override
			public void onBtnClicked() {
				dialog.dismiss();
				// Stays visible until PresentHandler gets the REQUEST_DELETE reply, which hides it
				// whatever the result.
				waitingLayout.setVisibility(View.VISIBLE);
				new ExchangeRequest(context, messageHandler,
						REQUEST_DELETE, getStoreId()).requestDelExchange(record.exchangeId);
			}
		}, R.string.queding);

		dialog.setCancelButton(new ConfirmDialog.OnButtonClickListener() {

			@Override
			public void onBtnClicked() {
				dialog.dismiss();
			}
		}, R.string.quxiao);
		dialog.show();
	}

	private void showPresentDetail(int index) {
		ExchangeRecord record = this.presents.get(index);
		PresentBean present = PresentDao.getInstance().getPresentById(getStoreId(),
				record.presentId);
		// A present missing from the local table, or stored with an id of 0 or less, is fetched
		// from the server instead; the REQUEST_DETAIL reply then shows the same dialog.
		if (null != present && present.presentId > 0) {
			if (StringUtils2.isEmptyOrNull(present.description)) {
				// Fills an empty description with the zwjlpms string; this changes the bean
				// returned by the DAO.
				present.description = this.getString(R.string.zwjlpms);
			}
			final ConfirmDialog dialog = new ConfirmDialog(this, "MyPresentActivity", 1);
			dialog.setTitleResId(R.string.jlpms);
			dialog.setMessage(present.description);
			dialog.setButton(new ConfirmDialog.OnButtonClickListener() {

				@Override
				public void onBtnClicked() {
					dialog.dismiss();
				}
			}, R.string.queding);
			dialog.show();

		} else {
			new PresentHttpInterface(context, this.messageHandler,
					REQUEST_DETAIL, getStoreId()).requestGetPresent(record
					.presentId);
		}

	}

	/**
	 * Reads all exchange records off the main thread. onPostExecute then hands them to the
	 * adapter, stops the spinner and clears requested.
	 */
	public class LoadPresentsTask extends AsyncTask<Integer, Integer, Integer> {

		private Integer mode;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			refreshLayout.setRefreshing(true);
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// mode is set in doInBackground, which runs before onPostExecute, so it holds the
			// value passed to execute.
			if (mode == 1) {
				// With mode 1 and no records, Utils.emptyShow gets a count of 0 and decides which
				// layouts to show.
				Utils.emptyShow(noDataLayout,emptyLayout,presents.size());
			}
			adapter.setGifts(presents);
			adapter.notifyDataSetChanged();
			refreshLayout.setRefreshing(false);
			requested = false;
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			this.mode = params[0];
			presents = ExchangeDao.getInstance().getExchanges(getStoreId());
			return 0;
		}
	}

	public void loadPresents(int mode) {
		LoadPresentsTask task = new LoadPresentsTask();
		task.execute(mode);
	}

	/**
	 * Keeps only a weak reference so queued replies do not hold a closed activity; messages that
	 * arrive after it is collected are dropped.
	 */
	static class PresentHandler extends Handler {

		WeakReference<MyPresentActivity> activityRef;

		PresentHandler(MyPresentActivity activity) {
			activityRef = new WeakReference<MyPresentActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			final MyPresentActivity activity = activityRef.get();
			if (activity == null) {
				return;
			}

			switch (msg.what) {
			case REQUEST_DETAIL: {
				Bundle bd = msg.getData();
				// Reads the ApiResult stored under the "result" key of the message data. On
				// success, the datas object becomes a PresentBean. A JSONException is only
				// printed, so no dialog appears.
				ApiResult result = (ApiResult) bd.getSerializable("result");
				if (result.isSuccess()) {
					JSONObject json = result.getJson();
					JSONObject datas;
					try {
						datas = json.getJSONObject("datas");
						PresentBean present = new PresentBean(datas);
						if (StringUtils2.isEmptyOrNull(present.description)) {
							present.description = activity
									.getString(R.string.zwjlpms);
						}
						final ConfirmDialog dialog = new ConfirmDialog(activity, "MyPresentActivity", 1);
						dialog.setTitleResId(R.string.jlpms);
						dialog.setMessage(present.description);
						dialog.setButton(new ConfirmDialog.OnButtonClickListener() {
							@Override
							public void onBtnClicked() {
								dialog.dismiss();
							}
						}, R.string.queding);
						dialog.show();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					final ConfirmDialog dialog = new ConfirmDialog(activity, "MyPresentActivity", 1);
					dialog.setTitleResId(R.string.jlpms);
					dialog.setMessage(activity.getString(R.string.zwjpms));
					dialog.setButton(new ConfirmDialog.OnButtonClickListener() {
						@Override
						public void onBtnClicked() {
							dialog.dismiss();
						}
					}, R.string.queding);
					dialog.show();
				}
				break;
			}

			case REQUEST_DELETE: {
				Bundle bd = msg.getData();
				ApiResult result = (ApiResult) bd.getSerializable("result");
				// Hidden before the result check, so a failed delete also removes the waiting
				// view.
				activity.waitingLayout.setVisibility(View.GONE);
				if (result.isSuccess()) {
					// A successful delete reloads the list in mode 1 and sends the refreshpresnet
					// broadcast.
					activity.loadPresents(1);
					activity.sendBroadcast(new Intent(
							"com.obnovia.xunxin.cnt.qqcg.intent.action.refreshpresnet"));
				}
			}
			}
		}

	}

}
