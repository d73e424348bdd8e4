/*
 * Shows the goods for a label, with the area name prefixed to the title when one is given. When
 * the intent carries a category id, it instead builds a store web address, opens WebViewActivity
 * and closes. Otherwise onCreate sets up the title bar and views, then LoadGoodsTask fills
 * goodsList in the background. On the UI thread it applies the default order, copies the goods
 * with nonzero storage into inStockGoods, and shows that subset. The click handlers share
 * inStockOnly, gridMode, the two sort-state fields and sortMode, which pick the list to reorder
 * and the adapter to refresh; CartInfoTask keeps the cart bar's count and total current.
 */
package com.obnovia.xunxin.cnt.qqcg.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.config.AppConfig;
import app.bean.GoodsBean2;
import app.store.dao.GoodsDao;
import app.session.GoodsCenterManager;
import app.session.AccountManager2;
import app.util.StringUtils2;

import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.ShopCartManager;
import com.obnovia.xunxin.cnt.qqcg.adapter.GoodsGridAdapter;
import com.obnovia.xunxin.cnt.qqcg.adapter.GoodsListAdapter;
import com.obnovia.xunxin.cnt.qqcg.view.BaseSearchActivity;
import com.obnovia.xunxin.cnt.qqcg.view.SecondTitleBar;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 根据搜索关键词返回商品信息
 * 
 */
public class ZhuanquDetailActivity extends BaseSearchActivity {

	private ListView listView;
	private GridView gridView;
	private ImageView gridToggleIcon;
	private LinearLayout priceSortLayout;
	private LinearLayout salesSortLayout;
	private LinearLayout sortLayout;
	private RelativeLayout cartLayout;

	private String labelName;
	private String areaName;
	private String gcId;

	private GoodsGridAdapter gridAdapter;
	private GoodsListAdapter listAdapter;
	private List<GoodsBean2> goodsList;
	protected ArrayList<GoodsBean2> inStockGoods;
	private View loadingView;
	private Context context;

	/**
	 * Sales click cycle: 0 sorts descending and moves to 1, 1 sorts ascending and moves to 2, 2
	 * restores the default order and moves back to 0.
	 */
	protected int salesSortState = 0;

	/**
	 * Price click cycle: 1 sorts ascending and moves to 0, 0 sorts descending and moves to 2, 2
	 * restores the default order and moves back to 1.
	 */
	protected int priceSortState = 1;
	private ImageView salesSortIcon;
	private ImageView priceSortIcon;

	/**
	 * Starts true, so the first display and the first count use inStockGoods.
	 */
	protected boolean inStockOnly = true;

	private TextView stockOnlyView;

	private TextView goodsCountView;

	private String pageTitle;

	boolean gridMode = false;

	private TextView totalPriceView;

	private TextView cartCountView;

	private RelativeLayout cartButton;

