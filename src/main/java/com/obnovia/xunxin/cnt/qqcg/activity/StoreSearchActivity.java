/*
 * Runs a store's product search screen: a top search box drives keyword suggestions, a saved
 * per-store search history, hot search tags and a local goods result list that can be limited to
 * in-stock items, sorted by sales or price, and shown as a list or a grid. Network replies for the
 * default hint, hot tags and suggestions all come back through searchHandler, told apart by the
 * what codes 3, 1 and 2. Result lists come from GoodsDao through queryGoods, and the fields
 * searchedGoods, storedGoods, onlyStockFilter and sortType decide which list, in which order,
 * refreshGoodsView hands to the adapters. Picking a suggestion, hot tag or history entry, or
 * confirming the box, runs showSearchResult, hides the suggestion panels and records the keyword
 * with saveSearchHistory.
 */
package com.obnovia.xunxin.cnt.qqcg.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.adapter.GoodsGridAdapter;
import com.obnovia.xunxin.cnt.qqcg.adapter.GoodsListAdapter;
import com.obnovia.xunxin.cnt.qqcg.adapter.HistoryTagAdapter;
import com.obnovia.xunxin.cnt.qqcg.util.ListDataSave;
import com.obnovia.xunxin.cnt.qqcg.view.BaseSearchActivity;
import com.obnovia.xunxin.cnt.qqcg.view.SecondTitleBar;
import com.obnovia.xunxin.cnt.qqcg.ShopCartManager;
import com.obnovia.xunxin.flowlayout.TagFlowAdapter;
import com.obnovia.xunxin.flowlayout.TagFlowLayout;
import com.obnovia.xunxin.flowlayout.TagFlowParent;

import app.bean.GoodsBean2;
import app.net.ApiResult;
import app.order.http.HotTagHttpInterface;
import app.session.AccountManager2;
import app.store.dao.GoodsDao;
import app.util.StringUtils2;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * mSearch, mTopView and mSearchimg are used but not declared here, so they come from
 * BaseSearchActivity, and initTopBar assigns them. The listeners built in initViews read mSearch
 * only when the user acts, which is why initViews can run before initTopBar.
 */
public class StoreSearchActivity extends BaseSearchActivity {
    /**
     * What code for suggestion replies; the handler replaces linkedWords with the reply's list.
     */
    private static final int LINKED_SEARCH_WHAT = 2;

    private LinearLayout sortLayout;
    protected boolean isSearchFlagSet;

	private RelativeLayout hotSearchLayout;
    private RelativeLayout contentLayout;
    private ImageView layoutChangeIcon;
    private LinearLayout noResultLayout;
    private RelativeLayout shopCartLayout;
    private LinearLayout historyLayout;
    /**
     * Set to true just before the code writes into mSearch, so afterTextChanged skips one
     * suggestion request and then clears the flag. When the new text is blank, the flag is left
     * unchanged.
     */
    protected boolean suppressTextWatch;
    protected int searchState;
    /**
     * Set by showSearchResult when at least one matched item has a nonzero storage.
     */
    private boolean hasStockGoods;

    private TextView shopNumView;
    private TextView allPriceView;
    private TextView emptyHintView;
    private TextView searchConfirmView;
    private GoodsListAdapter listAdapter;
    private GoodsGridAdapter gridAdapter;
    private HotTagHttpInterface searchRequest;
    private HistoryTagAdapter historyAdapter;
    ListDataSave searchHistoryStore;

    //=============== sort layout ===============//
    private ImageView priceSortIcon;
    private ImageView deleteAllIcon;

    protected boolean isFilterActive;

    private TagFlowLayout tagLayout;
    /**
     * Tag texts for the hot search layout; the HOT case appends each reply's entries to this list,
     * and the tag click reads it by position.
     */
    private ArrayList<String> hotWords;
    
    List<String> historyList;
    List<String> historyData;
    private HistoryTagAdapter linkedAdapter;
    /**
     * Suggestions from the latest LINKED reply; it is replaced on each reply, and the list item
     * click reads it by position, so it must stay in step with linkedAdapter's items.
     */
    private ArrayList<String> linkedWords;
    private ListView linkedListView;
    private ListView historyListView;
    
    private static final int HOT_SEARCH_WHAT = 1;
    private static final int HISTORY_SEARCH_WHAT = 3;
    
