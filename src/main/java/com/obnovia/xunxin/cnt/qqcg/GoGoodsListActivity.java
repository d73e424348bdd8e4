/*
 * Shows a grid of goods for a tag, a category or a brand. When a tag_id extra is present, it
 * titles the bar with tag_title, sends a tag request through GoodsSyncTask and fills the grid from
 * the JSON that ResultHandler receives. Otherwise it starts a sync for the class or brand given by
 * pid, loads the matching goods from GoodsDao with GoodsLoadTask, and reloads them when the
 * class/brand refresh broadcast arrives. The grid, the click handler and both loading paths share
 * goodsList.
 */
package com.obnovia.xunxin.cnt.qqcg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import app.net.ApiResult;
import app.util.StringUtils2;
import app.bean.GoodsBean2;
import app.store.dao.GoodsDao;
import app.order.http.GoodsSyncTask;

import com.obnovia.xunxin.cnt.qqcg.activity.MallSearchActivity;
import com.obnovia.xunxin.cnt.qqcg.activity.GoodsDetailActivity;
import com.obnovia.xunxin.cnt.qqcg.adapter.LinkedGoodsAdapter;
import com.obnovia.xunxin.cnt.qqcg.util.Utils;
import com.obnovia.xunxin.cnt.qqcg.view.SecondTitleBar;
import com.obnovia.xunxin.cnt.qqcg.view.BaseSearchActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 分类、品牌或标签点击进入的商品列表页面，只要列表，无轮播图
 */
public class GoGoodsListActivity extends BaseSearchActivity {

	private GoodsDao repository;
	private GoodsSyncTask syncTask;
	GridView goodsGrid;
	private LinkedGoodsAdapter goodsAdapter;
	private View loadingView;
	String pid;
	private String fromClass;
	/**
	 * GoodsLoadTask or ResultHandler replaces this list, and the click handler indexes it by grid
	 * position.
	 */
	List<GoodsBean2> goodsList;

	/**
	 * A level above this selects the per-level class column in GoodsLoadTask and the levelled
	 * sync; a missing level extra defaults to it.
	 */
	public static final int NO_LEVEL = 0;
	private int level = NO_LEVEL;
	private String tagId; // 标签id
	private String tagTitle; // 标签名

	private LinearLayout emptyLayout;
	private LinearLayout noDataLayout;

	/**
	 * Created along with the activity, so it is bound to the looper of the thread that constructs
	 * it.
	 */
	private ResultHandler resultHandler = new ResultHandler(this);

	@Override
	public void initSearchTitle() {
		SecondTitleBar titleBar = this.getTitleBar();
		mTopView = LayoutInflater.from(this).inflate(R.layout.mall_search_top_view, null);
		titleBar.setLeftButton(R.drawable.back_btn, new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		titleBar.setCustomView(mTopView);

		mTopView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = newStoreIntent(GoGoodsListActivity.this, MallSearchActivity.class);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_go_goods_list);
		loadingView = findViewById(R.id.loading_layout);
		this.pid = getIntent().getStringExtra("pid");
		this.fromClass = getIntent().getStringExtra("fromclass");
		this.level = getIntent().getIntExtra("level", NO_LEVEL);
		tagId = getIntent().getStringExtra("tag_id");
		tagTitle = getIntent().getStringExtra("tag_title");
		
		// Tag pages get a plain white title with the tag name, and all other pages get the search
		// bar.
		if (StringUtils2.isEmptyOrNull(tagId)) {
			initSearchTitle();
		} else {
			initTitleBar(tagTitle);
		}
		initViews();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(refreshReceiver);
	}
	
	private void initTitleBar(String title) {
		SecondTitleBar titleBar = getTitleBar();
		titleBar.setTitle(title, Color.rgb(255, 255, 255));
        titleBar.setLeftButton(R.drawable.back_btn, new View.OnClickListener() {
            public void onClick(View v) {
            	finish();
            }
        });
	}

