/*
 * Shows the user's collected goods and opens a goods detail screen when a row is tapped. Each
 * onResume sends a request through ActiveCaseHandler. The reply comes back to CollectHandler as
 * MSG_LOAD. The handler turns the "datas"/"citems" JSON into GoodsBean2 rows marked as loved and
 * hands them to the adapter. On a failed reply it shows the empty layout and clears the list. The
 * loading view shown in onCreate stays up until the first reply arrives.
 */
package com.obnovia.xunxin.cnt.qqcg.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.bean.ActiveGoods;
import app.bean.GoodsBean2;
import app.order.http.ActiveCaseHandler;
import app.net.ApiResult;
import com.obnovia.srv.cntim.preference.UserSession;
import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.adapter.GoodsListAdapter;
import com.obnovia.xunxin.cnt.qqcg.util.Utils;
import com.obnovia.xunxin.cnt.qqcg.view.BaseSearchActivity;
import com.obnovia.xunxin.cnt.qqcg.view.SecondTitleBar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MallCollectActivity extends BaseSearchActivity{

	public static final int MSG_LOAD = 0;	
	private Context context;
	private ListView listView;
	private GoodsListAdapter adapter;
	private TextView headerText;
	private LinearLayout emptyLayout,noDataLayout;
	private List<GoodsBean2> goodsList;
	private View loadingView;
	/**
	 * Static, so every instance of this screen shares it; after a load it holds the last item
	 * parsed, or an empty GoodsBean2 when "citems" is null.
	 */
	private static GoodsBean2 currentGoods;
	/**
	 * Built at field init so it exists before onResume passes it to ActiveCaseHandler as the reply
	 * target.
	 */
	private CollectHandler handler = new CollectHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mall_collect_activity);
		loadingView = findViewById(R.id.loading_layout);
		context = this;
		initViews();
		setupTitleBar();
		// Stays visible until CollectHandler receives the first MSG_LOAD reply, which hides it on
		// both success and failure.
		loadingView.setVisibility(View.VISIBLE);
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, not just in onCreate, so the list is fetched again each time the
		// screen comes back to the foreground; the user id is turned into a string by appending an
		// empty string.
		new ActiveCaseHandler(context, handler, MSG_LOAD,getStoreId()).requestActiveSync(UserSession.getInstance().getUserId() + "");
	}

	private void setupTitleBar() {
		SecondTitleBar bar = getTitleBar();
		bar.setTitle(getString(R.string.wdscj), Color.rgb(255, 255, 255));
		bar.setLeftButton(R.drawable.back_btn, new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initViews() {
		emptyLayout = (LinearLayout)(findViewById(R.id.ll_empty));
		noDataLayout = (LinearLayout)(findViewById(R.id.nodata_ly));
		listView = (ListView) findViewById(R.id.listview);
		headerText = (TextView) findViewById(R.id.textView1);
		adapter = new GoodsListAdapter(getStoreId(),context, "mall_collect");
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Bundle bundle = new Bundle();
			    // arg2 is the tapped row's position in the adapter, so the row's own GoodsBean2 is
			    // passed to the detail screen under "goodsBean".
			    bundle.putSerializable("goodsBean", (GoodsBean2)adapter.getItem(arg2));
				Intent intent = newStoreIntent();
				intent.putExtras(bundle);
				intent.setClass(context,GoodsDetailActivity.class);
				context.startActivity(intent);
			}
		});
	}
	
	
	/**
	 * Static with a weak reference, so a reply still queued after the activity is gone does not
	 * keep it in memory.
	 */
	static class CollectHandler extends Handler {

		WeakReference<MallCollectActivity> activityRef;

		CollectHandler(MallCollectActivity activity) {
			activityRef = new WeakReference<MallCollectActivity>(activity);
		}

		public void handleMessage(Message msg) {
			MallCollectActivity activity = activityRef.get();
			// The activity was collected before the reply arrived, so the reply is dropped.
			if (activity == null) {
				return;
			}
			switch (msg.what) {
			case MSG_LOAD:
				Bundle bundle = msg.getData();
				ApiResult result = (ApiResult) bundle.getSerializable("result");
				activity.loadingView.setVisibility(View.GONE);
				if (result.isSuccess()) {
					try {
						activity.goodsList = new ArrayList<GoodsBean2>();
						currentGoods = new GoodsBean2();
						JSONObject obj = result.getJsonObject().getJSONObject("datas");
						// When "citems" is null the adapter keeps its previous list and the empty
						// layout is not shown.
						if(!obj.isNull("citems")){
							JSONArray array = obj.getJSONArray("citems");
							for (int i = 0; i < array.length(); i++) {
								obj = array.getJSONObject(i);
								ActiveGoods activeGoods = new ActiveGoods(obj);
								currentGoods = new GoodsBean2(activeGoods);
								// Every row in this response is marked isLove = 1 because the list
								// only holds collected goods.
								currentGoods.isLove = 1;
								activity.goodsList.add(currentGoods);
							}
							activity.adapter.setGoodsList(activity.goodsList);
							activity.adapter.notifyDataSetChanged();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
					  // On failure the empty-state layout is shown and the adapter is given an
					  // empty list, so rows from an earlier load disappear.
					  Utils.emptyShow(activity.noDataLayout, activity.emptyLayout,-1);
					  activity.adapter.setGoodsList(new ArrayList<GoodsBean2>());
					  activity.adapter.notifyDataSetChanged(); 
				  }
			}
		}	
	}
}
