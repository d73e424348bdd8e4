/*
 * Shows a store's goods that are currently in a timed sale, as a list or a grid, with sort
 * buttons, an in-stock filter and a cart summary bar. loadData starts LoadGoodsTask, which reads
 * the store's goods from GoodsDao and keeps those whose sale window contains the present time,
 * sorted by end time. Its onPostExecute then fills goodsList and the in-stock subset
 * displayedGoods. Sort clicks reorder whichever of the two lists is shown, in place, and record
 * sortMode so the filter toggle can reapply the same order. refreshAdapter hands the shown list to
 * the visible adapter. CartTotalTask recomputes the cart count and price off the main thread, and
 * RefreshHandler redraws the list once a second.
 */
package com.obnovia.xunxin.cnt.qqcg.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import app.session.AccountManager2;
import app.store.dao.GoodsDao;
import app.util.StringUtils2;

import java.lang.ref.WeakReference;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;

/**
 * 限时抢购界面
 */
public class SalesRobActivity extends BaseSearchActivity {
	private GridView gridView;
	private ListView listView;
	private Context context;
	private ImageView viewToggleIcon;
	private GoodsGridAdapter gridAdapter;
	private GoodsListAdapter listAdapter;
	//data
	private List<GoodsBean2> goodsList;
	/**
	 * Every goods item of the store as fetched, before the sale-window filter; LoadGoodsTask
	 * clears and refills it inside doInBackground.
	 */
	private List<GoodsBean2> allGoods;
	/**
	 * Built at field initialisation with a weak reference to this activity; initViews posts its
	 * first tick.
	 */
	private RefreshHandler refreshHandler=new RefreshHandler(this);
	
	private LinearLayout sortLayout;
	private LinearLayout salesNumberSortLayout;
	private RelativeLayout cartLayout;
	private TextView shopNumText;
	private TextView goodsNumberText;
	private RelativeLayout cartButton;
	private TextView allPriceText;
	private TextView onlyStorageText;
	/**
	 * Sales sort cycles 0 → 1 (descending) → 2 (ascending) → 0 (end time). Price sort starts at 1
	 * and cycles 1 → 0 (ascending) → 2 (descending) → 1 (end time). A click on one resets the
	 * other to its neutral value.
	 */
	protected int numSortState = 0;
	protected int priceSortState = 1;
	private LinearLayout priceSortLayout;
	private ImageView numSortIcon;
	private ImageView priceSortIcon;
	/**
	 * 只显示有库存商品时的商品
	 */
	protected ArrayList<GoodsBean2> displayedGoods;
	protected boolean onlyShowStorage = true;
	/**
	 * Starts false, so the list view is the one shown and filled first.
	 */
	boolean gridMode=false;
	
