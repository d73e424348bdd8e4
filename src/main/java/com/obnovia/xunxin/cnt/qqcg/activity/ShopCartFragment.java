/*
 * Shows the shopping cart as an expandable list of store groups, with a totals bar and a
 * select-all control. The first onCreateView inflates the layout, builds the title bar, finds
 * views, attaches GoodsListAdapter4 and starts ShopCartLoadTask, and onActivityCreated then
 * registers a receiver that can reload or blank the cart. The task reads goods from
 * ShopCartManager, sorts them by categoryId, groups them into OrderBean entries by store, and
 * pushes totals and groups to the views. The adapter reports later selection and total changes
 * through its callback, and onResume reloads when ShopCartManager is dirty or its product count
 * differs from cartItems.
 */
package com.obnovia.xunxin.cnt.qqcg.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.bean.GoodsBean2;
import app.bean.OrderBean;
import app.bean.StoreBean;
import app.session.AccountManager2;
import app.store.dao.StoreDao;

import com.obnovia.xunxin.capture.camera.CaptureActivity;
import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.ShopCartManager;
import com.obnovia.xunxin.cnt.qqcg.adapter.GoodsListAdapter4;
import com.obnovia.xunxin.cnt.qqcg.view.CartSelectUtils;
import com.obnovia.xunxin.cnt.qqcg.view.StoreFragment;
import com.obnovia.xunxin.cnt.qqcg.view.TitleBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class ShopCartFragment extends StoreFragment {

	View rootView;
	Context context;
	ImageView selectAllIcon;
	TextView selectAllText;
	TextView settleButton;
	TextView countMoneyView;
	TextView countGoodsView;
	LinearLayout emptyGouwuLayout;
	RelativeLayout bottomBar;
	ExpandableListView expandableListView;
	private LinearLayout emptyLayout;
	private List<OrderBean> shopGroups;
	private GoodsListAdapter4 cartAdapter;
	List<GoodsBean2> cartItems = new ArrayList<GoodsBean2>();
	private IntentFilter intentFilter;

	/**
	 * Expands indices 0 to shopGroups.size() - 1 on the list view; with an empty shopGroups it
	 * does nothing.
	 */
	private void expandAllGroups() {
		for (int i = 0; i < shopGroups.size(); i++)
			expandableListView.expandGroup(i);
	}

	private void initAdapter() {
		// Adds 99 blank OrderBean entries, so the expandAllGroups call below walks indices 0 to 98
		// until a load replaces shopGroups.
		for (int i = 0; i < 99; i++) {
			shopGroups.add(new OrderBean());
		}
		cartAdapter = new GoodsListAdapter4(context, getStoreId());
		expandableListView.setAdapter(cartAdapter);
		expandAllGroups();
		// The adapter calls onTotalChanged with already summed strings: goodsSum fills the settle
		// button label, and moneySum is formatted after the account's currency symbol.
		cartAdapter.setCallback(new GoodsListAdapter4.CartCallback() {
			@Override
			public void onTotalChanged(String goodsSum, String moneySum) {
				String countMoney = String.format(ShopCartFragment.this.context.getResources().getString(R.string.count_money),
						AccountManager2.getInstance().getCurrencySymbol(), moneySum);
				String countGoods = String.format(ShopCartFragment.this.context.getResources().getString(R.string.count_goods), goodsSum);
				countMoneyView.setText(countMoney);
				settleButton.setText(countGoods);
			}

			@Override
			public void onCartUpdated() {
			}

			@Override
			public void onLocalSelectChanged(boolean isSelect) {
				CartSelectUtils.setPaySelectIcon(isSelect, selectAllIcon);
			}
		});
		// One adapter listener serves both the select-all icon and the settle button; when the
		// adapter supplies none, both stay without a click handler.
		if (cartAdapter.getItemClickListener() != null) {
			selectAllIcon.setOnClickListener(cartAdapter.getItemClickListener());
			settleButton.setOnClickListener(cartAdapter.getItemClickListener());
		}
		expandableListView.setGroupIndicator(null);
		// 消费分组点击，分组保持展开
		expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View view, int groupPosition, long id) {
				return true;
			}
		});
	}

	private void initTopBar() {
		boolean fromMall = getActivity() instanceof MainActivity;
		TitleBar titleBar = getTitleBar(rootView.findViewById(R.id.title));
		View topRightView = LayoutInflater.from(getActivity()).inflate(R.layout.top_right_view, null);
		titleBar.setLogo(R.drawable.search);
		titleBar.setLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Inside MainActivity the search opens StoreSearchActivity through
				// createStoreIntent; from any other host it opens MallSearchActivity.
				if (getActivity() instanceof MainActivity) {
					Intent intent = createStoreIntent();
					intent.setClass(context, StoreSearchActivity.class);
					context.startActivity(intent);
				} else {
					Intent intent = createStoreIntentFor(context, MallSearchActivity.class);
					startActivity(intent);
				}
			}
		});
		titleBar.addCenterView(topRightView);
		ImageView saoYiSao = (ImageView) topRightView.findViewById(R.id.right_btn_saosao);
		saoYiSao.setVisibility(View.VISIBLE);
		saoYiSao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The scanner is started for a result with request code 1, and type shop_cart is
				// added to whatever createStoreIntent already carries.
				Intent scanIntent = createStoreIntent();
				scanIntent.putExtra("type", "shop_cart");
				scanIntent.setClass(context, CaptureActivity.class);
				startActivityForResult(scanIntent, 1);
			}
		});
		TextView myPrize = (TextView) topRightView.findViewById(R.id.myprize_tv);
		myPrize.setText(getString(R.string.dingdan));
		myPrize.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = createStoreIntent();
				intent.setClass(context, MemberOrderActivity.class);
				startActivity(intent);
			}
		});
		titleBar.hideRightLayout();
		titleBar.setTitleTextColor(getActivity().getString(R.string.gouwuche), Color.rgb(0, 0, 0));
	}

	private void findViews() {
		expandableListView = (ExpandableListView) rootView.findViewById(R.id.expandableListView);
		emptyLayout = (LinearLayout) rootView.findViewById(R.id.ll_empty);
		selectAllIcon = (ImageView) rootView.findViewById(R.id.ivSelectAll);
		selectAllText = (TextView) rootView.findViewById(R.id.tvSelectAll);
		settleButton = (TextView) rootView.findViewById(R.id.btnSettle);
		countMoneyView = (TextView) rootView.findViewById(R.id.tvCountMoney);
		emptyGouwuLayout = (LinearLayout) rootView.findViewById(R.id.empty_gouwu_iv);
		bottomBar = (RelativeLayout) rootView.findViewById(R.id.rlBottomBar);
		// An empty listener makes the bar clickable, so taps on it are consumed here rather than
		// passed to views beneath.
		bottomBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
	}

	protected void loadCartData() {
		new ShopCartLoadTask().execute("");
	}

	public void showEmptyView() {
		bottomBar.setVisibility(View.GONE);
		expandableListView.setVisibility(View.GONE);
		emptyLayout.setVisibility(View.GONE);
		emptyGouwuLayout.setVisibility(View.VISIBLE);
	}

	public void showCartView() {
		emptyLayout.setVisibility(View.GONE);
		bottomBar.setVisibility(View.VISIBLE);
		expandableListView.setVisibility(View.VISIBLE);
		emptyGouwuLayout.setVisibility(View.GONE);
	}

	public class ShopCartLoadTask extends AsyncTask<String, String, List<GoodsBean2>> {
		private boolean refreshNums;

		@Override
		protected List<GoodsBean2> doInBackground(String... params) {
			// When productCounts is null or its size equals cartItems.size(), the cached cartItems
			// is reused and refreshNums tells onPostExecute to refresh each item's number.
			// Otherwise the list is fetched again; for example, 3 cached items against 4 product
			// counts trigger a fetch.
			if (ShopCartManager.productCounts == null || ShopCartManager.productCounts.size() == cartItems.size()) {
				refreshNums = true;
			} else {
				cartItems = ShopCartManager.getInstance().getGoodsList();
			}
			// Sorts in place, so cartItems itself ends up ordered by categoryId.
			return sortItems(cartItems);
		}

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(List<GoodsBean2> goodsList) {
			super.onPostExecute(goodsList);
			if (refreshNums) {
				for (GoodsBean2 goodsBean2 : goodsList) {
					ShopCartManager.getInstance().refreshGoodsNum(goodsBean2);
				}
			}
			Set<Integer> hs = new HashSet<>();
			shopGroups = new ArrayList<OrderBean>();
			// Channel type 2 makes one group per distinct storeId among the goods; any other
			// channel makes a single group keyed by the account's store. The HashSet gives no
			// defined order, so groups are not sorted by store id.
			if (AccountManager2.getInstance().getChannelType() != 2) {
				hs.add(AccountManager2.getInstance().getStoreId());
			} else {
				for (GoodsBean2 goodsBean2 : goodsList) {
					hs.add(goodsBean2.storeId);
				}
			}
			Iterator<Integer> iterator = hs.iterator();
			while (iterator.hasNext()) {
				int groupId = iterator.next();
				OrderBean orderBean = new OrderBean();
				ArrayList<GoodsBean2> gbean2 = new ArrayList<GoodsBean2>();
				// Outside channel 2 every item joins the one group, including items with gouNum 0.
				// In channel 2 an item joins only its own store's group, and only when gouNum is
				// non-zero: stores 5, 5, 7 with counts 2, 0, 1 give one item each to stores 5 and
				// 7.
				for (int i = 0; i < goodsList.size(); i++) {
					if (AccountManager2.getInstance().getChannelType() != 2) {
						gbean2.add(goodsList.get(i));
					} else if (goodsList.get(i).storeId == groupId && goodsList.get(i).gouNum != 0) {
						gbean2.add(goodsList.get(i));
					}
				}
				orderBean.setGoodsList(gbean2);
				orderBean.setAllChecked(CartSelectUtils.allItemsSelected(gbean2));
				// The store record is fetched for every group because the shop image comes from it
				// even outside channel 2, where the id and title come from the account.
				StoreBean store = StoreDao.getInstance().getStore("" + groupId, groupId);
				if (AccountManager2.getInstance().getChannelType() != 2) {
					orderBean.setShopId("" + AccountManager2.getInstance().getStoreId());
					orderBean.setShopTitle(AccountManager2.getInstance().getStoreName());
				} else {
					orderBean.setShopId("" + groupId);
					orderBean.setShopTitle(store.storeName);
				}
				// An empty storeLabel makes the shop image fall back to storeImg.
				if ("".equals(store.storeLabel)) {
					orderBean.setShopImage(store.storeImg);
				} else {
					orderBean.setShopImage(store.storeLabel);
				}
				// A store whose items all have gouNum 0 yields an empty group, which is dropped
				// here; if every group is dropped, the empty view is shown.
				if (orderBean.getGoodsList().size() != 0)
					shopGroups.add(orderBean);
			}
			if (shopGroups.size() == 0) {
				showEmptyView();
			} else {
				// sumCountAndPrice puts the goods count at index 0 and the money total at index 1,
				// in the same order the callback uses.
				String[] sumSelect = CartSelectUtils.sumCountAndPrice(shopGroups);
				String countMoney = String.format(context.getResources().getString(R.string.count_money),
						AccountManager2.getInstance().getCurrencySymbol(), sumSelect[1]);
				String countGoods = String.format(context.getResources().getString(R.string.count_goods), sumSelect[0]);
				countMoneyView.setText(countMoney);
				settleButton.setText(countGoods);
				CartSelectUtils.setPaySelectIcon(CartSelectUtils.allGroupsSelected(shopGroups), selectAllIcon);
				showCartView();
				// The newly built groups replace the adapter's groups before expansion, so
				// expandAllGroups now covers exactly the loaded groups.
				cartAdapter.setGroups(shopGroups);
				expandAllGroups();
				bottomBar.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Sorting changes and returns the same list, and the comparator needs a non-null categoryId on
	 * every item.
	 */
	public List<GoodsBean2> sortItems(List<GoodsBean2> items) {
		Collections.sort(items, new ItemNameComparator());
		return items;
	}

	public class ItemNameComparator implements Comparator<GoodsBean2> {
		@Override
		public int compare(GoodsBean2 obj1, GoodsBean2 obj2) {
			return obj1.categoryId.compareTo(obj2.categoryId);
		}
	}

	public void removeZeroItems(List<GoodsBean2> items) {
		// i is stepped back after each removal because the next element shifts into index i;
		// counts [0, 0, 3] leave [3].
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).gouNum == 0) {
				items.remove(i);
				i--;
			}
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Six actions are registered, but onReceive acts only on "empty" and refreshShopList, and
		// the others fall through. context is already set because onCreateView runs before this
		// callback.
		intentFilter = new IntentFilter();
		intentFilter.addAction("empty");
		intentFilter.addAction("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshShopList");
		intentFilter.addAction("cnt.action.refreshStore");
		intentFilter.addAction("com.obnovia.xunxin.cnt.qqcg.intent.action.DeleteCoupons");
		intentFilter.addAction("com.obnovia.xunxin.cnt.qqcg.intent.action.unionpaySuccess");
		intentFilter.addAction("com.obnovia.xunxin.cnt.qqcg.intent.action.member.left");
		context.registerReceiver(refreshReceiver, intentFilter);
	}

	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("empty")) {
				showEmptyView();
			} else if (action.equals("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshShopList")) {
				loadCartData();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Reset on every call, so after the first creation the expandAllGroups below sees an empty
		// list until the next load finishes.
		shopGroups = new ArrayList<OrderBean>();
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_mall_gouwu, container, false);
			context = getActivity();
			initTopBar();
			findViews();
			initAdapter();
			loadCartData();
		}
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		expandAllGroups();
		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onActivityCreated through the same context set in the
		// first onCreateView.
		context.unregisterReceiver(refreshReceiver);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads when ShopCartManager.dirty is set or the product count no longer matches the
		// cached cartItems size; the same size test decides inside the task whether to refetch.
		if (ShopCartManager.dirty || (ShopCartManager.productCounts != null && ShopCartManager.productCounts.size() != cartItems.size())) {
			loadCartData();
		}
	}

}
