/*
 * Shows the user's collected goods for the current store, loaded from the local database, with a
 * cart summary bar, switchable list and grid views, an in-stock-only filter and sorting by sales
 * or price. A broadcast receiver and onResume trigger refreshData, which runs two background
 * tasks: one rebuilds the cart count and total, the other fetches the collected goods and splits
 * out the in-stock ones. The full list, the in-stock list, the filter flag, the view mode and the
 * last sort mode are shared fields. Every click handler and load result feeds them into
 * refreshAdapter, which fills whichever adapter is visible.
 */
package com.obnovia.xunxin.cnt.qqcg.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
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
import com.obnovia.xunxin.cnt.qqcg.util.Utils;
import com.obnovia.xunxin.cnt.qqcg.view.BaseSearchActivity;
import com.obnovia.xunxin.cnt.qqcg.view.SecondTitleBar;

import app.bean.GoodsBean2;
import app.session.AccountManager2;
import app.store.dao.GoodsDao;
import app.util.StringUtils2;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GoodsCollectActivity extends BaseSearchActivity {
    // 增加销量/ 升序 /降序 排序
    protected int salesSortState = 0;               //排序状态  0未排序 1降序 2升序
    /**
     * The two sort bars cycle independently. Sales goes 0 → descending (state 1) → ascending
     * (state 2) → rank order (state 0). Price goes 1 → ascending (state 0) → descending (state 2)
     * → rank order (state 1). Clicking either bar resets the other to its unsorted value.
     */
    protected int priceSortState = 1;                   //排序状态  0升序 1未排序 2降序
    private LinearLayout sortLayout, emptyLayout, noDataLayout;
    private LinearLayout salesSortLayout, priceSortLayout;
    private ImageView salesSortIcon, priceSortIcon, viewToggleIcon;
    private TextView onlyStockText, goodsCountText;
    private GridView gridView;
    private ListView listView;
    private GoodsGridAdapter gridAdapter;
    private GoodsListAdapter listAdapter;
    private Context context;
    private RelativeLayout shopCartLayout,shopCartButton;
    private TextView shopNumText, allPriceText;
    private View loadingLayout;
    /**
     * Registered in onCreate and unregistered in onDestroy, so it only receives broadcasts while
     * this activity exists.
     */
    private Receiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.goods_collect_activity);
        // Looked up before setupViews runs, because setupViews hands this view to the list adapter
        // as its loading indicator.
        loadingLayout = findViewById(R.id.loading_layout);
        // Must be assigned before setupTitleBar and setupViews, which build views and adapters
        // from this context.
        context = this;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter
                .addAction("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshCollectGoods");
        receiver = new Receiver();
        context.registerReceiver(receiver, intentFilter);
        setupTitleBar();
        setupViews();
        // Starts the cart-total task and the goods task. They run independently, and either may
        // finish first.
        refreshData();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate.
        context.unregisterReceiver(receiver);

        super.onDestroy();
    }

    @Override
    public void onResume() {
        // When syncGoodsNum returns true, the list adapter is redrawn at once and then both the
        // cart total and the goods are reloaded.
        if (ShopCartManager.getInstance().syncGoodsNum(goodsList)) {
            listAdapter.notifyDataSetChanged();
            refreshData();
        }
        super.onResume();
    }

    /**
     * Inner class, so refreshData runs against this activity's fields on the main thread when the
     * refresh broadcast arrives.
     */
    public class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only the collect-refresh action is acted on; that is also the only action the filter
            // in onCreate admits.
            if (action.equals("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshCollectGoods")) {
                refreshData();
            }
        }

    }

    /**
     * 标题栏
     */
    private void setupTitleBar() {
        SecondTitleBar titleBar = getTitleBar();
        // The title is drawn in white via Color.rgb(255, 255, 255).
        titleBar.setTitle(getString(R.string.wdscj), Color.rgb(255, 255, 255));
        // 返回键
        titleBar.setLeftButton(R.drawable.back_btn, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // 网格/列表
        viewToggleIcon = new ImageView(context);
        // The icon shows the mode a click switches to: the grid icon while the list is visible,
        // and the list icon while the grid is visible.
        viewToggleIcon.setImageResource(R.drawable.grid_view_icon);
        titleBar.addRightContainerView(viewToggleIcon);
        viewToggleIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching views swaps visibility and loads the newly visible adapter from the
                // list matching showInStockOnly. refreshAdapter only updates the visible adapter,
                // so the hidden one may hold stale data until this handler runs.
                if (gridMode) {
                    gridView.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    if (showInStockOnly) {
                        listAdapter.setGoodsList(inStockGoods);
                        listAdapter.notifyDataSetChanged();
                    } else {
                        listAdapter.setGoodsList(goodsList);
                        listAdapter.notifyDataSetChanged();
                    }
                    gridMode = false;
                    viewToggleIcon.setImageResource(R.drawable.grid_view_icon);
                } else {
                    listView.setVisibility(View.GONE);
                    gridView.setVisibility(View.VISIBLE);
                    if (showInStockOnly) {
                        gridAdapter.setGoods(inStockGoods);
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

    // 控件初始化
    private void setupViews() {
        // 初始化价格符号
        ((TextView) findViewById(R.id.price_img)).setText(AccountManager2
                .getInstance().getCurrencySymbol());
        // 列表无数据状态
        sortLayout = (LinearLayout) findViewById(R.id.ll_sort);
        emptyLayout = (LinearLayout) findViewById(R.id.ll_empty);
        noDataLayout = (LinearLayout) findViewById(R.id.nodata_ly);
        // 购物车
        shopCartLayout = (RelativeLayout) findViewById(R.id.shop_cart);
        shopNumText = (TextView) findViewById(R.id.shop_num);
        allPriceText = (TextView) findViewById(R.id.all_price);
        shopCartButton=(RelativeLayout) findViewById(R.id.shop_cart_bt);
        // Asks the main activity's singleton to switch to its cart tab, then closes this screen so
        // the cart is what the user sees.
        shopCartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.getInstance().switchToCartTab();
                finish();
            }
        });
        // GridView
        gridView = (GridView) findViewById(R.id.gridview);
        gridAdapter = new GoodsGridAdapter(context);
        gridView.setAdapter(gridAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position,
                                    long id) {
                Bundle bundle = new Bundle();
                // Grid taps open the detail screen for any item, with no goodsState check. List
                // taps do perform that check.
                GoodsBean2 goods = (GoodsBean2) gridAdapter.getItem(position);
                bundle.putSerializable("goodsBean", goods);
                Intent intent = newStoreIntent();
                intent.putExtras(bundle);
                intent.setClass(context, GoodsDetailActivity.class);
                context.startActivity(intent);
            }
        });

        // ListView
        listView = (ListView) findViewById(R.id.listview);
        // The store id from the base activity and the "collect" tag are passed to the list
        // adapter. The adapter is also bound to the cart bar and the loading view.
        listAdapter = new GoodsListAdapter(getStoreId(), context, "collect");
        listAdapter.setLoadingView(loadingLayout);
        listAdapter.bindCartLayout(shopCartLayout);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v,
                                    int position, long id) {
                // An item with goodsState 0 only shows a toast; any other state opens
                // GoodsDetailActivity with the bean serialized under "goodsBean".
                if (((GoodsBean2) listAdapter.getItem(position)).goodsState == 0) {
                    Toast.makeText(context, R.string.gspyxj,
                            Toast.LENGTH_SHORT).show();
                } else {
                    Bundle bundle = new Bundle();
                    GoodsBean2 goods = (GoodsBean2) listAdapter
                            .getItem(position);
                    bundle.putSerializable("goodsBean", goods);
                    Intent intent = newStoreIntent();
                    intent.putExtras(bundle);
                    intent.setClass(context, GoodsDetailActivity.class);
                    context.startActivity(intent);
                }
            }
        });
        /**
         *
         * 排序栏事件
         */
        salesSortIcon = (ImageView) findViewById(R.id.num_up_down_icon);
        priceSortIcon = (ImageView) findViewById(R.id.price_up_down_icon);
        goodsCountText = (TextView) findViewById(R.id.tv_goods_number);
        onlyStockText = (TextView) findViewById(R.id.tv_only_show_has_storage);
        // 仅显示有库存
        onlyStockText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-applies the last chosen order to both lists before the filter flips,
                // because the sort bars only sort whichever list was showing at the time.
                sortByMode(sortMode, goodsList);
                sortByMode(sortMode, inStockGoods);
                // Flips the filter and shows the size of the list that will now be visible. For
                // example, with 8 collected goods of which 5 are in stock, turning the filter on
                // shows 5 and turning it off shows 8.
                if (showInStockOnly) {
                    onlyStockText.setTextColor(Color.BLACK);
                    showInStockOnly = false;
                    goodsCountText.setText(MessageFormat.format(
                            getString(R.string.gong_jianshangpin),
                            goodsList.size()));
                } else {
                    goodsCountText.setText(MessageFormat.format(
                            getString(R.string.gong_jianshangpin),
                            inStockGoods.size()));
                    onlyStockText.setTextColor(Color.RED);
                    showInStockOnly = true;
                }
                // Visibility of the view-toggle icon depends on the full list, not the in-stock
                // list, so it stays visible when every collected item is out of stock.
                if (goodsList.size() != 0) {
                    viewToggleIcon.setVisibility(View.VISIBLE);
                } else {
                    viewToggleIcon.setVisibility(View.GONE);
                }
                refreshAdapter(gridMode);
            }
        });
        // 销量正序/降序排序
        salesSortLayout = (LinearLayout) findViewById(R.id.ll_sales_number_sort);
        salesSortLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both views are scrolled to the top, since either may be the visible one.
                gridView.smoothScrollToPosition(0);
                listView.smoothScrollToPosition(0);
                // Only the list currently shown is sorted. sortMode records the choice (1 sales
                // ascending, 2 sales descending, 3 rank), so the stock toggle can reapply it to
                // both lists later.
                switch (salesSortState) {
                    case 1:
                        // 排序
                        if (showInStockOnly) {
                            Collections.sort(inStockGoods,
                                    new TotalPriceAscComparator());
                        } else {
                            Collections.sort(goodsList,
                                    new TotalPriceAscComparator());
                        }
                        salesSortState = 2;
                        salesSortIcon.setImageResource(R.drawable.asc_sort_mark);
                        sortMode = 1;
                        break;
                    case 0:
                        if (showInStockOnly) {
                            Collections.sort(inStockGoods,
                                    new TotalPriceDescComparator());
                        } else {
                            Collections.sort(goodsList,
                                    new TotalPriceDescComparator());
                        }
                        salesSortState = 1;
                        salesSortIcon
                                .setImageResource(R.drawable.desc_sort_mark);
                        sortMode = 2;
                        break;
                    default:
                        // 恢复初始状态
                        if (showInStockOnly) {
                            sortByRank(inStockGoods);
                        } else {
                            sortByRank(goodsList);
                        }

                        salesSortState = 0;
                        salesSortIcon
                                .setImageResource(R.drawable.normal_sort_mark);
                        sortMode = 3;
                        break;
                }
                //重置另一个排序
                priceSortState = 1;
                priceSortIcon.setImageResource(R.drawable.normal_sort_mark);
                // Pushes the re-sorted list into whichever adapter matches gridMode.
                refreshAdapter(gridMode);
            }
        });
        //价格正序/降序排序
        priceSortLayout = (LinearLayout) findViewById(R.id.ll_price_sort);
        priceSortLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gridView.smoothScrollToPosition(0);
                listView.smoothScrollToPosition(0);
                // Same scheme as the sales bar. Price ascending is recorded as sortMode 5,
                // descending as 4, and rank order as 6.
                switch (priceSortState) {
                    case 0:
                        // 排序
                        if (showInStockOnly) {
                            Collections.sort(inStockGoods,
                                    new ValueDescComparator());
                        } else {
                            Collections.sort(goodsList,
                                    new ValueDescComparator());
                        }
                        priceSortState = 2;
                        priceSortIcon
                                .setImageResource(R.drawable.desc_sort_mark);
                        sortMode = 4;
                        break;
                    case 1:
                        if (showInStockOnly) {
                            Collections.sort(inStockGoods,
                                    new ValueAscComparator());
                        } else {
                            Collections.sort(goodsList,
                                    new ValueAscComparator());
                        }
                        priceSortState = 0;
                        priceSortIcon.setImageResource(R.drawable.asc_sort_mark);
                        sortMode = 5;
                        break;

                    default:
                        if (showInStockOnly) {
                            sortByRank(inStockGoods);
                        } else {
                            sortByRank(goodsList);
                        }

                        priceSortState = 1;
                        priceSortIcon
                                .setImageResource(R.drawable.normal_sort_mark);
                        sortMode = 6;
                        break;
                }
                //重置另一个排序
                salesSortState = 0;
                salesSortIcon
                        .setImageResource(R.drawable.normal_sort_mark);
                refreshAdapter(gridMode);
            }
        });
    }

    /**
     * Null until the first LoadGoodsTask finishes. After each load it holds the goods in the order
     * fetchAllCollectGoods returned them.
     */
    private List<GoodsBean2> goodsList;
    /**
     * Holds the same bean objects as goodsList, restricted to those whose storage is non-zero. It
     * is rebuilt on every load.
     */
    protected ArrayList<GoodsBean2> inStockGoods;
    /**
     * The screen starts in list mode with only in-stock goods shown, matching the list adapter
     * being filled from inStockGoods after the first load.
     */
    protected boolean showInStockOnly = true;
    /**
     * False means the list view is the active one. refreshAdapter and the toggle icon both read
     * this flag to choose an adapter.
     */
    boolean gridMode = false;
    /**
     * -1 means no sort has been chosen yet. sortByMode leaves the list untouched for it, and for
     * any value outside 1–6.
     */
    protected int sortMode = -1;
    /**
     * 加载本地数据库信息
     */
    private void loadGoods() {
        // The "" argument is not read by doInBackground.
        new LoadGoodsTask().execute("");
    }

    /**
     * 刷新购物车合计和收藏商品
     */
    private void refreshData() {
        // Calling this again while earlier tasks are running starts new tasks. Each task writes
        // its results to the shared fields when its onPostExecute runs.
        new LoadCartTotalTask().execute("");
        loadGoods();
    }

    /**
     * 加载Goods列表
     *
     */
    public class LoadGoodsTask extends
            AsyncTask<String, String, List<GoodsBean2>> {
        /**
         * Carries the in-stock subset from the background thread to onPostExecute. The activity
         * fields are assigned only on the main thread.
         */
        private ArrayList<GoodsBean2> loadedInStock;

        @Override
        protected List<GoodsBean2> doInBackground(String... params) {
            // 从数据库加载
            List<GoodsBean2> loaded = GoodsDao.getInstance().fetchAllCollectGoods(
                    getStoreId());
            ArrayList<GoodsBean2> inStock = new ArrayList<GoodsBean2>();
            for (GoodsBean2 goodsBean : loaded) {
                // Any non-zero storage counts as in stock, including negative values.
                if (goodsBean.storage != 0) {
                    inStock.add(goodsBean);
                }
            }
            loadedInStock = inStock;
            return loaded;
        }

        @Override
        protected void onPostExecute(List<GoodsBean2> goods) {
            // The lists are replaced wholesale. A sort chosen earlier is not reapplied here, so
            // the freshly loaded order is shown until the user sorts or toggles the filter.
            goodsList = goods;
            inStockGoods = loadedInStock;
            if (goods != null && goods.size() > 0) {
                sortLayout.setVisibility(View.VISIBLE);
            } else {
                sortLayout.setVisibility(View.GONE);
                Toast.makeText(context, R.string.myscrhsp, Toast.LENGTH_SHORT)
                        .show();
            }
            // The count follows the active filter, matching the list that refreshAdapter shows
            // next.
            goodsCountText.setText(MessageFormat.format(
                    getString(R.string.gong_jianshangpin),
                    showInStockOnly ? inStockGoods.size() : goodsList.size()));
            Utils.emptyShow(context, noDataLayout, emptyLayout, goods.size());
            // Each load fills the visible adapter from the list matching the in-stock filter,
            // and the goods count above it uses that list's size too.
            refreshAdapter(gridMode);
            super.onPostExecute(goods);
        }
    }

    /**
     * Builds the cart count and total off the main thread as one "count/price" string, then splits
     * it again on the main thread.
     */
    public class LoadCartTotalTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            // For example, 3 items totalling 45.5 yield "3/45.5", which is split into "3" for the
            // badge and "45.5" for the total.
            return ShopCartManager.getInstance().getTotalNum() + "/"
                    + ShopCartManager.getInstance().getTotalPrice();
        }

        @Override
        protected void onPostExecute(String num_price) {
            if (!StringUtils2.isEmptyOrNull(num_price)) {
                String[] str_arr = num_price.split("/");
                shopCartLayout.setVisibility(View.VISIBLE);
                if (!StringUtils2.isEmptyOrNull(str_arr[0])
                        && Float.parseFloat(str_arr[0]) > 99) {
                    shopNumText.setText("...");
                } else {
                    shopNumText.setText(StringUtils2
                            .formatNumericString(str_arr[0]));
                }
                // The total is displayed as the raw text after the slash.
                allPriceText.setText(str_arr[1]);
            } else {
                shopNumText.setText("0");
                allPriceText.setText("0.0");
                shopCartLayout.setVisibility(View.GONE);
            }
            super.onPostExecute(num_price);
        }
    }

    /**
     * Sorts the given list in place and returns that same list. Modes 3 and 6 both restore rank
     * order; they differ only in which bar set them.
     */
    public List<GoodsBean2> sortByMode(int sortMode, List<GoodsBean2> goodsInfoList) {
        switch (sortMode) {
            case 1:
                Collections.sort(goodsInfoList, new TotalPriceAscComparator());
                break;
            case 2:
                Collections.sort(goodsInfoList, new TotalPriceDescComparator());
                break;
            case 3:
                sortByRank(goodsInfoList);
                break;
            case 4:
                Collections.sort(goodsInfoList, new ValueDescComparator());
                break;
            case 5:
                Collections.sort(goodsInfoList, new ValueAscComparator());
                break;
            case 6:
                sortByRank(goodsInfoList);
                break;
            default:
                break;
        }
        return goodsInfoList;
    }

    // 2. 生成默认排序的比较器
    public class RankComparator implements Comparator<GoodsBean2> {
        /**
         * Pinned items (top != 0) come before unpinned ones, and among pinned items a larger top
         * comes first. For example, tops 5, 0 and 3 sort as 5, 3, 0. Unpinned items are then
         * ordered by sortOrder, largest first.
         */
        public int compare(GoodsBean2 object1, GoodsBean2 object2) {
            // 比较 首先看置顶，置顶比未置顶的要靠前 按置顶从大到小排列
            // 其次比较sortOrder
            if (object1.top != 0 && object2.top != 0) {
                return object2.top == object1.top ? 0 : (object2.top > object1.top ? 1 : -1);
            } else if (object1.top == 0 && object2.top != 0) {
                return 1;
            } else if (object1.top != 0 && object2.top == 0) {
                return -1;
            }
            // Reached only when both tops are zero, since every other top combination returned
            // above.
            if (object1.top == 0 && object2.top == 0) {
                return object2.sortOrder == object1.sortOrder ? 0
                        : (object2.sortOrder > object1.sortOrder ? 1 : -1);
            }
            return 0;
        }
    }

    public void sortByRank(List<GoodsBean2> mGoodsList) {
        // Collections.sort is stable, so items with equal top (both pinned) or equal sortOrder
        // keep their current relative order.
        Collections.sort(mGoodsList, new RankComparator());
    }

    // 3. 正序和逆序对应的基于销量排序的比较器
    public class TotalPriceDescComparator implements Comparator<GoodsBean2> {
        /**
         * The key is salesVol plus salesBase, so an item with 10 sold and a base of 5 (key 15)
         * sorts ahead of one with key 12 in this descending order.
         */
        public int compare(GoodsBean2 object1, GoodsBean2 object2) {
            // 比较
            return Double.valueOf(object2.salesVol + object2.salesBase)
                    .compareTo(Double.valueOf(object1.salesVol
                            + object1.salesBase));
        }

    }

    public class TotalPriceAscComparator implements Comparator<GoodsBean2> {
        /**
         * Same key as the descending comparator with the operands swapped, so key 12 comes before
         * key 15.
         */
        public int compare(GoodsBean2 object1, GoodsBean2 object2) {
            // 比较
            return Double.valueOf(object1.salesVol + object1.salesBase)
                    .compareTo(Double.valueOf(object2.salesVol
                            + object2.salesBase));
        }
    }

    // 4. 正序和逆序对应的基于价格排序的比较器 降序
    public class ValueDescComparator implements Comparator<GoodsBean2> {
        public int compare(GoodsBean2 object1, GoodsBean2 object2) {
            // Orders by getEffectivePrice, highest first. Boxing to Double makes compareTo give a
            // consistent total order.
            return Double.valueOf(object2.getEffectivePrice()).compareTo(
                    Double.valueOf(object1.getEffectivePrice()));
        }

    }

    public class ValueAscComparator implements Comparator<GoodsBean2> {
        public int compare(GoodsBean2 object1, GoodsBean2 object2) {
            // The ascending counterpart: the lowest effective price comes first.
            return Double.valueOf(object1.getEffectivePrice()).compareTo(
                    Double.valueOf(object2.getEffectivePrice()));
        }
    }

    /**
     * Only the adapter for the given mode receives data. The list chosen is inStockGoods or
     * goodsList according to showInStockOnly, and that list object is handed over, not a copy made
     * here.
     */
    private void refreshAdapter(boolean mode) {
        if (mode) {
            if (showInStockOnly) {
                gridAdapter.setGoods(inStockGoods);
            } else {
                gridAdapter.setGoods(goodsList);
            }
            gridAdapter.notifyDataSetChanged();
        } else {
            if (showInStockOnly) {
                listAdapter.setGoodsList(inStockGoods);
            } else {
                listAdapter.setGoodsList(goodsList);
            }
            listAdapter.notifyDataSetChanged();
        }
    }

}
