/*
 * Shows a store's hot goods (isHot == 1) as a list or a grid, with an in-stock filter, sorting by
 * sales or price, and a cart summary bar. onCreate builds the views, then LoadGoodsTask reads all
 * goods for the store off the UI thread, keeps the hot ones, sorts them with
 * DefaultGoodsComparator, and on the UI thread stores them in goodsList and derives inStockList. A
 * sort click sorts only the list now shown and records sortMode; the in-stock toggle replays that
 * mode on both lists. refreshList pushes the chosen list into whichever adapter is visible.
 * CartSummaryTask writes cart totals into the bar on load, and again on resume when
 * ShopCartManager reports synced counts.
 */
package com.obnovia.xunxin.cnt.qqcg.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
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
import app.session.StoreInfo;
import app.session.AccountManager2;
import app.store.dao.GoodsDao;
import app.util.StringUtils2;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;

public class SalesHotActivity extends BaseSearchActivity {
	/**
	 * Holds the activity itself. It is set in onCreate before initTitleBar, which creates the
	 * toggle ImageView with it.
	 */
	private Context context;
	private ListView goodsListView;
	private GoodsListAdapter listAdapter;
	private GridView goodsGrid;
	private GoodsGridAdapter gridAdapter;
	private ImageView viewToggleIcon;
	private LinearLayout sortLayout;
	private RelativeLayout cartLayout;
	private TextView cartCountView;
	private TextView totalPriceView;
	private RelativeLayout cartButton;

	/**
	 * All hot goods. Until LoadGoodsTask finishes, this is the empty list made in initViews;
	 * onPostExecute then replaces it with the task's result.
	 */
	private List<GoodsBean2> goodsList;
	/**
	 * Every goods of the store, filled on the background thread and used only to pick out the hot
	 * ones.
	 */
	private List<GoodsBean2> allGoodsList;
	
	private LinearLayout salesNumberSortLayout;
	private ImageView numSortIcon;
	/**
	 * Sales-sort state: 0 neutral, 1 descending, 2 ascending. Each click moves 0→1→2→0.
	 */
	protected int numSortState = 0;
	private LinearLayout priceSortLayout;
	private ImageView priceSortIcon;
	/**
	 * Price-sort state: 1 neutral, 0 ascending, 2 descending. Each click moves 1→0→2→1.
	 */
	protected int priceSortState = 1;
	
	private TextView goodsCountView;
	private TextView onlyInStockView;
	/**
	 * Starts true to match onPostExecute, which first shows inStockList.
	 */
	protected boolean inStockOnly = true;
	/**
	 * Null until LoadGoodsTask has finished.
	 */
	protected ArrayList<GoodsBean2> inStockList;
	boolean gridMode = false;
	/**
	 * Last sort chosen, using the codes of sortList; -1 means no sort has been picked yet.
	 */
	protected int sortMode = -1;

