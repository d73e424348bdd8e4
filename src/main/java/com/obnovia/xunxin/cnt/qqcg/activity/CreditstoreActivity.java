/*
 * Lists presents the member can redeem with store points and carries out the redemption. onCreate
 * loads sellers, presents and the stored point total in a LoadDataTask, registers a receiver that
 * reloads when a present sync ends, and starts a present sync from the last saved version. Tapping
 * an in-stock item the member can afford opens a confirm dialog; confirming sends the exchange
 * through ExchangeCenterService, whose reply arrives on resultHandler tagged MSG_PRESENT or
 * MSG_COUPON. On success the handler opens the matching list screen, reloads this one and, when
 * the reply carries an exchange id, posts a chat message about it to each active seller.
 */
package com.obnovia.xunxin.cnt.qqcg.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.bean.CouponInfo;
import app.bean.ExchangeRecord;
import app.bean.PresentBean;
import app.bean.SellerBean;
import app.store.dao.ExchangeDao;
import app.store.dao.MemberCouponsDao;
import app.store.dao.PresentDao;
import app.store.dao.SellerDao;
import app.store.dao.VersionDao;
import app.session.AccountManager2;
import app.net.ApiResult;
import app.util.CommonUtil;
import app.util.StringUtils2;

import com.obnovia.lib.xxcnt.service.ExchangeCenterService;
import com.obnovia.lib.xxcnt.service.PresentService;
import com.obnovia.srv.cntim.ChatMessage;
import com.obnovia.srv.cntim.extension.Exchange;
import com.obnovia.srv.cntim.extension.MsgExtension;
import com.obnovia.srv.cntim.preference.UserSession;
import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.XunXinApplication;
import com.obnovia.xunxin.cnt.qqcg.adapter.PresentListAdapter;
import com.obnovia.xunxin.cnt.qqcg.view.BaseSearchActivity;
import com.obnovia.xunxin.cnt.qqcg.view.SecondTitleBar;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 积分兑换的列表页面
 */
public class CreditstoreActivity extends BaseSearchActivity {
	/**
	 * Codes given to ExchangeCenterService and checked in resultHandler: MSG_PRESENT for present
	 * type 0, MSG_COUPON for type 2.
	 */
	private static final int MSG_PRESENT=1;
	private static final int MSG_COUPON=2;
	
	private Context context;
	
	private LinearLayout noResultLayout,emptyLayout;
	private RelativeLayout exchangeLayout;
	private ListView listView;
	private PresentListAdapter adapter;
	private TextView scoreTextView; //积分
	/**
	 * Point total read from the preference key sum_score by LoadDataTask; the item click handler
	 * compares each present's cost against it.
	 */
	private int score = 0;
	private SharedPreferences prefs;
	/**
	 * Replaced as a whole by LoadDataTask; list view positions index into it.
	 */
	private List<PresentBean> presents = new ArrayList<PresentBean>();
	/**
	 * Active sellers of this store; sendExchangeMessage sends one copy of the message to each of
	 * them.
	 */
	private List<SellerBean> sellers = new ArrayList<SellerBean>();
	
