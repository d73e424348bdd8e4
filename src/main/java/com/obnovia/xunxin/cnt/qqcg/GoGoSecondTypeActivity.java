/*
 * Shows one store category: a banner a third as tall as the screen is wide, a grid of its
 * sub-categories and a grid of its goods. onCreate reads the pid and banner extras, builds the
 * views, registers a receiver for the class/brand refresh broadcast, starts a GoodsSyncTask for
 * the category and runs CategoryLoadTask, which reads sub-categories and goods from the local DAOs
 * in the background and fills both adapters. The refresh broadcast reruns CategoryLoadTask.
 * Tapping a sub-category runs SubTypeOpenTask, which opens another instance of this activity when
 * the sub-category has children and GoGoodsListActivity when it has none.
 */
package com.obnovia.xunxin.cnt.qqcg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import app.bean.GoodsBean2;
import app.bean.MallClassBean;
import app.store.dao.GoodsDao;
import app.store.dao.MallClassDao;
import app.order.http.GoodsSyncTask;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obnovia.xunxin.cnt.qqcg.activity.MallSearchActivity;
import com.obnovia.xunxin.cnt.qqcg.activity.GoodsDetailActivity;
import com.obnovia.xunxin.cnt.qqcg.adapter.LinkedGoodsAdapter;
import com.obnovia.xunxin.cnt.qqcg.adapter.SimpleTypeGridAdapter;
import com.obnovia.xunxin.cnt.qqcg.util.CntUtils;
import com.obnovia.xunxin.cnt.qqcg.view.SecondTitleBar;
import com.obnovia.xunxin.cnt.qqcg.view.BaseSearchActivity;

import java.util.List;

/*
 * 第二层级分类，点击时对应的页面
 */
public class GoGoSecondTypeActivity extends BaseSearchActivity {

	GoodsSyncTask goodsLoader;
	private ImageView bannerView;
	private TextView emptyText;

	String categoryId;
	String bannerUrl;
	SimpleTypeGridAdapter typeAdapter;
	GridView allTypeGrid;
	GridView linkedGoodsGrid;
	LinkedGoodsAdapter goodsAdapter;
	String selectedTypeId;
	protected String selectedBanner;

	private MallClassDao typeService;
	private GoodsDao repository;

	/**
	 * CategoryLoadTask writes this on its background thread, and the sub-category click handler
	 * indexes it by position.
	 */
	public List<MallClassBean> typeList;
	public List<MallClassBean> subTypes;
	/**
	 * CategoryLoadTask fills this list, and the goods click handler indexes it by grid position.
	 */
	public List<GoodsBean2> goodsList;
	
	/**
	 * Set to the newest instance in onCreate and cleared in onDestroy if it is still this instance.
	 */
	public static GoGoSecondTypeActivity current;