	/**
	 * The last sort clicked, 1 to 6, as replayed by sortGoods; -1 matches no case, so a replay
	 * before any sort click leaves the order unchanged.
	 */
	protected int sortMode = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.goods_search_activity);

		loadingView = findViewById(R.id.loading_layout);
		context = this;
		Intent intent = getIntent();
		areaName = intent.getStringExtra("area_name");
		labelName = intent.getStringExtra("lable_name");
		// 商家分类id
		gcId = intent.getStringExtra("gc_id");
		
		// For example, area "A" and label "B" give the title "A_B"; with a blank area, the title
		// is just the label.
		pageTitle = labelName;
		if (!StringUtils2.isBlank(areaName)) {
			pageTitle = areaName + "_" + labelName;
		}

		// 有分类id时跳转网页页面
		if (!TextUtils.isEmpty(gcId)) {
			String storeUrl = AccountManager2.getInstance().getStoreDomainUrl();
			String url = "";
			if (!storeUrl.equals("")) {
				String rawUrl = AccountManager2.getInstance().getStoreDomainUrl();
				if (!rawUrl.contains("http")) {
					rawUrl = "http://" + rawUrl;
				}
				url = rawUrl;
			}
			// The global shop domain is used only when the store domain gave no address.
			if (StringUtils2.isBlank(url)
					&& !StringUtils2.isBlank(AppConfig.getGlobalShopDomain())) {
				url = AppConfig.getGlobalShopDomain();
			}

			url = url
					+ "/index.php?m=Wap&c=Goods&a=zhuanqu_list&se="
					+ AccountManager2.getInstance().getStoreId();
			// If encoding throws, nothing is appended, so neither gc_id nor title reaches the
			// address.
			try {
				url += "&gc_id=" + gcId + "&title="
						+ URLEncoder.encode(labelName, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			Intent it = newStoreIntent(context,
					WebViewActivity.class);
			it.putExtra("weburl", url);
			startActivity(it);
			// Closing here means this screen never shows its own goods list for a category id.
			finish();
		} else {
			// setupTitleBar must run before initViews, because the stock toggle handler uses
			// gridToggleIcon, which is created there.
			setupTitleBar(pageTitle);
			initViews();
			loadData();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {
		// 同步商品数目
		if (ShopCartManager.getInstance().syncGoodsNum(goodsList)) {
			listAdapter.notifyDataSetChanged();
			CartInfoTask cit = new CartInfoTask();
			cit.execute("");
		}
		super.onResume();
	}

	private void loadGoods() {
		LoadGoodsTask task = new LoadGoodsTask();
		task.execute("");
	}

	private void initViews() {
		TextView priceImage = (TextView) findViewById(R.id.price_img);
		priceImage.setText(AccountManager2.getInstance().getCurrencySymbol());

		sortLayout = (LinearLayout) findViewById(R.id.ll_sort);

		cartLayout = (RelativeLayout) findViewById(R.id.shop_cart);
		cartCountView = (TextView) findViewById(R.id.shop_num);
		totalPriceView = (TextView) findViewById(R.id.all_price);
		cartButton = (RelativeLayout) findViewById(R.id.shop_cart_bt);
		// Switches the main screen to its cart tab when a MainActivity instance exists, and closes
		// this screen in either case.
		cartButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (MainActivity.getInstance() != null) {
					MainActivity.getInstance().switchToCartTab();
				}
				ZhuanquDetailActivity.this.finish();
			}
		});

		// 加载购物车显示情况
		CartInfoTask cit = new CartInfoTask();
		// First cart-bar update; onResume repeats it only after a reported change.
		cit.execute("");

		gridView = (GridView) findViewById(R.id.gridview);
		gridAdapter = new GoodsGridAdapter(context);
		gridView.setAdapter(gridAdapter);
		gridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// The tapped bean goes to GoodsDetailActivity as a Serializable under "goodsBean";
				// the list handler below does the same with its own adapter.
				Bundle bundle = new Bundle();
				GoodsBean2 info = (GoodsBean2) gridAdapter.getItem(position);
				bundle.putSerializable("goodsBean", info);
				Intent in = newStoreIntent();
				in.putExtras(bundle);
				in.setClass(context, GoodsDetailActivity.class);
				context.startActivity(in);
			}
		});
		listView = (ListView) findViewById(R.id.listview);
		listView.setVisibility(View.VISIBLE);
		// The list is the initial view, matching gridMode starting false.
		listAdapter = new GoodsListAdapter(getStoreId(), context, "search");

		listAdapter.setLoadingView(loadingView);
		listAdapter.bindCartLayout(cartLayout);
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				Bundle bundle = new Bundle();
				GoodsBean2 info = (GoodsBean2) listAdapter.getItem(position);
				bundle.putSerializable("goodsBean", info);
				Intent in = newStoreIntent();
				in.putExtras(bundle);
				in.setClass(context, GoodsDetailActivity.class);
				context.startActivity(in);
			}
		});
		salesSortIcon = (ImageView) findViewById(R.id.num_up_down_icon);
		priceSortIcon = (ImageView) findViewById(R.id.price_up_down_icon);
		goodsCountView = (TextView) findViewById(R.id.tv_goods_number);

		stockOnlyView = (TextView) findViewById(R.id.tv_only_show_has_storage);
		stockOnlyView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// goodsList is re-sorted here, before the flag flips. inStockGoods is re-sorted
				// when it becomes the shown list.
				sortGoods(sortMode, goodsList);
				if (inStockOnly) {
					stockOnlyView.setTextColor(Color.BLACK);
					inStockOnly = false;
					goodsCountView.setText(MessageFormat.format(
							getString(R.string.gong_jianshangpin),
							goodsList.size()));
				} else {
					sortGoods(sortMode, inStockGoods);
					goodsCountView.setText(MessageFormat.format(
							getString(R.string.gong_jianshangpin),
							inStockGoods.size()));
					stockOnlyView.setTextColor(Color.RED);
					inStockOnly = true;
				}
				if (goodsList.size() != 0) {
					gridToggleIcon.setVisibility(View.VISIBLE);
				} else {
					gridToggleIcon.setVisibility(View.GONE);
				}
				refreshGoodsView(gridMode);
			}
		});

		salesSortLayout = (LinearLayout) findViewById(R.id.ll_sales_number_sort);
		salesSortLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Both views scroll to the top because either one may be the visible view.
				gridView.smoothScrollToPosition(0);
				listView.smoothScrollToPosition(0);

				// Only the list currently shown is reordered in place. The other list keeps its
				// old order until sortGoods replays sortMode on it when the stock toggle switches.
				if (salesSortState == 1) {
					// 销量由低到高排序
					if (inStockOnly) {
						Collections.sort(inStockGoods, new AscSumComparator());
					} else {
						Collections.sort(goodsList, new AscSumComparator());
					}
					salesSortState = 2;
					salesSortIcon.setImageResource(R.drawable.asc_sort_mark);
					sortMode = 1;
				} else if (salesSortState == 0) {
					// 销量由高到低排序
					if (inStockOnly) {
						Collections
								.sort(inStockGoods, new DescSumComparator());
					} else {
						Collections.sort(goodsList, new DescSumComparator());
					}
					salesSortState = 1;
					salesSortIcon.setImageResource(R.drawable.desc_sort_mark);
					sortMode = 2;
				} else {// 默认排序
					if (inStockOnly) {
						sortByDefault(inStockGoods);
					} else {
						sortByDefault(goodsList);
					}
					salesSortState = 0;
					salesSortIcon.setImageResource(R.drawable.normal_sort_mark);
					sortMode = 3;
				}
				// Resetting the price state to 1 makes the next price click start with ascending
				// order.
				priceSortState = 1;
				priceSortIcon.setImageResource(R.drawable.normal_sort_mark);
				refreshGoodsView(gridMode);
			}
		});
		priceSortLayout = (LinearLayout) findViewById(R.id.ll_price_sort);
		priceSortLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 将商品列表显示位置向上滚动
				gridView.smoothScrollToPosition(0);
				listView.smoothScrollToPosition(0);

				if (priceSortState == 0) {
					// 价格由高到低排序
					if (inStockOnly) {
						Collections.sort(inStockGoods,
								new DescPriceComparator());
					} else {
						Collections.sort(goodsList, new DescPriceComparator());
					}
					priceSortState = 2;
					priceSortIcon.setImageResource(R.drawable.desc_sort_mark);
					sortMode = 4;
				} else if (priceSortState == 1) {
					// 价格由低到高排序
					if (inStockOnly) {
						Collections
								.sort(inStockGoods, new AscPriceComparator());
					} else {
						Collections.sort(goodsList, new AscPriceComparator());
					}
					priceSortState = 0;
					priceSortIcon.setImageResource(R.drawable.asc_sort_mark);
					sortMode = 5;
				} else {
					if (inStockOnly) {
						sortByDefault(inStockGoods);
					} else {
						sortByDefault(goodsList);
					}
					priceSortState = 1;
					priceSortIcon.setImageResource(R.drawable.normal_sort_mark);
					sortMode = 6;
				}
				// Resetting the sales state to 0 makes the next sales click start with descending
				// order.
				salesSortState = 0;
				salesSortIcon.setImageResource(R.drawable.normal_sort_mark);
				refreshGoodsView(gridMode);
			}
		});
	}

	/**
	 * 初始化标题栏
	 * 
	 * @param title
	 */
	private void setupTitleBar(String title) {

		SecondTitleBar titleBar = getTitleBar();
		titleBar.setTitle(title, Color.rgb(255, 255, 255));
		titleBar.setLeftButton(R.drawable.back_btn, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ZhuanquDetailActivity.this.finish();
			}
		});

		gridToggleIcon = new ImageView(context);
		gridToggleIcon.setImageResource(R.drawable.grid_view_icon);
		titleBar.addRightView(gridToggleIcon);
		gridToggleIcon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The view being shown gets whichever list inStockOnly selects. Both lists are
				// already sorted in place, so no sort is needed here.
				if (gridMode) {
					gridView.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);

					if (inStockOnly) {
						listAdapter.setGoodsList(inStockGoods);
						listAdapter.notifyDataSetChanged();
					} else {
						listAdapter.setGoodsList(goodsList);
						listAdapter.notifyDataSetChanged();
					}
					gridMode = false;
					gridToggleIcon.setImageResource(R.drawable.grid_view_icon);
				} else {
					listView.setVisibility(View.GONE);
					gridView.setVisibility(View.VISIBLE);

					if (inStockOnly) {
						gridAdapter.setGoods(inStockGoods);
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

	private void loadData() {
		loadGoods();
	}

	public class LoadGoodsTask extends AsyncTask<String, String, List<GoodsBean2>> {

		@Override
		protected List<GoodsBean2> doInBackground(String... arg0) {
			// goodsList is written on the background thread and read in onPostExecute and the
			// click handlers. The category filter is used when gcId is not blank; otherwise the
			// DAO search runs with the store id and the label name.
			if (!StringUtils2.isBlank(gcId)) {
				goodsList = GoodsCenterManager.getInstance()
						.filterByCategory(gcId);
				return goodsList;
			}
			goodsList = GoodsDao.getInstance().searchGoods(getStoreId(),
					labelName);
			return goodsList;
		}

		@Override
		protected void onPostExecute(List<GoodsBean2> result) {
			// A null or empty result goes to the else branch.
			if (result != null && result.size() > 0) {
				// The default sort runs before the filter, and the filter keeps element order, so
				// inStockGoods starts in the same default order. Any nonzero storage, negative
				// included, counts as in stock.
				sortByDefault(result);
				sortLayout.setVisibility(View.VISIBLE);
				listAdapter.setGoodsList(result);
				listAdapter.notifyDataSetChanged();
				inStockGoods = new ArrayList<GoodsBean2>();
				for (GoodsBean2 goodsBean : goodsList) {
					if (goodsBean.storage != 0) {
						inStockGoods.add(goodsBean);
					}
				}
				// The count starts from inStockGoods because inStockOnly starts true.
				goodsCountView.setText(MessageFormat.format(
						getString(R.string.gong_jianshangpin),
						inStockGoods.size()));
				// Because inStockOnly is true here, this replaces the full list just given to
				// listAdapter with the in-stock subset.
				refreshGoodsView(gridMode);
			} else {
				// The sort bar stays hidden, and the toast message is formatted with the label
				// name.
				sortLayout.setVisibility(View.GONE);
				Toast.makeText(
						context,
						MessageFormat.format(
								getString(R.string.myzdyxgdsp),
								labelName), Toast.LENGTH_SHORT).show();
			}

			super.onPostExecute(result);
		}
	}

	/**
	 * Sales volume is salesVol plus salesBase; for example, 10 + 5 = 15 sorts ahead of 3 + 8 = 11,
	 * highest first.
	 */
	public class DescSumComparator implements Comparator<GoodsBean2> {

		@Override
		public int compare(GoodsBean2 lhs, GoodsBean2 rhs) {
			return Double.valueOf(rhs.salesVol + rhs.salesBase).compareTo(
					Double.valueOf(lhs.salesVol + lhs.salesBase));
		}
	}

	public class AscSumComparator implements Comparator<GoodsBean2> {

		@Override
		public int compare(GoodsBean2 lhs, GoodsBean2 rhs) {
			return Double.valueOf(lhs.salesVol + lhs.salesBase).compareTo(
					Double.valueOf(rhs.salesVol + rhs.salesBase));
		}
	}

	/**
	 * Orders by getEffectivePrice, highest first; the ascending comparator below swaps the
	 * operands.
	 */
	public class DescPriceComparator implements Comparator<GoodsBean2> {

		@Override
		public int compare(GoodsBean2 lhs, GoodsBean2 rhs) {
			return Double.valueOf(rhs.getEffectivePrice()).compareTo(
					Double.valueOf(lhs.getEffectivePrice()));
		}
	}

	public class AscPriceComparator implements Comparator<GoodsBean2> {

		@Override
		public int compare(GoodsBean2 lhs, GoodsBean2 rhs) {
			return Double.valueOf(lhs.getEffectivePrice()).compareTo(
					Double.valueOf(rhs.getEffectivePrice()));
		}
	}

	public class CartInfoTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... arg0) {
			// Packs both values as "count/price", for example "3/25.5", which onPostExecute splits
			// on "/".
			return ShopCartManager.getInstance().getTotalNum() + "/"
					+ ShopCartManager.getInstance().getTotalPrice();
		}

		@Override
		protected void onPostExecute(String result) {
			if (!StringUtils2.isBlank(result)) {
				String info[] = result.split("/");
					cartLayout.setVisibility(View.VISIBLE);
					// Counts above 99 show "..." (for example, 120); a count of 5 is shown through
					// formatNumericString. The price part is shown as it is.
					if (!StringUtils2.isBlank(info[0])
							&& Float.parseFloat(info[0]) > 99) {
						cartCountView.setText("...");
					} else {
						cartCountView.setText(StringUtils2.formatNumericString(info[0]));
					}
					totalPriceView.setText(info[1]);
			} else {
				cartCountView.setText("0");
				totalPriceView.setText("0.0");
				cartLayout.setVisibility(View.GONE);
			}

			super.onPostExecute(result);
		}

	}

	public void sortByDefault(List<GoodsBean2> goods) {
		Collections.sort(goods, new StockFirstComparator());
	}

	/**
	 * Goods with a nonzero top come first, with the larger top first; for example, top 5 precedes
	 * top 2, and top 3 precedes top 0. When both tops are 0, the larger sortOrder comes first (7
	 * before 4). Equal nonzero tops compare as 0 and are not ordered by sortOrder.
	 */
	public class StockFirstComparator implements Comparator<GoodsBean2> {
		@Override
		public int compare(GoodsBean2 lhs, GoodsBean2 rhs) {
			double gap = 0;
			if (lhs.top != 0 && rhs.top != 0) {
				gap = rhs.top - lhs.top;
				if (gap > 0) {
					return 1;
				}
				if (gap < 0) {
					return -1;
				}
			}

			if (lhs.top == 0 && rhs.top != 0) {
				return 1;
			}
			if (lhs.top != 0 && rhs.top == 0) {
				return -1;
			}
			if (lhs.top == 0 && rhs.top == 0) {// top均为0时按照排序编号由大到小排列
				// gap is only set here or in the first block, so with equal nonzero tops it stays
				// 0.
				gap = rhs.sortOrder - lhs.sortOrder;
			}
			if (gap > 0) {
				return 1;
			}
			if (gap < 0) {
				return -1;
			}
			return 0;
		}
	}

	/**
	 * Sorts the given list in place and returns the same instance. Modes 3 and 6 both restore the
	 * default order, and any other value leaves the list untouched.
	 */
	public List<GoodsBean2> sortGoods(int sortMode, List<GoodsBean2> goods) {
		switch (sortMode) {
		case 1:
			Collections.sort(goods, new AscSumComparator());
			break;
		case 2:
			Collections.sort(goods, new DescSumComparator());
			break;
		case 3:
			sortByDefault(goods);
			break;
		case 4:
			Collections.sort(goods, new DescPriceComparator());
			break;
		case 5:
			Collections.sort(goods, new AscPriceComparator());
			break;
		case 6:
			sortByDefault(goods);
			break;
		}
		return goods;
	}

	/**
	 * The parameter hides the field of the same name; each caller passes the field.
	 */
	private void refreshGoodsView(boolean gridMode) {
		if (gridMode) {
			if (inStockOnly) {
				gridAdapter.setGoods(inStockGoods);
			} else {
				gridAdapter.setGoods(goodsList);
			}
			gridAdapter.notifyDataSetChanged();
		} else {
			if (inStockOnly) {
				listAdapter.setGoodsList(inStockGoods);
			} else {
				listAdapter.setGoodsList(goodsList);
			}
			listAdapter.notifyDataSetChanged();
		}
	}

}
