/*
 * Shows the goods of one activity type, taken from the "active_type" intent extra. The extra picks
 * the title: "1" to "7" each have a string, and any other value gets the undefined title. A null
 * extra becomes "9". GoodsLoadTask loads the type's goods from ActiveDao in the background and
 * sorts them by activeSort, highest first, before the adapter gets them. An empty result shows a
 * toast instead. Only for type 2 does the adapter get a label, and RefreshHandler redraws the list
 * once a second.
 */
package com.obnovia.xunxin.cnt.qqcg.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import app.bean.ActiveGoods;
import app.store.dao.ActiveDao;
import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.adapter.GoodsListAdapter2;
import com.obnovia.xunxin.cnt.qqcg.view.BaseSearchActivity;
import com.obnovia.xunxin.cnt.qqcg.view.SecondTitleBar;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MallGoodsListActivity extends BaseSearchActivity {

	protected static final int MSG_REFRESH = 0;

	private Context context;
	private ListView listView;
	private GoodsListAdapter2 adapter;
	private View loadingView;
	private List<ActiveGoods> goods;
	private String activeType;
	private String title = null;
	
	private RefreshHandler handler = new RefreshHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mall_goods_list_activity);
		context = this;
		// May be null when the caller sets no extra; both branches below leave title set.
		activeType = getIntent().getStringExtra("active_type");//由前个页面传递过来活动类型
		if(activeType!=null){
			// Matching is exact for digit strings; for example "3" picks zhaohaodian while "8" or
			// "03" falls through to weidingyi.
			if(activeType.equalsIgnoreCase("1")){
				title = getString(R.string.jinghuasuan);
			}else if(activeType.equalsIgnoreCase("2")){
				title = getString(R.string.xianshiqiang);
			}else if(activeType.equalsIgnoreCase("3")){
				title = getString(R.string.zhaohaodian);
			}else if(activeType.equalsIgnoreCase("4")){
				title = getString(R.string.jingpingou);
			}else if(activeType.equalsIgnoreCase("5")){
				title = getString(R.string.meirigou);
			}else if(activeType.equalsIgnoreCase("6")){
				title = getString(R.string.jinritejia);
			}else if(activeType.equalsIgnoreCase("7")){
				title = getString(R.string.rexiaoshangpin);
			}else{
				title = getString(R.string.weidingyi);
			}
				
		}else{
			// Replaced so that the Integer.valueOf calls in initViews and GoodsLoadTask get a
			// number rather than null.
			activeType = "9";
			title = getString(R.string.weidingyi);
		}
		// Title first, then views, then the load, because GoodsLoadTask.onPostExecute uses the
		// adapter and loading view that initViews creates.
		setupTitleBar(title);
		initViews();
		fetchData();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	private void loadGoods(){
		new GoodsLoadTask().execute("");
	}

	private void initViews() {
		loadingView = findViewById(R.id.loading_layout);
		loadingView.setVisibility(View.VISIBLE);
		listView = (ListView) findViewById(R.id.listview);
		listView.setVisibility(View.VISIBLE);
		// activeType must be a numeric string here and in GoodsLoadTask, since both parse it with
		// Integer.valueOf.
		if (activeType != null
				&& Integer.valueOf(activeType).intValue() == 2) {
			adapter = new GoodsListAdapter2(context,
					getString(R.string.xianshiqiang));
			// RefreshHandler posts the next message itself, so this one message starts a redraw
			// every second.
			handler.sendEmptyMessageDelayed(MSG_REFRESH, 1000);
		} else {
			adapter = new GoodsListAdapter2(context);
		}
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Bundle bundle = new Bundle();
				// The detail screen gets an ActiveGoods under "ActiveBean", not a GoodsBean2 under
				// "goodsBean" as from the collect list.
				bundle.putSerializable("ActiveBean",
						(ActiveGoods)adapter.getItem(arg2));
				Intent intent = newStoreIntent();
				intent.putExtras(bundle);
				intent.setClass(context, GoodsDetailActivity.class);

				context.startActivity(intent);
			}
		});
	}

	private void setupTitleBar(String title) {
		SecondTitleBar bar = getTitleBar();
		bar.setTitle(title, Color.rgb(255, 255, 255));
		bar.setLeftButton(R.drawable.back_btn, new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

	}

	private void fetchData() {
		loadGoods();
	}

	/**
	 * 按activeSort降序排列
	 * 
	 * @param list
	 */
	public void sortGoods(List<ActiveGoods> list) {
		// Sorts the given list in place with ScoreComparator.
		Collections.sort(list, new ScoreComparator());
	}

	public class ScoreComparator implements Comparator<ActiveGoods> {

		/**
		 * Returns 1 when object2 has the larger activeSort, which places object2 first; for values
		 * 2 and 5, compare(2, 5) gives 1, so the list reads 5, 2.
		 */
		public int compare(ActiveGoods object1, ActiveGoods object2) {

			// 按activeSort降序排序
			if (object2.activeSort == object1.activeSort) {
				return 0;
			} else if (object2.activeSort - object1.activeSort > 0) {
				return 1;
			} else {
				return -1;
			}

		}

	}

	public class GoodsLoadTask extends AsyncTask<String, String, List<ActiveGoods>> {

		@Override
		protected List<ActiveGoods> doInBackground(String... params) {
			// The second argument is fixed at 1; the result is kept in goods and also returned to
			// onPostExecute.
			goods = ActiveDao.getInstance().getActivesByState(Integer.valueOf(activeType).intValue(), 1);
			return goods;
		}
		@Override
		protected void onPostExecute(List<ActiveGoods> result) {
			// Null and empty results are treated alike: a toast is shown and the adapter keeps
			// what it had.
			if(result == null || result.size() <= 0){
				Toast.makeText(context, R.string.mycyghddsp, Toast.LENGTH_SHORT).show();
			}else{
				sortGoods(result);
				adapter.setGoods(result);
				adapter.notifyDataSetChanged();
			}
			// Hidden on both paths, so the spinner never stays up after a load finishes.
			loadingView.setVisibility(View.GONE);
			super.onPostExecute(result);
		}
		
	}
		
	/**
	 * Static with a weak reference, so the self-posting refresh loop does not keep a finished
	 * activity alive.
	 */
	static class RefreshHandler extends Handler {

		WeakReference<MallGoodsListActivity> activityRef;

		RefreshHandler(MallGoodsListActivity activity) {
			activityRef = new WeakReference<MallGoodsListActivity>(activity);
		}

		public void handleMessage(Message msg) {
			MallGoodsListActivity activity = activityRef.get();
			// Returning without posting again ends the loop once the activity has been collected.
			if (activity == null) {
				return;
			}
			switch (msg.what) {
			case MSG_REFRESH:
				activity.adapter.notifyDataSetChanged();
				// Posted again after each redraw; the adapter redraws every second even when its
				// data is unchanged.
				sendEmptyMessageDelayed(MSG_REFRESH, 1000);// 每秒刷新一次列表
				break;

			}
		}
	}

}
