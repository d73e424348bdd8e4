/*
 * Shows one store's goods, newest first, as a list or a grid, with an in-stock filter, sales and
 * price sort toggles, and a cart summary bar. LoadGoodsTask reads the goods from GoodsDao off the
 * UI thread and sorts them by onShelfTime. goodsList then points at that same list, and
 * inStockGoods is built from the entries with nonzero storage. Click handlers sort whichever list
 * inStockOnly selects, record the choice in sortMode, and push that list into the visible adapter
 * through refreshAdapter. CartSummaryTask formats ShopCartManager totals into the cart bar, and
 * RefreshHandler redraws the list every second until onDestroy.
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
import java.util.Vector;

/**
 * 新品推荐
 */
public class SalesNewGoodsActivity extends BaseSearchActivity {

    /**
     * The only message code RefreshHandler acts on; onDestroy removes pending ones of this code,
     * which ends the self-reposting loop.
     */
    protected static final int MSG_REFRESH_LIST = 0;
    /**
     * Starts as an empty list from initViews, so handlers that run before loading see an empty
     * list rather than null. After LoadGoodsTask it is the same object as allGoodsList, so sorting
     * one reorders the other.
     */
    private List<GoodsBean2> goodsList;
    private List<GoodsBean2> allGoodsList;
    private GoodsListAdapter listAdapter;
    private Context context;
    private RelativeLayout cartLayout;
    private TextView cartCountText;
    private TextView cartTotalText;
    private ListView listView;
    private GridView gridView;
    private GoodsGridAdapter gridAdapter;
    private ImageView gridToggleIcon;
    private LinearLayout priceSortLayout;
    private LinearLayout salesNumberSortLayout;

