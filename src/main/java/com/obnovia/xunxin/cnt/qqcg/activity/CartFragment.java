/*
 * Shows the shopping cart as an expandable list with one group per shop. Below the list are a
 * bottom bar with select-all, totals and settle, and an edit bar for deleting items. onCreateView
 * builds the view once, wiring the title bar, the bound views and a GoodsListAdapter4, then calls
 * refreshData. refreshData groups the ShopCartManager goods locally; when the network is up and
 * ShopCartManager reports no difference, it replaces those groups and totals with the server shop
 * list. Broadcasts registered on the hosting activity and every onResume trigger further
 * refreshes, and the static editMode, refreshing and selectAllLocalIv are readable from any class.
 */
package com.obnovia.xunxin.cnt.qqcg.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.bean.GoodsBean2;
import app.bean.OrderBean;
import app.bean.StoreBean;
import app.order.http.CartApi;
import app.session.AccountManager2;
import app.store.dao.StoreDao;
import app.util.NetworkUtils;
import app.util.StringUtils2;

import com.obnovia.xunxin.capture.camera.CaptureActivity;
import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.ShopCartManager;
import com.obnovia.xunxin.cnt.qqcg.adapter.GoodsListAdapter4;
import com.obnovia.xunxin.cnt.qqcg.view.CartSelectUtils;
import com.obnovia.xunxin.cnt.qqcg.view.StoreFragment;
import com.obnovia.xunxin.cnt.qqcg.view.TitleBar;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 购物车fragment
 *
 */
public class CartFragment extends StoreFragment {
    /**
     * context
     */
    Context context;
    /**
     * Goods last read from ShopCartManager by refreshData; each refresh replaces the list rather
     * than merging into it.
     */
    List<GoodsBean2> cartItems = new ArrayList<>();
    /**
     * 删除按钮
     */
    RelativeLayout deleteBar;
    /**
     * 编辑按钮
     */
    private TextView editTv;
    View rootView;
    ExpandableListView expandableListView;
    /**
     * 全选标志
     */
    ImageView selectAllIv;
    /**
     * 全选文字
     */
    TextView selectAllTv;

    /**
     * Static, so one view is shared by all instances; each bindViews call overwrites it with the
     * most recently bound icon.
     */
    public static ImageView selectAllLocalIv;

    /**
     * Set true at the start of every refreshData and cleared only when the server shop list is
     * applied, so it stays true after an offline or out-of-sync refresh.
     */
    public static boolean refreshing;

    /**
     * True while the edit bar is shown; the title edit button toggles it, and onResume and
     * onCartUpdated force it back to false.
     */
    public static boolean editMode = false;
    /**
     * 本地全选
     */

    TextView selectAllLocalTv;
    /**
     * 结算
     */
    TextView settleTv;
    /**
     * 总金额
     */
    TextView countMoneyTv;

    TextView totalTv;
    /**
     * 空布局
     */
    LinearLayout emptyCartLayout;
    private LinearLayout waitingLayout;
    RelativeLayout bottomBar;
    RelativeLayout editBar;
    private LinearLayout emptyView;
    private TextView discountTv;
    /**
     * adapter
     */
    private GoodsListAdapter4 adapter;
    /**
     * api cartinfo
     */
    private CartApi cartInfo;

    /**
     * Orders goods by the natural compareTo of categoryId, so goods of one category end up next to
     * each other.
     */
    public class NameComparator implements Comparator<GoodsBean2> {

        @Override
        public int compare(GoodsBean2 lhs, GoodsBean2 rhs) {
            return lhs.categoryId.compareTo(rhs.categoryId);
        }
    }

    // 按 categoryId 排序
    public List<GoodsBean2> sortByCategoryId(List<GoodsBean2> goodsList) {
        // Sorts the caller's list in place; the returned reference is that same list.
        Collections.sort(goodsList, new NameComparator());
        return goodsList;
    }


    /**
     * 展开所有分组
     */
    private void expandAllGroups() {
        // Called after setAdapter and after each setGroups so the supplied groups are shown
        // expanded.
        for (int i = 0; i < adapter.getGroups().size(); i++) {
            expandableListView.expandGroup(i);
        }
    }

