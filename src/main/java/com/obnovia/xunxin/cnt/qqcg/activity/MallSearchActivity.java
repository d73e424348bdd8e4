/*
 * Provides a search screen that looks up goods and stores together as the user types. Goods come
 * back asynchronously through ActiveCaseHandler and are delivered to SearchHandler. Stores are
 * read at once from StoreDao. Each typed search is tagged with an incremented searchSeq, and the
 * handler applies only the reply whose tag matches the latest value. The handler then shows a
 * goods count and a store count, and tapping either count puts that result list into the shared
 * ListView. A search started from the "goodsName" extra is tagged noRequest instead, and its goods
 * go straight into the list. Tapping a store row joins that store, makes it the current store and
 * restarts MainActivity.
 */
package com.obnovia.xunxin.cnt.qqcg.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.util.CommonUtil;
import app.util.StringUtils2;
import app.net.ApiResult;
import app.bean.ActiveGoods;
import app.bean.StoreBean;
import app.store.dao.StoreDao;
import app.session.AccountManager2;
import app.order.http.ActiveCaseHandler;
import app.order.http.StoreMemberApi;

import com.obnovia.srv.cntim.preference.UserSession;
import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.adapter.GoodsListAdapter2;
import com.obnovia.xunxin.cnt.qqcg.adapter.StoreListAdapter;
import com.obnovia.xunxin.cnt.qqcg.view.BaseSearchActivity;
import com.obnovia.xunxin.cnt.qqcg.view.SecondTitleBar;