	/**
	 * Codes: 1 sales ascending, 2 sales descending, 3 and 6 end time, 4 price descending, 5 price
	 * ascending. The starting -1 falls to applySort's default and leaves the order untouched.
	 */
	protected int sortMode = -1;
	protected static final int DEFAILT_SORT_MODE = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.salesrob_activity);
		// context must be set before initTitleBar, which builds viewToggleIcon with it. initViews
		// must run before loadData, because the tasks' callbacks write into the lists, adapters
		// and text views it creates.
		context=this;

		initTitleBar();
		initViews();
		loadData();
	}

	
	@Override
	protected void onDestroy() {
		// handleMessage re-posts what 0 every second, so removing it ends the loop.
		refreshHandler.removeMessages(0);
		super.onDestroy();
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public void onResume() {
		// The list is redrawn and the cart totals recomputed only when syncGoodsNum reports true;
		// the grid adapter is not notified here.
		if(goodsList!=null&&ShopCartManager.getInstance().syncGoodsNum(goodsList)){
			listAdapter.notifyDataSetChanged();
			new CartTotalTask().execute("");
		}
		super.onResume();
	}

	private void initViews() {
		((TextView)this.findViewById(R.id.price_img)).setText(AccountManager2.getInstance().getCurrencySymbol());
		sortLayout = (LinearLayout) this.findViewById(R.id.ll_sort);
		cartLayout=(RelativeLayout)this.findViewById(R.id.shop_cart);
		shopNumText=(TextView)this.findViewById(R.id.shop_num);
		allPriceText=(TextView)this.findViewById(R.id.all_price);
		cartButton=(RelativeLayout)this.findViewById(R.id.shop_cart_bt);
		cartButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button does nothing while the count reads "0"; "..." (over 99) still passes.
				// It switches MainActivity to its cart tab when an instance exists, and finishes
				// either way.
				if(!shopNumText.getText().toString().equalsIgnoreCase("0")){
					if(MainActivity.getInstance()!=null)
						MainActivity.getInstance().switchToCartTab();
					finish();
				}
			}
		});
		
		goodsList=new ArrayList<GoodsBean2>();
		allGoods = new ArrayList<GoodsBean2>();
		gridView = (GridView) this.findViewById(R.id.gridview);
		gridAdapter=new GoodsGridAdapter(context);
		gridView.setAdapter(gridAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				Bundle bundle=new Bundle();
				// Both click handlers pass the tapped bean under the key "goodsBean" to
				// GoodsDetailActivity, on an intent from newStoreIntent.
				bundle.putSerializable("goodsBean", (GoodsBean2)gridAdapter.getItem(position));
				Intent it=newStoreIntent();
				it.putExtras(bundle);
				it.setClass(context, GoodsDetailActivity.class);
				context.startActivity(it);
			}
		});
		
		listView = (ListView) this.findViewById(R.id.sales_list);
		listAdapter = new GoodsListAdapter(getStoreId(), context, "grap");
		listAdapter.bindCartLayout(cartLayout);
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				Bundle bundle = new Bundle();
				bundle.putSerializable("goodsBean", (GoodsBean2)listAdapter.getItem(position));
				Intent it = newStoreIntent();
				it.putExtras(bundle);
				it.setClass(context, GoodsDetailActivity.class);
				context.startActivity(it);
			}
		});
		// First tick of RefreshHandler's once-a-second list redraw.
		refreshHandler.sendEmptyMessageDelayed(0 ,1000);
		
		numSortIcon = (ImageView) this.findViewById(R.id.num_up_down_icon);
		priceSortIcon = (ImageView) this.findViewById(R.id.price_up_down_icon);
		goodsNumberText = (TextView) this.findViewById(R.id.tv_goods_number);
		onlyStorageText = (TextView) this.findViewById(R.id.tv_only_show_has_storage);
		onlyStorageText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// goodsList is re-sorted with the current sortMode before either branch, so
				// turning the filter off shows all goods in the order chosen earlier. Turning it
				// back on re-sorts displayedGoods the same way. The count text follows whichever
				// list becomes shown.
				applySort(sortMode, goodsList);
				if(onlyShowStorage){
					onlyStorageText.setTextColor(Color.BLACK);
					onlyShowStorage = false;
					goodsNumberText.setText(MessageFormat.format(getString(R.string.gong_jianshangpin), goodsList.size()));
				}else{
					if (displayedGoods != null) {
						applySort(sortMode, displayedGoods);
						goodsNumberText.setText(MessageFormat.format(getString(R.string.gong_jianshangpin), displayedGoods.size()));
					}
					onlyStorageText.setTextColor(Color.RED);
					onlyShowStorage = true;
				}
				// The view toggle's visibility depends on the size of goodsList, not on the list
				// being shown.
				if (goodsList.size() != 0) {
					viewToggleIcon.setVisibility(View.VISIBLE);
				} else {
					viewToggleIcon.setVisibility(View.GONE);
				}
				
				refreshAdapter(gridMode);
			}
		});
		salesNumberSortLayout = (LinearLayout) this.findViewById(R.id.ll_sales_number_sort);
		salesNumberSortLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the shown list is reordered, so the other keeps its old order until the
				// filter toggle calls applySort. Only the switch to ascending scrolls both views
				// back to the top.
				if (numSortState==1) {
					gridView.smoothScrollToPosition(0);
					listView.smoothScrollToPosition(0);
					if (onlyShowStorage) {
						Collections.sort(displayedGoods, new NumberAscComparator());
					} else {
						Collections.sort(goodsList, new NumberAscComparator());
					}
					numSortState=2;
					numSortIcon.setImageResource (R.drawable.asc_sort_mark);
					sortMode = 1;
				} else if (numSortState==0) {
					if (onlyShowStorage) {
						Collections.sort(displayedGoods, new NumberDescComparator());
					} else {
						Collections.sort(goodsList, new NumberDescComparator());
					}
					numSortState=1;
					numSortIcon.setImageResource (R.drawable.desc_sort_mark);
					sortMode = 2;
				} else {
					if (onlyShowStorage) {
						sortByEndTime(displayedGoods);
					} else {
						sortByEndTime(goodsList);
					}
					numSortState=0;
					numSortIcon.setImageResource (R.drawable.normal_sort_mark);
					sortMode = 3;
				}
				// Puts the price sort back at its neutral state so its next click starts with
				// ascending.
				priceSortState =1;
				priceSortIcon.setImageResource (R.drawable.normal_sort_mark);
				refreshAdapter(gridMode);
			}
		});
		priceSortLayout = (LinearLayout) this.findViewById(R.id.ll_price_sort);
		priceSortLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gridView.smoothScrollToPosition(0);
				listView.smoothScrollToPosition(0);
				if (priceSortState==0) {
					if (onlyShowStorage) {
						Collections.sort(displayedGoods, new PriceDescComparator());
					} else {
						Collections.sort(goodsList, new PriceDescComparator());
					}
					priceSortState =2;
					priceSortIcon.setImageResource (R.drawable.desc_sort_mark);
					sortMode = 4;
				} else if (priceSortState==1) {
					if (onlyShowStorage) {
						Collections.sort(displayedGoods, new PriceAscComparator());
					} else {
						Collections.sort(goodsList, new PriceAscComparator());
					}
					priceSortState =0;
					priceSortIcon.setImageResource (R.drawable.asc_sort_mark);
					sortMode = 5;
				} else {
					if (onlyShowStorage) {
						sortByEndTime(displayedGoods);
					} else {
						sortByEndTime(goodsList);
					}
					priceSortState=1;
					priceSortIcon.setImageResource (R.drawable.normal_sort_mark);
					sortMode = 6;
				}
				
				// Resets the sales sort so its next click starts with descending.
				numSortState = 0;
				numSortIcon.setImageResource (R.drawable.normal_sort_mark);
				refreshAdapter(gridMode);
			}
		});
	}

	/**
	 * 获取该店铺所有商品
	 */
	private void loadData () {
		// The two tasks are independent: one fills the goods lists, the other the cart bar.
		new LoadGoodsTask().execute("");
		new CartTotalTask().execute("");
	}

	/**
	 * 标题栏初始化
	 */
	private void initTitleBar() {
		SecondTitleBar titleBar=getTitleBar();
		titleBar.setTitle(getString(R.string.xianshiqianggou), Color.rgb(0xff, 0xff, 0xff));
		titleBar.setLeftButton(R.drawable.back_btn, new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		viewToggleIcon=new ImageView(context);
		viewToggleIcon.setImageResource(R.drawable.grid_view_icon);
		titleBar.addRightView(viewToggleIcon);
		viewToggleIcon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Switching views passes the current list to the adapter being shown.
				// refreshAdapter only updates the adapter of the mode that was active, so the
				// hidden one may still hold the other list.
				if(gridMode){
					gridView.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
					if(onlyShowStorage){
						listAdapter.setGoodsList(displayedGoods);
						listAdapter.notifyDataSetChanged();
					}else{
						listAdapter.setGoodsList(goodsList);
						listAdapter.notifyDataSetChanged();
					}
					gridMode =false;
					viewToggleIcon.setImageResource(R.drawable.grid_view_icon);
				}else{
					listView.setVisibility(View.GONE);
					gridView.setVisibility(View.VISIBLE);
					if(onlyShowStorage){
						gridAdapter.setGoods(displayedGoods);
						gridAdapter.notifyDataSetChanged();
					}else{
						gridAdapter.setGoods(goodsList);
						gridAdapter.notifyDataSetChanged();
					}
					gridMode =true;
					viewToggleIcon.setImageResource(R.drawable.list_view_icon);
				}
			}
		});
	}

	/**
	 * Sorts in place by priceInfo.endTime, so the sale that ends soonest comes first.
	 */
	public  void sortByEndTime(final List<GoodsBean2> goodsList) {
		Collections.sort(goodsList, new EndTimeComparator());
	}

	/**
	 * Sorts the given list in place and returns that same list; -1 or an unknown code leaves it
	 * unchanged.
	 */
	public List<GoodsBean2> applySort(int sortMode, List<GoodsBean2> goodsList) {
		switch (sortMode) {
			case 5:
				Collections.sort(goodsList, new PriceAscComparator());
				break;
			case 4:
				Collections.sort(goodsList, new PriceDescComparator());
				break;
			case 2:
				Collections.sort(goodsList, new NumberDescComparator());
				break;
			case 1:
				Collections.sort(goodsList, new NumberAscComparator());
				break;
			case 3:
			case 6:
				sortByEndTime(goodsList);
				break;
			default:
				break;
		}
		return goodsList;
	}

	// 按当前显示模式把商品列表交给对应的适配器并刷新
	private void refreshAdapter(boolean gridMode) {
		if (gridMode) {
			if (onlyShowStorage) {
				gridAdapter.setGoods(displayedGoods);
			} else {
				gridAdapter.setGoods(goodsList);
			}
			gridAdapter.notifyDataSetChanged();
		} else {
			if (onlyShowStorage) {
				listAdapter.setGoodsList(displayedGoods);
			} else {
				listAdapter.setGoodsList(goodsList);
			}
			listAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Uses salesVol plus salesBase as the sales count, e.g. 3+10=13 sorts before 20+0=20.
	 */
	public class NumberAscComparator implements Comparator<GoodsBean2> {
		@Override
		public int compare(GoodsBean2 object1, GoodsBean2 object2) {
			Double double1 = Double.valueOf(object1.salesVol + object1.salesBase);
			Double double2 = Double.valueOf(object2.salesVol + object2.salesBase);
			return double1.compareTo(double2);
		}
	}

	/**
	 * Same sales count as NumberAscComparator with the operands swapped, so the largest count
	 * comes first.
	 */
	public class NumberDescComparator implements Comparator<GoodsBean2> {
		@Override
		public int compare(GoodsBean2 object1, GoodsBean2 object2) {
			Double double1 = Double.valueOf(object1.salesVol + object1.salesBase);
			Double double2 = Double.valueOf(object2.salesVol + object2.salesBase);
			return double2.compareTo(double1);
		}
	}

	public class PriceAscComparator implements Comparator<GoodsBean2> {
		@Override
		public int compare(GoodsBean2 object1, GoodsBean2 object2) {
			// Orders by getEffectivePrice, cheapest first.
			return Double.valueOf(object1.getEffectivePrice()).compareTo(Double.valueOf(object2.getEffectivePrice()));
		}
	}

	public class PriceDescComparator implements Comparator<GoodsBean2> {
		@Override
		public int compare(GoodsBean2 object1, GoodsBean2 object2) {
			// Arguments are swapped, so the dearest comes first.
			return Double.compare(object2.getEffectivePrice(), object1.getEffectivePrice());
		}
	}

	public class EndTimeComparator implements Comparator<GoodsBean2>{

		@Override
		public int compare(GoodsBean2 object1, GoodsBean2 object2) {
			int ret = 0;
			// Returns only the sign: endTime 500 against 800 gives -1, so the earlier end time
			// sorts first.
			if (object2.priceInfo.endTime == object1.priceInfo.endTime)
				ret = 0;
			else if ((object1.priceInfo.endTime - object2.priceInfo.endTime) > 0)
				ret = 1;
			else
				ret = -1;
			return ret;
		}
	}
	
    public class CartTotalTask extends AsyncTask<String,String,String>{   //购物车商品总个数和总价格计算类
		@Override
		protected String doInBackground(String... params) {
			// Both totals are joined as "count/price", e.g. "3.0/25.5"; onPostExecute splits them
			// on "/".
			float totalNum=ShopCartManager.getInstance().getTotalNum();
			double totalPtice=ShopCartManager.getInstance().getTotalPrice();
			return totalNum+"/"+ totalPtice;
		}
		@Override
		protected void onPostExecute(String s) {
			if(!StringUtils2.isEmptyOrNull(s)){
				String [] temp=s.split("/");
				cartLayout.setVisibility(View.VISIBLE);
				// A count above 99, e.g. 120.0, shows "..."; 99 or less goes through
				// formatNumericString.
				if (!StringUtils2.isEmptyOrNull(temp[0]) && Float.parseFloat(temp[0]) > 99) {
					shopNumText.setText("...");  //超过99则显示...
				} else
					shopNumText.setText(StringUtils2.formatNumericString(temp[0]));
				allPriceText.setText(temp[1]);
			}else{
				shopNumText.setText("0");
				allPriceText.setText("0.0");
				cartLayout.setVisibility(View.GONE);
			}
			super.onPostExecute(s);
		}
	}
	
	
	/**
	 * 获取该店铺所有商品
	 *
	 */
	public class LoadGoodsTask extends AsyncTask<String, String, List<GoodsBean2>> {

		@Override
		protected List<GoodsBean2> doInBackground(String... params) {
			// Runs on a background thread; the Enumeration from fetchAllGoods is copied into
			// allGoods before filtering.
			Enumeration<GoodsBean2> categorys = GoodsDao.getInstance().fetchAllGoods(getStoreId()).elements();
			List<GoodsBean2> loaded = new ArrayList<GoodsBean2>();
			allGoods.clear();
			while (categorys.hasMoreElements()) {
				allGoods.add(categorys.nextElement());
			}

			// Keeps goods with state above 0 and priceInfo.longTime 0 whose sale window holds the
			// current time in seconds. With now 1000, startTime 900 and endTime 1200, the item is
			// kept. An endTime equal to now drops it.
			for (int i = 0; i < allGoods.size(); i++) {
				if (allGoods.get(i).state > 0 && allGoods.get(i).priceInfo.longTime ==0) {
					int now = (int) (System.currentTimeMillis() / 1000L);
					if (allGoods.get(i).priceInfo.endTime > now && allGoods.get(i).priceInfo.startTime < now) {
						loaded.add(allGoods.get(i));
					}
				}
			}

			// The first display is sorted by end time, the same order that sortMode 3 and 6
			// produce.
			sortByEndTime(loaded);

			return loaded;
		}
		
		@Override
		protected void onPostExecute(List<GoodsBean2> result) {
			// displayedGoods is rebuilt from goodsList and keeps any item whose storage is not 0.
			// The count shows the in-stock list because the filter starts on.
			goodsList.addAll(result);
			displayedGoods = new ArrayList<GoodsBean2>();
			for (GoodsBean2 goods : goodsList) {
				if (goods.storage != 0) {
					displayedGoods.add(goods);
				}
			}
			goodsNumberText.setText(MessageFormat.format(getString(R.string.gong_jianshangpin), displayedGoods.size()));
			// An empty result hides the sort bar and shows a toast instead.
			if (result != null && result.size() > 0) {
					sortLayout.setVisibility(View.VISIBLE);
			} else {
				sortLayout.setVisibility(View.GONE);
				Toast.makeText(SalesRobActivity.this, R.string.dqwqgb, Toast.LENGTH_SHORT).show();
			}
			// Only the list adapter is filled, matching the starting list mode and in-stock
			// filter.
			listAdapter.setGoodsList(displayedGoods);
			listAdapter.notifyDataSetChanged();
			super.onPostExecute(result);
		}

	}
	
	/**
	 * It is static and holds the activity weakly, so queued messages do not keep a destroyed
	 * activity alive.
	 */
	static class RefreshHandler extends Handler {
		WeakReference<SalesRobActivity> activityRef;
		RefreshHandler(SalesRobActivity activityy){
			this.activityRef =new WeakReference<SalesRobActivity>(activityy);
		}

		@Override
		public void handleMessage(Message msg) {
			SalesRobActivity activity=activityRef.get();
			// Once the activity is gone, or for any other what, nothing is re-posted and the loop
			// stops.
			if (activity != null && 0==msg.what) {
				activity.listAdapter.notifyDataSetChanged();
				sendEmptyMessageDelayed(0, 1000);
			}
		}
	}
}
