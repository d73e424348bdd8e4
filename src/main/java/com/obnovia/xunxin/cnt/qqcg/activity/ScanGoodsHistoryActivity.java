/*
 * Lists the goods the user scanned in this store, in the reverse of the order the scan record
 * stores them, with a title icon that goes to the cart. onCreate sets up the title bar and the
 * list, then HistoryLoadTask reads the scan record JSON from StoreInfo off the UI thread. It looks
 * up each id in GoodsDao and hands the goods it finds to the adapter. onResume syncs cart
 * quantities into historyList, the same list the task stored and the adapter shows.
 */
package com.obnovia.xunxin.cnt.qqcg.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.ShopCartManager;
import com.obnovia.xunxin.cnt.qqcg.adapter.GoodsListAdapter;
import com.obnovia.xunxin.cnt.qqcg.util.Utils;
import com.obnovia.xunxin.cnt.qqcg.view.BaseSearchActivity;
import com.obnovia.xunxin.cnt.qqcg.view.SecondTitleBar;
import app.bean.GoodsBean2;
import app.session.StoreInfo;
import app.session.AccountManager2;
import app.store.dao.GoodsDao;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 扫一扫记录
 */
public class ScanGoodsHistoryActivity extends BaseSearchActivity {
	private Context context;

	private GoodsListAdapter historyAdapter;

	private ListView historyListView;
	private ImageView titleIcon;

	private LinearLayout emptyLayout;

	private LinearLayout noDataLayout;

	/**
	 * Set by HistoryLoadTask on its background thread; null until that task has run.
	 */
	private List<GoodsBean2> historyList;
	
	private void loadHistory() {
		new HistoryLoadTask().execute("");
	}

	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scan_goods_history_activity);

		this.context = ScanGoodsHistoryActivity.this;

		initTitleBar();

		initViews();

		initData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {
		// The rows are redrawn only when ShopCartManager reports a change to the quantities of
		// these goods.
		boolean cartChanged = ShopCartManager.getInstance()
				.syncGoodsNum(historyList);
		if (cartChanged) {
			historyAdapter.notifyDataSetChanged();
		}
		super.onResume();
	}

	/**
	 * 初始化标题栏
	 */
	private void initTitleBar() {
		SecondTitleBar titleBar = getTitleBar();
		titleBar.setTitle(getString(R.string.saomalishi), Color.rgb(255, 255, 255));
		titleBar.setLeftButton(R.drawable.back_btn,
				new View.OnClickListener() {
					public void onClick(View v) {
						finish();
					}
					
		});
		titleIcon = new ImageView(context);
		titleIcon.setImageResource(R.drawable.sys_gwcheihh);
		titleBar.addRightContainerView(titleIcon);
		titleIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Unlike the sales screen's cart button, this goes to the cart tab on every click,
				// then closes the history.
				if (MainActivity.getInstance() != null) {
					MainActivity.getInstance().switchToCartTab();
				}
				finish();
			}

		});
	}
	private void initViews() {
		emptyLayout = (LinearLayout) findViewById(R.id.ll_empty);
		noDataLayout = (LinearLayout) findViewById(R.id.nodata_ly);
		historyListView = (ListView) findViewById(R.id.listview);
		historyAdapter = new GoodsListAdapter(getStoreId(),context);
		historyListView.setAdapter(historyAdapter);
		historyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				 // Goods whose goodsState is 0 do not open the detail screen; a toast is shown
				 // instead.
				 if(((GoodsBean2)historyAdapter.getItem(position)).goodsState ==0){
						Toast.makeText(context, R.string.gspyxj, Toast.LENGTH_SHORT).show();
					}else{
					Bundle b = new Bundle();
		            b.putSerializable("goodsBean", (GoodsBean2) historyAdapter.getItem(position));
		            
		            Intent intent = newStoreIntent();
		            intent.putExtras(b);
		            intent.setClass(context, GoodsDetailActivity.class);
		            context.startActivity(intent);
				}
			}
			
		});

	}

	/**
	 * 进入界面
	 *
	 * @param context
	 */
	public static void start(Context context) {
		Intent i = new Intent(context, ScanGoodsHistoryActivity.class);
		context.startActivity(i);
	}

	private void initData() {
		loadHistory();

	}

	/**
	 * 获取扫一扫历史记录列表
	 */
	public class HistoryLoadTask extends AsyncTask<String, String, List<GoodsBean2>> {

		@Override
		protected List<GoodsBean2> doInBackground(String... params) {
			List<GoodsBean2> list = new ArrayList<GoodsBean2>();
			// The scan record is parsed as a JSON array of goods ids for the store from
			// AccountManager2.
			String historyStr = StoreInfo.getInstance(AccountManager2.getInstance().getStoreIdString()).getScanRecord();
			JSONArray ja;
			try {
				ja = new JSONArray(historyStr);
				// Walking the array from its end lists the last recorded id first. Ids with no
				// matching goods are skipped.
				for (int i = ja.length() - 1; i >= 0; i--) {
					GoodsBean2 b = GoodsDao.getInstance()
								.fetchOneGoodsByStoreAndId(getStoreId(),
										ja.getLong(i));
					if (b != null) {
						list.add(b);
					}
				}
				
			} catch (JSONException e) {
				// On malformed JSON the goods read before the error are still returned, possibly
				// none.
				e.printStackTrace();
			}
			historyList = list;
			return historyList;
		}

		@Override
		protected void onPostExecute(List<GoodsBean2> result) {
			// The result count is passed to Utils.emptyShow together with both layouts.
			Utils.emptyShow(context,noDataLayout, emptyLayout, result.size());

			historyAdapter.setGoodsList(result);
			historyAdapter.notifyDataSetChanged();

			super.onPostExecute(result);
		}
	}
}
