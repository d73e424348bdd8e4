/*
 * Lists the current store's notices with pull-to-refresh and opens a notice on tap. onCreate sets
 * up the views and then calls loadNotices, which builds a fresh empty list, DAO and adapter and
 * runs NoticeLoadTask. The task reads the notices in the background and hands them to both the
 * adapter and the notices field. A tap marks an unread notice read, then starts LooknoticeActivity
 * with the notice as the "noticeBean" extra. Pull-to-refresh simply repeats loadNotices.
 */
package com.obnovia.xunxin.cnt.qqcg.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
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

import app.bean.Notice;
import app.store.dao.NoticeDao;

import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.adapter.NoticeListAdapter;
import com.obnovia.xunxin.cnt.qqcg.util.Utils;
import com.obnovia.xunxin.cnt.qqcg.view.BaseSearchActivity;
import com.obnovia.xunxin.cnt.qqcg.view.SecondTitleBar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 门店公告
 * 
 * 
 */
public class StoreNoticeListActivity extends BaseSearchActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
	private ListView noticeListView;
	private NoticeListAdapter noticeAdapter;
	
	private LinearLayout waitingView;
	private LinearLayout emptyLayout,emptyView;
	private SwipeRefreshLayout refreshLayout;
	
	private NoticeDao noticeDao;
	/**
	 * Replaced with a new empty list on each loadNotices call, and with the loaded list when the
	 * task finishes.
	 */
	private List<Notice> notices = new ArrayList<Notice>();

	public List<String> noticeTitles = new ArrayList<String>();

	@SuppressLint("HandlerLeak")
	public Handler messageHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int what = msg.what;
		}
	};

	/**
	 * Loads this store's notices off the main thread. onPostExecute also replaces the notices
	 * field, which the item-click handler indexes, so click positions match the list given to the
	 * adapter.
	 */
	public class NoticeLoadTask extends AsyncTask<Integer, Integer, List<Notice>> {
		@Override
		protected List<Notice> doInBackground(Integer... params) {
			return noticeDao.getNotices(getStoreId());
		}

		protected void onPostExecute(final List<Notice> list) {
			super.onPostExecute(list);
			
			// The row count goes to Utils.emptyShow together with both empty-state views.
			Utils.emptyShow(emptyView, emptyLayout, list.size());
			// Stops the pull-to-refresh spinner whether the load came from onRefresh or from
			// onCreate.
			refreshLayout.setRefreshing(false);	
			notices = list;
			noticeAdapter.setItems(list);
			noticeAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.noticelist_layout_activity);
		SecondTitleBar titleBar = getTitleBar();
		titleBar.setTitle(getString(R.string.gonggao), Color.rgb(255, 255, 255));
		titleBar.setLeftButton(R.drawable.back_btn, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				StoreNoticeListActivity.this.finish();
			}
		});
		
		// initViews must run first, because loadNotices sets the adapter on noticeListView, which
		// initViews looks up.
		initViews();
		loadNotices();
	}

	@Override
	public void onClick(View v) {
		v.getId();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	public void initViews() {
		/**
		 * 初始化视图
		 */
		emptyLayout = (LinearLayout) findViewById(R.id.ll_empty);
		waitingView = getXunxinWaiting();
		emptyView = (LinearLayout) findViewById(R.id.nodata_ly);
		noticeListView = (ListView) findViewById(R.id.notice_list);
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.id_swipe_ly);
		// The spinner cycles through these four colors while refreshing.
		refreshLayout.setColorScheme(R.color.orange, R.color.red, R.color.green, R.color.blue);
		refreshLayout.setOnRefreshListener(this);

		noticeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only unread notices (spare 0) are marked. The in-memory status becomes 1
				// only after markRead reports success; a failed write leaves the notice unread.
				if (notices.get(position).spare == 0) {
					if (NoticeDao.getInstance().updateReadNotice(getStoreId(), notices.get(position))) {
						notices.get(position).spare = 1;
						noticeAdapter.notifyDataSetChanged();
					}
				}
				Intent intent = newStoreIntent();
				intent.setClass(StoreNoticeListActivity.this, LooknoticeActivity.class);
				// If the read update succeeded, the notice goes out with spare already set to 1.
				intent.putExtra("noticeBean", (Serializable)notices.get(position));
				startActivity(intent);
			}
		});
	}

	/**
	 * 加载门店公告
	 */
	public void loadNotices() {
		notices = new ArrayList<Notice>();
		noticeDao = new NoticeDao();
		// A new adapter is built on every load, including each refresh, starting from the empty
		// list; the list view switches to it at once and shows no rows until the task completes.
		noticeAdapter = new NoticeListAdapter(this, notices,messageHandler, 0);
		noticeListView.setAdapter(noticeAdapter);
		
		// The argument 0 is not read by doInBackground, which takes the store id from getStoreId
		// instead.
		new NoticeLoadTask().execute(0);
	}

	@Override
	public void onRefresh() {
		loadNotices();
	}

}