	/**
	 * context must be set before initTitleBar, and the views and adapters must exist before
	 * loadData starts tasks that post results into them.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.saleshot_activity);
		context = this;
		initTitleBar();
		
		initViews();
		loadData();
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK)
			finish();
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onResume() {
		// Runs only after loading has produced goodsList and only when syncGoodsNum returns true;
		// it then redraws the list adapter and reloads the cart totals.
		if (goodsList != null && 
				ShopCartManager.getInstance().syncGoodsNum(goodsList)) {
			listAdapter.notifyDataSetChanged();
			new CartSummaryTask().execute("");
		}
		super.onResume();
	}

	/**
	 * Looks up the views, binds both adapters and wires every click handler except the title
	 * bar's.
	 */
	private void initViews() {
		((TextView) findViewById(R.id.price_img)).setText(AccountManager2.getInstance().getCurrencySymbol());
		
		sortLayout = ((LinearLayout) findViewById(R.id.ll_sort));
		cartLayout = ((RelativeLayout) findViewById(R.id.shop_cart));
		cartCountView = ((TextView)findViewById(R.id.shop_num));
		totalPriceView = ((TextView)findViewById(R.id.all_price));

		cartButton = (RelativeLayout) findViewById(R.id.shop_cart_bt);
		cartButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The count text comes from CartSummaryTask, so "..." for large counts also counts
				// as non-empty. It switches MainActivity to its cart tab when an instance exists,
				// then closes this screen.
				boolean hasItemInCart = !cartCountView.getText().toString().equalsIgnoreCase("0");
				if (hasItemInCart) {
					if (MainActivity.getInstance() != null)
						MainActivity.getInstance().switchToCartTab();
					finish();
				}
			}
		});

		// Empty lists give the click handlers and onResume non-null lists before loading ends.
		goodsList = new ArrayList<GoodsBean2>();
		allGoodsList = new ArrayList<GoodsBean2>();
		
		goodsGrid = (GridView) findViewById(R.id.gridview);
		gridAdapter = new GoodsGridAdapter(context);
		goodsGrid.setAdapter(gridAdapter);
		goodsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Opens the detail screen with the clicked goods under the key "goodsBean", on an
				// intent from newStoreIntent.
				Bundle data = new Bundle();
				data.putSerializable("goodsBean", (GoodsBean2) gridAdapter.getItem(position));
				Intent intent = newStoreIntent();
				intent.putExtras(data);
				intent.setClass(context, GoodsDetailActivity.class);
				context.startActivity(intent);
			}
		});
		
		goodsListView = (ListView) this.findViewById(R.id.sales_list);
		// The list adapter gets the store id and the cart bar layout.
		listAdapter = new GoodsListAdapter(this.getStoreId(), context);
		listAdapter.bindCartLayout(cartLayout);
		goodsListView.setAdapter(listAdapter);
		goodsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Bundle data = new Bundle();
				data.putSerializable("goodsBean", (GoodsBean2) listAdapter.getItem(position));
				Intent intent = newStoreIntent();
				intent.putExtras(data);
				intent.setClass(context, GoodsDetailActivity.class);
				context.startActivity(intent);
			}
		});
		
		numSortIcon = (ImageView) findViewById(R.id.num_up_down_icon);
		priceSortIcon = (ImageView) findViewById(R.id.price_up_down_icon);
		goodsCountView = (TextView) findViewById(R.id.tv_goods_number);			
		onlyInStockView = (TextView) findViewById(R.id.tv_only_show_has_storage);
		onlyInStockView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Replays the chosen sort on both lists before the toggle. A sort click only sorts
				// the list shown then, so the other list would otherwise keep its old order. With
				// sortMode still -1, nothing is sorted.
				sortList(sortMode, goodsList);
				if (inStockList != null)
					sortList(sortMode, inStockList);
				if (inStockOnly) {
					onlyInStockView.setTextColor(Color.BLACK);
					inStockOnly = false;
					// The count shows the size of the list that will be shown after the toggle.
					// inStockList is a separate list built once after loading, so it is sorted
					// on its own above.
					goodsCountView.setText(MessageFormat.format(
							getString(R.string.gong_jianshangpin), 
							goodsList.size()));
				} else {
					if (inStockList != null)
						goodsCountView.setText(MessageFormat.format(
								getString(R.string.gong_jianshangpin), 
								inStockList.size()));
					onlyInStockView.setTextColor(Color.RED);
					inStockOnly = true;
				}
				
				// Visibility depends on the full hot list, not on the list now shown, so the icon
				// stays visible even when no hot goods are in stock.
				if (goodsList.size() != 0) {
					viewToggleIcon.setVisibility(View.VISIBLE);
				} else {
					viewToggleIcon.setVisibility(View.GONE);
				}
				refreshList(gridMode);
			}
		});
		salesNumberSortLayout = (LinearLayout) findViewById(R.id.ll_sales_number_sort);
		salesNumberSortLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both views are scrolled because either one may be visible.
				goodsGrid.smoothScrollToPosition(0);
				goodsListView.smoothScrollToPosition(0);
				// Example: the first click (state 0) sorts descending and sets state 1, the second
				// sorts ascending and sets state 2, and the third restores the default order and
				// sets state 0.
				if (numSortState == 1) {
					if (inStockOnly) {
						Collections.sort(inStockList, new SalesNumberAscComparator());
					} else {
						Collections.sort(goodsList, new SalesNumberAscComparator());
					}
					numSortState = 2;
					numSortIcon.setImageResource(R.drawable.asc_sort_mark);
					sortMode = 1;
				} else if (numSortState == 0) {
					if (inStockOnly) {
						Collections.sort(inStockList, new SalesNumberDescComparator());
					} else {
						Collections.sort(goodsList, new SalesNumberDescComparator());
					}
					numSortState = 1;
					numSortIcon.setImageResource(R.drawable.desc_sort_mark);
					sortMode = 2;
				} else {
					if (inStockOnly) {
						sortByDefault(inStockList);
					} else {
						sortByDefault(goodsList);
					}
					numSortState = 0;
					numSortIcon.setImageResource(R.drawable.normal_sort_mark);
					sortMode = 3;
				}
				// Resets the price sort so that the next price click starts from ascending.
				priceSortState = 1;
				priceSortIcon.setImageResource(R.drawable.normal_sort_mark);
				refreshList(gridMode);
			}
		});
		priceSortLayout = (LinearLayout) findViewById(R.id.ll_price_sort);
		priceSortLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				goodsGrid.smoothScrollToPosition(0);
				goodsListView.smoothScrollToPosition(0);
				// From neutral (1), the first click sorts ascending, the next descending, and the
				// third restores the default order.
				if (priceSortState == 0) {
					if (inStockOnly) {
						Collections.sort(inStockList, new PriceDescComparator());
					} else {
						Collections.sort(goodsList, new PriceDescComparator());
					}
					priceSortState = 2;
					priceSortIcon.setImageResource(R.drawable.desc_sort_mark);
					sortMode = 4;
				} else if (priceSortState == 1) {
					if (inStockOnly) {
						Collections.sort(inStockList, new PriceAscComparator());
					} else {
						Collections.sort(goodsList, new PriceAscComparator());
					}
					priceSortState = 0;
					priceSortIcon.setImageResource(R.drawable.asc_sort_mark);
					sortMode = 5;
				} else {
					if (inStockOnly) {
						sortByDefault(inStockList);
					} else {
						sortByDefault(goodsList);
					}
					priceSortState = 1;
					priceSortIcon.setImageResource(R.drawable.normal_sort_mark);
					sortMode = 6;
				}
				// Resets the sales sort so that the next sales click starts from descending.
				numSortState = 0;
				numSortIcon.setImageResource(R.drawable.normal_sort_mark);
				refreshList(gridMode);
			}
		});
	}

	/**
	 * The two tasks run independently, and either may finish first.
	 */
	private void loadData() {
		new LoadGoodsTask().execute("");
		new CartSummaryTask().execute("");
	}

	private void initTitleBar() {
		SecondTitleBar titleBar = getTitleBar();
		String defTitleName = getString(R.string.remaishangpin);
		// The title is the store's configured hot-goods name when it is non-empty; otherwise it is
		// the default string.
		String temp = (!StringUtils2.isEmptyOrNull(StoreInfo.getInstance(this.getStoreId()).getHotGoods()))?StoreInfo.getInstance(this.getStoreId()).getHotGoods(): defTitleName;
		titleBar.setTitle(temp, Color.rgb(255, 255, 255));
		titleBar.setLeftButton(R.drawable.back_btn, new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The toggle icon is built in code and shows the mode a click will switch to: a grid icon
		// while the list is shown.
		viewToggleIcon = new ImageView(context);
		viewToggleIcon.setImageResource(R.drawable.grid_view_icon);
		titleBar.addRightView(viewToggleIcon);
		viewToggleIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the visible adapter is updated by sorts and refreshList, so the adapter
				// being switched to is re-pointed at the current list here.
				if (gridMode) {
					goodsGrid.setVisibility(View.GONE);
					goodsListView.setVisibility(View.VISIBLE);
					
					if (inStockOnly) {
						listAdapter.setGoodsList(inStockList);
						listAdapter.notifyDataSetChanged();
					} else {
						listAdapter.setGoodsList(goodsList);
						listAdapter.notifyDataSetChanged();
					}
					gridMode = false;
					viewToggleIcon.setImageResource(R.drawable.grid_view_icon);
				} else {
					goodsListView.setVisibility(View.GONE);
					goodsGrid.setVisibility(View.VISIBLE);
					
					if (inStockOnly) {
						gridAdapter.setGoods(inStockList);
						gridAdapter.notifyDataSetChanged();
					} else {
						gridAdapter.setGoods(goodsList);
						gridAdapter.notifyDataSetChanged();
					}
					gridMode = true;
					viewToggleIcon.setImageResource(R.drawable.list_view_icon);
				}
			}
		});
	}
	
	
	
	public void sortByDefault(List<GoodsBean2> list) {
		Collections.sort(list, new DefaultGoodsComparator());
	}

	/**
	 * Sorts the list in place and returns the same list. Codes 3 and 6 both mean default order;
	 * any other code, including -1, leaves the list unchanged.
	 */
	public List<GoodsBean2> sortList(int sortMode, List<GoodsBean2> list) {
		switch (sortMode) {
		case 1:
			Collections.sort(list, new SalesNumberAscComparator());
			break;
		case 2:
			Collections.sort(list, new SalesNumberDescComparator());
			break;
		case 3:
			sortByDefault(list);
			break;
		case 4:
			Collections.sort(list, new PriceDescComparator());
			break;
		case 5:
			Collections.sort(list, new PriceAscComparator());
			break;
		case 6:
			sortByDefault(list);
			break;
		}
		return list;
	}
	
	/**
	 * The parameter shadows the field of the same name; callers pass the field.
	 */
	private void refreshList(boolean gridMode) {
		if (gridMode) {
			if (inStockOnly) {
				gridAdapter.setGoods(inStockList);
			} else {
				gridAdapter.setGoods(goodsList);
			}
			gridAdapter.notifyDataSetChanged();
		} else {
			if (inStockOnly) {
				listAdapter.setGoodsList(inStockList);
			} else {
				listAdapter.setGoodsList(goodsList);
			}
			listAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Sales are salesVol + salesBase. Example: vol 10 with base 5 gives 15, which comes before vol
	 * 12 with base 0 (12) in this descending order.
	 */
	public class SalesNumberDescComparator implements Comparator<GoodsBean2> {
		public int compare(GoodsBean2 goods1, GoodsBean2 goods2) {
			return Double.valueOf(goods2.salesVol + goods2.salesBase).compareTo(
					Double.valueOf(goods1.salesVol + goods1.salesBase));
		}
	}
	
	public class SalesNumberAscComparator implements Comparator<GoodsBean2> {
		public int compare(GoodsBean2 goods1, GoodsBean2 goods2) {
			return Double.valueOf(goods1.salesVol + goods1.salesBase).compareTo(
					Double.valueOf(goods2.salesVol + goods2.salesBase));
		}
	}
	
	/**
	 * Compares getEffectivePrice, highest first; PriceAscComparator below is the mirror.
	 */
	public class PriceDescComparator implements Comparator<GoodsBean2> {
		public int compare(GoodsBean2 goods1, GoodsBean2 goods2) {
			return Double.valueOf(goods2.getEffectivePrice()).compareTo(
					Double.valueOf(goods1.getEffectivePrice()));
		}
	}
	
	public class PriceAscComparator implements Comparator<GoodsBean2> {
		public int compare(GoodsBean2 goods1, GoodsBean2 goods2) {
			return Double.valueOf(goods1.getEffectivePrice()).compareTo(
					Double.valueOf(goods2.getEffectivePrice()));
		}
	}
	
	// Goods with a non-zero top value come first, ordered by top descending;
	// the rest are ordered by sortOrder descending.
	public class DefaultGoodsComparator implements Comparator<GoodsBean2> {
		/**
		 * result starts at -1, which covers the cases where goods1 ranks higher. Example: tops 3
		 * and 5 give 1, so 5 comes first. Tops 0 and 2 give 1, so 2 comes first. Both tops 0 with
		 * sortOrder 4 and 7 give 1, so 7 comes first.
		 */
		public int compare(GoodsBean2 goods1, GoodsBean2 goods2) {
			int result = -1;
			if (goods1.top != 0 && goods2.top != 0) {
				if (goods2.top == goods1.top) {
					result = 0;
				} else if (goods2.top > goods1.top) {
					result = 1;
				}
			} else if (goods1.top == 0 && goods2.top != 0) {
				result = 1;
			} else if (goods1.top != 0 && goods2.top == 0) {
				result = -1;
			} else if (goods1.top == 0 && goods2.top == 0) {
				if (goods2.sortOrder == goods1.sortOrder) {
					result = 0;
				} else if (goods2.sortOrder > goods1.sortOrder) {
					result = 1;
				}
			}
			return result;
		}
	}

	public class LoadGoodsTask extends AsyncTask<String, String, List<GoodsBean2>> {
		protected List<GoodsBean2> doInBackground(String... param) {
			// Runs off the UI thread. It copies the store's goods into allGoodsList, then keeps
			// those with isHot == 1.
			Enumeration<GoodsBean2> e = GoodsDao.getInstance().fetchAllGoods(getStoreId()).elements();
			allGoodsList.clear();
			List<GoodsBean2> hotList = new ArrayList<GoodsBean2>();
			
			while (e.hasMoreElements()) {
				allGoodsList.add(e.nextElement());
			}
			for (int i = 0; i < allGoodsList.size(); i++) {
				if (allGoodsList.get(i).isHot==1) {
					hotList.add(allGoodsList.get(i));
				}
			}
			
			// Sorting here means the first display already follows the default order.
			sortByDefault(hotList);
			
			return hotList;
		}
		protected void onPostExecute(List<GoodsBean2> list) {
			// Runs on the UI thread. Any storage value other than 0, including a negative one,
			// counts as in stock.
			goodsList = list;
			inStockList = new ArrayList<GoodsBean2>();
			for (GoodsBean2 goods : list) {
				if (goods.storage != 0)
					inStockList.add(goods);
			}
			// The count shows the in-stock size because the in-stock list is what is shown first.
			goodsCountView.setText(MessageFormat.format(
					getString(R.string.gong_jianshangpin), 
					inStockList.size()));
			// With no hot goods, the sort bar is hidden and a toast is shown.
			if (list != null && list.size() > 0) {
				sortLayout.setVisibility(View.VISIBLE);
			} else {
				sortLayout.setVisibility(View.GONE);
				Toast.makeText(SalesHotActivity.this, R.string.dqwrmb, Toast.LENGTH_SHORT).show();
			}
			// Only the list adapter is filled, since the screen starts in list mode.
			listAdapter.setGoodsList(inStockList);
			listAdapter.notifyDataSetChanged();
			super.onPostExecute(list);
		}
	}
	
	public class CartSummaryTask extends AsyncTask<String, String, String> {
		protected String doInBackground(String... param) {
			// Joins the cart's total count and total price as "count/price"; onPostExecute splits
			// them apart on the slash.
			return ShopCartManager.getInstance().getTotalNum() + "/"
					+ ShopCartManager.getInstance().getTotalPrice();
		}
		protected void onPostExecute(String strResult) {
			if (!StringUtils2.isEmptyOrNull(strResult)) {
				String[] detailinfo = strResult.split("/");
				cartLayout.setVisibility(View.VISIBLE);
				
				// Counts above 99 show as "...". Example: 120 gives "...", while 5 is passed
				// through formatNumericString. The price is shown as the text after the slash.
				if (!StringUtils2.isEmptyOrNull(detailinfo[0]) && Float.parseFloat(detailinfo[0]) > 99.00f) {
					cartCountView.setText("...");
				} else {
					cartCountView.setText(StringUtils2.formatNumericString(detailinfo[0]));
				}
				totalPriceView.setText(detailinfo[1]);
			} else {
				cartCountView.setText("0");
				totalPriceView.setText("0.0");
				cartLayout.setVisibility(View.GONE);
			}
			super.onPostExecute(strResult);
		}
	}
}