	/**
	 * The back button finishes the activity; tapping the custom search bar opens
	 * MallSearchActivity through newStoreIntent.
	 */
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
				Intent intent = newStoreIntent(GoGoSecondTypeActivity.this, MallSearchActivity.class);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_go_go_second_type);
		current = this;
		initSearchTitle();
		// The extras must be read before initViews, which uses bannerUrl, and before loadData,
		// which parses categoryId.
		this.categoryId = getIntent().getStringExtra("pid");
		this.bannerUrl = getIntent().getStringExtra("banner");
		initViews();
		loadData();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in initViews.
		unregisterReceiver(refreshReceiver);
		// A newer instance, such as one opened by SubTypeOpenTask, has already replaced current,
		// so destroying an older instance leaves it alone.
		if (current == this) {
			current = null;
		}
	}

	private void initViews() {
		allTypeGrid = (GridView) findViewById(R.id.gv_all_type);
		linkedGoodsGrid = (GridView) findViewById(R.id.gv_linked_goods);
		bannerView = (ImageView) findViewById(R.id.iv_class_banner);
		emptyText = (TextView) findViewById(R.id.tv_temp);

		ViewGroup.LayoutParams params = bannerView.getLayoutParams();
		params.width = CntUtils.getScreenWidth(this);
		// The height is a third of the width, so a 1080 px screen gives a 1080 x 360 banner.
		params.height = CntUtils.getScreenWidth(this) / 3;
		bannerView.setLayoutParams(params);

		// An empty URL falls back to a bundled drawable.
		if (!bannerUrl.isEmpty()) {
			ImageLoader.getInstance().displayImage(bannerUrl, bannerView);
		} else {
			bannerView.setImageResource(R.drawable.classify_miumiu);
		}

		typeAdapter = new SimpleTypeGridAdapter(this);
		allTypeGrid.setAdapter(typeAdapter);
		goodsAdapter = new LinkedGoodsAdapter(this);
		linkedGoodsGrid.setAdapter(goodsAdapter);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.obnovia.xunxin.cnt.qqcg.intent.action.refresh.class.brand");
		registerReceiver(refreshReceiver, filter);
		allTypeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// The id is turned into a string for the DAO query, and the banner is kept so the
				// next screen can show it.
				selectedTypeId = typeList.get(position).id + "";
				selectedBanner = typeList.get(position).banner;
				new SubTypeOpenTask().execute();
			}
		});
		linkedGoodsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bundle bundle = new Bundle();
				// GoodsDetailActivity receives the whole bean from here, while GoGoodsListActivity
				// passes only goods_id.
				bundle.putSerializable("goodsBean", goodsList.get(position));
				Intent intent = newStoreIntent();
				intent.putExtras(bundle);
				intent.setClass(GoGoSecondTypeActivity.this, GoodsDetailActivity.class);
				startActivity(intent);
			}
		});

	}

	private void loadData() {

		// The DAOs are created here, before CategoryLoadTask runs, because its background work
		// uses both of them.
		typeService = new MallClassDao();
		repository = GoodsDao.getInstance();

		goodsLoader = new GoodsSyncTask(this, null, -1, getStoreId());
		// categoryId must be a numeric string, since Integer.valueOf throws NumberFormatException
		// otherwise.
		goodsLoader.getGoodsByMallClass(Integer.valueOf(categoryId));
		new CategoryLoadTask().execute(categoryId);
	}
	
	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Reloads from the local DAOs only and starts no new sync.
			if (intent.getAction().equals("com.obnovia.xunxin.cnt.qqcg.intent.action.refresh.class.brand")) {
				new CategoryLoadTask().execute(categoryId);
			}
		}
	};

	public class CategoryLoadTask extends AsyncTask<String, Integer, List<MallClassBean>> {

		@Override
		protected List<MallClassBean> doInBackground(String... params) {

			String storeId = getStoreId();
			// params[0] is the parent category id; both shared lists are replaced, and the
			// sub-category list is returned to onPostExecute.
			typeList = typeService.getSecondLevelClasses(storeId, params[0]);
			goodsList = repository.fetchMallClassGoods(params[0]);

			return typeList;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(List<MallClassBean> result) {
			super.onPostExecute(result);

			// This runs on the UI thread, which is where the adapters get updated.
			typeAdapter.setItems(result);
			typeAdapter.notifyDataSetChanged();
			
			// 下面的商品列表
			if (!goodsList.isEmpty()) {
				emptyText.setVisibility(View.VISIBLE);
				goodsAdapter.setGoods(goodsList);
				goodsAdapter.notifyDataSetChanged();
			} else {
				// With no goods only emptyText changes, and the goods adapter keeps the items from
				// any earlier load.
				emptyText.setVisibility(View.GONE);
			}
		}
	}

	public class SubTypeOpenTask extends AsyncTask<Integer, Integer, List<MallClassBean>> {

		@Override
		protected List<MallClassBean> doInBackground(Integer... params) {

			// Asks the DAO for the children of the tapped category, reading selectedTypeId when
			// the task runs.
			List<MallClassBean> subTypes = typeService.getSecondLevelClasses(getStoreId(), selectedTypeId);

			return subTypes;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(List<MallClassBean> result) {
			super.onPostExecute(result);

			// If children are found, this activity opens again with the sub-category as pid; if
			// none are found, the goods list opens with fromclass set, which makes
			// GoGoodsListActivity query by class, and without a level extra it uses the unlevelled
			// class query.
			if (!result.isEmpty()) {
				Intent intent = new Intent(GoGoSecondTypeActivity.this, GoGoSecondTypeActivity.class);
				intent.putExtra("pid", selectedTypeId);
				intent.putExtra("banner", selectedBanner);
				intent.putExtra("store_id", getStoreId());
				startActivity(intent);
			} else {
				Intent intent = new Intent(GoGoSecondTypeActivity.this, GoGoodsListActivity.class);
				intent.putExtra("store_id", getStoreId());
				intent.putExtra("pid", selectedTypeId);
				intent.putExtra("fromclass", "fromclass");
				startActivity(intent);
			}
		}
	}
}