import java.lang.ref.WeakReference;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MallSearchActivity extends BaseSearchActivity {
	/**
	 * Request tag for the one search started from the "goodsName" extra. SearchHandler recognises
	 * it and fills the list directly, with no count summary. searchSeq starts at 0 and only grows,
	 * so typed searches never reuse this tag.
	 */
	public static final int noRequest = -1;
	/**当前查询的序号**/
	public static int searchSeq;
	/**
	 * Replaced by SearchHandler on each successful goods reply, and null until the first one
	 * arrives.
	 */
	private List<ActiveGoods> goodsList;
	/**
	 * Reassigned from StoreDao on each non-blank edit, and null before the first typed search.
	 */
	private List<StoreBean> storeList;
	private EditText searchEdit;
	private TextView cancelView;
	private View searchView;
	//加载视图
	private View loadingLayout;
	private Context context;
	
	private GoodsListAdapter2 goodsAdapter;
	private StoreListAdapter storeAdapter;
	private ListView listView;
	private TextView hintView;
	private String searchKey;
	
	/**
	 * Receives goods replies for both kinds of search. It is also passed to storeAdapter and
	 * StoreMemberApi.
	 */
	private SearchHandler handler = new SearchHandler(this);
	//结果数目
	private TextView storeSearchView;
	private TextView goodsSearchView;
	private TextView storeResultNum;
	private TextView goodsResultNum;
	private LinearLayout resultNumLayout;
	private RelativeLayout storeNumLayout;
	private RelativeLayout goodsNumLayout;
	
	/**
	 * True while goodsAdapter backs the list. The item-click listener uses it to decide between
	 * opening goods details and switching stores.
	 */
	private boolean goodsMode = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mall_search_activity);
		loadingLayout = findViewById(R.id.loading_layout);
		context = this;
		initViews();
		initSearchBar();
		Intent intent = getIntent();
		String goodsName = intent.getStringExtra("goodsName");
		searchKey = intent.getStringExtra("search_key");
		// The search box already holds goodsName, set in initSearchBar before the TextWatcher was
		// attached. That is why this launch search runs only from here, tagged noRequest.
		if (!StringUtils2.isEmptyOrNull(goodsName)) {
			//显示等待视图
			loadingLayout.setVisibility(View.VISIBLE);
			ActiveCaseHandler handler = new ActiveCaseHandler(context, this.handler, noRequest, getStoreId());
			handler.searchGoods(goodsName);
			searchView.setFocusable(true);
			searchView.setFocusableInTouchMode(true);
		} else {
			searchEdit.requestFocus();
			// The keyboard is requested 200 ms later on the Timer's own thread. The task cancels
			// its timer on the first run, so it fires once.
			final Timer timer = new Timer();
			TimerTask task = new TimerTask() {
				@Override
				public void run() {
					timer.cancel();
					InputMethodManager imm = (InputMethodManager) searchEdit
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(searchEdit, 0);
				}
			};
			timer.schedule(task, 200);
			
			// The TextWatcher is already attached at this point, so this setText starts a full
			// typed search with the next searchSeq.
			if(!StringUtils2.isEmptyOrNull(searchKey)) {
				searchEdit.setText(searchKey);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initViews() {
		resultNumLayout = (LinearLayout) findViewById(R.id.result_num_ll);
		storeNumLayout = (RelativeLayout) findViewById(R.id.store_num_rl);
		goodsNumLayout = (RelativeLayout) findViewById(R.id.goods_num_rl);
		storeSearchView = (TextView) findViewById(R.id.store_seach_tv);
		goodsSearchView = (TextView) findViewById(R.id.goods_seach_tv);
		storeResultNum = (TextView) findViewById(R.id.store_result_num);
		goodsResultNum = (TextView) findViewById(R.id.goods_result_num);
		listView = (ListView) findViewById(R.id.listview);
		hintView = (TextView) findViewById(R.id.textView1);
		hintView.setVisibility(View.VISIBLE);
		hintView.setText(getString(R.string.nkyssdsysjhsp));
		goodsAdapter = new GoodsListAdapter2(context);
		storeAdapter = new StoreListAdapter(context,  handler);
		listView.setAdapter(goodsAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				CommonUtil.hideSoftKeyboard(MallSearchActivity.this);
				if(goodsMode) {
					Bundle bundle = new Bundle();
					bundle.putSerializable("ActiveBean", (ActiveGoods) goodsAdapter.getItem(position));
					Intent intent = newStoreIntent();
					intent.putExtras(bundle);
					intent.setClass(context, GoodsDetailActivity.class);
					context.startActivity(intent);
				} else {
					// Relies on storeAdapter listing storeList in the same order; it is handed
					// storeList on each search and when the store view is chosen.
					StoreBean store = storeList.get(position);
					//添加为会员
					StoreMemberApi api = new StoreMemberApi(context, handler, -1, String.valueOf(store.storeId));
					api.addStoreMember();
					//保存单店信息
					accountManager.saveStoreInfo(store);
					imManager.setNewStoreId(String.valueOf(store.storeId));
					imManager.save();
					imManager.login();
					UserSession.getInstance().put("comeType", 2);
					UserSession.getInstance().put("comeChannelId", AccountManager2.getInstance().getChannelId());
					//跳转至主界面
					Intent intent = newStoreIntent(String.valueOf(store.storeId));
					intent.setClass(MallSearchActivity.this, MainActivity.class);
					startActivity(intent);
					//结束前一主界面
					MallSearchActivity.this.finish();
					MainBaseStoreActivity.exitApp();
				}
			}
		});
		//切换列表程序
		storeNumLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The count label reads R.string.yltjg exactly when the last store search found
				// nothing (see afterTextChanged). The label text therefore doubles as the empty
				// flag, and a toast is shown instead of switching lists.
				if(storeResultNum.getText().toString().equalsIgnoreCase(getString(R.string.yltjg))) {
					Toast.makeText(context, getString(R.string.zbdxgdp), Toast.LENGTH_SHORT).show();
				} else {
					CommonUtil.hideSoftKeyboard(MallSearchActivity.this);
					resultNumLayout.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
					listView.setAdapter(storeAdapter);
					hintView.setVisibility(View.GONE);
					// Handing storeList over again keeps the adapter's order equal to the list
					// that the item click indexes by position.
					storeAdapter.setStoreList(storeList);
					storeAdapter.notifyDataSetChanged();
					goodsMode = false;
				}
			}
		});
		goodsNumLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// SearchHandler sets this label to R.string.yltjg on an empty or failed goods
				// reply, so the goods list opens only after a non-empty result.
				if(goodsResultNum.getText().toString().equalsIgnoreCase(getString(R.string.yltjg))) {
					Toast.makeText(context, R.string.zbdxgbb, Toast.LENGTH_SHORT).show();
				} else {
					CommonUtil.hideSoftKeyboard(MallSearchActivity.this);
					resultNumLayout.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
					listView.setAdapter(goodsAdapter);
					hintView.setVisibility(View.GONE);
					goodsAdapter.setGoods(goodsList);
					goodsAdapter.notifyDataSetChanged();
					goodsMode = true;
				}
			}
		});
		
	}

	private void initSearchBar() {
		SecondTitleBar bar = getTitleBar();
		searchView = LayoutInflater.from(context).inflate(R.layout.search_edit_view,null);
		bar.setCustomView(searchView);
		searchEdit = (EditText) searchView.findViewById(R.id.search_et);
		String goodsName = getIntent().getStringExtra("goodsName");
		if (!StringUtils2.isEmptyOrNull(goodsName)) {
			// This is set before the TextWatcher is added, so it does not trigger a typed search.
			searchEdit.setText(goodsName);
		}
		cancelView = (TextView) searchView.findViewById(R.id.cancel);
		cancelView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonUtil.hideSoftKeyboard(MallSearchActivity.this);
				MallSearchActivity.this.finish();
			}
		});

		searchEdit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		searchEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Each non-blank edit increments searchSeq, which makes SearchHandler drop replies
				// to earlier keystrokes. Example: typing "ab" sends seq 1 for "a" and seq 2 for
				// "ab". If the reply for "a" arrives later, its what is 1, not 2, and it is
				// ignored.
				if (s != null && s.length() > 0) {
					String key = s.toString().trim();
					// Whitespace-only text such as "  " passes the length check above but trims to
					// empty. Nothing happens in that case, and the hint is not restored either.
					if (key.length() > 0) {
						//显示等待视图
						loadingLayout.setVisibility(View.VISIBLE);
						//搜索商品
						ActiveCaseHandler handler = new ActiveCaseHandler(context, MallSearchActivity.this.handler, ++searchSeq, getStoreId());
						handler.searchGoods(key);
						//搜索商户
						storeList = StoreDao.getInstance().searchStoresByChannel(getStoreId(), AccountManager2.getInstance().getChannelId(),key);
						storeSearchView.setText(MessageFormat.format(getString(R.string.ssy_yddp), key));
						// Example: 3 matches format R.string.yue_tiaojieguo with 3, while 0
						// matches set R.string.yltjg, which the store-count click treats as empty.
						storeResultNum.setText(storeList.size() > 0 ? MessageFormat.format(getString(R.string.yue_tiaojieguo), storeList.size()) : getString(R.string.yltjg));
						storeAdapter.setStoreList(storeList);
						storeAdapter.notifyDataSetChanged();
					}
				} else {
					// Clearing the box only brings back the hint. The previous counts and the list
					// stay as they were.
					hintView.setVisibility(View.VISIBLE);
					hintView.setText(getString(R.string.nkyssdsysjhsp));
				}
			}
		});

	}
	
	
	/**
	 * Holds the activity only weakly. Replies that arrive after the activity has been collected
	 * find null and are dropped.
	 */
	static class SearchHandler extends Handler {
		WeakReference<MallSearchActivity> activityRef;
		
		SearchHandler(MallSearchActivity activity) {
			activityRef = new WeakReference<MallSearchActivity>(activity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			MallSearchActivity activity = activityRef.get();
			//解析商品数据
			if(activity != null && msg.what == searchSeq) {
				// Typed searches reveal the count summary rather than the list; the user then
				// picks goods or stores from it.
				activity.resultNumLayout.setVisibility(View.VISIBLE);
				Bundle ret = msg.getData();
				ApiResult result = (ApiResult) ret.getSerializable("result");
				activity.loadingLayout.setVisibility(View.GONE);
				if (result.isSuccess()) {
					try {
						// The list is replaced before parsing. If a JSONException is thrown
						// midway, it keeps the items parsed so far and the labels are left
						// unchanged.
						activity.goodsList = new ArrayList<ActiveGoods>();
						JSONObject jsonObject = result.getJsonObject()
								.getJSONObject("datas");
						if (!jsonObject.isNull("citems")) {
							// 将Json字符串转换成Json数组
							JSONArray josnArray = jsonObject
									.getJSONArray("citems");
							for (int i = 0; i < josnArray.length(); i++) {
								// 将Json数组中每条数据转换成Json对象
								JSONObject json = josnArray.getJSONObject(i);
								ActiveGoods goods = new ActiveGoods(json);
								activity.goodsList.add(goods);
							}
						}
						// The label shows whatever text is in the box when the reply arrives.
						if (activity.goodsList != null
								&& activity.goodsList.size() > 0) {
							activity.goodsSearchView.setText(MessageFormat.format(activity.getString(R.string.ssy_ydbb), activity.searchEdit.getText().toString()));
							activity.goodsResultNum.setText(MessageFormat.format(activity.getString(R.string.yue_tiaojieguo), activity.goodsList.size()));
						} else {
							activity.goodsSearchView.setText(MessageFormat.format(activity.getString(R.string.ssy_ydbb), activity.searchEdit.getText().toString()));
							activity.goodsResultNum.setText(activity.getString(R.string.yltjg));
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				} else {
					activity.goodsSearchView.setText(MessageFormat.format(activity.getString(R.string.ssy_ydbb), activity.searchEdit.getText().toString()));
					activity.goodsResultNum.setText(activity.getString(R.string.yltjg));
				}
			} 
			//解析加载进来的商品数据
			else if(activity != null && msg.what == noRequest) {
				Bundle ret = msg.getData();
				ApiResult result = (ApiResult) ret.getSerializable("result");
				activity.loadingLayout.setVisibility(View.GONE);
				if (result.isSuccess()) {
					try {
						activity.goodsList = new ArrayList<ActiveGoods>();
						JSONObject jsonObject = result.getJsonObject()
								.getJSONObject("datas");
						if (!jsonObject.isNull("citems")) {
							// 将Json字符串转换成Json数组
							JSONArray josnArray = jsonObject
									.getJSONArray("citems");
							for (int i = 0; i < josnArray.length(); i++) {
								// 将Json数组中每条数据转换成Json对象
								JSONObject json = josnArray.getJSONObject(i);
								ActiveGoods goods = new ActiveGoods(json);
								activity.goodsList.add(goods);
							}
						}
						activity.listView.setVisibility(View.VISIBLE);
						activity.listView.setAdapter(activity.goodsAdapter);
						activity.goodsAdapter.setGoods(activity.goodsList);
						activity.goodsAdapter.notifyDataSetChanged();
						activity.goodsMode = true;
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				}
			}
		}
	}
}
