/*
 * Shows the logged-in member's balance records, the account's combined balance and the member's
 * total recharge. LoadRecordsTask first reads the records from the local BalanceDao.
 * BalanceHttpInterface then syncs them from the server using the stored balance version, and when
 * the sync reports back the handler reloads the list and the recharge total from the DAO. A
 * recharge-success broadcast refreshes the store info and runs the same sync again.
 */
package com.obnovia.xunxin.cnt.qqcg.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.net.ApiResult;
import app.bean.BalanceBean;
import app.bean.StoreBean;
import app.store.dao.BalanceDao;
import app.store.dao.VersionDao;
import app.store.db.DbManager;
import app.session.AccountManager2;
import app.order.http.BalanceHttpInterface;
import app.order.http.StoreRequestHandler;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.obnovia.srv.cntim.data.DatabaseHelper;
import com.obnovia.srv.cntim.preference.UserSession;
import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.XunXinApplication;
import com.obnovia.xunxin.cnt.qqcg.adapter.BalanceRecordAdapter;
import com.obnovia.xunxin.cnt.qqcg.view.BaseSearchActivity;
import com.obnovia.xunxin.cnt.qqcg.view.SecondTitleBar;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * @desc 余额记录
 *
 */
public class MallBalanceRecordActivity extends BaseSearchActivity {
	private String TAG = "MallBalanceRecordActivity";
	/**
	 * Message code for the records sync; it is passed to BalanceHttpInterface and matched in the
	 * handler.
	 */
	private static final int REQUEST_RECORDS = 100;
	/**
	 * The handler's second case, which only refreshes the recharge total.
	 */
	private final int balanceRequestCode = 106;
	/**
	 * Set in onCreate; getInstance constructs one when it is unset.
	 */
	private static MallBalanceRecordActivity instance;
	private List<BalanceBean> records;
	private ListView listView;
	private BalanceRecordAdapter recordAdapter;
	/**
	 * Created in loadData before any task or sync starts; both LoadRecordsTask and the handler
	 * query it.
	 */
	private BalanceDao recordRepository;
	private DisplayImageOptions imageOptions;
	private LinearLayout	titleLayout;
	private StoreBean account;
	private View loadingView;
	private TextView balanceTv, paymentTv, rechargeTotalTv,emptyTv;
	// 会员id：余额记录按会员id（mid）存放
	private int storeId = 0;
	private Dialog dialog = null;
	private SecondTitleBar titleBar = null;
	private LinearLayout emptyLayout;
	
	/**
	 * @desc 查询记录数据
	 *
	 */
	public class LoadRecordsTask extends AsyncTask<Integer, Integer, List<BalanceBean>> {
		/**
		 * Reads records for the logged-in store and member id from the local BalanceDao.
		 */
		@Override
		protected List<BalanceBean> doInBackground(Integer... arg0) {
			List<BalanceBean> loaded = recordRepository.getBalancesByMid(String
					.valueOf(account.storeId),storeId);
			return loaded;
		}

		@Override
		protected void onPostExecute(List<BalanceBean> result) {
			super.onPostExecute(result);
			// Runs on the UI thread and replaces the adapter's count and items with the locally
			// read list.
			recordAdapter.count = result.size();
			recordAdapter.setItems(result);
			recordAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mallbalance_detail_activity);
		instance = this;
		// account and storeId must be read before initViews and loadData, because both use them.
		account = AccountManager2.getInstance().getStoreInfo();
		storeId = UserSession.getInstance().getMemberId();
		titleLayout=(LinearLayout)findViewById(R.id.title);
			titleBar=getTitleBar();
		