	@SuppressLint("HandlerLeak")
	private Handler resultHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle b = msg.getData();
			// Every reply is expected to carry an ApiResult under the key result, for both message
			// codes.
			ApiResult r = (ApiResult)b.getSerializable("result");
			if(msg.what == MSG_PRESENT){
				if(r.isSuccess()){
					int exchangeId = 0;
					// If the reply cannot be parsed the id stays 0: the screen still switches and
					// reloads, but no chat message is sent.
					try {
						JSONObject dataJson = r.getJsonData().getJSONObject("datas");
						if(!dataJson.isNull("exchange_id")){
							exchangeId = dataJson.getInt("exchange_id");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					Intent intent = newStoreIntent(context, MyPresentActivity.class);
					startActivity(intent);
					// Reloads sellers, presents and score so this list shows what the stores hold
					// after the exchange.
					new LoadDataTask().execute();
					if(exchangeId > 0){
						sendExchangeMessage(exchangeId);
					}
				}else{
					Toast.makeText(context, r.message, Toast.LENGTH_LONG).show();
				}
			}else if(msg.what == MSG_COUPON){
				if(r.isSuccess()){
					int exchangeId = 0;
					try {
						JSONObject dataJson = r.getJsonData().getJSONObject("datas");
						// The coupon is stored locally before the id is read, so a parse failure
						// here skips both the insert and the chat message.
						CouponInfo coupon = new CouponInfo(dataJson);
						MemberCouponsDao.getInstance().insertCoupon(getStoreId(), coupon);
						if(!dataJson.isNull("exchange_id")){
							exchangeId = dataJson.getInt("exchange_id");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					Intent intent = newStoreIntent(context, MemberCouponsActivity.class);
					startActivity(intent);
					new LoadDataTask().execute();
					if(exchangeId > 0){
						sendExchangeMessage(exchangeId);
					}
				}else{
					Toast.makeText(context, context.getString(R.string.shibai) + " " + r.message, Toast.LENGTH_LONG).show();
				}
			}
		}
	};
	
	//通知列表刷新
	private BroadcastReceiver syncReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			new LoadDataTask().execute();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.creditstore_activity);
		
		this.context = this;
		// Preferences file store in private mode (0); LoadDataTask reads the point total from it.
		prefs = this.getSharedPreferences("store", 0);
		initTitleBar();
		initViews();
		
		new LoadDataTask().execute();
		
        IntentFilter filter = new IntentFilter();
		filter.addAction("com.obnovia.xunxin.cnt.qqcg.intent.action.syncpresnetover");
		// Paired with unregisterReceiver in onDestroy; each broadcast of this action triggers a
		// reload through syncReceiver.
		registerReceiver(syncReceiver, filter);
		
		PresentService presentService = new PresentService(context);
		// Hands the present version stored for this store to the sync.
		String version = VersionDao.getInstance().findVersion(getStoreId(), "present");
		presentService.syncPresents(getStoreId(), version);
		// score still holds its initial value here because LoadDataTask runs asynchronously;
		// onPostExecute rewrites this text with the loaded total.
		scoreTextView.setText(this.getString(R.string.keduihuanfenm)+score);
		
		XunXinApplication.runSyncAction(getStoreId(), 2);
	}
	
	@Override
	protected void onDestroy() {
		unregisterReceiver(syncReceiver);
		super.onDestroy();
	}