    /**
     * 适配器
     */
    private void initList() {
        // Needs bindViews to have run, since it uses waitingLayout, expandableListView and the
        // bottom-bar views; refreshData later relies on the adapter created here.
        adapter = new GoodsListAdapter4(context, getStoreId());
        adapter.setLoadingView(waitingLayout);
        expandableListView.setAdapter(adapter);
        expandAllGroups();
        adapter.setCallback(new GoodsListAdapter4.CartCallback() {

            // Formats the bottom bar the same way as refreshData's local path: checkNum as the
            // goods count, totalPriceText as the money, and the discount part always as the
            // currency symbol followed by 0.
            @Override
            public void onTotalChanged(String checkNum, String totalPriceText) {

                String priceFormatStr = context.getResources().getString(R.string.count_money);
                String goodsCountFormatStr = context.getResources().getString(R.string.count_goods);

                String countPrice = String.format(priceFormatStr,
                        AccountManager2.getInstance().getCurrencySymbol(), "" + totalPriceText);
                String countGoods = String.format(goodsCountFormatStr, StringUtils2.formatNumericString(checkNum));
                countMoneyTv.setText(countPrice);
                settleTv.setText(countGoods);
                String totalText = totalPriceText;
                String discountText = "0";
                discountTv.setText(MessageFormat.format(getString(R.string.zem_ljm_),
                        AccountManager2.getInstance().getCurrencySymbol() + totalText, AccountManager2.getInstance().getCurrencySymbol() + discountText));

            }


            @Override
            public void onLocalSelectChanged(boolean isAllSelected) {
                // Mirrors the adapter's local select-all state onto the edit-bar select-all icon.
                CartSelectUtils.setPaySelectIcon(isAllSelected, selectAllLocalIv);
            }

            @Override
            public void onCartUpdated() {
                // A cart change reported by the adapter ends edit mode, hides the edit bar and
                // restores the title button text.
                editMode = false;
                editBar.setVisibility(View.GONE);
                editTv.setText(R.string.edit);
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
        });
        // One listener from the adapter is shared by all six views; if the adapter returns none,
        // these views get no click handling here.
        if (adapter.getItemClickListener() != null) {
            selectAllIv.setOnClickListener(adapter.getItemClickListener());
            selectAllLocalIv.setOnClickListener(adapter.getItemClickListener());
            selectAllTv.setOnClickListener(adapter.getItemClickListener());
            selectAllLocalTv.setOnClickListener(adapter.getItemClickListener());
            settleTv.setOnClickListener(adapter.getItemClickListener());
            deleteBar.setOnClickListener(adapter.getItemClickListener());
        }
        //不显示分组指示器
        expandableListView.setGroupIndicator(null);
        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View view, int groupPosition, long childPosition) {
                // Returning true consumes the group click, so the default expand/collapse is
                // skipped and groups stay expanded.
                return true;
            }
        });
    }

    /**
     * 初始化title
     */
    private void initTitleBar() {
        TitleBar titleBar = getTitleBar(rootView.findViewById(R.id.title));

        View collection = LayoutInflater.from(context).inflate(R.layout.shop_cart_title_left, null);
        ImageView searchIv = (ImageView) collection.findViewById(R.id.search_iv);
        ImageView scanIv = (ImageView) collection.findViewById(R.id.scan_iv);
        titleBar.setLeftView(collection);
        searchIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Inside MainActivity the search icon opens StoreSearchActivity with the store
                // intent; in any other host it opens MallSearchActivity.
                if (getActivity() instanceof MainActivity) {
                    Intent xi = createStoreIntent();
                    xi.setClass(context, StoreSearchActivity.class);
                    context.startActivity(xi);
                } else {
                    Intent xi = createStoreIntentFor(context, MallSearchActivity.class);
                    startActivity(xi);
                }
            }
        });
        scanIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent xiIntent = createStoreIntent();
                // The "shop_cart" type extra and request code 1 mark this scan as started from the
                // cart.
                xiIntent.putExtra("type", "shop_cart");
                xiIntent.setClass(context, CaptureActivity.class);
                startActivityForResult(xiIntent, 1);
            }
        });
        View centerTitleView = LayoutInflater.from(getActivity())
                .inflate(R.layout.shop_cart_title_right, null);
        titleBar.addCenterView(centerTitleView);
        // The static flag is reset because a freshly built title bar starts in normal mode.
        editMode = false;
        editTv = (TextView) centerTitleView.findViewById(R.id.edit_tv);
        editTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Entering edit mode builds editGroups in the same shape as the current groups,
                // one blank GoodsBean2 per goods item, and clears local select-all. For example,
                // groups of 2 and 3 goods give two OrderBeans holding 2 and 3 blank entries.
                if (!editMode) {
                    editMode = true;
                    editBar.setVisibility(View.VISIBLE);
                    editTv.setText(R.string.wancheng);
                    ArrayList<OrderBean> list = new ArrayList<>();
                    // 编辑中
                    for (int i = 0; i < adapter.getGroups().size(); i++) {
                        OrderBean item = new OrderBean();
                        ArrayList<GoodsBean2> subList = new ArrayList<>();
                        for (int j = 0; adapter.getGroups().size() > i && j < adapter.getGroups().get(i).getGoodsList().size(); j++) {
                            subList.add(new GoodsBean2());
                        }
                        item.setGoodsList(subList);
                        list.add(item);
                    }
                    adapter.localSelectAll = false;
                    adapter.editGroups = list;
                    CartSelectUtils.setPaySelectIcon(false, selectAllLocalIv);
                    adapter.notifyDataSetChanged();

                } else {
                    // 正常
                    editMode = false;
                    // Leaving edit mode keeps editGroups as it is; only the bar, the title text
                    // and the list redraw change.
                    editBar.setVisibility(View.GONE);
                    editTv.setText(R.string.edit);
                    adapter.notifyDataSetChanged();
                }
            }
        });

        TextView orderTv = (TextView) centerTitleView.findViewById(R.id.order_tv);
        orderTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 跳转到订单页面
                Intent in = createStoreIntent();
                in.setClass(context, MemberOrderActivity.class);
                startActivity(in);

            }
        });


        titleBar.hideRightLayout();
        titleBar.setTitleTextColor(getActivity().getString(R.string.gouwuche), Color.rgb(0, 0, 0));
    }

    /**
     * 设置视图
     */
    private void bindViews() {
        // Lookups run against rootView, so this must follow inflation in onCreateView; the casts
        // assume the layout's view types.
        waitingLayout = rootView.findViewById(R.id.xunxin_waiting);
        expandableListView =  rootView.findViewById(R.id.expandableListView);
        emptyView = rootView.findViewById(R.id.ll_empty);
        // 全选
        selectAllIv = (ImageView) rootView.findViewById(R.id.ivSelectAll);
        // 全选
        selectAllTv = (TextView) rootView.findViewById(R.id.tvSelectAll);
        // 全选
        selectAllLocalIv = (ImageView) rootView.findViewById(R.id.ivSelectAll_local);
        // 全选1
        selectAllLocalTv = (TextView) rootView.findViewById(R.id.tvSelectAll_local);
        // 结算
        settleTv = (TextView) rootView.findViewById(R.id.btnSettle);
        // 删除
        deleteBar = (RelativeLayout) rootView.findViewById(R.id.edit_shop_delete_rl);
        // 底部编辑状态操作菜单
        editBar = (RelativeLayout) rootView.findViewById(R.id.edit_shop_cart_rl);
        // 总金额
        countMoneyTv = (TextView) rootView.findViewById(R.id.tvCountMoney);
        // 折扣详情和最终总计
        discountTv = (TextView) rootView.findViewById(R.id.tvDiscountDetail);
        // 空购物车
        emptyCartLayout = (LinearLayout) rootView.findViewById(R.id.empty_gouwu_iv);

        bottomBar = (RelativeLayout) rootView.findViewById(R.id.rlBottomBar);
        // An empty listener makes the bar clickable, so taps on it are consumed by the bar itself.
        bottomBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    /**
     * Only emptyCartLayout is shown; the list, bottom bar and emptyView are all hidden.
     */
    public void showEmpty() {
        bottomBar.setVisibility(View.GONE);
        expandableListView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        emptyCartLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 移除数量为 0 的条目
     */
    public void removeZeroItems(List<GoodsBean2> items) {
        // After removing index i the next item shifts into i, so i is stepped back to recheck it;
        // quantities [0, 0, 1] lose both zeros and leave [1].
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).gouNum == 0) {
                items.remove(i);
                i--;
            }
        }

    }

    /**
     * Builds the cart from local data first, then overrides it with the server shop list when that
     * is usable.
     */
    public void refreshData() {
        refreshing = true;
        cartItems = ShopCartManager.getInstance().getGoodsList();
        Set<Integer> ste = new HashSet<>();
        ArrayList<OrderBean> list = new ArrayList<>();
        // Unless the channel type is 2, the cart forms a single group for the account's store;
        // with type 2 there is one group per distinct storeId among the cart items.
        if (AccountManager2.getInstance().getChannelType() != 2) {

            ste.add(AccountManager2.getInstance().getStoreId());
        } else {
            for (GoodsBean2 item : cartItems) {
                ste.add(item.storeId);
            }
        }
        // HashSet iteration order is unspecified, so the order of shop groups is not tied to the
        // order of cart items.
        for (int st : ste) {
            OrderBean item = new OrderBean();
            ArrayList<GoodsBean2> subList = new ArrayList<>();
            for (int j = 0; j < cartItems.size(); j++) {
                if (AccountManager2.getInstance().getChannelType() != 2) {
                    // In the single-store case every item is kept whatever its storeId or
                    // quantity. Only the per-store case drops items with gouNum 0: storeIds 3, 3,
                    // 5 with gouNum 2, 0, 1 give a group for 3 holding the first item and a group
                    // for 5 holding the third.
                    subList.add(cartItems.get(j));
                } else {

                    if (cartItems.get(j).storeId == st && cartItems.get(j).gouNum != 0) {
                        subList.add(cartItems.get(j));
                    }
                }


            }
            item.setGoodsList(subList);
            // 是否全选
            item.setAllChecked(CartSelectUtils.allItemsSelected(subList));
            if (AccountManager2.getInstance().getChannelType() != 2) {
                item.setShopId(AccountManager2.getInstance().getStoreId() + "");
                item.setShopTitle(AccountManager2.getInstance().getStoreName());
            } else {
                item.setShopId(st + "");
                // Shop title and image come from the locally stored StoreBean for that store id.
                StoreBean shopInfo = StoreDao.getInstance().getStore(st + "", st);
                item.setShopTitle(shopInfo.storeName);
                // An empty storeLabel makes the shop image fall back to storeImg.
                if ("".equals(shopInfo.storeLabel)) {
                    item.setShopImage(shopInfo.storeImg);
                } else {
                    item.setShopImage(shopInfo.storeLabel);
                }
            }
            // Groups left empty, such as a store whose items all have quantity 0, are dropped,
            // which can leave no groups at all.
            if(item.getGoodsList().size()!=0){
                list.add(item);
            }
        }
        if (list.size() == 0) {
            showEmpty();
        } else {
            // Coupons from the first server shop are attached to the first local group only.
            if (ShopCartManager.getInstance().shopList != null && ShopCartManager.getInstance().shopList.size() > 0) {
                list.get(0).coupons = ShopCartManager.getInstance().shopList.get(0).getCoupons();
            }
            // result[0] feeds the goods count and result[1] the price text; the discount is always
            // shown as 0 on this path.
            String[] result = CartSelectUtils.sumCountAndPrice(list);
            String priceFormatStr = context.getResources().getString(R.string.count_money);
            String goodsCountFormatStr = context.getResources().getString(R.string.count_goods);
            String countPrice = String.format(priceFormatStr, AccountManager2.getInstance().getCurrencySymbol(), "" + result[1]);
            String countGoods = String.format(goodsCountFormatStr, StringUtils2.formatNumericString(result[0]));
            countMoneyTv.setText(countPrice);
            settleTv.setText(countGoods);
            String totalText = result[1];
            String discountText = "0";
            discountTv.setText(MessageFormat.format(getString(R.string.zem_ljm_),
                    AccountManager2.getInstance().getCurrencySymbol() + totalText, AccountManager2.getInstance().getCurrencySymbol() + discountText));

            CartSelectUtils.setPaySelectIcon(CartSelectUtils.allGroupsSelected(list), selectAllIv);
            showList();
            adapter.setGroups(list);
            expandAllGroups();
            bottomBar.setVisibility(View.VISIBLE);
            // The waiting layout is hidden only on this local path.
            waitingLayout.setVisibility(View.GONE);
        }
        // When online and ShopCartManager reports no difference, its server shop list and totals
        // override the locally built view and refreshing is cleared; otherwise the local view
        // stays and refreshing remains true.
        if(NetworkUtils.isNetworkAvailable(context)&&!ShopCartManager.hasDifference()){
            refreshing = false;
            ArrayList<OrderBean> orderBeans = ShopCartManager.getInstance().shopList;
            // An empty server list shows the empty cart even if local goods were grouped above.
            if(orderBeans.size()>0){
                String priceFormatStr = context.getResources().getString(R.string.count_money);
                String goodsCountFormatStr = context.getResources().getString(R.string.count_goods);
                String countPrice = String.format(priceFormatStr, AccountManager2.getInstance().getCurrencySymbol(), "" + ShopCartManager.factTotalPrice);
                // Unlike the local path, the count is formatted with formatFloatThreePlaces and
                // the discount shows reduceTotalPrice.
                String countGoods = String.format(goodsCountFormatStr, StringUtils2.formatFloatThreePlaces(ShopCartManager.checkNum));
                countMoneyTv.setText(countPrice);
                settleTv.setText(countGoods);
                discountTv.setText(MessageFormat.format(getString(R.string.zem_ljm_),
                        AccountManager2.getInstance().getCurrencySymbol() + ShopCartManager.totalPriceText,
                        AccountManager2.getInstance().getCurrencySymbol() + ShopCartManager.reduceTotalPrice));
                CartSelectUtils.setPaySelectIcon(CartSelectUtils.allGroupsSelected(orderBeans), selectAllIv);
                showList();
                adapter.setGroups(orderBeans);
                expandAllGroups();
                bottomBar.setVisibility(View.VISIBLE);
            }else{
                showEmpty();
            }
        }
    }

    public void showList() {
        emptyView.setVisibility(View.GONE);
        bottomBar.setVisibility(View.VISIBLE);
        expandableListView.setVisibility(View.VISIBLE);
        emptyCartLayout.setVisibility(View.GONE);
    }

    private IntentFilter filter;

    /**
     * Registration uses context, which onCreateView sets before this callback runs; onDestroy
     * unregisters the same receiver.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        filter = new IntentFilter();
        filter.addAction("empty");
        filter.addAction("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshShopList");
        filter.addAction("cnt.action.refreshStore");
        filter.addAction(
                "com.obnovia.xunxin.cnt.qqcg.intent.action.DeleteCoupons");
        filter.addAction(
                "com.obnovia.xunxin.cnt.qqcg.intent.action.unionpaySuccess");
        filter.addAction("com.obnovia.xunxin.cnt.qqcg.intent.action.member.left");
        context.registerReceiver(refreshReceiver, filter);
    }


    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // fragment 未附加时不处理
            if (!isAdded()) {
                return;
            }
            String action = intent.getAction();
            // Only the "empty" and refresh-list actions change the view; the other registered
            // actions reach here with no effect.
            if (action.equals("empty")) {
                showEmpty();
            } else if (action.equals("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshShopList")) {
                // 刷新购物车列表
                refreshData();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflation and all setup run only on the first call; later calls reuse rootView with its
        // current state.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.shopcart_fragment, container, false);
            context = getActivity();
            initTitleBar();
            bindViews();
            initList();
            refreshData();
        }
        // 缓存的rootView需要判断是否已经被加过parent，
        ViewGroup parent = (ViewGroup) rootView.getParent();
        // A view may have only one parent, so the cached root is detached from its old container
        // before it is returned for reattachment.
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Skipped when onCreateView never set context.
        if (context != null) {
            context.unregisterReceiver(refreshReceiver);
        }
    }

    /**
     * 断网
     */
    private boolean offlineOnPause = false;

    @Override
    public void onPause() {
        // Clears the block that onResume sets, so it holds only while the cart is in the
        // foreground.
        ShopCartManager.lowOrderBlocked = false;
        if (!NetworkUtils.isNetworkAvailable(context)) {
            // Records that the device was offline when the cart was paused.
            offlineOnPause = true;
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each return to the foreground exits edit mode and rebuilds the cart before
        // ShopCartManager.reset, so this refresh still sees the state from before the reset.
        editMode = false;
        editBar.setVisibility(View.GONE);
        editTv.setText(R.string.edit);
        if (adapter != null)
            adapter.notifyDataSetChanged();
        refreshData();
        ShopCartManager.reset();
        ShopCartManager.lowOrderBlocked = true;
        if (!NetworkUtils.isNetworkAvailable(context)) {
            // Warns about the missing network after showing whatever local data refreshData
            // produced.
            Toast.makeText(getContext(), R.string.qjcwllj, Toast.LENGTH_SHORT).show();
        }
    }

}