    /**
     * Gets every reply from HotTagHttpInterface on the main thread and switches on msg.what to
     * update the suggestion list, the hot tags or the search hint.
     */
    private Handler searchHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	// Every case reads the ApiResult from the bundle key "result" before switching, so
        	// each message must carry it.
        	ApiResult result = (ApiResult)msg.getData().getSerializable("result");
            switch (msg.what) {
                case LINKED_SEARCH_WHAT:
                    if(result.isSuccess()){
                        JSONObject obj = result.getJson();
                        try {
                            // A successful reply holds its strings in the "datas" array; a missing
                            // key throws JSONException and leaves the views as they were.
                            JSONArray array = obj.getJSONArray("datas");
                            linkedWords = new ArrayList<String>();
                            for(int i = 0;i < array.length();i++){
                                linkedWords.add(array.getString(i));
                            }
                            // With suggestions present, the history and hot panels are hidden so
                            // the suggestion list is the only panel shown; an empty reply just
                            // hides the list.
                            if(linkedWords.size() == 0){
                                linkedListView.setVisibility(View.GONE);
                            }else {
                                historyLayout.setVisibility(View.GONE);
                                hotSearchLayout.setVisibility(View.GONE);
                                linkedListView.setVisibility(View.VISIBLE);
                            }
                            // The adapter is given the new list even when it is empty, so stale
                            // suggestions are dropped.
                            linkedAdapter.setItems(linkedWords);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }else
                        Toast.makeText(context, result.message, Toast.LENGTH_SHORT).show();
                    break;
                case HOT_SEARCH_WHAT:
                    if(result.isSuccess()){
                        JSONObject obj = result.getJson();
                        try {
                            JSONArray array = obj.getJSONArray("datas");
                            for(int i = 0;i < array.length();i++){
                                hotWords.add(array.getString(i));
                            }
                            // The tag layout is only given an adapter when there is at least one
                            // tag; otherwise the whole hot search section stays hidden.
                            if(hotWords.size() != 0){
                            	hotSearchLayout.setVisibility(View.VISIBLE);
                            	tagLayout.setAdapter(new TagFlowAdapter<String>(hotWords) {
                            		@Override
                            		public View getView(TagFlowParent parent, int position, String name) {
                            			LayoutInflater inflater = LayoutInflater.from(context);
                            			// Each tag inflates item_hot_search_tv and returns only
                            			// its inner TextView as the tag's view.
                            			TextView view = (TextView) inflater.inflate(R.layout.item_hot_search_tv, null).findViewById(R.id.tv_tag);
                            			view.setText(name);
                            			return view;
                            		}
                            	});
                            }else
                            	hotSearchLayout.setVisibility(View.GONE);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }else
                        Toast.makeText(context, result.message, Toast.LENGTH_SHORT).show();
                    break;
                case HISTORY_SEARCH_WHAT:
                	if(result.isSuccess()){
                        JSONObject obj = result.getJson();
                        try {
                            JSONArray array = obj.getJSONArray("datas");
                            // Only the first entry becomes the default hint. With an empty array,
                            // defaultHintText keeps its earlier value, "" at first, and the hint
                            // falls back to the string resource.
                            if(array.length() > 0)
                            	defaultHintText = array.getString(0);
                            if(!"".equals(defaultHintText))
                            	mSearch.setHint(defaultHintText);
                            else
                            	mSearch.setHint(R.string.qsrssgjz);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }else
                        Toast.makeText(context, result.message, Toast.LENGTH_SHORT).show();
                	break;
                	
            }
        }
    };
    private TextView goodsCountView;
    private TextView onlyStockView;
    private List<GoodsBean2> searchedGoods;
    private List<GoodsBean2> storedGoods;
    private ImageView numSortIcon;
    private GridView gridView;
    private ListView listView;
    private Context context;
    /**
     * Lets other screens start a search here by sending the R.string.sousuo action with a
     * "goodsName" extra. It sets suppressTextWatch before writing the text so no suggestion
     * request is made, and it does not save the keyword to history.
     */
    private BroadcastReceiver searchReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if(action.equals(getString(R.string.sousuo))){
                String str = intent.getStringExtra("goodsName");
                suppressTextWatch = true;
                mSearch.setText(str);
                showSearchResult(str);
            }
        }
    };
    private LinearLayout priceSortLayout;
    private LinearLayout salesSortLayout;
    private View loadingLayout;
    private LinearLayout searchBarLayout;
    private RelativeLayout shopCartButton;
    /**
     * False shows listView with listAdapter, true shows gridView with gridAdapter; the layout icon
     * toggles it.
     */
    boolean isGridMode = false;
    /**
     * First "datas" entry from the default tag request; a blank confirm or Enter searches for it,
     * and while it is "" those actions show a toast instead.
     */
    String defaultHintText = "";
    /**
     * Sales button state: 0 default order, 1 sales descending, 2 sales ascending. Each click moves
     * 0 to 1, 1 to 2 and 2 back to 0.
     */
    protected int salesSortState = 0;
    /**
     * Price button state: 1 default order, 0 price ascending, 2 price descending. Each click moves
     * 1 to 0, 0 to 2 and 2 back to 1.
     */
    protected int priceSortState = 1;
    /**
     * When true the views show storedGoods, the in-stock items; when false they show
     * searchedGoods.
     */
    protected boolean onlyStockFilter = true;
    /**
     * Last sort chosen, replayed by sortGoods: 1 sales ascending, 2 sales descending, 4 price
     * descending, 5 price ascending, 3 and 6 default order; -1 means no sort button has been
     * pressed yet.
     */
    protected int sortType = -1;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.goods_search_activity);
        loadingLayout = findViewById(R.id.loading_layout);
        context = this;
        // This first request object is built with HISTORY_SEARCH_WHAT to fetch the default hint;
        // initViews and searchKeyword later replace searchRequest, and uploadKeywords always goes
        // through whichever object was assigned last.
        searchRequest = new HotTagHttpInterface(context, searchHandler, HISTORY_SEARCH_WHAT, getStoreId());
        searchRequest.requestDefaultTags();

        initViews();
        initTopBar();
        // The receiver is registered here and unregistered in onDestroy, so the two must stay
        // paired.
        IntentFilter filter = new IntentFilter();
        filter.addAction(getString(R.string.sousuo));
        registerReceiver(searchReceiver, filter);
        
    }

    @Override
    protected void onDestroy() {
    	// Tells the shop list to refresh, since items may have been added to the cart from this
    	// screen.
    	Intent intent = newStoreIntent();
		intent.setAction("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshShopList");
		sendBroadcast(intent);
        super.onDestroy();
        unregisterReceiver(this.searchReceiver);
    }

    @Override
    protected void onPause() {
        // Hides the soft keyboard using the window token of whatever view has focus as the
        // activity is paused.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        super.onPause();
    }
    

    @Override
    protected void onResume() {
        super.onResume();
    }

	@Override
	protected void onStart() {
		super.onStart();
		// When the box already holds text, such as on return from the detail screen, the result
		// list is rebuilt from the in-stock query in default order and shown in list mode.
		String etSearchStr = getSearchStr();
		if (!StringUtils2.isEmptyOrNull(etSearchStr)) {
			searchedGoods = new ArrayList<GoodsBean2>();
			// The empty list made on the line above is replaced at once by the query result.
			searchedGoods = queryGoods(getStoreId(), etSearchStr.trim(), true);
			
			if (searchedGoods.size() != 0) {
				layoutChangeIcon.setVisibility(View.VISIBLE);
			} else {
				layoutChangeIcon.setVisibility(View.GONE);
			}
			// Builds the count label from the number of in-stock matches.
			goodsCountView.setText("共" + searchedGoods.size() + "件商品");
			
			List<GoodsBean2> goodses = searchedGoods;
			if (goodses != null && goodses.size() > 0) {
				sortLayout.setVisibility(View.VISIBLE);
				listView.setVisibility(View.VISIBLE);
				emptyHintView.setVisibility(View.GONE);
				noResultLayout.setVisibility(View.GONE);
				
				sortByDefault(searchedGoods);
				listAdapter.setGoodsList(searchedGoods);
				listAdapter.notifyDataSetChanged();
			} else {
				sortLayout.setVisibility(View.GONE);
				emptyHintView.setVisibility(View.GONE);
				listView.setVisibility(View.GONE);
				noResultLayout.setVisibility(View.VISIBLE);
			}
		}
		
		// A "goodsName" extra on the starting intent runs that search once; removing the extra
		// afterwards stops the next onStart from repeating it.
		String goodsName = getIntent().getStringExtra("goodsName");
        if(!StringUtils2.isEmptyOrNull(goodsName)){
            suppressTextWatch = true;
            mSearch.setText(goodsName);
            showSearchResult(goodsName);
            getIntent().removeExtra("goodsName");
        }
	}


   private void initViews() {
   	   //search history
    	historyLayout = (LinearLayout) findViewById(R.id.ll_history_content);
    	
    	TextView priceImg = (TextView) findViewById(R.id.price_img);
    	// The price label shows the account's currency symbol.
    	priceImg.setText(AccountManager2.getInstance().getCurrencySymbol());
    	
        hotWords = new ArrayList<>();
        linkedListView = (ListView) findViewById(R.id.lv_linked_keyword);
        // Picking a suggestion writes it into the box without a new suggestion request, searches
        // for it, switches to the result panel and saves it to history.
        linkedListView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                suppressTextWatch = true;
                mSearch.setText(linkedWords.get(position));
                showSearchResult(linkedWords.get(position));
                hotSearchLayout.setVisibility(View.GONE);
                historyLayout.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
                linkedListView.setVisibility(View.GONE);
                // Moving focus onto searchBarLayout takes it off mSearch, so the next tap on the
                // box fires onFocusChange again and brings the history panel back.
                searchBarLayout.setFocusable(true);
                searchBarLayout.setFocusableInTouchMode(true);
                searchBarLayout.requestFocus();
                saveSearchHistory(linkedWords.get(position));
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(parent.getWindowToken(), 0 );
            }
        });
        tagLayout = (TagFlowLayout) findViewById(R.id.fl_tags);
        // Picking a hot tag works like picking a suggestion; returning false leaves the click to
        // the tag layout's own handling.
        tagLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, TagFlowParent parent) {
               suppressTextWatch = true;
               mSearch.setText(hotWords.get(position));
               showSearchResult(hotWords.get(position));
               hotSearchLayout.setVisibility(View.GONE);
               historyLayout.setVisibility(View.GONE);
               contentLayout.setVisibility(View.VISIBLE);
               searchBarLayout.setFocusable(true);
               searchBarLayout.setFocusableInTouchMode(true);
               searchBarLayout.requestFocus();
               saveSearchHistory(hotWords.get(position));
               InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
               imm.hideSoftInputFromWindow(view.getWindowToken(), 0 );
               return false;
            }
        });

        // Replaces the default-hint request object with one that routes replies to the HOT case
        // and asks for the store's hot tags.
        searchRequest  = new HotTagHttpInterface(context, searchHandler, HOT_SEARCH_WHAT,getStoreId());
        searchRequest.requestHotTags(getStoreId());

        // History is stored under the name "search_history" and read per store id; a store with
        // nothing saved starts with an empty list.
        searchHistoryStore = new ListDataSave(context, "search_history");
	    historyList = searchHistoryStore.getDataList(getStoreId());
	    if(historyList == null)
	    	historyList = new ArrayList<String>();
	    
	    // historyData keeps the stored order, newest last. historyList is the reversed copy that
	    // the history adapter shows, and saving a search rebuilds it from historyData.
	    historyData = new ArrayList<String>(historyList);
        
        numSortIcon = (ImageView) findViewById(R.id.num_up_down_icon);
        priceSortIcon = (ImageView) findViewById(R.id.price_up_down_icon);

        historyListView = (ListView) findViewById(R.id.lv_search_history);
        // A history row is read by position from historyList, which is in the same newest-first
        // order the adapter shows.
        historyListView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	suppressTextWatch = true;
            	mSearch.setText(historyList.get(position));
                showSearchResult(mSearch.getText().toString());
                hotSearchLayout.setVisibility(View.GONE);
                historyLayout.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
                searchBarLayout.setFocusable(true);
                searchBarLayout.setFocusableInTouchMode(true);
                searchBarLayout.requestFocus();
                saveSearchHistory(historyList.get(position));
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(parent.getWindowToken(), 0 );
            }
        });
        
        historyAdapter = new HistoryTagAdapter(context);
        linkedAdapter = new HistoryTagAdapter(context);
        linkedListView.setAdapter(linkedAdapter);
	    
	    // The reversal must come after historyData is copied on the line above, so historyData
	    // keeps the stored order.
	    Collections.reverse(historyList);
	    if(historyList.size() > 0)
        	historyLayout.setVisibility(View.VISIBLE);
        else
        	historyLayout.setVisibility(View.GONE);
	    
	    historyAdapter.setItems(historyList);
        historyListView.setAdapter(historyAdapter);
        
        deleteAllIcon = (ImageView) findViewById(R.id.iv_delete_all);
        // Clears the shown list, the saved data and both in-memory lists, and hides the history
        // panel; historyList is cleared in place because the focus and text listeners check its
        // size.
        deleteAllIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                historyAdapter.setItems(new ArrayList<String>());
                historyListView.setAdapter(historyAdapter);
                searchHistoryStore.cleanData(context, "search_history");
                historyLayout.setVisibility(View.GONE);
                historyData = new ArrayList<String>();
                historyList.clear();
            }
        });

        goodsCountView = (TextView) findViewById(R.id.tv_goods_number);
        onlyStockView = (TextView) findViewById(R.id.tv_only_show_has_storage);

        // Toggles the in-stock filter. The full match list is queried again and re-sorted by
        // sortType, so both views keep the current sort. For example, if three items match and one
        // has storage 0, turning the filter off counts 3, and turning it back on copies the two
        // stocked items in their sorted order and counts 2.
        onlyStockView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				storedGoods = new ArrayList<GoodsBean2>();
                searchedGoods = queryGoods(getStoreId(), mSearch.getText().toString(), false);
                sortGoods(sortType, searchedGoods);
                if(onlyStockFilter){
                    onlyStockView.setTextColor(Color.BLACK);
                    onlyStockFilter = false;
                    goodsCountView.setText(MessageFormat.format(getString(R.string.gong_jianshangpin), searchedGoods.size()));
				} else {
                    for(int i = 0; i < searchedGoods.size(); i++){
                        // An item counts as in stock when storage is not 0, the same test
                        // showSearchResult uses.
                        if(searchedGoods.get(i).storage != 0)
                            storedGoods.add(searchedGoods.get(i));
                    }
                    goodsCountView.setText(MessageFormat.format(getString(R.string.gong_jianshangpin), storedGoods.size()));
                    onlyStockView.setTextColor(Color.RED);
                    onlyStockFilter = true;
                }
                
                // The layout switch icon is only shown while the full match list is not empty.
                if (searchedGoods.size() != 0) {
                	layoutChangeIcon.setVisibility(View.VISIBLE);
				} else {
					layoutChangeIcon.setVisibility(View.GONE);
				}
                refreshGoodsView(isGridMode);
			}
		});

        salesSortLayout = (LinearLayout) findViewById(R.id.ll_sales_number_sort);

        // Sorts the list that is showing in place, cycling through the sales states, then resets
        // the price button and refreshes. Starting from state 0, clicks give descending, then
        // ascending, then default order. Both views scroll back to the top first.
        salesSortLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	gridView.smoothScrollToPosition(0);
            	listView.smoothScrollToPosition(0);
            	if(salesSortState == 1){       //聚焦销量升序
                    if(onlyStockFilter)
                        Collections.sort(storedGoods, new SalesAscComparator());
                    else
                        Collections.sort(searchedGoods, new SalesAscComparator());
                    salesSortState = 2;
                    numSortIcon.setImageResource(R.drawable.asc_sort_mark);
                    sortType = 1;
            	}else if(salesSortState == 0){    //聚焦销量降序
                    if(onlyStockFilter)
                        Collections.sort(storedGoods, new SalesDescComparator());
                    else
                        Collections.sort(searchedGoods, new SalesDescComparator());
            		salesSortState = 1;
            		numSortIcon.setImageResource(R.drawable.desc_sort_mark);
             	    sortType = 2;
				}else{
					if(onlyStockFilter)
						sortByDefault(storedGoods);
                    else
                        sortByDefault(searchedGoods);
					salesSortState = 0;
					numSortIcon.setImageResource(R.drawable.normal_sort_mark);
             	    sortType = 3;
				}
            	// price sort mark reset to  normal
        		priceSortState = 1;
				priceSortIcon.setImageResource(R.drawable.normal_sort_mark);
				refreshGoodsView(isGridMode);
            }
        });

        priceSortLayout = (LinearLayout) findViewById(R.id.ll_price_sort);
        // Cycles through the price states on the list that is showing. Starting from state 1,
        // clicks give ascending, then descending, then default order.
        priceSortLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	gridView.smoothScrollToPosition(0);
            	listView.smoothScrollToPosition(0);
            	if(priceSortState == 0){        //下降,从高到低
                    if(onlyStockFilter)
                        Collections.sort(storedGoods, new PriceDescComparator());
                    else
                        Collections.sort(searchedGoods, new PriceDescComparator());
            		priceSortState = 2;
            		priceSortIcon.setImageResource(R.drawable.desc_sort_mark);
                    sortType = 4;
            	}else if(priceSortState == 1){   //上升，从低到高
                    if(onlyStockFilter)
                        Collections.sort(storedGoods, new PriceAscComparator());
                    else
                        Collections.sort(searchedGoods, new PriceAscComparator());
            		priceSortState = 0;
            		priceSortIcon.setImageResource(R.drawable.asc_sort_mark);
            		sortType = 5;
				}else{
					if(onlyStockFilter)
						sortByDefault(storedGoods);
                    else
                        sortByDefault(searchedGoods);
					priceSortState = 1;
					priceSortIcon.setImageResource(R.drawable.normal_sort_mark);
            		sortType = 6;
				}
            	// sales sort mark reset to normal
            	salesSortState = 0;
				numSortIcon.setImageResource(R.drawable.normal_sort_mark);
				refreshGoodsView(isGridMode);
            }
        });

        shopCartLayout = (RelativeLayout) findViewById(R.id.shop_cart);
   	    shopNumView = (TextView) findViewById(R.id.shop_num);
        allPriceView = (TextView) findViewById(R.id.all_price);
        shopCartButton = (RelativeLayout) findViewById(R.id.shop_cart_bt);
        shopCartButton.setOnClickListener(new android.view.View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
            	// The cart is opened only when the count label does not read "0": it switches
            	// MainActivity, if one exists, to its cart tab and closes this screen. Otherwise a
            	// toast is shown.
            	if (!shopNumView.getText().toString().equalsIgnoreCase("0")) {
                	if(MainActivity.getInstance()!=null){
						MainActivity.getInstance().switchToCartTab();
					}
					finish();
            	} else {
            		Toast.makeText(context, R.string.ndgwcskdb, Toast.LENGTH_SHORT).show();
				}
            }
        });
        // The task is started only after shopNumView and allPriceView are found, because
        // onPostExecute writes to them.
        StoreInfoTask task = new StoreInfoTask();
		task.execute("");
		
		sortLayout = (LinearLayout) findViewById(R.id.ll_sort);
		hotSearchLayout = (RelativeLayout) findViewById(R.id.rl_hot_search);
        contentLayout = (RelativeLayout) findViewById(R.id.rl_content);
        listView = (ListView) findViewById(R.id.listview);
        gridView = (GridView) findViewById(R.id.gridview);
        emptyHintView = (TextView) findViewById(R.id.textView1);
        noResultLayout = (LinearLayout) findViewById(R.id.ll_no_search_result);

        // The list adapter is bound to the store id, the loading view and the cart layout; the
        // grid adapter gets only the context.
        listAdapter = new GoodsListAdapter(getStoreId(), context, "search");
        listAdapter.setLoadingView(loadingLayout);
        listAdapter.bindCartLayout(shopCartLayout);
        gridAdapter = new GoodsGridAdapter(context);
        gridView.setAdapter(gridAdapter);
        listView.setAdapter(listAdapter);
        // Opens the detail screen for the tapped item, passing the bean under "goodsBean" in an
        // intent from newStoreIntent; the grid listener below does the same with gridAdapter.
        listView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            	Bundle bundle = new Bundle();
				bundle.putSerializable("goodsBean",(GoodsBean2) listAdapter.getItem(arg2));
				Intent intent = newStoreIntent();
			    intent.putExtras(bundle);
			    intent.setClass(context, GoodsDetailActivity.class);
			    context.startActivity(intent);
            }
        });
        gridView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            	Bundle bundle = new Bundle();
				bundle.putSerializable("goodsBean",(GoodsBean2) gridAdapter.getItem(arg2));
				Intent intent = newStoreIntent();
			    intent.putExtras(bundle);
			    intent.setClass(context, GoodsDetailActivity.class);
			    context.startActivity(intent);
            }
        });
    }

    /**
     * Moves a repeated keyword to the end instead of adding a copy. For example, with historyData
     * [a, b, c], saving "a" removes it and appends it to give [b, c, a], and historyList then
     * becomes [a, c, b]; saving "d" gives [b, c, a, d]. The loop keeps scanning after a match, but
     * removing and appending at the last index leaves the list the same.
     */
    protected void saveSearchHistory(String str) {
    	boolean isExist = false;
		if(historyData.size() == 0)
			historyData.add(str);
		else{
			for(int i=0;i<historyData.size();i++){
				if(historyData.get(i).equals(str)){
					historyData.remove(i);
					historyData.add(str);
					isExist = true;
				}
			}
			if(!isExist)
				historyData.add(str);
		}
		// Saves the list, then refills the same historyList object newest-first rather than
		// replacing it, so code holding that object sees the new entries.
		searchHistoryStore.setDataList(getStoreId(), historyData);
		historyList.clear();
		historyList.addAll(historyData);
		Collections.reverse(historyList);
		historyAdapter.setItems(historyList);
    }

    /**
     * Builds the custom search bar and puts it in the title bar, then wires the confirm button,
     * the layout switch, the back button and the box's key, focus and text listeners.
     */
    private void initTopBar() {
        SecondTitleBar titleBar = getTitleBar();
        mTopView = LayoutInflater.from(this).inflate(R.layout.new_search_top_view, null);
        searchBarLayout = (LinearLayout) mTopView.findViewById(R.id.store_sousous_ll);
        searchConfirmView = (TextView) mTopView.findViewById(R.id.search_confirm);
        searchConfirmView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	// A non-blank box is searched as typed, since showSearchResult trims it, and the
            	// untrimmed text is saved and uploaded. A blank box searches the default hint when
            	// there is one.
            	if(!"".equals(mSearch.getText().toString().trim())){
            		showSearchResult(mSearch.getText().toString());
            		hotSearchLayout.setVisibility(View.GONE);
            		historyLayout.setVisibility(View.GONE);
            		contentLayout.setVisibility(View.VISIBLE);
            		searchBarLayout.setFocusable(true);
            		searchBarLayout.setFocusableInTouchMode(true);
            		searchBarLayout.requestFocus();
                    saveSearchHistory(mSearch.getText().toString());
            		searchRequest.uploadKeywords(mSearch.getText().toString());
            	}else{
            		if("".equals(defaultHintText))
            			Toast.makeText(context, R.string.qsrssnr, Toast.LENGTH_SHORT).show();
            		else{
                		// suppressTextWatch is not set here, so afterTextChanged also requests
                		// suggestions for the hint text.
                		mSearch.setText(defaultHintText);
                		showSearchResult(defaultHintText);
                		hotSearchLayout.setVisibility(View.GONE);
                		historyLayout.setVisibility(View.GONE);
                		contentLayout.setVisibility(View.VISIBLE);
                		searchBarLayout.setFocusable(true);
                		searchBarLayout.setFocusableInTouchMode(true);
                		searchBarLayout.requestFocus();
                        saveSearchHistory(defaultHintText);
                		searchRequest.uploadKeywords(defaultHintText);
            		}
				}
            	
            	InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0 );
            }
        });
        layoutChangeIcon = (ImageView) mTopView.findViewById(R.id.iv_layout_change);
        layoutChangeIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Switching layouts loads the adapter for the new view from storedGoods or
				// searchedGoods, by the filter, so each view shows the current list and order.
				if (isGridMode) {
					contentLayout.setBackgroundResource(R.color.search_bg);
					gridView.setVisibility(View.GONE);
                	listView.setVisibility(View.VISIBLE);
                	if(onlyStockFilter){
                		listAdapter.setGoodsList(storedGoods);
                		listAdapter.notifyDataSetChanged();
					}else{
						listAdapter.setGoodsList(searchedGoods);
						listAdapter.notifyDataSetChanged();
					}
                	isGridMode = false;
					layoutChangeIcon.setImageResource(R.drawable.grid_view_icon);
				} else {
					listView.setVisibility(View.GONE);
                	gridView.setVisibility(View.VISIBLE);
                	if(onlyStockFilter){
                		gridAdapter.setGoods(storedGoods);
                		gridAdapter.notifyDataSetChanged();
					}else{
						gridAdapter.setGoods(searchedGoods);
						gridAdapter.notifyDataSetChanged();
					}
                	isGridMode = true;
					layoutChangeIcon.setImageResource(R.drawable.list_view_icon);
				}
			}
		});
        titleBar.setLeftButton(R.drawable.back_btn, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBar.setCustomView(mTopView);
        mSearchimg = (ImageView) mTopView.findViewById(R.id.search_img);
        mSearch = (EditText) mTopView.findViewById(R.id.search_et);
        // Enter runs the same steps as the confirm button; returning false lets the key event
        // continue to the box.
        mSearch.setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if(keyCode == KeyEvent.KEYCODE_ENTER){
                	if(!"".equals(mSearch.getText().toString().trim())){
                		showSearchResult(mSearch.getText().toString());
                		hotSearchLayout.setVisibility(View.GONE);
                		historyLayout.setVisibility(View.GONE);
                		contentLayout.setVisibility(View.VISIBLE);
                		searchBarLayout.setFocusable(true);
                		searchBarLayout.setFocusableInTouchMode(true);
                		searchBarLayout.requestFocus();
                        saveSearchHistory(mSearch.getText().toString());
                		searchRequest.uploadKeywords(mSearch.getText().toString());
                	}else{
                		if("".equals(defaultHintText))
                			Toast.makeText(context, R.string.qsrssnr, Toast.LENGTH_SHORT).show();
                		else{
                    		mSearch.setText(defaultHintText);
                    		showSearchResult(defaultHintText);
                    		hotSearchLayout.setVisibility(View.GONE);
                    		historyLayout.setVisibility(View.GONE);
                    		contentLayout.setVisibility(View.VISIBLE);
                    		searchBarLayout.setFocusable(true);
                    		searchBarLayout.setFocusableInTouchMode(true);
                    		searchBarLayout.requestFocus();
                            saveSearchHistory(defaultHintText);
                    		searchRequest.uploadKeywords(defaultHintText);
                		}
					}
                	InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0 );
                        }
                return false;
            }
        });
        // Gaining focus hides the result views and the hot tags, shows history when there is any,
        // and asks for suggestions for the current text.
        mSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    noResultLayout.setVisibility(View.GONE);
                    sortLayout.setVisibility(View.GONE);
                    gridView.setVisibility(View.GONE);
                    listView.setVisibility(View.GONE);
                    
                    if(historyList.size() > 0)
                    	historyLayout.setVisibility(View.VISIBLE);
                    else
                    	historyLayout.setVisibility(View.GONE);
                    hotSearchLayout.setVisibility(View.GONE);
                    layoutChangeIcon.setVisibility(View.GONE);
                    searchKeyword(getSearchStr());
                }
            }
        });
        // Only afterTextChanged acts; the other two callbacks just print to standard output.
        mSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				System.out.println("onTextChanged");
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				System.out.println("beforeTextChanged");
			}
			@Override
			public void afterTextChanged(Editable s) {
				// Clearing the box hides the suggestion list and brings back history, and the hot
				// tags when any were loaded.
				if ("".equals(s.toString().trim())) {
					linkedListView.setVisibility(View.GONE);
                    if(historyList.size() > 0){
                    	historyAdapter.setItems(historyList);
                    	historyLayout.setVisibility(View.VISIBLE);
                    }
                    else
                    	historyLayout.setVisibility(View.GONE);
                    
                    if(hotWords.size() > 0)
                    	hotSearchLayout.setVisibility(View.VISIBLE);
				}else {
                    // Text written by the code itself skips the suggestion request once, while
                    // typed text requests suggestions.
                    if(suppressTextWatch){
                        suppressTextWatch = false;
                    }else {
                        searchKeyword(s.toString());
                    }
				}
				// Every text change hides the sort bar and both result views; showSearchResult,
				// which runs after the text is set, shows them again.
				sortLayout.setVisibility(View.GONE);
				gridView.setVisibility(View.GONE);
            	listView.setVisibility(View.GONE);
			}
		});
		
		 // The box is focused last, after its focus listener is in place, so the screen opens with
		 // the history panel shown.
		 mSearch.setFocusable(true);
         mSearch.setFocusableInTouchMode(true);
         mSearch.requestFocus();
	}

    /**
     * Sorts the given list in place by a sortType code and returns that same list. For -1 or any
     * other code outside 1 to 6, the list is left in its current order.
     */
    public List<GoodsBean2> sortGoods(int state,List<GoodsBean2> goods) {
        switch (state) {
            case 1:
                Collections.sort(goods, new SalesAscComparator());
                break;
            case 2:
                Collections.sort(goods, new SalesDescComparator());
                break;
            case 3:
                sortByDefault(goods);
                break;
            case 4:
                Collections.sort(goods, new PriceDescComparator());
                break;
            case 5:
                Collections.sort(goods, new PriceAscComparator());
                break;
            case 6:
                sortByDefault(goods);
                break;
        }
        return goods;
    }

    /**
     * Blank keywords are skipped. Each request gets a new object that routes its reply to the
     * LINKED case, and it also becomes searchRequest for later uploads.
     */
    protected void searchKeyword(String keyword) {
        if(!StringUtils2.isEmptyOrNull(keyword)){
            searchRequest  = new HotTagHttpInterface(context, searchHandler, LINKED_SEARCH_WHAT, getStoreId());
            searchRequest.requestAssociative(getStoreId(),keyword);
        }
    }

    /**
     * The parameter shadows the isGridMode field; callers pass the field. Only the adapter of the
     * chosen view is updated.
     */
    private void refreshGoodsView(boolean isGridMode) {
        if(isGridMode){
            if(onlyStockFilter)
                gridAdapter.setGoods(storedGoods);
            else
                gridAdapter.setGoods(searchedGoods);
            gridAdapter.notifyDataSetChanged();
        }else{
            if(onlyStockFilter)
                listAdapter.setGoodsList(storedGoods);
            else
                listAdapter.setGoodsList(searchedGoods);
            listAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Orders by total sales, salesVol plus salesBase, highest first; for example 10+5=15 comes
     * before 8+2=10.
     */
    public class SalesDescComparator implements Comparator<GoodsBean2>{

		@Override
		public int compare(GoodsBean2 o1, GoodsBean2 o2) {
			int diff = Double.valueOf(o2.salesVol+o2.salesBase)
					.compareTo(Double.valueOf(o1.salesVol+o1.salesBase));
			return diff;
		}
    }
    /**
     * Same sales total as above, lowest first.
     */
    public class SalesAscComparator implements Comparator<GoodsBean2>{

		@Override
		public int compare(GoodsBean2 o1, GoodsBean2 o2) {
			return Double.valueOf(o1.salesVol + o1.salesBase).compareTo(Double.valueOf(o2.salesVol + o2.salesBase));
		}
    }
    /**
     * Orders by getEffectivePrice, highest first; PriceAscComparator below uses the lowest first.
     */
    public class PriceDescComparator implements Comparator<GoodsBean2>{

		@Override
		public int compare(GoodsBean2 o1, GoodsBean2 o2) {
			int diff = Double.valueOf(o2.getEffectivePrice()).compareTo(Double.valueOf(o1.getEffectivePrice()));
			return diff;
		}
    }
    public class PriceAscComparator implements Comparator<GoodsBean2>{

		@Override
		public int compare(GoodsBean2 o1, GoodsBean2 o2) {
			return Double.valueOf(o1.getEffectivePrice()).compareTo(Double.valueOf(o2.getEffectivePrice()));
		}
    }
    public void sortByDefault(List<GoodsBean2> goods) {
    	Collections.sort(goods, new DefaultOrderComparator());
    }
    /**
     * Items with a nonzero top come first, by top descending; items with top 0 follow, by
     * sortOrder descending. For example, tops 3 and 1 and two top-0 items with sortOrder 5 and 2
     * end up in the order 3, 1, then 5, then 2.
     */
    public class DefaultOrderComparator implements Comparator<GoodsBean2> {
		@Override
		public int compare(GoodsBean2 o1, GoodsBean2 o2) {
				if (o1.top!= 0 && o2.top!= 0) {
						return o2.top-o1.top > 0 ? 1 : (o2.top-o1.top==0 ? 0 : -1);
				} else if (o1.top== 0 && o2.top!= 0) {
						return 1;
				} else if (o1.top!= 0 && o2.top== 0) {
						return -1;
				} else if (o1.top== 0 && o2.top== 0) {
						return o2.sortOrder- o1.sortOrder> 0 ? 1
										: (o2.sortOrder- o1.sortOrder== 0 ? 0 : -1);
				}
				return 0;
		}
    }

    /**
     * Returns every match for the keyword, whatever its storage.
     */
    public List<GoodsBean2> queryAllGoods(String storeId, String str){
    	return GoodsDao.getInstance().searchGoods(storeId, str);
    }
    
	/**
	 * hasStock picks the DAO query that only returns stored items; false returns every match.
	 */
	public List<GoodsBean2> queryGoods(String storeId, String str, boolean hasStock) {
		if (hasStock) {
			return GoodsDao.getInstance().searchGoodsHasStorage(storeId, str);
		} else {
			return GoodsDao.getInstance().searchGoods(storeId, str);
		}
	}
	
	/**
	 * Runs a search and shows the result. Null or empty text does nothing. When no match has
	 * stock, the filter is turned off and all matches are shown; otherwise the in-stock matches
	 * are shown and the filter flag keeps its earlier value. The result is sorted in default order
	 * and shown in the current layout.
	 */
	public void showSearchResult(final String str) {
		if (str == null || str.length() <= 0) {
			return;
		}
		searchedGoods = new ArrayList<GoodsBean2>();
		// The empty list made on the line above is replaced at once by the query result.
		searchedGoods = queryGoods(getStoreId(), str.toString().trim(), false);
		storedGoods = queryGoods(getStoreId(), str.toString().trim(), true);
	    hasStockGoods = false;
	    for (int i = 0; i < searchedGoods.size(); i++) {
            if (searchedGoods.get(i).storage != 0) {
            	hasStockGoods = true;
            	onlyStockView.setTextColor(Color.RED);
            	break;
			}
		}
		if (!hasStockGoods) {
			onlyStockFilter = false;
			onlyStockView.setTextColor(Color.BLACK);
			searchedGoods = queryGoods(getStoreId(), str.toString().trim(), false);
		} else {
			searchedGoods = queryGoods(getStoreId(), str.toString().trim(), true);
		}
		
        if (searchedGoods.size() != 0) {
        	layoutChangeIcon.setVisibility(View.VISIBLE);
		} else {
			layoutChangeIcon.setVisibility(View.GONE);
		}
        
		// The count label uses the string resource as a MessageFormat pattern with the result
		// count as its argument.
		goodsCountView.setText(MessageFormat.format(getString(R.string.gong_jianshangpin), searchedGoods.size()));
		List<GoodsBean2> goodses = searchedGoods;
		if (goodses != null && goodses.size() > 0) {
			sortLayout.setVisibility(View.VISIBLE);
			emptyHintView.setVisibility(View.GONE);
			noResultLayout.setVisibility(View.GONE);
	        //sort by default
	        sortByDefault(searchedGoods);
			if(isGridMode){
				gridAdapter.setGoods(searchedGoods);
				gridAdapter.notifyDataSetChanged();
				gridView.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			}else{
				listAdapter.setGoodsList(searchedGoods);
	            listAdapter.notifyDataSetChanged();
	            listView.setVisibility(View.VISIBLE);
	            gridView.setVisibility(View.GONE);
			}
		} else { 
			// With no matches, both result views and the sort bar are hidden and the no-result
			// layout is shown.
			gridView.setVisibility(View.GONE);
			// sort layout
			sortLayout.setVisibility(View.GONE);
			emptyHintView.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
			noResultLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Reads the cart's item count and total price off the main thread and joins them as
	 * "count/price"; onPostExecute splits them back and writes the two labels.
	 */
	public class StoreInfoTask extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {
			StringBuffer buffer = new StringBuffer();
			buffer.append(ShopCartManager.getInstance().getTotalNum());
			buffer.append("/");
			buffer.append(ShopCartManager.getInstance().getTotalPrice());
			return buffer.toString();
		}

		@Override
		protected void onPostExecute(String result) {
			if (!StringUtils2.isEmptyOrNull(result)) {
				// Splitting on "/" gives the count and the price; for example "3/25.5" gives "3",
				// which is formatted for the count label, and "25.5", which is shown as is.
				String[] strings = result.split("/");
				shopNumView.setText(StringUtils2.formatNumericString(strings[0]));
				allPriceView.setText(strings[1]);
			} else {
				shopNumView.setText("0");
				allPriceView.setText("0.0");
			}
			super.onPostExecute(result);
		}
	}
}
