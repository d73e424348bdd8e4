package com.obnovia.xunxin.cnt.qqcg.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.bean.Commission;
import app.net.ApiResult;
import app.order.http.DistributionHttpInterface;
import app.session.AccountManager2;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.adapter.CommissionAdapter;
import com.obnovia.xunxin.cnt.qqcg.view.StoreFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class CommissionFragment extends StoreFragment{
	private Context context;
	private View rootView;
	private int tabType;
	private final int pageType = 1;
	private PullToRefreshListView pullListView;
	private ListView listView;
	private CommissionAdapter adapter;
	private TextView moneyText;
	private LinearLayout waitingLayout;
	private List<Commission> items = new ArrayList<Commission>();
	private boolean refreshing = false;
	private boolean noMoreData = false;
	private int offset = 0;
	
	public CommissionFragment() {
	}

	public CommissionFragment(int fromType) {
		if(fromType == 0) {
			tabType = 1;
		}else if(fromType == 1) {
			tabType = 0;
		}else{
			tabType = 2;
		}
	}

	
	
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			refreshing = false;
			pullListView.onRefreshComplete();
			waitingLayout.setVisibility(View.GONE);
			if(msg.what == 1){
				Bundle b = msg.getData();
				ApiResult result = (ApiResult) b.getSerializable("result");
				
				if(result.isSuccess()){
					try {
						JSONObject obj = result.getJsonData().getJSONObject("datas");
						double money = 0;
						if(!obj.isNull("money")) {
							money = obj.getDouble("money");
						}
						if(tabType == 1) {
							moneyText.setText(context.getString(R.string.yjszyj) + AccountManager2.getInstance().getCurrencySymbol() +" "+ money);
						}else if(tabType == 0) {
							moneyText.setText(context.getString(R.string.ygdjsyj) + AccountManager2.getInstance().getCurrencySymbol() +" "+ money);
						}else if (tabType == 2) {
							moneyText.setText(context.getString(R.string.ygwxtdyj) + AccountManager2.getInstance().getCurrencySymbol() +" "+ money);
						}
						if(!obj.isNull("data")) {
							JSONArray array = obj.getJSONArray("data");
							if(array.length() == 0) {//控制刷新
								noMoreData = true;
							}
							for(int i=0;i<array.length();i++) {
								JSONObject jObj = array.getJSONObject(i);
								Commission commission = new Commission(jObj);
								items.add(commission);
							}
							offset += array.length();
							adapter.setCommissions(items);
						}
					} catch (JSONException e) {
						noMoreData = true;
						e.printStackTrace();
					}
				}
			}
		}

		
	};
	

	
	private void loadData() {
		refreshing = true;
		new DistributionHttpInterface(context, handler, 1, getStoreId()).requestDistribution(offset, tabType);
		
	}
	private void initViews() {
		waitingLayout = (LinearLayout) rootView.findViewById(R.id.xunxin_waiting);
		waitingLayout.setVisibility(View.VISIBLE);
		moneyText = (TextView) rootView.findViewById(R.id.money);
		pullListView = (PullToRefreshListView) rootView.findViewById(R.id.pull_refresh_listview);
		pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				if(!refreshing){
					refreshing = true;
					offset = 0;
					noMoreData = false;
					items.clear();
					loadData();
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (refreshing) {
					return;
				}
				if (!noMoreData) {
					loadData();
				} else {
					pullListView.postDelayed(new Runnable() {
						@Override
						public void run() {
							pullListView.onRefreshComplete();
						}
					}, 1000);
				}
			}
		});
		listView = pullListView.getRefreshableView();
		listView.setDividerHeight(0);
		adapter = new CommissionAdapter(context);
		listView.setAdapter(adapter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = getActivity();
		if (savedInstanceState != null) {
			tabType = savedInstanceState.getInt("tabType", tabType);
		}
		if(rootView == null) {
			rootView = LayoutInflater.from(context).inflate(R.layout.commission_view, null);
			initViews();
			loadData();
		}else{
			ViewGroup parent = (ViewGroup)rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
		}
		return rootView;
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("tabType", tabType);
	}
	@Override
	public void onDestroy() {
		handler.removeMessages(1);
		super.onDestroy();
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (null != rootView && rootView.getParent() != null) {
			((ViewGroup) rootView.getParent()).removeView(rootView);
		}
	}
}
