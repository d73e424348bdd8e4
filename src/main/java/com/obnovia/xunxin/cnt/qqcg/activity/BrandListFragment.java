/*
 * Shows a store's recommended brands in a grid and opens a goods list or the full brand list on
 * tap. The first onCreateView inflates the root view, and initViews wires the views, starts a
 * BrandLoadTask and registers a receiver whose refreshBrand broadcast starts another load.
 * BrandLoadTask fetches through MallBrandDao off the main thread, then onPostExecute stores the
 * result in brands and switches between the empty text and the grid. The item click handler reads
 * from that same brands list, and onDestroy unregisters the receiver.
 */
package com.obnovia.xunxin.cnt.qqcg.activity;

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
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.bean.BrandBean2;
import app.store.dao.MallBrandDao;

import com.obnovia.xunxin.cnt.qqcg.GoGoodsListActivity;
import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.adapter.BrandAdapter;
import com.obnovia.xunxin.cnt.qqcg.view.StoreFragment;

import java.util.List;

public class BrandListFragment extends StoreFragment implements View.OnClickListener {
	View rootView;
	BrandAdapter brandAdapter;
	RelativeLayout allBrandLayout;
	GridView gridView;
	private TextView emptyView;
	private MallBrandDao brandData;
	public List<BrandBean2> brands;

	private void initViews() {
		brandData = new MallBrandDao();
		allBrandLayout = (RelativeLayout) rootView.findViewById(R.id.ll_to_all_brand);
		emptyView = (TextView) rootView.findViewById(R.id.tv_empty);
		allBrandLayout.setOnClickListener(this);
		gridView = (GridView) rootView.findViewById(R.id.gv_types);
		brandAdapter = new BrandAdapter(getContext());
		gridView.setAdapter(brandAdapter);
		// The first load starts before the receiver is registered, and its result is applied in
		// onPostExecute on the main thread.
		new BrandLoadTask().execute(0);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshBrand");
		getActivity().registerReceiver(refreshReceiver, intentFilter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getActivity(), GoGoodsListActivity.class);
				// position indexes brands, which holds the list last given to the adapter; the id
				// is sent as a string, so an id of 12 becomes "12".
				intent.putExtra("pid", "" + brands.get(position).id);
				intent.putExtra("frombrand", "frombrand");
				intent.putExtra("store_id", getStoreId());
				startActivity(intent);

			}
		});
	}

	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshBrand")) {
				new BrandLoadTask().execute(0);
			}
		}
	};

	public class BrandLoadTask extends AsyncTask<Integer, Integer, List<BrandBean2>> {
		@Override
		protected List<BrandBean2> doInBackground(Integer... params) {
			// Runs on a worker thread, so only the DAO call happens here and views are touched
			// only in onPostExecute.
			return brandData.getRecommendedBrands(getStoreId());
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(List<BrandBean2> brands) {
			super.onPostExecute(brands);
			// brands is replaced even when the result is empty; in that case the adapter keeps its
			// previous items but the grid is hidden.
			BrandListFragment.this.brands = brands;
			if (brands.isEmpty()) {
				emptyView.setVisibility(View.VISIBLE);
				allBrandLayout.setVisibility(View.GONE);
				gridView.setVisibility(View.GONE);
			} else {
				emptyView.setVisibility(View.GONE);
				allBrandLayout.setVisibility(View.VISIBLE);
				gridView.setVisibility(View.VISIBLE);
				brandAdapter.setItems(brands);
				brandAdapter.notifyDataSetChanged();
			}

		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ll_to_all_brand) {
			Intent intent = new Intent(getActivity(), MoreBrandActivity.class);
			intent.putExtra("store_id", getStoreId());
			startActivity(intent);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// rootView is kept across view recreation, so initViews and the receiver registration
		// happen once per fragment instance.
		if (rootView == null) {
			rootView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_xx_brand, null);
			initViews();
		}
		ViewGroup parent = (ViewGroup) rootView.getParent();
		// A view can have only one parent, so the cached root is detached from its old container
		// before it is returned again.
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// A non-null rootView means initViews ran and registered the receiver, so this guard
		// matches the registration.
		if (rootView != null && getActivity() != null) {
			getActivity().unregisterReceiver(refreshReceiver);
		}
	}

}
