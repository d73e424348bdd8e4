/*
 * Shows the store's active goods as a list or a grid, with sorting by sales or by price, an
 * in-stock filter and a cart summary bar. onCreate builds the title bar and wires the views, then
 * starts two background tasks. One loads goods from GoodsDao into goodsList (state above zero,
 * default order) and derives filteredGoodsList (nonzero storage); the other reads the cart count
 * and total from ShopCartManager. The sort and filter handlers pick one of the two lists by
 * onlyStorageFilter and hand it, through refreshAdapter, to the adapter for the current gridMode.
 * sortMode remembers the last chosen order so the other list can be re-sorted when the filter
 * changes.
 */
package com.obnovia.xunxin.cnt.qqcg.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.ShopCartManager;
import com.obnovia.xunxin.cnt.qqcg.adapter.GoodsGridAdapter;
import com.obnovia.xunxin.cnt.qqcg.adapter.GoodsListAdapter;
import com.obnovia.xunxin.cnt.qqcg.view.BaseSearchActivity;
import com.obnovia.xunxin.cnt.qqcg.view.SecondTitleBar;
import app.bean.GoodsBean2;
import app.store.dao.GoodsDao;
import app.session.AccountManager2;
import app.util.StringUtils2;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;

public class SalesTimeActivity extends BaseSearchActivity{
	private Context context;
	private GridView gridView;
	private ListView salesListView;
	private LinearLayout priceSortLayout;
	private TextView shopNumText;
	private TextView allPriceText;
	private RelativeLayout shopCartLayout;
	private RelativeLayout shopCartButton;
	/**
	 * Goods with state above zero, created in initViews so it is non-null from then on; this is
	 * the list shown when the stock filter is off.
	 */
	private List<GoodsBean2> goodsList;  
	/**
	 * Every goods row fetched for the store, with no filtering; it is cleared and refilled each
	 * time the load task runs.
	 */
	private List<GoodsBean2> allGoodsList;
	private ImageView gridToggleIcon;
	private GoodsGridAdapter gridAdapter;
	private GoodsListAdapter salesAdapter;
	private LinearLayout sortLayout;
	private LinearLayout salesNumberSortLayout;
	private TextView goodsNumberText;
	/**
	 * Goods from goodsList whose storage is nonzero: the same objects held in a separate list. It
	 * stays null until SalesListTask.onPostExecute creates it, and the filter starts on, so this
	 * is the list first shown.
	 */
	protected ArrayList<GoodsBean2> filteredGoodsList;
	private TextView onlyStorageText;
	/** 0为默认显示，1表示降序，2表示升序*/
	protected int numSortState = 0;
	/**
	 * Price uses other values: 1 is default order, 0 ascending and 2 descending. A click moves it
	 * 1 → 0 → 2 → 1.
	 */
	protected int priceSortState = 1;
	/** 是否只显示有库存的商品 */
	protected boolean onlyStorageFilter = true;
	private ImageView numSortIcon;
	private ImageView priceSortIcon;
	/**
	 * True while the grid is visible; the list view is shown first.
	 */
	boolean gridMode = false;
	/** -1:未排序,1:销量升序,2:销量降序,3/6:默认,4:价格降序,5:价格升序 */
	protected int sortMode = -1;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.salestime_activity);
		context = SalesTimeActivity.this;

		initTitleBar();

		initViews();
		
		// Both tasks run asynchronously, so the lists and the cart bar are filled only after
		// onCreate returns.
		loadData();
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// finish() is called and the key still goes to super, which applies its own back
			// handling.
			this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onResume() {
		if (goodsList != null) {
			// On return from another screen, cart quantities are re-read into the loaded goods.
			// Only when something changed is the list adapter redrawn and the cart total
			// recomputed.
			boolean cartChanged = ShopCartManager.getInstance()
					.syncGoodsNum(goodsList);
			if (cartChanged) {
				salesAdapter.notifyDataSetChanged();
				// 计算购物车总数
				new CartSummaryTask().execute("");
			}
		}
		super.onResume();
	}

	private void initViews() {
		TextView priceDetailImg = (TextView)this.findViewById(R.id.price_img);
		priceDetailImg.setText(AccountManager2.getInstance().getCurrencySymbol());
		
		sortLayout = (LinearLayout)findViewById(R.id.ll_sort);
		shopCartLayout=(RelativeLayout)findViewById(R.id.shop_cart);
		shopNumText=(TextView)findViewById(R.id.shop_num);
		allPriceText=(TextView)findViewById(R.id.all_price);
		shopCartButton=(RelativeLayout)findViewById(R.id.shop_cart_bt);
		shopCartButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The badge text is the gate: with "0" the click does nothing. Otherwise it
				// switches MainActivity to its cart tab if an instance exists, then closes this
				// screen.
				if (!shopNumText.getText().toString()
						.equalsIgnoreCase("0")) {
					if (MainActivity.getInstance() != null) {
						MainActivity.getInstance().switchToCartTab();
					}
					finish();
				}
			}
		});
		goodsList = new ArrayList<GoodsBean2>();
		allGoodsList = new ArrayList<GoodsBean2>();
		
		gridView = (GridView) findViewById(R.id.gridview);
		gridAdapter = new GoodsGridAdapter(context);
		gridView.setAdapter(gridAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Bundle b = new Bundle();
	            // The detail screen receives the tapped bean under the "goodsBean" key; the list
	            // click below does the same.
	            b.putSerializable("goodsBean", (GoodsBean2) gridAdapter.getItem(position));
	            
	            Intent intent = newStoreIntent();
	            intent.putExtras(b);
	            intent.setClass(context, GoodsDetailActivity.class);
	            context.startActivity(intent);
			}
			
		});
		salesListView=(ListView)findViewById(R.id.sales_list);
		salesAdapter = new GoodsListAdapter(getStoreId(),context);
		salesAdapter.bindCartLayout(shopCartLayout);
		salesListView.setAdapter(salesAdapter);
		salesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Bundle b = new Bundle();
	            b.putSerializable("goodsBean", (GoodsBean2) salesAdapter.getItem(position));
	            
	            Intent intent = newStoreIntent();
	            intent.putExtras(b);
	            intent.setClass(context, GoodsDetailActivity.class);
	            context.startActivity(intent);
			}
			
		});
		numSortIcon = (ImageView)findViewById(R.id.num_up_down_icon);
		priceSortIcon = (ImageView)findViewById(R.id.price_up_down_icon);
		goodsNumberText = (TextView) findViewById(R.id.tv_goods_number);
		onlyStorageText = (TextView) findViewById(R.id.tv_only_show_has_storage);
		onlyStorageText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// goodsList is re-sorted here by the current sortMode, and filteredGoodsList too
				// when the filter is switched on, so the shown list keeps the chosen order.
				sortList(sortMode, goodsList);
				if(onlyStorageFilter){
					onlyStorageText.setTextColor(Color.BLACK);
					onlyStorageFilter = false;
					// Turning the filter off only updates the count. Turning it on also re-sorts
					// filteredGoodsList by the same sortMode, because sort clicks touch only the
					// list that was shown.
					goodsNumberText.setText(MessageFormat.format(getString(R.string.gong_jianshangpin), goodsList.size()));
				} else {
					if(filteredGoodsList !=null) {
						sortList(sortMode, filteredGoodsList);
						goodsNumberText.setText(MessageFormat.format(getString(R.string.gong_jianshangpin), filteredGoodsList.size()));
					}
					onlyStorageText.setTextColor(Color.RED);
					onlyStorageFilter = true;
				}
				// The grid toggle is hidden when there are no goods at all, judged by the full
				// list even while the filter is on.
				if(goodsList.size() != 0){
					gridToggleIcon.setVisibility(View.VISIBLE);
				} else {
					gridToggleIcon.setVisibility(View.GONE);
				}
				refreshAdapter(gridMode);
			}
		});
		
		salesNumberSortLayout = (LinearLayout) findViewById(R.id.ll_sales_number_sort);
		salesNumberSortLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sales cycle: 0 (default) → descending (1) → ascending (2) → default. Only the
				// step into ascending scrolls both views to the top.
				if(numSortState == 1){//升
					gridView.smoothScrollToPosition(0);
					salesListView.smoothScrollToPosition(0);
					if(onlyStorageFilter){
						// Only the list currently shown is sorted. The other one is brought into
						// the same order by sortList when the filter is toggled.
						Collections.sort(filteredGoodsList, new AmountAscComparator());
					} else {
						Collections.sort(goodsList, new AmountAscComparator());
					}
					numSortState = 2;
					numSortIcon.setImageResource(R.drawable.asc_sort_mark);
					sortMode = 1;
				} else if(numSortState == 0) {//降
					if(onlyStorageFilter){
						Collections.sort(filteredGoodsList, new AmountDescComparator());
					} else {
						Collections.sort(goodsList, new AmountDescComparator());
					}
					numSortState = 1;
					numSortIcon.setImageResource(R.drawable.desc_sort_mark);
					sortMode = 2; 
				} else {//默认
					if(onlyStorageFilter){
						sortDefault(filteredGoodsList);
					} else {
						sortDefault(goodsList);
					}
					numSortState = 0;
					numSortIcon.setImageResource(R.drawable.normal_sort_mark);
					sortMode = 3;
				}
				// A sales sort replaces any price order, so the price state and icon go back to
				// default (1).
				priceSortState = 1;
				priceSortIcon.setImageResource(R.drawable.normal_sort_mark);
				
				refreshAdapter(gridMode);
			}
		});
		priceSortLayout = (LinearLayout) findViewById(R.id.ll_price_sort);
		priceSortLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				gridView.smoothScrollToPosition(0);
				salesListView.smoothScrollToPosition(0);
				// Price cycle: 1 (default) → ascending (0) → descending (2) → default. Both views
				// scroll to the top on every click.
				if(priceSortState == 0){//降
					if(onlyStorageFilter){
						Collections.sort(filteredGoodsList, new TotalDescComparator());
					} else {
						Collections.sort(goodsList, new TotalDescComparator());
					}
					priceSortState = 2;
					priceSortIcon.setImageResource(R.drawable.desc_sort_mark);
					sortMode = 4; 
				} else if(priceSortState == 1) {//升
					if(onlyStorageFilter){
						Collections.sort(filteredGoodsList, new TotalAscComparator());
					} else {
						Collections.sort(goodsList, new TotalAscComparator());
					}
					priceSortState = 0;
					priceSortIcon.setImageResource(R.drawable.asc_sort_mark);
					sortMode = 5;
				} else {//默认
					if(onlyStorageFilter){
						sortDefault(filteredGoodsList);
					} else {
						sortDefault(goodsList);
					}
					priceSortState = 1;
					priceSortIcon.setImageResource(R.drawable.normal_sort_mark);
					sortMode = 6;
				}
				// Likewise, a price sort resets the sales state and icon to default (0).
				numSortState = 0;
				numSortIcon.setImageResource(R.drawable.normal_sort_mark);
				
				refreshAdapter(gridMode);
			}
		});
	}
	private void loadData() {
		new SalesListTask().execute("");
		new CartSummaryTask().execute("");
	}

	/**
	 * 初始化标题栏
	 */
	private void initTitleBar() {
		SecondTitleBar titleBar = getTitleBar();
		titleBar.setTitle(getString(R.string.shoujizhuanxiang), Color.rgb(255, 255, 255));
		titleBar.setLeftButton(R.drawable.back_btn,
				new View.OnClickListener() {
					public void onClick(View v) {
						finish();
					}
				});
		gridToggleIcon = new ImageView(context);
		gridToggleIcon.setImageResource(R.drawable.grid_view_icon);
		titleBar.addRightContainerView(gridToggleIcon);
		gridToggleIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The icon shows the mode a click switches to: the grid icon in list mode, the
				// list icon in grid mode. The view becoming visible is handed whichever list the
				// filter selects, because its adapter may still hold an older list.
				if(gridMode){//切换列表
					gridView.setVisibility(View.GONE);
					salesListView.setVisibility(View.VISIBLE);
					if(onlyStorageFilter){
						salesAdapter.setGoodsList(filteredGoodsList);
						salesAdapter.notifyDataSetChanged();
					} else {
						salesAdapter.setGoodsList(goodsList);
						salesAdapter.notifyDataSetChanged();
					}
					gridMode = false;
					gridToggleIcon.setImageResource(R.drawable.grid_view_icon);
				} else {//切换网格
					salesListView.setVisibility(View.GONE);
					gridView.setVisibility(View.VISIBLE);
					if(onlyStorageFilter){
						gridAdapter.setGoods(filteredGoodsList);
						gridAdapter.notifyDataSetChanged();
					} else {
						gridAdapter.setGoods(goodsList);
						gridAdapter.notifyDataSetChanged();
					}
					gridMode = true;
					gridToggleIcon.setImageResource(R.drawable.list_view_icon);
				}
			}
		});
	}

	/**
	 * Sorts list in place by a sortMode code and returns the same list. Example: mode 4 orders
	 * prices 3.0, 9.5, 1.2 as 9.5, 3.0, 1.2. Modes 3 and 6 both give default order, and -1 or any
	 * other value leaves the order as it is.
	 */
	public List<GoodsBean2> sortList(int mode, List<GoodsBean2> list){
		switch (mode) {
		case 1:
			Collections.sort(list, new AmountAscComparator());
			break;
		case 2:
			Collections.sort(list, new AmountDescComparator());
			break;
		case 3:
			sortDefault(list);
			break;
		case 4:
			Collections.sort(list, new TotalDescComparator());
			break;
		case 5:
			Collections.sort(list, new TotalAscComparator());
			break;
		case 6:
			sortDefault(list);
			break;
		default:
			break;
		}
		return list;
		
	}
	/**
	 * 根据开关判断该刷新哪个Adapter
	 * **/
	private void refreshAdapter(boolean gridMode){
		// The gridMode parameter, not the field, picks the adapter; every caller passes the field.
		if(gridMode){
			if(onlyStorageFilter){
				gridAdapter.setGoods(filteredGoodsList);
				gridAdapter.notifyDataSetChanged();
			} else {
				gridAdapter.setGoods(goodsList);
				gridAdapter.notifyDataSetChanged();
			}
		} else {
			if(onlyStorageFilter){
				salesAdapter.setGoodsList(filteredGoodsList);
				salesAdapter.notifyDataSetChanged();
			} else {
				salesAdapter.setGoodsList(goodsList);
				salesAdapter.notifyDataSetChanged();
			}
		}
	}
	/***商品默认排序**/
	public void sortDefault(List<GoodsBean2> list){
		Collections.sort(list, new DefaultOrderComparator());
	}	
	/**默认排序*/
	public class DefaultOrderComparator implements Comparator<GoodsBean2>{

		@Override
		public int compare(GoodsBean2 lhs, GoodsBean2 rhs) {
			// Goods with a nonzero top come first, ordered by top from high to low. Goods with top
			// zero follow, ordered by sortOrder from high to low. Example: tops 2, 0, 5 sort to 5,
			// 2, 0, and two top-zero goods with sortOrder 1 and 7 sort to 7, 1.
			if(lhs.top != 0 && rhs.top != 0){
				// 由大到小排序
				if(rhs.top == lhs.top){
					return 0;
				} else {
					return rhs.top > lhs.top ? 1 : -1;
				}
			} else if(lhs.top == 0 && rhs.top != 0){
				return 1;
			} else if(lhs.top !=0 && rhs.top == 0){
				return -1;
			} else if(lhs.top == 0 && rhs.top == 0){
				if(rhs.sortOrder == lhs.sortOrder){
					return 0;
				} else {
					return rhs.sortOrder > lhs.sortOrder ? 1 : -1;
				}
			}
			// The four branches above cover every combination of zero and nonzero top, so this
			// return only satisfies the compiler.
			return 0;
		}
	}
	/**价格降序*/
	public class TotalDescComparator implements Comparator<GoodsBean2>{

		@Override
		public int compare(GoodsBean2 lhs, GoodsBean2 rhs) {
			// Swapping lhs and rhs in compareTo gives descending order by getEffectivePrice; the
			// ascending comparator below uses the normal order.
			return Double.valueOf(rhs.getEffectivePrice()).compareTo(Double.valueOf(lhs.getEffectivePrice()));
		}
	}
	/**价格升序**/
	public class TotalAscComparator implements Comparator<GoodsBean2>{

		@Override
		public int compare(GoodsBean2 lhs, GoodsBean2 rhs) {
			return Double.valueOf(lhs.getEffectivePrice()).compareTo(Double.valueOf(rhs.getEffectivePrice()));
		}
		
	}
	/**销量升序**/
	public class AmountAscComparator implements Comparator<GoodsBean2>{

		@Override
		public int compare(GoodsBean2 lhs, GoodsBean2 rhs) {
			// Ranks by salesVol plus salesBase. Example: 10 sold plus a base of 5 gives 15, which
			// comes after 12 here and before it in the descending comparator.
			return Double.valueOf(lhs.salesVol+lhs.salesBase).compareTo(Double.valueOf(rhs.salesVol+rhs.salesBase));
		}
	}
	/**销量降序**/
	public class AmountDescComparator implements Comparator<GoodsBean2>{

		@Override
		public int compare(GoodsBean2 lhs, GoodsBean2 rhs) {
			return Double.valueOf(rhs.salesVol+rhs.salesBase).compareTo(Double.valueOf(lhs.salesVol+lhs.salesBase));
		}
	}
	
	/**
	 * 计算购物车中所有货品的数量和金额
	 */
	public class CartSummaryTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			// 格式为："数量/金额"
			StringBuilder sb = new StringBuilder();
			// Count and total are joined as "count/total" so one String carries both to
			// onPostExecute on the UI thread.
			sb.append(ShopCartManager.getInstance().getTotalNum())
			.append("/")
			.append(ShopCartManager.getInstance().getTotalPrice());
			return sb.toString();
		}

		@Override
		protected void onPostExecute(String result) {
			if (!StringUtils2.isEmptyOrNull(result)) {
				// Example: "120/35.5" gives count 120, which is over 99, so the badge shows "..."
				// and the total shows 35.5. "3/12.5" shows the formatted 3.
				String[] data = result.split("/");
				shopCartLayout.setVisibility(View.VISIBLE);
				if(!StringUtils2.isEmptyOrNull(data[0]) && Float.parseFloat(data[0])>99){
					shopNumText.setText("...");//设置购物车中货品数量
				}else {
					shopNumText.setText(StringUtils2.formatNumericString(data[0]));
				}
				allPriceText.setText(data[1]);
			} else {
				// Resetting the badge to "0" also makes the cart button click do nothing.
				shopNumText.setText("0");
				allPriceText.setText("0.0");
				shopCartLayout.setVisibility(View.GONE);
			}
			super.onPostExecute(result);
		}
	}
	
	/**
	 * 获取商品列表
	 */
	public class SalesListTask extends AsyncTask<String, String, List<GoodsBean2>> {

		@Override
		protected List<GoodsBean2> doInBackground(String... params) {
			// Runs off the UI thread and fills the allGoodsList field directly. Only goods with
			// state above zero are kept, and they are then put in default order. goodsList is
			// filled from the result on the UI thread.
			Enumeration<GoodsBean2> elements = GoodsDao.getInstance().fetchAllGoods(
					getStoreId()).elements();
			// Cleared first so a rerun does not append the same rows to the field again.
			allGoodsList.clear();
			while (elements.hasMoreElements()) {
				allGoodsList.add(elements.nextElement());
			}
			List<GoodsBean2> loaded = new ArrayList<GoodsBean2>();
			for(int i = 0; i < allGoodsList.size(); i++){
				if(allGoodsList.get(i).state>0 ){
					loaded.add(allGoodsList.get(i));
				}
			}
			
			sortDefault(loaded);
			return loaded;
		}

		@Override
		protected void onPostExecute(List<GoodsBean2> result) {
			// Appends to the list created in initViews; loadData runs this task once per onCreate.
			goodsList.addAll(result);
			filteredGoodsList = new ArrayList<GoodsBean2>();
			for(GoodsBean2 bean : goodsList){
				// Any nonzero storage value counts as in stock.
				if(bean.storage != 0){
					filteredGoodsList.add(bean);
				}
			}
			// The count shows the filtered size because onlyStorageFilter starts true.
			goodsNumberText.setText(MessageFormat.format(getString(R.string.gong_jianshangpin),  filteredGoodsList.size()));
			// An empty result hides the sort bar and shows a toast instead.
			if (result != null && result.size() > 0) {
				sortLayout.setVisibility(View.VISIBLE);
			}else{
				sortLayout.setVisibility(View.GONE);
				Toast.makeText(SalesTimeActivity.this, R.string.dqwcxb, Toast.LENGTH_SHORT).show();
			}
			// The list view is shown first, so only its adapter is filled here; the grid adapter
			// gets data when the grid is toggled on.
			salesAdapter.setGoodsList(filteredGoodsList);
			salesAdapter.notifyDataSetChanged();
			super.onPostExecute(result);
		}
	}
}