    private ImageView numSortIcon;
    private ImageView priceSortIcon;
    // 销量排序状态：0 默认，1 降序，2 升序
    protected int numSortState = 0;
    // 价格排序状态：1 默认，0 升序，2 降序
    protected int priceSortState = 1;
    /**
     * Built fresh in LoadGoodsTask.onPostExecute from the same bean objects as goodsList. Sorting
     * it does not reorder goodsList, so the two lists can hold different orders.
     */
    protected ArrayList<GoodsBean2> inStockGoods; // 有库存的商品
    /**
     * The handler holds the activity only through a weak reference, so a queued message does not
     * keep a finished activity reachable.
     */
    private RefreshHandler handler = new RefreshHandler(this);
    private LinearLayout sortLayout;
    private TextView goodsNumberText;
    private TextView inStockFilterText; // 有货/全部
    /**
     * Starts true to match LoadGoodsTask, which first shows inStockGoods.
     */
    protected boolean inStockOnly = true;
    private RelativeLayout cartButton;
    /**
     * False means the ListView is visible; the title-bar icon flips it, and sort and filter clicks
     * pass it to refreshAdapter.
     */
    boolean gridMode = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sales_new_goods_activity);
        // context must be set before initTitleBar, which builds the grid toggle ImageView from it,
        // and before initViews, which builds both adapters with it.
        context = this;
        initTitleBar();
        initViews();
        // Loading comes last because both tasks' onPostExecute write to views and adapters that
        // initViews looks up.
        loadData();
    }

    @Override
    protected void onDestroy() {
        // Without this, the refresh loop keeps re-posting itself for as long as the weak reference
        // still resolves.
        handler.removeMessages(MSG_REFRESH_LIST);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the screen explicitly and still passes the event on to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    // 同步购物车中的商品数量
    @Override
    public void onResume() {
        // goodsList is non-null once initViews has run. The list is redrawn and the totals
        // recomputed only when syncGoodsNum returns true.
        if (goodsList != null) {
            if (ShopCartManager.getInstance().syncGoodsNum(goodsList)) {
                listAdapter.notifyDataSetChanged();
                new CartSummaryTask().execute("");
            }
        }
        super.onResume();
    }

    /**
     * sortMode codes: 1 sales ascending, 2 sales descending, 3 default after a sales click, 4
     * price descending, 5 price ascending, 6 default after a price click. The initial -1 matches
     * no case in sortBy, so it leaves lists untouched.
     */
    protected int sortMode = -1;
    private void initViews() {
        sortLayout = (LinearLayout) findViewById(R.id.ll_sort);
        cartLayout = (RelativeLayout) findViewById(R.id.shop_cart);
        cartCountText = (TextView) findViewById(R.id.shop_num);
        cartTotalText = (TextView) findViewById(R.id.all_price);
        TextView moneySymbol = (TextView) findViewById(R.id.price_img);
        moneySymbol.setText(AccountManager2.getInstance().getCurrencySymbol());
        cartButton = (RelativeLayout) findViewById(R.id.shop_cart_bt);
        cartButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The button does nothing while the count reads "0". Otherwise it switches
                // MainActivity to its cart tab when an instance exists and finishes this screen in
                // either case. A count above 99 reads "...", which still passes this check.
                if (!cartCountText.getText().toString().equalsIgnoreCase("0")) {
                    if (MainActivity.getInstance() != null) {
                        MainActivity.getInstance().switchToCartTab();
                    }
                    finish();
                }
            }
        });
        goodsList = new ArrayList<GoodsBean2>();
        allGoodsList = new ArrayList<GoodsBean2>();
        // 网格模型
        gridView = (GridView) findViewById(R.id.gridview);
        gridAdapter = new GoodsGridAdapter(context);
        gridView.setAdapter(gridAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                Bundle bundle = new Bundle();
                // The tapped bean goes to GoodsDetailActivity whole, as a Serializable extra under
                // "goodsBean", on an intent started from newStoreIntent.
                bundle.putSerializable("goodsBean", (GoodsBean2) gridAdapter.getItem(position));
                final Intent intent = newStoreIntent();
                intent.putExtras(bundle);
                intent.setClass(context, GoodsDetailActivity.class);
                context.startActivity(intent);
            }
        });

        listView = (ListView) findViewById(R.id.sales_list);
        listAdapter = new GoodsListAdapter(getStoreId(), context, "grap");
        listAdapter.bindCartLayout(cartLayout);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("goodsBean", (GoodsBean2) listAdapter.getItem(position));
                final Intent intent = newStoreIntent();
                intent.putExtras(bundle);
                intent.setClass(context, GoodsDetailActivity.class);
                context.startActivity(intent);
            }
        });

        // Starts the once-per-second list refresh. The handler posts MSG_REFRESH_LIST again each
        // time it runs.
        handler.sendEmptyMessageDelayed(MSG_REFRESH_LIST, 1 * 1000);

        numSortIcon = (ImageView) findViewById(R.id.num_up_down_icon);
        priceSortIcon = (ImageView) findViewById(R.id.price_up_down_icon);
        goodsNumberText = (TextView) findViewById(R.id.tv_goods_number);
        inStockFilterText = (TextView) findViewById(R.id.tv_only_show_has_storage);
        inStockFilterText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Sort clicks only sort the list that is showing, so the hidden list may still be
                // in load order. Re-applying sortMode here brings goodsList up to date before it
                // is shown. For example, after a price-ascending click with in-stock only,
                // goodsList is still newest first until this call applies ValueAscComparator.
                sortBy(sortMode, goodsList);
                // Black text means all goods are shown, red means in-stock only; the count label
                // follows the list being switched to.
                if (inStockOnly) {
                    inStockFilterText.setTextColor(Color.BLACK);
                    inStockOnly = false;
                    goodsNumberText.setText(MessageFormat.format(getString(R.string.gong_jianshangpin), goodsList.size()));
                } else {
                    if (inStockGoods != null) {
                        // The null check covers a click that comes before LoadGoodsTask has built
                        // the in-stock list.
                        sortBy(sortMode, inStockGoods);
                        goodsNumberText.setText(MessageFormat.format(getString(R.string.gong_jianshangpin), inStockGoods.size()));
                    }
                    inStockFilterText.setTextColor(Color.RED);
                    inStockOnly = true;
                }
                // The test uses goodsList, the full list, so the icon stays visible whenever
                // anything was loaded, even if no item is in stock.
                if (goodsList.size() != 0) {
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
                // Clicks cycle the state 0 to 1 (descending), then to 2 (ascending), then back to
                // 0 (default order). Only the step into ascending scrolls both views back to the
                // top.
                if (numSortState == 1) {
                    gridView.smoothScrollToPosition(0);
                    listView.smoothScrollToPosition(0);
                    // 升序排列
                    if (inStockOnly) {
                        Collections.sort(inStockGoods, new TotalAscComparator());
                    } else {
                        Collections.sort(goodsList, new TotalAscComparator());
                    }
                    numSortState = 2;
                    numSortIcon.setImageResource(R.drawable.asc_sort_mark);
                    sortMode = 1;
                } else if (numSortState == 0) {
                    // 降序排列
                    if (inStockOnly) {
                        Collections.sort(inStockGoods, new TotalDescComparator());
                    } else {
                        Collections.sort(goodsList, new TotalDescComparator());
                    }
                    numSortState = 1;
                    numSortIcon.setImageResource(R.drawable.desc_sort_mark);
                    sortMode = 2;
                } else {
                    // 默认排列
                    if (inStockOnly) {
                        sortByDefault(inStockGoods);
                    } else {
                        sortByDefault(goodsList);
                    }
                    numSortState = 0;
                    numSortIcon.setImageResource(R.drawable.normal_sort_mark);
                    sortMode = 3;
                }
                // A sales choice resets the price toggle and its icon, so only one sort shows as
                // active.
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
                listView.smoothScrollToPosition(0);
                // Clicks cycle the state 1 to 0 (ascending), then to 2 (descending), then back to
                // 1 (default order). Each click scrolls both views to the top first.
                if (priceSortState == 0) {
                    if (inStockOnly) {
                        Collections.sort(inStockGoods, new ValueDescComparator());
                    } else {
                        Collections.sort(goodsList, new ValueDescComparator());
                    }
                    priceSortState = 2;
                    priceSortIcon.setImageResource(R.drawable.desc_sort_mark);
                    sortMode = 4;
                } else if (priceSortState == 1) {
                    if (inStockOnly) {
                        Collections.sort(inStockGoods, new ValueAscComparator());
                    } else {
                        Collections.sort(goodsList, new ValueAscComparator());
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
                // A price choice resets the sales toggle and its icon in the same way.
                numSortState = 0;
                numSortIcon.setImageResource(R.drawable.normal_sort_mark);
                refreshAdapter(gridMode);
            }
        });
    }

    private void loadData() {
        // The two tasks run independently and update separate views, so the order in which they
        // finish does not matter.
        new LoadGoodsTask().execute("");
        new CartSummaryTask().execute("");
    }

    private void initTitleBar() {
        SecondTitleBar titleBar = this.getTitleBar();
        titleBar.setTitle(getString(R.string.xinpintuijian), Color.rgb(0xff, 0xff, 0xff));
        titleBar.setLeftButton(R.drawable.back_btn, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // The icon is built in code and added to the title bar. It shows the mode a tap switches
        // to: the grid icon while the list is visible, the list icon while the grid is visible.
        gridToggleIcon = new ImageView(context);
        gridToggleIcon.setImageResource(R.drawable.grid_view_icon);
        titleBar.addRightView(gridToggleIcon);
        gridToggleIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // On each switch, the adapter of the newly shown view gets the list chosen by
                // inStockOnly and is notified. The hidden view's adapter is left as it was.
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

    /**
     * 默认排序：top 不为 0 的在前并从大到小，其余按 sortOrder 从大到小
     */
    public void sortByDefault(List<GoodsBean2> goodsList) {
        Collections.sort(goodsList, new StockComparator());
    }

    /**
     * 按指定的排序方式排序
     */
    public List<GoodsBean2> sortBy(int sortMode, List<GoodsBean2> sortedGoods) {

        // Sorts in place and returns the same list reference. Any mode outside 1 to 6, including
        // the initial -1, leaves the order unchanged. Modes 3 and 6 both give the default order.
        switch (sortMode) {
        case 1:
            Collections.sort(sortedGoods, new TotalAscComparator());
            break;
        case 2:
            Collections.sort(sortedGoods, new TotalDescComparator());
            break;
        case 3:
            sortByDefault(sortedGoods);
            break;
        case 4:
            Collections.sort(sortedGoods, new ValueDescComparator());
            break;
        case 5:
            Collections.sort(sortedGoods, new ValueAscComparator());
            break;
        case 6:
            sortByDefault(sortedGoods);
            break;
        }

        return sortedGoods;
    }

    /**
     * 更新适配器的数据
     */
    private void refreshAdapter(boolean gridMode) {
        // The parameter shadows the gridMode field; callers pass the field. Only the visible
        // view's adapter is updated, and the other one gets fresh data when the grid icon switches
        // to it.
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

    /**
     * 根据销量排序
     */
    public class TotalDescComparator implements Comparator<GoodsBean2> {
        /**
         * The key is salesVol + salesBase. For example, 10 + 5 = 15 sorts before 12 + 0 = 12,
         * because the arguments are swapped for descending order.
         */
        @Override
        public int compare(GoodsBean2 me, GoodsBean2 you) {
            // 降序
            return Double.valueOf(you.salesVol + you.salesBase).compareTo(
                    Double.valueOf(me.salesVol + me.salesBase));
        }
    }

    /**
     * 根据销量排序
     */
    public class TotalAscComparator implements Comparator<GoodsBean2> {
        /**
         * Same key as the descending comparator, with the arguments in natural order, so 12 sorts
         * before 15.
         */
        @Override
        public int compare(GoodsBean2 me, GoodsBean2 you) {
            // 升序
            return Double.valueOf(me.salesVol + me.salesBase).compareTo(Double.valueOf(you.salesVol + you.salesBase));
        }
    }

    /**
     * 根据价格排序
     */
    public class ValueDescComparator implements Comparator<GoodsBean2> {
        @Override
        public int compare(GoodsBean2 me, GoodsBean2 you) {
            // Swapping the operands gives descending order by effective price: 8.0 sorts before
            // 3.5.
            return Double.valueOf(you.getEffectivePrice()).compareTo(Double.valueOf(me.getEffectivePrice()));
        }
    }

    /**
     * 根据价格排序
     */
    public class ValueAscComparator implements Comparator<GoodsBean2> {
        @Override
        public int compare(GoodsBean2 me, GoodsBean2 you) {
            // Natural order by effective price, so 3.5 sorts before 8.0.
            return Double.valueOf(me.getEffectivePrice()).compareTo(Double.valueOf(you.getEffectivePrice()));
        }
    }

    /**
     * top 不为 0 的排在前面并从大到小，top 都为 0 时按 sortOrder 从大到小
     */
    public class StockComparator implements Comparator<GoodsBean2> {

        @Override
        public int compare(GoodsBean2 arg0, GoodsBean2 arg1) {
            // Worked cases: tops 5 and 2 give -1, so 5 comes first; top 0 against top 3 gives 1,
            // so the 3 comes first; two zero tops fall through to sortOrder, where 7 comes before
            // 4.
            if (arg0.top != 0 && arg1.top != 0) {
                return arg1.top == arg0.top ? 0 : (arg1.top > arg0.top ? 1 : -1);
            } else if (arg0.top == 0 && arg1.top != 0) {
                return 1;
            } else if (arg0.top != 0 && arg1.top == 0) {
                return -1;
            } else {
                if (arg0.top == 0 && arg1.top == 0) {
                    return arg1.sortOrder == arg0.sortOrder ? 0 : (arg1.sortOrder > arg0.sortOrder ? 1 : -1);
                }
            }
            return 0;

        }
    }

    public class LoadGoodsTask extends AsyncTask<String, String, List<GoodsBean2>> {

        @Override
        protected List<GoodsBean2> doInBackground(String... params) {
            // fetchAllGoods returns a ConcurrentHashMap keyed by Integer, and elements() yields
            // its values in hash order, which is why the list is sorted afterwards.
            java.util.concurrent.ConcurrentHashMap<Integer, GoodsBean2> allGoods = GoodsDao.getInstance().fetchAllGoods(getStoreId());
            Enumeration<GoodsBean2> enumGoods = allGoods.elements();
            // The list is cleared and refilled on the background thread. goodsList is then pointed
            // at it, so both fields name one list from here on.
            allGoodsList.clear();
            while (enumGoods.hasMoreElements()) {
                allGoodsList.add(enumGoods.nextElement());
            }
            Collections.sort(allGoodsList, new RankComparator());
            goodsList = allGoodsList;

            return goodsList;
        }

        @Override
        protected void onPostExecute(List<GoodsBean2> result) {
            // The subset is rebuilt on every load. The test is only "not equal to 0.0F", so any
            // nonzero storage value counts as in stock.
            inStockGoods = new ArrayList<GoodsBean2>();
            for (GoodsBean2 goodsBean2 : goodsList) {
                if (goodsBean2.storage != 0.0F) {// 库存不为空时
                    inStockGoods.add(goodsBean2);
                }
            }
            // The label shows the in-stock count because the filter starts enabled.
            goodsNumberText.setText(MessageFormat.format(getString(R.string.gong_jianshangpin), inStockGoods.size()));
            // result is goodsList. An empty store hides the sort bar and shows a toast instead.
            if (result != null && result.size() > 0) {
                sortLayout.setVisibility(View.VISIBLE);
            } else {
                sortLayout.setVisibility(View.GONE);
                Toast.makeText(SalesNewGoodsActivity.this, R.string.dqwxp, Toast.LENGTH_SHORT).show();
            }
            // Only the list adapter is filled here; the grid gets data when the toggle icon
            // switches to it.
            listAdapter.setGoodsList(inStockGoods);
            listAdapter.notifyDataSetChanged();
            super.onPostExecute(result);
        }
    }

    /**
     * 新品排序
     */
    public class RankComparator implements Comparator<GoodsBean2> {
        @Override
        public int compare(GoodsBean2 me, GoodsBean2 you) {
            // Newest first by onShelfTime: compare(150, 200) returns 200 - 150 = 50, so the item
            // with 200 sorts ahead.
            return you.onShelfTime - me.onShelfTime;
        }
    }

    /**
     * 更新购物车合计
     */
    public class CartSummaryTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            // Packs the count and the price into one string such as "3/25.5", which onPostExecute
            // splits again on "/".
            return ShopCartManager.getInstance().getTotalNum() + "/" + ShopCartManager.getInstance().getTotalPrice();
        }

        @Override
        protected void onPostExecute(String result) {
            // For example, "120/300.0" splits into "120" and "300.0". Since 120 > 99 the count
            // shows "...", and the total shows "300.0".
            if (!StringUtils2.isEmptyOrNull(result)) {
                String[] total = result.split("/");
                cartLayout.setVisibility(View.VISIBLE);
                if ((StringUtils2.isEmptyOrNull(total[0]) ? false
                        : Float.parseFloat(total[0]) > 99)) {
                    cartCountText.setText("...");
                } else {
                    cartCountText.setText(StringUtils2.formatNumericString(total[0]));
                }
                cartTotalText.setText(total[1]);
            } else {
                // With no result the bar is hidden and the count reset to "0", which also makes
                // the cart button ignore clicks.
                cartCountText.setText("0");
                cartTotalText.setText("0.0");
                cartLayout.setVisibility(View.GONE);
            }
            super.onPostExecute(result);
        }
    }

    /**
     * 每隔一秒刷新一次列表
     */
    static class RefreshHandler extends Handler {

        /**
         * Lets the activity be collected while messages are still queued.
         */
        WeakReference<SalesNewGoodsActivity> activityRef;

        RefreshHandler(SalesNewGoodsActivity activity) {
            this.activityRef = new WeakReference<SalesNewGoodsActivity>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            SalesNewGoodsActivity activity = activityRef.get();
            // If the activity is gone, the message is dropped and nothing re-posts it, so the loop
            // stops.
            if (activity != null) {
                switch (msg.what) {
                case MSG_REFRESH_LIST:
                    // Only the list adapter is redrawn each tick. Posting again 1000 ms after each
                    // handled message keeps the one-second cycle going.
                    activity.listAdapter.notifyDataSetChanged();
                    this.sendEmptyMessageDelayed(MSG_REFRESH_LIST, 1000);
                    break;
                }
            }
        }

    }

}