	/**用于发送兑换信息给对方*/
	private void sendExchangeMessage(int exchangeId){
		ExchangeRecord r = ExchangeDao.getInstance().getNewExchange(getStoreId(), exchangeId);
		ChatMessage m = new ChatMessage();
		Exchange exchange = new Exchange();
		exchange.setExchangeId(exchangeId);
		exchange.setPresentName(r.presentName);
		exchange.setExchangeState(0);
		// The nickname is used as sender name; an empty value or the literal text null falls back
		// to the account user name.
		String buyerUsername = UserSession.getInstance().getNickName();
		if(StringUtils2.isEmptyOrNull(buyerUsername) || buyerUsername.equals("null")){
			buyerUsername = UserSession.getInstance().getUserName();
		}
		exchange.setExchangeDesc(buyerUsername + getString(R.string.kydhlpklpmm) + r.presentName + " )");
		m.setExternalData(exchange.toString());
		m.setType(7);
		m.setDirection(1);
		m.setTimestamp(System.currentTimeMillis());
		m.setText(getString(R.string.zlipinduihuanz));
		m.setStatus(1);
		m.setStoreId(getStoreId());
		m.setSenderName(buyerUsername);
		m.setSenderType(MsgExtension.SenderType.buyer);
		m.setStoreName(AccountManager2.getInstance().getStoreName());
		
		try {
			if(XunXinApplication.getInstance().getImService() != null){
				// The same message goes once to each active seller loaded by LoadDataTask, each
				// send with a fresh UUID as its id. If there is no IM service or no sellers, nothing
				// is sent. An exception stops the remaining sends.
				for(int i = 0; i<sellers.size(); i++){
					m.setTo("" + sellers.get(i).memberName);
					m.setId(CommonUtil.generateUuid());
					XunXinApplication.getInstance().sendMessage(m);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void initTitleBar(){
        SecondTitleBar titlebar = getTitleBar();
        titlebar.setTitle(getString(R.string.jifenshangcheng), Color.rgb(0xff, 0xff, 0xff));
        
        titlebar.setLeftButton(R.drawable.back_btn,new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void initViews(){
		emptyLayout = (LinearLayout) findViewById(R.id.ll_empty);
		noResultLayout = (LinearLayout) findViewById(R.id.noresult);
		
		listView = (ListView) findViewById(R.id.listview1);
		adapter = new PresentListAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				//兑换逻辑操作下
				final PresentBean present = presents.get(position);
				// Only items with stock left and a cost no higher than the current score open the
				// dialog; other taps do nothing.
				if(present.num > 0 && present.score <= score){
					View v = LayoutInflater.from(context).inflate(R.layout.present_dialog, null);
					TextView pname = (TextView) v.findViewById(R.id.pname);
					TextView explain = (TextView) v.findViewById(R.id.explain);
					pname.setText(getString(R.string.lipinmingchengm) + present.name);
					// Type 0 explains the day count and adds the minimum grade line only when
					// lowestGrade is nonzero; other types show the description if there is one,
					// otherwise the explanation view keeps its layout text.
					if(present.presentType == 0){
						if(present.lowestGrade == 0){
							explain.setText(getString(R.string.duihuanshuomingm)+
									MessageFormat.format(getString(R.string.dhlpcgh_tnddlqyqzf), present.day));
						}else{
							explain.setText(getString(R.string.duihuanshuomingm)+
									MessageFormat.format(getString(R.string.dhlpcgh_tnddlqyqzf), present.day)+
									MessageFormat.format(getString(R.string.hydjxyddvipckydhj), present.lowestGrade));
						}
					}else{
						if(!StringUtils2.isEmptyOrNull(present.description)){
							explain.setText(getString(R.string.duihuanshuomingm) + present.description);
						}
					}
					
					Context ctw = new ContextThemeWrapper(context, R.style.AppBaseTheme);
					AlertDialog.Builder builder = new AlertDialog.Builder(ctw);
					builder.setView(v)
					.setNegativeButton(R.string.quxiao, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					})
					.setPositiveButton(R.string.queding, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							ExchangeRecord record = new ExchangeRecord();
							record.storeId = Integer.valueOf(getStoreId());
							record.memberId = UserSession.getInstance().getMemberId();
							record.presentId = present.presentId;
							record.memberName = UserSession.getInstance().getUserName();
							record.presentName = present.name;
							record.presentUrl = present.imageUrl;
							record.type = present.presentType;
							record.day = present.day;
							record.storeName = AccountManager2.getInstance().getStoreName();
							record.storeAddress = AccountManager2.getInstance().getStoreAddress();
							record.storeTel = AccountManager2.getInstance().getStoreTel();
							record.storeOwner = AccountManager2.getInstance().getStoreOwner();
							
							// Only types 0 and 2 are sent, each with its own reply code; any other
							// type just closes the dialog.
							int presentType = present.presentType;
							if(presentType == 0){
								ExchangeCenterService service = new ExchangeCenterService(context, resultHandler, MSG_PRESENT);
								service.sendExchange(getStoreId(), record);
							}else if(presentType == 2){
								ExchangeCenterService service = new ExchangeCenterService(context, resultHandler, MSG_COUPON);
								service.sendExchangeWithItem(getStoreId(), present, record);
							}
							dialog.dismiss();
						}
					})
					.show();
				}
			}
		});
		
		exchangeLayout = (RelativeLayout) findViewById(R.id.duihuan_rl);
		scoreTextView = (TextView) findViewById(R.id.duihuan_tv);
		exchangeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = newStoreIntent();
				intent.setClass(CreditstoreActivity.this, MemberCreditsDetailActivity.class);
				startActivity(intent);
			}
		});
	}
	
	/**
	 * 用于加载所需要的数据
	 */
	public class LoadDataTask extends AsyncTask<Void, Void, Void>{
		private List<PresentBean> loadedPresents;
		@Override
		protected Void doInBackground(Void... v) {
			// Replaces the seller list and the score and loads the present list off the main
			// thread. The present list and the views are updated in onPostExecute.
			sellers = SellerDao.getInstance().listActiveSellers(getStoreId());
			loadedPresents = PresentDao.getInstance().getGifts(getStoreId());
			score = prefs.getInt("sum_score", 0);
			return null;
		}
		@Override
		protected void onPostExecute(Void v) {
			// presents is swapped on the main thread, the same thread on which the item click
			// handler reads it.
			presents = loadedPresents;
			// An empty list shows the no-result view and the points bar and hides the list;
			// otherwise the list is shown. emptyLayout is hidden either way, and exchangeLayout is
			// only set visible in the empty case.
			if(presents.size() == 0){
				exchangeLayout.setVisibility(View.VISIBLE);
				emptyLayout.setVisibility(View.GONE);
				noResultLayout.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			}else{
				emptyLayout.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				noResultLayout.setVisibility(View.GONE);
			}
			// The adapter gets the same score the click handler checks against.
			adapter.setPresents(presents, score);
			scoreTextView.setText(getString(R.string.keduihuanfenm) + score);
			super.onPostExecute(v);
		}
	}
}
