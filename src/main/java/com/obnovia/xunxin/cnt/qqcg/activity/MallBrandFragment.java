/*
 * Shows a store's brand list and turns a tap on a brand into either a web page or a switch into
 * that brand's store. BrandLoadTask reads and sorts brands from BrandDao off the main thread.
 * refreshList then exposes them page by page by raising the adapter's count by 100 for each pull
 * for more. Taps on non-link brands call StoreMemberApi, whose result returns to the handler as
 * MSG_LOAD_STORE and is processed by handleStoreResponse. A DownBrandData broadcast reruns the
 * load.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.net.ApiResult;
import app.bean.BrandBean;
import app.bean.StoreBean;
import app.store.dao.BrandDao;
import app.store.db.DbManager;
import app.order.http.StoreMemberApi;
import app.session.StoreInfo;
import app.session.AccountManager2;
import app.util.StringUtils2;

import com.obnovia.srv.cntim.data.DatabaseHelper;
import com.obnovia.srv.cntim.preference.UserSession;
import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.XunXinApplication;
import com.obnovia.xunxin.cnt.qqcg.adapter.BrandListAdapter;
import com.obnovia.xunxin.cnt.qqcg.view.StoreFragment;
import com.obnovia.xunxin.cnt.qqcg.view.TitleBar;
import com.obnovia.xunxin.cnt.qqcg.view.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MallBrandFragment extends StoreFragment implements XListView.Listener, SwipeRefreshLayout.OnRefreshListener {
	private static final String TAG = "MallBrandFragment";
	View rootView;

	private XListView listView;
	private BrandListAdapter adapter;

	private List<BrandBean> brands;
	/**
	 * Static, so the page position is shared by every instance of this fragment; BrandLoadTask
	 * resets it to 1 on each load and onLoadMore raises it.
	 */
	private static int pageIndex = 1;
	/**
	 * Rows per page; the adapter shows at most pageIndex * pageSize brands.
	 */
	private static int pageSize = 100;

	private View rightHeaderView;
	private View leftHeaderView;
	
	private IntentFilter filter;
	private BrandDao brandService;
	private LinearLayout waitingLayout;
	private LinearLayout noDataLayout;
	
	private final int MSG_REFRESH = 1;
	private final int MSG_LOAD_MORE = MSG_REFRESH + 1;
	/**
	 * Message code StoreMemberApi posts back to the handler with the store lookup result.
	 */
	private final int MSG_LOAD_STORE = 4;
	
	/**
	 * The right header view opens OtherChatActivity and the left one opens MallSearchActivity; the
	 * title text color comes from the store's info, with black as the second argument.
	 */
	private void initHeaderViews() {
		TitleBar titleBar = getTitleBar(rootView.findViewById(R.id.title));
		rightHeaderView = LayoutInflater.from(getActivity()).inflate(R.layout.gogo_storeright_top_view, null);
		leftHeaderView = LayoutInflater.from(getActivity()).inflate(R.layout.gogo_storeleft_top_view, null);
		titleBar.addRightView(rightHeaderView);
		titleBar.setLeftView(leftHeaderView);

		rightHeaderView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = createStoreIntentFor(getActivity(), OtherChatActivity.class);
				startActivity(intent);
				
			}

		});
		leftHeaderView.setOnClickListener(new View.OnClickListener() {
					@Override
			public void onClick(View view) {
				Intent intent = createStoreIntentFor(getActivity(), MallSearchActivity.class);
				startActivity(intent);
				
			}

		});
		StoreInfo storeInfo = StoreInfo.getInstance(getStoreId());
		titleBar.setTitleTextColor(storeInfo.getBottomTitle2(), Color.rgb(0, 0, 0));
	}

	public void initViews() {
		brands = new ArrayList<BrandBean>();
		
		brandService = new BrandDao();
		// Started before the list views are looked up. Its onPostExecute runs later on the main
		// thread, after this method has assigned listView and noDataLayout.
		new BrandLoadTask().execute(0);
		
		noDataLayout = (LinearLayout) rootView.findViewById(R.id.nodata_ly);
		listView = (XListView) rootView.findViewById(R.id.brand_listview);
		// The adapter takes its store id from AccountManager2 rather than from getStoreId.
		adapter = new BrandListAdapter(getActivity(), String.valueOf(AccountManager2.getInstance().getStoreId()));
		adapter.setBrands(brands);
		listView.setAdapter(adapter);

		listView.setXListViewListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions are shifted by one, so position 1 is brands index 0. linkType 1 opens
				// linkUrl; any other value treats linkStoreAccount as a store to join.
				if(brands.get(position - 1).linkType == 1) {
					Intent intent = createStoreIntentFor(getActivity(), WebViewActivity.class);
					intent.putExtra("weburl", brands.get(position - 1).linkUrl);
					startActivity(intent);
				} else {
					loadStoreInfo(brands.get(position - 1).linkStoreAccount);
				}
			}
		});
		
		filter = new IntentFilter();
		filter.addAction("com.obnovia.xunxin.cnt.qqcg.intent.action.DownBrandData");
		getActivity().registerReceiver(downBrandReceiver, filter);
	}

	/**
	 * Stops both pull indicators and stamps the current time; hh in the pattern gives a 12-hour
	 * clock.
	 */
	public void finishRefresh(){
		listView.stopRefresh();
		listView.stopLoadMore();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yy-MM-dd  hh:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());
		listView.setRefreshTime(dateFormat.format(curDate));
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = LayoutInflater.from(getActivity()).inflate(R.layout.mallbrand_fragment, null);
			initViews();
			
			// Looked up after initViews; it is first needed only when a brand is tapped.
			waitingLayout = (LinearLayout) rootView.findViewById(R.id.xunxin_waiting);
		}
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}

		return rootView;
	}

	@Override
	public void onDestroy() {
		// filter is set only in initViews, right before registerReceiver, so a non-null filter
		// marks a registration to undo.
		if (filter != null) {
			getActivity().unregisterReceiver(downBrandReceiver);
		}
		super.onDestroy();
	}

	@Override
	public void onLoadMore() {
		// Raising the page before posting means the handler's refreshList widens the count to the
		// next page.
		pageIndex ++;
		Message msg = handler.obtainMessage(MSG_LOAD_MORE);
		handler.sendMessage(msg);
		finishRefresh();
	}

	@Override
	public void onRefresh() {
		// Starts sync action 15 for this store; the pull indicator is stopped at once rather than
		// waiting for the sync.
		XunXinApplication.runSyncAction(getStoreId(), 15);
		finishRefresh();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	private void loadStoreInfo(String storeAccount) {
		// Blank accounts are ignored. Otherwise the waiting view stays up until the handler
		// receives MSG_LOAD_STORE.
		if(!StringUtils2.isEmptyOrNull(storeAccount)) {
			waitingLayout.setVisibility(View.VISIBLE);
			StoreMemberApi storeGetApi = new StoreMemberApi(getActivity(), handler, MSG_LOAD_STORE, getStoreId());
			storeGetApi.addSousouMember(storeAccount);
		}
	}
	
	private void enterStore(String storeId) {
		// Channel type 2 with store type 0 goes to MainBaseStoreActivity. Any other combination
		// records the entry source in UserSession and opens MainActivity. Both paths clear the
		// activities above the target and finish this one.
		if (AccountManager2.getInstance().getChannelType() == 2 && AccountManager2.getInstance().getStoreType() == 0) {
			Intent intent = createStoreIntentOf(storeId);
			intent.setClass(getActivity(), MainBaseStoreActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			getActivity().finish();
		} else {
			UserSession.getInstance().putValue("comeType", 2);
			UserSession.getInstance().putValue("comeChannelId", AccountManager2.getInstance().getChannelId());
			Intent intent = createStoreIntentOf(storeId);
			intent.setClass(getActivity(), MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			getActivity().finish();
		}
	}
	
	public class BrandLoadTask extends AsyncTask<Integer, Integer, List<BrandBean>> {
		@Override
		protected List<BrandBean> doInBackground(Integer... arg0) {
			// Runs off the main thread, loads and sorts a new list; the brands field is replaced on the main thread.
			List<BrandBean> loaded = brandService.getBrands(getStoreId());
			// The sort runs in place on the freshly loaded list, still off the main thread.
			sortBrands(loaded);
			return loaded;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(List<BrandBean> result) {
			super.onPostExecute(result);
			brands = result;
			// A fresh load starts back at the first page.
			pageIndex = 1;
			refreshList(pageIndex, result, MSG_REFRESH);
		}
	}
	
	/**
	 * Orders brands by sort descending, then by extra ascending: sort 5 comes before 3, and with
	 * equal sort, extra 1 comes before 2.
	 */
	public class BrandSortComparator implements Comparator<BrandBean> {
		@Override
		public int compare(BrandBean lhs, BrandBean rhs) {
			if (rhs.sort > lhs.sort)
				return 1;
			else if (rhs.sort == lhs.sort) {
				if (rhs.extra > lhs.extra) 
					return -1;
				else if(rhs.extra == lhs.extra)
					return 0;
				else 
					return 1;
			}
			else
				return -1;
		}
	}
	
	public void sortBrands(List<BrandBean> classList) {
		Collections.sort(classList, new BrandSortComparator());
	}
	
	/**
	 * The no-argument Handler delivers on the looper of the thread that built the fragment, so
	 * refreshList and the waiting view run there.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_LOAD_STORE:
				waitingLayout.setVisibility(View.GONE);
				ApiResult loginResp = (ApiResult) msg.getData().getSerializable("result");
				handleStoreResponse(loginResp);
				
				break;
			case MSG_LOAD_MORE:
				refreshList(pageIndex, brands, MSG_LOAD_MORE);
				break;
			}
		}
	};
	
	/**
	 * Returns true for any successful response, even when no store could be read, and false after
	 * showing the server message.
	 */
	public boolean handleStoreResponse(ApiResult resp) {
		boolean shouldFinish = false;

		if (resp.isSuccess()) {
			shouldFinish = true;
			JSONObject datas = resp.getJson();
			JSONArray storeArray;
			StoreBean store = null;
			JSONObject obj = null;
			int store_yz = 0;
			try {
				if (!datas.isNull("datas")) {
					obj = datas.getJSONObject("datas");
					if (!obj.isNull("store")) {
						storeArray = obj.getJSONArray("store");
						// Only the first store in the array is used.
						obj = (JSONObject) storeArray.get(0);
						store = new StoreBean(obj);
						if(!obj.isNull("store_yz")) {
							store_yz = obj.getInt("store_yz");
						}
					}
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			// When no store was parsed, for example because datas or store is missing, nothing
			// happens beyond returning.
			if (store == null) {
				return shouldFinish;
			}
			// A store_yz of 1 sends the user to StoreConfirmActivity with the store's id, name and
			// owner; otherwise the store is adopted at once.
			if (store_yz == 1) {
				Intent intent = createStoreIntentOf(String.valueOf(store.storeId));
				intent.putExtra("storeName", store.storeName);
				intent.putExtra("storeower", store.memberName);
				intent.setClass(getActivity(), StoreConfirmActivity.class);
				startActivity(intent);
			} else {
				String storeId = String.valueOf(store.storeId);
				UserSession session = UserSession.getInstance();
				session.setStoreId(storeId);
				session.commit();
				AccountManager2.getInstance().saveStoreInfo(store);
				// The database helper and the DbManager executor are shut down after the new store
				// id is saved and before entering that store.
				DatabaseHelper.closeInstance();
				DbManager.getInstance().shutdownExecutor();
				enterStore(storeId);
			}
		} else {
			Toast.makeText(getActivity(), resp.getMessage(), Toast.LENGTH_LONG).show();
		}
		return shouldFinish;
	}
	
	/**
	 * Both branches cap the adapter count at the smaller of pageIndex * pageSize and the list
	 * size, and allow pulling for more only while rows remain; MSG_REFRESH also hands the list to
	 * the adapter. With 250 brands, page 1 shows 100, page 2 shows 200, and page 3 shows 250 and
	 * disables load-more. The counts come from the static pageIndex field.
	 */
	private void refreshList(int iNextPageIndex, List<BrandBean> brands, int msgWhat) {

		if (brands.size() == 0) {
			noDataLayout.setVisibility(View.VISIBLE);
		} else {
			noDataLayout.setVisibility(View.GONE);
		}
		if (msgWhat == MSG_REFRESH) {
			adapter.setBrands(brands);
			if (pageIndex * pageSize >= brands.size()) {
				adapter.count = brands.size();
				listView.setPullLoadEnable(false);
			} else {
				adapter.count = pageIndex * pageSize;
				listView.setPullLoadEnable(true);
			}
		} else {
			if (pageIndex * pageSize >= brands.size()) {
				adapter.count = brands.size();
				listView.setPullLoadEnable(false);
			} else {
				adapter.count = pageIndex * pageSize;
				listView.setPullLoadEnable(true);
			}
		}
		// Notifies only while the previous page's end lies within the list; with 250 brands this
		// holds up to page 3.
		if ((pageIndex - 1) * pageSize <= brands.size())
			adapter.notifyDataSetChanged();
	}

	/**
	 * Reloads and re-sorts the brands and resets to the first page.
	 */
	private BroadcastReceiver downBrandReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.obnovia.xunxin.cnt.qqcg.intent.action.DownBrandData")) {
				new BrandLoadTask().execute(0);
			}
		}
	};
}
