/*
 * Lists the current user's face-pay records for one store and shows the details of a record when
 * its row is tapped. loadRecords reads the local FacePayDao in a background task to fill the list
 * quickly. It also reads the stored "facepay" sync version and starts FacePayDataSync with
 * REQUEST_LIST. When that sync succeeds, the handler queries the DAO again and refreshes the
 * adapter and the empty-state views. The records field is shared by the task, the handler and the
 * row click listener, and whichever of them finishes last decides the list that row positions
 * refer to.
 */
package com.obnovia.xunxin.cnt.qqcg.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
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
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.net.ApiResult;
import app.bean.CouponInfo;
import app.bean.FacePayOrder;
import app.bean.StoreBean;
import app.store.dao.FacePayDao;
import app.store.dao.VersionDao;
import app.order.http.FacePayDataSync;
import app.util.DateUtil;
import app.util.StringUtils2;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.obnovia.srv.cntim.preference.UserSession;
import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.XunXinApplication;
import com.obnovia.xunxin.cnt.qqcg.adapter.FacePayRecordAdapter;
import com.obnovia.xunxin.cnt.qqcg.util.Utils;
import com.obnovia.xunxin.cnt.qqcg.view.BaseSearchActivity;
import com.obnovia.xunxin.cnt.qqcg.view.SecondTitleBar;

