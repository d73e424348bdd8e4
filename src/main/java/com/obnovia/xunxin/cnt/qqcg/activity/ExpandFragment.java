/*
 * Shows a swipe-to-refresh list of members for the current store and this fragment's category,
 * read from ExpandDao on a background task. The view is inflated once, kept in rootView and
 * re-attached on later onCreateView calls. Tapping a row opens ChatDetailActivity for that member.
 * A refreshExpand broadcast reloads the list, while a swipe only starts a store sync action. The
 * category survives recreation through the saved instance state.
 */
package com.obnovia.xunxin.cnt.qqcg.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.XunXinApplication;
import com.obnovia.xunxin.cnt.qqcg.adapter.ExpandAdapter;
import com.obnovia.xunxin.cnt.qqcg.view.StoreFragment;

import app.bean.MemberInfo;
import app.store.dao.ExpandDao;

import java.util.ArrayList;
import java.util.List;

/**
 * The system recreates fragments through the no-argument constructor, so a category passed to the
 * other constructor is lost then; onCreate restores it from the saved Bundle.
 */
@SuppressLint("ValidFragment")
public class ExpandFragment extends StoreFragment implements SwipeRefreshLayout.OnRefreshListener {
	/**
	 * Replaced with the same list handed to the adapter when a load finishes, so a click position
	 * indexes the rows the adapter shows.
	 */
	private List<MemberInfo> items = new ArrayList<MemberInfo>();
	private ListView listView;
	private SwipeRefreshLayout swipeRefresh;
	private ExpandAdapter expandAdapter;
	private View rootView;
	/**
	 * Set from getActivity in onCreateView and used both to register the receiver and to
	 * unregister it in onDestroy.
	 */
	private Context context;
	/**
	 * Stays 0 when built with the no-argument constructor and nothing was saved.
	 */
	private int category;

	public ExpandFragment() {
		super();
	}

	public ExpandFragment(int category) {
		super();
		this.category = category;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			// The current value is the fallback, so a Bundle without the key leaves category
			// unchanged.
			category = savedInstanceState.getInt("category", category);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("category", category);
	}

	private void initViews() {

		listView = (ListView) rootView.findViewById(R.id.mlistview);

		expandAdapter = new ExpandAdapter(context);

		listView.setAdapter(expandAdapter);

		swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeview);

		swipeRefresh.setColorScheme(R.color.orange, R.color.red, R.color.green, R.color.blue);

		swipeRefresh.setOnRefreshListener(ExpandFragment.this);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

				MemberInfo member = items.get(position);

				// Concatenation gives a String even for a null memberName, which becomes "null".
				String jid = "" + member.memberName;
				Intent intent = createStoreIntentWith(context, ChatDetailActivity.class, getStoreId());
				intent.putExtra("jid", jid);
				intent.putExtra("type", 0);
				intent.putExtra("title", member.getDisplayName());
				intent.putExtra("isSeller", false);
				startActivity(intent);

			}
		});

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshExpand");
		// Runs only on the first inflation, so the receiver is registered once per fragment
		// instance.
		context.registerReceiver(refreshReceiver, filter);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		context = getActivity();

		if (rootView == null) {
			rootView = LayoutInflater.from(context).inflate(R.layout.expand_view, null);
			initViews();
			// The 0 argument is not read by doInBackground.
			new LoadExpandTask().execute(0);
		}

		// 缓存的rootView需要判断是否已经被加过parent，
		// 如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
		ViewGroup parents = (ViewGroup) rootView.getParent();
		if (parents != null) {
			parents.removeView(rootView);
		}

		return rootView;
	}

	public class LoadExpandTask extends AsyncTask<Integer, Integer, List<MemberInfo>> {

		@Override
		protected List<MemberInfo> doInBackground(Integer... params) {

			// Runs off the main thread and reads category as it is when the task starts.
			return ExpandDao.getInstance().getExpands(getStoreId(), category);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			swipeRefresh.setRefreshing(true);

		}

		@Override
		protected void onPostExecute(List<MemberInfo> result) {
			super.onPostExecute(result);

			// The only place in this class that turns the spinner off, including after onRefresh
			// has turned it on.
			swipeRefresh.setRefreshing(false);

			items = result;
			expandAdapter.setFriends(result);

		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		context.unregisterReceiver(refreshReceiver);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Detaching here lets the cached rootView be added to a new container later.
		if (rootView != null && rootView.getParent() != null) {
			((ViewGroup) rootView.getParent()).removeView(rootView);
		}
	}

	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		public void onReceive(Context arg0, android.content.Intent intent) {
			String action = intent.getAction();

			// The filter holds only this action, so any broadcast that reaches here reloads the
			// list.
			if (action.equals("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshExpand")) {
				new LoadExpandTask().execute(0);

			}

		};
	};

	@Override
	public void onRefresh() {

		swipeRefresh.setRefreshing(true);

		// Passes the store id and action code 14; the spinner is not stopped here.
		XunXinApplication.runSyncAction(getStoreId(), 14);

	}
}
