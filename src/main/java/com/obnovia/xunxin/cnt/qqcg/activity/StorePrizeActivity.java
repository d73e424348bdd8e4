/*
 * Lists the prizes of the current store together with the user's score. onCreate shows the locally
 * stored prizes at once through PrizeLoadTask, registers syncReceiver, then starts a
 * PresentService sync with the stored present version. When a broadcast with the registered action
 * arrives, syncReceiver runs PrizeLoadTask again, which reads the list from PresentDao anew. The
 * receiver is unregistered in onDestroy.
 */
package com.obnovia.xunxin.cnt.qqcg.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.bean.PresentBean;
import app.store.dao.PresentDao;
import app.store.dao.VersionDao;

import com.obnovia.lib.xxcnt.service.PresentService;
import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.adapter.PrizeAdapter;
import com.obnovia.xunxin.cnt.qqcg.view.BaseSearchActivity;
import com.obnovia.xunxin.cnt.qqcg.view.SecondTitleBar;
import com.obnovia.xunxin.cnt.qqcg.view.TitlePopupWindow;

import java.util.ArrayList;
import java.util.List;

public class StorePrizeActivity extends BaseSearchActivity {
	private SharedPreferences prefs;
	/**
	 * Written by PrizeLoadTask on its background thread and passed to the adapter with prizes in
	 * onPostExecute; it is 0 when no score is stored.
	 */
	private int score = 0;
	private List<PresentBean> prizes = new ArrayList<PresentBean>();
	private ListView listView;
	private PrizeAdapter prizeAdapter;
	private Handler handler;
	private LinearLayout waitingView;
	private Context context;
	private TextView emptyText;
	private TitlePopupWindow popup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.presentstore_activity);
		context = this;
		// Private "store" preferences. PrizeLoadTask reads "sum_score" from them.
		prefs = getSharedPreferences("store", MODE_PRIVATE);
		initTitleBar();
		initList();
		// Runs before the sync starts, so the screen shows the stored prizes while the sync is
		// pending.
		new PrizeLoadTask().execute();

		IntentFilter filter = new IntentFilter();
	    filter.addAction("com.obnovia.xunxin.cnt.qqcg.intent.action.syncpresnetover");
		// Registered before syncPresents is called, so a broadcast sent in response to the sync is
		// not missed.
		registerReceiver(syncReceiver, filter);
		
		PresentService service = new PresentService(context);
		// Sends the stored "present" version of this store.
		String version = VersionDao.getInstance().findVersion(getStoreId(), "present");
		service.syncPresents(getStoreId(), version);
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate, so the receiver does not outlive the activity.
		unregisterReceiver(syncReceiver);
		super.onDestroy();
	}

	private void initList() {
		handler = new Handler() {
			public void handleMessage(Message msg) {
				
			}
		};
		waitingView = (LinearLayout) findViewById(R.id.ll_empty);
		emptyText = (TextView) findViewById(R.id.noresult);
		listView = (ListView) findViewById(R.id.listview1);
		prizeAdapter = new PrizeAdapter(this);
		listView.setAdapter(prizeAdapter);
	}

	public class PrizeLoadTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			prizes = PresentDao.getInstance().getPrizes(getStoreId());
			score = prefs.getInt("sum_score", 0);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// An empty list shows the no-result text and hides the list; otherwise the list shows.
			// The waiting view is hidden in both cases.
			if (prizes.size() == 0) {
				waitingView.setVisibility(View.GONE);
				emptyText.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			}else {
				listView.setVisibility(View.VISIBLE);
				emptyText.setVisibility(View.GONE);
				waitingView.setVisibility(View.GONE);
			}
			// The adapter gets prizes and score together each time, including on reloads after a
			// sync.
			prizeAdapter.setPrizes(prizes, score);
			super.onPostExecute(result);
		}
	}

	
    private void initTitleBar() {
    	SecondTitleBar titleBar = getTitleBar();
    	titleBar.setTitle(StorePrizeActivity.this.getString(R.string.yyyjp), Color.rgb(255, 255, 255));
    	titleBar.setLeftButton(R.drawable.back_btn, new View.OnClickListener() {

			
			public void onClick(View v) {
				StorePrizeActivity.this.finish();
			}
		});
  
    	popup = new TitlePopupWindow(StorePrizeActivity.this, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }
    
    private BroadcastReceiver syncReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			
			// A new task is created each time, because an AsyncTask instance can be executed only
			// once.
			new PrizeLoadTask().execute();
		}
	};
	
}
