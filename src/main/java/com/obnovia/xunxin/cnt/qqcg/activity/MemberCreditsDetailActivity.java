/*
 * Shows the credit records of the member id held by UserSession, read by CreditsDao in a
 * background task and passed to a CreditsAdapter. onCreate must run initViews before
 * initCreditsView and initPopupListener, since those two use the list view, adapter and popup menu
 * that initViews creates. A title popup menu gets three items, and its listener answers the first
 * two with a toast and a handler call. On a successful reply with code 100, the result Handler
 * broadcasts "action.upadte_myadd_credit", the same action the registered receiver filters for.
 */
package com.obnovia.xunxin.cnt.qqcg.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import app.net.ApiResult;
import app.bean.CreditRecord;
import app.bean.StoreMember;
import app.store.dao.CreditsDao;

import com.obnovia.srv.cntim.preference.UserSession;
import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.adapter.CreditsAdapter;
import com.obnovia.xunxin.cnt.qqcg.view.BaseSearchActivity;
import com.obnovia.xunxin.cnt.qqcg.view.IconText;
import com.obnovia.xunxin.cnt.qqcg.view.SecondTitleBar;
import com.obnovia.xunxin.cnt.qqcg.view.TitlePopupWindow;

import java.util.ArrayList;
import java.util.List;

public class MemberCreditsDetailActivity extends BaseSearchActivity {
	private String tag = MemberCreditsDetailActivity.class.getSimpleName();
	/**
	 * Set in onCreate to the UserSession member id and passed as the member key to
	 * getCreditsByMid.
	 */
	private int creditType = 0;
	private String remark = "";
	private Dialog dialog = null;
	private List<CreditRecord> creditsList;
	private ListView creditsListView;
	private CreditsAdapter creditsAdapter;
	private CreditsDao creditsManager;
	private StoreMember creditInfo;
    private TitlePopupWindow popupMenu;
    private CreditRecord selectedCredit;
	private View waitingView;
    private SecondTitleBar titleBar=null;

	private Handler resultHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			ApiResult result = (ApiResult) msg.getData().getSerializable("result");
			// Only code 100 is acted on. A success broadcasts the update action and leaves the
			// waiting view as it is; a failure hides the waiting view and shows the server
			// message.
			if (msg.what == 100) {
				if (result.isSuccess()) {
					Intent intent = newStoreIntent();
					intent.setAction("action.upadte_myadd_credit");
					sendBroadcast(intent);
				} else {
					waitingView.setVisibility(View.GONE);
					Toast.makeText(MemberCreditsDetailActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}
		}
	};
	

	private void initCreditsView() 
	{
		creditsManager = new CreditsDao();
		// Starting the task before setAdapter works: onPostExecute is posted to the main thread
		// and cannot run until onCreate returns, and by then the adapter is attached.
		new LoadCreditsTask().execute(0);
		creditsListView.setAdapter(creditsAdapter);
		creditsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) 
			{
			}
		});
		// The items take positions 0, 1 and 2 in the order they are added. The listener handles
		// only 0 and 1, so choosing the third item does nothing.
		popupMenu.addItem(new IconText(this, getString(R.string.jifenjiangli)));
		popupMenu.addItem(new IconText(this, getString(R.string.jifenkouchu)));
		popupMenu.addItem(new IconText(this, getString(R.string.huiyuanxiangqing)));
	}

	private void initPopupListener() {
		popupMenu.setItemSelectListener(new TitlePopupWindow.ItemSelectListener() {
			@Override
			public void onItemSelected(IconText item, int position) {
				if (position == 0) 
				{
					Toast.makeText(MemberCreditsDetailActivity.this, R.string.jifenjiangli, Toast.LENGTH_SHORT).show();
					//进入积分奖励
					onRewardClicked();
				} else if (position == 1) {
					Toast.makeText(MemberCreditsDetailActivity.this, R.string.jifenkouchu, Toast.LENGTH_SHORT).show();
					//进入积分扣除
					onDeductClicked();
				}
			}

		});
	}

	private void initViews() {
		creditsList = new ArrayList<CreditRecord>();
		creditsAdapter = new CreditsAdapter(this, 1);
		creditsListView = (ListView) findViewById(R.id.CreditsDital_list);
		popupMenu = new TitlePopupWindow(this, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		waitingView=getXunxinWaiting();
		IntentFilter filter = new IntentFilter();
		filter.addAction("action.upadte_myadd_credit");
		// Pairs with unregisterReceiver in onDestroy; resultHandler sends this action on a
		// successful reply.
		registerReceiver(actionReceiver, filter);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.membercredits_detail_activity);
		creditType = UserSession.getInstance().getMemberId();
		titleBar = getTitleBar();
		titleBar.setTitle(getString(R.string.jifen), Color.rgb(255, 255, 255));
		titleBar.setLeftButton(R.drawable.back_btn, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MemberCreditsDetailActivity.this.finish();
			}
		});
		initViews();
		initCreditsView();
		initPopupListener();
	}

	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		unregisterReceiver(actionReceiver);
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
	}

	private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("action.upadte_myadd_credit")) {

			}
		}
	};
	public void updatePopupPosition() {
		
		Rect outRect = new Rect();
		// outRect.top is where the visible window area starts, below the status bar.
		getWindow().getDecorView().getWindowVisibleDisplayFrame( outRect );
		// If we're anchoring the popup menu to the bottom of the title bar
		// account for it.
		int popupY =0;
		popupY += outRect.top;
		// Converts 50 dp to pixels, rounded to the nearest whole pixel. For example, density 2.75
		// gives 137.5 + 0.5, truncated to 138.
		int px = (int)(50 * getResources().getDisplayMetrics().density + 0.5f);
		popupMenu.itemHeight = px;
		// Places the popup's items just under the title bar, measured from the top of the screen.
		popupMenu.offsetY = popupY +  titleBar.getTitleViewHeight();//titleBar相对于屏幕坐标
	}
	
	private void onDeductClicked() 
	{
	}
	
	private void onDetailClicked() 
	{
	}
	
	private void onRewardClicked() 
	{
	}
	
	public class LoadCreditsTask extends AsyncTask<Integer, Integer, List<CreditRecord>>
	{
			@Override
			protected List<CreditRecord> doInBackground(Integer... params) 
			{
				// Also assigns the creditsList field from the background thread; onPostExecute
				// uses the returned list rather than the field.
				creditsList = creditsManager.getCreditsByMid(getStoreId(), creditType);
				return creditsList;
			}
			
			protected void onPostExecute(List<CreditRecord> result) 
			{
				super.onPostExecute(result);
				// Every completed load replaces selectedCredit with a new empty record.
				selectedCredit = new CreditRecord();
				creditsAdapter.setItems(result);
				creditsAdapter.notifyDataSetChanged();
			}
	}
	
}