import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class StoreFacePayRecordActivity extends BaseSearchActivity {
		
	private StoreBean storeBean;
	private FacePayDao recordDao;
	private View waitingView; // 等待view
	private List<FacePayOrder> records;
	private ListView recordList;
	private LinearLayout emptyLayout;
	private FacePayRecordAdapter recordAdapter;
	private DisplayImageOptions imageOptions;
	/**
	 * Set in onCreate and cleared in onDestroy only if it still points at this activity. An older
	 * instance being destroyed therefore does not clear a newer one.
	 */
	private static StoreFacePayRecordActivity instance=null;
	private String TAG = "StoreFacePayRecordActivity";
	private LinearLayout titleLayout;
	private final int unusedCode = 106;
	/**
	 * Request code given to FacePayDataSync and matched against msg.what in the handler.
	 */
	private static final int REQUEST_LIST = 100;
	private AlertDialog detailDialog;
	private int userId = 0;

	private TextView emptyText;
	private Dialog loadingDialog = null;
	private SecondTitleBar titleBar = null;
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			String resultStr = "";
			ApiResult apiResult = (ApiResult) bundle.getSerializable("result");
			// The waiting view, shown in initViews, is hidden on any reply, whether it succeeded
			// or failed.
			waitingView.setVisibility(View.GONE);
			switch (msg.what) {
			case REQUEST_LIST:
				if (apiResult.isSuccess()) {// success
					// The list is rebuilt from the local DAO, which the successful sync has just
					// updated, rather than from the reply itself.
					records.clear(); //清空旧数据
					records = recordDao.getFacePays(storeBean.storeId+"", userId+"");
					// The adapter's count field is set together with its records before notifying
					// the list.
					recordAdapter.count = records.size();
					recordAdapter.setRecords(records);
					recordAdapter.notifyDataSetChanged();
					
					if(records != null) {
						// The record count decides whether the empty-state views or the list are
						// shown.
						Utils.emptyShow(emptyText, emptyLayout, records.size());
					} else {
						emptyText.setVisibility(View.GONE);
						emptyLayout.setVisibility(View.VISIBLE);
					}
				} else {
					// On failure the server's message is shown and the records already on screen
					// stay as they are.
					resultStr = apiResult.getMessage();
					Toast.makeText(StoreFacePayRecordActivity.this, resultStr,
							Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}

	};


	@Override
	public void onStart() {

		super.onStart();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.storefacepay_detail_activity);
		instance = this;
		storeBean = (StoreBean) getIntent().getSerializableExtra("StoreBean");
		userId = UserSession.getInstance().getUserId();

		titleLayout = (LinearLayout) findViewById(R.id.title);
		titleBar = getTitleBar();
		titleBar.setTitle(getString(R.string.zjzfjl), Color.rgb(255, 255, 255));
		titleBar.setLeftButton(R.drawable.back_btn,
				new View.OnClickListener() {
					public void onClick(View view) {
						finish();
					}
				});
		
		initViews();
		loadRecords();
		setupListeners();

	}

	private void initViews() {
		emptyLayout = (LinearLayout) findViewById(R.id.ll_empty);
		imageOptions = XunXinApplication.getDetailMemberOptions();
		records = new ArrayList<FacePayOrder>();
		
		emptyText = (TextView) findViewById(R.id.nodata_tv);
		recordAdapter = new FacePayRecordAdapter(this);
		recordList = (ListView) findViewById(R.id.BalanceDital_list);
		
		waitingView = getXunxinWaiting();
		waitingView.setVisibility(View.VISIBLE);
		
		IntentFilter filter = new IntentFilter();

		// Paired with the unregisterReceiver call in onDestroy.
		this.registerReceiver(receiver, filter);
		
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			intent.getAction();
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.unregisterReceiver(receiver);
		if (instance == this) {
			instance = null;
		}
	}
	
	@Override
	public void onResume() {

		super.onResume();
	}
	
	/**
	 * Reads the local records off the main thread. onPostExecute runs on the UI thread, so it can
	 * swap records and refresh the adapter there.
	 */
	public class LoadRecordsTask extends AsyncTask<Integer, Integer, List<FacePayOrder>> {
		@Override
		protected List<FacePayOrder> doInBackground(Integer... params) {
			return recordDao.getFacePays(storeBean.storeId+"", userId+"");
		}
	
		@Override
	    protected void onPostExecute(final List<FacePayOrder> list) {
	        super.onPostExecute(list);
	        records = list;
	        recordAdapter.count = list.size(); 
	        recordAdapter.setRecords(list); 
	        recordAdapter.notifyDataSetChanged(); 
	    } 
	}
	
	/**
	 * 加载订单
	 */
	private void loadRecords() {
		// The DAO must exist before the task runs, because doInBackground uses it.
		recordDao = new FacePayDao();
		new LoadRecordsTask().execute(0);
		recordList.setAdapter(recordAdapter);

		recordList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes the current records list, which the task or the sync
				// handler may have replaced.
				FacePayOrder facePayOrder = records.get(position); 
				showRecordDetail(facePayOrder);
			}
		});
		
		VersionDao verDao = VersionDao.getInstance();
		// The stored version for the "facepay" data of this store is passed to the sync together
		// with the store id.
		String version = verDao.findVersion(storeBean.storeId+"", "facepay");
		
		FacePayDataSync facePayDataSync = new FacePayDataSync(StoreFacePayRecordActivity.this, handler, REQUEST_LIST, getStoreId());
		facePayDataSync.syncFacePayData(storeBean.storeId+"", version);
	}
		
	
	public static StoreFacePayRecordActivity getInstance() {
		return instance;
	}
	
	private void setupListeners() {}

	
	private void showRecordDetail(FacePayOrder order) {
		
		LayoutInflater inflater = LayoutInflater.from(this);
		View layout = inflater.inflate(R.layout.facepay_dialog, null);
		
		ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(StoreFacePayRecordActivity.this, R.style.AppBaseTheme);
		// The dialog is shown first. Its views are then filled through the layout that was
		// inflated for it.
		detailDialog = new AlertDialog.Builder(contextThemeWrapper).setView(layout).show();
		
		TextView paymoneyTextView = (TextView) layout.findViewById(R.id.paymoney_tv);
		TextView allmoneyTextView = (TextView) layout.findViewById(R.id.allmoney_tv);
		TextView discountTextView = (TextView) layout.findViewById(R.id.discount_tv);
		TextView couponsTextView = (TextView) layout.findViewById(R.id.coupons_tv);
		TextView createtimeTextView = (TextView) layout.findViewById(R.id.createtime_tv);
		TextView facepayidTextView = (TextView) layout.findViewById(R.id.facepayid_tv);
		TextView paynameTextView = (TextView) layout.findViewById(R.id.payname_tv);
		TextView psTextView = (TextView) layout.findViewById(R.id.ps_tv);

		// Amounts are shown with two decimals, for example 12.5 becomes "12.50".
		DecimalFormat decimalFormat = new DecimalFormat("0.00");
		paymoneyTextView.setText(String.valueOf(decimalFormat.format(order.payMoney)));
		allmoneyTextView.setText(String.valueOf(decimalFormat.format(order.allMoney)));
		// A discount of 1 means no discount. Otherwise it is multiplied by 10 for display, so 0.85
		// is shown as "8.50" in the _zhe format.
		if(order.discount == 1) {
			discountTextView.setText(getString(R.string.weidazhe));
		} else {
			double  d = order.discount*10;
			discountTextView.setText(MessageFormat.format(getString(R.string._zhe), String.valueOf(decimalFormat.format(d))));
		}
		
		if(StringUtils2.isEmptyOrNull(order.note)) {
			psTextView.setText(getString(R.string.weibeizhu));
		} else {
			psTextView.setText(order.note);
		}
		
		// Coupon details are read only when useCoupons is 1 and couponsInfo is not empty. If
		// couponsInfo is not valid JSON, the coupon view keeps its layout text.
		if(order.useCoupons == 1) {
			if(StringUtils2.isEmptyOrNull(order.couponsInfo)) {
				couponsTextView.setText(getString(R.string.zwsyyhq));
			} else {
				try {
					JSONObject userinfo = new JSONObject(order.couponsInfo);
					CouponInfo info = new CouponInfo(userinfo);
					// A coupon with a spending threshold shows the threshold and the coupon
					// amount. Otherwise its name is shown.
					if(info.limitMoney > 0){
						couponsTextView.setText(MessageFormat.format(getString(R.string.m_j_yhq), info.limitMoney, info.couponsMoney));
					}else{
						couponsTextView.setText(info.couponsName);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} else {
			couponsTextView.setText(getString(R.string.zwsyyhq));
		}

		paynameTextView.setText(order.payName);

		// createTime is treated as seconds since the epoch.
		String createTimeStr = DateUtil.formatEpochSeconds((long) order.createTime, "yyyy年MM月dd日 HH:mm");
		createtimeTextView.setText(createTimeStr);
		
		facepayidTextView.setText(String.valueOf(order.id));
		
	}
	
}