	private void initViews() {

		emptyLayout = (LinearLayout) findViewById(R.id.ll_empty);
		noDataLayout = (LinearLayout) findViewById(R.id.nodata_ly);

		repository = GoodsDao.getInstance();

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.obnovia.xunxin.cnt.qqcg.intent.action.refresh.class.brand");
		// The receiver is registered in every mode but acts only when no tag is set; onDestroy
		// unregisters it.
		registerReceiver(refreshReceiver, filter);

		if (!StringUtils2.isEmptyOrNull(tagId)) {
			loadingView.setVisibility(View.VISIBLE);
			// Tag mode shows the loading view and waits for ResultHandler, which handles only
			// messages whose what is 0; GoodsLoadTask does not run in this mode.
			GoodsSyncTask tagTask = new GoodsSyncTask(getApplicationContext(), resultHandler, 0, getStoreId());
        	tagTask.getGoodsByTag(tagId);
		} else {
			syncTask = new GoodsSyncTask(this, null, -1, getStoreId());
			// pid must be a numeric string here, since Integer.valueOf throws otherwise. Class
			// pages with a level use the levelled sync, class pages without one use the plain
			// class sync, and all other pages use the brand sync.
			if ("fromclass".equals(fromClass)) { // 分类
				if (level > NO_LEVEL) { // 有层级
					syncTask.syncClassBrandGoodsLevel(Integer.valueOf(pid), level);
				} else {
					syncTask.getGoodsByMallClass(Integer.valueOf(pid));
				}
			} else { // 品牌页面
				syncTask.getGoodsByBrand(Integer.valueOf(pid));
			}
		}
		goodsGrid = (GridView) findViewById(R.id.gv_selected_brand_goods);

		goodsAdapter = new LinkedGoodsAdapter(this);
		goodsGrid.setAdapter(goodsAdapter);
		if (StringUtils2.isEmptyOrNull(tagId)) {
			// Mode 0 marks the first load, which fills the grid without touching the empty-state
			// layouts.
			new GoodsLoadTask().execute(0);
		}
		goodsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bundle bundle = new Bundle();
				// Only the goods id is passed to the detail page.
				bundle.putString("goods_id", goodsList.get(position).goodsId + "");
				Intent intent = newStoreIntent();
				intent.putExtras(bundle);
				intent.setClass(GoGoodsListActivity.this, GoodsDetailActivity.class);
				startActivity(intent);
			}
		});
	}

	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.obnovia.xunxin.cnt.qqcg.intent.action.refresh.class.brand")
					&& StringUtils2.isEmptyOrNull(tagId)) {
				// Mode 1 marks a broadcast refresh, so the empty-state layouts are updated as
				// well.
				new GoodsLoadTask().execute(1);
			}
		}
	};

	public class GoodsLoadTask extends AsyncTask<Integer, Integer, List<GoodsBean2>> {
		/**
		 * Set in doInBackground from the execute argument and read back in onPostExecute.
		 */
		private Integer mode;

		@Override
		protected List<GoodsBean2> doInBackground(Integer... params) {

			mode = params[0];
			if ("fromclass".equals(fromClass)) { // 分类
				if (level > NO_LEVEL) {
					int classId;
					try {
						// Only the levelled query parses pid, and trimming first means a pid of "
						// 15 " still parses; a pid that is not a number yields an empty list
						// instead of a query.
						classId = Integer.parseInt(pid.trim());
					} catch (NumberFormatException e) {
						goodsList = new ArrayList<GoodsBean2>();
						return goodsList;
					}
					// For level 2 and class 15, this builds the condition mall_goods_class_2 = 15.
					String condition = "mall_goods_class_" + level + " = " + classId;
					goodsList = repository.fetchMallClassGoodsByCondition(condition);
				} else {
					// The unlevelled class and brand queries pass pid as given.
					goodsList = repository.fetchMallClassGoods(pid);
				}
			} else { // 品牌页面
				goodsList = repository.fetchMallBrandGoods(pid);
			}
			return goodsList;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(List<GoodsBean2> result) {
			super.onPostExecute(result);
			// Passes the result count to Utils.emptyShow along with the two empty-state layouts.
			if (mode == 1) { // 广播刷新时显示空数据提示
				Utils.emptyShow(noDataLayout, emptyLayout, result.size());
			}
			goodsAdapter.setGoods(result);
			goodsAdapter.notifyDataSetChanged();
			// Hides the loading view; in this class only tag mode makes it visible.
			loadingView.setVisibility(View.GONE);
		}
	}

	static class ResultHandler extends Handler {
		/**
		 * Held weakly, so a pending message does not keep a finished activity alive; messages that
		 * arrive after it is collected are dropped.
		 */
		WeakReference<GoGoodsListActivity> activityRef;

		ResultHandler(GoGoodsListActivity activity) {
			activityRef = new WeakReference<GoGoodsListActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			GoGoodsListActivity activity = activityRef.get();
			int msgId = msg.what;
			if (activity != null) {
				if (msgId == 0) { // 根据标签获取商品
					Bundle bundle = msg.getData();
					ApiResult result = (ApiResult) bundle.getSerializable("result");
					// The loading view is hidden whether or not the request succeeded.
					activity.loadingView.setVisibility(View.GONE);
					if (result.isSuccess()) {
						try {
							// goodsList is replaced before parsing, so a successful response
							// without citems leaves the list empty and the adapter unchanged.
							activity.goodsList = new ArrayList<GoodsBean2>();
							GoodsBean2 goods = new GoodsBean2();
							JSONObject json = result.getJson();
							JSONObject dataJson = json.getJSONObject("datas");
							if (!dataJson.isNull("citems")) {
								// Each element of datas.citems becomes one GoodsBean2.
								JSONArray array = dataJson.getJSONArray("citems");
								for (int i = 0; i < array.length(); i++) {
									JSONObject j = array.getJSONObject(i);
									goods = new GoodsBean2(j);
									activity.goodsList.add(goods);
								}
								activity.goodsAdapter.setGoods(activity.goodsList);
								activity.goodsAdapter.notifyDataSetChanged();
							}
						} catch (JSONException e) {
							// On a JSON error the exception is only printed; goods parsed before
							// the error stay in goodsList, but the adapter is not refreshed.
							e.printStackTrace();
						}
					}
				}
			}
		}
	}
}
