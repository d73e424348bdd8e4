/*
 * Shows a store's goods as a grid or a list, switched from a title-bar button, and lets a popup
 * menu narrow them to one of three lists. A LoadGoodsTask reads every good of the store from
 * GoodsDao off the UI thread and splits it by state into goodsList, stockedList and highStockList.
 * It sorts goodsList with SalesComparator and, back on the UI thread, pushes the result into both
 * adapters. currentList is kept equal to the list both adapters show, so item clicks can look up
 * the tapped good by position and open GoodsDetailActivity. Broadcasts reload the data or show a
 * network error, and resuming or becoming visible syncs cart counts through ShopCartManager.
 */
package com.obnovia.xunxin.cnt.qqcg.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.adapter.GoodsListAdapter;
import com.obnovia.xunxin.cnt.qqcg.adapter.GoodsGridAdapter;
import com.obnovia.xunxin.cnt.qqcg.ShopCartManager;
import com.obnovia.xunxin.cnt.qqcg.view.IconText;
import com.obnovia.xunxin.cnt.qqcg.view.Rotate3dAnimation;
import com.obnovia.xunxin.cnt.qqcg.view.StoreFragment;
import com.obnovia.xunxin.cnt.qqcg.view.TitleBar;
import com.obnovia.xunxin.cnt.qqcg.view.TitlePopupWindow;

import app.bean.GoodsBean2;
import app.store.dao.GoodsDao;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;

public class MainSalesFragment extends StoreFragment {

	/**
	 * Set from getActivity() in onCreate and used for inflating, for the popup and adapters, and
	 * for unregistering the receiver in onDestroy.
	 */
	private Context context;
	
	public static final String TAG = "MainSalesFragment";
	private LinearLayout titleLayout;	
	
	private GridView gridView;
	private ListView listView;
	/**
	 * All goods with state above 0, sorted by SalesComparator; this is the default list and the
	 * one whose cart counts are synced on resume.
	 */
	private List<GoodsBean2> goodsList;
	/**
	 * Holds the same goods as goodsList (state above 0) but in DAO enumeration order; shown for
	 * popup item 1.
	 */
	private List<GoodsBean2> stockedList;
	
	/**
	 * Goods with state above 1, in enumeration order; shown for popup item 2.
	 */
	private List<GoodsBean2> highStockList;
	/**
	 * The list the adapters show now; item clicks index into it, so it must be swapped together
	 * with the adapters.
	 */
	private List<GoodsBean2> currentList;
	
	private GoodsGridAdapter gridAdapter;
	private GoodsListAdapter listAdapter;
	/**
	 * Set in onCreate and cleared in onDestroy, so getInstance returns null outside that span.
	 */
	private static MainSalesFragment instance;
	public static MainSalesFragment getInstance() {
		return instance;
	}
	
	private View rightTopView;
	private TitleBar titleBar;
	private ImageView viewModeButton;
	private TitlePopupWindow popupMenu;
	
	/**
	 * Static, so the value is shared by every instance of this fragment.
	 */
	public static int viewMode = 1; // 1为网格，0为列表
	
	private View loadingView;
	private TextView noDataView;
	private View rootView;
	