		titleBar.setTitle(getString(R.string.yexfjl), Color.rgb(255, 255, 255));
		titleBar.setLeftButton(R.drawable.back_btn, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				 finish();
            }
       });
		
		// Order matters: initViews creates the text views, adapter and list that loadData fills
		// and wires.
		initViews();
		loadData();
		initExtras();
	}
	
	private void initViews() {
		emptyLayout=(LinearLayout)findViewById(R.id.ll_empty);
		imageOptions = XunXinApplication.getDetailMemberOptions();
		records = new ArrayList<BalanceBean>();

		balanceTv = (TextView) findViewById(R.id.mybalance_tv);
		paymentTv = (TextView)findViewById(R.id.fukuan_tv);
		rechargeTotalTv=(TextView)findViewById(R.id.allChongZhi);
		
		emptyTv=(TextView)findViewById(R.id.nodata_tv);
		// For example, a balance of 12.5 and a platformBalance of 3 show as the currency symbol
		// followed by 15.50.
		DecimalFormat df = new DecimalFormat("0.00");//格式化小数  
		balanceTv.setText(AccountManager2.getInstance().getCurrencySymbol() + df.format(account.balance+account.platformBalance));
		recordAdapter = new BalanceRecordAdapter(this);
		listView = (ListView) findViewById(R.id.BalanceDital_list);
		loadingView = getXunxinWaiting();
		// The spinner stays visible until the handler receives a sync reply.
		loadingView.setVisibility(View.VISIBLE);
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.obnovia.xunxin.cnt.qqcg.intent.action.rechargesuccess");
		// Unregistered in onDestroy.
		registerReceiver(receiver, filter);
	}
	
	/**
	 * Finishes every other activity and closes the database helper and the DbManager executor. It
	 * then opens MainBaseStoreActivity when the channel type is 2 and the store type is 0;
	 * otherwise it stores the come type and channel id in the session and opens MainActivity.
	 */
	private void returnToMain(String from) {
		loadingView.setVisibility(View.GONE);
		XunXinApplication.getInstance().finishActivitiesExcept(MallBalanceRecordActivity.class);
		
		// 关闭各个manager和dao
		DatabaseHelper.closeInstance();
		DbManager.getInstance().shutdownExecutor();
		
		if (AccountManager2.getInstance().getChannelType() == 2
				&& AccountManager2.getInstance().getStoreType() == 0) {
			Intent intent = newStoreIntent(from);
			intent.setClass(this, MainBaseStoreActivity.class);
			startActivity(intent);
		} else {
			UserSession.getInstance().put(
					"comeType", 2);
			UserSession.getInstance().put(
					"comeChannelId_gbqyybx", 
					AccountManager2.getInstance().getChannelId());
			Intent intent = newStoreIntent(from);
			intent.setClass(this, MainActivity.class);
			startActivity(intent);
		}
		finish();
	}
	
	private void loadData() {
		recordRepository = new BalanceDao();
		
		// Shows the locally stored recharge total at once; the handler overwrites it after the
		// sync.
		rechargeTotalTv.setText(AccountManager2.getInstance().getCurrencySymbol() + recordRepository
				.sumRechargeMoney(String
						.valueOf(account.storeId),String.valueOf(storeId)));
		// The local records appear first, and the server sync below updates them later.
		new LoadRecordsTask().execute(0);
		listView.setAdapter(recordAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});
		
		paymentTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = newStoreIntent(MallBalanceRecordActivity.this, RechargeActivity.class);
				startActivity(intent);
			}
		});
		
		// The version stored for this store's balance data is sent along with the sync request.
		String version = VersionDao.getInstance().findVersion(String.valueOf(account.storeId), "balance");
		new BalanceHttpInterface(this, this.handler, REQUEST_RECORDS, getStoreId()).syncBalance(String.valueOf(account.storeId), version);
	}
	
	private void initExtras() {
	}
	
	/**
	 * Returns the instance set in onCreate; if none is set, it constructs one outside the activity
	 * lifecycle and keeps it.
	 */
	public static MallBalanceRecordActivity getInstance(){
		if(instance == null){
			instance = new MallBalanceRecordActivity();
		}
		return instance;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}
	
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
    	super.onStart();
    }
    
    private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			ApiResult result = (ApiResult) bundle.getSerializable("result");
			// Every reply hides the spinner, whatever its code or outcome.
			loadingView.setVisibility(View.GONE);
			
			switch (msg.what) {
			case REQUEST_RECORDS :
				if (result.isSuccess()) {
					// On success the list is rebuilt from the DAO, so the displayed records
					// reflect whatever the sync stored.
					records.clear();
					records = recordRepository
							.getBalancesByMid(String
									.valueOf(account.storeId), storeId);
					
					recordAdapter.count = records.size();
					recordAdapter.setItems(records);
					recordAdapter.notifyDataSetChanged();
					rechargeTotalTv.setText(AccountManager2.getInstance().getCurrencySymbol() + recordRepository.sumRechargeMoney(String.valueOf(account.storeId),String.valueOf(storeId)));
					// An empty result shows the no-data text; emptyLayout stays hidden in both
					// cases.
					if(records!=null && records.size() != 0) {
						emptyLayout.setVisibility(View.GONE);
						emptyTv.setVisibility(View.GONE);
					}else{
						emptyTv.setVisibility(View.VISIBLE);
						emptyLayout.setVisibility(View.GONE);
					}
				} else {
					Toast.makeText(MallBalanceRecordActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
				}
				break;
			case balanceRequestCode :{
				if (result.isSuccess() ) {
						rechargeTotalTv.setText(AccountManager2.getInstance().getCurrencySymbol() + recordRepository.sumRechargeMoney(String.valueOf(account.storeId),String.valueOf(storeId)));
				} else {
					Toast.makeText(MallBalanceRecordActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
				}
				break;
			}
			default :
				break;
			}
			
		}
	};
    
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
				// After a recharge the store info is requested again and the balance records are
				// resynced with REQUEST_RECORDS, so the handler then reloads both the list and the
				// total.
				if (action.equals("com.obnovia.xunxin.cnt.qqcg.intent.action.rechargesuccess")) {
				
				StoreRequestHandler handler = new StoreRequestHandler(context,
						null, 0, getStoreId());
				handler.getStore();
				String version = VersionDao.getInstance().findVersion(String.valueOf(account.storeId), "balance");
				new BalanceHttpInterface(MallBalanceRecordActivity.this, MallBalanceRecordActivity.this.handler, REQUEST_RECORDS, getStoreId()).syncBalance(String.valueOf(account.storeId), version);
			}
		}
	};
}
