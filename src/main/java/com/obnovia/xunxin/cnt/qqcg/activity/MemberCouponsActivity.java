/*
 * Lists a store member's coupons in two lists, valid and invalid. A background task reads them
 * from MemberCouponsDao, splits them, and hands the results to two MemberCouponAdapter instances
 * on the main thread. A tap shows a rule dialog naming the product classes the coupon is limited
 * to. A long press confirms, then asks the server through CouponHttpInterface to delete the
 * coupon; the reply comes back through a Handler. A broadcast receiver also triggers a reload, and
 * each reload ends by broadcasting a DeleteCoupons action.
 */
package com.obnovia.xunxin.cnt.qqcg.activity;

import android.app.AlertDialog;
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
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.net.ApiResult;
import app.bean.CouponInfo;
import app.store.dao.ClassDao;
import app.store.dao.MemberCouponsDao;
import app.order.http.CouponHttpInterface;
import app.session.AccountManager2;
import app.util.StringUtils2;
import app.util.SystemUtil;

import com.callabex.lib.view.ConfirmDialog;
import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.XunXinApplication;
import com.obnovia.xunxin.cnt.qqcg.adapter.MemberCouponAdapter;
import com.obnovia.xunxin.cnt.qqcg.view.BaseSearchActivity;
import com.obnovia.xunxin.cnt.qqcg.view.SecondTitleBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MemberCouponsActivity extends BaseSearchActivity{
	private String tag = MemberCouponsActivity.class.getSimpleName();
	/**
	 * Message code given to CouponHttpInterface for deletions and matched again in resultHandler.
	 */
	private static final int MSG_DELETE_COUPON = 1;
	private SecondTitleBar titleBar=null;
	private Context context;
	
	private ListView validListView;
	private ListView invalidListView;
	private MemberCouponAdapter validAdapter;
	private MemberCouponAdapter invalidAdapter;
	/**
	 * Both lists are replaced as a whole in LoadCouponsTask.onPostExecute, and the item listeners
	 * index into them. So a clicked position always matches the list the adapter was last given.
	 */
	private List<CouponInfo> validCoupons;
	private List<CouponInfo> invalidCoupons;
	private List<CouponInfo> allCoupons;
	private View waitingView;
	private LinearLayout emptyLayout;
	private LinearLayout noDataLayout;
	private TextView invalidTipView;
	private ContextThemeWrapper dialogContext;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.membercoupons_activity);
		context = this;
		titleBar = getTitleBar();
		titleBar.setTitle(getString(R.string.youhuiquan), Color.rgb(255, 255, 255));
		titleBar.setLeftButton(R.drawable.back_btn, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MemberCouponsActivity.this.finish();
			}
		});
		// initViews must run before loadCoupons, because the task's onPostExecute uses the
		// adapters, list views and layouts created there.
		initViews();
		// Mode 0 is the first load: if it finds nothing, the empty and no-data layouts keep
		// whatever visibility the layout file gives them.
		loadCoupons();
		initExtras();
		XunXinApplication.runSyncAction(getStoreId(), 13);
	}
	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		// Pairs with the registerReceiver call in initViews.
		unregisterReceiver(couponReceiver);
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

	private void initViews()
	{	
		emptyLayout = (LinearLayout) findViewById(R.id.ll_empty);
		waitingView=getXunxinWaiting();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.obnovia.xunxin.cnt.qqcg.intent.action.DownMemberCouponsData");
		registerReceiver(couponReceiver, filter);
		validCoupons = new ArrayList<CouponInfo>();
		invalidCoupons = new ArrayList<CouponInfo>();
		allCoupons = new ArrayList<CouponInfo>();
		invalidTipView = (TextView) findViewById(R.id.invalid_tv);
		validListView = (ListView) findViewById(R.id.valid_list);
		invalidListView = (ListView) findViewById(R.id.invalid_list);
		validAdapter = new MemberCouponAdapter(context);
		invalidAdapter = new MemberCouponAdapter(context);
		validListView.setAdapter(validAdapter);
		invalidListView.setAdapter(invalidAdapter);
		validListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Joins the names of the coupon's limit classes with "、" and skips any id whose
				// name lookup is empty. For example, ids whose names are "A", "" and "C" give
				// "A、C".
				List<String> classId=validCoupons.get(position).getLimitClasses();
				String className  = "";
				for(int i=0;i<classId.size();i++){
					if(i<classId.size()-1){
						if(!StringUtils2.isEmptyOrNull(ClassDao.getInstance().getClassName(getStoreId(), classId.get(i)))){
							className += ClassDao.getInstance().getClassName(getStoreId(), classId.get(i))+"、";
						}
						
					}else{
						if(!StringUtils2.isEmptyOrNull(ClassDao.getInstance().getClassName(getStoreId(), classId.get(i)))){
							className += ClassDao.getInstance().getClassName(getStoreId(), classId.get(i));
						}
						
					}
				}
				// If no id resolved to a name, a coupon that has limit classes and whose storeId
				// differs from the account's store id falls back to its own classStr. Otherwise
				// the empty string makes showRuleDialog use the generic text.
				if(StringUtils2.isEmptyOrNull(className)){
					if(classId.size()>0){
						if(validCoupons.get(position).storeId!=AccountManager2.getInstance().getStoreId()){
							className=validCoupons.get(position).classStr;
						}
					}
				}
				showRuleDialog(className);
			}
		});
		validListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() 
		{
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,int position, long arg3) 
			{
                // A long press asks for confirmation before deleting the coupon; the invalid list
                // does the same.
                confirmDelete(validCoupons.get(position));				
				return true;
			}
		});
		
		invalidListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Same name joining and classStr fallback as the valid list, applied to
				// invalidCoupons.
				List<String> classId=invalidCoupons.get(position).getLimitClasses();
				String className  = "";
				for(int i=0;i<classId.size();i++){
					if(i<classId.size()-1){
						if(!StringUtils2.isEmptyOrNull(ClassDao.getInstance().getClassName(getStoreId(), classId.get(i)))){
							className += ClassDao.getInstance().getClassName(getStoreId(), classId.get(i))+"、";
						}
						
					}else{
						if(!StringUtils2.isEmptyOrNull(ClassDao.getInstance().getClassName(getStoreId(), classId.get(i)))){
							className += ClassDao.getInstance().getClassName(getStoreId(), classId.get(i));
						}
						
					}
				}
				if(StringUtils2.isEmptyOrNull(className)){
					if(classId.size()>0){
						if(invalidCoupons.get(position).storeId!=AccountManager2.getInstance().getStoreId()){
							className=invalidCoupons.get(position).classStr;
						}
					}
				}
				showRuleDialog(className);
				
			}
		});
		
		invalidListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() 
		{
					@Override
					public boolean onItemLongClick(AdapterView<?> arg0, View arg1,int position, long arg3) 
					{	
						confirmDelete(invalidCoupons.get(position));			
						return true;
					}
				});
		
		noDataLayout = (LinearLayout) findViewById(R.id.nodata_ly);
		dialogContext=new ContextThemeWrapper(this, R.style.AppBaseTheme);
	}
	
	private void loadCoupons() 
	{
		new LoadCouponsTask().execute(0);
	}
	
	
	private void confirmDelete(final CouponInfo coupon)
	{
		final ConfirmDialog dialog = new ConfirmDialog(this,tag,1);
		dialog.setTitle(getString(R.string.sfscyhq));
		dialog.setMessage(getString(R.string.wxtsmsccyhqdjwfzchf));
		dialog.setPositiveButton(new ConfirmDialog.OnButtonClickListener() {
			@Override
			public void onBtnClicked() {
				dialog.dismiss();
				// The waiting view stays up until resultHandler gets the reply, which hides it for
				// any message code.
				waitingView.setVisibility(View.VISIBLE);
				// The coupon id is sent as a string, and the outcome arrives in resultHandler
				// tagged MSG_DELETE_COUPON.
				new CouponHttpInterface(context, resultHandler, MSG_DELETE_COUPON, getStoreId()).deleteCoupons(String.valueOf(coupon.id));
			}
		}, R.string.queding);
		
		dialog.setNegativeButton(new ConfirmDialog.OnButtonClickListener() {
			@Override
			public void onBtnClicked() {
				dialog.dismiss();
			}
		}, R.string.quxiao);
		dialog.show();
	}
	
	private Handler resultHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			// Reads the ApiResult that the HTTP layer stored in the message bundle under the
			// "result" key.
			ApiResult result = (ApiResult) msg.getData().getSerializable("result");
			waitingView.setVisibility(View.GONE);
			// Only MSG_DELETE_COUPON (1) is handled; other message codes just hide the waiting view.
			if(msg.what==MSG_DELETE_COUPON){
				if(result.isSuccess()){
					
				// Mode 1, so an empty result after a delete shows the no-data layout.
				new LoadCouponsTask().execute(1);
				}else{
					
					// On failure the lists stay as they are and the server's message is shown.
					Toast.makeText(MemberCouponsActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}
		}
	};
	
	private void initExtras() 
	{}
	
	
	private BroadcastReceiver couponReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Every broadcast of this action reloads in mode 1, so a store with no coupons then
			// shows the no-data layout.
			if (action.equals("com.obnovia.xunxin.cnt.qqcg.intent.action.DownMemberCouponsData")) {
				new LoadCouponsTask().execute(1);
			}
		}
	};
	
	public class CouponComparator implements Comparator<CouponInfo> {
		@Override
		public int compare(CouponInfo lhs, CouponInfo rhs) {
			// Orders coupons newest first by createTime. With lhs at 100 and rhs at 200 it returns
			// 100, which places lhs after rhs.
			return rhs.createTime - lhs.createTime;
		}
	}
	
	public void sortCoupons(List<CouponInfo> coupons) {
		Collections.sort(coupons, new CouponComparator());
	}
	
	public class LoadCouponsTask extends AsyncTask<Integer, Integer, List<CouponInfo>>{
		/**
		 * 0 for the first load and 1 for reloads after a delete or a broadcast; it only changes
		 * what happens when the result is empty.
		 */
		private Integer mode;
		/**
		 * Filled in doInBackground and read only in onPostExecute, which runs after doInBackground
		 * has finished.
		 */
		private List<CouponInfo> valid;
		private List<CouponInfo> invalid;
		@Override
		protected List<CouponInfo> doInBackground(Integer... params) {
			mode=params[0];
			// Runs off the main thread and fills new valid and invalid lists; onPostExecute
			// puts them in place on the main thread.
			List<CouponInfo> coupons = MemberCouponsDao.getInstance().getAllCoupons(getStoreId());
			valid = new ArrayList<CouponInfo>();
			invalid = new ArrayList<CouponInfo>();
			for (int i = 0; i < coupons.size(); i++) {
				CouponInfo coupon = coupons.get(i);
				
				// Only state 0 can be valid. endTime is compared with the current time in whole
				// seconds. With now at 1000, an endTime of 1200 is valid. An endTime of 900 is
				// valid only if limitTime is 0 and createTime is also 900.
				if (coupon.state == 0) {
					// still valid before its end time, or when it has no time limit
					if (coupon.endTime > System.currentTimeMillis()/1000 ||
							(coupon.limitTime == 0 && coupon.createTime == coupon.endTime)) {
						valid.add(coupon);
					} else {
						invalid.add(coupon);
					}
				} else {
					invalid.add(coupon);
				}
			}
			// Returns the full list before the split; onPostExecute uses it only to choose between
			// the data views and the empty views.
			return coupons;
		}
		
		protected void onPostExecute(java.util.List<CouponInfo> result) 
		{
			super.onPostExecute(result);
			// The swap happens on the main thread, so the click listeners never see lists that are
			// still being built.
			allCoupons = result;
			validCoupons = valid;
			invalidCoupons = invalid;
			validAdapter.setCoupons(validCoupons);
			// The height is set from the adapter's new count before the adapter is told its data
			// changed.
			setListViewHeight(validListView);
			validAdapter.notifyDataSetChanged();
			invalidAdapter.setCoupons(invalidCoupons);
			setListViewHeight(invalidListView);
			invalidAdapter.notifyDataSetChanged();
			// Any coupon at all, valid or invalid, hides both empty layouts and shows the tip for
			// the invalid section.
			if (allCoupons != null&&allCoupons.size()>0) 
			{
				invalidTipView.setVisibility(View.VISIBLE);
				noDataLayout.setVisibility(View.GONE);
				emptyLayout.setVisibility(View.GONE);
			} else if(mode==1) {
				emptyLayout.setVisibility(View.GONE);
				invalidTipView.setVisibility(View.GONE);
				noDataLayout.setVisibility(View.VISIBLE);
			}
				
			
			// Sent after every load, including the first, whether or not anything was deleted.
			Intent intent = newStoreIntent();
			intent.setAction("com.obnovia.xunxin.cnt.qqcg.intent.action.DeleteCoupons");
			context.sendBroadcast(intent);
		}
	}
	
	public void setListViewHeight(ListView listView) {
		MemberCouponAdapter listAdapter = (MemberCouponAdapter) listView
				.getAdapter();
		if (listAdapter == null) {
			return;
		}
		// Each row counts as 90 dp converted by SystemUtil.dpToPx, plus one divider between each
		// pair of rows. For example, 3 rows at 180 px with a 2 px divider give 540 + 4 = 544 px.
		// The list fits all its rows only if each row really is 90 dp tall.
		int totalHeight = 0;
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
			totalHeight += SystemUtil.dpToPx(context, 90.0F);
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight
				+ (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
		listView.setLayoutParams(params);
	}
	
	//会员优惠券规则说明弹窗
	private void showRuleDialog(String className){
		View dialogView = LayoutInflater.from(MemberCouponsActivity.this).inflate(R.layout.store_dialog,
				null);
		((TextView) dialogView.findViewById(R.id.tv_title)).setText(getString(R.string.wenxintishi));
		EditText editText = (EditText) dialogView.findViewById(R.id.tv_content);
		editText.setEnabled(false);
		// An empty className picks the second, generic message instead of adding a class list.
		if(!StringUtils2.isEmptyOrNull(className)){
			editText.setText(getString(R.string.bkyspmqgdcxsp)+"\n"+getString(R.string.bkyflm)+className);
		}else{
			editText.setText(getString(R.string.bkyspmqgdcxsp)+"\n"+getString(R.string.bkyflmsyfldky));
		}
		// Built on dialogContext so the dialog takes the AppBaseTheme style.
		new AlertDialog.Builder(dialogContext).setView(dialogView).show();
		
	}
}
