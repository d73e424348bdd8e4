package com.obnovia.xunxin.cnt.qqcg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import app.bean.GoodsBean2;
import app.session.GoodsCenterManager;

import com.obnovia.xunxin.cnt.qqcg.activity.GoodsDetailActivity;
import com.obnovia.xunxin.cnt.qqcg.adapter.StoreRushAdapter;
import com.obnovia.xunxin.cnt.qqcg.view.StoreFragment;

import java.util.List;

/**
 * One goods tab of the store home page. The "type" argument picks the list from the goods
 * center: 1 hot, 2 on sale, 3 new. The grid reloads on the refreshGoods broadcast.
 */
public class SaleGoodsFragment extends StoreFragment {
	private View rootView;
	private StoreRushAdapter adapter;

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			if (isAdded() && adapter != null) {
				adapter.setItems(loadGoods());
				adapter.notifyDataSetChanged();
			}
		}
	};

	private List<GoodsBean2> loadGoods() {
		int type = getArguments() != null ? getArguments().getInt("type") : 1;
		switch (type) {
		case 2:
			return GoodsCenterManager.getInstance().getSaleGoods();
		case 3:
			return GoodsCenterManager.getInstance().getNewGoods();
		default:
			return GoodsCenterManager.getInstance().getFlaggedGoods();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_only_grid, container, false);
		rootView.findViewById(R.id.tv_more).setVisibility(View.GONE);
		GridView goodsGrid = (GridView) rootView.findViewById(R.id.gv_goods);
		adapter = new StoreRushAdapter(getActivity(), loadGoods());
		goodsGrid.setAdapter(adapter);
		goodsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				GoodsBean2 goods = adapter.getItemAt(position);
				if (goods != null) {
					Bundle bundle = new Bundle();
					bundle.putSerializable("goodsBean", goods);
					Intent intent = createStoreIntentFor(getActivity(), GoodsDetailActivity.class);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		});
		getActivity().registerReceiver(receiver, new IntentFilter("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshGoods"));
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		getActivity().unregisterReceiver(receiver);
	}
}