	private IntentFilter intentFilter;
	
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// refreshSales reloads only when MainActivity's resetFlag is 1, refreshGoods reloads
			// unconditionally, and refreshGoodsfailtwo replaces the spinner with a network-error
			// text.
			if (action.equals("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshSales")) {
				if(MainActivity.getInstance().resetFlag == 1){
				   loadData();	
				}
			} else if (action.equals("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshGoods")) {
				
					// 拉取商品后重新加载本地数据
					new LoadGoodsTask().execute("");
			} else if (action.equals("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshGoodsfailtwo")) {
				loadingView.setVisibility(View.GONE);
				noDataView.setText(getString(R.string.wlycqjcwl));
				noDataView.setVisibility(View.VISIBLE);
			}

		}
		
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		
		instance = this;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	/**
	 * Builds the entry animation for the grid or list: each child runs a 500 ms Rotate3dAnimation,
	 * and with a delay of 0.1 each child starts 0.1 × 500 = 50 ms after the previous one, in child
	 * order.
	 */
	public static LayoutAnimationController createLayoutAnimation() {
        Animation anim = new Rotate3dAnimation(90, 0, 0.5f, 0.5f, 0.5f, false);
        anim.setDuration(500);

        LayoutAnimationController controller = new LayoutAnimationController(anim, 0.1f);
        controller.setOrder(LayoutAnimationController.ORDER_NORMAL);
        return controller;
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// The inflated layout and its title bar are built only once and are reused when the
		// fragment's view is recreated.
		if(rootView == null){
			rootView = inflater.inflate(R.layout.mainsales_activity, container, false);
			initTitleBar();
		}
		// A reused rootView may still be attached to its old container, and Android refuses to add
		// a view that already has a parent, so it is detached before being returned.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if(parent != null){
			parent.removeView(rootView);
		}

		// initViews runs on every call and rebuilds the adapters, lists and popup; bindListeners
		// then attaches them and starts a fresh load.
		initViews();	
		bindListeners();
		
		
		// Positions follow the order the items are added in bindListeners: 0 shows the sorted
		// goodsList, 1 shows stockedList and 2 shows highStockList. Each branch retitles the bar
		// and points both adapters and currentList at the same list.
		popupMenu.setItemSelectListener(new TitlePopupWindow.ItemSelectListener() {  
	        @Override  
	        public void onItemSelected(IconText item, int position) {
	        	// 0为全部促销，1为限时特价
	        	if (position == 0) {
	        		titleBar.setAppNameWithColor(getActivity().getString(R.string.shoujizhuanxiang), Color.rgb(255, 255, 255));
	        		gridAdapter.setGoods(goodsList);
	        		currentList = goodsList;
	        		listAdapter.setGoodsList(goodsList);
	        		gridAdapter.notifyDataSetChanged();
	        		listAdapter.notifyDataSetChanged();
	        	} else if (position == 1) {
	        		titleBar.setAppNameWithColor(getActivity().getString(R.string.sjzxktjk), Color.rgb(255, 255, 255));
	        		gridAdapter.setGoods(stockedList);
	        		currentList = stockedList;
	        		listAdapter.setGoodsList(stockedList);
	        		gridAdapter.notifyDataSetChanged();
	        		listAdapter.notifyDataSetChanged();
	        	} else if (position == 2) {
	        		titleBar.setAppNameWithColor(getActivity().getString(R.string.sjzxkqgk), Color.rgb(255, 255, 255));
	        		gridAdapter.setGoods(highStockList);
	        		currentList = highStockList;
	        		listAdapter.setGoodsList(highStockList);
	        		gridAdapter.notifyDataSetChanged();
	        		listAdapter.notifyDataSetChanged();
	        	}
	        }  
	    });
		
		return rootView;
	}
	
	private void initViews() {
		loadingView = (View) rootView.findViewById(R.id.loading_layout);
		noDataView = (TextView) rootView.findViewById(R.id.no_data_tv);
		
		// Created here so that bindListeners can add the three menu items and onCreateView can set
		// its listener afterwards.
		popupMenu = new TitlePopupWindow(context, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		
		goodsList = new ArrayList<GoodsBean2>();
		stockedList = new ArrayList<GoodsBean2>();
		highStockList = new ArrayList<GoodsBean2>();
		// All three lists start empty; LoadGoodsTask replaces them once loading finishes.
		currentList = goodsList;
		{
			gridView = (GridView) rootView.findViewById(R.id.sales_gridview);
			listView = (ListView) rootView.findViewById(R.id.sales_list);
			
			gridAdapter = new GoodsGridAdapter(context);
			listAdapter = new GoodsListAdapter(getStoreId(), context, "sales");
			listAdapter.setLoadingView(loadingView);
		}
		
		intentFilter = new IntentFilter();
		intentFilter.addAction("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshSales");
		intentFilter.addAction("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshGoods");
		intentFilter.addAction("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshGoodsfailtwo");
		// Registered on the host activity; onDestroy unregisters it through context.
		getActivity().registerReceiver(receiver, intentFilter);
	}
	
	private void bindListeners() {
		listView.setAdapter(listAdapter);
		
		gridView.setAdapter(gridAdapter);
			
		// The load starts after the adapters are attached, so onPostExecute only has to swap data
		// and notify.
		new LoadGoodsTask().execute("");
		
		// 加入菜单条目
		popupMenu.addItem(new IconText(context, getString(R.string.quanbucuxiao)));
		popupMenu.addItem(new IconText(context, getString(R.string.xianshitejia)));
		popupMenu.addItem(new IconText(context, getString(R.string.qianggoushangpin)));
		// 列表项点击事件 
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = createStoreIntent();
				// position is used as an index into currentList, which matches the adapter
				// contents as long as both were set together; the good is passed as a Serializable
				// extra.
				intent.putExtra("goodsBean", (Serializable) currentList.get(position));
				intent.setClass(getActivity(), GoodsDetailActivity.class);
				getActivity().startActivity(intent);
			}
		});
		
		// 网格项点击事件 
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = createStoreIntent();
				intent.putExtra("goodsBean", (Serializable) currentList.get(position));
				intent.setClass(getActivity(), GoodsDetailActivity.class);
				getActivity().startActivity(intent);
			}
		});
	}
	
	/**
	 * Called by the refreshSales broadcast; each call starts a new LoadGoodsTask, which replaces
	 * all lists when it finishes.
	 */
	protected void loadData() {
			new LoadGoodsTask().execute("");
	}
	
	public void initTitleBar() {
		
		titleLayout = (LinearLayout) rootView.findViewById(R.id.title);
		titleBar = getTitleBar(rootView);
		
		// This view is placed in the centre of the title bar and works as the grid/list toggle.
		rightTopView = LayoutInflater.from(context).inflate(R.layout.salesright_top_view, null);
		viewModeButton = (ImageView) rightTopView.findViewById(R.id.right_btn_gezi);
		
		titleBar.setLogo(R.drawable.search);
		// 顶栏左按钮事件的设置
		titleBar.setLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = createStoreIntent();
				intent.setClass(context, StoreSearchActivity.class);
				context.startActivity(intent);
			}
		});
		
		rightTopView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Switches from grid (1) to list (0) or back, changing the button icon and
				// replaying the entry animation on the view being shown.
				if (viewMode == 1) {
					viewModeButton.setImageDrawable(
							context.getResources().getDrawable(R.drawable.sales_title_gezi));
					viewMode = 0;
					gridView.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
					listView.setLayoutAnimation(createLayoutAnimation());
				} else {
					viewModeButton.setImageDrawable(
							context.getResources().getDrawable(R.drawable.sales_title_list));
					viewMode = 1;
					gridView.setVisibility(View.VISIBLE);
					gridView.setLayoutAnimation(createLayoutAnimation());
					listView.setVisibility(View.GONE);
				}
			}
		});
		
		titleBar.setTitleTextColor(getActivity().getString(R.string.shoujizhuanxiang), Color.rgb(0, 0, 0));
		titleBar.hideRightLayout();
		titleBar.addCenterView(rightTopView);
	}
	
	// 后台刷新商品
	public class LoadGoodsTask extends AsyncTask<String, String, List<GoodsBean2>> {
		/**
		 * Filled in doInBackground and read in onPostExecute; AsyncTask runs these in that order,
		 * so the UI thread sees the finished lists.
		 */
		private List<GoodsBean2> loadedStocked;
		private List<GoodsBean2> loadedHighStock;
		@Override
		protected List<GoodsBean2> doInBackground(String... arg0) {
			Enumeration<GoodsBean2> enu = GoodsDao.getInstance().fetchAllGoods(getStoreId()).elements();
			List<GoodsBean2> allGoods = new ArrayList<GoodsBean2>();
			loadedStocked = new ArrayList<GoodsBean2>();
			loadedHighStock = new ArrayList<GoodsBean2>();
			while (enu.hasMoreElements()) {
				GoodsBean2 goods = enu.nextElement();
				// For example, a good with state 2 goes into all three lists, one with state 1
				// goes into goodsList and stockedList, and one with state 0 or below goes into
				// none.
				if (goods.state > 0) {
					loadedStocked.add(goods);
					allGoods.add(goods);
				}
				if (goods.state > 1) 
					loadedHighStock.add(goods);
			}
			
			// 置顶控制显示顺序
			Collections.sort(allGoods, new SalesComparator());
			
			return allGoods;
		}
		
		@Override
		protected void onPostExecute(List<GoodsBean2> result) {
			super.onPostExecute(result);
			// Runs on the UI thread: it swaps the three lists and points both adapters and
			// currentList at the sorted list, so a filter chosen earlier from the popup falls back
			// to all goods.
			goodsList = result;
			stockedList = loadedStocked;
			highStockList = loadedHighStock;
			listAdapter.setGoodsList(result);
			listAdapter.notifyDataSetChanged();
			
			gridAdapter.setGoods(result);
			gridAdapter.notifyDataSetChanged();
			currentList = result;
			
			// With no goods, resetFlag picks the empty state: 0 keeps the spinner showing and 1
			// shows the no-data text; any other value leaves visibility unchanged.
			if(result == null ||result.size() == 0) {
				if(MainActivity.getInstance().resetFlag == 0){
					loadingView.setVisibility(View.VISIBLE);
					noDataView.setVisibility(View.GONE);
				}
			}
			if(result == null ||result.size() == 0) {
				if(MainActivity.getInstance().resetFlag == 1){
					loadingView.setVisibility(View.GONE);
					noDataView.setVisibility(View.VISIBLE);
				}
			}
			
			if(result != null && result.size() > 0) {
				noDataView.setVisibility(View.GONE);
				loadingView.setVisibility(View.GONE);
			}
			
			// Whatever the result, a missing or unavailable network hides the spinner and shows a
			// toast.
			ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE); 
			NetworkInfo networkInfo = conn.getActiveNetworkInfo();
			if(networkInfo == null || !networkInfo.isAvailable()){
				loadingView.setVisibility(View.GONE);
				Toast.makeText(context,R.string.wlbglqjcwl, Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	// 同步列表
	public void refreshAdapters() {
		listAdapter.notifyDataSetChanged();
	}
	
	
	// 销售降序排列指定规则
	public class SalesComparator implements Comparator<GoodsBean2> {
		@Override
		public int compare(GoodsBean2 lhs, GoodsBean2 rhs) {
			// Goods with a nonzero top come before those with top 0. Among nonzero tops the larger
			// comes first, and among zero tops the larger sortOrder comes first; for example, tops
			// 2, 0 and 5 sort as 5, then 2, then the item with 0.
			if ((lhs.top != 0d) && (rhs.top != 0d)) {
				if (rhs.top == lhs.top)
					return 0;
				else if (rhs.top > lhs.top)
					return 1;
				else
					return -1;
			}
			if (((lhs.top == 0d) && (rhs.top != 0d))) {
				return 1;
			}
			if (((lhs.top != 0d) && (rhs.top == 0d))) {
				return -1;
			}
			if (((lhs.top == 0d) && (rhs.top == 0d))) {
				if (rhs.sortOrder == lhs.sortOrder)
					return 0;
				else if (rhs.sortOrder > lhs.sortOrder)
					return 1;
				else
					return -1;
			}
			return 0;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		instance = null;
		// context is the activity the receiver was registered on in initViews.
		context.unregisterReceiver(receiver);
	}
	
	@Override
	public void onResume (){
		super.onResume();
		
		// The result of syncGoodsNum decides whether a redraw is needed; only the list adapter is
		// notified.
		if (ShopCartManager.getInstance().syncGoodsNum(goodsList)) {
			listAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser && ShopCartManager.getInstance().syncGoodsNum(goodsList)) {
			listAdapter.notifyDataSetChanged();
		}
	}
}
